/*
 * Opens the local-song SQLite database once through CustomSQLHelper and hands subclasses its
 * readable and writable handles via getReader and getWriter. close shuts both handles and the
 * helper and nulls the fields, so the getters return null afterwards and a second close throws
 * NullPointerException.
 */
package elmero.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQL工具类
 * 
 */
public class BaseDBHelper {
    private CustomSQLHelper dbHelper;
    private SQLiteDatabase reader;
    private SQLiteDatabase writer;

    /**
     * SQL语句帮助类
     * 
     * @param context
     */
    protected BaseDBHelper(Context context) {

        // 实例化
        dbHelper = new CustomSQLHelper(context, CustomSQLHelper.DB_NAME, null, CustomSQLHelper.DB_VERSION);

        // 获取操作对象
        reader = dbHelper.getReadableDatabase();
        writer = dbHelper.getWritableDatabase();
    }

    // 获取读操作对象
    protected SQLiteDatabase getReader() {
        return reader;
    }

    // 获取写操作对象
    protected SQLiteDatabase getWriter() {
        return writer;
    }

    public void close() {
        reader.close();
        reader = null;
        writer.close();
        writer = null;
        dbHelper.close();
        dbHelper = null;
    }
}
