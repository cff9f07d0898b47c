package com.zendarel.uem.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendarel.uem.comm.UemConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends UEM reports (an event type and its JSON text) to UemConfig's report address. A report is
 * kept in preferences ("uem_queue") until the server has taken it, so one that fails goes with
 * the next.
 */
public class UemDataReporter {
    private static UemDataReporter instance;
    private static final ExecutorService EXEC = Executors.newSingleThreadExecutor();
    private final Context context;

    private UemDataReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UemDataReporter getInstance(Context context) {
        if (instance == null) {
            instance = new UemDataReporter(context);
        }
        return instance;
    }

    public void report(int type, String data) {
        final JSONObject item = new JSONObject();
        try {
            item.put("type", type);
            item.put("time", System.currentTimeMillis());
            item.put("key", UemConfig.getInstance().getAgentKey());
            item.put("data", data);
        } catch (JSONException e) {
            return;
        }
        EXEC.execute(new Runnable() {
            @Override
            public void run() {
                send(item);
            }
        });
    }

    private void send(JSONObject item) {
        SharedPreferences sp = context.getSharedPreferences("uem_queue", Context.MODE_PRIVATE);
        JSONArray queue;
        try {
            queue = new JSONArray(sp.getString("queue", "[]"));
        } catch (JSONException e) {
            queue = new JSONArray();
        }
        queue.put(item);
        sp.edit().putString("queue", queue.toString()).commit();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(UemConfig.getInstance().getReportUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(("reports=" + URLEncoder.encode(queue.toString(), "UTF-8")).getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                sp.edit().remove("queue").commit();
            }
        } catch (Exception e) {
            // kept for the next report
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
