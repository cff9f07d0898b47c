/*
 * Reads and writes the app's local_music table through the content provider at
 * DbParams.LOCALMUSIC_URI, and separately reads or deletes entries in the platform MediaStore
 * audio tables. Callers share one instance from getInstance, and each method opens and closes its
 * own cursor, so the stored context is the only shared state. saveLocalSongData rebuilds the table
 * by clearing it and inserting each song. The get methods map rows back into LocalSongData: by
 * fixed column index for local_music and by MediaStore column name for the system tables.
 */
package elmero.music.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import elmero.music.data.LocalSongData;
import elmero.music.data.SingerData;
import elmero.util.AspLog;

public class LocalMusicDBHelper {

    private Context context;
    private static LocalMusicDBHelper instance = null;

    private LocalMusicDBHelper(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is stored; later calls return that same object and ignore their
     * argument.
     */
    public static LocalMusicDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocalMusicDBHelper(context);
        }
        return instance;
    }

    /**
     * Maps the seven LocalSongData fields onto their columns and inserts one row. It returns 1
     * when the provider hands back a row Uri and 0 when it returns null, so callers can add the
     * results up into a count.
     */
    public int insertLocalSongData(LocalSongData localSongData) {
        ContentResolver contentResolver = this.context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LocalMusicDataSheet.KEY_TITLE, localSongData.title);
        contentValues.put(LocalMusicDataSheet.KEY_SIZE, localSongData.size);
        contentValues.put(LocalMusicDataSheet.KEY_DURATION, localSongData.duration);
        contentValues.put(LocalMusicDataSheet.KEY_ALBUM, localSongData.album);
        contentValues.put(LocalMusicDataSheet.KEY_ARTIST, localSongData.artist);
        contentValues.put(LocalMusicDataSheet.KEY_PATH, localSongData.path);
        contentValues.put(LocalMusicDataSheet.KEY_NAME, localSongData.name);
        Uri uri = contentResolver.insert(DbParams.LOCALMUSIC_URI, contentValues);
        return uri != null ? 1 : 0;
    }

	/**
	 * Returns every local_music row ordered by name ascending, or an empty list when the query
	 * yields no cursor or no rows.
	 */
	public List<LocalSongData> getLocalSongData() {
		List<LocalSongData> songList = new ArrayList<LocalSongData>();
		Cursor cursor = this.context.getContentResolver().query(DbParams.LOCALMUSIC_URI, null, null, null, "name ASC ");
		if (cursor != null && cursor.getCount() > 0) {
		    int cursorCount = cursor.getCount();
		    for (int i = 0; i < cursorCount; i++) {
		        cursor.moveToPosition(i);
		        LocalSongData localSongData = new LocalSongData();
		        // Indexes 1 to 7 follow the column order of LocalMusicDataSheet.getCreateTableSQL,
		        // where index 0 is _ID. They stay correct only while the null projection returns
		        // the columns in that declared order.
		        localSongData.title = cursor.getString(1);
		        localSongData.size = cursor.getString(2);
		        localSongData.duration = cursor.getString(3);
		        localSongData.album = cursor.getString(4);
		        localSongData.artist = cursor.getString(5);
		        localSongData.path = cursor.getString(6);
		        localSongData.name = cursor.getString(7);
		        songList.add(localSongData);
		    }
		}
		if (cursor != null) {
            cursor.close();
        }
		return songList;
	}

	/**
	 * Replaces the whole table with the given list and returns how many inserts succeeded. For
	 * example, three songs where one insert returns a null Uri give 2. A null list still empties
	 * the table and returns 0.
	 */
	public int saveLocalSongData(List<LocalSongData> localSongList) {
		deleteAllLocalSongData();
		int count = 0;
		if (localSongList != null) {
			for (int i = 0; i < localSongList.size(); i++) {
				count += insertLocalSongData(localSongList.get(i));
			}
		} else
			count = 0;
		return count;
	}

	/**
	 * A null selection makes the provider delete every row; the result is the provider's count of
	 * deleted rows.
	 */
	public int deleteAllLocalSongData() {
		return this.context.getContentResolver().delete(DbParams.LOCALMUSIC_URI, null, null);
	}

	/**
	 * Removes the local_music rows whose path equals the song's path, so duplicate rows with that
	 * path all go. A null song returns 0 without touching the table.
	 */
	public int deleteLocalSongData(LocalSongData localSongData) {
	    int result = 0;
	    if (localSongData != null) {
	        // 在本地音乐表里删除对应的item
	        result += context.getContentResolver().delete(DbParams.LOCALMUSIC_URI, LocalMusicDataSheet.KEY_PATH + "=?", new String[] { localSongData.path });
	        AspLog.d("LocalMusicDBHelper", "delete from local songdata result = " + result + ", where path = " + localSongData.path);
	    }
		return result;
	}

	/**
	 * Deletes the song from both the external and the internal MediaStore audio tables, matching
	 * file path and display name together, and returns the sum of both delete counts.
	 */
	public int deleteFromLocalMedia(LocalSongData localSongData) {
	    int result = 0;
	    if (localSongData == null) {
	        return result;
	    }
        ContentResolver contentResolver = this.context.getContentResolver();
        final String where = MediaStore.Audio.Media.DATA + "=? and " 
                + MediaStore.Audio.Media.DISPLAY_NAME + "=?";
        // String.valueOf turns a null path or name into the text "null", so such a field matches
        // only that literal value.
        final String[] whereArgs = new String[] { String.valueOf(localSongData.path), String.valueOf(localSongData.name) };
        result += contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, whereArgs);
        result += contentResolver.delete(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, where, whereArgs);
        AspLog.d("LocalMusicDBHelper", "delete from local media result = " + result + ", where: " + where);
        return result;
	}

	/**
	 * Collects the distinct _parent_path values of external-volume audio rows that are MP3 or WMA
	 * and flagged as music. Rows come sorted by file path, so each directory appears in the order
	 * of its first file. If the query throws, the list built so far is returned.
	 */
	public List<String> queryDirsFromLocalMedia() {
	    List<String> dirList = new ArrayList<String>();
        ContentResolver contentResolver = this.context.getContentResolver();
        final String[] cols = new String[] { "_parent_path" };
        final String where = MediaStore.Audio.Media.MIME_TYPE + " in ('audio/mpeg','" + "audio/x-ms-wma') and " + MediaStore.Audio.Media.IS_MUSIC + " > 0 ";
        AspLog.d("LocalMusicDBHelper", "query _parent_path from local media, where: " + where);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, MediaStore.Audio.Media.DATA);
            if (cursor != null) {
                int count = cursor.getCount();
                AspLog.d("LocalMusicDBHelper", "query _parent_path from local media, count = " + count);
                if (count > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String dirpath = cursor.getString(cursor.getColumnIndex(cols[0]));
                        AspLog.d("LocalMusicDBHelper", "query _parent_path from local media, dirPath = " + dirpath);
                        // List.contains keeps duplicates out, at a cost that grows with the list
                        // size for each row.
                        if (!dirList.contains(dirpath)) {
                            AspLog.d("LocalMusicDBHelper", "add _parent_path to dirList, dirPath = " + dirpath);
                            dirList.add(dirpath);
                        }
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            AspLog.d("LocalMusicDBHelper", "query _parent_path from local media" + " error. ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dirList;
    }

	/**
	 * localSongData must be non-null, since its path is logged before the query. Returns true when
	 * at least one local_music row has that path; a query that throws or returns no cursor counts
	 * as absent.
	 */
	public boolean ifLocalSongDataExists(LocalSongData localSongData) {
		boolean isExists = false;
		AspLog.d("LocalMusicDBHelper", "ifLocalSongDataExists " + localSongData.path);
		ContentResolver contentResolver = this.context.getContentResolver();
		Cursor cursor = null;
        try {
            cursor = contentResolver.query(DbParams.LOCALMUSIC_URI, null, LocalMusicDataSheet.KEY_PATH + "=?",
                new String[] { localSongData.path }, null);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            AspLog.d("LocalMusicDBHelper", "exception found " + (errorMsg == null ? "" : errorMsg));
            e.printStackTrace();
        }
		isExists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
            cursor.close();
        }
		AspLog.d("LocalMusicDBHelper", "exists " + isExists);
		return isExists;
	}
	
	
	/**
	 * Returns one SingerData for each distinct artist in local_music, skipping rows whose artist
	 * is null.
	 */
	public List<SingerData> getLocalSongSingerData(){
		List<SingerData> singerList = new ArrayList<SingerData>();
		ContentResolver contentResolver = this.context.getContentResolver();
		// 借助selection拼出按歌手分组的查询
		Cursor cursor = contentResolver.query(DbParams.LOCALMUSIC_URI, null, "0==0" + ") GROUP BY (" + LocalMusicDataSheet.KEY_ARTIST, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				SingerData singerData = new SingerData();
				singerData.singerName = cursor.getString(cursor.getColumnIndex(LocalMusicDataSheet.KEY_ARTIST));
				if(singerData.singerName != null){
					singerList.add(singerData);
				}
			}
			cursor.close();
		}
		return singerList;
	}

	/**
	 * Looks up a local_music row by exact path and reads only the first match. When nothing
	 * matches, it returns a fresh LocalSongData with unset fields rather than null, so callers
	 * must check a field such as path.
	 */
	public LocalSongData getLocalSongData(String track) {
		LocalSongData localSongData = new LocalSongData();
		ContentResolver contentResolver = this.context.getContentResolver();
		Cursor cursor = contentResolver.query(DbParams.LOCALMUSIC_URI, null, "path=?", 
			    new String[] { track }, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			localSongData.title = cursor.getString(1);
			localSongData.size = cursor.getString(2);
			localSongData.duration = cursor.getString(3);
			localSongData.album = cursor.getString(4);
			localSongData.artist = cursor.getString(5);
			localSongData.path = cursor.getString(6);
			localSongData.name = cursor.getString(7);
		} 
		if (cursor != null) {
            cursor.close();
        }
		return localSongData;
	}

	/**
	 * Does the same lookup against the external MediaStore audio table, matching its DATA column.
	 * Columns are found by name here, so their order does not matter.
	 */
	public LocalSongData getSystemLocalSongData(String track) {
		LocalSongData localSongData = new LocalSongData();
		ContentResolver contentResolver = this.context.getContentResolver();
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
			    MediaStore.Audio.Media.DATA + "=?", new String[] { track }, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			// Here title is filled from DISPLAY_NAME and name from TITLE; getSystemLocalSongList
			// maps them the same way.
			localSongData.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			localSongData.size = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
			localSongData.duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
			localSongData.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			localSongData.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			localSongData.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			localSongData.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		}
		if (cursor != null) {
            cursor.close();
        }
		return localSongData;
	} 

	/**
	 * Reads every row of the external MediaStore audio table with no filter. Unlike
	 * queryDirsFromLocalMedia, it does not limit results by MIME type or the music flag.
	 */
	public ArrayList<LocalSongData> getSystemLocalSongList() {
		ArrayList<LocalSongData> songList = new ArrayList<LocalSongData>();
		ContentResolver contentResolver = this.context.getContentResolver();
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
		        null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
		    int cursorCount = cursor.getCount();
		    for (int i = 0; i < cursorCount; i++) {
		        cursor.moveToPosition(i);
		        LocalSongData localSongData = new LocalSongData();
		        localSongData.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
		        localSongData.size = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
		        localSongData.duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
		        localSongData.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		        localSongData.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		        localSongData.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		        localSongData.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		        songList.add(localSongData);
		    }
		}
		if (cursor != null) {
            cursor.close();
        }
		return songList;
	}
}
