/*
 * Drives SharingPlugin through CordovaHost against the ShareSDK stubs, which log each share under
 * the ShareSDK tag and answer the listener at once. Each share is sent by type number, and
 * assertShared checks the OK result, the success toast and the last ShareSDK log entry to see
 * which platform got the content. The tests cover the type-to-platform mapping, the one-key menu
 * both picked and cancelled, a failed share, QQ sign-in with and without a user set on the shared
 * Platform, and missing data or an unknown action.
 */
package com.alnoro.plugins.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alnoro.plugins.CordovaHost;

import java.util.HashMap;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharingPluginTest {
	private static final String SHARE_DATA = "{\"title\":\"分享标题\",\"text\":\"分享内容\",\"url\":\"http://example.com\"}";
	private final CordovaHost host;

	public SharingPluginTest() throws Exception {
		host = new CordovaHost();
	}

	private String sharing(int type) {
		// Arguments are a type object followed by the share data, e.g. type 3 gives
		// [{"type":3},{...}]; send returns before the answer, so callers hand the id to
		// assertShared.
		return host.send("SharingPlugin", "sharing", "[{\"type\":" + type + "}," + SHARE_DATA + "]");
	}

	/* 分享成功回到网页，并且内容到了这个平台 */
	private void assertShared(String callbackId, String platform) throws Exception {
		PluginResult result = host.result(callbackId);
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		assertEquals("分享成功", result.getStrMessage());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
		// The last ShareSDK entry belongs to the latest share, and its message starts with the
		// platform name and a space.
		String shared = logs.get(logs.size() - 1).msg;
		assertTrue(shared, shared.startsWith(platform + " ") && shared.contains("text=分享内容"));
	}

	@Test
	public void sharesOnTheChosenPlatform() throws Exception {
		// Types 1, 2, 3 and 6 map to Wechat, WechatMoments, SinaWeibo and QQ; the first log entry
		// is the type 1 share, which is also checked for the title.
		assertShared(sharing(1), "Wechat");
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("title=分享标题"));
		assertShared(sharing(2), "WechatMoments");
		assertShared(sharing(3), "SinaWeibo");
		assertShared(sharing(6), "QQ");
	}

	@Test
	public void sharesOnTencentWeiboQzoneMailAndSms() throws Exception {
		assertShared(sharing(4), "TencentWeibo");
		assertShared(sharing(5), "QZone");
		assertShared(sharing(7), "Email");
		assertShared(sharing(8), "ShortMessage");
	}

	@Test
	public void oneKeyMenuSharesOnThePickedPlatform() throws Exception {
		String callbackId = sharing(0);
		// Type 0 sets no platform, so the OnekeyShare stub opens its list dialog, where item 5 is
		// QQ in the stub's order.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("QQ", menu.getListView().getAdapter().getItem(5));
		shadowOf(menu).clickOnItem(5);
		assertShared(callbackId, "QQ");
	}

	@Test
	public void failedOrCancelledShareAnswersTheWebPage() throws Exception {
		// Share data with a title but no text or image makes the stub Platform report onError,
		// which the plugin answers as a failed share.
		PluginResult failed = host.exec("SharingPlugin", "sharing", "[{\"type\":1},{\"title\":\"分享标题\"}]");
		assertEquals(PluginResult.Status.ERROR.ordinal(), failed.getStatus());
		assertEquals("分享失败", failed.getStrMessage());
		String callbackId = sharing(0);
		// Cancelling the menu fires onCancel, which the plugin answers with the cancelled message.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals("已取消分享", host.result(callbackId).getStrMessage());
	}

	@Test
	public void qqSignInReturnsPlatformAndUser() throws Exception {
		// ShareSDK keeps one Platform per name, so the user set here is the one the plugin's QQ
		// sign-in sees; finally clears it so the refused case and later tests see no user.
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("nickname", "小明");
		user.put("gender", "男");
		qq.setUser(user);
		try {
			PluginResult result = host.exec("SharingPlugin", "ThirdLogin", "[{\"type\":1}]");
			assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
			// The OK message is a JSON array: the platform object first, then the user info from
			// showUser.
			JSONArray answer = new JSONArray(result.getMessage());
			assertEquals("QQ", answer.getJSONObject(0).getString("platform"));
			JSONObject info = answer.getJSONObject(1);
			assertEquals("小明", info.getString("nickname"));
			assertEquals("男", info.getString("gender"));
		} finally {
			qq.setUser(null);
		}
		// With no user, showUser reports onError and the plugin answers that authorization failed.
		PluginResult refused = host.exec("SharingPlugin", "ThirdLogin", "[{\"type\":1}]");
		assertEquals(PluginResult.Status.ERROR.ordinal(), refused.getStatus());
		assertEquals("授权失败", refused.getStrMessage());
	}

	@Test
	public void missingDataAndUnknownAction() throws Exception {
		// An empty argument array and a type object without share data give two different
		// messages; an unknown action gives INVALID_ACTION.
		assertEquals("没有取到要分享的数据", host.exec("SharingPlugin", "sharing", "[]").getStrMessage());
		assertEquals("不能获取到分享的数据", host.exec("SharingPlugin", "sharing", "[{\"type\":1}]").getStrMessage());
		assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.exec("SharingPlugin", "unknown", "[]").getStatus());
	}
}
