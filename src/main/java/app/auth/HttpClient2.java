package app.auth;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the sign-in requests. A request carries its data in headers (and, for sendHttp,
 * a form body); the server answers with a JSON object whose fields (resultCode,
 * WWW-Authenticate, mac, Query-Result, ...) come back as a map, or null when the server cannot be
 * reached.
 */
final class HttpClient2 {
    private static final int TIMEOUT = 20000;

    private HttpClient2() {
    }

    static Map<String, String> post(String url, Map<String, String> headers) {
        return send(url, headers, null);
    }

    static Map<String, String> post(Context context, String url, Map<String, String> headers) {
        return send(url, headers, null);
    }

    static Map<String, String> sendHttp(String url, Map<String, String> headers, Map<String, String> params) {
        return send(url, headers, params);
    }

    static Map<String, String> sendHttps(Context context, String url, Map<String, String> headers,
            Map<String, String> params) {
        return send(url, headers, params);
    }

    /**
     * Uploads one block of track-point data; true when the server took it.
     */
    static boolean post(Context context, String url, String data) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            write(conn, data.getBytes("UTF-8"));
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Map<String, String> send(String url, Map<String, String> headers, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                }
            }
            write(conn, body.toString().getBytes("UTF-8"));
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SdkLog.info("http status " + conn.getResponseCode());
                return null;
            }
            JSONObject reply = new JSONObject(read(conn.getInputStream()));
            Map<String, String> result = new HashMap<String, String>();
            Iterator<String> keys = reply.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, reply.optString(key));
            }
            return result;
        } catch (IOException | JSONException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return conn;
    }

    private static void write(HttpURLConnection conn, byte[] data) throws IOException {
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
