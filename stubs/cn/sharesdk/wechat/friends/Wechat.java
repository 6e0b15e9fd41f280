/*
 * 替身（stand-in）：ShareSDK的微信好友平台。
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}
}
