/*
 * Creates and opens the SQLite file "urlcache.db" that holds one table, urlcache, keyed by URL,
 * with file name and expiry time columns stored as text.
 */
package elmero.loader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elmero.util.AspLog;

public class CachedUrlDbHelper extends SQLiteOpenHelper{
    private Context context;
    //单例模式
    private static CachedUrlDbHelper instance = null;
    public CachedUrlDbHelper(Context context) {
       super(context, "urlcache.db", null, 1);
       this.context = context;
    }

    /**
     * Keeps the context of the first call; CachedUrlDao passes its application context here.
     */
    public static synchronized CachedUrlDbHelper getInstance(Context context){
        if (instance == null) {
            instance = new CachedUrlDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       db.execSQL("CREATE TABLE " +
               " IF NOT EXISTS " + "urlcache" +
               " (" + "_Url" + " TEXT primary key," +
               "_FileName" + " TEXT," +
               "_ExpiredTime" + " TEXT" +
               ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Any schema version change drops the table and recreates it, so every cached row is lost.
      db.execSQL("DROP TABLE IF EXISTS " + "urlcache");
       onCreate(db);
    }
    
    /**
     * Overriding with only a log line stops SQLiteOpenHelper's default downgrade behaviour, which
     * throws, and leaves the existing table as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db,int oldVersion,int newVersion){
        AspLog.i("CachedUrlDbHelper","onDowngrade downgrade from oldVersion="+oldVersion+" to newVersion="+newVersion);
    }
       
    /**
     * Removes the whole database file through the stored context and returns whether it was
     * deleted.
     */
    public boolean deleteDatabase(){
    	return context.deleteDatabase("urlcache.db");
    }
}
