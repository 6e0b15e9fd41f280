/*
 * Authorizes the user on QQ, Sina Weibo or Wechat through ShareSDK and returns the fetched user
 * profile. Login stores the callback and creates a Handler bound to this object; authorize then
 * clears any stored account and calls showUser, which authorizes and fetches user info. ShareSDK
 * reports back through the listener methods, which post a message only for the user-info action;
 * handleMessage turns it into an error or a JSON array result.
 */
package com.alnoro.plugins.sharing;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLogin extends FakeActivity implements Handler.Callback,PlatformActionListener {
	/**
	 * Created in Login on the calling thread and bound to that thread's Looper, so Login must run
	 * on a thread that has one.
	 */
	private Handler handler;	
	private static final int MSG_AUTH_CANCEL = 2;//取消
	private static final int MSG_AUTH_ERROR= 3;//失败
	private static final int MSG_AUTH_COMPLETE = 4;//成功
	
	private CallbackContext callbackContext;

	public void Login(int type,CallbackContext callbackContext){
		this.callbackContext = callbackContext;
		handler = new Handler(this);
		// Type codes: 1 is QQ, 2 Sina Weibo, 3 Wechat; anything else fails at once.
		switch (type) {
		case 1:
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			break;
		case 2:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		case 3:
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			authorize(weixin);
			break;
		default:
			callbackContext.error("授权失败");
			break;
		}
	}
	// 执行授权
	private void authorize(Platform plat) {
		if (plat == null) {
			callbackContext.error("授权失败");
			return;
		}else{
			try{
				// Drops any stored authorization so the user is asked to authorize again.
				plat.removeAccount(true);//授权重新
				plat.setPlatformActionListener(this);
				plat.showUser(null);//授权并获取用户信息
			}catch (Exception e) {
				callbackContext.error(e.getMessage());
			}
		}
	}	

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action is forwarded; other actions complete nothing.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { platform.getName(), res };
			
			handler.sendMessage(msg);
		}
	}

	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every error, whatever the action.
		t.printStackTrace();
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	public boolean handleMessage(Message msg) {

		switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				// 取消授权
				callbackContext.error("取消授权");
			}
			break;
			case MSG_AUTH_ERROR: {
				// 授权失败
				callbackContext.error("授权失败");
			}
			break;
			case MSG_AUTH_COMPLETE: {
				// 授权成功
				Object[] objs = (Object[]) msg.obj;
				String platform = (String) objs[0];
				@SuppressWarnings("unchecked")
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				loginCallback(platform, res);
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run afterwards as well.
		return false;
	}
	
	/**
	 * Result example: [{"platform":"QQ"},{"nickname":"…", …}], the second object holding one entry
	 * per key in res.
	 */
	private void loginCallback(String platform,HashMap<String, Object> res){
		JSONObject joPlatform = new JSONObject();
		JSONObject joRes = new JSONObject();
		JSONArray jarr = new JSONArray();
		
			try {
				joPlatform.put("platform", platform);
				Iterator<Map.Entry<String, Object>> entries = res.entrySet().iterator();
				while (entries.hasNext()) {
				    Map.Entry<String, Object> entry = entries.next();
				    joRes.put(entry.getKey(), entry.getValue());
				}
				jarr.put(joPlatform);
				jarr.put(joRes);
				callbackContext.success(jarr);
				
			} catch (JSONException e) {
				e.printStackTrace();
				// If building the JSON fails, the call still completes as success, just without
				// data.
				callbackContext.success();
			}
			
            
		
	}
}
