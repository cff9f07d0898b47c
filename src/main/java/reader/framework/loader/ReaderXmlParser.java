/*
 * Reads the HTTP response headers before handing the XML to a subclass's doParser, then caches
 * successfully parsed network data. The TimeStamp header is copied into a static field shared
 * through DataActionManager. The result-code header is parsed into mResultCode, and a non-zero
 * code is reported through setError with a message looked up from ErrorManager. Without a
 * response, local data counts as success. A fixed failure message replaces an empty error string
 * whenever the code stays non-zero.
 */
package reader.framework.loader;

import android.content.Context;
import android.util.Log;

import cn.zendarel.reader.netdata.DataActionManager;

import org.apache.http.Header;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.XMLBaseParser;
import elmero.util.AspLog;
import elmero.util.Utils;

import reader.framework.control.ErrorManager;

public abstract class ReaderXmlParser extends XMLBaseParser {
	/**
	 * Starts non-zero, so a parse with no response and no local data still counts as a failure and
	 * gets the fallback message.
	 */
	protected int mResultCode = -300;
	private boolean fallbackErrorEnabled = true;

	public ReaderXmlParser(Context context) {
		super(context);
	}
	public ReaderXmlParser(Context context, boolean fallbackErrorEnabled) {
		super(context);
		this.fallbackErrorEnabled = fallbackErrorEnabled;
	}
	@Override
	protected boolean parseXMLData(String xmlData, String errorStr,
			boolean isLocalData) {
		boolean ret = false;
		if (null != mHttpResponse) {
			Header header = mHttpResponse.getFirstHeader("TimeStamp");
			if(header==null)
				DataActionManager.X_Timestamp= "";
			else
				DataActionManager.X_Timestamp = header.getValue();
			header = mHttpResponse.getFirstHeader("result-code");
			String code = null;
			if (null != header) {
				code = header.getValue();
			}
			if (null != code) {
				try {
					mResultCode = Integer.valueOf(code);
				} catch (NumberFormatException e) {
					// A non-numeric header clears code, which skips the error branch and leaves
					// mResultCode at its earlier value.
					code = null;
				}
			}
			if (!Utils.isEmpty(code)) {
				if (0 != mResultCode) {
					 // errorStr is overwritten here, so the message passed to doParser comes from
					 // ErrorManager rather than from the caller.
					 errorStr = ErrorManager.getErrorMessageByErrorCode(Integer.valueOf(code));
					 AspLog.e(ReaderXmlParser.class.getName(),  "resultcode:" + mResultCode + " reason:" + errorStr );
					 setError(mResultCode, errorStr, Log.getStackTraceString(new Exception("xml")));
				}
			}
		} else {
			// without an HTTP response, local data is treated as a success
			if (isLocalData) {
				mResultCode = 0;
			}
		}
		// Only applies when the fallback is enabled; callers using the two-argument constructor
		// with false receive the unchanged errorStr.
		if(fallbackErrorEnabled && mResultCode != 0 && Utils.isEmpty(errorStr)) {
		    errorStr = "获取服务器数据失败";
	    }
		// doParser sees the possibly replaced errorStr, and its boolean result decides both
		// caching and the return value.
		ret = doParser(xmlData, errorStr, isLocalData);
		// save to cache if the data is successfully parsed
		if (!isLocalData && ret && xmlData != null) {
			// Only network data that parsed successfully is cached, with 7*24*60*60 = 604800
			// passed as the lifetime argument.
			if (getContext() != null) {
				DataLoader.getCachedUrlManager(getContext()).updateCache(
						getOrginalUrl(), 7 * 24 * 60 * 60, xmlData);
			}
		}
		return ret;
	}

	protected abstract boolean doParser(String xmlData, String errorStr,
			boolean isLocalData);

}
