package elmero.music.db;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

/**
 * 数据库参数设置
 */
public class MusicDbParams {
	/**
	 * Not final. initURI replaces it and both URIs, and must run before MusicDBTool is used, or
	 * the defaults below built from "elmero.music" stay in effect.
	 */
	public static String AUTHORITY = "elmero.music";
	/**
	 * Raising this runs onUpgrade, which deletes all stored rows.
	 */
	public static final int DB_VERSION = 104;
	/**
	 * 数据库名称
	 */
	public static final String DB_NAME = "music.db";

	public static void initURI(Context context) {
		AUTHORITY = UriBuilder.buildAuthority(context, "elmero.music");
		LOCALMUSIC_URI = UriBuilder.buildUri("content://", AUTHORITY, "local_music");
		MUSIC_HISTORY_URI = UriBuilder.buildUri("content://", AUTHORITY, "music_history");
	}
	/**
	 * 音乐表
	 */
	public static final String TABLE_LOCAL_MUSIC = "local_music";
	public static final String TABLE_MUSIC_HISTORY = "music_history";

	public static Uri LOCALMUSIC_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_LOCAL_MUSIC);
	public static Uri MUSIC_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_MUSIC_HISTORY);

}
