/*
 * Receives play-progress broadcasts and routes them by the type extra: type 0 needs a non-empty
 * path, type 1 a non-empty info string, and a missing or other type is ignored. Both routes read
 * the watched and total-time extras as decimal strings and stop unless they form a valid position.
 */
package cn.zendarel.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import elmero.util.AspLog;

public class VideoReceiver extends BroadcastReceiver {
    protected static final String TAG = VideoReceiver.class.getSimpleName();
    
    /**
     * onReceive drops every intent whose action is not exactly this string.
     */
    public static final String ACTION_VIDEO_PLAY = "com.aspire.mm.video.playinfo";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_INFO = "info";
    public static final String EXTRA_TOTALTIME = "totaltime";
    public static final String EXTRA_WATCHED = "watched";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_LASTPLAYTIME = "lastplaytime";
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_UNKNOWN = -1;
    
    
    
    protected Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is stored before any check, so it is kept even when the intent is rejected.
        mContext = context;
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!ACTION_VIDEO_PLAY.equals(action)) {
            return;
        }

        // A missing type extra yields TYPE_UNKNOWN, which matches neither branch.
        int type = intent.getIntExtra(EXTRA_TYPE, TYPE_UNKNOWN);
        if (type == TYPE_LOCAL) {
            // 如果是本地视频
            // 获取视频信息
            final String path = intent.getStringExtra(EXTRA_PATH);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            updateLocalVideoSyn(path, intent);
        } else if (type == TYPE_SINGLE) {
            // 如果是单个视频
            final String info = intent.getStringExtra(EXTRA_INFO);
            if (TextUtils.isEmpty(info)) {
                return;
            }
            updateSingleVideoSyn(info, intent);
        }
    }
    
    private void updateLocalVideoSyn(String path, Intent intent) {
        // 更新本地视频
        int totaltime = -1;
        // The defaults stay when an extra is missing, empty or not a number: a total of -1 and a
        // watched value of 0 both fail the check below.
        int watched = 0;
        String addWatched = "0";
        try {
            // The extra is null when missing; TextUtils.isEmpty then skips parsing, and the value
            // is logged as empty.
            addWatched = intent.getStringExtra(EXTRA_WATCHED);
            AspLog.d(TAG, "watched is [" + (addWatched == null ? "" : addWatched) + "]");
            if (!TextUtils.isEmpty(addWatched)) {
                watched = Integer.parseInt(addWatched);
            }
        } catch (Exception e) {
            AspLog.d(TAG, "get watched time err, message " + e.getMessage());
        }

        // Total time is read in its own try, so a bad watched value such as "12s" keeps only its
        // own default and does not block this read.
        try {
            String addTotal =  intent.getStringExtra(EXTRA_TOTALTIME);
            AspLog.d(TAG, "total is [" + (addTotal == null ? "" : addTotal) + "]");
            if (!TextUtils.isEmpty(addTotal)) {
                totaltime = Integer.parseInt(addTotal);
            }
        } catch (Exception e) {
            AspLog.d(TAG, "get totaltime err, message " + e.getMessage());
        }
        
        // 检查数据正确性，以及有效性
        if (!(totaltime > 0 && watched > 0 && watched <= totaltime)) {
            // 数据无效
            AspLog.d(TAG, "not valid totaltime and watchedtime, abort");
            // Valid only when 0 < watched <= total: watched "30" with total "120" passes, while
            // watched "0" or a watched value above the total stops here.
            return;
        }
    }
    
    /**
     * Parses and checks the extras the same way as updateLocalVideoSyn, with each time value in
     * its own try.
     */
    private void updateSingleVideoSyn(String singleJson, Intent intent) {
        // 更新单个视频
        int totaltime = -1;
        int watched = 0;
        
        String addWatched = "0";
        try {
            addWatched = intent.getStringExtra(EXTRA_WATCHED);
            AspLog.d(TAG, "watched is [" + (addWatched == null ? "" : addWatched) + "]");
            if (!TextUtils.isEmpty(addWatched)) {
                watched = Integer.parseInt(addWatched);
            }
        } catch (Exception e) {
            AspLog.d(TAG, "get watched time err, message " + e.getMessage());
        }

        try {
            String addTotal =  intent.getStringExtra(EXTRA_TOTALTIME);
            AspLog.d(TAG, "total is [" + (addTotal == null ? "" : addTotal) + "]");
            if (!TextUtils.isEmpty(addTotal)) {
                totaltime = Integer.parseInt(addTotal);
            }
        } catch (Exception e) {
            AspLog.d(TAG, "get totaltime err, message " + e.getMessage());
        }

        // 检查数据正确性，以及有效性
        if (!(totaltime > 0 && watched > 0 && watched <= totaltime)) {
            // 数据无效
            AspLog.d(TAG, "not valid totaltime and watchedtime, abort");
            // A total of "abc" leaves -1 and ends here even when the watched value is valid.
            return;
        }
    }
    
}
