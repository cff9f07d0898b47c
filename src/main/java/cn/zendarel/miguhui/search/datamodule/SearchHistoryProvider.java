package cn.zendarel.miguhui.search.datamodule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elmero.download.db.DownloadProvider;

/**
 * The provider behind SearchProviderFiled (content://cn.zendarel.miguhui.search.history/search_history):
 * the search keywords typed, one row each (_id, searchhistory), in database SearchProviderFiled.DATABASE_NAME,
 * reached as DownloadProvider reaches its own.
 */
public class SearchHistoryProvider extends DownloadProvider {

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, SearchProviderFiled.DATABASE_NAME, null, SearchProviderFiled.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SearchProviderFiled.TABLE_SEARCH_HISTORY
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SearchProviderFiled.field_searchhistory + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }
}
