/*
 * Creates and maintains the push SQLite database, using the name and version from PushDbParams.
 * The database has three tables: recommend, splash and subscribe. Column names come from the
 * RecommendDataField, SplashInfoField and SubscribeField constants, so editing a constant changes
 * the schema only for newly created databases. A version increase drops all three tables and
 * rebuilds them, losing every stored row. A version decrease only logs and leaves the tables as
 * they are.
 */
package cn.zendarel.miguhui.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elmero.util.AspLog;

public class PushDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "PushDbHelper";

	public PushDbHelper(Context context) {
		super(context, PushDbParams.DB_NAME, null, PushDbParams.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table names are written literally here and must stay equal to the TABLE_ constants in
		// PushDbParams, which the content URIs use. When an insert omits them, refresh_time
		// defaults to 3, and refreshunit and visited default to 0. LONG and BOOLEAN are not native
		// SQLite types, so under SQLite's affinity rules those columns get NUMERIC affinity.
		db.execSQL("CREATE TABLE "
				+ " IF NOT EXISTS"
				+ " recommend(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RecommendDataField.field_id + " TEXT,"
				+ RecommendDataField.field_url + " TEXT,"
				+ RecommendDataField.field_logo_url + " TEXT,"
				+ RecommendDataField.field_bgpic_url + " TEXT,"
				+ RecommendDataField.field_largebgpic_url + " TEXT,"
				+ RecommendDataField.field_title + " TEXT,"
				+ RecommendDataField.field_desc + " TEXT,"
				+ RecommendDataField.field_start_time + " LONG,"
                + RecommendDataField.field_end_time + " LONG,"
                + RecommendDataField.field_disp_type + " INTEGER,"
                + RecommendDataField.field_disp_rule + " TEXT,"
                + RecommendDataField.field_refresh_time + " INTEGER DEFAULT 3,"
                + RecommendDataField.field_client_update_refresh_time + " INTEGER,"
                + RecommendDataField.field_refreshunit + " INTEGER DEFAULT 0,"
				+ RecommendDataField.field_create_time + " LONG,"
                + RecommendDataField.field_visited + " INTEGER DEFAULT 0"
				+ " );");
		
		
		db.execSQL("CREATE TABLE "
				+ " IF NOT EXISTS" + " " + "splash"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SplashInfoField.field_id + " TEXT,"
				+ SplashInfoField.field_picurl + " TEXT,"
				+ SplashInfoField.field_jumpurl + " TEXT,"
	            + SplashInfoField.field_showbutton + " BOOLEAN,"
	            + SplashInfoField.field_buttontext + " TEXT,"
	            + SplashInfoField.field_starttime + " LONG,"
				+ SplashInfoField.field_endtime + " LONG,"
				+ SplashInfoField.field_cached + " BOOLEAN DEFAULT false);");
		
		db.execSQL("CREATE TABLE "
				+ " IF NOT EXISTS" + " subscribe"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SubscribeField.field_programid + " TEXT,"
				+ SubscribeField.field_contentid + " TEXT,"
				+ SubscribeField.field_starttime + " LONG,"
				+ SubscribeField.field_endtime + " LONG,"
	            + SubscribeField.field_iconurl + " TEXT,"
	            + SubscribeField.field_name + " TEXT,"
	            + SubscribeField.field_jumpurl + " TEXT,"
				+ SubscribeField.field_subscribetype + " INTEGER,"
				+ SubscribeField.field_isNotified + " INTEGER,"
				+ SubscribeField.field_user + " TEXT,"
				+ SubscribeField.field_businessid +" TEXT,"
				+ SubscribeField.field_description +" TEXT);");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All three tables are dropped regardless of oldVersion, so there is no per-version
		// migration. onCreate then recreates empty tables.
		db.execSQL("DROP TABLE IF EXISTS " + "recommend");
		db.execSQL("DROP TABLE IF EXISTS " + "splash");
		db.execSQL("DROP TABLE IF EXISTS " + "subscribe");
		onCreate(db);
	}

    /**
     * Overriding without calling super replaces SQLiteOpenHelper's default downgrade behaviour,
     * which throws. An older app version therefore opens the existing tables unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AspLog.d(TAG, "onDowngrade downgrade from oldVersion=" + oldVersion + " to newVersion=" + newVersion);
    }
}
