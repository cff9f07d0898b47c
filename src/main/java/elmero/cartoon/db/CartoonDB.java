/*
 * Keeps a comic library in content-provider tables through a single shared instance. The tables
 * hold shelf entries with local, favorite and recommended flags, bookmarks, cover-icon URLs, and
 * per-chapter play records. The add methods look up a shelf row by content id and then either
 * update some of its columns or insert a new row through insertCartoonRow. Queries map cursor rows
 * into CartoonData, CartoonBookmark or PlayedData objects and close each cursor in finally blocks.
 * Most play-record methods serialize on one static lock, so that insertPlayedCartoon can check for
 * an existing record and then insert without another locked call getting in between.
 */
package elmero.cartoon.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Vector;

import elmero.cartoon.data.PlayedData;
import elmero.util.AspLog;
import elmero.video.db.VideoDbMarker;

public class CartoonDB {
    /**
     * Used only to get the ContentResolver for every query, insert, update and delete.
     */
    private Context context;
    /**
     * Created on the first getInstance call; later calls return it unchanged, even when they pass
     * a different Context.
     */
    private static CartoonDB instance = null;
    
    /**
     * getCartoonByType has its own filters only for TYPE_LOCAL, TYPE_FAVOR and TYPE_ONLINE;
     * TYPE_ALL, TYPE_BOOKMARK and any other value return every shelf row.
     */
    public final static int TYPE_ALL = 0;
    public final static int TYPE_LOCAL = 1;
    public final static int TYPE_FAVOR = 2;
    public final static int TYPE_BOOKMARK = 3;
    public final static int TYPE_ONLINE = 4;
    
    public final static String DBName = "CARTOONDB";

    private CartoonDB(Context context) {
        this.context = context;
    }

    public static CartoonDB getInstance(Context context){
        if(instance == null){
            instance = new CartoonDB(context);
        }
        return instance;
    }

    /**
     * Plain holder for one bookmark row, filled by getCartoonBookmark; time is the bookmarktime
     * column in milliseconds from System.currentTimeMillis.
     */
    public static class CartoonBookmark{
        public String contentId;
        public String contentName;
        public int type;
        public long time;
        public int chapter;
        public String chapterId;
        public int pageNum;
    }


    /**
     * Every row inserted here starts with local=1, favorite=0, recom=0, pagenum 0 and an empty
     * lastplaychapterid, with updatetime set to now. Callers that need other values update the row
     * afterwards. A null resolver makes this a silent no-op.
     */
    private static void insertCartoonRow(ContentResolver resolver, String contentId, String contentName, int type, String chapterId, int chapter) {
        if (resolver != null) {
            ContentValues cv = null;
            cv = new ContentValues();
            cv.put("contentid", contentId);
            cv.put("contentname", contentName);
            cv.put("chapterid", chapterId);
            cv.put("chapter", chapter);
            cv.put("type", type);
            cv.put("pagenum", 0);
            cv.put("lastplaychapterid", "");
            cv.put("local", 1);
            cv.put("favorite", 0);
            cv.put("updatetime", System.currentTimeMillis());
            cv.put("recom", 0);
            resolver.insert(CartoonDbParams.LOCAL_CARTOON_URI, cv);
        }
    }

    /**
     * Upserts the shelf row for contentId. If a row exists, it sets local=1 and updates chapter,
     * chapterid, pagenum and updatetime. If none exists, it inserts a fresh row. Returns true
     * after either path and false only when an exception is caught and logged.
     */
    public boolean addLocalCartoon(String contentId, String contentName, int type, String chapterId, int chapter, int pageNum){
        Cursor cursor = null;
        try
        {
            ContentResolver resolver = context.getContentResolver();

            cursor = resolver.query(CartoonDbParams.LOCAL_CARTOON_URI, null,
                    "contentid=?",
                    new String[]{contentId}, null);
            // A non-null cursor with at least one row means the content is already on the shelf,
            // so only the chosen columns are overwritten and the other flags, such as favorite,
            // are kept.
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues cv = null;
                // ContentValues would store null here; substituting empty strings keeps chapterid
                // non-null in the update.
                if (chapterId == null) {
                    chapterId = "";
                }
                if (contentId == null) {
                    contentId = "";
                }
                cv = new ContentValues();
                cv.put("local", 1);
                cv.put("chapterid", chapterId);
                cv.put("chapter", chapter);
                cv.put("pagenum", pageNum);
                cv.put("updatetime", System.currentTimeMillis());
                String where = "contentid = ?";
                resolver.update(CartoonDbParams.LOCAL_CARTOON_URI, cv, where, new String[]{contentId});
            } else {
                // The insert path ignores pageNum, because insertCartoonRow always writes pagenum
                // 0.
                insertCartoonRow(resolver, contentId, contentName, type, chapterId, chapter);
            }
            return true;
        }
        catch(Exception e){
            AspLog.v("CartoonDB", "addLocalCartoon exception");
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * Inserts a row without first looking for an existing one, and always reports true; pageNum is
     * not used.
     */
    public boolean addRecommendCartoon(String contentId, String contentName, int type, String chapterId, int chapter, int pageNum){
        ContentResolver resolver = context.getContentResolver();      
        insertCartoonRow(resolver, contentId, contentName, type, chapterId, chapter);
        return true;
    }

    /**
     * Same lookup-then-update-or-insert pattern as addLocalCartoon, but an existing row gets
     * favorite=1 and keeps its local flag and chapterid. Returns false only on a caught exception.
     */
    public boolean addFavorCartoon(String contentId, String contentName, int type, String chapterId, int chapter, int pageNum){
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try
        {
            cursor = resolver.query(CartoonDbParams.LOCAL_CARTOON_URI, null,
                    "contentid=?",new String[]{contentId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues cv = null;
                cv = new ContentValues();
                cv.put("favorite", 1);
                cv.put("chapter", chapter);
                cv.put("pagenum", pageNum);
                cv.put("updatetime", System.currentTimeMillis());
                String where = "contentid = ?";
                resolver.update(CartoonDbParams.LOCAL_CARTOON_URI, cv, where, new String[]{contentId});
            } else {
                insertCartoonRow(resolver, contentId, contentName, type, chapterId, chapter);
            }
            return true;
        }
        catch(Exception e){
            AspLog.v("CartoonDB", "addFavorCartoon exception");        
            e.printStackTrace();
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }
    
    
    /**
     * Always inserts a new bookmark row, so repeated calls for the same page create several rows.
     * The row is stamped with bookmarktime, which getCartoonBookmark sorts on.
     */
    public boolean addBookmark(String contentId, String contentName, int type, String chapterId, int chapter, int pageNum){
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = null;
        cv = new ContentValues();
        cv.put("contentid", contentId);
        cv.put("contentname", contentName);
        cv.put("chapter", chapter);
        cv.put("chapterid", chapterId);
        cv.put("pagenum", pageNum);
        cv.put("type", type);
        cv.put("bookmarktime", System.currentTimeMillis());
        resolver.insert(CartoonDbParams.CARTOON_BOOKMARK_URI, cv);
        return true;
    }
    
    /**
     * Records reading progress. An existing row gets lastplaychapterid, chapter, pagenum, a fresh
     * contentname and updatetime, and has recom cleared to 0. chapterid is left as it was, so the
     * first chapter and the last-read chapter stay separate for getCartoonXML.
     */
    public boolean addPlayedCartoon(String contentId, String contentName, int type,String chapterId, int chapter, int pageNum){
    	  
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try
        {
            cursor = resolver.query(CartoonDbParams.LOCAL_CARTOON_URI, null,
                    "contentid=?",
                    new String[]{contentId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues cv = null;
                cv = new ContentValues();
                cv.put("lastplaychapterid", chapterId);
                cv.put("chapter", chapter);
                cv.put("pagenum", pageNum);
                
                cv.put("contentname", contentName);
                cv.put("updatetime", System.currentTimeMillis());
                cv.put("recom", 0);
                String where = "contentid = ?";
                resolver.update(CartoonDbParams.LOCAL_CARTOON_URI, cv, where, new String[]{contentId});
            } else {
                // With no row yet, chapterId goes into chapterid, and lastplaychapterid stays
                // empty until a later call updates it.
                insertCartoonRow(resolver, contentId, contentName, type, chapterId, chapter);
            }
            return true;
        }
        catch(Exception e){
        	AspLog.v("CartoonDB", "addOnlineCartoon exception");
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }
    
    public void renameCartoon(String contentId, String newName){

        // Either argument being null ends the call before any database access.
        if(contentId == null || newName == null){
            return ;
        }
        
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = null;
        cv = new ContentValues();
        cv.put("contentname", newName);
        String where = "contentid =?";
        resolver.update(CartoonDbParams.LOCAL_CARTOON_URI, cv, where, new String[]{contentId});
    
    }
   
    
    
    /**
     * pageNum is appended as an int literal, while contentId goes in as a bound argument. For
     * example, contentId "X" and pageNum 7 delete bookmark rows where contentid='X' and pageNum =
     * 7.
     */
    public void delCartoonBookmark(String contentId, int pageNum){
        ContentResolver resolver = context.getContentResolver();
        String where = "contentid =? and pageNum = "+  pageNum ;
        resolver.delete(CartoonDbParams.CARTOON_BOOKMARK_URI, where, new String[]{contentId});
    }
    
    /**
     * Removes only the shelf row; bookmark, picture and play-record rows for the same id are kept.
     */
    public void delCartoon(String contentId){
        ContentResolver resolver = context.getContentResolver();
        String where = "contentid =?";
        resolver.delete(CartoonDbParams.LOCAL_CARTOON_URI, where, new String[]{contentId});
    }
    
    /**
     * Reads shelf rows newest-first by updatetime, filtered by type. The result is an empty
     * Vector, never null, when there are no rows or when an exception is caught.
     */
    public Vector<CartoonData> getCartoonByType(int type){
        Cursor cursor = null;
        Vector<CartoonData> cv = new Vector<CartoonData>();
        ContentResolver resolver = context.getContentResolver();
        try
        {
            // TYPE_ONLINE selects rows whose local flag is anything other than 1, which is the
            // opposite of the TYPE_LOCAL filter.
            if(type == TYPE_LOCAL){
                cursor = resolver.query(CartoonDbParams.LOCAL_CARTOON_URI, null,
                        "local=?", new String[]{"1"},
                        "updatetime DESC ");
            }else if(type == TYPE_FAVOR){
                cursor = resolver.query(CartoonDbParams.LOCAL_CARTOON_URI, null,
                        "favorite=?", new String[]{"1"},
                        "updatetime DESC ");
            }else if(type == TYPE_ONLINE){
                cursor = resolver.query(CartoonDbParams.LOCAL_CARTOON_URI, null,
                        "local<>?", new String[]{"1"},
                        "updatetime DESC ");
            }else{
                cursor = resolver.query(CartoonDbParams.LOCAL_CARTOON_URI, null,
                        null, null,
                        "updatetime DESC ");
            }
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    CartoonData cd = new CartoonData();
                    cd.contentId = cursor.getString(cursor.getColumnIndex("contentid"));
                    cd.contentName = cursor.getString(cursor.getColumnIndex("contentname"));
                    cd.type = cursor.getInt(cursor.getColumnIndex("type"));
                    cd.chapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
                    // Outside the local view, a non-empty lastplaychapterid replaces chapterid.
                    // For example, with chapterid "c1" and lastplaychapterid "c5", TYPE_FAVOR
                    // yields "c5", while TYPE_LOCAL yields "c1".
                    if(type != CartoonDB.TYPE_LOCAL){
                        String last = cursor.getString(cursor.getColumnIndex("lastplaychapterid"));
                        if(last != null && last.length()>0)
                            cd.chapterId = last;
                    }
                    // Integer flags are mapped so that 0 is false and any other value is true.
                    if(cursor.getInt(cursor.getColumnIndex("favorite")) == 0){
                        cd.favorite = false;
                    }else{
                        cd.favorite = true;
                    }
                    if(cursor.getInt(cursor.getColumnIndex("recom")) == 0){
                        cd.recom = false;
                    }else{
                        cd.recom = true;
                    }
                    cv.add(cd);
                }
            }
        }
        catch(Exception e){
            AspLog.v("CartoonDB", "getCartoonByType " + type +" exception!");
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return cv;
    }
    
    /**
     * Returns every bookmark, newest bookmarktime first; the result is empty, never null, when
     * there are none or when a query error occurs.
     */
    public Vector<CartoonBookmark> getCartoonBookmark(){
        Cursor cursor = null;
        Vector<CartoonBookmark> cv = new Vector<CartoonBookmark>();
        ContentResolver resolver = context.getContentResolver();
        try
        {
            cursor = resolver.query(CartoonDbParams.CARTOON_BOOKMARK_URI, null, null,
                    null,"bookmarktime DESC ");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    CartoonBookmark cb = new CartoonBookmark();
                    cb.contentId = cursor.getString(cursor.getColumnIndex("contentid"));
                    cb.contentName = cursor.getString(cursor.getColumnIndex("contentname"));
                    cb.type = cursor.getInt(cursor.getColumnIndex("type"));
                    cb.time = cursor.getLong(cursor.getColumnIndex("bookmarktime"));
                    cb.chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
                    cb.chapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
                    cb.pageNum = cursor.getInt(cursor.getColumnIndex("pagenum"));
                    cv.add(cb);
                }
            }
        }
        catch(Exception e){
            AspLog.v("CartoonDB", "getCartoonBookmark exception!");
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return cv;
    }
    
    /**
     * Builds a one-item XML string from the shelf row, or returns null when there is no row or an
     * exception occurs. isFirstChapter chooses chapterid when true and lastplaychapterid when
     * false; a null chapter id or name becomes an empty string.
     */
    public String getCartoonXML(String contentId, boolean isFirstChapter) {
        ContentResolver resolver = context.getContentResolver();
        
        String xml = null;
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(CartoonDbParams.LOCAL_CARTOON_URI, null,
                    "contentid=?",
                    new String[]{contentId}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                String chapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
                if (!isFirstChapter) {
                    chapterId = cursor.getString(cursor.getColumnIndex("lastplaychapterid"));
                }
                if(chapterId == null){
                    chapterId = "";
                }
                String contentName = cursor.getString(cursor.getColumnIndex("contentname"));
                if(contentName == null){
                    contentName = "";
                }
                // Values are inserted as raw text. For example, id "A1", name "Tom", chapterId
                // "c5", chapter 3, pagenum 0 and type 2 give
                // <root><item><contentCode>A1</contentCode><name>Tom</name><chapterId>c5</chapterId><chapter>3</chapter><pageNum>0</pageNum><type>2</type></item></root>.
                xml = "<root><item><contentCode>" + contentId + "</contentCode><name>" + contentName
                        + "</name><chapterId>" + chapterId + "</chapterId>" +
                        "<chapter>" + cursor.getInt(cursor.getColumnIndex("chapter"))
                        + "</chapter><pageNum>" + cursor.getInt(cursor.getColumnIndex("pagenum")) + "</pageNum><type>" + cursor.getInt(cursor.getColumnIndex("type"))
                        + "</type></item></root>";
            }
        }
        catch(Exception e){
            AspLog.v("CartoonDB", "getLastPlayChapter " + contentId + " exception!");
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
       return xml;  
    }

    /**
     * Returns null when no row matches or on an exception. A row created by insertCartoonRow and
     * never updated by addPlayedCartoon returns an empty string.
     */
    public String getLastPlayChapter(String contentId) {
        ContentResolver resolver = context.getContentResolver();
        String chapterId = null;
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(CartoonDbParams.LOCAL_CARTOON_URI, null,
                    "contentid=?",
                    new String[]{contentId}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {  
                chapterId = cursor.getString(cursor.getColumnIndex("lastplaychapterid"));
            }
        }
        catch(Exception e){
            AspLog.v("CartoonDB", "getLastPlayChapter " + contentId + " exception!");
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return chapterId; 
    }
    
    /**
     * Returns the stored iconurl for the first matching row, or null when none is found or the
     * query fails.
     */
    public String getCartoonPic(String contentId){
        ContentResolver resolver = context.getContentResolver();
        String iconUrl = null;
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(CartoonDbParams.CARTOON_PIC_URI, null, "contentid=?", new String[]{contentId}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {   
                iconUrl = cursor.getString(cursor.getColumnIndex("iconurl"));
            }
        }
        catch(Exception e){
            AspLog.v("CartoonDB", "getCartoonPic " + contentId +" exception!");
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return iconUrl;  
    }
    
    public void delCartoonPic(String contentId) {
        ContentResolver resolver = context.getContentResolver();
        String where = "contentid =?";
        resolver.delete(CartoonDbParams.CARTOON_PIC_URI, where, new String[]{contentId});
    }
    
    /**
     * Inserts without checking for an existing row, so calling it twice stores two rows for the
     * same id; getCartoonPic then reads whichever row the cursor returns first.
     */
    public void addCartoonPic(String contentId, String iconUrl) {
        if(contentId == null || iconUrl == null){
            return ;
        }
        ContentResolver resolver = context.getContentResolver();
    
        ContentValues cv = null;
        try
        {
            cv = new ContentValues();
            cv.put("contentid", contentId);
            cv.put("iconurl", iconUrl);
            resolver.insert(CartoonDbParams.CARTOON_PIC_URI, cv);
        }
        catch(Exception e){
            AspLog.v("CartoonDB", "addCartoonPic " + contentId + " exception!");
        }
    }

    /**
     * Returns 1 only when the resolver returns a non-null Uri. It returns 0 when a record with the
     * same content code, chapter id and played type already exists, when the insert fails, or when
     * an exception is caught.
     */
    public int insertPlayedCartoon(PlayedData pd) {
        synchronized (lock) {
            // Doing the count and the insert under the same lock keeps two threads from both
            // seeing zero matches and inserting the same key twice.
            if (queryCountPlayedCartoonUnLocked(pd) > 0) {
                return 0;
            }
            
            try {
                AspLog.d("CartoonDB", "insert playedData");
                ContentResolver resolver = context.getContentResolver();
                Uri url = CartoonDbParams.CARTOON_PLAYED_URI;

                ContentValues values = new ContentValues();
                if (pd != null && pd.data != null) {
                    // Nullable fields are stored as empty strings; getPlayedCartoonSelectionArgs
                    // converts nulls the same way, so a record with a null chapterId can still be
                    // found again by its key.
                    values.put("contentcode", toStringOrEmpty(pd.data.contentCode));
                    values.put("name", toStringOrEmpty(pd.data.name));
                    values.put("chapterid", toStringOrEmpty(pd.data.chapterId));
                    values.put("chapter", toStringOrEmpty(pd.data.chapter));
                    values.put("pagenum", toStringOrEmpty(pd.data.pageNum));
                    values.put("type", toStringOrEmpty(pd.data.type));
                    values.put("watched", pd.watched);
                    values.put("total", pd.total);
                    values.put("playedtype", pd.played_type);
                    values.put("localfile", toStringOrEmpty(pd.localFile));
                }

                Uri insertUri = resolver.insert(url, values);
                if (insertUri != null) {
                    return 1;
                }
            } catch (Exception e) {
                AspLog.d("CartoonDB", e.getMessage());
            }
            
            return 0;
        }
    }

    /**
     * Applies the caller's column values to the record matching pd's key and returns the
     * resolver's count of updated rows. It returns 0 when values is null or when an exception is
     * caught.
     */
    public int updatePlayedCartoon(PlayedData pd, ContentValues values) {
        synchronized (lock) {
            try {
                if (values != null) {
                    String selection = getPlayedCartoonSelection(pd);
                    String[] selectionArgs = getPlayedCartoonSelectionArgs(pd);
                    return context.getContentResolver().update(CartoonDbParams.CARTOON_PLAYED_URI, 
                            values, selection, selectionArgs);
                }
            } catch (Exception e) {
                AspLog.d("CartoonDB", e.getMessage());
            }
            return 0;
        }
    }
    
    /**
     * Looks up a record with playedtype 1 and the given local file path, returning the first match
     * or null. A null or empty path returns null without querying.
     */
    public PlayedData queryPlayedCartoonByLocalFile(String localfile){
        PlayedData newpd = null;
        if (!TextUtils.isEmpty(localfile)) {
            synchronized (lock) {
                Cursor cursor = null;
                String selection = "playedtype=? AND localfile=?";
                String selectionArgs[] = { Integer.toString(1), localfile };

                try {
                    cursor = context.getContentResolver().query(CartoonDbParams.CARTOON_PLAYED_URI,
                            null, selection, selectionArgs, null);

                    if (cursor != null && cursor.moveToNext()) {
                        newpd = new PlayedData();
                        readPlayedData(newpd, cursor);
                    }
                } catch (Exception e) {
                    AspLog.d("CartoonDB", e.getMessage());
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }

        return newpd;
    }
    
    /**
     * Builds a temporary PlayedData only to produce the same three-part key used by insert and
     * update, then returns the first matching record or null.
     */
    public PlayedData queryPlayedCartoon(String cartoonid, String chapterId, int played_type) {

        PlayedData newpd = null;

        PlayedData tmp = new PlayedData();
        // Assigning through tmp.data relies on a new PlayedData already holding a non-null data
        // object.
        tmp.data.contentCode = cartoonid;
        tmp.data.chapterId = chapterId;
        tmp.played_type = played_type;

        String selection = getPlayedCartoonSelection(tmp);
        String selectionArgs[] = getPlayedCartoonSelectionArgs(tmp);

        synchronized (lock) {
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(CartoonDbParams.CARTOON_PLAYED_URI, null, selection, selectionArgs, null);

                if (cursor != null && cursor.moveToNext()) {
                    newpd = new PlayedData();
                    readPlayedData(newpd, cursor);
                }
            } catch (Exception e) {
                AspLog.d("CartoonDB", e.getMessage());
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return newpd;
    }

    /**
     * Reads every play record in the provider's default order; it takes no lock and returns an
     * empty Vector when the table is empty.
     */
    public Vector<PlayedData> queryAllPlayedComic() {

        Vector<PlayedData> vpd = new Vector<PlayedData>();

        Cursor cursor = context.getContentResolver().query(CartoonDbParams.CARTOON_PLAYED_URI, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                PlayedData pd = new PlayedData();
                readPlayedData(pd, cursor);
                vpd.add(pd);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return vpd;
    }
    
    
    /**
     * Merges shelf rows with play records into one list. Shelf rows come first, except recommended
     * ones and ones with an empty id. A play record is added only when no shelf row has the same
     * content id and type.
     */
    public Vector<VideoDbMarker> queryAllPlayedCartoon(){
        Vector<VideoDbMarker> markers = new Vector<VideoDbMarker>();
        Vector<CartoonData> favorates = getCartoonByType(CartoonDB.TYPE_ALL);

        if (favorates != null) {
            for (CartoonData cd : favorates) {
                if (cd != null && !TextUtils.isEmpty(cd.contentId) && !cd.recom)
                    markers.add(cd);
            }
        }

        Vector<PlayedData> playeds = queryAllPlayedComic();

        for (PlayedData pd : playeds) {
            if (pd != null && pd.data != null && !TextUtils.isEmpty(pd.data.contentCode)) {
                boolean isAlreadyOnShelf = false;
                for (VideoDbMarker vm : markers) {
                    if (vm instanceof CartoonData) {
                        CartoonData cd_fav = (CartoonData) vm;
                        // Type is compared as text: shelf type 2 matches a played type of "2" but
                        // not "02", so the latter would appear twice.
                        if (cd_fav.contentId.equals(pd.data.contentCode)
                                && String.valueOf(cd_fav.type).equals(pd.data.type)) {
                            isAlreadyOnShelf = true;
                            break;
                        }
                    }
                }
                
                if(!isAlreadyOnShelf)
                    markers.add(pd);
            }
        }

        return markers;
    }
    
    /**
     * Copies one cursor row into pd. pd.data must already exist; every call site passes a newly
     * constructed PlayedData.
     */
    private static void readPlayedData(PlayedData pd, Cursor c) {

        pd.data.contentCode = c.getString(c.getColumnIndex("contentcode"));
        pd.data.name = c.getString(c.getColumnIndex("name"));
        pd.data.chapterId = c.getString(c.getColumnIndex("chapterid"));
        pd.data.chapter = c.getString(c.getColumnIndex("chapter"));
        pd.data.pageNum = c.getString(c.getColumnIndex("pagenum"));
        pd.data.type = c.getString(c.getColumnIndex("type"));
        pd.watched = c.getLong(c.getColumnIndex("watched"));
        pd.total = c.getLong(c.getColumnIndex("total"));
        pd.played_type = c.getInt(c.getColumnIndex("playedtype"));
        pd.localFile = c.getString(c.getColumnIndex("localfile"));
    }
    

    /**
     * Static, so every CartoonDB object shares it for play-record access; queryAllPlayedComic does
     * not use it.
     */
    private static Object lock = new Object();

    /**
     * Takes no lock itself, so a caller that acts on the count, as insertPlayedCartoon does, must
     * already hold lock. Returns 0 on a query error.
     */
    public int queryCountPlayedCartoonUnLocked(PlayedData pd) {
        int count = 0;
        String selection = getPlayedCartoonSelection(pd);
        String selectionArgs[] = getPlayedCartoonSelectionArgs(pd);

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(CartoonDbParams.CARTOON_PLAYED_URI, null, selection, selectionArgs, null);

            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            AspLog.d("CartoonDB", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * The same three placeholders for every input; pd is not read here, and the values come from
     * getPlayedCartoonSelectionArgs in the same order.
     */
    public String getPlayedCartoonSelection(PlayedData pd) {
        String selection = "contentcode=? AND chapterid=? AND playedtype=?";
        return selection;
    }

    /**
     * Gives values for content code, chapter id and played type, or null when pd or pd.data is
     * null. For example, code "A", null chapterId and played_type 1 give {"A", "", "1"}.
     */
    public String[] getPlayedCartoonSelectionArgs(PlayedData pd) {
        String selectionArgs[] = null;
        
        if (pd != null && pd.data != null) {
            selectionArgs = new String[]{toStringOrEmpty(pd.data.contentCode), 
                    toStringOrEmpty(pd.data.chapterId),
                    Integer.toString(pd.played_type)};

        }
        return selectionArgs;
    }

    /**
     * Used for both stored values and lookup arguments, so null fields are written and queried as
     * the same empty string.
     */
    private static String toStringOrEmpty(Object o) {
        return o == null ? "" : o.toString();
    }

}
