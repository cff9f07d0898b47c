/*
 * Connection operator that makes AspClientConnection instances and logs failed connection attempts
 * when AspLog.isPrintLog is set. The same IOException is rethrown, so callers see the failure
 * exactly as the base operator raised it.
 */
package elmero.loader.apachefixed;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.http.HttpHost;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import elmero.util.AspLog;

/**
 * AspHttpClient 连接管理代理
 * 
 */
public class AspClientConnectionOperator extends DefaultClientConnectionOperator {

	public AspClientConnectionOperator(final SchemeRegistry schemes) {
		super(schemes);
	}

	@Override
	public OperatedClientConnection createConnection() {
		return new AspClientConnection();
	}

	@Override
	public void openConnection(final OperatedClientConnection conn, final HttpHost target, final InetAddress local, final HttpContext context, final HttpParams params) throws IOException {
		try {
			super.openConnection(conn, target, local, context, params);
		} catch (final IOException e) {
			if (AspLog.isPrintLog) {
				AspLog.e("apachehttp", "conn=" + conn + " openConnection fail target=" + target +
						",reason=" + e.getMessage());
			}
			// Rethrown unchanged so retry and error handling upstream still run.
			throw e;
		}
	}
}
