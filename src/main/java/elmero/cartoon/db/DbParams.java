/*
 * Keeps the database name, the table names and one content URI per table, all four URIs sharing a
 * single authority.
 */
package elmero.cartoon.db;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class DbParams {
	public static int PLAYED_CARTOON_VERSION = 1;
	public static int BOOKMARK_VERSION = 1;
	public static int PIC_VERSION = 1;
	public static int LOCAL_VERSION = 1;
	
	public static String AUTHORITY = "elmero.cartoon";
	public static final String DB_NAME = "cartoon.db";
	/**
	 * Until initURI runs, the URIs use the fixed authority above; they are plain mutable statics.
	 */
	public static Uri LOCAL_CARTOON_URI = Uri.parse("content://" + AUTHORITY + "/local_cartoon");
	public static Uri CARTOON_BOOKMARK_URI = Uri.parse("content://" + AUTHORITY + "/cartoon_bookmark");
	public static Uri CARTOON_PLAYED_URI = Uri.parse("content://" + AUTHORITY + "/cartoon_played");
	public static Uri CARTOON_PIC_URI = Uri.parse("content://" + AUTHORITY + "/cartoon_pic");

	public static final String TABLE_LOCALCARTOON = "local_cartoon";
	public static final String TABLE_CARTOON_BOOKMARK = "cartoon_bookmark";
	public static final String TABLE_CARTOON_PLAYED = "cartoon_played";
	public static final String TABLE_CARTOON_PIC = "cartoon_pic";

	/**
	 * Replaces the authority with one built from the context, then rebuilds all four URIs from it
	 * and the table names. It must run before any URI is read, or callers get the default
	 * authority. Because AUTHORITY is reassigned first, every rebuilt URI uses the new value.
	 */
	public static void initURI(Context context){
		AUTHORITY = UriBuilder.buildAuthority(context, "elmero.cartoon");
		
		LOCAL_CARTOON_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_LOCALCARTOON);
		CARTOON_BOOKMARK_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_CARTOON_BOOKMARK);
		CARTOON_PLAYED_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_CARTOON_PLAYED);
		CARTOON_PIC_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_CARTOON_PIC);
	}
	
	
	
}
