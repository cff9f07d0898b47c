/*
 * Static helpers that read and write the cartoon history table through the ContentResolver at
 * CartoonDbParams.CARTOON_HISTORY_URI. Rows are addressed by the userid and contentid columns, and
 * each method that takes ids returns early when one is empty. insertOrUpdateHistoryRecord uses
 * isHistoryExist to choose between insert and update, and getHistoryUsers collects the distinct
 * user ids across the whole table.
 */
package elmero.cartoon.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CartoonDBTool {
    
    // 查询历史记录是否存在
    public static boolean isHistoryExist(Context ctx, String userid, String contentid) {
	// Empty ids short-circuit to false without running a query.
	if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(contentid)) { 
	    return false;
	}
	boolean result = false;
	ContentResolver contentResolver = ctx.getContentResolver();
	String where = CartoonField.field_userid + " =? AND "
		+ CartoonField.field_contentid + " =?";
	String[] whereArgs = { userid, contentid };
	Cursor cursor = null;
	try {
	    cursor = contentResolver.query(CartoonDbParams.CARTOON_HISTORY_URI, 
		    null, where, whereArgs, null);
	    // A null cursor counts as not found.
	    if (cursor != null && cursor.getCount() > 0) {
		result = true;
	    }
	} catch (Exception e) {
	    // Any query failure is reported as not found, so insertOrUpdateHistoryRecord then tries an
	    // insert.
	    result = false;
	} finally {
	    if (cursor != null) {
		cursor.close();
	    }
	}
	return result;
    }
    
    /**
     * The class lock serializes this existence check and the write that follows against the other
     * synchronized methods here; the unsynchronized delete methods are not excluded.
     */
    public static synchronized void insertOrUpdateHistoryRecord(Context context, 
    	String userid, String contentid, ContentValues values) {
	if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(contentid)) {
	    return;
	}
	if (!isHistoryExist(context, userid, contentid)) {
	    // insertHisoryRecord checks existence again before writing; Java locks are reentrant, so
	    // this nested synchronized call does not block.
	    insertHisoryRecord(context, userid, contentid, values);
	} else {
	    updateHisoryRecord(context, userid, contentid, values);
	}
    }
    
    /**
     * Inserts values only when no row matches the pair. userid and contentid serve only as the
     * lookup key: the new row gets just what values holds, so values must include both columns for
     * later lookups to find it.
     */
    public static synchronized void insertHisoryRecord(Context context, 
    	String userid, String contentid, ContentValues values) {
	if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(contentid)) {
	    return;
	}
	if (!isHistoryExist(context, userid, contentid)){
	    context.getContentResolver()
	    		.insert(CartoonDbParams.CARTOON_HISTORY_URI, values);
	} 
    }
    
    public static synchronized void updateHisoryRecord(Context context, 
    	String userid, String contentid, ContentValues values) {
	if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(contentid)) {
		return;
	}
	ContentResolver cr = context.getContentResolver();
	String where = CartoonField.field_userid + " =? AND "
		+ CartoonField.field_contentid + " =?";
	String[] whereArgs = { userid, contentid };
	// Changes every row matching the pair; if none exists nothing is written and no row is
	// created.
	cr.update(CartoonDbParams.CARTOON_HISTORY_URI, values,
	    where, whereArgs);
    }
    
    /**
     * Delete single record according to userid and contentid fields
     */
    public static void deleteHistoryRecord(Context context, String userid, String contentId) {
	if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(contentId)) {
	    return;
	}
	ContentResolver cr = context.getContentResolver();
	String where = CartoonField.field_userid + " =? AND "
		+ CartoonField.field_contentid + " =?";
	String whereArgs[] = { userid, contentId } ;
	
	cr.delete(CartoonDbParams.CARTOON_HISTORY_URI, 
	    where, whereArgs);
    }    

    /** 
     * 删除特定用户的历史记录
     */
    public static void deleteHistoryDB(Context context, String userid) {
	if (TextUtils.isEmpty(userid)) {
	    return;
	}
	ContentResolver cr = context.getContentResolver();
	String where = CartoonField.field_userid + " =?";
	String whereArgs[] = { userid } ;
	
	cr.delete(CartoonDbParams.CARTOON_HISTORY_URI, where, whereArgs);
    }    

    public static void deleteHistoryDB(Context context) {
    	// A null selection deletes every history row for all users.
    	context.getContentResolver().delete(CartoonDbParams.CARTOON_HISTORY_URI, null, null);
    }    

    /**
     * 获得历史记录则所有用户列表
     */
    public static List<String> getHistoryUsers(Context context, List<String> historyuserlist) {
	// The passed list is appended to, not cleared, and then returned; a null list is replaced by a
	// new one.
	if(historyuserlist == null)
	    historyuserlist = new ArrayList<String>();
	String column = CartoonField.field_userid;
	ContentResolver cr = context.getContentResolver();
	Cursor cursor = null;
	try {
	    cursor = cr.query(CartoonDbParams.CARTOON_HISTORY_URI, 
		    new String[]{column}, 
		    null, null, null);
	    // A null cursor throws here, the empty catch swallows it, and the list comes back
	    // unchanged. An empty result makes isAfterLast true at once, so the loop body never runs.
	    cursor.moveToFirst();
	    String userid;

	    while (!cursor.isAfterLast()) {
		userid = cursor.getString(cursor.getColumnIndex(column));
		// indexOf keeps ids unique: for a passed list [a] and rows a, b, a, only b is added,
		// giving [a, b].
		int existnum = historyuserlist.indexOf(userid);
		if(existnum == -1){
		    historyuserlist.add(userid);
		}
		cursor.moveToNext();
	    }
	} catch (Exception e) {
	} finally {
	    if (cursor != null) {
		cursor.close();
	    }
	}
	return historyuserlist;
    }
    
}
