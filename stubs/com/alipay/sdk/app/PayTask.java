/*
 * 替身（stand-in）：支付宝SDK的PayTask在这里拿不到，这是一个只有Pay调用的成员的简单替身。
 * 它是付款服务，默认回答“未付款”（6001）；只有测试自己调用setResultStatus才能改成9000（已付款）或8000（确认中）。
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String UNPAID = "6001";
	private static String resultStatus = UNPAID;

	public PayTask(Activity activity) {
	}

	/* 只供测试调用：设置下一次支付的结果状态，null恢复为未付款 */
	public static void setResultStatus(String status) {
		resultStatus = status == null ? UNPAID : status;
	}

	/**
	 * Answers from the static status without contacting Alipay, unlike the SDK's PayTask.
	 */
	public String pay(String payInfo) {
		if (UNPAID.equals(resultStatus)) {
			return "resultStatus={" + UNPAID + "};memo={用户中途取消};result={}";
		}
		return "resultStatus={" + resultStatus + "};memo={};result={" + payInfo + "}";
	}

	/* 这台机器上没有支付宝账户 */
	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stub-1.0";
	}
}
