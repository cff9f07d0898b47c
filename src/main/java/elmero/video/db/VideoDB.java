package elmero.video.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import elmero.util.AspLog;
import elmero.video.data.PlayTime;

/**
 * Reads and writes the watched_video table through VideoProvider. A local video is keyed by its
 * savepath, a network one by contentid and video_type.
 */
public class VideoDB {
    private static final String TAG = "VideoDB";
    private static VideoDB instance = null;
    private static final Object lock = new Object();
    private Context context;

    private VideoDB(Context context) {
        this.context = context;
    }

    public static synchronized VideoDB getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDB(context);
        }
        return instance;
    }

    private static String getSelection(WatchedVideoData wvd) {
        if (wvd.video_type == WatchedVideoData.VT_LOCAL || !TextUtils.isEmpty(wvd.savepath)) {
            return VideoField.field_savepath + "=?";
        }
        return VideoField.field_contentid + "=? AND " + VideoField.field_video_type + "=?";
    }

    private static String[] getSelectionArgs(WatchedVideoData wvd) {
        if (wvd.video_type == WatchedVideoData.VT_LOCAL || !TextUtils.isEmpty(wvd.savepath)) {
            return new String[] { wvd.savepath };
        }
        return new String[] { wvd.data.contentid, String.valueOf(wvd.video_type) };
    }

    /** Returns the number of rows changed, 0 when none matched or on error. */
    public int update(WatchedVideoData wvd, ContentValues values) {
        if (wvd == null || wvd.data == null || values == null) {
            return 0;
        }
        synchronized (lock) {
            try {
                ContentValues cv = new ContentValues(values);
                cv.put(VideoField.field_updatetime, System.currentTimeMillis());
                return context.getContentResolver().update(VideoDbParams.WATCHED_VIDEO_URI, cv,
                        getSelection(wvd), getSelectionArgs(wvd));
            } catch (Exception e) {
                AspLog.e(TAG, "update error.", e);
            }
            return 0;
        }
    }

    public boolean insert(WatchedVideoData wvd) {
        if (wvd == null || wvd.data == null) {
            return false;
        }
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                values.put(VideoField.field_contentid, wvd.data.contentid);
                values.put(VideoField.field_contentname, wvd.data.contentname);
                values.put(VideoField.field_type, wvd.data.type);
                values.put(VideoField.field_xmldata, wvd.data.xmldata);
                values.put(VideoField.field_totaltime, wvd.data.totaltime);
                values.put(VideoField.field_chapterid, wvd.chapterId);
                values.put(VideoField.field_chapter, wvd.chapter);
                values.put(VideoField.field_lastplaychapterid, wvd.lastPlayChapterId);
                values.put(VideoField.field_savepath, wvd.savepath);
                values.put(VideoField.field_watchedtime, wvd.watchedtime);
                values.put(VideoField.field_video_type, wvd.video_type);
                values.put(VideoField.field_updatetime, System.currentTimeMillis());
                return context.getContentResolver().insert(VideoDbParams.WATCHED_VIDEO_URI,
                        values) != null;
            } catch (Exception e) {
                AspLog.e(TAG, "insert error.", e);
            }
            return false;
        }
    }

    /** The position and duration last saved for a local file; played 0 when none was saved. */
    public PlayTime getPlayedByFile(String file) {
        PlayTime playTime = new PlayTime();
        if (TextUtils.isEmpty(file)) {
            return playTime;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VideoDbParams.WATCHED_VIDEO_URI, null,
                    VideoField.field_savepath + "=?", new String[] { file }, null);
            if (cursor != null && cursor.moveToFirst()) {
                playTime.played = cursor.getInt(
                        cursor.getColumnIndex(VideoField.field_watchedtime));
                playTime.duration = cursor.getInt(
                        cursor.getColumnIndex(VideoField.field_totaltime));
            }
        } catch (Exception e) {
            AspLog.e(TAG, "getPlayedByFile error.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playTime;
    }

    /** The chapter of a series played last, or null when none was saved. */
    public String getLastPlayChapter(String contentId) {
        String chapterId = null;
        if (TextUtils.isEmpty(contentId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VideoDbParams.WATCHED_VIDEO_URI, null,
                    VideoField.field_contentid + "=?", new String[] { contentId },
                    VideoField.field_updatetime + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                chapterId = cursor.getString(
                        cursor.getColumnIndex(VideoField.field_lastplaychapterid));
            }
        } catch (Exception e) {
            AspLog.e(TAG, "getLastPlayChapter error.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chapterId;
    }

    public int updateLastPlayCharpterId(String contentId, String chapterId) {
        if (TextUtils.isEmpty(contentId)) {
            return 0;
        }
        synchronized (lock) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(VideoField.field_lastplaychapterid, chapterId);
                return resolver.update(VideoDbParams.WATCHED_VIDEO_URI, values,
                        VideoField.field_contentid + "=?", new String[] { contentId });
            } catch (Exception e) {
                AspLog.e(TAG, "updateLastPlayCharpterId error.", e);
            }
            return 0;
        }
    }
}
