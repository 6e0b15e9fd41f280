/*
 * 替身（stand-in）：ShareSDK的FakeActivity，ThirdPartyLogin的基类，这里不用它的任何成员。
 */
package cn.sharesdk.framework;

/**
 * Has no members, unlike ShareSDK's FakeActivity.
 */
public class FakeActivity {
}
