/*
 * Serves four SQLite tables through the Android content provider interface. Each operation first
 * turns its URI into a UriInfo, which checks the table name against a fixed set and, for a
 * two-segment URI, turns the last segment into a rowid filter. The helper's database then runs the
 * statement on that table. Insert, update and delete notify observers when they change rows, and
 * query registers its cursor on the request URI so those notices reach it. bulkInsert runs the
 * base class's per-row inserts inside one transaction.
 */
package cn.zendarel.reader.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import elmero.util.AspLog;

public class ReaderProvider extends ContentProvider {

    /**
     * Set in onCreate; every operation takes its database from it.
     */
    private SQLiteOpenHelper  dbHelper;
    public static final String TABLE_SEARCH_KEYWORDS = "search_keywords";
    private static String TAG = "ReaderProvider";

    @Override
    public boolean onCreate() {
        AspLog.i(TAG, "call onCreate threadid=" + android.os.Process.myTid());
        dbHelper = new DatabaseHelper(getContext());
        UriMatcher matcher = new android.content.UriMatcher(UriMatcher.NO_MATCH);

        // The database file is opened lazily, on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        return true;
    }

    /**
     * Four tables, none with a declared _id column. CREATE TABLE IF NOT EXISTS lets onCreate run
     * again after an upgrade drops tables.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * A null cursor factory selects the default cursors; DATABASE_VERSION decides when
         * onUpgrade runs.
         */
        DatabaseHelper(Context c) {
            super(c, DbParams.DATABASE_NAME, null, DbParams.DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Columns without a DEFAULT are stored as null when an insert leaves them out of its
            // ContentValues.
            String bookmark = "CREATE TABLE IF NOT EXISTS " + DbParams.TABLE_BOOKMARK + " ("
                    + "contentid TEXT, " + "contentname TEXT, "
                    + "chapterid TEXT, " + "chaptername TEXT, " + "logo TEXT, "
                    + "bookpath TEXT, " + "text TEXT, "
                    + "position INTEGER DEFAULT 0, "
                    + "pageorder INTEGER DEFAULT -100, "
                    + "chapterorder INTEGER DEFAULT 0, "
                    + "offset INTEGER DEFAULT 0, "
                    + "time INTEGER DEFAULT 0, " + "free INTEGER DEFAULT 0" + ");";
            db.execSQL(bookmark);

            // Callers must use these column names exactly as written, including oreder; time is
            // declared Long, a type name SQLite gives NUMERIC affinity.
            String localbook = "CREATE TABLE  IF NOT EXISTS "
                    + DbParams.TABLE_LOCALBOOK
                    + " ("
                    + "contentid TEXT,"
                    + "contentname TEXT,"
                    + "logo TEXT,"
                    + "chapterid TEXT,"
                    + "position INTEGER DEFAULT 0,"
                    + "bookpath TEXT,"
                    + "booksize INTEGER DEFAULT 0,"
                    + "read INTEGER DEFAULT 0,"
                    + "oreder INTEGER DEFAULT 0,"
                    + "collect INTEGER DEFAULT 0,"
                    + "download INTEGER DEFAULT 0,"
                    + "local INTEGER DEFAULT 0,"
                    + "time Long,"
                    + "pageorder INTEGER DEFAULT -100,"
                    + "chapterorder INTEGER DEFAULT 0,"
                    + "offset INTEGER DEFAULT 0,"
                    + "new INTEGER DEFAULT 0,"
                    + "recom INTEGER DEFAULT 0,"
                    + "free INTEGER DEFAULT 0,"
                    + "knowfree INTEGER DEFAULT 0,"
                    + "updatestatus INTEGER DEFAULT 0"
                    + ");";
            db.execSQL(localbook);
            
            // pageorder is TEXT here but INTEGER in the other two tables, so numbers stored here
            // compare as text, where "10" sorts before "9".
            String bookmarklabel = "CREATE TABLE IF NOT EXISTS " + DbParams.TABLE_USERLABEL + " ("
                    + "contentid TEXT, "
                    + "chapterid TEXT,"
                    + "label TEXT, "
                    + "pageorder TEXT, "
                    + "startindex TEXT, "
                    + "endindex TEXT"
                    + ");";
            db.execSQL(bookmarklabel);

            // Its name constant lives in this class rather than in DbParams, and checkTable
            // accepts it like the other three.
            String searchkeywords = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_KEYWORDS + " ("
                    + "keyword TEXT"
                    + ");";
            db.execSQL(searchkeywords);
            
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // From old version 1 nothing is dropped; from any other old version, such as 2 moving
            // to 3, only local_book and bookmark are rebuilt empty, and onCreate skips the two
            // kept tables through IF NOT EXISTS.
            if (oldVersion != 1) {
                db.execSQL("DROP TABLE IF EXISTS " + DbParams.TABLE_LOCALBOOK);
                db.execSQL("DROP TABLE IF EXISTS " + DbParams.TABLE_BOOKMARK);
                onCreate(db);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // No caller selection is passed, so the selection is empty only for a one-segment URI:
        // /bookmark gives vnd.android.cursor.dir/bookmark, /bookmark/3 gives
        // vnd.android.cursor.item/bookmark, and a bad URI throws IllegalArgumentException.
        UriInfo parsed = new UriInfo(uri, null, null);
        if (TextUtils.isEmpty(parsed.selection)) {
            return "vnd.android.cursor.dir/" + parsed.table;
        } else {
            return "vnd.android.cursor.item/" + parsed.table;
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The base bulkInsert calls insert once per element on this same writable database, so
        // every row lands inside this transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = super.bulkInsert(uri, values);
            // Commits only when the count equals values.length; otherwise, or if an exception
            // escapes, endTransaction rolls all the rows back.
            if (count == values.length) {
                db.setTransactionSuccessful();
            }
            return count;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The one-argument UriInfo accepts only /table, so inserting through an item URI such as
        // /bookmark/5 throws IllegalArgumentException.
        UriInfo parsed = new UriInfo(uri);
        long id = dbHelper.getWritableDatabase().insert(parsed.table, null, values);
        // SQLiteDatabase.insert returns -1 on failure; a new rowid of 5 on /bookmark gives
        // /bookmark/5, which is both returned and announced to observers.
        if (id > 0) {
            Uri noteUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }
        // A null result tells the caller that no row was written.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // For an item URI the selection becomes rowid=N, and the caller must pass no selection or
        // an exception is thrown.
        UriInfo parsed = new UriInfo(uri, selection, selectionArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(parsed.table);
        Cursor cursor = builder.query(dbHelper.getReadableDatabase(),
                projection, parsed.selection, parsed.selectionArgs, null,
                null, sortOrder);
        if (cursor != null) {
            // Cursor observers also receive changes on descendant URIs, so the /bookmark/5 notice
            // from insert reaches a cursor opened on /bookmark.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        UriInfo parsed = new UriInfo(uri, selection, selectionArgs);
        int updated = dbHelper.getWritableDatabase().update(parsed.table, values,
                parsed.selection, parsed.selectionArgs);
        // An update that matches zero rows sends no notice.
        if (updated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With a one-segment URI and a null selection, SQLite deletes every row in the table.
        UriInfo parsed = new UriInfo(uri, selection, selectionArgs);
        int deleted = dbHelper.getWritableDatabase().delete(parsed.table, parsed.selection,
                parsed.selectionArgs);
        if (deleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deleted;
    }

    /**
     * Maps a content URI to a table plus a WHERE clause. With one segment, such as /local_book,
     * the caller's selection and args pass through unchanged. With two segments, such as
     * /local_book/7, the selection becomes "rowid=7". The caller may not add a selection in that
     * case.
     */
    static final class UriInfo {
        public final String   table;
        public final String   selection;
        public final String[] selectionArgs;

        /**
         * The segment count picks the case: one passes the caller's filter through, two builds a
         * rowid filter, and zero or three or more throw IllegalArgumentException.
         */
        UriInfo(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().size() == 1) {
                this.table = checkTable(uri);
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            } else if (uri.getPathSegments().size() != 2) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            } else if (!TextUtils.isEmpty(selection)) {
                throw new UnsupportedOperationException("WHERE clause not supported: "
                        + uri);
            } else {
                this.table = checkTable(uri);
                // parseId reads the last segment as a long, so /bookmark/12 gives "rowid=12" and
                // /bookmark/abc throws NumberFormatException before any SQL is built.
                this.selection = new StringBuilder().append("rowid=")
                        .append(ContentUris.parseId(uri)).toString();
                this.selectionArgs = null;
            }
        }

        /**
         * Used by insert, which needs only the table and takes no filter.
         */
        UriInfo(Uri uri) {
            if (uri.getPathSegments().size() != 1) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            } else {
                this.table = checkTable(uri);
                this.selection = null;
                this.selectionArgs = null;
            }
        }

        /**
         * Only the first segment is checked; any name outside the four listed tables throws, so
         * the table in every statement comes from this check.
         */
        private static String checkTable(Uri uri) {
            String name = uri.getPathSegments().get(0);
            if (DbParams.TABLE_LOCALBOOK.equals(name)
                    || DbParams.TABLE_BOOKMARK.equals(name)
                    || DbParams.TABLE_USERLABEL.equals(name)
                    || TABLE_SEARCH_KEYWORDS.equals(name)) {
                return name;
            }
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }
}
