/*
 * Header maker for video requests; makeHeader only delegates to DefaultHttpHeaderMaker, so these
 * requests get exactly the headers the base class sets.
 */
package elmero.video.order;

import android.content.Context;

import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.DefaultHttpHeaderMaker;

public class VideoHttpHeaderMaker extends DefaultHttpHeaderMaker {
	@SuppressWarnings("unused")
	private static final String TAG = VideoHttpHeaderMaker.class.getSimpleName();
	public VideoHttpHeaderMaker(Context context) {
		super(context);
	}

	@Override
	public void makeHeader(HttpRequestBase req, boolean mobile) {
		super.makeHeader(req, mobile);
	}

}
