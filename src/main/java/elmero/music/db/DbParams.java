/*
 * Holds the provider authority and the local_music content Uri as mutable statics. initURI
 * overwrites both with values UriBuilder builds from the context. LocalMusicDBHelper reads
 * LOCALMUSIC_URI on every call, so it uses whichever value was set last.
 */
package elmero.music.db;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class DbParams {
    public static String AUTHORITY = "elmero.music.db";

    public static final String DB_NAME = "music.db";
    public static final int TABLE_MUSIC_VERSION = 1;	
	public static final String TABLE_LOCAL_MUSIC = "local_music";
	
	public static Uri LOCALMUSIC_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_LOCAL_MUSIC);

	public static void initURI(Context context) {
	    AUTHORITY = UriBuilder.buildAuthority(context, "elmero.music.db");
	    LOCALMUSIC_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_LOCAL_MUSIC);
	}
}
