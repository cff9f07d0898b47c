/*
 * Adds a Content-Encoding: gzip header after the headers set by DefaultHttpHeaderMaker, so each
 * request it prepares declares its body as gzip-encoded.
 */
package cn.zendarel.miguhui.statistics;

import android.content.Context;

import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;

import org.apache.http.client.methods.HttpRequestBase;

public class MyGzipHttpHeader extends DefaultHttpHeaderMaker {

    public MyGzipHttpHeader(Context context) {
        super(context);
    }

    @Override
    public void makeHeader(HttpRequestBase req, boolean needResidual) {
        super.makeHeader(req, needResidual);
        req.addHeader("Content-Encoding", "gzip");
    }
}
