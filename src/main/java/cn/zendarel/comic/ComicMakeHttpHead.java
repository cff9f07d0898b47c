/*
 * Adds the comic service's request headers on top of the default ones: a guest calling-line id, a
 * timestamp, fixed client codes, an optional X-Parameter, and an X-Signature derived from these.
 * The guest id is built once from the default "vid" header and kept in a static field for every
 * later request. setParameters should be called before makeHeader, so that the prefix and the
 * parameter take part. No proxy is reported for any URL.
 */
package cn.zendarel.comic;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.util.AspLog;
import elmero.util.Base64Coder;
import elmero.util.CypherUtil;
import elmero.util.Utils;

public class ComicMakeHttpHead extends DefaultHttpHeaderMaker
{
	private static String logTag = ComicMakeHttpHead.class.getSimpleName();

	private String signaturePrefix;

	private String xParameter;

	/**
	 * Shared by all instances. Once it is set, the vid of later requests is no longer consulted.
	 */
	public static String GUEST_MSISDN = null;

	public ComicMakeHttpHead(Context context)
	{
		super(context);
	}

	public void setParameters(String signaturePrefix, String xParameter)
	{
		this.signaturePrefix = signaturePrefix;
		this.xParameter = xParameter;
	}

	private static void addHeaderIfValid(HttpRequestBase request, String name, String value)
	{
		// Null or empty names and values are dropped, so a header is added only when it carries
		// text.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value))
		{
			request.addHeader(name, value);
		}
	}

	@Override
	public void makeHeader(HttpRequestBase httpRequest, boolean mode)
	{
		// The default headers go first, because the guest id is derived from the "vid" header they
		// add.
		super.makeHeader(httpRequest, mode);

		String msisdn = null;
		if (GUEST_MSISDN == null) {
			Header[] hdrs = httpRequest.getHeaders("vid");
			if (hdrs != null && hdrs.length > 0) {
				msisdn = hdrs[0].getValue();
			}
			// Keeps the last four characters of vid, so "abc123456" gives "99000003456". A missing
			// or shorter vid gives "99000000000".
			int len = msisdn == null ? 0 : msisdn.length();
			if (len < 4) {
				msisdn = "0000";
			}
			else {
				msisdn =msisdn.substring(msisdn.length()-4);
			}
			GUEST_MSISDN = "9900000"+msisdn;
		}
		
		msisdn = GUEST_MSISDN;
		// 先设置UP_CALLING_LINE_ID
		addHeaderIfValid(httpRequest, "X-Up-Calling-Line-ID", msisdn);
		addHeaderIfValid(httpRequest, "phone", "");

		// 先设置UP_CALLING_LINE_ID,再设置X-Timestamp
		String Timestamp = Utils.getCurrentTimeStamp();
		addHeaderIfValid(httpRequest, "X-Timestamp", Timestamp);
		addHeaderIfValid(httpRequest, "protalType", "2"); //终端类型 1：手机  2：Pad

		String key = "079";
		addHeaderIfValid(httpRequest, "key", key);
		addHeaderIfValid(httpRequest, "X-Channel-Code", "069"); // 6:购书频道id; 9:渠道编码

		addHeaderIfValid(httpRequest, "X-Parameter", xParameter);

		// signatureValue = base64(md5(signaturePrefix + X-Up-Calling-Line-ID + X-Timestamp + key))
		StringBuilder sb = new StringBuilder();
		// A null prefix or id contributes nothing, rather than the text "null".
		sb.append(signaturePrefix == null ? "" : signaturePrefix);
		sb.append(msisdn == null ? "" : msisdn);
		sb.append(Timestamp);
		sb.append(key);
		String originSignatureValue = sb.toString();
		AspLog.d(logTag, "origin signature value: " + originSignatureValue);
		String signatureValue = Base64Coder.encodeString(CypherUtil.encrypt("MD5", originSignatureValue));
		addHeaderIfValid(httpRequest, "X-Signature", signatureValue);
	}

	@Override
	public HttpHost getProxy(String url)
	{
		return null;
	}

}
