package cn.zendarel.miguhui.wapmonitor;

import android.content.Context;
import android.net.Uri;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectWriter;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;

import elmero.portmonitor.HttpProxyHandler;
import elmero.portmonitor.PortMonMgr;
import elmero.portmonitor.SocketOrderLauncher;
import elmero.util.AspLog;
import elmero.util.NetworkManager;

public class WapStartHttpProxyHandler extends HttpProxyHandler {

	private final static String TAG = "WapStartHttpProxyHandler";
	
	public WapStartHttpProxyHandler(Context context) {
		super(context);
	}

	@SuppressWarnings("unused")
	@Override
	protected void doParse(HttpRequest request, HttpResponse response) throws ClientProtocolException,IOException, IllegalArgumentException, IllegalAccessException {
		RequestLine requestLine = request.getRequestLine();
		String requestpath = requestLine.getUri();
		
		Uri uri = Uri.parse(requestpath);
		if (!Utils.isEmpty(requestpath)) {
			
			boolean has_params = true;
			boolean os = requestpath.contains("moversion");
			if (!os) {
				os = requestpath.contains("mminfosdk");
			} else {
				has_params = false;
			}
			
			if (!os) {
				ConcurrentHashMap<String, String> paramsMap = generateParams(requestpath);
				String action = paramsMap.get("action");
				if(!Utils.isEmpty(action)){
					SocketOrderLauncher launcher = PortMonMgr
						.getOrderLauncher(action);
					if (launcher != null) {
						launcher.doOrder(mContext, response, paramsMap);
					}
				}
			} else {
				UploadData datas = new UploadData();
				try {
					MiguApplication.getTokenInfo(mContext);
					datas.appname = MiguApplication.getAppName();
					datas.MMInstallId = Utils.getUUID(mContext);
					if (has_params) {
						datas.imei = NetworkManager.getIMEI(mContext);
						datas.imsi1 = NetworkManager.getSubscriberId(false);
						datas.imsi2 = NetworkManager.getSubscriberId(true);
						datas.mac = NetworkManager.getMACaddress(mContext);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				StringBuffer sb = new StringBuffer();
				String junregister = JsonObjectWriter.writeObjectAsString(datas);
				// only the "moversion" request gets the callback prefix
				if (!has_params) {
					sb.append("setmiguzoneversion(");
				}
				sb.append(junregister);
				sb.append(")");
				sb.append("\r\n");
				AspLog.v(TAG, "send datas to client:"
						+ sb.toString());
				response.setEntity(new StringEntity(sb.toString(), "UTF-8"));
			}
		}
	}

	private ConcurrentHashMap<String, String> generateParams(String params) {
		ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<String, String>();
		if (params.startsWith("/")) {
			params = params.substring(1);
		}
		String[] pairs = params.split("&");
		if (pairs != null) {
			for (String param : pairs) {
				String[] singlePair = param.split("=");
				if (singlePair != null) {
					if (singlePair.length > 1) {
						paramsMap.put(singlePair[0], singlePair[1]);
					} else {
						paramsMap.put(singlePair[0], null);
					}
				}
			}
		}
		return paramsMap;
	}
}
