package com.zendarel.voiceads.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request of the ad SDK. It is sent on a worker thread when execute, post or request is
 * called, and its result reaches the callback on the main thread (so a callback set right after
 * post is the one called). A POST carries the encoded request as the form field "data".
 */
public class AdRequest {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /** Result of a request. onSuccess/onResponse and onDataReceived/onProgress are the same event. */
    public interface HttpCallback {
        void onError(Exception e, int errorCode);

        default void onSuccess(byte[] body) {
            onResponse(body);
        }

        default void onResponse(byte[] body) {
        }

        default void onDataReceived(byte[] data) {
            onProgress(data);
        }

        default void onProgress(byte[] data) {
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int method = METHOD_GET;
    private int timeoutMillis = 20000;
    private String url;
    private Map<String, String> headers;
    private byte[] data;
    private volatile HttpCallback callback;

    public void setMethod(int method) {
        this.method = method;
    }

    public void setRequestType(int type) {
        setMethod(type);
    }

    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void setRequest(String url, Map<String, String> headers, byte[] data) {
        this.url = url;
        this.headers = headers;
        this.data = data;
    }

    public void execute(HttpCallback callback) {
        this.callback = callback;
        start();
    }

    public void post(String url, Map<String, String> headers, byte[] data) {
        setMethod(METHOD_POST);
        setRequest(url, headers, data);
        start();
    }

    public void request(String url, Map<String, String> headers, byte[] data) {
        setRequest(url, headers, data);
        start();
    }

    private void start() {
        new Thread("AdRequest") {
            @Override
            public void run() {
                send();
            }
        }.start();
    }

    private void send() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (method == METHOD_POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                byte[] body = ("data=" + URLEncoder.encode(data == null ? "" : new String(data, "UTF-8"), "UTF-8"))
                        .getBytes("UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                deliverError(new IOException("HTTP " + code), code);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            final byte[] result = bos.toByteArray();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    HttpCallback cb = callback;
                    if (cb != null) {
                        cb.onSuccess(result);
                    }
                }
            });
        } catch (SocketTimeoutException e) {
            deliverError(e, 71004);
        } catch (Exception e) {
            deliverError(e, 71003);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliverError(final Exception e, final int code) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                HttpCallback cb = callback;
                if (cb != null) {
                    cb.onError(e, code);
                }
            }
        });
    }
}
