/*
 * Supplies HTTP request headers from a list given at construction, and no proxy. For each header,
 * any existing headers with the same name are removed before it is added, so the configured values
 * replace earlier ones. All name and value pairs are logged at verbose level.
 */
package reader.framework.loader;

import java.util.Iterator;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.util.AspLog;

public class ReaderHttpHead implements IHttpHeaderMaker {
    private Vector<Header> headers = new Vector<Header>();

    public ReaderHttpHead(Vector<Header> mheaders) {
        this.headers = mheaders;
    }

    @Override
    public HttpHost getProxy(String url) {

        // Null for every URL, so no proxy is used.
        return null;
    }

    @Override
    public void makeHeader(HttpRequestBase request, boolean isAuthed) {
        StringBuffer headerData = new StringBuffer();
        if (headers != null && headers.size() > 0) {
            Iterator<Header> it = headers.iterator();
            Header h = null;
            while (it.hasNext()) {
                h = it.next();
                request.removeHeaders(h.getName());
                request.addHeader(h);
                headerData.append("headername=" + h.getName() + "  headervalue=" + h.getValue() + "\n");
            }
        }
        AspLog.v("HEADERLIST", headerData.toString());
    }
}
