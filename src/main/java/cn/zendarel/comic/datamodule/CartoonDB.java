/*
 * Stores and reads comic records in the SQLite file comic.db, and reading-progress records through
 * a content provider at DbParams.CARTOON_PLAYED_URI. The table local_cartoon keeps one entry per
 * contentId with local, favorite and recom flags and a last-played chapter, and cartoon_bookmark
 * keeps bookmarks. The add methods look up the contentId first, then either update the existing
 * row or insert a new one through insertCartoon. Each method that touches comic.db directly opens
 * it, works and closes it while holding the DBName monitor. Most provider methods use the separate
 * static lock instead, and insertPlayedCartoon counts matching records before it inserts.
 */
package cn.zendarel.comic.datamodule;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.comic.provider.DbParams;

import java.util.Vector;

import elmero.util.AspLog;

/**
 * Holds one Context, used both to open comic.db and to reach the ContentResolver; no connection is
 * cached, so every direct-database call opens and closes the file itself.
 */
public class CartoonDB {
    /**
     * The interned value of this constant is the monitor for every method that opens comic.db
     * directly, so those calls run one at a time process-wide; the database file itself is named
     * comic.db, not this value.
     */
    public static final String DBName = "CARTOONDB";

    /**
     * Selectors for getCartoonByType: TYPE_LOCAL picks rows with local=1, TYPE_FAVOR picks rows
     * with favorite=1, and TYPE_ONLINE picks rows whose local is not 1; any other value, including
     * TYPE_ALL and TYPE_BOOKMARK, returns every local_cartoon row.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_FAVOR = 2;
    public static final int TYPE_BOOKMARK = 3;
    public static final int TYPE_ONLINE = 4;

    private Context context;
    /**
     * Created lazily with the first Context passed to getInstance; later calls return this same
     * object and do not use their own context argument.
     */
    private static CartoonDB instance = null;

    private CartoonDB(Context context) {
        this.context = context;
    }

    public static CartoonDB getInstance(Context context) {
        if (instance == null) {
            instance = new CartoonDB(context);
        }
        return instance;
    }

    // pageNum is not stored; new rows always start at page 0
    private static void insertCartoon(SQLiteDatabase db, String id, String name, int type,
            String chapterId, int chapter, int pageNum, int local, int favorite, String lastPlayChapterId, int recom) {
        // The millisecond timestamp becomes updatetime, which getCartoonByType sorts on with the
        // newest first.
        long time = System.currentTimeMillis();
        String sql = "insert into local_cartoon( contentId, contentName,chapterId, chapter, pageNum, type, lastPlayChapterId, local, favorite, updatetime, recom ) values (?, ?, ?, ?, 0, ?, ?, ?, ?, ?, ?)";
        // The bind array has ten values for the ten placeholders in column order, because pageNum
        // is the literal 0 in the SQL; String.valueOf turns a null id, name, chapterId or
        // lastPlayChapterId into the text "null" rather than SQL NULL.
        db.execSQL(sql, new Object[] { String.valueOf(id), String.valueOf(name), String.valueOf(chapterId),
                chapter, type, String.valueOf(lastPlayChapterId), local, favorite, time, recom });
    }

    /**
     * Marks a comic as downloaded: an existing row gets local=1 and new chapterId, chapter,
     * pageNum and updatetime, keeping its favorite, recom and lastPlayChapterId. A new contentId
     * is inserted with local=1, favorite=0, recom=0 and an empty lastPlayChapterId. Returns true
     * when the statements ran, false when an exception was caught; name and type are only used on
     * insert.
     */
    public boolean addLocalCartoon(String id, String name, int type,
            String chapterId, int chapter, int pageNum) {
        synchronized (DBName) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = context.openOrCreateDatabase("comic.db", 0, null);
                // The lookup only decides between update and insert; none of the cursor's column
                // values are read.
                cursor = db.query("local_cartoon", null, "contentId=?",
                        new String[] { id }, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Null id and chapterId are bound as empty strings in the update so the
                    // statement never gets a null argument.
                    String contentId = id;
                    if (id == null) {
                        contentId = "";
                    }
                    if (chapterId == null) {
                        chapterId = "";
                    }
                    long time = System.currentTimeMillis();
                    // chapter, pageNum and the time are concatenated into the SQL as numbers while
                    // chapterId and contentId are bound; for example chapter 3 and pageNum 12
                    // produce "chapter = 3, pageNum = 12".
                    db.execSQL("update local_cartoon set local = 1, chapterId = ?, chapter = "
                            + chapter
                            + ", pageNum = "
                            + pageNum
                            + " , updatetime = "
                            + time
                            + " where contentId = ?", new Object[] { chapterId, contentId });
                } else {
                    insertCartoon(db, id, name, type, chapterId, chapter, 0, 1, 0, "", 0);
                }
                return true;
            } catch (Exception ex) {
                AspLog.v("CartoonDB", "addLocalCartoon exception");
            } finally {
                // The finally block also runs after the success return, so the cursor and then the
                // database are closed on both paths.
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return false;
        }
    }

    /**
     * Inserts a recommended entry with local=0, favorite=0 and recom=1 without first looking for
     * an existing row with the same contentId.
     */
    public boolean addRecommendCartoon(String id, String name, int type, String chapterId, int chapter, int pageNum) {
        synchronized (DBName) {
            SQLiteDatabase db = null;
            try {
                db = context.openOrCreateDatabase("comic.db", 0, null);
                insertCartoon(db, id, name, type, chapterId, chapter, 0, 0, 0, "", 1);
            } catch (Exception ex) {
                AspLog.v("CartoonDB", "addFavorCartoon exception");
                ex.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return false;
        }
    }

    /**
     * Sets favorite=1 and new chapter, pageNum and updatetime on an existing row, leaving
     * chapterId, local, recom and lastPlayChapterId as they were; a new contentId is inserted with
     * favorite=1, local=0 and recom=0.
     */
    public boolean addFavorCartoon(String id, String name, int type,
            String chapterId, int chapter, int pageNum) {
        synchronized (DBName) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = context.openOrCreateDatabase("comic.db", 0, null);
                cursor = db.query("local_cartoon", null, "contentId=?",
                        new String[] { id }, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    long time = System.currentTimeMillis();
                    db.execSQL("update local_cartoon set favorite = 1, chapter = "
                            + chapter
                            + ", pageNum = "
                            + pageNum
                            + " , updatetime = "
                            + time + " where contentId = ?", new Object[] { String.valueOf(id) });
                } else {
                    insertCartoon(db, id, name, type, chapterId, chapter, 0, 0, 1, "", 0);
                }
                return true;
            } catch (Exception ex) {
                AspLog.v("CartoonDB", "addFavorCartoon exception");
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return false;
        }
    }

    /**
     * Appends a cartoon_bookmark row on every call with no duplicate check, so the same comic and
     * page can be bookmarked several times; delCartoonBookmark removes all rows matching contentId
     * and pageNum together.
     */
    public boolean addBookmark(String id, String name, int type,
            String chapterId, int chapter, int pageNum) {
        synchronized (DBName) {
            SQLiteDatabase db = null;
            try {
                db = context.openOrCreateDatabase("comic.db", 0, null);
                long time = System.currentTimeMillis();
                // chapter, pageNum, type and the millisecond time are written into the SQL text,
                // and only the three string fields are bound.
                db.execSQL("insert into cartoon_bookmark( contentId, contentName,chapterId, chapter, pageNum, type, bookmarktime ) values (?, ?, ?, "
                        + chapter
                        + ", "
                        + pageNum
                        + ", "
                        + type
                        + ", "
                        + time
                        + " )", new Object[] { String.valueOf(id), String.valueOf(name), String.valueOf(chapterId) });
                return true;
            } catch (Exception ex) {
                AspLog.v("CartoonDB", "addCartoonBookmark exception");
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return false;
        }
    }

    /**
     * Records reading progress. An existing row gets new lastPlayChapterId, chapter, pageNum,
     * contentName and updatetime, and recom is reset to 0, so a recommended entry becomes an
     * ordinary one once read; chapterId, local and favorite stay unchanged. A new contentId is
     * inserted with chapterId and lastPlayChapterId both set to the given chapter and every flag
     * 0.
     */
    public boolean addPlayedCartoon(String id, String name, int type,
            String chapterId, int chapter, int pageNum) {
        synchronized (DBName) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = context.openOrCreateDatabase("comic.db", 0, null);
                cursor = db.query("local_cartoon", null, "contentId=?",
                        new String[] { id }, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    long time = System.currentTimeMillis();
                    db.execSQL("update local_cartoon set lastPlayChapterId = ?, chapter = " + chapter
                            + ", pageNum = " + pageNum + " , contentName = ?, updatetime = " + time
                            + ", recom = 0"
                            + "  where contentId = ?",
                            new Object[] { String.valueOf(chapterId), String.valueOf(name), String.valueOf(id) });
                } else {
                    insertCartoon(db, id, name, type, chapterId, chapter, 0, 0, 0, chapterId, 0);
                }
                return true;
            } catch (Exception ex) {
                AspLog.v("CartoonDB", "addOnlineCartoon exception");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return false;
        }
    }

    /**
     * Shared runner for writes whose outcome callers do not need: a failure is logged with the SQL
     * text and swallowed, so renameCartoon, delCartoonBookmark and delCartoon cannot tell whether
     * any row changed.
     */
    private void execSql(String sql, Object[] bindArgs) {
        synchronized (DBName) {
            SQLiteDatabase db = null;
            try {
                db = context.openOrCreateDatabase("comic.db", 0, null);
                db.execSQL(sql, bindArgs);
            } catch (Exception ex) {
                AspLog.v("CartoonDB", "exec sql error: " + sql);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    public void renameCartoon(String id, String name) {
        // Does nothing when either argument is null, unlike the delete methods, which pass
        // String.valueOf(id) through regardless.
        if (id == null || name == null) {
            return;
        }
        String sql = "update local_cartoon set contentName =? where contentId =?";
        execSql(sql, new Object[] { name, id });
    }

    // 对应于CartoonBookmark表
    public void delCartoonBookmark(String id, int pageNum) {
        // pageNum is concatenated as a number; for example pageNum 7 produces "pageNum = 7", and
        // every bookmark of that comic on page 7 is deleted.
        String sql = "delete from cartoon_bookmark  where contentId =? and pageNum = " + pageNum;
        execSql(sql, new Object[] { String.valueOf(id) });
    }

    // 对应于LocalCartoon表
    public void delCartoon(String id) {
        // Deletes the whole local_cartoon row, so the downloaded, favorite, recommended and
        // last-played state of that comic all go at once.
        String sql = "delete from local_cartoon  where contentId =?";
        execSql(sql, new Object[] { String.valueOf(id) });
    }

    /**
     * Returns a Vector, never null, ordered by updatetime newest first; it is empty when nothing
     * matches, and if reading fails partway it holds only the rows read before the exception.
     */
    public Vector<CartoonData> getCartoonByType(int type) {
        synchronized (DBName) {
            SQLiteDatabase db = null;
            Vector<CartoonData> vector = new Vector<CartoonData>();
            Cursor cursor = null;
            try {
                db = context.openOrCreateDatabase("comic.db", 0, null);
                if (type == TYPE_LOCAL) {
                    cursor = db.query("local_cartoon", null, "local=?",
                            new String[] { "1" }, null, null,
                            "updatetime DESC " , null);
                } else if (type == TYPE_FAVOR) {
                    cursor = db.query("local_cartoon", null, "favorite=?",
                            new String[] { "1" }, null, null,
                            "updatetime DESC " , null);
                } else if (type == TYPE_ONLINE) {
                    // Compared against '1', rows whose local is NULL also fail the local<>? test
                    // in SQL and are left out of this list.
                    cursor = db.query("local_cartoon", null, "local<>?",
                            new String[] { "1" }, null, null,
                            "updatetime DESC " , null);
                } else {
                    // With no selection, every row of local_cartoon is returned.
                    cursor = db.query("local_cartoon", null, null, null, null,
                            null, "updatetime DESC ");
                }
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CartoonData data = new CartoonData();
                        data.contentId = cursor.getString(cursor
                                .getColumnIndex("contentId"));
                        data.contentName = cursor.getString(cursor
                                .getColumnIndex("contentName"));
                        data.type = cursor.getInt(cursor.getColumnIndex("type"));
                        data.chapterId = cursor.getString(cursor
                                .getColumnIndex("chapterId"));
                        // For every list except TYPE_LOCAL, a non-empty lastPlayChapterId replaces
                        // chapterId; for example a row with chapterId "c1" and lastPlayChapterId
                        // "c5" shows c5 in the favorites list but c1 in the local list.
                        if (type != TYPE_LOCAL) {
                            String lastPlayChapterId = cursor.getString(cursor
                                    .getColumnIndex("lastPlayChapterId"));
                            if (lastPlayChapterId != null && lastPlayChapterId.length() > 0) {
                                data.chapterId = lastPlayChapterId;
                            }
                        }
                        // Any non-zero favorite or recom value maps to true, and only 0 maps to
                        // false.
                        int favor = cursor.getInt(cursor
                                .getColumnIndex("favorite"));
                        if (favor == 0) {
                            data.favorite = false;
                        } else {
                            data.favorite = true;
                        }
                        int recom = cursor.getInt(cursor.getColumnIndex("recom"));
                        if (recom == 0) {
                            data.recom = false;
                        } else {
                            data.recom = true;
                        }
                        vector.add(data);
                    }
                }
            } catch (Exception ex) {
                AspLog.v("CartoonDB", "getCartoonByType " + type + " exception!");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return vector;
        }
    }

    /**
     * Returns every bookmark with the most recent bookmarktime first; the Vector is empty, not
     * null, when there are none or the query fails.
     */
    public Vector<CartoonBookmark> getCartoonBookmark() {
        synchronized (DBName) {
            SQLiteDatabase db = null;
            Vector<CartoonBookmark> vector = new Vector<CartoonBookmark>();
            Cursor cursor = null;
            try {
                db = context.openOrCreateDatabase("comic.db", 0, null);
                cursor = db.query("cartoon_bookmark", null, null, null, null,
                        null, "bookmarktime DESC " , null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CartoonBookmark data = new CartoonBookmark();
                        data.contentId = cursor.getString(cursor
                                .getColumnIndex("contentId"));
                        data.contentName = cursor.getString(cursor
                                .getColumnIndex("contentName"));
                        data.type = cursor.getInt(cursor.getColumnIndex("type"));
                        data.time = cursor.getLong(cursor
                                .getColumnIndex("bookmarktime"));
                        data.chapter = cursor.getInt(cursor
                                .getColumnIndex("chapter"));
                        data.chapterId = cursor.getString(cursor
                                .getColumnIndex("chapterId"));
                        data.pageNum = cursor.getInt(cursor
                                .getColumnIndex("pageNum"));
                        vector.add(data);
                    }
                }
            } catch (Exception ex) {
                AspLog.v("CartoonDB", "getCartoonBookmark exception!");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return vector;
        }
    }

    /**
     * Builds a one-item XML string for a comic: byChapterId true reports chapterId, false reports
     * lastPlayChapterId. Text fields go through TextUtils.htmlEncode, so a contentId "a&b" appears
     * as "a&amp;b", while chapter, pageNum and type are written as plain integers. Returns null
     * when no row exists or an exception is caught.
     */
    public String getCartoonXML(String contentId, boolean byChapterId) {
        synchronized (DBName) {
            SQLiteDatabase db = null;
            String result = null;
            Cursor cursor = null;
            try {
                db = context.openOrCreateDatabase("comic.db", 0, null);
                cursor = db.query("local_cartoon", null, "contentId=?",
                        new String[] { contentId }, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Only the first row with this contentId is used if several exist.
                    if (cursor.moveToNext()) {
                        String chapterId = cursor.getString(cursor
                                .getColumnIndex("chapterId"));
                        if (!byChapterId) {
                            chapterId = cursor.getString(cursor
                                    .getColumnIndex("lastPlayChapterId"));
                        }
                        // Missing chapter id or name become empty elements instead of the text
                        // "null" in the XML.
                        if (chapterId == null) {
                            chapterId = "";
                        }
                        String contentName = cursor.getString(cursor
                                .getColumnIndex("contentName"));
                        if (contentName == null) {
                            contentName = "";
                        }
                        result = "<root><item><contentCode>"
                                + TextUtils.htmlEncode(contentId)
                                + "</contentCode><name>"
                                + TextUtils.htmlEncode(contentName)
                                + "</name><chapterId>"
                                + TextUtils.htmlEncode(chapterId)
                                + "</chapterId><chapter>"
                                + cursor.getInt(cursor
                                        .getColumnIndex("chapter"))
                                + "</chapter><pageNum>"
                                + cursor.getInt(cursor.getColumnIndex("pageNum"))
                                + "</pageNum><type>"
                                + cursor.getInt(cursor.getColumnIndex("type"))
                                + "</type></item></root>";
                    }
                }
            } catch (Exception ex) {
                AspLog.v("CartoonDB", "getLastPlayChapter " + contentId
                        + " exception!");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * Returns the stored lastPlayChapterId of the first matching row: null when no row exists or
     * on error, and an empty string for rows inserted by addLocalCartoon, addFavorCartoon or
     * addRecommendCartoon.
     */
    public String getLastPlayChapter(String id) {
        synchronized (DBName) {
            SQLiteDatabase db = null;
            String result = null;
            Cursor cursor = null;
            try {
                db = context.openOrCreateDatabase("comic.db", 0, null);
                cursor = db.query("local_cartoon", null, "contentId=?",
                        new String[] { id }, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToNext()) {
                        result = cursor.getString(cursor
                                .getColumnIndex("lastPlayChapterId"));
                    }
                }
            } catch (Exception ex) {
                AspLog.v("CartoonDB", "getLastPlayChapter " + id
                        + " exception!");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * Monitor for the played-record provider calls, separate from the DBName monitor, so provider
     * work and direct comic.db work can overlap.
     */
    private static Object lock = new Object();

    /**
     * Inserts a played record only when none matches its contentCode, chapterId and played_type;
     * because the count and the insert happen under one hold of lock, two callers that both take
     * lock cannot both insert the same key. Returns 1 when the provider returns a row Uri, and 0
     * when a match exists, the insert returns null or an exception is caught.
     */
    public int insertPlayedCartoon(PlayedData data) {
        synchronized (lock) {
            int ret = 0;
            int count = queryCountPlayedCartoonUnLocked(data);

            if (count <= 0) {
                try {
                    AspLog.d("CartoonDB", "insert playedData");
                    ContentResolver cr = context.getContentResolver();
                    Uri uri = DbParams.CARTOON_PLAYED_URI;

                    ContentValues values = new ContentValues();
                    if (data != null && data.data != null) {
                        // String fields pass through nullToEmpty, so a missing value is stored as
                        // an empty string, the same form the selection arguments use when
                        // matching.
                        values.put("contentCode", nullToEmpty(data.data.contentCode));
                        values.put("name", nullToEmpty(data.data.name));
                        values.put("chapterId", nullToEmpty(data.data.chapterId));
                        // chapter, pageNum and type are written as text, which matches
                        // readPlayedData reading them back with getString.
                        values.put("chapter", nullToEmpty(data.data.chapter));
                        values.put("pageNum", nullToEmpty(data.data.pageNum));
                        values.put("type", nullToEmpty(data.data.type));
                        values.put("watched", data.watched);
                        values.put("total", data.total);
                        values.put("played_type", data.played_type);
                        values.put("localFile", nullToEmpty(data.localFile));
                    }

                    Uri uriResult = cr.insert(uri, values);
                    if (uriResult != null) {
                        ret = 1;
                    }
                } catch (Exception e) {
                    AspLog.d("CartoonDB", e.getMessage());
                }
            }
            return ret;
        }
    }

    /**
     * Applies the caller's values to records matching the same three-key selection used for
     * inserts. Returns the provider's updated row count, or 0 when values is null or an exception
     * is caught.
     */
    public int updatePlayedCartoon(PlayedData data,ContentValues values) {
        int ret = 0;
        synchronized (lock) {
            if (null != values) {
                try {
                    String selection = getPlayedCartoonSelection(data);
                    String[] selectionArgs = getPlayedCartoonSelectionArgs(data);
                    ContentResolver cr = context.getContentResolver();
                    ret = cr.update(DbParams.CARTOON_PLAYED_URI, values, selection, selectionArgs);
                } catch (Exception e) {
                    AspLog.d("CartoonDB", e.getMessage());
                }
            }
            return ret;
        }
    }

    /**
     * Finds a played record whose played_type is 1 and whose localFile equals the given path;
     * returns null for a null or empty path, no match or an error. Only the first matching row is
     * read.
     */
    public PlayedData queryPlayedCartoonByLocalFile(String localFile) {
        PlayedData data = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(localFile)) {
            return data;
        }
        synchronized (lock) {
            Uri uri = DbParams.CARTOON_PLAYED_URI;
            String selection = "played_type=? AND localFile=?";
            String[] selectionArgs = new String[] { Integer.toString(1),
                    localFile,
                    };
            try {
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(uri, null, selection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        data = new PlayedData();
                        readPlayedData(data, cursor);
                    }
                }
            } catch (Exception e) {
                AspLog.d("CartoonDB", e.getMessage());
            } finally {
                closeCursor(cursor);
            }
            return data;
        }
    }

    /**
     * Fills a scratch PlayedData only so the shared selection builders can be reused; it writes
     * into queryData.data right after construction, so it depends on PlayedData creating that
     * inner object. A null contentCode or chapterId is matched as an empty string. Returns the
     * first matching record or null.
     */
    public PlayedData queryPlayedCartoon(String contentCode, String chapterId, int played_type) {
        PlayedData data = null;

        PlayedData queryData = new PlayedData();
        queryData.data.contentCode = contentCode;
        queryData.data.chapterId = chapterId;
        queryData.played_type = played_type;

        // The selection and its arguments depend only on the parameters, so they are built before
        // the lock is taken.
        String whereSelection = getPlayedCartoonSelection(queryData);
        String[] selectionArgs = getPlayedCartoonSelectionArgs(queryData);

        synchronized (lock) {
            Uri uri = DbParams.CARTOON_PLAYED_URI;
            Cursor cursor = null;
            try {
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(uri, null, whereSelection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        data = new PlayedData();
                        readPlayedData(data, cursor);
                    }
                }
            } catch (Exception e) {
                AspLog.d("CartoonDB", e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }
        return data;
    }

    /**
     * Reads every played record in the provider's order; an empty or null cursor yields an empty
     * Vector. Unlike the other provider readers it takes no lock and has no try block, so an
     * exception from the query reaches the caller.
     */
    public Vector<PlayedData> queryAllPlayedComic(){
        Vector<PlayedData> vector = new Vector<>();
        Uri uri = DbParams.CARTOON_PLAYED_URI;
        Cursor cursor = context.getContentResolver().query(uri,null,null,null,null);
        if(cursor!=null&&cursor.getCount()>0){
            while (cursor.moveToNext()){
                PlayedData data = new PlayedData();
                readPlayedData(data,cursor);
                vector.add(data);
            }
        }
        closeCursor(cursor);
        return vector;
    }

    /**
     * Copies one cursor row into data by column name; each caller first creates a fresh PlayedData
     * and only calls this after moveToNext returned true.
     */
    private static void readPlayedData(PlayedData data, Cursor cursor) {
        data.data.contentCode = cursor.getString(cursor.getColumnIndex("contentCode"));
        data.data.name = cursor.getString(cursor.getColumnIndex("name"));
        data.data.chapterId = cursor.getString(cursor.getColumnIndex("chapterId"));
        data.data.chapter = cursor.getString(cursor.getColumnIndex("chapter"));
        data.data.pageNum = cursor.getString(cursor.getColumnIndex("pageNum"));
        data.data.type = cursor.getString(cursor.getColumnIndex("type"));
        data.watched = cursor.getLong(cursor.getColumnIndex("watched"));
        data.total = cursor.getLong(cursor.getColumnIndex("total"));
        data.played_type = cursor.getInt(cursor.getColumnIndex("played_type"));
        data.localFile = cursor.getString(cursor.getColumnIndex("localFile"));
    }

    /**
     * Counts played records with the given contentCode, chapterId and played_type, or returns 0 on
     * error. It takes no lock itself; insertPlayedCartoon calls it while already holding lock, and
     * it treats an error count of 0 as no match and goes on to insert.
     */
    public int queryCountPlayedCartoonUnLocked(PlayedData data) {
        int ret = 0;
        String whereSelection = getPlayedCartoonSelection(data);
        String[] selectionArgs = getPlayedCartoonSelectionArgs(data);
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(DbParams.CARTOON_PLAYED_URI, null, whereSelection, selectionArgs, null);
            if (cursor != null) {
                ret = cursor.getCount();
            }
        } catch (Exception e) {
            AspLog.d("CartoonDB", e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return ret;
    }

    /**
     * The selection text is fixed and does not depend on data; its three placeholders pair in
     * order with getPlayedCartoonSelectionArgs.
     */
    public String getPlayedCartoonSelection(PlayedData data) {
        String selection = null;
        selection = "contentCode=? AND chapterId=? AND played_type=?";
        return selection;
    }

    /**
     * Null data or null data.data gives null arguments. Otherwise nulls become empty strings and
     * played_type becomes decimal text; for example contentCode "x", chapterId null and
     * played_type 2 give ["x", "", "2"].
     */
    public String[] getPlayedCartoonSelectionArgs(PlayedData data) {
        String[] selectionArgs = null;

        if (data != null && data.data != null) {
            selectionArgs = new String[] { nullToEmpty(data.data.contentCode),
                    nullToEmpty(data.data.chapterId),
                    Integer.toString(data.played_type),
                    };
        }
        return selectionArgs;
    }

    /**
     * Used on both the write side and the lookup side, so a missing contentCode or chapterId is
     * stored and matched the same way, as an empty string.
     */
    private static String nullToEmpty(Object obj) {
        return (obj == null) ? "" : obj.toString();
    }

    private static void closeCursor(Cursor cursor) {
        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * One cartoon_bookmark row as filled by getCartoonBookmark; time holds bookmarktime in
     * milliseconds since the epoch, as written by addBookmark.
     */
    public static class CartoonBookmark {
        public String contentId;
        public String contentName;
        public int type;
        public int chapter;
        public String chapterId;
        public int pageNum;
        public long time;
    }
}
