package com.zendarel.voiceads.utils.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.download.core.control.DownloadCompletionHandler;
import com.zendarel.voiceads.utils.download.data.DownloadTask;
import com.zendarel.voiceads.utils.download.data.TaskRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad SDK's download engine. Intents carry "com.zendarel.download.action": 1 start a download
 * (url, file_path, title, type, visibility, range, cover), 2 resume task "id", 4 delete task "id",
 * 1001 resume every unfinished task. Progress goes out as the com.zendarel.download.* broadcasts
 * (running, finished, error, removed) to this app; a finished task goes to
 * DownloadCompletionHandler.
 */
public class DownloadService extends Service {
    public static final String EXTRA_ACTION = "com.zendarel.download.action";

    private final ExecutorService exec = Executors.newFixedThreadPool(2);
    private final Map<Long, Boolean> running = new ConcurrentHashMap<Long, Boolean>();
    private TaskRepository repository;

    @Override
    public void onCreate() {
        super.onCreate();
        repository = new TaskRepository(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        switch (intent.getIntExtra(EXTRA_ACTION, 0)) {
            case 1:
                start(intent);
                break;
            case 2:
                resume(repository.getTaskById(intent.getLongExtra("id", -1)));
                break;
            case 4:
                delete(intent.getLongExtra("id", -1));
                break;
            case 1001:
                for (DownloadTask t : repository.getAllTasks()) {
                    if (t.getStatus() != DownloadTask.STATUS_FINISHED) {
                        resume(t);
                    }
                }
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private void start(Intent intent) {
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadTask task = new DownloadTask();
        task.setUrl(url);
        task.setFilePath(filePath(intent.getStringExtra("file_path"), url));
        task.setTitle(intent.getStringExtra("title"));
        task.setType(intent.getIntExtra("type", 1));
        task.setVisible(intent.getBooleanExtra("visibility", true));
        task.setFsName(Uri.parse(url).getQueryParameter("fsname"));
        task.setStatus(DownloadTask.STATUS_WAITING);
        if (intent.getBooleanExtra("cover", false)) {
            new File(task.getFilePath()).delete();
        }
        repository.save(task);
        run(task);
    }

    private void resume(DownloadTask task) {
        if (task != null) {
            run(task);
        }
    }

    private void delete(long id) {
        DownloadTask task = repository.getTaskById(id);
        running.remove(id);
        repository.delete(id);
        if (task != null) {
            if (task.getFilePath() != null) {
                new File(task.getFilePath()).delete();
            }
            task.setStatus(DownloadTask.STATUS_REMOVED);
            broadcast("com.zendarel.download.removed", task, 0);
        }
    }

    /** A file_path ending in a separator (or empty) is a folder: the file is named from the url. */
    static String filePath(String path, String url) {
        if (TextUtils.isEmpty(path) || path.endsWith(File.separator)) {
            String name = Uri.parse(url).getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = "download_" + Math.abs(url.hashCode());
            }
            return (path == null ? "" : path) + name;
        }
        return path;
    }

    private void run(final DownloadTask task) {
        if (running.put(task.getId(), Boolean.TRUE) != null) {
            return;
        }
        exec.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    private void download(DownloadTask task) {
        HttpURLConnection conn = null;
        File file = new File(task.getFilePath());
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long have = file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416 && have > 0) {
                // The stored file is already at or past the end: fetch the whole file again.
                conn.disconnect();
                have = 0;
                conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                code = conn.getResponseCode();
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new java.io.IOException("HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long len = conn.getContentLength();
            task.setFileSize(len < 0 ? -1 : (append ? have + len : len));
            task.setDownloaded(append ? have : 0);
            task.setStatus(DownloadTask.STATUS_RUNNING);
            repository.save(task);
            broadcast("com.zendarel.download.running", task, 0);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            byte[] buf = new byte[8192];
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    if (!running.containsKey(task.getId())) {
                        return; // deleted meanwhile
                    }
                    out.write(buf, 0, n);
                    task.setDownloaded(task.getDownloaded() + n);
                }
            } finally {
                out.close();
                in.close();
            }
            task.setFileSize(file.length());
            task.setStatus(DownloadTask.STATUS_FINISHED);
            repository.save(task);
            broadcast("com.zendarel.download.finished", task, 0);
            new DownloadCompletionHandler(this).onDownloadComplete(task);
        } catch (Exception e) {
            AdLog.warn("Ad_Android_SDK", "download failed: " + task.getUrl() + " " + e);
            task.setStatus(DownloadTask.STATUS_ERROR);
            repository.save(task);
            broadcast("com.zendarel.download.error", task, 903);
        } finally {
            running.remove(task.getId());
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void broadcast(String action, DownloadTask task, int error) {
        Intent i = new Intent(action);
        i.setPackage(getPackageName());
        i.putExtra("id", task.getId());
        i.putExtra("url", task.getUrl());
        i.putExtra("type", task.getType());
        i.putExtra("additional_info", task.getAdditionalInfo());
        i.putExtra("status", task.getStatus());
        i.putExtra("file_path", task.getFilePath());
        i.putExtra("visibility", task.isVisible());
        if (error != 0) {
            i.putExtra("error_code", error);
        }
        sendBroadcast(i);
    }

    @Override
    public void onDestroy() {
        running.clear();
        exec.shutdownNow();
        repository.close();
        super.onDestroy();
    }
}
