/*
 * 替身（stand-in）：ShareSDK的一键分享。设置了平台就直接在那个平台分享；
 * 没有设置平台时是一键分享菜单：AlertDialog列出SharingPlugin提供的平台，在选中的平台分享；取消菜单回报onCancel。
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class OnekeyShare {
	private static final String[] PLATFORMS = { Wechat.NAME, "WechatMoments", SinaWeibo.NAME, "TencentWeibo",
			"QZone", QQ.NAME, "Email", "ShortMessage" };
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private String platform;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/* 这里没有编辑页，以对话框还是全屏显示都一样 */
	public void setDialogMode() {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/* 这里没有编辑页，不需要背景 */
	public void setEditPageBackground(View background) {
	}

	/**
	 * This stub shares at once or shows a plain list dialog, with no edit page; ShareSDK's
	 * OnekeyShare shows its own share page.
	 */
	public void show(Context context) {
		if (platform != null) {
			share(platform);
			return;
		}
		new AlertDialog.Builder(context).setItems(PLATFORMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(PLATFORMS[which]);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onCancel(null, Platform.ACTION_SHARE);
			}
		}).show();
	}

	private void share(String name) {
		Platform target = ShareSDK.getPlatform(name);
		target.setPlatformActionListener(callback);
		target.share(new Platform.ShareParams(new HashMap<String, Object>(params)));
	}
}
