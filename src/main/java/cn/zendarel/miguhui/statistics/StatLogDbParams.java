/*
 * Holds the database name, schema version, table names and the content URIs that StatLogDBTool
 * addresses. The URIs start on the bare base authority and are rebuilt by initURI from a context.
 */
package cn.zendarel.miguhui.statistics;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class StatLogDbParams {
    public final static String DB_NAME = "statlog.db";

    public static final int STATLOG_DB_VERSION = 2;

    public static final String TABLE_LOG = "log";
    public static final String TABLE_LOG_CFG = "log_cfg";
    public static final String TABLE_LOG_MARKET = "log_market";

    private static final String BASE_AUTHORITY = "statlog";
    /**
     * Mutable, along with the three URIs below, so initURI can retarget every caller that reads
     * them afterwards.
     */
    public static String AUTHORITY = BASE_AUTHORITY;

    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_LOG);
    public static Uri CFG_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_LOG_CFG);
    public static Uri MARKET_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_LOG_MARKET);

    /**
     * The authority is rebuilt first because each table URI is built from it. Until this runs, the
     * URIs use the plain base authority.
     */
    public static void initURI(Context ctx) {
        AUTHORITY = UriBuilder.buildAuthority(ctx, BASE_AUTHORITY);
        CONTENT_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_LOG);
        CFG_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_LOG_CFG);
        MARKET_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_LOG_MARKET);
    }
}
