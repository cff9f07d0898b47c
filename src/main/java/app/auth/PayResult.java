/*
 * Parses a payment result string of semicolon-separated entries of the form key={value} for
 * resultStatus, memo and result, then checks the RSA signature inside the result part. The static
 * tables map status codes to display messages and to a short pay status. The constructor runs the
 * signature check once and stores it for getCheckSign.
 */
package app.auth;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class PayResult {

	private static final Map<String, String> resultStatusMsgs = new HashMap<String, String>();

	/**
	 * 9000, 4000 and 6001 map to "1", "0" and "2"; getPayStatus returns "-1" for any other code.
	 */
	private static final Map<String, String> payStatusCodes = new HashMap<String, String>();
	private String resultStatus;
	private String result;
	private String memo;
	private boolean checkSign;

	static {
		resultStatusMsgs.put("9000", "支付成功");
		resultStatusMsgs.put("8000", "正在处理中");
		resultStatusMsgs.put("4000", "订单支付失败");
		resultStatusMsgs.put("4001", "订单参数错误");
		resultStatusMsgs.put("6001", "中途取消支付");
		resultStatusMsgs.put("6002", "网络连接错误");

		payStatusCodes.put("9000", "1");
		payStatusCodes.put("4000", "0");
		payStatusCodes.put("6001", "2");
	}

	public PayResult(String resultString) {
		if (!TextUtils.isEmpty(resultString)) {
			String[] pairs = resultString.split(";");
			for (String pair : pairs) {
				if (pair.startsWith("resultStatus")) {
					resultStatus = extractField(pair, "resultStatus");
				}

				// "resultStatus" also starts with "result", so this branch runs for that entry
				// too; the last matching entry wins, so the result entry must come after
				// resultStatus.
				if (pair.startsWith("result")) {
					result = extractField(pair, "result");
				}

				if (pair.startsWith("memo")) {
					memo = extractField(pair, "memo");
				}
			}
			// This runs only for non-empty input; empty input leaves every field null and
			// checkSign false.
			checkSign = verifySign(result);
		}
	}

	/**
	 * Takes the text between the first "field={" and the last "}"; for example, "memo={ok}" with
	 * field memo gives "ok".
	 */
	private static String extractField(String pair, String field) {
		String pre = field + "={";
		return pair.substring(pair.indexOf(pre) + pre.length(), pair.lastIndexOf("}"));
	}

	/**
	 * Splits result on '&'. Each sign_type and sign value is taken from after the first quote up
	 * to, but not including, the last character. All other fields are rejoined with '&' as the
	 * signed content. sign_type is tested first because it also starts with "sign". Only an RSA
	 * sign type is verified; any other type returns false.
	 */
	private static boolean verifySign(String result) {
		String signType = "";
		String sign = "";
		StringBuffer content = new StringBuffer();
		String[] fields = result.split("&");
		boolean flag = false;
		for (String field : fields) {
			if (field.startsWith("sign_type")) {
				signType = field.substring(field.indexOf("\"") + 1, field.length() - 1);
			} else if (field.startsWith("sign")) {
				sign = field.substring(field.indexOf("\"") + 1, field.length() - 1);
			} else {
				if (flag) {
					content.append("&");
				}
				content.append(field);
				flag = true;
			}
		}
		return ("RSA".equalsIgnoreCase(signType)) ? RsaUtil.verifySignature(content.toString(), sign,
				KeyProvider.buildPrivateKeyText()) : false;
	}

	public final boolean getCheckSign() {
		return checkSign;
	}

	public final String getMemo() {
		return memo;
	}

	public final String getPayStatus(String code) {
		String str = payStatusCodes.get(code);
		if (str == null) {
			str = "-1";
		}
		return str;
	}

	public final String getResult() {
		return result;
	}

	public final String getResultStatus() {
		return resultStatus;
	}

	public final String getResultStatusMsg(String code) {
		return resultStatusMsgs.get(code);
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("resultStatus={");
		builder.append(resultStatus).append("};memo={").append(memo)
				.append("};result={").append(result).append("}");
		return builder.toString();
	}
}
