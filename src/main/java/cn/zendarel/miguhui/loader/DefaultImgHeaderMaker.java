/*
 * Makes the HTTP headers for image requests by applying the app's default headers and then setting
 * User-Agent to the fixed value android.
 */
package cn.zendarel.miguhui.loader;

import android.content.Context;

import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;

import org.apache.http.client.methods.HttpRequestBase;

public class DefaultImgHeaderMaker extends DefaultHttpHeaderMaker {

	public DefaultImgHeaderMaker(Context context) {
		super(context);
	}

	@Override
	public void makeHeader(HttpRequestBase baseRequest, boolean readAsBytes) {
		super.makeHeader(baseRequest, readAsBytes);
	
		// Removing first leaves exactly one User-Agent header; addHeader alone would send the
		// inherited one as well.
		baseRequest.removeHeaders("User-Agent");
		baseRequest.addHeader("User-Agent", "android");
	}
}
