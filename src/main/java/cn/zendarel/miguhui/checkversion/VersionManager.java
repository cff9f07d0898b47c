/*
 * Asks the server for upgrade-check data and passes the parsed VersionInfo to a
 * VersionEventListener. checkNewVersion builds the request URL with request id "checkupgrade_v1",
 * fires onCheckNewVersionBegin, and hands the URL, headers and an inner JSON parser to the shared
 * DataLoader. The parser later reads the response into a fresh VersionInfo and fires
 * onCheckNewVersionComplete.
 */
package cn.zendarel.miguhui.checkversion;

import android.content.Context;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.json.stream.JsonObjectReader;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;

public class VersionManager {
    private Context mAppContext;

	public VersionManager(Context appContext) {
		mAppContext = appContext;
	}

	/**
	 * An exception while building or queuing the request is printed and swallowed. If it happens
	 * after begin has fired, complete is never called for that check.
	 */
	public void checkNewVersion(VersionEventListener versionEventListener){
		try {
	        String urlString = UriBuilder.buildPPSUri(mAppContext,
	                new BasicNameValuePair[]{new BasicNameValuePair("requestid",
	                        "checkupgrade_v1")}).toString();
	        // Carries the listener so the parse result reaches the same caller that received the
	        // begin callback.
	        CheckUpgradJsonParser parser = new CheckUpgradJsonParser(mAppContext, versionEventListener);
			versionEventListener.onCheckNewVersionBegin();
			IHttpHeaderMaker headerMaker = MiguApplication.getDefaultHttpHeaderMaker(mAppContext);
	        DataLoader dataLoader = DataLoader.getDefault(mAppContext);
            dataLoader.loadUrl(urlString, (String) null, headerMaker, (AbstractDataParser) parser);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
    private class CheckUpgradJsonParser extends JsonBaseParser {
    	VersionEventListener mListener;

        public CheckUpgradJsonParser(Context context, VersionEventListener listener) {
            super(context);
            mListener = listener;
        }

        /**
         * Completion is reported with code 0 on success, and with code -1 and no info when the
         * reader is null or reading throws.
         */
        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String fromData, boolean cacheForbidden) throws UniformErrorException {
            AspLog.d(TAG, "parseCommends: " + reader + " & " + fromData + " & " + cacheForbidden);
            try {
            	if(reader != null){
					VersionInfo resultInfo = new VersionInfo();
					// Fills the new VersionInfo from the JSON object; a read failure falls to the
					// catch below and reports -1.
					reader.readObject(resultInfo);
					mListener.onCheckNewVersionComplete(0,resultInfo);
            	} else {
					mListener.onCheckNewVersionComplete(-1, null);
            	}
			} catch (Exception e) {
				e.printStackTrace();
				mListener.onCheckNewVersionComplete(-1, null);
			}
            return false;
        }
    }
}
