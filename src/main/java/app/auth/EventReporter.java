/*
 * Builds string maps that describe register, auth and login actions, and hands each map to
 * EventAction.onEvent with a fixed event id and the caller's Context. Values are stringified:
 * timestamps via String.valueOf, enums via toString, so LoginType yields its numeric code. Login
 * events are derived from a server JSON response and are skipped entirely when that response is
 * null.
 */
package app.auth;

import android.content.Context;

import com.zendarel.uem.statistics.event.EventAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class EventReporter {

	/**
	 * Intro text recorded for a successful login response.
	 */
	private static String successCode;

	static {
		successCode = "OK";
	}

	public static void reportRegisterEvent(Context context, String phoneNum,
			long startTime, long endTime, int code, String intro) {

		// Keys are fixed strings; a null phoneNum or intro is stored as null, since HashMap allows
		// null values.
		Map<String, String> events = new HashMap<String, String>();
		events.put("reg_phone_num", phoneNum);
		// 此次请求动作开始时间戳
		events.put("action_start_time", String.valueOf(startTime));
		// 此次请求的结束时间
		events.put("action_end_time", String.valueOf(endTime));
		// 此次请求的动作结果
		events.put("action_result_code", String.valueOf(code));
		// 此次请求动作结果描述
		events.put("action_result_intro", intro);

		EventAction.onEvent("et_00002", events, context);
	}

	public static void reportAuthEvent(Context context, String phoneNum,
			long startTime, long endTime, GetResultStatus status,
			ActionResultCode code, String intro) {

		Map<String, String> events = new HashMap<String, String>();
		events.put("auth_phone_num", phoneNum);
		// 此次请求动作开始时间戳
		events.put("action_start_time", String.valueOf(startTime));
		// 此次请求的结束时间
		events.put("action_end_time", String.valueOf(endTime));
		// 此次请求的动作结果
		events.put("action_result_code", String.valueOf(code));

		events.put("action_result_intro", intro);
		events.put("ac_get_result", String.valueOf(status));

		EventAction.onEvent("et_00003", events, context);
	}

	public static void reportLoginEvent(Context context, String accountPhone,
			LoginType type, int accountType, long startTime, long endTime,
			JSONObject response) {

		Map<String, String> events = new HashMap<String, String>();

		if (response != null) {
			// Maps the response to 0 when resultCode is 102000 and to 1 otherwise; a missing
			// resultCode becomes -1 and so 1. Example: resultCode 103000 gives 1, with the intro
			// taken from "resultString".
			int actionResultCode = (response.optInt("resultCode", -1) == 102000) ? 0 : 1;
			String resultStr = "";
			// optInt without a fallback returns 0 when the key is absent, which is also not
			// 102000, so both checks agree.
			if (response.optInt("resultCode") == 102000) {
				resultStr = successCode;
			} else {
				resultStr = response.optString("resultString");
			}
			events.put("login_type", String.valueOf(type));
			events.put("action_start_time", String.valueOf(startTime));
			events.put("action_end_time", String.valueOf(endTime));
			events.put("action_result_code", String.valueOf(actionResultCode));
			events.put("action_result_intro", resultStr);
			events.put("login_account", accountPhone);
			// Stored one lower than given, e.g. accountType 1 is reported as "0".
			events.put("logion_account_type", String.valueOf(accountType - 1));

			EventAction.onEvent("et_00001", events, context);
		}
	}

}
