/*
 * Drives the Pay plugin through CordovaHost with a fresh 1024-bit RSA key pair per test, while the
 * static PayTask status chooses the payment answer. A paid order must come back as the signed
 * order string, which the test splits, checks field by field and verifies with the public key. The
 * pending, unpaid, empty agent id and empty key cases check the status and message the plugin
 * sends. unpaid resets the static status after each test so the next one starts from the unpaid
 * default.
 */
package com.alnoro.plugins.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.alnoro.plugins.CordovaHost;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.Callable;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * PluginResult.getStatus returns an ordinal, so statuses are compared as ordinals.
	 */
	private static final int OK = PluginResult.Status.OK.ordinal();
	private final CordovaHost host;
	private final KeyPair keyPair;

	public PayTest() throws Exception {
		host = new CordovaHost();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
	}

	@After
	public void unpaid() {
		// The PayTask status is static and outlives a test, so without this reset a paid status
		// could leak into unpaidByDefaultFails.
		PayTask.setResultStatus(null);
	}

	private PluginResult pay(String agentId, String privateKey) throws Exception {
		JSONObject order = new JSONObject().put("subject", "测试商品").put("body", "商品详情").put("totalFee", "0.01")
				.put("outTradeNo", "081623595512345").put("notifyUrl", "http://notify.example/alipay")
				.put("sellerId", "seller@example.com").put("partnerId", "2088000000000000")
				.put("agent_id", agentId).put("privateKey", privateKey);
		return host.exec("Pay", "pay", new JSONArray().put(order).toString());
	}

	private String key() {
		// DEFAULT wraps the Base64 into lines, so the plugin must accept a key split over several
		// lines.
		return Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.DEFAULT);
	}

	@Test
	public void paidComesBackAsTheSignedOrder() throws Exception {
		PayTask.setResultStatus("9000");
		PluginResult result = pay("agent-1", key());
		assertEquals(OK, result.getStatus());
		String payInfo = result.getStrMessage();
		// Splits at &sign=" and at the closing "&sign_type="RSA", giving the signed content and
		// the encoded signature; the trailing empty piece is dropped, so any other shape gives a
		// count other than 2.
		String[] parts = payInfo.split("&sign=\"|\"&sign_type=\"RSA\"$");
		assertEquals(payInfo, 2, parts.length);
		assertTrue(parts[0].startsWith("agent_id=\"agent-1\"&partner=\"2088000000000000\"&seller_id=\"seller@example.com\""));
		assertTrue(parts[0].contains("&subject=\"测试商品\"&body=\"商品详情\"&total_fee=\"0.01\""));
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(keyPair.getPublic());
		verifier.update(parts[0].getBytes("UTF-8"));
		// The signature is URL-decoded before Base64-decoding because the order string carries it
		// URL-encoded; verification fails if the content changed after signing.
		assertTrue(verifier.verify(Base64.decode(URLDecoder.decode(parts[1], "UTF-8"), Base64.DEFAULT)));
	}

	@Test
	public void pendingIsSuccessStillBeingConfirmed() throws Exception {
		PayTask.setResultStatus("8000");
		PluginResult result = pay("agent-1", key());
		assertEquals(OK, result.getStatus());
		assertEquals("支付结果确认中", result.getStrMessage());
	}

	@Test
	public void unpaidByDefaultFails() throws Exception {
		PluginResult result = pay("agent-1", key());
		assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
		assertEquals("支付失败", result.getStrMessage());
	}

	@Test
	public void emptyAgentIdAndEmptyKey() throws Exception {
		PayTask.setResultStatus("9000");
		// An empty agent id is replaced by YOUR_AGENT_ID at the head of the order string.
		assertTrue(pay("", key()).getStrMessage().startsWith("agent_id=\"YOUR_AGENT_ID\"&"));
		assertEquals(PluginResult.Status.ERROR.ordinal(), pay("agent-1", "").getStatus());
	}

	@Test
	public void publicCallsShowTheirAnswers() throws Exception {
		host.send("Pay", "check", "[]");//任何action都先设置插件的上下文
		Pay pay = (Pay) host.plugin("Pay");
		pay.getSDKVersion();
		// getSDKVersion is expected to show the PayTask version as a toast.
		assertEquals(new PayTask(null).getVersion(), ShadowToast.getTextOfLatestToast());
		pay.check();
		// check's toast may come later, so await polls until the latest toast starts with the
		// check text.
		assertEquals("检查结果为：false", CordovaHost.await(new Callable<String>() {
			@Override
			public String call() {
				String text = ShadowToast.getTextOfLatestToast();
				return text.startsWith("检查") ? text : null;
			}
		}));
		// The length matches the 15-character outTradeNo used in pay.
		assertEquals(15, pay.getOutTradeNo().length());
	}
}
