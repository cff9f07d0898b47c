/*
 * Holds the reader database name, version, table names and the content URIs built from the
 * authority. The URIs start from a fixed authority string. initURI first rebuilds the authority
 * through UriBuilder from a Context, then rebuilds both URIs from it, so code that reads them
 * before that call gets the defaults.
 */
package cn.zendarel.reader.provider;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class DbParams {

    /**
     * Not final, because initURI replaces it, and LOCALBOOK_URI and BOOKMARK_URI are derived from
     * it.
     */
    public static String AUTHORITY = "cn.zendarel.reader";
    
    public static final String DATABASE_NAME = "reader.database";
    public static final int    DATABASE_VERSION = 1;

    public static final String TABLE_LOCALBOOK = "local_book";
    public static final String TABLE_BOOKMARK = "bookmark";
    public static final String TABLE_USERLABEL = "userlabel";
    public static final String PREF_NAME = "migu.reader";
    
    public static Uri LOCALBOOK_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_LOCALBOOK);
    public static Uri      BOOKMARK_URI      = Uri.parse("content://" + AUTHORITY + "/" + TABLE_BOOKMARK);
    public static void initURI(Context con){
        AUTHORITY = UriBuilder.buildAuthority(con, "cn.zendarel.reader");
        LOCALBOOK_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_LOCALBOOK);
        BOOKMARK_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_BOOKMARK);
    }
}
