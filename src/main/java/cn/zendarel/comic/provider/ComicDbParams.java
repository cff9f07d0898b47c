/*
 * Holds the database name, version, table names and the content URIs used by the helper, the tool
 * and the provider. The URIs start from a fixed authority, and initURI rebuilds them from the
 * context. Code that reads them after that call gets the new values.
 */
package cn.zendarel.comic.provider;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class ComicDbParams
{
	public static final String DB_NAME = "comic.db";
	/**
	 * Raising this makes onUpgrade drop and rebuild every table.
	 */
	public static final int DB_VERSION = 100;

	public static final String TABLE_LOCALCOMIC = "local_comic";
	public static final String TABLE_COMIC_BOOKMARK = "comic_bookmark";
	public static final String TABLE_COMIC_PLAYED = "comic_played";
	public static final String TABLE_COMIC_HISTORY = "comic_history";

	/**
	 * Not final, because initURI replaces it and the four URIs below.
	 */
	public static String AUTHORITY = "elmero.comic";

	public static Uri LOCALCOMIC_URI = Uri.parse("content://" + AUTHORITY + "/local_comic");
	public static Uri COMIC_BOOKMARK_URI = Uri.parse("content://" + AUTHORITY + "/comic_bookmark");
	public static Uri COMIC_PLAYED_URI = Uri.parse("content://" + AUTHORITY + "/comic_played");
	public static Uri COMIC_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/comic_history");

	/**
	 * A URI value copied into another variable before this call keeps the old authority.
	 */
	public static void initURI(Context context)
	{
		AUTHORITY = UriBuilder.buildAuthority(context, "elmero.comic");
		LOCALCOMIC_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_LOCALCOMIC);
		COMIC_BOOKMARK_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_COMIC_BOOKMARK);
		COMIC_PLAYED_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_COMIC_PLAYED);
		COMIC_HISTORY_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_COMIC_HISTORY);
	}
}
