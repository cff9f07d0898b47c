/*
 * Apache client connection that reads responses with AspResponseParser and, while
 * AspLog.isPrintLog is set, logs timing for each connection. opening() stamps lastTime,
 * openCompleted() logs the time since that stamp and re-stamps, and receiveResponseHeader() logs
 * the time since the latest stamp. So each figure is the gap between two steps, such as connect
 * time followed by time to first header.
 */
package elmero.loader.apachefixed;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.params.HttpParams;

import elmero.util.AspLog;

/**
 * AspHttpClient 连接管理
 * 
 */
public class AspClientConnection extends DefaultClientConnection {

	/**
	 * Millisecond timestamp of the last logged step; it only moves while logging is on.
	 */
	private long lastTime = 0;

	@Override
	protected HttpMessageParser createResponseParser(final SessionInputBuffer buffer, final HttpResponseFactory responseFactory, final HttpParams params) {
		// A null line parser makes the parser fall back to its default line parser.
		return new AspResponseParser(buffer, null, responseFactory, params);
	}

	@Override
	public void openCompleted(final boolean secure, final HttpParams params) throws IOException {
		super.openCompleted(secure, params);
		if (AspLog.isPrintLog) {
			AspLog.i("apachehttp", "conn=" + this + " openCompleted target=" + getRemoteAddress() + ":" + getRemotePort() + ",usedtime=" + (System.currentTimeMillis() - lastTime) + "ms");
			// Re-stamped so the header log measures from the connection being open, not from
			// opening().
			lastTime = System.currentTimeMillis();
		}
	}

	@Override
	public void opening(final Socket sock, final HttpHost target) throws IOException {
		super.opening(sock, target);
		if (AspLog.isPrintLog) {
			lastTime = System.currentTimeMillis();
			AspLog.i("apachehttp", "conn=" + this + " opening target=" + target);
		}
	}

	@Override
	public HttpResponse receiveResponseHeader() throws HttpException, IOException {
		final HttpResponse response = super.receiveResponseHeader();
		if (AspLog.isPrintLog) {
			AspLog.i("apachehttp", "conn=" + this + " receiveResponseHeader response=" + response + ",usedtime=" + (System.currentTimeMillis() - lastTime) + "ms");
			lastTime = System.currentTimeMillis();
		}
		return response;
	}
}
