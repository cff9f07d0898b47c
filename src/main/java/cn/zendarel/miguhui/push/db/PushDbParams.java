/*
 * Holds the push database name and version and the content URIs for its three tables. The URIs
 * start out with the bare authority pushmgr. initURI swaps in an authority built for the given
 * context and rebuilds all three URIs, so code that reads these static fields must run after
 * initURI to see the final values.
 */
package cn.zendarel.miguhui.push.db;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class PushDbParams {
    private static final String BASE_AUTHORITY = "pushmgr";
	public static final String DB_NAME = "push.db";

    /**
     * Raising this value makes PushDbHelper.onUpgrade drop and recreate every table.
     */
    public static final int DB_VERSION = 3;
	public static String AUTHORITY  = BASE_AUTHORITY;

    public static final String TABLE_RECOMMEND = "recommend";
	public static Uri RECOMMEND_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_RECOMMEND);
	
	public static final String TABLE_SPLASH = "splash";
    public static Uri SPLASH_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_SPLASH);
    
    public static final String TABLE_SUBSCRIBE = "subscribe";
    public static Uri SUBSCRIBE_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_SUBSCRIBE);
    
    public static void initURI(Context contanxt) {
        AUTHORITY = UriBuilder.buildAuthority(contanxt, BASE_AUTHORITY);

        RECOMMEND_URI = UriBuilder.buildUri("content://", AUTHORITY , TABLE_RECOMMEND);

        SPLASH_URI = UriBuilder.buildUri("content://", AUTHORITY , TABLE_SPLASH);

        SUBSCRIBE_URI = UriBuilder.buildUri("content://", AUTHORITY , TABLE_SUBSCRIBE);
    }

}
