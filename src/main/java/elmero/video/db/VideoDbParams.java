package elmero.video.db;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class VideoDbParams {
	public static final String DB_NAME     = "video.db";
	public static final int DB_VERSION = 100;
	public static final String TABLE_WATCHED_VIDEO     = "watched_video";
	public static final String TABLE_VIDEO_HISTORY = "video_history";

	/**
	 * Starts with a fixed authority; initURI replaces the authority and both URIs, so it has to
	 * run before resolver calls read them, and VideoDBTool reads VIDEO_HISTORY_URI at each call.
	 */
	public static String AUTHORITY = "elmero.video";
	public static Uri WATCHED_VIDEO_URI=Uri.parse("content://"+AUTHORITY+"/"+TABLE_WATCHED_VIDEO);
	public static Uri VIDEO_HISTORY_URI=Uri.parse("content://"+AUTHORITY+"/"+TABLE_VIDEO_HISTORY);


	public static void initURI(Context ctx) {
		AUTHORITY = UriBuilder.buildAuthority(ctx, "elmero.video");
		
		WATCHED_VIDEO_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_WATCHED_VIDEO);
		VIDEO_HISTORY_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_VIDEO_HISTORY);				
	
	}
}
