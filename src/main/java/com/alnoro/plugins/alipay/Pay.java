/*
 * Builds a quoted key=value order string from the first JSON argument, signs it with the private
 * key passed in that same object, and hands the signed string to the payment SDK on a new worker
 * thread. The SDK's raw result comes back as a Message to mHandler, which maps its status code to
 * success or error on the saved callback. Static fields hold the context, callback and activity of
 * the latest execute call, so a newer call replaces them before an earlier payment reports back.
 */
package com.alnoro.plugins.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay extends CordovaPlugin {
	/**
	 * Static, so every plugin instance shares these three fields, and each execute call overwrites
	 * them.
	 */
	public static Context currentContext;
	public static CallbackContext currentCallbackContext;
	public static Activity currentActivity;
	/**
	 * Overwritten by each pay call with that call's "privateKey" and read later by sign.
	 */
	private static String RSA_PRIVATE = "";
	/**
	 * Message codes that tell mHandler whether msg.obj holds a payment result string or an
	 * account-check boolean.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		
		// Refreshed before dispatch so the worker thread and mHandler report to the caller of this
		// call.
		currentContext = webView.getContext();
		currentCallbackContext = callbackContext;
		currentActivity = cordova.getActivity();	
		// Only "pay" is handled; any other action returns false, which Cordova reports to
		// JavaScript as an unknown action.
		if(action.equals("pay")){
			pay(args);
			return true;
		}
		return false;
	}
	public void pay(JSONArray args){
        JSONObject jsonData = args.optJSONObject(0);
        
       // optString yields "" for an absent key, so a missing field becomes an empty value rather
       // than an exception.
       RSA_PRIVATE =  jsonData.optString("privateKey");
       //拼接出订单信息
        String orderInfo = getOrderInfo(jsonData.optString("subject"),jsonData.optString("body"), jsonData.optString("totalFee"), jsonData.optString("outTradeNo"),
        		jsonData.optString("notifyUrl"),jsonData.optString("sellerId"),jsonData.optString("partnerId"),jsonData.optString("agent_id"));
        //计算出签名
        String sign = sign(orderInfo);
        try {
			// Percent-encodes the signature so it can sit inside the quoted key=value string;
			// UTF-8 is always supported on Java, so the catch branch is not expected to run.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        //将签名成功字符串格式化为订单字符串,请严格按照该格式
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        final Runnable payRunnable = new Runnable() {
			
			@Override
			public void run() {
				try {			
					// Runs on the worker thread started below; the raw result string is posted to
					// mHandler rather than handled here.
					PayTask alipay = new PayTask(currentActivity);
					//调用支付接口
					String result = alipay.pay(payInfo);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);							
				} catch (Exception e) {
					// Any exception from building the task or paying reports this fixed busy
					// message directly from the worker thread.
					currentCallbackContext.error("支付接口繁忙请再试一次！");
				}
				
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * Checks on a worker thread whether an account exists; the boolean goes to mHandler, which
	 * only shows it in a toast and leaves the callback untouched.
	 */
	public void check(){
		Runnable checkRunnable = new Runnable() {
			
			@Override
			public void run() {
				//构造PayTask 对象
				PayTask payTask = new PayTask(currentActivity);
				//调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();
				
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}
	/**
	 * Runs on the calling thread and shows the SDK version as a toast; nothing is sent to the
	 * callback.
	 */
	public void getSDKVersion(){
		PayTask payTask =  new PayTask(cordova.getActivity());
		String version = payTask.getVersion();
		Toast.makeText(currentContext, version, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Receives messages from the worker threads and turns payment status into the Cordova callback
	 * result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					try {
						String resultInfo = payResult.getResult();
						// Success carries the SDK's result text; if reading it throws, the
						// exception message goes to the error callback instead.
						currentCallbackContext.success(resultInfo);
					} catch (Exception e) {
						currentCallbackContext.error(e.getMessage());
					}
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						try {
							currentCallbackContext.success("支付结果确认中");
						} catch (Exception e) {
							currentCallbackContext.error(e.getMessage());
						}
						
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						currentCallbackContext.error("支付失败");
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(currentContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};
	/*
	 * 获取订单信息
	 */
	public String getOrderInfo(String subject, String body, String price,String outTradeNo,
			String notifyUrl, String sellerId,String partnerId,String agent_id) {
		// Example: agent_id "" yields agent_id="YOUR_AGENT_ID"&partner="P"&seller_id="S"&…, each
		// value wrapped in double quotes and joined with '&'.
		String orderInfo = "";
		//当有配置应用ID时使用
		if(!"".equals(agent_id)){
			orderInfo += "agent_id=\"" + agent_id + "\"";
		}
		else{
		//当没有应用ID时用默认的ID
			orderInfo += "agent_id=\"" + "YOUR_AGENT_ID" + "\"";
		}
		// 签约合作者身份ID
		orderInfo += "&partner=" + "\"" + partnerId + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + sellerId + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";
		// The field order here is the order that gets signed, so reordering or adding fields
		// changes the signature.
		return orderInfo;
	}
	/*
	 * 获取订单号
	 */
	public String  getOutTradeNo() {
		/*MMddHHmmss时间加随机数，截取前15位*/
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);
		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}
	/*
	 * 签名函数
	 */
	public String sign(String content) {
		// Uses the key stored by the most recent pay call.
		return SignUtils.sign(content, RSA_PRIVATE);
	}
	/*
	 * 返回签名的方式
	 */
	public String getSignType() {
		// Appended after the signature in pay, outside the signed content.
		return "sign_type=\"RSA\"";
	}
}
