/*
 * Holds the fields of one JSON ad response. parse clears the fields with reset, then fills them
 * from the response keys, parses the nested target object and decodes the ad mark when it is
 * base64-encoded; any JSON error becomes MIGUAdError 70500.
 */
package com.zendarel.voiceads.core;

import android.content.Context;
import android.text.TextUtils;

import com.zendarel.voiceads.MIGUAdError;
import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.DataCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {

	public int resultCode;
	public String infoEnglish;
	public String infoChinese;
	public String adType;
	public String material;
	public String adMark;
	public String adMarkEncoding;
	public JSONArray impressionUrls;
	public JSONArray clickUrls;
	public String landingUrl;
	public String packageName;
	public String needSend;
	public JSONArray installStartUrls;
	public JSONArray installDownloadUrls;
	public JSONArray installCompleteUrls;
	public JSONArray extraUrls;
	public int duration;
	public String closeIcon;
	public String sessionId;

    public String cssUrl;
    public String jsUrl;
	public String platformId;
	public JSONObject target;
	
	private Context context;

	public AdResponse(Context context) {
		this.context = context;
	}

	public void reset() {
		// -1 marks "not parsed"; parse overwrites it, and a reply without rc gives 0 because
		// optInt defaults to 0.
		resultCode = -1;
		infoEnglish = "";
		infoChinese = "";
		adType = "";
		material = "";
		adMark = "";
		adMarkEncoding = "";
		packageName = "";
		needSend = "";
		resetUrls(this.impressionUrls);
		resetUrls(this.clickUrls);
		resetUrls(this.installStartUrls);
		resetUrls(this.installDownloadUrls);
		resetUrls(this.installCompleteUrls);
		resetUrls(this.extraUrls);
		duration = 0;
		closeIcon = "";
		this.sessionId = "";
		cssUrl = "";
		jsUrl = "";
		platformId = "";
		this.target = null;
	}

	public void resetUrls(JSONArray jsonArray) {
	}

	public void parse(String adResponseJsonString) throws MIGUAdError {
		try {
			JSONObject adResponseJsonObject = new JSONObject(adResponseJsonString);
			AdLog.info("Ad_Android_SDK", "reponse:" + adResponseJsonObject.toString());
			// reset runs only after the text parses as JSON, so an unparsable reply leaves the
			// previous fields intact.
			reset();
			resultCode = adResponseJsonObject.optInt("rc");

			// optString yields an empty string and optJSONArray null for an absent key, so missing
			// text fields read as "" and missing URL lists as null.
			infoEnglish = adResponseJsonObject.optString("info_en");
			infoChinese = adResponseJsonObject.optString("info_cn");
			adType = adResponseJsonObject.optString("adtype");
			material = adResponseJsonObject.optString("mat");
			adMark = adResponseJsonObject.optString("ma");
			adMarkEncoding = adResponseJsonObject.optString("ma_enc");
			impressionUrls = adResponseJsonObject.optJSONArray("impr_url");
			clickUrls = adResponseJsonObject.optJSONArray("click_url");
			// The landing URL is read from the camelCase key landingUrl, unlike the snake_case
			// keys around it.
			landingUrl = adResponseJsonObject.optString("landingUrl");
			packageName = adResponseJsonObject.optString("package_name");
			needSend = adResponseJsonObject.optString("need_send");
			installStartUrls = adResponseJsonObject.optJSONArray("inst_downstart_url");
			installDownloadUrls = adResponseJsonObject.optJSONArray("inst_downsucc_url");
			installCompleteUrls = adResponseJsonObject.optJSONArray("inst_installsucc_url");
			duration = adResponseJsonObject.optInt("dur");
			closeIcon = adResponseJsonObject.optString("close_icon");
			sessionId = adResponseJsonObject.optString("sessionid");
			cssUrl = adResponseJsonObject.optString("css_url");
			platformId = adResponseJsonObject.optString("platform_id");
			jsUrl = adResponseJsonObject.optString("js_url");
			
			// optString also returns the text of a nested object, so target parses whether it is
			// sent as an object or as JSON text. Text that is not a JSON object throws and ends as
			// 70500, after the earlier fields are already set.
			String targetString = adResponseJsonObject.optString("target");
			if (TextUtils.isEmpty(targetString)) {
				target = null;
			} else {
				target = new JSONObject(targetString);
			}
			
			// Only the value base64, in any case, triggers decoding; any other encoding leaves
			// adMark as received.
			if (adMarkEncoding.equalsIgnoreCase("base64")) {
				adMark = DataCodec.decode(adMark);
			}
			AdLog.info("Ad_Android_SDK", adMark);
		} catch (JSONException e) {
			e.printStackTrace();
			AdLog.error("Ad_Android_SDK", "Invalid response data!");
			throw new MIGUAdError(70500);
		}
	}

}
