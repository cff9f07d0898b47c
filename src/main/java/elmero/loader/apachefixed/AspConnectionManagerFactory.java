package elmero.loader.apachefixed;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

/**
 * Makes the pooled AspClientConnManager the client's connection manager, so several loader
 * threads can share one client.
 */
public class AspConnectionManagerFactory implements ClientConnectionManagerFactory {

	@Override
	public ClientConnectionManager newInstance(HttpParams params, SchemeRegistry schemeRegistry) {
		return new AspClientConnManager(params, schemeRegistry);
	}
}
