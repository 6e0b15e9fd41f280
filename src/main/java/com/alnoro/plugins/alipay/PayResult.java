/*
 * Splits an Alipay answer of the form key={value};key={value} into items with ITEM and keeps only
 * the resultStatus and result values. Either stays null when its item is missing, and a repeated
 * key keeps its last value.
 */
package com.alnoro.plugins.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 解析支付宝返回的结果：resultStatus={…};memo={…};result={…}
 */
public class PayResult {
	//每一项的值到"};下一项={"或结尾为止，值里可以有;、=和引号
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		Matcher matcher = ITEM.matcher(rawResult);
		while (matcher.find()) {
			if (matcher.group(1).equals("resultStatus")) {
				resultStatus = matcher.group(2);
			} else if (matcher.group(1).equals("result")) {
				result = matcher.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
