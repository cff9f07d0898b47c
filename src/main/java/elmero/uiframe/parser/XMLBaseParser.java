/*
 * Reads an HTTP or local body fully into a UTF-8 string, passes it to a subclass's parseXMLData,
 * and on success may store the text in the URL cache with the response's expiry. A 200 response is
 * unwrapped for gzip or WMLC before reading, while failure responses only set an error code and
 * message and leave the text null. The subclass is always called, so it also sees failures.
 * onPrepare and cancel reset the shared mRespCode and mBeCancel fields.
 */
package elmero.uiframe.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.kxml2.wap.wml.WmlcInputStream;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.ICacheableEntity;
import elmero.loader.dataloader.ICachedUrlManager;
import elmero.util.AspLog;
import elmero.util.StorageSelector;
import elmero.util.StreamUtil;
import elmero.util.Utils;

public abstract class XMLBaseParser extends AbstractDataParser {
	/**
	 * Set by cancel and cleared by onPrepare; doParse here never reads it.
	 */
	protected boolean mBeCancel = false;
	/**
	 * Holds the HTTP status only after a failed response; a 200 leaves it unchanged.
	 */
	protected int mRespCode = 0;
	private Context context;
	
	public XMLBaseParser(Context context) {
		this.context = context;
	}
	
	protected Context getContext() {
		return context;
	}
	
	/**
	 * xmldata is null whenever the body was not read, including every non-200 response; localData
	 * is true only for input given without a response, and returning true lets a 200 body be
	 * cached.
	 */
	abstract protected boolean parseXMLData(String xmldata, String errorMessage,
			boolean localData);

	@Override
	public void onPrepare() {
		super.onPrepare();
		mRespCode = 0;
		mBeCancel = false;
	}

	@Override
	public void cancel() {
		super.cancel();
		mRespCode = 0;
		mBeCancel = true;
	}

	@Override
	public void doParse(String url, HttpResponse response, InputStream inputStream, String inputStreamEncoding) {
		setHttpResponse(response);
		long expireTime = 0;
		InputStream reaStream = null;
		String errorMessage = null;
		boolean compressed = false;
		String xmldata = null;
		boolean bcached = false;
		StatusLine status = null;

		if (response != null) {
			status = response.getStatusLine();

			if (inputStream == null || status == null || status.getStatusCode() != HttpStatus.SC_OK) {
				if (status != null ) {
					mRespCode  = status.getStatusCode();
					if( mRespCode == 403 ){
						Header ppscode1 = response.getFirstHeader("Pps-Code");
						Header ppscode2 = response.getLastHeader("Pps-Code");
						String ppscode1Value = ppscode1 != null ? ppscode1.getValue() : null;
						String ppscode2Value = ppscode2 != null ? ppscode2.getValue() : null; 
							// Unlike the JSON parser, these header dumps are not gated on
							// AspLog.isPrintLog.
							AspLog.d("XMLBaseParser", "ppscode1 = " + ppscode1Value + ", ppscode2 = " + ppscode2Value );
							Header[] allHeaders = response.getAllHeaders();
							if( allHeaders != null ){
								for( Header h: allHeaders ){
									AspLog.d("XMLBaseParser", "" + h.getName() + " = " + h.getValue() );
								}
							}
						// The last Pps-Code header wins: values 12 then 34 give 34; an absent or
						// empty value falls back to 403.
						if( !TextUtils.isEmpty(ppscode2Value) ){
							setError(Integer.parseInt(ppscode2Value), status.getReasonPhrase(), Log.getStackTraceString(new Exception("xml")));
						}else{
							setError(status.getStatusCode(), status.getReasonPhrase(), Log.getStackTraceString(new Exception("xml")));
						}
					}else{
						setError(status.getStatusCode(), status.getReasonPhrase(), Log.getStackTraceString(new Exception("xml")));
					}
				}

				if (inputStream == null) {
					errorMessage = getErrorString();
					if (errorMessage != null && errorMessage.length() == 0) {
						errorMessage = "InputStream is null";
					}

				} else if (status == null) {
					errorMessage = "Http StatusLine is null";
				} else {
					errorMessage = "Http Status=" + status.getReasonPhrase();
				}

				// The error body is never read, so parseXMLData gets null xmldata with this
				// message.
				AspLog.w("XMLBaseParser", "doParse fail,url=" + url + ",reason="
						+ errorMessage);
			} else {

				expireTime = Utils.getCacheTime(response);

				Header[] headers = response.getAllHeaders();
				AspLog.h("XMLBaseParser", "RespHeader", headers);

				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				String strEncoding = (contentEncoding != null) ? contentEncoding
						.getValue() : "";

				Header contentType = response.getFirstHeader("Content-Type");
				String strContentType = (contentType != null) ? contentType
						.getValue() : "";

				reaStream = inputStream;
				// Gzip takes precedence over WMLC; a failed wrap records the message and skips
				// reading below.
				if (strEncoding.lastIndexOf("gzip") >= 0) {
					try {
						reaStream = new GZIPInputStream(reaStream);
						compressed = true;
					} catch (IOException e) {
						e.printStackTrace();
						errorMessage = e.getMessage();
					}
				} else if (strContentType
						.lastIndexOf("application/vnd.wap.wmlc") >= 0) {
					try {
						reaStream = new WmlcInputStream(reaStream);
						compressed = true;
					} catch (Exception e) {
						e.printStackTrace();
						errorMessage = e.getMessage();
					}
				}

				if (errorMessage == null) {
					try {
						xmldata = StreamUtil.getInputStreamText(reaStream,
								"UTF-8");
						if (xmldata == null) {
							errorMessage = "Read from InputStream fail(no data)";
						}
					} finally {
						// Only the wrapper is closed; the raw inputStream is left for the caller.
						if (compressed && reaStream != null) {
							try {
								reaStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} else {
			if (inputStream == null) {
				errorMessage = getErrorString();
				if (errorMessage != null && errorMessage.length() == 0) {
					errorMessage = "InputStream is null";
				}
			} else {
				// local data without an http response
				xmldata = StreamUtil.getInputStreamText(inputStream, "UTF-8");
				// Marks local input, passed on as localData; expireTime stays 0, so it is never
				// re-cached.
				bcached = true;
			}
		}

		if (xmldata == null) {
			AspLog.w("XMLBaseParser", "doParse fail, url=" + url + ",xmldata==null, reason="
					+ errorMessage);
		}

		try {
			// The parse runs first; caching then needs success, a positive expiry from the 200
			// path, read text and a Context.
			if (parseXMLData(xmldata, errorMessage, bcached) && expireTime > 0
					&& xmldata != null && context != null) {
				ICachedUrlManager cachedUrlManager = DataLoader
						.getCachedUrlManager(context);

				HttpEntity entity = getHttpEntity();
				if (entity != null) {
					// A non-cacheable entity or an empty key stores nothing; with a key the entry
					// goes under url#key.
					if (entity instanceof ICacheableEntity) {
						ICacheableEntity cacheableEntity = (ICacheableEntity) entity;
						String key = cacheableEntity.getCacheKey();
						if (!TextUtils.isEmpty(key)) {
							url = url + "#" + key;
							cachedUrlManager.updateCache(url, expireTime,
									xmldata);
						}
					}
				} else {
					cachedUrlManager.updateCache(url, expireTime, xmldata);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cache directory plus a trailing separator; doParse here stores text through the URL cache
	 * manager and never calls this.
	 */
	protected String getCacheFilePath() {
		StringBuilder path = new StringBuilder()
				.append(StorageSelector.getInstance().getCacheDirectory())
				.append(File.separator);
		return path.toString();
	}

}
