/*
 * Performs one HTTP request on a background thread while a loading dialog is shown, and reports
 * the outcome to a handler as a message. HTTP 200 gives the request code with the body text, any
 * other status gives 9998 with that status, and an IO error or a connection that could not be
 * opened gives 9999. The dialog is shown in onPreExecute and dismissed in onPostExecute, both on
 * the main thread.
 */
package app.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

final class HttpProgressTask extends AsyncTask {
	private String body;
	private String url;
	private int requestCode;
	private Context context;
	private int mode;
	private Handler handler;
	private LoadingDialog progress;


	HttpProgressTask(LoadingDialog progress, Context context, int mode, 
			String url, String body, int requestCode, Handler handler) {
		this.progress = progress;
		this.context = context;
		this.mode = mode;
		this.url = url;
		this.body = body;
		this.requestCode = requestCode;
		this.handler = handler;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		HttpURLConnection httpConnection = HttpUtil.createConnection(this.mode,
				this.url, this.body);
		// This stays 0 if getResponseCode throws, so the 9999 message then carries 0.
		int responseCode = 0;
		if (httpConnection != null) {
			try {
				responseCode = httpConnection.getResponseCode();
				if (HttpURLConnection.HTTP_OK == responseCode) {
					InputStream responseStream = httpConnection.getInputStream();
					ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
					byte[] arrayOfByte = new byte[1024];
					// Reads the body in 1024-byte chunks until read returns -1. toString then
					// decodes the collected bytes with the platform default charset.
					while (true) {
						int bytesReaded = responseStream.read(arrayOfByte);
						if (bytesReaded == -1) {
							break;
						}
						byteArrayStream.write(arrayOfByte, 0, bytesReaded);
					}
					responseStream.close();
					String responseText = byteArrayStream.toString();
					byteArrayStream.close();
					if (this.handler != null) {
						Message message = this.handler
								.obtainMessage(this.requestCode);
						message.obj = responseText;
						handler.sendMessage(message);
					}
					return null;
				}
				if (this.handler != null) {
					Message message = this.handler
							.obtainMessage(9998);
					message.obj = responseCode;
					handler.sendMessage(message);
				}
				return null;
			} catch (IOException e) {
				if (this.handler != null) {
					Message message = this.handler
							.obtainMessage(9999);
					message.obj = responseCode;
					handler.sendMessage(message);
				}
				return null;
			}
		}
		if (this.handler != null) {
			this.handler.sendMessage(this.handler
					.obtainMessage(9999));
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object response) {
		progress.dismiss();
		// doInBackground always returns null, so the cast only passes null through.
		super.onPostExecute((String) response);
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		this.progress.show();
	}
}
