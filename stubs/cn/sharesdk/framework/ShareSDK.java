/*
 * 替身（stand-in）：ShareSDK在这里拿不到，只有SharingPlugin和ThirdPartyLogin调用的成员。
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * Does nothing in this stub; ShareSDK's initSDK sets up the SDK.
	 */
	public static void initSDK(Context context) {
	}

	/* 同名的平台只有一个：第一次要时创建，以后一直用它 */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
