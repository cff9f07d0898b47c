/*
 * Static helpers that read and write the video history table through the ContentResolver at
 * VideoDbParams.VIDEO_HISTORY_URI, so calls go through the registered provider and not the
 * database directly. A history row is keyed by user id, content id and chapter id, and calls with
 * an empty key part do nothing. insertOrUpdateHistoryRecord checks isHistoryExist, then inserts or
 * updates. The insert and update paths are synchronized on the class, so their existence check and
 * write do not interleave with one another within one process.
 */
package elmero.video.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoDBTool {
    /**
     * The chapterId argument is matched against the programid column, not chapterid. The result is
     * true when at least one row matches; empty keys or a failed query give false.
     */
    public static boolean isHistoryExist(Context context, String userId, String contentId, String chapterId) {
        boolean exist = false;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(chapterId)) {
            Cursor cursor = null;
            ContentResolver resolver = context.getContentResolver();
            String selection = VideoField.field_userid + " =? AND " + VideoField.field_contentid + " =? AND " + VideoField.field_programid + " =?";
            String videoHistoryArgs[] = {userId, contentId, chapterId};
            try {
                cursor = resolver.query(VideoDbParams.VIDEO_HISTORY_URI, null, selection, videoHistoryArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    exist = true;
                }
            } catch (Exception e) {
                // a failed query counts as no record
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return exist;
    }
    
    /**
     * The existence check decides the path, so the same values either create a row or overwrite
     * the given columns of every matching row.
     */
    public static synchronized void insertOrUpdateHistoryRecord(Context context, String userId, String contentId, String chapterId, ContentValues values) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(contentId) || TextUtils.isEmpty(chapterId)) {
            return;
        }
        if (isHistoryExist(context, userId, contentId, chapterId) == false) {
            insertHisoryRecord(context, userId, contentId, chapterId, values);
        } else {
            updateHisoryRecord(context, userId, contentId, chapterId, values);
        }
    }
    
    /**
     * Checks again so a direct call does not add a second matching row. The key arguments only
     * drive that check, so values must itself carry userid, contentid and programid for later
     * lookups to find the new row.
     */
    public static synchronized void insertHisoryRecord(Context context, String userId, String contentId, String chapterId, ContentValues values) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(chapterId)) {
            ContentResolver resolver = context.getContentResolver();
            boolean exist = isHistoryExist(context, userId, contentId, chapterId);
            if (!exist) {
                resolver.insert(VideoDbParams.VIDEO_HISTORY_URI, values);
            }
        }
    }
    
    public static synchronized void updateHisoryRecord(Context context, String userId, String contentId, String chapterId, ContentValues values) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(chapterId)) {
            ContentResolver resolver = context.getContentResolver();
            String selection = VideoField.field_userid + " =? AND " + VideoField.field_contentid + " =? AND " + VideoField.field_programid + " =?";
            String videoHistoryArgs[] = {userId, contentId, chapterId};
            resolver.update(VideoDbParams.VIDEO_HISTORY_URI, values, selection, videoHistoryArgs);
        }
    }
    
    /**
     * Removes the rows matching all three keys, with chapterId again matched against programid.
     */
    public static void deleteHistoryRecord(Context context, String userId, String contentId, String chapterId) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(chapterId)) {
            ContentResolver resolver = context.getContentResolver(); 
            String whereClause = VideoField.field_userid + " =? AND " + VideoField.field_contentid + " =? AND " + VideoField.field_programid + " =?";
            String whereArgs[] = {userId, contentId, chapterId};
            resolver.delete(VideoDbParams.VIDEO_HISTORY_URI, whereClause, whereArgs);
        }
    }
    
    /**
     * Removes every history row of one user; an empty id does nothing.
     */
    public static void deleteHistoryDB(Context context, String userId) {
        if (!TextUtils.isEmpty(userId)) {
            ContentResolver resolver = context.getContentResolver();
            String whereClause = VideoField.field_userid + " =?";
            String whereArgs[] = {userId};
            resolver.delete(VideoDbParams.VIDEO_HISTORY_URI, whereClause, whereArgs);
        }
    }
    
    /**
     * Passes no selection, so every history row of every user is deleted.
     */
    public static void deleteHistoryDB(Context context) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(VideoDbParams.VIDEO_HISTORY_URI, null, null);
    }
    
    /**
     * Appends each distinct user id in the history table to the given list, creating one when
     * null, and returns that list. Ids already present are skipped: rows u1, u2, u1 read into an
     * empty list give [u1, u2]. A query error returns what was gathered so far.
     */
    public static List<String> getHistoryUsers(Context context, List<String> userIds) {
        if (userIds == null) {
            userIds = new ArrayList<String>();
        }
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            String[] project = {VideoField.field_userid};  
            cursor = resolver.query(VideoDbParams.VIDEO_HISTORY_URI, project, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String userId = cursor.getString(cursor.getColumnIndex(VideoField.field_userid));
                if (userIds.indexOf(userId) == -1) {
                    userIds.add(userId);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // return whatever was collected so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userIds;
    }
}
