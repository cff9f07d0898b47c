package elmero.loader.db;

import android.content.ContentValues;

/**
 * One row of the url cache table (CachedUrlDbHelper): the url, its file and the expiry time in
 * milliseconds, stored as text.
 */
public class CachedUrlItem {
    public String mUrl;
    public String mFileName;
    public long mExpiredTime;

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_Url", mUrl);
        values.put("_FileName", mFileName);
        values.put("_ExpiredTime", String.valueOf(mExpiredTime));
        return values;
    }
}
