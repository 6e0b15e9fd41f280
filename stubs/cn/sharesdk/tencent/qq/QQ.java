/*
 * 替身（stand-in）：ShareSDK的QQ平台。
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
