/*
 * Listener thread that accepts connections on the server socket. It binds each one to an HTTP
 * connection using the service's parameters and serves it on its own ConnectionThread. quit,
 * called from another thread, closes the socket, which makes the blocked accept fail and ends the
 * loop. Each ConnectionThread handles one request, then closes its connection. Its interrupt first
 * aborts the request that HttpProxyHandler stored in the context.
 */
package elmero.portmonitor;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

import elmero.util.AspLog;

public class TcpListener extends Thread {

	/**
	 * Set true when run starts and false when run exits or quit is called.
	 */
	protected boolean mIsRunning;

	private ServerSocket serverSocket = null;
	private HttpService httpService;

	public TcpListener(Context context,ServerSocket serverSocket,HttpService httpService){
		this.serverSocket = serverSocket;
		this.httpService = httpService;
	}

	public void quit() {
		try {
			mIsRunning = false;
			// Closing unblocks accept with an IOException, which run catches and uses to exit. A
			// second quit finds a null socket; the resulting exception is caught and logged.
			serverSocket.close();
			serverSocket = null;
		} catch (Exception ioe) {
			AspLog.e("TcpListener", "Exception closing TcpListener listenSocket");
		}
	}

	@Override
	public void run() {
		mIsRunning = true;

		AspLog.v("TcpListener", "Proxy server ready to run ...");

		// Thread.interrupted() also clears the interrupt flag.
		while (!Thread.interrupted() && serverSocket != null) {
			try {
				Socket socket = serverSocket.accept();

				DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
				AspLog.v("TcpListener", "Incoming connection from " + socket.getInetAddress());
				// Applies the service parameters to the socket, including the 5000 ms read timeout
				// set by PortMonMgr.
				conn.bind(socket, httpService.getParams());

				// One new thread per accepted connection, with no cap on how many.
				new ConnectionThread(httpService,conn).start();

			} catch (InterruptedIOException ex) {
				break;
			} catch (IOException e) {
				// Any other accept error, including the one caused by quit closing the socket,
				// ends the loop for good.
				AspLog.w("TcpListener", "I/O error initialising connection thread: " 
						+ e.getMessage());
				break;
			}
		}
		mIsRunning = false;
	}


	final class ConnectionThread extends Thread{

		private final HttpService httpService;
		private final HttpServerConnection connection;
		/**
		 * Non-null only while run is serving the request, so interrupt can tell whether there is
		 * anything to abort.
		 */
		private HttpContext context = null;

		public ConnectionThread(final HttpService httpService,final HttpServerConnection connection) {
			super();
			this.httpService = httpService;
			this.connection = connection;
		}

		@Override
		public final void interrupt() {
			if(context!=null){
				synchronized (context) {
					// Read under the same context lock that HttpProxyHandler takes when it sets
					// and removes this attribute.
					HttpRequestBase httpreq = (HttpRequestBase) context.getAttribute(PortMonMgr.HTTPREQUEST_KEY);
					if (httpreq != null) {
						//终止代理之前，会马上终止服务端的socket
						httpreq.abort();
					}
				}
			}
			super.interrupt();
		}

		@Override
		public final void run() {
			AspLog.v("TcpListener", "New connection thread");

			// New context with no parent, local to this one connection.
			context = new BasicHttpContext(null);
			try {
				// Called once, so at most one request is served per connection even if the client
				// asks for keep-alive.
				this.httpService.handleRequest(this.connection, this.context);
			} catch (ConnectionClosedException ex) {
				AspLog.v("TcpListener", "Client closed connection");
			} catch (IOException ex) {
				AspLog.v("TcpListener", "I/O error: " + ex.getMessage());
			} catch (HttpException ex) {
				AspLog.v("TcpListener", "Unrecoverable HTTP protocol violation: " + ex.getMessage());
			} finally {
				// Clearing the context first makes a later interrupt skip the abort. The
				// connection is then closed on every path, and close errors are ignored.
				this.context = null;
				try {
					this.connection.close();
				} catch (IOException ignore) {
				}
			}
		}

	}
}
