package elmero.cartoon.db;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

public class CartoonDbParams {
	
    public static final String DB_NAME = "cartoon.db";
    /**
     * Raising this makes CartoonDbHelper run onUpgrade, which wipes all tables; lowering it runs
     * onDowngrade.
     */
    public static final int DB_VERSION = 100;
    
    public static final String TABLE_LOCALCARTOON = "local_cartoon";
    public static final String TABLE_CARTOON_BOOKMARK = "cartoon_bookmark";
    public static final String TABLE_CARTOON_PLAYED = "cartoon_played";
    public static final String TABLE_CARTOON_PIC = "cartoon_pic";
    public static final String TABLE_CARTOON_HISTORY = "cartoon_history";
    
    /**
     * Non-final so that initURI can replace it together with all five URIs.
     */
    public static String AUTHORITY = "elmero.cartoon";
    public static Uri LOCAL_CARTOON_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_LOCALCARTOON);
	public static Uri CARTOON_BOOKMARK_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CARTOON_BOOKMARK);
	public static Uri CARTOON_PLAYED_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CARTOON_PLAYED);
	public static Uri CARTOON_PIC_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CARTOON_PIC);
	public static Uri CARTOON_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CARTOON_HISTORY);
	
	public static void initURI(Context context) {
	    AUTHORITY = UriBuilder.buildAuthority(context, "elmero.cartoon");
	    LOCAL_CARTOON_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_LOCALCARTOON);
	    CARTOON_BOOKMARK_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_CARTOON_BOOKMARK);
	    CARTOON_PLAYED_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_CARTOON_PLAYED);
	    CARTOON_PIC_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_CARTOON_PIC);
	    CARTOON_HISTORY_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_CARTOON_HISTORY);
	}
}
