/*
 * Holds the comic database's file name, table names and preference name, plus a content URI
 * authority that starts as "comic" until initURI replaces it.
 */
package cn.zendarel.comic.provider;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class DbParams {
	
	public static String AUTHORITY = "comic";
	
	
	public static final String TABLE_CARTOON_PLAYED = "cartoon_played";
	
	
	public static Uri CARTOON_PLAYED_URI = Uri
			.parse("content://" + DbParams.AUTHORITY + "/" + TABLE_CARTOON_PLAYED);
	public static final int DATABASE_VERSION = 0;
	public static final String DB_NAME = "comic.db";
	public static final String PREF_NAME = "migu.comic";
	public static final String TABLE_LOCALCARTOON = "local_cartoon";
	public static final String TABLE_CARTOON_BOOKMARK = "cartoon_bookmark";


	
	/**
	 * Until this runs, CARTOON_PLAYED_URI uses the fixed "comic" authority. Both fields are
	 * mutable statics, so the most recent call decides their values.
	 */
	public static void initURI(Context context){
		AUTHORITY = UriBuilder.buildAuthority(context, "comic");
		CARTOON_PLAYED_URI = UriBuilder.buildUri("content://", AUTHORITY,
				TABLE_CARTOON_PLAYED);
	}
}
