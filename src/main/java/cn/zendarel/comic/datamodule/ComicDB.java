/*
 * Wraps content-provider access to three comic tables: a per-comic table with local, favorite and
 * recommended flags plus reading position, a bookmark table, and a played-progress table. Callers
 * take the single instance from getInstance, which keeps the first Context passed, and every call
 * goes through that context's ContentResolver to the URIs in ComicDbParams. Writers to the comic
 * table first query by contentid, then either update only the columns their role owns or insert a
 * full row built by createValues, so one row can carry several flags at once. Comic and bookmark
 * methods serialize on the DBName string, while played-progress methods use a separate static
 * lock, so the two groups do not block each other. Most methods log and swallow failures,
 * returning false, 0, null or a partly filled list instead of throwing.
 */
package cn.zendarel.comic.datamodule;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.comic.provider.ComicDbParams;

import java.util.Vector;

import elmero.util.AspLog;

public class ComicDB
{
    /**
     * Created lazily on the first getInstance call; later calls return it unchanged whatever
     * Context they pass.
     */
    private static ComicDB instance = null;
    private Context context = null;

    /**
     * Serves both as the log tag and as the monitor for the comic and bookmark methods;
     * played-progress methods lock on lock instead.
     */
    public static final String DBName = "ComicDB";

    /**
     * Filter codes for getCartoonByType, which compares against the literal values 1, 2 and 4; any
     * other code, including TYPE_ALL and TYPE_BOOKMARK, lists every comic row.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_FAVOR = 2;
    public static final int TYPE_BOOKMARK = 3;
    public static final int TYPE_ONLINE = 4;
    
    /**
     * Plain holder filled by getCartoonBookmark from one bookmark row; time holds the bookmarktime
     * value, in milliseconds since the epoch as written by addBookmark.
     */
    public static class CartoonBookmark
    {
        public String contentId = null;
        public String contentName = null;

        public int chapter = 0;
        public String chapterId = null;
        public int pageNum = 0;
        public int type = 0;
        public long time = 0;
    }

    private ComicDB(Context context)
    {
        this.context = context;
    }

    public static ComicDB getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ComicDB(context);
        }
        return instance;
    }

    /**
     * Marks a comic as local. If a row with this contentid exists, it sets local=1 and overwrites
     * chapterid, chapter, pagenum and updatetime, leaving name, type, favorite and recom as they
     * were. Otherwise it inserts a new row with local=1 and no other flag. Returns true when
     * either branch completes and false if the provider throws.
     */
    public boolean addLocalCartoon(String cartoonId, String cartoonName, int type, String chapterId, int chapter, int pageNum)
    {
        synchronized (DBName)
        {
            Cursor cursor = null;
            try
            {
                Uri uri = ComicDbParams.LOCALCOMIC_URI;
                ContentResolver contentResolver = context.getContentResolver();

                // Existence is judged by any row sharing the contentid, whatever its flags.
                cursor = contentResolver.query(uri, null, "contentid=?", new String[] { cartoonId }, null);
                if ((null != cursor) && (0 < cursor.getCount()))
                {
                    // Nulls become empty strings only on the update path; the existence query
                    // above has already run with the original cartoonId.
                    if(chapterId == null)
                        chapterId = "";
                    if (cartoonId == null)
                        cartoonId = "";
                    ContentValues values = new ContentValues();
                    values.put("local", 1);
                    values.put("chapterid", chapterId);
                    values.put("chapter", chapter);
                    values.put("pagenum", pageNum);
                    values.put("updatetime", System.currentTimeMillis());

                    contentResolver.update(uri, values, "contentid =?", new String[] { cartoonId });
                    
                }
                else
                {
                    // The insert path keeps cartoonName and type but starts with an empty
                    // last-played chapter and recom 0.
                    ContentValues values = createValues(cartoonId, cartoonName, type, chapterId, chapter, 0, 1, 0, "", 0);

                    contentResolver.insert(uri, values);
                }
                return true;
            }
            catch (Exception ex)
            {
                AspLog.v(DBName, "addLocalCartoon exception");
            }
            finally
            {
                // The cursor is closed on every exit, including after the return inside try.
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return false;
        }
    }

    // pageNum is not stored here; new rows always start at page 0
    private static ContentValues createValues(String cartoonId, String cartoonName, int type, String chapterId, int chapter, int pageNum, int local,
            int favor, String lastPlayChapterId, int recom)
    {
        // Builds a complete comic row in which local, favor and recom are stored as given, so each
        // caller decides which role a new row starts in; addFavorCartoon, for example, passes
        // local 0, favor 1 and recom 0. A single timestamp is taken per call, and getCartoonByType
        // sorts rows by it, newest first.
        long updateTime = System.currentTimeMillis();
        
        ContentValues values = new ContentValues();
        values.put("contentid", cartoonId);
        values.put("contentname", cartoonName);
        values.put("chapterid", chapterId);
        values.put("chapter", chapter);
        values.put("pagenum", 0);
        values.put("type", type);
        values.put("lastplaychapterid",lastPlayChapterId);
        values.put("local", local);
        values.put("favorite", favor);
        values.put("updatetime", updateTime);
        
        values.put("recom", recom);
        return values;
    }

    /**
     * Inserts a recommended row (recom=1, local and favorite 0) without checking for an existing
     * row with the same contentid; pageNum is not used.
     */
    public boolean addRecommendCartoon(String cartoonId, String cartoonName, int type, String chapterId, int chapter, int pageNum)
    {
        synchronized (DBName)
        {
            try
            {
           
                Uri uri = ComicDbParams.LOCALCOMIC_URI;
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = createValues(cartoonId, cartoonName, type, chapterId, chapter, 0, 0, 0, "", 1);

                    contentResolver.insert(uri, values);
                
            }
            catch (Exception ex)
            {
                AspLog.v(DBName, "addFavorCartoon exception");
                ex.printStackTrace();
            }
        }
        return false;    
    }

    /**
     * Marks a comic as favorite. An existing row gets favorite=1 and new chapter, pagenum and
     * updatetime, while its chapterid and local flag stay unchanged; otherwise a new row is
     * inserted with only favorite set. Returns true unless the provider throws.
     */
    public boolean addFavorCartoon(String cartoonId, String cartoonName, int type, String chapterId, int chapter, int pageNum)
    {
        synchronized (DBName)
        {
            Cursor cursor = null;
            try
            {
                Uri uri = ComicDbParams.LOCALCOMIC_URI;
                ContentResolver contentResolver = context.getContentResolver();

                cursor = contentResolver.query(uri, null, "contentid=?", new String[] { cartoonId }, null);
                if ((null != cursor) && (0 < cursor.getCount()))
                {
                    ContentValues values = new ContentValues();
                    values.put("favorite", 1);
                    values.put("chapter", chapter);
                    values.put("pagenum", pageNum);
                    values.put("updatetime", System.currentTimeMillis());

                    contentResolver.update(uri, values, "contentid =?", new String[] { cartoonId });
                }
                else
                {
                    ContentValues values = createValues(cartoonId, cartoonName, type, chapterId, chapter, 0, 0, 1, "", 0);

                    contentResolver.insert(uri, values);
                }
                return true;
            }
            catch (Exception ex)
            {
                AspLog.v(DBName, "addFavorCartoon exception");
                ex.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return false;
        }
    }

    /**
     * Inserts a bookmark row unconditionally, so repeated calls for the same comic and page add
     * separate rows; unlike the comic table, pageNum is stored as given. Returns false only when
     * the insert throws.
     */
    public boolean addBookmark(String cartoonId, String cartoonName, int type, String chapterId, int chapter, int pageNum)
    {
        synchronized (DBName)
        {
            boolean result = false;
            try
            {
                Uri uri = ComicDbParams.COMIC_BOOKMARK_URI;
                ContentResolver contentResolver = context.getContentResolver();

                // bookmarktime is the sort key used by getCartoonBookmark.
                long updateTime = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("contentid", cartoonId);
                values.put("contentname", cartoonName);
                values.put("chapterid", chapterId);
                values.put("chapter", chapter);
                values.put("pagenum", pageNum);
                values.put("type", type);
                values.put("bookmarktime", updateTime);

                contentResolver.insert(uri, values);

                result = true;
            }
            catch (Exception ex)
            {
                AspLog.v(DBName, "addCartoonBookmark exception");
            }

            return result;
        }
    }

    /**
     * Records reading progress. On an existing row it writes the chapter into lastplaychapterid
     * rather than chapterid, together with chapter, pagenum, name and updatetime. On a new row
     * both chapterid and lastplaychapterid get the same chapter and no flag is set.
     */
    public boolean addPlayedCartoon(String cartoonId,
            String cartoonName,
            int type,
            String chapterId,
            int chapter,
            int pageNum)
    {

        synchronized (DBName)
        {
            Cursor cursor = null;
            try
            {
                Uri uri = ComicDbParams.LOCALCOMIC_URI;
                ContentResolver contentResolver = context.getContentResolver();

                cursor = contentResolver.query(uri, null, "contentid=?", new String[] { cartoonId }, null);
                if ((null != cursor) && (0 < cursor.getCount()))
                {
                    ContentValues values = new ContentValues();
                    values.put("lastplaychapterid", chapterId);
                    values.put("chapter", chapter);
                    values.put("pagenum", pageNum);
                    values.put("contentname", cartoonName);
                    values.put("updatetime", System.currentTimeMillis());

                    // The recom=0 condition leaves recommended rows untouched, so a row inserted
                    // by addRecommendCartoon keeps its old progress; the method returns true
                    // either way.
                    contentResolver.update(uri, values, "recom =? AND contentid =?", new String[] { "0", cartoonId });
                }
                else
                {
                    ContentValues values = createValues(cartoonId, cartoonName, type, chapterId, chapter, 0, 0, 0, chapterId, 0);

                    contentResolver.insert(uri, values);
                }
                return true;
            }
            catch (Exception ex)
            {
                AspLog.v(DBName, "addOnlineCartoon exception");
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return false;
        }
    }

    /**
     * Renames every row with this contentid; a null id or name does nothing. Runs without the
     * DBName lock and lets provider exceptions reach the caller.
     */
    public void renameCartoon(String cartoonId, String cartoonName)
    {
        if (cartoonId == null || cartoonName == null)
        {
            return;
        }

        Uri uri = ComicDbParams.LOCALCOMIC_URI;
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("contentname", cartoonName);

        contentResolver.update(uri, values, "contentid =?", new String[] { cartoonId });
    }

    /**
     * Deletes every bookmark of the comic whose page equals pageNum; pageNum 12, for example, is
     * bound as the text 12, and other pages of the same comic remain. It takes no lock and does
     * not catch exceptions.
     */
    public void delCartoonBookmark(String cartoonId, int pageNum)
    {
        Uri uri = ComicDbParams.COMIC_BOOKMARK_URI;
        ContentResolver contentResolver = context.getContentResolver();

        contentResolver.delete(uri, "contentid =? AND pagenum =?", new String[] { cartoonId, "" + pageNum });

    }

    /**
     * Removes the comic row whatever its local, favorite or recom flags, so its favorite mark and
     * last-played chapter go with it; rows in the bookmark table are not touched.
     */
    public void delCartoon(String cartoonId)
    {
        Uri uri = ComicDbParams.LOCALCOMIC_URI;
        ContentResolver contentResolver = context.getContentResolver();

        contentResolver.delete(uri, "contentid =?", new String[] { cartoonId });
    }

    /**
     * Lists comic rows newest first by updatetime: 1 selects local=1, 2 selects favorite=1, 4
     * selects rows whose local is not 1, and any other value selects all rows. Each row becomes a
     * ComicData. If reading fails partway, the rows read so far are returned, and an empty list
     * means either no match or a failed query.
     */
    public Vector<ComicData> getCartoonByType(int type)
    {
        synchronized (DBName)
        {
            Cursor cursor = null;
            Vector<ComicData> list = new Vector<ComicData>();
            try
            {
                ContentResolver contentResolver = context.getContentResolver();

                if (type == 1)
                {
                    cursor = contentResolver.query(ComicDbParams.LOCALCOMIC_URI, null, "local=?", new String[] { "1" }, "updatetime DESC ");
                }
                else if (type == 2)
                {
                    cursor = contentResolver.query(ComicDbParams.LOCALCOMIC_URI, null, "favorite=?", new String[] { "1" }, "updatetime DESC ");
                }
                else if (type == 4)
                {
                    cursor = contentResolver.query(ComicDbParams.LOCALCOMIC_URI, null, "local<>?", new String[] { "1" }, "updatetime DESC ");
                }
                else
                {
                    cursor = contentResolver.query(ComicDbParams.LOCALCOMIC_URI, null, null, null, "updatetime DESC ");
                }

                if ((null != cursor) && (0 < cursor.getCount()))
                {
                    ComicData comicData;
                    while (cursor.moveToNext())
                    {
                        comicData = new ComicData();
                        comicData.contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                        comicData.contentname = cursor.getString(cursor.getColumnIndex("contentname"));
                        comicData.type = cursor.getInt(cursor.getColumnIndex("type"));
                        comicData.chapterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                        // Outside the local view, the reported chapter is the last-played one when
                        // present. A row with chapterid c1 and lastplaychapterid c5 yields c5 for
                        // type 2 but c1 for type 1, and an empty or null last-played value keeps
                        // chapterid.
                        if (type != 1)
                        {
                            String last = cursor.getString(cursor.getColumnIndex("lastplaychapterid"));
                            if (last != null && last.length() > 0)
                                comicData.chapterid = last;
                        }
                        // Any nonzero stored flag counts as true, here and for recom below.
                        if (cursor.getInt(cursor.getColumnIndex("favorite")) == 0)
                        {
                            comicData.favorite = false;
                        }
                        else
                        {
                            comicData.favorite = true;
                        }
                        if (cursor.getInt(cursor.getColumnIndex("recom")) == 0)
                        {
                            comicData.recom = false;
                        }
                        else
                        {
                            comicData.recom = true;
                        }

                        list.add(comicData);
                    }
                }

                return list;
            }
            catch (Exception ex)
            {
                AspLog.v(DBName, "getCartoonByType " + type + " exception!");
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }

            return list;
        }
    }

    /**
     * Returns all bookmarks newest first; after a failure it returns whatever was read before it,
     * possibly an empty list.
     */
    public Vector<CartoonBookmark> getCartoonBookmark()
    {
        synchronized (DBName)
        {
            Cursor cursor = null;
            Vector<CartoonBookmark> list = new Vector<CartoonBookmark>();
            try
            {
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(ComicDbParams.COMIC_BOOKMARK_URI, null, null, null, "bookmarktime DESC ");
                if ((null != cursor) && (0 < cursor.getCount()))
                {
                    CartoonBookmark CartoonBookmark;
                    while (cursor.moveToNext())
                    {
                        CartoonBookmark = new CartoonBookmark();
                        CartoonBookmark.contentId = cursor.getString(cursor.getColumnIndex("contentid"));
                        CartoonBookmark.contentName = cursor.getString(cursor.getColumnIndex("contentname"));
                        CartoonBookmark.type = cursor.getInt(cursor.getColumnIndex("type"));
                        CartoonBookmark.time = cursor.getLong(cursor.getColumnIndex("bookmarktime"));
                        CartoonBookmark.chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
                        CartoonBookmark.chapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
                        CartoonBookmark.pageNum = cursor.getInt(cursor.getColumnIndex("pagenum"));

                        list.add(CartoonBookmark);
                    }
                }
                return list;
            }
            catch (Exception ex)
            {
                AspLog.v(DBName, "getCartoonBookmark exception!");
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Builds a one-item XML description of the first matching row, or returns null when no row
     * matches or the query fails. With isBookMark true, the chapterId element carries the stored
     * chapterid; otherwise it carries lastplaychapterid, which is empty for rows created by
     * addLocalCartoon or addFavorCartoon.
     */
    public String getCartoonXML(String contentId , boolean isBookMark )
    {
        synchronized (DBName)
        {
            Cursor cursor = null;
            String xmlString= null;
            try
            {
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = ComicDbParams.LOCALCOMIC_URI;
                cursor = contentResolver.query(uri, null, "contentid=?", new String[] { contentId }, null);
                if ((null != cursor) && (0 < cursor.getCount()))
                {
                    if(cursor.moveToNext())
                    {
                        
                    String lastPlayChapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
                    if(!isBookMark)
                    {
                        lastPlayChapterId = cursor.getString(cursor.getColumnIndex("lastplaychapterid"));
                    }
                    // Null text columns become empty strings so that htmlEncode always receives a
                    // string.
                    if(lastPlayChapterId == null)
                        lastPlayChapterId = "";
                    String contentName = cursor.getString(cursor.getColumnIndex("contentname"));
                    if(contentName == null)
                        contentName = "";
                    // Values are escaped before being concatenated into the markup.
                    String  xml = "<root>"
                     + "<item>"
                     + "<contentCode>" + TextUtils.htmlEncode(toNonNullString(contentId)) + "</contentCode>"
                     + "<name>"
                     + TextUtils.htmlEncode(contentName) 
                     + "</name>"
                     + "<chapterId>"
                     + TextUtils.htmlEncode(lastPlayChapterId)
                     + "</chapterId>"
                     + "<chapter>" +   cursor.getInt(cursor.getColumnIndex("chapter")) + "</chapter>"
                     +"<pageNum>"+cursor.getInt(cursor.getColumnIndex("pagenum"))+"</pageNum>"
                     +"<type>"+cursor.getInt(cursor.getColumnIndex("type"))+"</type>"         
                     + "</item>"
                     + "</root>";
                    
                    xmlString = xml;
                    }
                }
               
            }
            catch (Exception ex)
            {
                AspLog.v(DBName, "getLastPlayChapter " + contentId + " exception!");
                
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return xmlString;
        }
    }

    /**
     * Returns lastplaychapterid of the first matching row. The result is null when there is no
     * row, when the column is null, or when the query throws, so callers must handle null.
     */
    public String getLastPlayChapter(String contentId)
    {
        synchronized (DBName)
        {
            Cursor cursor = null;
            String lastPlayChapterId= null;
            try
            {
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = ComicDbParams.LOCALCOMIC_URI;
                cursor = contentResolver.query(uri, null, "contentid=?", new String[] { contentId }, null);
                if ((null != cursor) && (0 < cursor.getCount()))
                {
                    if(cursor.moveToNext())
                    {
                    lastPlayChapterId = cursor.getString(cursor.getColumnIndex("lastplaychapterid"));
                    }
                }
               
            }
            catch (Exception ex)
            {
                AspLog.v(DBName, "getLastPlayChapter " + contentId + " exception!");
                
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return lastPlayChapterId;
        }
    }
    
    /**
     * Monitor for the played-progress methods only; comic and bookmark methods lock on DBName, so
     * the two groups can run at the same time.
     */
    private static Object lock = new Object();
    
    /**
     * 插入一条记录
     * 
     * @param data
     * @return int
     */
    public int insertPlayedCartoon(PlayedData data)
    {
        // The count check and the insert sit in one critical section, so two callers using this
        // lock cannot both insert the same contentcode, chapterid and playedtype key.
        synchronized (lock)
        {
            // If the key is already present, 0 is returned without writing; a failed count query
            // also yields 0 and lets the insert go ahead.
            if (queryCountPlayedCartoonUnLocked(data) <= 0)
            {
                try
                {
                    AspLog.d(DBName, "insert playedData");
                    Uri uri = ComicDbParams.COMIC_PLAYED_URI;
                    ContentResolver contextResolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    // Columns are filled only when data and its nested data exist. Null text
                    // values are stored as empty strings, which match the empty strings that
                    // getPlayedCartoonSelectionArgs binds for nulls.
                    if (data != null && data.data != null) {
                        values.put("contentcode", toNonNullString(data.data.contentCode));
                        values.put("name", toNonNullString(data.data.name));
                        values.put("chapterid", toNonNullString(data.data.chapterId));
                        values.put("chapter", toNonNullString(data.data.chapter));
                        values.put("pagenum", toNonNullString(data.data.pageNum));
                        values.put("type", toNonNullString(data.data.type));
                        values.put("watched", data.watched);
                        values.put("total", data.total);
                        values.put("playedtype", data.played_type);
                        values.put("localfile", toNonNullString(data.localFile));
                    }
                    Uri dbUri = contextResolver.insert(uri, values);
                    // 1 means the provider returned a row Uri; a null Uri falls through to 0.
                    if (dbUri != null)
                    {
                        return 1;
                    }
                }
                catch (Exception ex)
                {
                    AspLog.d(DBName, ex.getMessage());
                }
            }
            return 0;
        }
    }

    /**
     * 更新记录
     * 
     * @param data
     * @param values
     * @return int
     */
    public int updatePlayedCartoon(PlayedData data, ContentValues values)
    {
        synchronized (lock)
        {

            // Applies values to rows matching the contentcode, chapterid and playedtype of data
            // and returns the provider's changed-row count. Null values or a thrown exception give
            // 0, the same result as no matching row.
            if (values != null)
            {
                try
                {
                    String where = getPlayedCartoonSelection(data);
                    String[] whereArgs = getPlayedCartoonSelectionArgs(data);
                    Uri uri = ComicDbParams.COMIC_PLAYED_URI;
                    ContentResolver contentResolver = context.getContentResolver();
                    int count = contentResolver.update(uri, values, where, whereArgs);
                    return count;

                }
                catch (Exception ex)
                {
                    AspLog.d(DBName, ex.getMessage());
                }

            }
            return 0;
        }
    }

    /**
     * 根据本地文件查询
     * 
     * @param localFile
     * @return PlayedData
     */
    public PlayedData queryPlayedCartoonByLocalFile(String localFile)
    {
        PlayedData info = null;

        // An empty or null path returns null without locking or querying.
        if (!TextUtils.isEmpty(localFile))
        {
            synchronized (lock)
            {

                Cursor cursor = null;
                String where = "playedtype=? AND localfile=?";
                // Only rows with playedtype 1 are searched and only the first match is read, so
                // among duplicates the provider's row order decides.
                String[] whereArgs = new String[] { Integer.toString(1), localFile };

                try
                {
                    Uri uri = ComicDbParams.COMIC_PLAYED_URI;
                    ContentResolver contentResolver = context.getContentResolver();
                    cursor = contentResolver.query(uri, null, where, whereArgs, null);
                    if (cursor != null)
                    {
                        if (cursor.moveToNext())
                        {
                            info = new PlayedData();
                            readPlayedData(info, cursor);
                        }
                    }
                }
                catch (Exception ex)
                {
                    AspLog.d(DBName, ex.getMessage());
                }
                finally
                {
                    closeCursor(cursor);
                }
            }
        }
        return info;
    }

    /**
     * 查询记录
     * 
     * @param contentcode
     * @param chapter
     * @param played_type
     * @return PlayedData
     */
    public PlayedData queryPlayedCartoon(String contentcode, String chapter, int played_type)
    {
        PlayedData info = null;
        // A throwaway probe carries the key into the shared selection helpers. The chapter
        // argument is matched against the chapterid column, and the probe's nested data must
        // already exist because it is written at once.
        PlayedData data = new PlayedData();
        data.data.contentCode = contentcode;
        data.data.chapterId = chapter;
        data.played_type = played_type;
        // The selection is built before taking the lock because it reads only the arguments.
        String where = getPlayedCartoonSelection(data);
        String[] whereArgs = getPlayedCartoonSelectionArgs(data);

        synchronized (lock)
        {

            Cursor cursor = null;
            try
            {
                Uri uri = ComicDbParams.COMIC_PLAYED_URI;
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(uri, null, where, whereArgs, null);
                if (cursor != null)
                {
                    // Only the first matching row is returned; null means no match or a failed
                    // query.
                    if (cursor.moveToNext())
                    {
                        info = new PlayedData();
                        readPlayedData(info, cursor);
                    }
                }
            }
            catch (Exception ex)
            {
                AspLog.d(DBName, ex.getMessage());
            }
            finally
            {
                closeCursor(cursor);
            }
        }
        return info;
    }

    /**
     * 查询所有播放记录
     * 
     * @return Vector<PlayedData>
     */
    public Vector<PlayedData> queryAllPlayedComic()
    {
        // Reads every played-progress row in provider order. It takes no lock and catches no
        // exceptions, so a failing query or read reaches the caller; once a cursor is obtained,
        // the finally block still closes it.
        Vector<PlayedData> vector = new Vector<PlayedData>();

        Cursor cursor = context.getContentResolver().query(ComicDbParams.COMIC_PLAYED_URI, null, null, null, null);
        try
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    PlayedData data = new PlayedData();
                    readPlayedData(data, cursor);
                    vector.add(data);
                }
            }
        }
        finally
        {
            closeCursor(cursor);
        }
        return vector;
    }

    /**
     * Copies the current cursor row into data, whose nested data must already exist. chapter,
     * pagenum and type come back as strings and watched and total as longs, matching how
     * insertPlayedCartoon wrote them.
     */
    private static void readPlayedData(PlayedData data, Cursor cursor)
    {
        data.data.contentCode = cursor.getString(cursor.getColumnIndex("contentcode"));
        data.data.name = cursor.getString(cursor.getColumnIndex("name"));
        data.data.chapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
        data.data.chapter = cursor.getString(cursor.getColumnIndex("chapter"));
        data.data.pageNum = cursor.getString(cursor.getColumnIndex("pagenum"));
        data.data.type = cursor.getString(cursor.getColumnIndex("type"));
        data.watched = cursor.getLong(cursor.getColumnIndex("watched"));
        data.total = cursor.getLong(cursor.getColumnIndex("total"));
        data.played_type = cursor.getInt(cursor.getColumnIndex("playedtype"));
        data.localFile = cursor.getString(cursor.getColumnIndex("localfile"));
    }

    /**
     * 查询数量，不加锁
     * 
     * @param data
     * @return int
     */
    public int queryCountPlayedCartoonUnLocked(PlayedData data)
    {
        // Takes no lock itself; insertPlayedCartoon calls it while holding lock, which keeps the
        // count and the insert together. Returns the number of rows with the same key, or 0 on
        // failure.
        Cursor cursor = null;
        String where = getPlayedCartoonSelection(data);
        String[] whereArgs = getPlayedCartoonSelectionArgs(data);
        int count = 0;
        try
        {
            Uri uri = ComicDbParams.COMIC_PLAYED_URI;
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, null, where, whereArgs, null);
            if (cursor != null)
            {
                count = cursor.getCount();
            }
        }
        catch (Exception ex)
        {
            AspLog.d(DBName, ex.getMessage());
        }
        finally
        {
            closeCursor(cursor);
        }
        return count;
    }

    /**
     * A fixed clause whose three placeholders line up, in order, with the content code, chapter id
     * and played type from getPlayedCartoonSelectionArgs; data is not consulted.
     */
    public String getPlayedCartoonSelection(PlayedData data)
    {
        return "contentcode=? AND chapterid=? AND playedtype=?";
    }

    /**
     * Null fields become empty strings and played_type becomes its decimal text, so code A1, a
     * null chapter and type 1 give A1, an empty string and 1. Returns null when data or its nested
     * data is missing.
     */
    public String[] getPlayedCartoonSelectionArgs(PlayedData data)
    {
        return (data != null && data.data != null)
                ? new String[] { toNonNullString(data.data.contentCode), toNonNullString(data.data.chapterId),
                        Integer.toString(data.played_type) }
                : null;
    }

    /**
     * Maps null to an empty string and anything else to its toString text; it is used both for
     * stored values and for selection arguments, so the two agree.
     */
    private static String toNonNullString(Object obj)
    {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Null-tolerant close for the played-progress queries, whose cursor may never have been
     * assigned.
     */
    private static void closeCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            cursor.close();
        }
    }

}
