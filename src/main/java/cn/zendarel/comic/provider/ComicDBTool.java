/*
 * Reads and writes per-user history rows through the content resolver at the history URI, with
 * each row found by its user id and content id together. The existence check decides between
 * insert and update, and the insert path adds a row only when that check finds none. Deletes work
 * on one pair, on one user, or on the whole table. An empty user or content id makes every keyed
 * method do nothing.
 */
package cn.zendarel.comic.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ComicDBTool
{
	public static boolean isHistoryExist(Context context, String userId, String contendId)
	{
		// Stays false for empty ids and for any query error, so callers treat a failure as a
		// missing record.
		boolean ret = false;
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contendId))
		{
			ContentResolver cr = context.getContentResolver();
			String[] params =
			{ userId, contendId };
			Cursor cursor = null;
			try
			{
				String selection = ComicField.field_userid + " =? AND " + ComicField.field_contentid + " =?";
				// A null projection and sort order are enough because only the row count is read.
				cursor = cr.query(ComicDbParams.COMIC_HISTORY_URI, null, selection, params, null);
				ret = (cursor != null && cursor.getCount() > 0);
			} catch (Exception ex)
			{
				ret = false;
			} finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 包括数据库的插入和更新的操作
	 * @param context
	 * @param userId
	 * @param contendId
	 * @param cv
	 */
	public synchronized static void insertOrUpdateHistoryRecord(Context context, String userId, String contendId, ContentValues cv)
	{
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contendId))
		{
			// All three methods are static synchronized on the class lock, so no other
			// synchronized call can run between this check and the write; the callees repeat their
			// own checks.
			if (!isHistoryExist(context, userId, contendId))
			{
				insertHisoryRecord(context, userId, contendId, cv);
			} else
			{
				updateHisoryRecord(context, userId, contendId, cv);
			}
		}
	}

	/**
	 * 插入播放记录，不存在时
	 * @param context
	 * @param userId
	 * @param contendId
	 * @param cv
	 */
	public synchronized static void insertHisoryRecord(Context context, String userId, String contendId, ContentValues cv)
	{
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contendId))
		{
			// Checked again so that a direct call adds no second row for a pair already stored.
			if (!isHistoryExist(context, userId, contendId))
			{
				// The ids only decide whether to insert; the stored row is whatever cv holds, so
				// cv must carry userid and contentid for later lookups to match it.
				context.getContentResolver().insert(ComicDbParams.COMIC_HISTORY_URI, cv);
			}
		}
	}

	/**
	 * 更新历史播放记录
	 * @param context
	 * @param userId
	 * @param contendId
	 * @param cv
	 */
	public synchronized static void updateHisoryRecord(Context context, String userId, String contendId, ContentValues cv)
	{
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contendId))
		{
			ContentResolver cr = context.getContentResolver();
			String[] params =
			{ userId, contendId };

			String selection = ComicField.field_userid + " =? AND " + ComicField.field_contentid + " =?";
			// Changes only the columns present in cv, on every row matching the pair; if no row
			// matches, nothing changes.
			cr.update(ComicDbParams.COMIC_HISTORY_URI, cv, selection, params);
		}
	}

	/**
	 * 根据userid和contentid进行删除
	 * @param context
	 * @param userId
	 * @param contendId
	 */
	public static void deleteHistoryRecord(Context context, String userId, String contendId)
	{
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contendId))
		{
			ContentResolver cr = context.getContentResolver();
			String[] params =
			{ userId, contendId };

			String selection = ComicField.field_userid + " =? AND " + ComicField.field_contentid + " =?";
			cr.delete(ComicDbParams.COMIC_HISTORY_URI, selection, params);
		}
	}

	
	/**
	 * 删除A用户下的所有历史记录
	 * @param context
	 * @param userId
	 */
	public static void deleteHistoryDB(Context context, String userId)
	{
		if (!TextUtils.isEmpty(userId))
		{
			ContentResolver cr = context.getContentResolver();
			String[] params =
			{ userId };

			// Matches every row of that user, whatever its content id.
			String selection = ComicField.field_userid + " =?";
			cr.delete(ComicDbParams.COMIC_HISTORY_URI, selection, params);
		}
	}

	/**
	 * 删除所有的历史记录
	 * @param context
	 */
	public static void deleteHistoryDB(Context context)
	{	
		ContentResolver cr = context.getContentResolver();
		// A null selection removes every history row for all users.
		cr.delete(ComicDbParams.COMIC_HISTORY_URI, null, null);
	}

	/**
	 * 获取所有用户的UserId
	 * @param context
	 * @param r
	 * @return
	 */
	public static List<String> getHistoryUsers(Context context, List<String> r)
	{
		// Appends to the caller's list when one is given, so ids already in it are not added
		// again.
		List<String> userlist = (r != null ? r : new ArrayList<String>());
		ContentResolver cr = context.getContentResolver();

		Cursor cursor = null;
		try
		{
			String[] cols =
			{ ComicField.field_userid };
			cursor = cr.query(ComicDbParams.COMIC_HISTORY_URI, cols, null, null, null);
			// Adds each id only if it is not yet in the list; for example, rows a, b, a give [a,
			// b].
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String user = cursor.getString(cursor.getColumnIndex(ComicField.field_userid));
				if (userlist.indexOf(user) == -1)
					userlist.add(user);

				cursor.moveToNext();
			}
		} catch (Exception e)
		{
		} finally
		{
			if (cursor != null)
				cursor.close();
		}
		// Any error, including a null cursor, ends the scan quietly and returns the ids gathered
		// so far.
		return userlist;
	}
}
