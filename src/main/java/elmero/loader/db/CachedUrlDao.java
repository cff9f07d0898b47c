/*
 * Keeps a table of cached URLs, each row holding the URL, the name of its cache file and an expiry
 * time, and deletes the cache files that rows replace. A single instance is built once, and at
 * that point it checks the package's declared content providers. Each public operation then goes
 * either to a content provider through the ContentResolver or straight to the SQLite table opened
 * through CachedUrlDbHelper. The direct database paths are synchronized on the instance and open
 * and close the database on every call. The query-and-delete methods return the file names of
 * removed rows, so callers can delete those files.
 */
package elmero.loader.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Vector;

import elmero.util.AspLog;
import elmero.util.FileUtil;

public class CachedUrlDao {
    /**
     * Set by the first getInstance call; later calls return it and ignore their context and dir
     * arguments.
     */
    private static CachedUrlDao instance;
    
    public static final Uri URLCACHE_URI = Uri.parse("content://" + DbParams.AUTHORITY + "/urlcache");

    /**
     * Holds the application context, so the singleton does not keep an activity alive.
     */
    private Context context;
    /**
     * Directory passed to FileUtil.deleteFile when addCache removes a replaced cache file.
     */
    private String cacheDir;
    /**
     * Fixed at construction: true routes every operation through the content provider, false
     * through the local database.
     */
    private boolean useProvider = false;

    /**
     * Synchronized, so two threads calling at the same time cannot each build an instance.
     */
    public static synchronized CachedUrlDao getInstance(Context context, String dir) {
        if (instance == null) {
            instance = new CachedUrlDao(context, dir);
        }
        return instance;
    }

    private CachedUrlDao(Context context, String dir) {
        this.context = context.getApplicationContext();
        this.cacheDir = dir;
        //find out whether we should use content provider for operations
        this.useProvider = isProviderRegistered();
    }
    
    /**
     * Returns true only if the app's own manifest declares a provider whose class is
     * CachedUrlProvider, whose authority is DbParams.AUTHORITY and which grants URI permissions. A
     * missing package or a failed lookup gives false, and false selects the direct database path.
     */
    private boolean isProviderRegistered() {
        boolean result = false;
        String className = CachedUrlProvider.class.getName();

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            // getPackageInfo may return no providers array, so null is treated the same as having
            // no matching provider.
            ProviderInfo[] providers = (packageInfo != null) ? packageInfo.providers : null;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (className.equals(provider.name) &&
                        DbParams.AUTHORITY.equals(provider.authority) &&
                        provider.grantUriPermissions) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) { }
        return result;
    }

    /**
     * With the provider, the result is 1 when a URI comes back and 0 otherwise. With the database,
     * it is the new row id, or -1 if the insert failed. A null item gives 0 on both paths.
     */
    public long insert(CachedUrlItem item) {
        long result = 0;
        if (useProvider) {
            result = insertIntoProvider(item);
        } else {
            //在Item不为空的情况下,如果写数据库失败 result=-1
            result = insertIntoDb(item);
        }
        return result;
    }

    /**
     * Synchronized together with the other database methods, because each one opens the helper's
     * database and closes it in its finally block.
     */
    private synchronized long insertIntoDb(CachedUrlItem cachedUrlItem) {
        long result = 0;
        SQLiteDatabase db = null;
        if (cachedUrlItem != null) {
            ContentValues values = cachedUrlItem.toContentValues();
            try {
                CachedUrlDbHelper helper = CachedUrlDbHelper.getInstance(context);
                db = helper.getWritableDatabase();
                // _Url is the primary key, so inserting a URL that already has a row fails here
                // and gives -1; addCache deletes the old row first for this reason.
                result = db.insert("urlcache", null, values);
            } catch (Exception e) {
                if (AspLog.isPrintLog) {
                    AspLog.e("CachedUrlDao", "insertWithDB fail,reason=" + e);
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return result;
    }
    
    private long insertIntoProvider(CachedUrlItem cachedUrlItem) {
        long result = 0;
        if (cachedUrlItem != null) {
            ContentValues values = cachedUrlItem.toContentValues();
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(DbParams.URLCACHE_URI, values);
            if (uri != null) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Replaces the stored columns of the row whose _Url matches the item's mUrl. A null item is
     * ignored, and if no row matches, nothing changes.
     */
    public void update(CachedUrlItem cachedUrlItem) {
        if (useProvider) {
            updateInProvider(cachedUrlItem);
        } else {
            updateDb(cachedUrlItem);
        }
    }

    private synchronized void updateDb(CachedUrlItem cachedUrlItem) {
        if (cachedUrlItem != null) {
            SQLiteDatabase db = null;
            ContentValues values = cachedUrlItem.toContentValues();
            try {
                CachedUrlDbHelper helper = CachedUrlDbHelper.getInstance(context);
                db = helper.getWritableDatabase();
                db.update("urlcache", values, "_Url=?", new String[] {cachedUrlItem.mUrl});
            } catch (Exception e) {
                if (AspLog.isPrintLog) {
                    AspLog.e("CachedUrlDao", "updateWithDB fail,reason=" + e);
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }
    private void updateInProvider(CachedUrlItem cachedUrlItem) {
        if (cachedUrlItem != null) {
            ContentValues values = cachedUrlItem.toContentValues();
            ContentResolver resolver = context.getContentResolver();
            resolver.update(DbParams.URLCACHE_URI, values, "_Url=?", new String[] {cachedUrlItem.mUrl});
        }
    }

    /**
     * Deletes any existing row for the URL before inserting, since a second row with the same
     * primary key would be rejected. The old file is deleted only when its name differs from the
     * new one. For example, re-adding a URL with file "b" over a row holding "a" deletes "a" and
     * keeps "b". Re-adding with "a" keeps the file and only renews the row.
     */
    public synchronized void addCache(String url, long expiredTime, String cacheFile) {
        Vector<String> vCacheFile = delCache(url);
        if (vCacheFile != null) {
            for (String file : vCacheFile) {
                // Skips the new cache file, so a refresh that reuses the same file name does not
                // delete the file it has just written.
                if (!file.toString().equals(cacheFile)) {
                    AspLog.i("cdb", "addCache-->deleteFile file=" + file.toString());
                    FileUtil.deleteFile(file.toString(), cacheDir);
                }
            }
        }

        CachedUrlItem item = new CachedUrlItem();
        item.mUrl = url;
        item.mExpiredTime = expiredTime;
        item.mFileName = cacheFile;
        insert(item);
    }

    //关于删除缓存
    public Vector<String> delCache(String url) {
        if (useProvider) {
            return delCacheFromProvider(url);
        } else {
            return delCacheFromDb(url);
        }
    }

    private Vector<String> delCacheFromProvider(String url) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        Vector<String> vCache = null;
        try {
            if (url != null) {
                cursor = resolver.query(DbParams.URLCACHE_URI, null, "_Url=?", new String[]{url}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Reads only the first matching row; on the database path _Url is the primary
                    // key, so at most one row can match.
                    cursor.moveToFirst();
                    vCache = new Vector<String>();
                    vCache.add(cursor.getString(cursor.getColumnIndex("_FileName")));
                    cursor.close();
                    // Nulling the cursor after closing it keeps the finally block from closing it
                    // a second time.
                    cursor = null;
                }
                if (vCache != null) {
                    // Deletes only after a row was found, so the returned file name always belongs
                    // to a row that was removed.
                    resolver.delete(DbParams.URLCACHE_URI, "_Url=?", new String[]{url});
                }
            }
        } catch (Exception e) {
            if (AspLog.isPrintLog) {
                AspLog.e("CachedUrlDao", "delCacheWithProvider fail,reason=" + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vCache;
    }
    private synchronized Vector<String> delCacheFromDb(String url) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Vector<String> vCache = null;
        try {
            if (url != null) {
                CachedUrlDbHelper helper = CachedUrlDbHelper.getInstance(context);
                db = helper.getWritableDatabase();
                cursor = db.query("urlcache", null, "_Url=?", new String[]{url}, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    vCache = new Vector<String>();
                    vCache.add(cursor.getString(cursor.getColumnIndex("_FileName")));
                    cursor.close();
                    cursor = null;
                }
                if (vCache != null) {
                    db.delete("urlcache", "_Url=?", new String[]{url});
                }
            }
        } catch (Exception e) {
            if (AspLog.isPrintLog) {
                AspLog.e("CachedUrlDao", "delCacheWithDB fail,reason=" + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return vCache;
    }

    //根据URL判断此文件是否过期
    public Vector<String> delExpiredCache(String url) {
        if (useProvider) {
            return delExpiredCacheFromProvider(url);
        } else { 
            return delExpiredCacheFromDb(url);
        }
    }
    /**
     * Uses the same expiry rule as delExpiredCacheFromDb.
     */
    private Vector<String> delExpiredCacheFromProvider(String url) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        Vector<String> vCache = null;
        try {
            if (url != null) {
                cursor = resolver.query(DbParams.URLCACHE_URI, null, "_Url=?", new String[]{url}, null);
                String exp = null;
                String fileName = null;
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    exp = cursor.getString(cursor.getColumnIndex("_ExpiredTime"));
                    fileName = cursor.getString(cursor.getColumnIndex("_FileName"));
                    cursor.close();
                    cursor = null;
                }
                if (exp != null) {
                    // _ExpiredTime is stored as TEXT, so it is parsed back to milliseconds; a
                    // parse failure jumps to the catch block with vCache still null.
                    long expiredTime = Long.parseLong(exp);
                    // Strictly greater: with an expiry of 1000, a clock reading of 1001 removes
                    // the row, while 1000 keeps it.
                    if (System.currentTimeMillis() > expiredTime) {
                        vCache = new Vector<String>();
                        vCache.add(fileName);
                        resolver.delete(DbParams.URLCACHE_URI, "_Url=?", new String[]{url});
                    }
                }
            }
        } catch (Exception e) {
            if (AspLog.isPrintLog) {
                AspLog.e("CachedUrlDao", "delExpiredCacheWithProvider fail,reason=" + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vCache;
    }
    private synchronized Vector<String> delExpiredCacheFromDb(String url) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Vector<String> vCache = null;
        try {
            if (url != null) {
                CachedUrlDbHelper helper = CachedUrlDbHelper.getInstance(context);
                db = helper.getWritableDatabase();
                cursor = db.query("urlcache", null, "_Url=?", new String[]{url}, null, null, null, null);
                String exp = null;
                String fileName = null;
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    exp = cursor.getString(cursor.getColumnIndex("_ExpiredTime"));
                    fileName = cursor.getString(cursor.getColumnIndex("_FileName"));
                    cursor.close();
                    cursor = null;
                }
                if (exp != null) {
                    long expiredTime = Long.parseLong(exp);
                    // Same strict comparison as the provider path, against the current wall-clock
                    // time in milliseconds.
                    if (System.currentTimeMillis() > expiredTime) {
                        vCache = new Vector<String>();
                        vCache.add(fileName);
                        db.delete("urlcache", "_Url=?", new String[]{url});
                    }
                }
            }
        } catch (Exception e) {
            if (AspLog.isPrintLog) {
                AspLog.e("CachedUrlDao", "delExpiredCacheWithDB fail,reason=" + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return vCache;
    }

    //关于清除缓存
    public Vector<String> resetCache(long curTime) {
        if (useProvider) {
            return resetExpiredFromProvider(curTime);
        } else {
            return resetExpiredFromDb(curTime);
        }
    }
    private Vector<String> resetExpiredFromProvider(long curTime) {
        Vector<String> vCache = new Vector<String>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(DbParams.URLCACHE_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                long expiredTime = 0;
                int size = cursor.getCount();
                // A bad value in one row is logged and skipped by the inner catch, so the scan
                // goes on to the remaining rows.
                for (int i = 0; i < size; i++) {
                    cursor.moveToPosition(i);
                    try {
                        expiredTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("_ExpiredTime")));
                        // For example, with rows expiring at 50 and 200 and curTime 100, only the
                        // first row's file name is collected.
                        if (curTime > expiredTime) {
                            vCache.add(cursor.getString(cursor.getColumnIndex("_FileName")));
                        }
                    } catch (Exception e) {
                        if (AspLog.isPrintLog) {
                            AspLog.e("CachedUrlDao", "resetCacheWithProvider fail,reason1=" + e);
                        }
                    }
                }
            }
            int size = vCache.size();
            for (int i = 0; i < size; i++) {
                String fileName = vCache.get(i);
                // Rows are deleted by file name, not URL, so this also removes any row that shares
                // an expired row's file name.
                resolver.delete(DbParams.URLCACHE_URI, "_FileName=?", new String[]{fileName});
            }
        } catch (Exception e) {
            if (AspLog.isPrintLog) {
                AspLog.e("CachedUrlDao", "resetCacheWithProvider fail,reason2=" + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vCache;
    }
    private synchronized Vector<String> resetExpiredFromDb(long curTime) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Vector<String> vCache = new Vector<String>();
        try {
            CachedUrlDbHelper helper = CachedUrlDbHelper.getInstance(context);
            db = helper.getWritableDatabase();
            // Reads every row of the table; the expiry filter is applied in Java rather than in
            // SQL because the column holds text.
            cursor = db.query("urlcache", null, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                long expiredTime = 0;
                int size = cursor.getCount();
                // Positions by index rather than with moveToNext, stopping at the count taken
                // before the loop.
                for (int i = 0; i < size; i++) {
                    cursor.moveToPosition(i);
                    try {
                        expiredTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("_ExpiredTime")));
                        if (curTime > expiredTime) {
                            vCache.add(cursor.getString(cursor.getColumnIndex("_FileName")));
                        }
                    } catch (Exception e) {
                        if (AspLog.isPrintLog) {
                            AspLog.e("CachedUrlDao", "resetCacheWithDB fail,reason1=" + e);
                        }
                    }
                }
            }
            int size = vCache.size();
            for (int i = 0; i < size; i++) {
                String fileName = vCache.get(i);
                // Deletes one row set per collected name; if a delete throws, the outer catch
                // stops the remaining deletes, but the full list is still returned.
                db.delete("urlcache", "_FileName=?", new String[]{fileName});
            }
        } catch (Exception e) {
            if (AspLog.isPrintLog) {
                AspLog.e("CachedUrlDao", "resetCacheWithDB fail,reason2=" + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return vCache;
    }
    
    /**
     * reset(clear) all data.
     */
    public void resetCache() {
        if (useProvider) {
            ContentResolver resolver = context.getContentResolver();
            try {
                resolver.delete(DbParams.URLCACHE_URI, null, null);
            } catch (Exception e) {
                if (AspLog.isPrintLog) {
                    AspLog.e("CachedUrlDao", "resetCacheWithProvider fail,reason=" + e);
                }
            }
        } else {
            clearDb();
        }

    }
    private synchronized void clearDb() {
        SQLiteDatabase db = null;
        try {
            CachedUrlDbHelper helper = CachedUrlDbHelper.getInstance(context);
            db = helper.getWritableDatabase();
            db.delete("urlcache", null, null);
        } catch (Exception e) {
            if (AspLog.isPrintLog) {
                AspLog.e("CachedUrlDao", "resetCacheWithDB fail,reason=" + e);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    //根据URL查询缓存
    public String[] getCache(String url) {
        if (useProvider) {
            return getCacheFromProvider(url);
        } else {
            return getCacheFromDb(url);
        }
    }

    private String[] getCacheFromProvider(String url) {
        ContentResolver resolver = context.getContentResolver();
        String[] itemValue = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(DbParams.URLCACHE_URI, null, "_Url=?", new String[]{url}, null);
            if (cursor != null && cursor.getCount() > 0) {
                itemValue = new String[3];
                cursor.moveToFirst();
                itemValue[0] = cursor.getString(cursor.getColumnIndex("_Url"));
                itemValue[1] = cursor.getString(cursor.getColumnIndex("_ExpiredTime"));
                itemValue[2] = cursor.getString(cursor.getColumnIndex("_FileName"));
            }
        } catch (Exception e) {
            if (AspLog.isPrintLog) {
                AspLog.e("CachedUrlDao", "getCacheWithProvider fail,reason=" + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return itemValue;
    }
    /**
     * Opens the database read-only, since this path only queries, and still closes it afterwards
     * like the other database methods.
     */
    private synchronized String[] getCacheFromDb(String url) {
        SQLiteDatabase db = null;
        String[] itemValue = null;
        Cursor cursor = null;
        try {
            CachedUrlDbHelper helper = CachedUrlDbHelper.getInstance(context);
            db = helper.getReadableDatabase();
            cursor = db.query("urlcache", null, "_Url=?", new String[]{url}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                itemValue = new String[3];
                cursor.moveToFirst();
                itemValue[0] = cursor.getString(cursor.getColumnIndex("_Url"));
                itemValue[1] = cursor.getString(cursor.getColumnIndex("_ExpiredTime"));
                itemValue[2] = cursor.getString(cursor.getColumnIndex("_FileName"));
            }
        } catch (Exception e) {
            if (AspLog.isPrintLog) {
                AspLog.e("CachedUrlDao", "getCacheWithDB fail,reason=" + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return itemValue;
    }
}
