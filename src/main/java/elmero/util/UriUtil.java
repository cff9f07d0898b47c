package elmero.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path of a picked file's uri. */
public final class UriUtil {
    private UriUtil() {
    }

    /** The path of a file: or content: uri (its MediaStore DATA column), or null. */
    public static String getPath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                return i >= 0 ? c.getString(i) : null;
            }
        } catch (Exception e) {
            AspLog.w("UriUtil", "getPath fail, uri=" + uri + ", reason=" + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
