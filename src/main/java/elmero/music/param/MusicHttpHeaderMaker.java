/*
 * Extends the default header maker so that each music request also carries visitorId, themeid and
 * channelId headers set to "0" and an empty Referer.
 */
package elmero.music.param;

import android.content.Context;

import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.DefaultHttpHeaderMaker;

public class MusicHttpHeaderMaker extends DefaultHttpHeaderMaker {
	public MusicHttpHeaderMaker(Context context) {
		super(context);
	}

	@Override
	public void makeHeader(HttpRequestBase method,boolean isMain) {
		super.makeHeader(method,isMain);
		method.addHeader("visitorId", "0");
		method.addHeader("themeid", "0");
		method.addHeader("Referer", "");
		method.addHeader("channelId", "0");
	}
}
