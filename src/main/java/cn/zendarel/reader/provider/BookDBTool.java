/*
 * Static helpers that read and write the book_history table through the ContentResolver at
 * BookDbParams.BOOK_HISTORY_URI, matching rows by the userid and contentid columns.
 * insertOrUpdateHistoryRecord asks isHistoryExist first and then sends the same ContentValues to
 * insertHisoryRecord or updateHisoryRecord. The three write methods are static synchronized, so
 * they share one lock on the class and a check followed by a write is not interleaved with another
 * of them in this process. The delete and read methods take no lock. An empty or null user or
 * content id makes the id-based methods do nothing.
 */
package cn.zendarel.reader.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库操作类
 */
public class BookDBTool
{

    /**
     * 判断book_history表是否存在特定记录
     */
    public static boolean isHistoryExist(Context context, String usrid, String contentid)
    {
        // Starts false, so empty ids, a null cursor and any exception all report "not found".
        boolean isExist = false;
        
        // TextUtils.isEmpty is true for both null and "", so no query runs for either.
        if (!TextUtils.isEmpty(usrid) && !TextUtils.isEmpty(contentid))
        {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            try
            {
                // Bound to the ? placeholders in order: the userid first, then the contentid.
                String[] fields = {usrid, contentid};
                String selection = BookField.field_userid + " =? AND " + BookField.field_contentid + " =?";
                // A null projection asks for every column, but only the row count is used.
                cursor = cr.query(BookDbParams.BOOK_HISTORY_URI, null, selection, fields, null);
                // The query may return null. Any count above zero counts as existing, so duplicate
                // rows for one pair still give true.
                if (null != cursor && cursor.getCount() > 0)
                {
                    isExist = true;
                }
            }
            catch (Exception e)
            {
                // A failed query reads as "absent", so insertOrUpdateHistoryRecord would then try
                // an insert.
                isExist = false;
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return isExist;
    }
    
    /**
     * 如果没有记录，就插入记录；否则，更新记录
     */
    public static synchronized void insertOrUpdateHistoryRecord(Context context, String usrid, String contentid, ContentValues values)
    {
        if (!TextUtils.isEmpty(usrid) && !TextUtils.isEmpty(contentid))
        {
            // The helpers called here are also synchronized on the same class, which is reentrant,
            // so the existence check and the write run under one lock.
            if(!isHistoryExist(context, usrid, contentid))
            {
                insertHisoryRecord(context, usrid, contentid, values);
            }
            else
            {
                updateHisoryRecord(context, usrid, contentid, values);
            }
        }
    }
    
    /**
     * 插入book_history数据表
     */
    public static synchronized void insertHisoryRecord(Context context, String usrid, String contentid, ContentValues values)
    {
        if(!TextUtils.isEmpty(usrid) && !TextUtils.isEmpty(contentid))
        {
            // This check runs again here so that direct callers cannot add a second row for the
            // pair; when reached through insertOrUpdateHistoryRecord it repeats the query just
            // made.
            if(!isHistoryExist(context, usrid, contentid))
            {
                // Only values is written; usrid and contentid serve only the check, so values must
                // carry those columns itself or the table defaults apply.
                context.getContentResolver().insert(BookDbParams.BOOK_HISTORY_URI, values);
            }
        }
    }
    
    /**
     * 更新book_history数据表
     */
    public static synchronized void updateHisoryRecord(Context context, String usrid, String contentid, ContentValues values)
    {
        if(!TextUtils.isEmpty(usrid) && !TextUtils.isEmpty(contentid))
        {
            ContentResolver cr = context.getContentResolver();
            String[] fields = {usrid, contentid};
            String selection = BookField.field_userid + " =? AND " + BookField.field_contentid + " =?";
            // Changes every row matching the pair. If none match, nothing is written and no row is
            // inserted.
            cr.update(BookDbParams.BOOK_HISTORY_URI, values, selection, fields);
        }
    }
    
    /**
     * 删除特定记录
     */
    public static void deleteHistoryRecord(Context context, String usrid, String contentid)
    {
        if(!TextUtils.isEmpty(usrid) && !TextUtils.isEmpty(contentid))
        {
            ContentResolver cr = context.getContentResolver();
            String[] fields = {usrid, contentid};
            String selection = BookField.field_userid + " =? AND " + BookField.field_contentid + " =?";
            cr.delete(BookDbParams.BOOK_HISTORY_URI, selection, fields);
        }
    }
    
    /**
     * 删除某个用户的历史记录
     */
    public static void deleteHistoryDB(Context context, String usrid)
    {
        if(!TextUtils.isEmpty(usrid))
        {
            ContentResolver cr = context.getContentResolver();
            String[] fields = {usrid};
            String selection = BookField.field_userid + " =?";
            // Removes all of that user's rows, whatever their contentid.
            cr.delete(BookDbParams.BOOK_HISTORY_URI, selection, fields);
        }
    }
    
    /**
     * 删除所有历史记录
     */
    public static void deleteHistoryDB(Context context)
    {
        ContentResolver cr = context.getContentResolver();
        // A null selection deletes every row in the table.
        cr.delete(BookDbParams.BOOK_HISTORY_URI, null, null);
    }
    
    /**
     * 获取book_history数据表的所有用户
     */
    public static List<String> getHistoryUsers(Context context, List<String> userlist)
    {
        // The caller's list is appended to and returned; null gets a fresh list.
        if(null == userlist)
        {
            userlist = new ArrayList<String>();
        }
        ContentResolver cr = context.getContentResolver();
        String[] projection = {BookField.field_userid};
        Cursor cursor = null;
        try
        {
            cursor = cr.query(BookDbParams.BOOK_HISTORY_URI, projection, null, null, null);
            // On an empty cursor isAfterLast is already true, so the loop is skipped. A null
            // cursor throws here, the catch swallows it, and the list returns unchanged.
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                String user = cursor.getString(cursor.getColumnIndex(BookField.field_userid));
                // The linear indexOf also skips ids already in the passed list. For example, rows
                // a, b, a with list [b] give [b, a].
                if(userlist.indexOf(user) == -1)
                {
                    userlist.add(user);
                }
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
            // 出错时返回已收集到的用户
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }
        }
        return userlist;
    }
}
