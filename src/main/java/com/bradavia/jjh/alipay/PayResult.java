/*
 * Pulls resultStatus and result out of the payment SDK's raw reply string; either field stays null
 * when its key is absent.
 */
package com.bradavia.jjh.alipay;

/**
 * 支付宝支付结果：解析 "resultStatus={9000};memo={...};result={...}"
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * key={value} 中的 value；value 到 "};" 或最后一个 "}" 为止（value 中可有 ";" 和 "{}"）
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		// For "resultStatus={9000};memo={};result={ok}", resultStatus gives "9000" (start 14, end
		// 18) and result gives "ok".
		int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix) + 1;
		if (start == 0 && !raw.startsWith(prefix)) {
			return null;
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf("}");
		}
		return end < start ? null : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
