package com.zendarel.voiceads.utils.download.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The task table of the ad SDK's download engine (database "ad_download.db").
 */
public class TaskRepository extends SQLiteOpenHelper {
    private static final String TABLE = "tasks";
    private static final String[] COLUMNS = {"_id", "url", "file_path", "title", "fsname", "info", "size",
            "done", "status", "type", "visible"};

    public TaskRepository(Context context) {
        super(context.getApplicationContext(), "ad_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, file_path TEXT,"
                + " title TEXT, fsname TEXT, info TEXT, size INTEGER, done INTEGER, status INTEGER, type INTEGER,"
                + " visible INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized long save(DownloadTask task) {
        ContentValues cv = new ContentValues();
        cv.put("url", task.getUrl());
        cv.put("file_path", task.getFilePath());
        cv.put("title", task.getTitle());
        cv.put("fsname", task.getFsName());
        cv.put("info", task.getAdditionalInfo());
        cv.put("size", task.getFileSize());
        cv.put("done", task.getDownloaded());
        cv.put("status", task.getStatus());
        cv.put("type", task.getType());
        cv.put("visible", task.isVisible() ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        if (task.getId() >= 0 && db.update(TABLE, cv, "_id=?", new String[]{String.valueOf(task.getId())}) > 0) {
            return task.getId();
        }
        long id = db.insert(TABLE, null, cv);
        task.setId(id);
        return id;
    }

    public synchronized void delete(long id) {
        getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
    }

    public DownloadTask getTaskById(long id) {
        return first("_id=?", String.valueOf(id));
    }

    public DownloadTask getTaskByUrl(String url) {
        return first("url=?", url);
    }

    public DownloadTask getTaskByFsName(String fsName) {
        return first("fsname=?", fsName);
    }

    public synchronized ArrayList<DownloadTask> getAllTasks() {
        ArrayList<DownloadTask> out = new ArrayList<DownloadTask>();
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                out.add(read(c));
            }
        } finally {
            c.close();
        }
        return out;
    }

    private synchronized DownloadTask first(String where, String arg) {
        if (arg == null) {
            return null;
        }
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, where, new String[]{arg}, null, null, "_id DESC");
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    private static DownloadTask read(Cursor c) {
        DownloadTask t = new DownloadTask();
        t.setId(c.getLong(0));
        t.setUrl(c.getString(1));
        t.setFilePath(c.getString(2));
        t.setTitle(c.getString(3));
        t.setFsName(c.getString(4));
        t.setAdditionalInfo(c.getString(5));
        t.setFileSize(c.getLong(6));
        t.setDownloaded(c.getLong(7));
        t.setStatus(c.getInt(8));
        t.setType(c.getInt(9));
        t.setVisible(c.getInt(10) != 0);
        return t;
    }
}
