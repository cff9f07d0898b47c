package elmero.loader.dataloader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

import elmero.util.Utils;

/**
 * The https socket factory of DataLoader when the application names hosts to trust (meta-data
 * "trust.certain.hosts", comma separated): their certificates are taken unchecked, every other
 * host is checked as usual. Without such hosts there is none (null), and DataLoader uses the
 * system's trusted certificates.
 */
@SuppressWarnings("deprecation")
public class TrustCertainHostFactory extends SSLSocketFactory {
	private final Set<String> hosts;
	private final SSLContext trustAllContext;

	private TrustCertainHostFactory(Set<String> hosts) throws Exception {
		super((KeyStore) null);
		this.hosts = hosts;
		trustAllContext = SSLContext.getInstance("TLS");
		trustAllContext.init(null, new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
	}

	public static SSLSocketFactory getDefault(Context context) {
		Bundle metaData = Utils.getMetaData(context);
		String names = metaData != null ? metaData.getString("trust.certain.hosts") : null;
		if (TextUtils.isEmpty(names)) {
			return null;
		}
		Set<String> hosts = new HashSet<String>();
		for (String h : names.split(",")) {
			if (h.trim().length() > 0) {
				hosts.add(h.trim().toLowerCase(Locale.US));
			}
		}
		try {
			return hosts.isEmpty() ? null : new TrustCertainHostFactory(hosts);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		if (host != null && hosts.contains(host.toLowerCase(Locale.US))) {
			return trustAllContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}
		return super.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException {
		if (host != null && hosts.contains(host.toLowerCase(Locale.US))) {
			sock = trustAllContext.getSocketFactory().createSocket();
		}
		return super.connectSocket(sock, host, port, localAddress, localPort, params);
	}
}
