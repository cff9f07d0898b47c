package elmero.loader.apachefixed;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

/**
 * The request director of AspDefaultHttpClient: the library's director with the redirect handler
 * the client picked for the calling thread.
 */
@SuppressWarnings("deprecation")
public class AspDefaultRequestDirector extends DefaultRequestDirector {

	public AspDefaultRequestDirector(HttpRequestExecutor requestExec, ClientConnectionManager conman,
			ConnectionReuseStrategy reustrat, ConnectionKeepAliveStrategy kastrat,
			HttpRoutePlanner rouplan, HttpProcessor httpProcessor, HttpRequestRetryHandler retryHandler,
			RedirectHandler redirectHandler, AuthenticationHandler targetAuthHandler,
			AuthenticationHandler proxyAuthHandler, UserTokenHandler userTokenHandler, HttpParams params) {
		super(requestExec, conman, reustrat, kastrat, rouplan, httpProcessor, retryHandler,
				redirectHandler, targetAuthHandler, proxyAuthHandler, userTokenHandler, params);
	}
}
