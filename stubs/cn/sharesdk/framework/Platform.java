/*
 * 替身（stand-in）：ShareSDK的平台。这里没有网络：share只记下分享的内容（android.util.Log）并回报onComplete，
 * 没有文字也没有图片时回报onError；
 * 谁也不能在这里登录，只有测试自己调用setUser给了这个平台的用户，showUser才回报onComplete。
 */
package cn.sharesdk.framework;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	private final String name;
	private PlatformActionListener listener;
	private HashMap<String, Object> user;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/* 只供测试调用：给这个平台一个可以授权登录的用户，null表示没有 */
	public void setUser(HashMap<String, Object> user) {
		this.user = user;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * This stub only logs the parameters and calls the listener at once, onError when text and
	 * both image fields are empty; ShareSDK's Platform sends the content to the platform.
	 */
	public void share(ShareParams params) {
		Log.i("ShareSDK", name + " 分享：" + params.params);
		if (TextUtils.isEmpty((String) params.params.get("text")) && TextUtils.isEmpty((String) params.params.get("imageUrl"))
				&& TextUtils.isEmpty((String) params.params.get("imagePath"))) {
			listener.onError(this, ACTION_SHARE, new IllegalArgumentException(name + "：没有要分享的内容"));
			return;
		}
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	/* 这里不保存任何授权，没有要删除的 */
	public void removeAccount(boolean removeCookie) {
	}

	public void showUser(String account) {
		if (user == null) {
			listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + "：没有可以授权的用户"));
		} else {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(user));
		}
	}

	public static class ShareParams {
		final HashMap<String, Object> params;

		public ShareParams() {
			this(new HashMap<String, Object>());
		}

		public ShareParams(HashMap<String, Object> params) {
			this.params = params;
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
