/*
 * Opens configured HttpURLConnections and starts the background tasks that use them.
 * createConnection maps method 0 to GET and 1 to POST. It returns null for any other value or when
 * opening fails, and the tasks report that as code 9999. requestWithProgress runs a dialog-backed
 * task with the chosen method, while requestInBackground always posts. AsyncTask requires execute
 * to be called on the main thread.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {
	// method: 0 为 GET，1 为 POST
	public static HttpURLConnection createConnection(int method, String url, String body) {
		HttpURLConnection conn = null;

		switch (method) {
		case 0:
			conn = openGetConnection(url);
			return conn;
		case 1:
			conn = openPostConnection(url, body);
			return conn;
		default:
			break;
		}
		return conn;
	}

	private static String TAG = "OkHttpUtil";

	/**
	 * Only sets up the GET request. No network traffic happens until the task calls
	 * getResponseCode, so connection failures surface there as IOException.
	 */
	private static HttpURLConnection openGetConnection(String url) {
		HttpURLConnection httpUrlConnection = null;
		try {
			URL requestUrl = new URL(url);
			httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
			httpUrlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setReadTimeout(15000);
			httpUrlConnection.setConnectTimeout(15000);
		} catch (Exception e) {
			SdkLog.errorTaggedWithThrowable(TAG, e.getLocalizedMessage(), e);
			httpUrlConnection = null;
		}
		return httpUrlConnection;
	}

	/**
	 * Writes the body before returning, so an IOException while connecting or writing makes the
	 * method return null instead of a connection.
	 */
	private static HttpURLConnection openPostConnection(String url, String params) {
		HttpURLConnection httpUrlConnection = null;
		try {
			URL requestUrl = new URL(url);
			httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setReadTimeout(15000);
			httpUrlConnection.setConnectTimeout(15000);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			// Encodes the body as UTF-8 to match the charset in the Content-Type header.
			byte[] data = params.getBytes("utf-8");
			OutputStream outputStream;
			if (data != null) {
				outputStream = httpUrlConnection.getOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(
						outputStream);
				dataOutputStream.write(data);
				dataOutputStream.flush();
				dataOutputStream.close();
			}
		} catch (IOException e) {
			SdkLog.errorTaggedWithThrowable(TAG, e.getLocalizedMessage(), e);
			httpUrlConnection = null;
		}
		return httpUrlConnection;
	}

	public static void requestWithProgress(Context context, int method, String body,
			 String url, int requestCode, Handler handler) {
		// The dialog text comes from the app_progress_msg string resource, and the task shows and
		// dismisses the dialog itself.
		HttpProgressTask task = new HttpProgressTask(new LoadingDialog(context, context.getString(SsoUtils.getStringId(context, "app_progress_msg"))), context, method, url, body, requestCode, handler);
		task.execute();
	}
	
	public static void requestInBackground(String body, String url, int requestCode, Handler handler) {
		HttpTextTask task = new HttpTextTask(url, body, requestCode, handler);
		task.execute();
	}
	

}
