/*
 * 替身（stand-in）：ShareSDK的新浪微博平台。
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
