/*
 * Runs a local HTTP server on the loopback address. The constructor tries a list of candidate
 * ports in order and binds the first free one. It then configures an HttpService with response
 * interceptors and connection parameters, and routes every URI to one registered handler. A
 * TcpListener thread serves the socket. registerPortNumber must run before the first startMonitor,
 * because the constructor reads the ports and handler only once. A static map also lets callers
 * register a SocketOrderLauncher for each order string and look it up.
 */
package elmero.portmonitor;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

import elmero.util.AspLog;

/**
 * 使用此类之前必须注册http handler
 *
 */
public class PortMonMgr {

	/**
	 * Context attribute name shared with HttpProxyHandler, which stores the current request under
	 * it, and with TcpListener, which reads it to abort.
	 */
	public static final String HTTPREQUEST_KEY = "mmhttpreq";

	/**
	 * Default candidate ports, tried from first to last; registerPortNumber replaces the whole
	 * array.
	 */
	private static int[] ports = {9817,19817,29817,39817,49817,59817};

	private ServerSocket serverSocket = null;
	private HttpService httpService = null;
	private Context context;
	private TcpListener listener;
	/**
	 * Next position in ports to try. It starts at 0 and moves past each port attempted.
	 */
	private int portIndex;
	
	/**
	 * The one handler registered for the "*" pattern when the instance is built.
	 */
	private static HttpRequestHandler requestHandler;

	private static PortMonMgr instance;

	//order -> launcher
	private static Map<String,SocketOrderLauncher> orderLaunchers = 
		new HashMap<String,SocketOrderLauncher>();

	public static SocketOrderLauncher getOrderLauncher(String order)
	{
		// Returns null for an order that was never registered.
		return orderLaunchers.get(order);
	}
	
	/**
	 * Only takes effect if called before the singleton exists; an instance that was already built
	 * keeps its bound socket and handler.
	 */
	public static void registerPortNumber(int[] ports,HttpRequestHandler handler)
	{
		PortMonMgr.ports = ports;
		requestHandler = handler;
	}

	public static void registerOrderLauncher(String order,SocketOrderLauncher launcher)
	{
		// Registering the same order again replaces the earlier launcher.
		orderLaunchers.put(order,launcher);
	}

	private PortMonMgr(Context context) {
		super();
		this.context = context;

		if(serverSocket==null){
			try {
				// The boolean result is not used; success is judged by whether serverSocket was
				// set.
				bindServerSocket();
				if (serverSocket != null) {
					// Set up the HTTP protocol processor
					
					BasicHttpProcessor httpproc = new BasicHttpProcessor();
					httpproc.addInterceptor(new ResponseDate());
					httpproc.addInterceptor(new ResponseServer());
					httpproc.addInterceptor(new ResponseContent());
					httpproc.addInterceptor(new ResponseConnControl());

					// Set up request handlers

					httpService = new HttpService(
							httpproc, 
							new DefaultConnectionReuseStrategy(), 
							new DefaultHttpResponseFactory());

					HttpParams params = new BasicHttpParams();
					// Read timeout of 5000 ms, 8 KB socket buffer, stale-connection check off and
					// Nagle's algorithm off. ResponseServer sends the ORIGIN_SERVER value as the
					// Server header.
					params.setIntParameter(
							CoreConnectionPNames.SO_TIMEOUT, 5000
							)
							.setIntParameter(
									CoreConnectionPNames.SOCKET_BUFFER_SIZE,
									8 * 1024)
									.setBooleanParameter(
											CoreConnectionPNames.STALE_CONNECTION_CHECK,
											false)
											.setBooleanParameter(
													CoreConnectionPNames.TCP_NODELAY,
													true)
													.setParameter(
															CoreProtocolPNames.ORIGIN_SERVER,
													"HttpMM/1.1");

					httpService.setParams(params);

					HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
					registry.register("*", requestHandler);
					httpService.setHandlerResolver(registry);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any setup failure discards the service; the bound socket, if any, is left as it
				// is.
				httpService = null;

			}
		}

		// The listener is created even when no port was bound; startMonitor then never starts it,
		// because serverSocket is null.
		listener = new TcpListener(this.context, serverSocket, httpService);
	}

	/**
	 * 启动代理端口监听
	 * @param context
	 */
	public static void startMonitor(Context context){
		// The class lock ensures that only one instance is ever constructed.
		synchronized (PortMonMgr.class) {
			if(null==instance){
				instance = new PortMonMgr(context);
			}

			if(instance.serverSocket==null){
				// No free port was found. The instance is kept, so later calls also return here
				// without trying to bind again.
				return;
			}else{
				try {
					// A Thread can be started only once, so a second start throws
					// IllegalThreadStateException, which is caught and logged below.
					instance.listener.start();
				} catch (Exception e) {
					AspLog.e("PortMonitorManager", e.toString());
				}
			}
		}
	}

	/**
	 * 停止代理端口监听，以释放资源
	 *
	 */
	public static void stopMonitor(){
		synchronized (PortMonMgr.class) {
			if(null==instance){
				return;
			}
		}
		try {
			// Closing the socket ends the listener loop. The instance stays, so a later
			// startMonitor reaches the already-used thread and its start error is logged.
			instance.listener.quit();
		} catch (Exception e) {
			AspLog.e("PortMonitorManager", e.toString());
		}


	}


	/**
	 * Tries ports from portIndex onward on the loopback address (getByName(null)), with backlog 0
	 * meaning the default. Example: if 9817 is taken, the IOException is logged, portIndex is now
	 * 1, and 19817 is tried next. It returns false, leaving serverSocket null, if every port
	 * fails.
	 */
	private boolean bindServerSocket() {
		boolean bound = false; //是否成功绑定
		while(portIndex<ports.length){
			int portnow = 0;
			try {
				// Set optimistically here and reset to false by the catch if binding fails.
				bound = true;

				portnow=ports[portIndex++];
				serverSocket = new ServerSocket(portnow, 0, InetAddress.getByName(null));

				serverSocket.setReuseAddress(true);

				AspLog.v("PortMonitorManager", "start server success");

				break;
			} catch (IOException e) {
				bound = false;
				AspLog.e("PortMonitorManager", "the port "+portnow+" is used,changeing port for you,please wait a moment,THX");

			}
		}

		return bound;
	}

}
