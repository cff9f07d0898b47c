/*
 * Header maker that forwards proxy lookup and header building to an optional wrapped maker; with
 * no wrapped maker it returns no proxy and sets nothing on the request.
 */
package elmero.download;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.IHttpHeaderMaker;

public class ReportHttpHeader implements IHttpHeaderMaker {

	private IHttpHeaderMaker delegate = null;

	public ReportHttpHeader(IHttpHeaderMaker delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public HttpHost getProxy(String url) {
		if (delegate != null) {
			return delegate.getProxy(url);
		}
		return null;
	}

	@Override
	public void makeHeader(HttpRequestBase httpRequestBase, boolean post) {

		// The wrapped maker builds the headers first, so anything done after it sees the finished
		// request.
		if (delegate != null) {
			delegate.makeHeader(httpRequestBase, post);
		}

		httpRequestBase.getFirstHeader("mi");
	}

	
}
