/*
 * Connection pool for the Apache HTTP client that swaps in AspClientConnectionOperator, so pooled
 * connections are AspClientConnection objects whose responses are read by AspResponseParser.
 */
package elmero.loader.apachefixed;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

import elmero.util.AspLog;

/**
 * AspHttpClient 连接池管理类
 * 
 */
public class AspClientConnManager extends ThreadSafeClientConnManager {

	public AspClientConnManager(HttpParams params, final SchemeRegistry sr) {
		super(params, sr);
	}

	/**
	 * Any operator the pool asks for is an AspClientConnectionOperator; the warning is logged on
	 * each call.
	 */
	@Override
	protected ClientConnectionOperator createConnectionOperator(final SchemeRegistry schreg) {
		AspLog.w("AspClientConnManager", "ClientConnectionOperator->createConnectionOperator");
		return new AspClientConnectionOperator(schreg);
	}

}
