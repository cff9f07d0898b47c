/*
 * Adds cartoon-service headers on top of the default ones. These are gzip acceptance, the static
 * GUEST_MSISDN, a timestamp, fixed protalType, key and channel values, the request parameters and
 * a signature. setParams must be called with the URL and its parameter string before makeHeader,
 * because both feed the X-Parameter header and the signature.
 */
package elmero.cartoon.order;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.util.AspLog;
import elmero.util.Base64Coder;
import elmero.video.tools.Tools;

public class CartoonHttpHeaderMakder extends DefaultHttpHeaderMaker {

	private static String logTag = CartoonHttpHeaderMakder.class
			.getSimpleName();

	/**
	 * Shared by all instances; while it is null the calling-line header is left out and nothing is
	 * appended for it in the signature.
	 */
	public static String GUEST_MSISDN = null;

	public CartoonHttpHeaderMakder(Context context) {
		super(context);
	}

	private String url, params;

	public void setParams(String url, String params) {
		this.url = url;
		this.params = params;
	}

	@Override
	public void makeHeader(HttpRequestBase httpreq, boolean useGzip) {
		super.makeHeader(httpreq, useGzip);
		if (useGzip) {
			addHeaderIfPresent(httpreq, "Accept-Encoding", "gzip,deflate");
		}

		String msisdn = GUEST_MSISDN;
		addHeaderIfPresent(httpreq, "X-Up-Calling-Line-ID", msisdn);
		addHeaderIfPresent(httpreq, "phone", "");
		String value = Tools.getCurrentTimeStamp();

		addHeaderIfPresent(httpreq, "X-Timestamp", value);

		addHeaderIfPresent(httpreq, "protalType", "2");
		addHeaderIfPresent(httpreq, "key", "079");
		addHeaderIfPresent(httpreq, "X-Channel-Code", "069");

		addHeaderIfPresent(httpreq, "X-Parameter", params);

		// Signature source: url + msisdn + timestamp + key
		StringBuilder stringBuilder = new StringBuilder();
		// With url U, a null msisdn and timestamp T, the source is U + T + "079", the same value
		// sent in the key header; T is reused from X-Timestamp so both sides see one timestamp.
		stringBuilder.append((url == null ? "" : url)).append(
				msisdn == null ? "" : msisdn).append(value).append("079");
		String inputValue = stringBuilder.toString();
		AspLog.d(logTag, "origin signature value: " + inputValue);
		value = Base64Coder.encodeString(Tools.encrypt("MD5", inputValue));
		addHeaderIfPresent(httpreq, "X-Signature", value);

	}

	/**
	 * Skips the header whenever the name or value is null or empty, so a null params omits
	 * X-Parameter.
	 */
	private static void addHeaderIfPresent(HttpRequestBase httpreq,
			String name, String value) {
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
			httpreq.addHeader(name, value);
		}
	}

}
