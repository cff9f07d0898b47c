/*
 * Base class for the HTTP request handler that PortMonMgr registers for every URI. handle logs the
 * request headers and stores the request in the HttpContext under PortMonMgr.HTTPREQUEST_KEY. It
 * then presets a 200 status and passes the request to the subclass's doParse. Any exception from
 * doParse turns the status into 500, with the exception message as the reason phrase. The context
 * attribute is removed on every path, so the connection thread's interrupt only sees a request
 * while it is being handled.
 */
package elmero.portmonitor;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import elmero.util.AspLog;

public abstract class HttpProxyHandler implements HttpRequestHandler {

	protected Context mContext;

	public HttpProxyHandler(Context context){
		mContext = context;
	}

	public void handle(final HttpRequest request,HttpResponse response,HttpContext httpcontext)
	{
		String requri = request.getRequestLine().getUri();
		// Locale.ENGLISH keeps upper-casing independent of the device locale; for example, Turkish
		// rules would map "i" to a dotted capital.
		String reqMethod = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);

		Header[] requestHeaders = request.getAllHeaders();
		// Request headers are logged only when the AspLog flag is on. Locking on this keeps header
		// lines from concurrent connection threads from interleaving.
		if(AspLog.isPrintLog){
			synchronized (this) {
				AspLog.h(HttpProxyHandler.class.getSimpleName(), "req header",  requestHeaders);
			}
		}
		try {
			// Locks the same context object that ConnectionThread.interrupt locks before it reads
			// this attribute and aborts.
			synchronized (httpcontext) {
				httpcontext.setAttribute(PortMonMgr.HTTPREQUEST_KEY, request);
			}

			// This is the status the response factory created before any handling, logged for
			// tracing.
			StatusLine status = response.getStatusLine();
			Header[] headers = response.getAllHeaders();
			synchronized (this) {
				AspLog.v(
						HttpProxyHandler.class.getSimpleName(), 
						"resp "+reqMethod+" status="+status+" uri="+requri
						);
				AspLog.h(HttpProxyHandler.class.getSimpleName(), "resp header",  headers);
			}

			// Defaulting to 200 before doParse means a subclass only has to set the body. doParse
			// can still overwrite the status.
			response.setStatusLine(
					request.getProtocolVersion(), 
					HttpStatus.SC_OK, 
					"ok"
					);

			doParse(request, response);
		} catch (ClientProtocolException e) {
			synchronized (this) {
				AspLog.e(
						HttpProxyHandler.class.getSimpleName(), 
						"resp "+reqMethod+"except="+e.getMessage()+" uri="+requri
						);
			}
			e.printStackTrace();
			// The exception message becomes the status reason phrase seen by the client.
			response.setStatusLine(
					request.getProtocolVersion(), 
					HttpStatus.SC_INTERNAL_SERVER_ERROR, 
					e.getMessage()
					);
		} catch (IOException e) {
			synchronized (this) {
				AspLog.e(
						HttpProxyHandler.class.getSimpleName(), 
						"resp "+reqMethod+"except="+e.getMessage()+" uri="+requri
						);
			}
			e.printStackTrace();
			response.setStatusLine(
					request.getProtocolVersion(), 
					HttpStatus.SC_INTERNAL_SERVER_ERROR, 
					e.getMessage()
					);
		} catch (Exception e) {
			synchronized (this) {
				AspLog.e(
						HttpProxyHandler.class.getSimpleName(), 
						"resp "+reqMethod+"except="+e.getMessage()+" uri="+requri
						);
			}
			e.printStackTrace();
			response.setStatusLine(
					request.getProtocolVersion(), 
					HttpStatus.SC_INTERNAL_SERVER_ERROR, 
					e.getMessage()
					);
		} finally{
			// Removing the attribute means a later interrupt on this connection's thread finds
			// nothing to abort.
			synchronized (httpcontext) {
				httpcontext.removeAttribute(PortMonMgr.HTTPREQUEST_KEY);
			}
		}
	}	

	/**
	 * Subclasses build the response here. IllegalArgumentException and IllegalAccessException fall
	 * into handle's generic Exception branch, so they also produce a 500.
	 */
	protected abstract void doParse(HttpRequest request,HttpResponse response)
	throws ClientProtocolException, IOException, IllegalArgumentException,
	IllegalAccessException;
}
