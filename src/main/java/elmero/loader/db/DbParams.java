/*
 * Holds the URL cache's database name and version, table name, provider authority and content URI.
 */
package elmero.loader.db;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class DbParams {

	public static String AUTHORITY = "elmero.urlcache.mgr";
	public static Uri URLCACHE_URI = Uri.parse("content://" + AUTHORITY + "/" + DbParams.TABLE_CACHELIST);
	public static final int CACHEDATABASE_VERSION = 1;
	public static final String CACHEDATABASE_NAME = "urlcache.db";
	public static final String TABLE_CACHELIST = "urlcache";
	

	/**
	 * Replaces the default authority and URI with ones built from the given context; anything read
	 * before this call sees the defaults.
	 */
	public static void initURI(Context ctx) {
		AUTHORITY = UriBuilder.buildAuthority(ctx, "elmero.urlcache.mgr");
		URLCACHE_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_CACHELIST);
	}
}
