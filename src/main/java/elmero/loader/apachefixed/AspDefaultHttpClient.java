/*
 * Apache DefaultHttpClient that turns off Expect: 100-continue and lets an IRedirectHandlerGettor
 * supply a redirect handler when each request director is built. The client calls the strategy
 * form of createClientRequestDirector. When the gettor returns a handler, that form delegates to
 * the handler form, which builds an AspDefaultRequestDirector. Otherwise the default director with
 * the normal redirect strategy is used.
 */
package elmero.loader.apachefixed;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

public class AspDefaultHttpClient extends DefaultHttpClient {

	/**
	 * May be null, in which case redirects follow the client's defaults; it is queried anew each
	 * time a director is built.
	 */
	private IRedirectHandlerGettor redirectHandlerGettor;

	/**
	 * Supplies the redirect handler for the next request; returning null means the default
	 * redirect behaviour is used.
	 */
	public interface IRedirectHandlerGettor{
		public RedirectHandler getRedirectHandler();
	}
	
	public AspDefaultHttpClient(IRedirectHandlerGettor redirectHandlerGettor) {
		this.redirectHandlerGettor = redirectHandlerGettor;
		// Without this, requests with bodies would send Expect: 100-continue and wait for an
		// interim reply before sending the body.
		final HttpParams params = getParams();
		if (params != null) {
			HttpProtocolParams.setUseExpectContinue(params, false);
		}
	}

	@Override
	protected RequestDirector createClientRequestDirector(final HttpRequestExecutor requestExec,
	        final ClientConnectionManager conman,
	        final ConnectionReuseStrategy reustrat,
	        final ConnectionKeepAliveStrategy kastrat,
	        final HttpRoutePlanner rouplan,
	        final HttpProcessor httpProcessor,
	        final HttpRequestRetryHandler retryHandler,
	        final RedirectHandler superRedirectHandler,
	        final AuthenticationHandler targetAuthHandler,
	        final AuthenticationHandler proxyAuthHandler,
	        final UserTokenHandler stateHandler,
	        final HttpParams params) {

		RedirectHandler redirectHandler = null;
        if(redirectHandlerGettor != null){
            //返回自定义的redirectHander，如果返回null，则返回系统默认
            redirectHandler = redirectHandlerGettor.getRedirectHandler();
        }
        // The fallback means the director always gets a non-null handler whenever the framework
        // passed one in.
        if(redirectHandler == null){
        	redirectHandler = superRedirectHandler;
        }
        
		// The director takes the chosen handler in place of the client's own, so a custom handler
		// fully replaces default redirect decisions for that request.
		return new AspDefaultRequestDirector(requestExec,
		                                     conman,
		                                     reustrat,
		                                     kastrat,
		                                     rouplan,
		                                     httpProcessor,
		                                     retryHandler,
		                                     redirectHandler,
		                                     targetAuthHandler,
		                                     proxyAuthHandler,
		                                     stateHandler,
		                                     params);

	}

	/**
	 * The form this httpclient calls: where the gettor names a redirect handler for the calling
	 * thread, the director is made through the handler form above.
	 */
	@Override
	protected RequestDirector createClientRequestDirector(final HttpRequestExecutor requestExec,
	        final ClientConnectionManager conman,
	        final ConnectionReuseStrategy reustrat,
	        final ConnectionKeepAliveStrategy kastrat,
	        final HttpRoutePlanner rouplan,
	        final HttpProcessor httpProcessor,
	        final HttpRequestRetryHandler retryHandler,
	        final RedirectStrategy redirectStrategy,
	        final AuthenticationStrategy targetAuthStrategy,
	        final AuthenticationStrategy proxyAuthStrategy,
	        final UserTokenHandler userTokenHandler,
	        final HttpParams params) {
		// The gettor is asked before anything else, so it can choose per request whether custom
		// redirect handling applies.
		RedirectHandler handler = redirectHandlerGettor != null ? redirectHandlerGettor.getRedirectHandler() : null;
		if (handler == null) {
			// With no custom handler, nothing changes from a plain DefaultHttpClient.
			return super.createClientRequestDirector(requestExec, conman, reustrat, kastrat, rouplan,
					httpProcessor, retryHandler, redirectStrategy, targetAuthStrategy,
					proxyAuthStrategy, userTokenHandler, params);
		}
		// The arguments match the handler overload, so the redirect strategy and the auth
		// strategies are dropped for the client's auth handlers and the custom redirect handler.
		return createClientRequestDirector(requestExec, conman, reustrat, kastrat, rouplan,
				httpProcessor, retryHandler, handler, getTargetAuthenticationHandler(),
				getProxyAuthenticationHandler(), userTokenHandler, params);
	}
}
