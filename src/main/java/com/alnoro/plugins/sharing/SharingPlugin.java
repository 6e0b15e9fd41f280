/*
 * Dispatches JavaScript "sharing" requests to a ShareSDK platform chosen by a numeric type, and
 * "ThirdLogin" requests to a new ThirdPartyLogin. Every share path registers the same
 * platformActionListener, which turns ShareSDK's complete, cancel and error callbacks into
 * messages for mHandler. mHandler then shows a toast and completes the callback stored in
 * myCallbackContext by the latest sharing call. Login results bypass this path and go straight to
 * the callback passed to ThirdPartyLogin.
 */
package com.alnoro.plugins.sharing;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharingPlugin extends CordovaPlugin {
	/**
	 * Set by each sharing call after its share method is dispatched, so a newer call replaces the
	 * callback that mHandler will complete.
	 */
	private CallbackContext myCallbackContext;
    public static final String TAG = "Sharing";
    /**
     * Message codes passed from platformActionListener to mHandler.
     */
    private static final int MSG_SUCCESS = 1001;
	private static final int MSG_CANCEL = 1002;
	private static final int MSG_ERROR = 1003;
    
    /**
     * One listener shared by every share path; each callback only posts a message, so the Cordova
     * result is delivered from mHandler's thread.
     */
    private PlatformActionListener platformActionListener=new PlatformActionListener() {
		
		@Override
		public void onCancel(Platform platform, int action) {
			mHandler.sendEmptyMessage(MSG_CANCEL);
			Log.i(TAG,"已取消分享");
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			mHandler.sendEmptyMessage(MSG_SUCCESS);
			 Log.i(TAG,"分享成功");
			
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			
			Message msg=new Message();
			msg.what=MSG_ERROR;
			msg.obj=t.getMessage();//额外的错误信息
			
			mHandler.sendMessage(msg);
			 Log.i(TAG,"分享失败");
		}
	};
	
	/**
	 * Shows a toast and completes myCallbackContext; cancel and error both end in the error
	 * callback with their own text, and unknown codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case MSG_SUCCESS:{
                    Toast.makeText(cordova.getActivity(), "分享成功", Toast.LENGTH_LONG).show();
                    myCallbackContext.success("分享成功");
                    break;
                }
                case MSG_CANCEL:{
                	
                    Toast.makeText(cordova.getActivity(), "已取消分享", Toast.LENGTH_LONG).show();    
                    // Cancellation is reported through error, so JavaScript sees it on the failure
                    // path.
                    myCallbackContext.error("已取消分享");
                	break;
                }
			case MSG_ERROR: {
                Toast.makeText(cordova.getActivity(), "分享失败", Toast.LENGTH_LONG).show();
                myCallbackContext.error("分享失败");

                break;
			}
			}
		}
	};
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		
		
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		boolean handled = true;
	
		// ShareSDK is initialized on every execute call, before any platform lookup below.
		ShareSDK.initSDK(cordova.getActivity());
		if(action.equals("sharing")){
			// The first argument carries the platform type, the second the share content.
			JSONObject jsonData = args.optJSONObject(0);
			if(jsonData!=null){
				// optInt gives 0 when "type" is missing, which selects the one-key share dialog.
				int type = jsonData.optInt("type");
				JSONObject shareData = args.optJSONObject(1);
				
				// Missing content reports an error but still returns true, since the action itself
				// was recognized.
				if(shareData == null){
					callbackContext.error("不能获取到分享的数据");
					return handled;
				}
				// Codes 1–8 pick a single platform and 0 opens the platform picker; any other
				// value fails immediately.
				switch (type) {
				case 1:// wechat
					shareToWechat(shareData);
					break;
				case 2:// wechatMoments
					shareToWechatMoments(shareData);
					break;
				case 3:// sinaWB
					shareToSinaWB(shareData);
					break;
				case 4:// tencentWB
					shareToTencentWB(shareData);
					break;
				case 5:// qzone
					shareToQzone(shareData);
					break;
				case 6:// qq
					shareToQQFriend(shareData);
					break;
				case 7:// email
					shareToMail(shareData);
					break;
				case 8:// sms
					shareToSMS(shareData);
					break;
				case 0:// OnelkeyShareUI
					onekeyShare(shareData);
					break;
				default:
					callbackContext.error("分享失败");
					break;
				}
				// Also stored for the default branch, where the error has already been sent.
				myCallbackContext = callbackContext;
			}else{
				callbackContext.error("没有取到要分享的数据");
			}
		}
		else if(action.equals("ThirdLogin")){
			// optInt gives 0 when "type" is missing, which ThirdPartyLogin rejects in its default
			// branch.
			JSONObject jsonData = args.optJSONObject(0);
			if(jsonData!=null){
				int type = jsonData.optInt("type");
				// A fresh instance per login keeps each request's callback separate.
				ThirdPartyLogin thirdLogin = new ThirdPartyLogin();
						thirdLogin.Login(type, callbackContext);
			}else{
				callbackContext.error("授权失败");
			}
			
		}else {
			// Returning false lets Cordova report the action as unknown.
			handled = false;
		}
		return handled;
	}
	/**
	 * Shares straight through the platform without a dialog, as a web page link built from the
	 * JSON fields.
	 */
	public void shareToWechat(JSONObject json){
		String title = json.optString("title");
		String text = json.optString("text");
		String imageUrl = json.optString("imageUrl");
		String url = json.optString("url");
		Wechat.ShareParams sp=new Wechat.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setImagePath(json.optString("imagePath"));
		sp.setUrl(url);
		sp.setSite(json.optString("site"));
		sp.setSiteUrl(json.optString("siteUrl"));
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wechat=ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(platformActionListener); 
		wechat.share(sp);
	}
	public void shareToWechatMoments(JSONObject json){
		String title = json.optString("title");
		String text = json.optString("text");
		String imageUrl = json.optString("imageUrl");
		String url = json.optString("url");
		Platform.ShareParams sp=new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setImagePath(json.optString("imagePath"));
		sp.setUrl(url);
		sp.setSite(json.optString("site"));
		sp.setSiteUrl(json.optString("siteUrl"));
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// Looked up by its name string rather than a class constant.
		Platform wechatMoments=ShareSDK.getPlatform("WechatMoments");
		wechatMoments.setPlatformActionListener(platformActionListener); 
		wechatMoments.share(sp);
	}
	
	/**
	 * Opens the one-key share dialog fixed to this platform, with the web view as the edit page
	 * background.
	 */
	public void shareToSinaWB(JSONObject json) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(json.optString("title"));
		oks.setTitleUrl(json.optString("titleUrl"));
		oks.setText(json.optString("text"));
		oks.setImagePath(json.optString("imagePath"));
		oks.setImageUrl(json.optString("imageUrl"));
		oks.setComment(json.optString("comment"));
		oks.setSite(json.optString("site"));
		oks.setUrl(json.optString("url"));			
		oks.setSiteUrl(json.optString("siteUrl"));
		oks.setCallback(platformActionListener);
		oks.setDialogMode();
		oks.setPlatform(SinaWeibo.NAME);
		if (webView != null) {
			oks.setEditPageBackground(webView.getView());
		}
		// Shown with the application context, whereas the QQ and shareOnPlatform paths use the
		// activity.
		oks.show(webView.getContext().getApplicationContext());
	}

	public void shareToTencentWB(JSONObject json) {
		shareOnPlatform("TencentWeibo", json);
	}

	public void shareToQzone(JSONObject json) {
		shareOnPlatform("QZone", json);
	}

	public void shareToQQFriend(JSONObject json) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(json.optString("title"));
		oks.setTitleUrl(json.optString("titleUrl"));
		oks.setText(json.optString("text"));
		oks.setImagePath(json.optString("imagePath"));
		oks.setImageUrl(json.optString("imageUrl"));
		oks.setComment(json.optString("comment"));
		oks.setSite(json.optString("site"));
		oks.setUrl(json.optString("url"));			
		oks.setSiteUrl(json.optString("siteUrl"));
		oks.setCallback(platformActionListener);
		oks.setDialogMode();
		oks.setPlatform(QQ.NAME);
		oks.show(cordova.getActivity());
	}

	public void shareToMail(JSONObject json) {
		shareOnPlatform("Email", json);
	}

	public void shareToSMS(JSONObject json) {
		shareOnPlatform("ShortMessage", json);
	}

	/**
	 * Common dialog builder for the platforms named by string: "TencentWeibo", "QZone", "Email"
	 * and "ShortMessage".
	 */
	private void shareOnPlatform(String platform, JSONObject json) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(json.optString("title"));
		oks.setTitleUrl(json.optString("titleUrl"));
		oks.setText(json.optString("text"));
		oks.setImagePath(json.optString("imagePath"));
		oks.setImageUrl(json.optString("imageUrl"));
		oks.setComment(json.optString("comment"));
		oks.setSite(json.optString("site"));
		oks.setUrl(json.optString("url"));
		oks.setSiteUrl(json.optString("siteUrl"));
		oks.setCallback(platformActionListener);
		oks.setDialogMode();
		oks.setPlatform(platform);
		oks.show(cordova.getActivity());
	}

	/**
	 * No platform is set, so the dialog lets the user choose where to share.
	 */
	private void onekeyShare(JSONObject json) {

		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(json.optString("title"));
		oks.setTitleUrl(json.optString("titleUrl"));
		oks.setText(json.optString("text"));
		oks.setImagePath(json.optString("imagePath"));
		oks.setImageUrl(json.optString("imageUrl"));
		oks.setComment(json.optString("comment"));
		oks.setSite(json.optString("site"));
		oks.setUrl(json.optString("url"));			
		oks.setSiteUrl(json.optString("siteUrl"));
		oks.setCallback(platformActionListener);
		oks.setDialogMode();
		oks.show(webView.getContext().getApplicationContext());
	}
}
