/*
 * Abstract base for a command bound to an order string through PortMonMgr.registerOrderLauncher. A
 * subclass implements doOrder and writes its reply through sendResponse. sendResponse appends CRLF
 * and logs the text, then sets it as a UTF-8 body; for example, "ok" becomes the 4-byte body
 * "ok\r\n".
 */
package elmero.portmonitor;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

import elmero.util.AspLog;

/**
 * SocketOrderLauncher是绑定的SocketOrder的执行类，重写此类并执行doOrder。
 */
public abstract class SocketOrderLauncher {
	
	protected void sendResponse(HttpResponse response,String responseStr)throws UnsupportedEncodingException{
		StringBuffer res = new StringBuffer();
		res.append(responseStr);
		res.append("\r\n");
		AspLog.d(SocketOrderLauncher.class.getSimpleName(), "response data = "+res.toString());
		StringEntity entity = new StringEntity(res.toString(), HTTP.UTF_8);
		// Replaces any entity already on the response.
		response.setEntity(entity);
		
	}
	
	
	/**
	 * params holds the order's arguments as string pairs. Exceptions are not caught here and pass
	 * to the caller.
	 */
	public abstract void doOrder(Context context,HttpResponse response,ConcurrentHashMap<String,String> params)throws IllegalArgumentException, IllegalAccessException, IOException;
	
}
