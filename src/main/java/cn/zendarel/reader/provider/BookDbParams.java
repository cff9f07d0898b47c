/*
 * Names the database, its version and its four tables, and builds a content URI for each table
 * under one authority. AUTHORITY and the URIs are mutable statics that start from a default
 * authority. initURI rebuilds them from a Context through UriBuilder. BookDBTool reads
 * BOOK_HISTORY_URI on each call, so it uses the rebuilt value once initURI has run.
 */
package cn.zendarel.reader.provider;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class BookDbParams {

    public static final String DB_NAME = "reader.db";
    /**
     * Raising this makes BookDbHelper.onUpgrade drop and recreate every table. Lowering it only
     * logs.
     */
    public static final int DB_VERSION = 100;
    
    // 本地书籍表
    public static final String TABLE_LOCALBOOK = "local_book"; 
    // 书签表
    public static final String TABLE_BOOKMARK = "bookmark";
    // 用户标注表
    public static final String TABLE_USERLABEL = "userlabel";
    //用户阅读记录
    public static final String TABLE_BOOK_HISTORY = "book_history";

    /**
     * Not final: initURI replaces it, and each URI below then has to be rebuilt from it.
     */
    public static String AUTHORITY = "elmero.reader";
    public static Uri LOCALBOOK_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_LOCALBOOK);
    public static Uri BOOKMARK_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_BOOKMARK);
    public static Uri USERLABEL_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_USERLABEL);
    public static Uri BOOK_HISTORY_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_BOOK_HISTORY);
    
    public static final String PREF_NAME = "elmero.reader";

    /**
     * 根据context重新构建AUTHORITY及各表的URI
     */
    public static void initURI(Context context) {
        // AUTHORITY is set first because the four URIs are built from the new value.
        AUTHORITY = UriBuilder.buildAuthority(context, "elmero.reader");
        LOCALBOOK_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_LOCALBOOK);
        BOOKMARK_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_BOOKMARK);
        USERLABEL_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_USERLABEL);
        BOOK_HISTORY_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_BOOK_HISTORY);
    }
}
