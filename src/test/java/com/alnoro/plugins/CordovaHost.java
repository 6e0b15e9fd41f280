/*
 * Runs Cordova plugins inside a Robolectric activity. The constructor builds a web view whose
 * plugin manager is filled from the entries in plugin.xml. send calls a plugin the way the
 * JavaScript bridge would, and every result the plugin sends is stored by callback id instead of
 * reaching a page. result and exec poll that map through await, which keeps draining the main
 * looper so callbacks the plugin posts there get run.
 */
package com.alnoro.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Xml;

import java.io.FileReader;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

/*
 * 测试用的宿主：像Cordova一样按plugin.xml注册插件，像JavaScript桥一样调用，记下发给网页的结果。
 */
public class CordovaHost {
	/**
	 * A concurrent map, because a plugin may send its result from a worker thread while the test
	 * thread polls; a second result for the same id replaces the first.
	 */
	private final Map<String, PluginResult> results = new ConcurrentHashMap<String, PluginResult>();
	private final CordovaWebViewImpl webView;
	private int nextId;

	public CordovaHost() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CordovaPreferences prefs = new CordovaPreferences();
		webView = new CordovaWebViewImpl(new SystemWebViewEngine(activity, prefs)) {
			@Override
			public void sendPluginResult(PluginResult result, String callbackId) {
				results.put(callbackId, result);
			}
		};
		ConfigXmlParser parser = new ConfigXmlParser();
		XmlPullParser xml = Xml.newPullParser();
		// The path is relative to the working directory, so tests must run from the folder that
		// holds plugin.xml.
		xml.setInput(new FileReader("plugin.xml"));
		parser.parse(xml);
		webView.init(new CordovaInterfaceImpl(activity), parser.getPluginEntries(), prefs);
	}

	public CordovaPlugin plugin(String service) {
		return webView.getPluginManager().getPlugin(service);
	}

	/* 调用插件，返回callbackId，不等结果 */
	public String send(String service, String action, String rawArgs) {
		// Ids are the service name plus a counter, e.g. Pay1 then Pay2, so each call gets its own
		// slot in results.
		String callbackId = service + (++nextId);
		webView.getPluginManager().exec(service, action, callbackId, rawArgs);
		return callbackId;
	}

	public PluginResult exec(String service, String action, String rawArgs) throws Exception {
		return result(send(service, action, rawArgs));
	}

	public PluginResult result(final String callbackId) throws Exception {
		return await(new Callable<PluginResult>() {
			@Override
			public PluginResult call() {
				return results.get(callbackId);
			}
		});
	}

	/* 运行主线程的消息（和工作线程发来的），直到有了答案 */
	public static <T> T await(Callable<T> answer) throws Exception {
		// 500 rounds with a 10 ms sleep each give at least five seconds before the assertion
		// fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = answer.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("等不到结果");
	}
}
