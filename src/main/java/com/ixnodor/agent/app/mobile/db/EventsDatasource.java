package com.ixnodor.agent.app.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.ArrayList;
import java.util.List;

/** The agent's store of events waiting to be sent (database "ixnodor_events.db"). */
public class EventsDatasource extends SQLiteOpenHelper {
    private static final String TABLE = "events";
    private SQLiteDatabase db;

    public EventsDatasource(Context context) {
        super(context, "ixnodor_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, event TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void open() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    public synchronized long insert(String json, String type) {
        open();
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("event", json);
        cv.put("time", IxnodorTimer.getIxnodorTimeMilli());
        return db.insert(TABLE, null, cv);
    }

    /** The oldest events, at most limit of them. */
    public synchronized List<MEvent> getEvents(int limit) {
        open();
        return read(db.query(TABLE, new String[]{"_id", "type", "event"}, null, null, null, null, "_id",
                String.valueOf(limit)));
    }

    public synchronized List<MEvent> getEventsByType(String type) {
        open();
        return read(db.query(TABLE, new String[]{"_id", "type", "event"}, "type=?", new String[]{type}, null,
                null, "_id"));
    }

    public synchronized int getEventsCount() {
        open();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Drops the events up to and including row id. */
    public synchronized void deleteCommentsById(long id) {
        open();
        db.delete(TABLE, "_id<=?", new String[]{String.valueOf(id)});
    }

    /** Drops the events stored before time. */
    public synchronized void deleteCommentsByTime(long time) {
        open();
        db.delete(TABLE, "time<?", new String[]{String.valueOf(time)});
    }

    private static List<MEvent> read(Cursor c) {
        List<MEvent> out = new ArrayList<MEvent>();
        try {
            while (c.moveToNext()) {
                out.add(new MEvent(c.getLong(0), c.getString(1), c.getString(2)));
            }
        } finally {
            c.close();
        }
        return out;
    }
}
