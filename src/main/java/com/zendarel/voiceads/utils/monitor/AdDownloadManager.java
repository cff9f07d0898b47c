/*
 * Downloads ad apps and reports their tracking URLs at each stage, as a process-wide singleton.
 * download reads the download_alert setting and either shows a confirm dialog or only a non-Wi-Fi
 * warning. When the user confirms, startMonitor records a DownloadTask, starts the download
 * through DownloadEventDispatcher and reports the start URLs. A finished event moves matching
 * tasks to state 1 and reports success and install-start URLs. PackageAddedReceiver later moves
 * them to state 2 and reports install success. init must run before download, because it sets the
 * context and activity.
 */
package com.zendarel.voiceads.utils.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zendarel.voiceads.core.AdParams;
import com.zendarel.voiceads.core.AppInfo2;
import com.zendarel.voiceads.utils.ActivityProvider;
import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.CustomDialog;
import com.zendarel.voiceads.utils.DownloadListener2;
import com.zendarel.voiceads.utils.ResourceUtils;
import com.zendarel.voiceads.utils.UrlReporter;
import com.zendarel.voiceads.utils.download.core.control.DownloadEventDispatcher;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDownloadManager implements DownloadEventDispatcher.Listener{

    private Context context;
    private AdParams settings;

    /**
     * Set by init and read by the runnables to host dialogs. It is package-visible for that
     * reason.
     */
    Activity activity;

    /**
     * Runs on the "download" thread started in initHandler. Only message 0 is used, and it
     * unregisters the package receiver.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Static and shared by every dialog. The click listeners notify it once with the user's choice
     * and then null it, so each setListener call gets at most one answer.
     */
    static DownloadListener2 listener;
    private static AdDownloadManager instance;

    private final int defaultState = 0;
    /**
     * 60000 ms, so the receiver is removed 60 seconds after the last finished download.
     */
    private final int removeDelay = 60000;

    /**
     * Monitored downloads in start order. A download-finished event matches them by url, and an
     * install matches them by packageName.
     */
    ArrayList<DownloadTask> tasks;
    class DownloadTask{
        public String url;
        public String packageName;
        public JSONArray downloadStartUrls;
        public JSONArray downloadSuccessUrls;
        public JSONArray installSuccessUrls;
        public JSONArray installStartUrls;
        /**
         * Passed as the first argument to DownloadEventDispatcher.download.
         */
        public String status;
        /**
         * 0 after startMonitor (the int default), 1 after the download finished, 2 after install
         * success was reported.
         */
        public int state;

        private DownloadTask() {
        }
    }

    /**
     * A single receiver instance that is registered and unregistered repeatedly as downloads start
     * and installs arrive.
     */
    private final BroadcastReceiver receiver = new PackageAddedReceiver(this);

    private AdDownloadManager() {
        tasks = new ArrayList<DownloadTask>();
        // The handler thread starts in the constructor, so the delayed unregister works before any
        // download finishes.
        initHandler();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static AdDownloadManager getInstance(){
        if (instance == null) {
            instance = new AdDownloadManager();
        }
        return instance;
    }

    /**
     * Locks on the manager, so reports coming from the receiver, the dispatcher and startMonitor
     * do not interleave.
     */
    synchronized void reportUrlsSync(JSONArray urls){
        reportUrls(urls);
    }

    private void initHandler() {
        handlerThread = new HandlerThread("download");
        handlerThread.start();

        handler = new DelayedRemoveHandler(this, handlerThread.getLooper());
    }
    @Override
    public void onDownloadEvent(Intent intent) {
        // A finished download comes as a download event.
        onInstallEvent(intent);
    }

    @Override
    public void onInstallEvent(Intent intent) {
        if(intent != null){
            String url = intent.getStringExtra("url");
            // Only the finished action is handled. Every task with the same url is marked and
            // reported, so a URL monitored twice reports twice.
            if ("com.zendarel.download.finished".equals(intent.getAction())) {
                AdLog.e("Ad_Android_SDK", "download finished");
                Iterator<DownloadTask> it = tasks.iterator();
                while (it.hasNext()) {
                    DownloadTask next = it.next();
                    if (url.equals(next.url)) {
                        next.state = 1;
                        reportUrlsSync(next.downloadSuccessUrls);
                        reportUrlsSync(next.installStartUrls);
                        AdLog.e("Ad_Android_SDK", "下载完成监控");
                        AdLog.show(context, "监控：下载完成", 2);
                    }
                }
                AdLog.e("Ad_Android_SDK", "移除广播 start");
                // Removing the pending message before posting it again restarts the timer. For
                // example, finishes at 0 s and 30 s lead to an unregister at 90 s, not at 60 s.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, removeDelay);
            }
        }
    }

    @Override
    public void onError(int errorCode, Intent intent) {
        AdLog.e("Ad_Android_SDK", "downloadError  errorCode = " + errorCode);
    }

    public void init(Context context){
        // The cast requires an Activity. Any other Context throws ClassCastException.
        activity = (Activity) context;
        // Only the first call stores the application context, while each call replaces activity.
        if(this.context == null){
            this.context = context.getApplicationContext();
        }
        DownloadEventDispatcher.getInstance(this.context).addListener("Ad_Android_SDK", this);
    }
    public void setSettings(AdParams settings) {
        this.settings = settings;
    }
    public synchronized void download(final Activity activity, final String url){
        if(TextUtils.isEmpty(url) || activity == null){
            return;
        }
        // parseBoolean is true only for "true" in any case. A missing or other value picks the
        // Wi-Fi prompt path. setSettings must have been called first.
        if(Boolean.parseBoolean(settings.getParam("download_alert"))){
            Runnable runnable = new ConfirmDownloadRunnable(this, url);
            // Dialogs must be built on the UI thread, so both paths post a runnable to the
            // activity.
            activity.runOnUiThread(runnable);
        }else{
            Runnable runnable = new WifiDownloadRunnable(this, url);
            activity.runOnUiThread(runnable);
        }

    }
    /**
     * urls is a JSON object string that carries the download URL, the package name and four arrays
     * of tracking URLs.
     */
    public synchronized void startMonitor(String urls) {
        try {
            AdLog.show(context, "start download ad", 2);
            registerReceiver();

            JSONObject data;
            data = new JSONObject(urls);
            DownloadTask task = new DownloadTask();
            // optString gives "" for a missing key, and optJSONArray gives null. reportUrls then
            // logs and skips a null array.
            task.url = data.optString("url");
            task.packageName = data.optString("package_name");
            task.downloadStartUrls = data.optJSONArray("url_download_start");
            task.downloadSuccessUrls = data.optJSONArray("url_download_success");
            task.installSuccessUrls = data.optJSONArray("url_install_success");
            task.installStartUrls = data.optJSONArray("url_install_start");
            task.status = "正在下载";
            tasks.add(task);
            // The download starts before the start URLs are reported.
            DownloadEventDispatcher.getInstance(context).download(task.status,task.url);
            reportUrlsSync(task.downloadStartUrls);
            AdLog.print("Ad_Android_SDK", "下载地址：" + task.url);
            AdLog.e("Ad_Android_SDK", "开始下载监控");
            AdLog.show(context, "监控：开始下载", 2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each entry is reported on its own. An entry that fails to read is skipped and the rest are
     * still reported.
     */
    protected void reportUrls(JSONArray url) {
        if (url != null) {
            for (int i = 0, len = url.length(); i < len; i++) {
                try {
                    String dl = url.getString(i);
                    UrlReporter.report(dl, null);
                    AdLog.print("Ad_Android_SDK", "report url: " + dl);
                } catch (JSONException e1) { }
            }
        } else {
            AdLog.e("Ad_Android_SDK", "monitor: no valid url");
        }
    }
    public void registerReceiver() {
        try{
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // With the package scheme, the filter matches broadcasts whose data is a package URI,
            // which is what PACKAGE_ADDED carries.
            filter.addDataScheme("package");
            context.registerReceiver(receiver, filter);
            AdLog.e("Ad_Android_SDK", "注册广播");
            AdLog.show(context, "注册广播", 2);
        }catch(Exception e){
        }

    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
     * Swallowing it lets both the package receiver and the delayed handler call this method.
     */
    public void unregisterReceiver() {
        try{
            context.unregisterReceiver(receiver);
            AdLog.e("Ad_Android_SDK", "注销广播");
        }catch(Exception e){
        }
    }
    /**
     * The given activity is replaced by ActivityProvider's current activity when that lookup
     * succeeds. The custom dialog is used when its layout resource exists, and the system
     * AlertDialog otherwise. Any exception is swallowed, and then no dialog appears.
     */
    static void promptConfirmDownload(Activity context, final AdDownloadManager.DialogCallback callback) {
        try{
            context = ActivityProvider.getCurrentActivity();
        }catch (Exception e){
        }
        try{
            if(context == null){
                AdLog.print("Ad_Android_SDK", "context null");
            }
            // A positive identifier means the custom layout resource is packaged with the app.
            if (ResourceUtils.getIdentifier(context.getApplicationContext(), "layout", "iflyad_diag_layout") > 0) {
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setTitle(
                                context.getString(ResourceUtils.getIdentifier(context.getApplicationContext(), "string", "iflyad_updateTitle")))
                        .setNegativeButton(context.getString(ResourceUtils.getIdentifier(context.getApplicationContext(), "string", "iflyad_updateCancelButton")),
                                new ConfirmDialogCancelListener())
                        .setPositiveButton(context.getString(ResourceUtils.getIdentifier(context.getApplicationContext(), "string", "iflyad_updateConfirmButton")),
                                new ConfirmClickListener(callback));
                Dialog dialog = builder.create();
                // Taps outside the dialog are ignored, so the user must pick a button.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                // 无法找到自定义布局文件，使用系统提供的对话框
                AlertDialog dialog;
                    dialog = new AlertDialog.Builder(context).setMessage("确认下载？")
                            .setPositiveButton("下载", new PositiveClickListener(callback))
                            .setNegativeButton("取消", new NegativeClickListener()).create();

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }catch(Exception e){}
    }
    /**
     * When AppInfo2 reports network type "2", onConfirm runs at once with no dialog. Any other
     * type shows the warning. The type is read from the given context, while dialogs use the
     * current activity, which falls back to the given one if the lookup throws.
     */
    public static void promptDownload(Activity context, final AdDownloadManager.ConfirmCallback callback) {
        Activity current;
        try {
            current = ActivityProvider.getCurrentActivity();
        } catch (Exception e) {
            current = context;
        }
        try {
            if (AppInfo2.getNetworkType(context).equals("2")) {
                callback.onConfirm();
            } else {
                if (ResourceUtils.getIdentifier(current.getApplicationContext(),
                        "layout", "iflyad_diag_layout") > 0) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(current);
                    builder.setTitle(current.getString(ResourceUtils.getIdentifier(current.getApplicationContext(), "string", "iflyad_wifiAlertTitle")))
                            .setNegativeButton(current.getString(ResourceUtils.getIdentifier(current.getApplicationContext(), "string", "iflyad_updateCancelButton")),
                                    new WifiDialogCancelListener())
                            .setPositiveButton(current.getString(ResourceUtils.getIdentifier(current.getApplicationContext(), "string", "iflyad_updateConfirmButton")),
                                    new WifiConfirmClickListener(callback));
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // 无法找到自定义布局文件，使用系统提供的对话框
                    new AlertDialog.Builder(current)
                            .setMessage("当前为非wifi环境，是否继续下载？")
                            .setPositiveButton("下载", new WifiPositiveClickListener(callback))
                            .setNegativeButton("取消", new CancelClickListener()).show()
                            .setCanceledOnTouchOutside(false);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Starts a download directly, with no DownloadTask, so no tracking URLs are reported.
     * isdownloadconfirm picks the confirm dialog over the non-Wi-Fi prompt. Unlike download, the
     * URL must pass URLUtil.isValidUrl.
     */
    public static void startDownloadPrompt(Activity mActivity, String url, boolean isdownloadconfirm){
            if (!URLUtil.isValidUrl(url) || mActivity == null) {
                return;
            }
            if(isdownloadconfirm){
                Runnable runnable = new DownloadConfirmRunnable(mActivity, url);
                mActivity.runOnUiThread(runnable);
            }else{
                Runnable runnable = new WifiPromptRunnable(mActivity, url);
                mActivity.runOnUiThread(runnable);
            }
    }
    /**
     * Replaces any listener still waiting for an answer from an earlier dialog.
     */
    public static void setListener(DownloadListener2 mlistener) {
        listener = mlistener;
    }

    public interface DialogCallback {
        void onConfirm();
    }
    public interface ConfirmCallback {
        void onConfirm();
    }
}
