/*
 * Reads and writes two content-provider tables at the MusicDbParams URIs: a local music play list
 * and a per-user play history. Songs are keyed by id plus order URL, or by URL when the id is
 * empty; history rows are keyed by user id plus content id. MusicBean data goes in through
 * toContentValues and comes out through cursorToMusicList. The list is scoped to the current
 * song's type and sorted by update time, so inserting at a chosen time and shifting later rows
 * sets a song's position. History writes are synchronized on the class, so a check and its
 * following write don't interleave.
 */
package elmero.music.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.data.LocalSongData;
import elmero.music.param.MusicStauts;
import elmero.util.CompareUtil;
import elmero.util.Utils;

/**
 * 数据库接口
 */
public class MusicDBTool {

	/**
	 * 判断记录是否存在
	 * 
	 * @param context
	 * @param music
	 * @return
	 */
	private static boolean isMusicExist(Context context, MusicBean music) {
		Cursor cursor = null;
		boolean result = false;
		try {
			String selection;
			String[] selectionArgs;
			if (music != null) {

				ContentResolver resolver = context.getContentResolver();
				// A non-empty id matches on id and order URL together; an empty or null id falls
				// back to matching the URL alone, the same key delete() uses.
				if (!TextUtils.isEmpty(music.getId())) {
					selection = MusicField.ID + " =? AND " + MusicField.ORDERURL + " =?";
					selectionArgs = new String[] { music.getId(), music.getOrderUrl() };
				} else {
					selection = MusicField.URL + " =?";
					selectionArgs = new String[] { music.getUrl() };
				}
				cursor = resolver.query(MusicDbParams.LOCALMUSIC_URI, null, selection, selectionArgs, null);
				// If the query returns null, getCount throws, the catch turns that into false, and
				// the caller goes on to insert.
				if (cursor.getCount() > 0) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 将MusicBean转成ContentValues格式
	 * 
	 * @param music
	 * @return
	 */
	private static ContentValues toContentValues(MusicBean music) {
		// UPDATE_TIME is never put here, so update() keeps a row's stored time and the insert
		// methods add it themselves. A null music gives empty values.
		ContentValues values = new ContentValues();
		if (music != null) {
			values.put(MusicField.ID, music.getId());
			values.put(MusicField.SINGER, music.getSinger());
			values.put(MusicField.NAME, music.getName());
			values.put(MusicField.PIC, music.getPic());
			values.put(MusicField.URL, music.getUrl());
			values.put(MusicField.SIZE, music.getSize());
			values.put(MusicField.DURATION, music.getDuration());
			values.put(MusicField.LRC, music.getLrc());
			values.put(MusicField.BAKCUP_1, music.getBackup1());
			values.put(MusicField.BAKCUP_2, music.getBackup2());
			values.put(MusicField.BAKCUP_3, music.getBackup3());
			values.put(MusicField.DMUSICURL, music.downloadMusicUrl);
			values.put(MusicField.DRINGTONEURL, music.downloadRingtoneUrl);
			values.put(MusicField.SRINGURL, music.setRingtoneUrl);
			values.put(MusicField.SHARETEXT, music.sharetext);
			// PLAY_MODEL is put only when fav is non-empty, so an update with a null or empty fav
			// leaves the stored value in place instead of clearing it.
			if (music.fav != null && music.fav.length() > 0) {
				values.put(MusicField.PLAY_MODEL, music.fav);
			}
			values.put(MusicField.ORDERURL, music.orderUrl);
			values.put(MusicField.SUPPORTTYPE, music.supportType);
			values.put(MusicField.FAVORT, music.favort);
			values.put(MusicField.PLAYLISTID, music.playlistId);
			values.put(MusicField.ISCANPLAY, music.isCanPlay);
			values.put(MusicField.TYPE, music.type);
			values.put(MusicField.CHAPTERNAME, music.chapterName);
			values.put(MusicField.field_chapterid, music.chapterId);
			values.put(MusicField.CURDURATION, music.curDuration);
			values.put(MusicField.DETAULURL, music.detailUrl);
			values.put(MusicField.FREETYPE, music.freeType);
		}
		return values;
	}

	/**
	 * 将Cursor转成List<MusicBean>格式
	 * 
	 * @param cursor
	 * @return
	 */
	private static List<MusicBean> cursorToMusicList(Cursor cursor) {
		// Reads the cursor from its current position to the end and leaves it open for the caller
		// to close. A null cursor gives an empty list.
		List<MusicBean> list = new ArrayList<MusicBean>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MusicBean music = new MusicBean();
				music.setId(cursor.getString(cursor.getColumnIndex(MusicField.ID)));
				music.setSinger(cursor.getString(cursor.getColumnIndex(MusicField.SINGER)));
				music.setName(cursor.getString(cursor.getColumnIndex(MusicField.NAME)));
				music.setPic(cursor.getString(cursor.getColumnIndex(MusicField.PIC)));
				music.setUrl(cursor.getString(cursor.getColumnIndex(MusicField.URL)));
				music.setSize(cursor.getString(cursor.getColumnIndex(MusicField.SIZE)));
				music.setDuration(cursor.getInt(cursor.getColumnIndex(MusicField.DURATION)));
				music.setLrc(cursor.getString(cursor.getColumnIndex(MusicField.LRC)));
				// UPDATE_TIME is read back although toContentValues never writes it; it orders
				// getList and drives the shift in the timed insert.
				music.setUpdateTime(cursor.getLong(cursor.getColumnIndex(MusicField.UPDATE_TIME)));
				music.setBackup1(cursor.getString(cursor.getColumnIndex(MusicField.BAKCUP_1)));
				music.setBackup2(cursor.getString(cursor.getColumnIndex(MusicField.BAKCUP_2)));
				music.setBackup3(cursor.getString(cursor.getColumnIndex(MusicField.BAKCUP_3)));
				music.fav = cursor.getString(cursor.getColumnIndex(MusicField.PLAY_MODEL));
				music.downloadMusicUrl = cursor.getString(cursor.getColumnIndex(MusicField.DMUSICURL));
				music.downloadRingtoneUrl = cursor.getString(cursor.getColumnIndex(MusicField.DRINGTONEURL));
				music.setRingtoneUrl = cursor.getString(cursor.getColumnIndex(MusicField.SRINGURL));
				music.sharetext = cursor.getString(cursor.getColumnIndex(MusicField.SHARETEXT));
				music.orderUrl = cursor.getString(cursor.getColumnIndex(MusicField.ORDERURL));
				music.supportType = cursor.getInt(cursor.getColumnIndex(MusicField.SUPPORTTYPE));
				music.favort = cursor.getString(cursor.getColumnIndex(MusicField.FAVORT));
				music.playlistId = cursor.getString(cursor.getColumnIndex(MusicField.PLAYLISTID));
				music.isCanPlay = cursor.getInt(cursor.getColumnIndex(MusicField.ISCANPLAY));
				music.type = cursor.getInt(cursor.getColumnIndex(MusicField.TYPE));
				music.chapterName = cursor.getString(cursor.getColumnIndex(MusicField.CHAPTERNAME));
				music.chapterId = cursor.getString(cursor.getColumnIndex(MusicField.field_chapterid));
				music.curDuration = cursor.getInt(cursor.getColumnIndex(MusicField.CURDURATION));
				music.detailUrl = cursor.getString(cursor.getColumnIndex(MusicField.DETAULURL));
				music.freeType = cursor.getInt(cursor.getColumnIndex(MusicField.FREETYPE));
				list.add(music);
			}
		}
		return list;
	}

	/**
	 * 更新记录，根据music对象中的Id和orderUrl
	 * 
	 * @param context
	 * @param music
	 */
	public static void update(Context context, MusicBean music) {

		// A null music is ignored. Rows are matched by id and order URL only, with no URL fallback
		// as in isMusicExist.
		if (music != null) {
			ContentValues values = toContentValues(music);
			ContentResolver resolver = context.getContentResolver();
			String selection = MusicField.ID + " =? AND " + MusicField.ORDERURL + " =?";
			String[] selectionArgs = { music.getId(), music.getOrderUrl() };
			resolver.update(MusicDbParams.LOCALMUSIC_URI, values, selection, selectionArgs);
		}
	}

	/**
	 * 插入记录，更新时间为当前时间
	 * 
	 * @param context
	 * @param musicList
	 */
	public static void insert(Context context, List<MusicBean> musicList) {
		// Each song goes through the single-song insert, so songs already stored are skipped one
		// by one and each new one gets its own current time.
		if (musicList != null && !musicList.isEmpty()) {
			for (MusicBean music : musicList) {
				insert(context, music);
			}
		}
	}

	/**
	 * 插入记录，更新时间为当前时间
	 * 
	 * @param context
	 * @param music
	 */
	public static void insert(Context context, MusicBean music) {
		if (music != null) {
			ContentValues values = toContentValues(music);
			// Existing rows are left as they are rather than updated; only new songs are inserted,
			// stamped with the current time that getList sorts on in ascending order.
			if (!isMusicExist(context, music)) {
				values.put(MusicField.UPDATE_TIME, System.currentTimeMillis());
				context.getContentResolver().insert(MusicDbParams.LOCALMUSIC_URI, values);
			}
		}
	}

	/**
	 * 插入记录，更新时间参数传入
	 * 
	 * @param context
	 * @param music
	 * @param time
	 */
	public static void insert(Context context, MusicBean music, long time) {
		if (music != null) {
			ContentValues values = toContentValues(music);
			if (!isMusicExist(context, music)) {
				// Before the insert, every row of the current type that comes after the first row
				// whose id matches the current song is moved 10 later. Example: times 100, 200,
				// 300 with the current song at 200 become 100, 200, 310.
				MusicBean curMusic = MusicStauts.getInstance(context).getCurMusic();
				try {
					List<MusicBean> musicList = MusicDBTool.getList(context);
					boolean foundCurrent = false;
					// 当前歌曲之后的记录更新时间后移
					for (int i = 0; i < musicList.size(); i++) {
						MusicBean localMusicBean = musicList.get(i);
						if (foundCurrent) {
							localMusicBean.setUpdateTime(localMusicBean.getUpdateTime() + 10);
							ContentValues timeValues = new ContentValues();
							timeValues.put(MusicField.UPDATE_TIME, localMusicBean.getUpdateTime());
							context.getContentResolver().update(MusicDbParams.LOCALMUSIC_URI, timeValues,
									MusicField.ID + " =? AND " + MusicField.ORDERURL + " =?",
									new String[] { localMusicBean.getId(), localMusicBean.getOrderUrl() });
							// Once the current song is found, the id compare is skipped, so each
							// later row is shifted by its own provider update.
							continue;
						}
						if (CompareUtil.compareString(curMusic.getId(), localMusicBean.getId())) {
							foundCurrent = true;
						}
					}
				} catch (Exception e) {
					// A null list from getList (no current song) or a failing update ends up here;
					// any rows already shifted stay shifted and the new row is still inserted.
					e.printStackTrace();
				}
				// The new row takes the caller's time as given; nothing here checks it against the
				// shifted times.
				values.put(MusicField.UPDATE_TIME, time);
				context.getContentResolver().insert(MusicDbParams.LOCALMUSIC_URI, values);
			}
		}
	}

	/**
	 * 根据Url获得一条记录
	 * 
	 * @param context
	 * @param detailUrl
	 * @return
	 */
	public static MusicBean getLocalDetail(Context context, String detailUrl) {
		// Matches the URL column, not the detail URL column, and returns the first matching row or
		// null when none match.
		ContentResolver resolver = context.getContentResolver();
		String selection = MusicField.URL + " =?";
		String[] selectionArgs = { detailUrl };
		Cursor cursor = resolver.query(MusicDbParams.LOCALMUSIC_URI, null, selection, selectionArgs, null);
		List<MusicBean> result = cursorToMusicList(cursor);
		if (cursor != null) {
			cursor.close();
		}
		return result.size() > 0 ? result.get(0) : null;
	}

	/**
	 * 获得播放列表
	 * 
	 * @param context
	 * @return
	 */
	public static List<MusicBean> getList(Context context) {
		List<MusicBean> result = null;
		ContentResolver resolver = context.getContentResolver();
		// With no current song this returns null rather than an empty list, so callers must check
		// before iterating.
		MusicBean bean = MusicStauts.getInstance(context).getCurMusic();
		if (bean != null) {
			String selection = MusicField.TYPE + " =?";
			// Only rows whose type equals the current song's type are returned, ascending by
			// update time, which is the order the timed insert keeps.
			String[] selectionArgs = { bean.type + "" };
			Cursor cursor = resolver.query(MusicDbParams.LOCALMUSIC_URI, null, selection, selectionArgs,  
					MusicField.UPDATE_TIME +" "+ "ASC");
			result = cursorToMusicList(cursor);
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 获得一条记录
	 * 
	 * @param context
	 * @param music
	 * @return
	 */
	public static MusicBean getDetail(Context context, MusicBean music) {
		// music must be non-null, since unlike update and deleteMusic there is no null check.
		// Returns the first row matching id and order URL, or null.
		ContentResolver resolver = context.getContentResolver();
		String selection = MusicField.ID + " =? AND " + MusicField.ORDERURL + " =?";
		String[] selectionArgs = { music.getId(), music.getOrderUrl() };
		Cursor cursor = resolver.query(MusicDbParams.LOCALMUSIC_URI, null, selection, selectionArgs, null);
		List<MusicBean> result = cursorToMusicList(cursor);
		if (cursor != null) {
			cursor.close();
		}
		return result.size() > 0 ? result.get(0) : null;
	}

	/**
	 * 未实现，始终返回null
	 * 
	 * @param context
	 * @param url
	 *            歌曲存放的位置
	 * @return
	 */
	public static LocalSongData getLocalSongData(Context context, String url) {
		return null;
	}

	/**
	 * 从系统媒体库获得本地歌曲
	 * 
	 * @param context
	 * @param url
	 *            歌曲存放的位置
	 * @return
	 */
	public static LocalSongData getSystemLocalSongData(Context context, String url) {
		// Always returns an object; when the media store has no row for this file path, its fields
		// keep their defaults. Only the first matching row is read.
		LocalSongData music = new LocalSongData();
		ContentResolver cr = context.getContentResolver();
		String where = MediaStore.Audio.Media.DATA + "=?";
		Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, new String[] { url }, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToPosition(0);
			// title is filled from DISPLAY_NAME, while name further down comes from TITLE.
			music.title = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			music.size = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.SIZE));
			music.duration = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
			music.album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			music.artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			music.path = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
			music.name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
		}
		if (cur != null) {
			cur.close();
		}
		return music;

	}

	/**
	 * 删除记录，根据music对象中的Id和orderUrl
	 * 
	 * @param context
	 * @param music
	 * @return
	 */
	public static boolean deleteMusic(Context context, MusicBean music) {
		// True only when at least one row was deleted; a null music or no matching row gives
		// false.
		boolean result = false;
		if (music != null) {
			ContentResolver resolver = context.getContentResolver();
			String selection = MusicField.ID + " =? AND " + MusicField.ORDERURL + " =?";
			String[] selectionArgs = { music.getId(), music.getOrderUrl() };
			result = resolver.delete(MusicDbParams.LOCALMUSIC_URI, selection, selectionArgs) > 0 ? true : false;
		}
		return result;
	}

	public static boolean delete(Context context, MusicBean music) {
		// Deletes every local row with the same URL, whatever its id or order URL, and reports
		// whether any was removed.
		boolean result = false;
		if (music != null) {
			ContentResolver resolver = context.getContentResolver();
			String where = MusicField.URL + " =?";
			String[] whereArgs = { music.getUrl() };
			result = resolver.delete(MusicDbParams.LOCALMUSIC_URI, where, whereArgs) > 0 ? true : false;
		}
		return result;
	}

	public static int clear(Context context, MusicBean music) {
		// Removes every local row of the bean's type, not just this song, and returns the count;
		// with an empty id it does nothing and returns 0.
		int result = 0;
		if (music != null) {
			if (!TextUtils.isEmpty(music.getId())) {
				ContentResolver resolver = context.getContentResolver();
				String where = MusicField.TYPE + " =?";
				String[] whereArgs = { music.getType() + "" };
				result = resolver.delete(MusicDbParams.LOCALMUSIC_URI, where, whereArgs);
			}
		}
		return result;
	}

	public static void updateCollectState(Context context, String id, int collectState) {
		// Matches the id only, so every row with that id changes whatever its order URL. 0 stores
		// the text "false" and any other value stores "true".
		ContentResolver resolver = context.getContentResolver();
		String where = MusicField.ID + "=?";
		String[] whereArgs = { id };
		ContentValues values = new ContentValues();
		values.put(MusicField.FAVORT, collectState == 0 ? "false" : "true");
		resolver.update(MusicDbParams.LOCALMUSIC_URI, values, where, whereArgs);
	}

	/**
	 * 查看是否存在记录
	 * 
	 * @param context
	 * @param userId
	 * @param contentId
	 * @return
	 */
	public static boolean isHistoryExist(Context context, String userId, String contentId) {
		// Empty or null ids skip the query and give false, as do a null cursor and any exception.
		Cursor cursor = null;
		boolean result = false;
		try {
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contentId)) {
				ContentResolver resolver = context.getContentResolver();

				String selection = MusicField.field_userid + " =? AND " + MusicField.field_contentid + " =?";
				String[] selectionArgs = { userId, contentId };

				cursor = resolver.query(MusicDbParams.MUSIC_HISTORY_URI, null, selection, selectionArgs, null);
				if (cursor != null && cursor.getCount() > 0) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/***
	 * 插入或更新记录
	 * 
	 * @param context
	 */
	public synchronized static void insertOrUpdateHistoryRecord(Context context, String userId, String contentId, ContentValues values) {
		// Both callees are synchronized on the same class lock, which this already holds, so the
		// check and the write run with no other history write between them.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contentId)) {
			if (!isHistoryExist(context, userId, contentId)) {
				insertHisoryRecord(context, userId, contentId, values);
			} else {
				updateHisoryRecord(context, userId, contentId, values);
			}
		}
	}

	/**
	 * 插入历史记录
	 * 
	 * @param context
	 */
	public synchronized static void insertHisoryRecord(Context context, String userId, String contentId, ContentValues values) {
		// values is inserted as given; the ids serve only the existence check, so values must
		// carry the same userid and contentid (as getContentValues builds them) or later checks
		// won't find the row.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contentId)) {
			if (!isHistoryExist(context, userId, contentId)) {
				context.getContentResolver().insert(MusicDbParams.MUSIC_HISTORY_URI, values);
			}
		}
	}

	/***
	 * 更新历史记录
	 * 
	 * @param context
	 */
	public synchronized static void updateHisoryRecord(Context context, String userId, String contentId, ContentValues values) {
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contentId)) {
			ContentResolver resolver = context.getContentResolver();
			String selection = MusicField.field_userid + " =? AND " + MusicField.field_contentid + " =?";
			String[] selectionArgs = { userId, contentId };
			// When no row matches, nothing is written; insertOrUpdateHistoryRecord is the path
			// that inserts in that case.
			resolver.update(MusicDbParams.MUSIC_HISTORY_URI, values, selection, selectionArgs);
		}
	}

	/**
	 * 删除某一个历史纪录
	 */
	public static void deleteHistoryRecord(Context context, String userId, String contentId) {
		// Empty ids delete nothing, so this never widens into clearing the table the way
		// deleteHistoryDB(Context) does.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(contentId)) {
			ContentResolver resolver = context.getContentResolver();
			String selection = MusicField.field_userid + " =? AND " + MusicField.field_contentid + " =?";
			String[] selectionArgs = { userId, contentId };
			resolver.delete(MusicDbParams.MUSIC_HISTORY_URI, selection, selectionArgs);
		}
	}

	/**
	 * 删除某个用户所有历史纪录
	 */
	public static void deleteHistoryDB(Context context, String userId) {
		if (!TextUtils.isEmpty(userId)) {
			ContentResolver resolver = context.getContentResolver();
			String selection = MusicField.field_userid + " =?";
			String[] selectionArgs = { userId };
			resolver.delete(MusicDbParams.MUSIC_HISTORY_URI, selection, selectionArgs);
		}
	}

	/**
	 * 删除所有历史纪录
	 */
	public static void deleteHistoryDB(Context context) {
		// A null selection removes every history row for all users.
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(MusicDbParams.MUSIC_HISTORY_URI, null, null);
	}

	/**
	 * 历史纪录里面含有哪些用户
	 * 
	 * @param userList
	 * @return
	 */
	public static List<String> getHistoryUsers(Context context, List<String> userList) {
		Cursor cursor = null;
		// Distinct user ids are appended to the caller's list, which is changed in place and
		// returned; a null list is replaced by a new one, and ids already present are not added
		// again.
		if (userList == null) {
			userList = new ArrayList<String>();
		}
		ContentResolver resolver = context.getContentResolver();
		try {
			String[] projection = new String[] { MusicField.field_userid };
			cursor = resolver.query(MusicDbParams.MUSIC_HISTORY_URI, projection, null, null, null);
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped; a null cursor throws here and the catch returns the list as collected.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String userid = cursor.getString(cursor.getColumnIndex(MusicField.field_userid));
				if (userList.indexOf(userid) == -1) {
					userList.add(userid);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// 查询失败时返回已收集的用户
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userList;
	}

	public static ContentValues getContentValues(MusicBean bean) {
		// Builds a history row for PlayLogic.curUserId, taking the content id from the contentid
		// query parameter of the bean's order URL. Example: an order URL ending in ?contentid=42
		// gives contentid "42".
		ContentValues values = new ContentValues();
		try {
			// userid is put before parsing so it remains if parsing the order URL throws; the put
			// after parsing writes the same value again.
			values.put(MusicField.field_userid, PlayLogic.curUserId);
			Uri uri = Uri.parse(bean.orderUrl);
			String userId = PlayLogic.curUserId;
			String contentId = Utils.getQueryParameter(uri, "contentid");
			values.put(MusicField.field_userid, userId);
			values.put(MusicField.field_contentid, contentId);
			String name = bean.getName();
			// An empty name, icon or singer is left out, so an update through updateHisoryRecord
			// keeps the stored value for it.
			if (!TextUtils.isEmpty(name)) {
				values.put(MusicField.field_name, name);
			}
			String iconUrl = bean.getPic();
			if (!TextUtils.isEmpty(iconUrl)) {
				values.put(MusicField.field_iconurl, iconUrl);
			}

			String singer = bean.getSinger();
			if (!TextUtils.isEmpty(singer)) {
				values.put(MusicField.field_singer, singer);
			}
			// lasttime is always set to now, while the type and the chapter id and name are put
			// even when null.
			values.put(MusicField.field_lasttime, System.currentTimeMillis());
			values.put(MusicField.field_type, bean.type);
			values.put(MusicField.field_chapterid, bean.chapterId);
			values.put(MusicField.field_chaptername, bean.chapterName);
		} catch (Exception e) {
			// Any exception is printed, and the values gathered so far are returned, never null.
			e.printStackTrace();
		}
		return values;
	}

}
