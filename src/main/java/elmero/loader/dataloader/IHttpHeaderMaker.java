package elmero.loader.dataloader;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Adds the app's headers to each request DataLoader sends, and names the proxy for a url.
 */
public interface IHttpHeaderMaker {
    void makeHeader(HttpRequestBase request, boolean flag);

    /** The proxy to reach url through, or null for a direct connection. */
    HttpHost getProxy(String url);
}
