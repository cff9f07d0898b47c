/*
 * Names the video database and its watched-video table, and keeps the content authority and URI
 * for that table.
 */
package elmero.video.db;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class DbParams
{
	public static final String DB_NAME = "video.db";
	public static final String TABLE_WATCHED_VIDEO = "watched_video";

	public static int WATCHED_VIDEO_VERSION = 1;
	public static String AUTHORITY = "elmero.video";
	public static Uri WATCHED_VIDEO_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_WATCHED_VIDEO);

	/**
	 * Rebuilds the authority and URI from the context; any code that reads them before this call
	 * sees the fixed defaults.
	 */
	public static void initURI(Context context)
	{
		AUTHORITY = UriBuilder.buildAuthority(context, "elmero.video");

		WATCHED_VIDEO_URI = UriBuilder.buildUri("content://", AUTHORITY,
				TABLE_WATCHED_VIDEO);
	}
}
