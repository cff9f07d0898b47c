package elmero.download.db;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class DbParams {

    public static String AUTHORITY = "elmero.download.mgr";
    public static Uri NETBLACKLIST_URI = Uri.parse("content://"
            + AUTHORITY + "/netblacklist");
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/dwn_task");

    public static final int DOWNLOAD_DB_VERSION = 1;
    // 数据库名称
    public static final String DB_NAME = "download.db";
    // 下载信息表名称
    public final static String TABLE_DOWNLOAD = "dwn_task";

    public final static String TABLE_NETBLACKLIST = "netblacklist";
    /**
     * Replaces the fixed "elmero.download.mgr" authority and both URIs with ones built from
     * the context. Until this runs, callers see the static defaults, so call it before any URI is
     * handed out.
     */
    public static void initURI(Context c){
        AUTHORITY =UriBuilder.buildAuthority(c, "elmero.download.mgr");
        NETBLACKLIST_URI = UriBuilder.buildUri("content://",
                AUTHORITY, TABLE_NETBLACKLIST);

        CONTENT_URI = UriBuilder.buildUri("content://", AUTHORITY,
                TABLE_DOWNLOAD);
    }
}
