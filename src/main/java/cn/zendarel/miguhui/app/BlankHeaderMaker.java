/*
 * Header maker that adds no HTTP headers and returns no proxy, so requests go out with only what
 * the caller set.
 */
package cn.zendarel.miguhui.app;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.IHttpHeaderMaker;

/**
 * 空HTTP头
 *
 */
public class BlankHeaderMaker implements IHttpHeaderMaker {

    @Override
    public void makeHeader(HttpRequestBase request,boolean isGZipping) {

    }

	@Override
	public HttpHost getProxy(String url) {
		return null;
	}
}
