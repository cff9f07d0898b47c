/*
 * Sets a fixed list of key/value pairs as HTTP headers on each request and asks for no proxy.
 */
package cn.zendarel.video.transaction;

import cn.zendarel.miguhui.order.KV;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.IHttpHeaderMaker;

public class GetVideoPlayHeaderMaker implements IHttpHeaderMaker {

    private KV[] kvs;

    public GetVideoPlayHeaderMaker(KV[] kvs) {
        this.kvs = kvs;
    }

    @Override
    public void makeHeader(HttpRequestBase httpRequest, boolean networkPreferred) {
        if (httpRequest == null || kvs == null || kvs.length == 0) {
            return;
        }
        // Removing before adding leaves one value per key; if kvs holds duplicate keys, the last
        // pair wins.
        for (KV kv : kvs) {
            httpRequest.removeHeaders(kv.key);
            httpRequest.addHeader(kv.key, kv.value);
        }
    }

    @Override
    public HttpHost getProxy(String baseUrl) {
        return null;
    }
}
