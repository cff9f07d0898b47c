/*
 * Persists statistics log items, the statistics upload configuration and market records through a
 * content provider. Log items are stored one row per seq, stamped with the time they were
 * inserted. They are read back in bulk from a time bound onward, and removed either by seq or by
 * age. The configuration is kept as one row that each save replaces. Market records are keyed by
 * contentid, narrowed by programid when it is set. Every call reads the static URI fields of
 * StatLogDbParams when it runs, so it targets whatever authority initURI last set.
 */
package cn.zendarel.miguhui.statistics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.order.MarketData;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless helper: every method takes the Context it needs and goes through that context's
 * ContentResolver.
 */
public class StatLogDBTool {

    static final String TAG = "StatLogDBTool";

    /**
     * Forwards each non-null item to the private insert, which skips items without a seq or with a
     * seq already stored. A null statLog, a null array or an empty array does nothing.
     */
    public static void insert(Context context, AspireStatLog statLog) {
        if (statLog == null || statLog.logs == null || statLog.logs.length <= 0) {
            return;
        }
        for (int i = 0; i < statLog.logs.length; i++) {
            AspireStatLogItem logItem = statLog.logs[i];
            if (logItem != null) {
                insert(context, logItem.seq, logItem.logdata);
            }
        }
    }

    /**
     * Removes the stored rows for each item's seq. Null items and items with an empty seq are
     * skipped, and seqs not present simply match no rows.
     */
    public static void delete(Context context, AspireStatLog statLog) {
        if (statLog == null || statLog.logs == null || statLog.logs.length <= 0) {
            return;
        }
        for (int i = 0; i < statLog.logs.length; i++) {
            AspireStatLogItem logItem = statLog.logs[i];
            if (logItem != null) {
                delete(context, logItem.seq);
            }
        }
    }

    /**
     * Counts rows whose time is at or after timeBounds by running the same selection queryStatLog
     * uses and taking the cursor's row count. A null cursor yields 0.
     */
    public static int queryStatLogCount(Context context, long timeBounds) {
        Cursor cursor = context.getContentResolver().query(StatLogDbParams.CONTENT_URI, null,
                StatLogField.field_time + ">= ?", new String[] {
                    String.valueOf(timeBounds)
        }, null);
        int ret = 0;
        if (cursor != null) {
            ret = cursor.getCount();
            cursor.close();
        }
        return ret;
    }

    /**
     * Acts as an insert-if-absent keyed on seq: if any row already has this seq, nothing is
     * written. The stored time is the moment of insertion, not when the log was produced, so
     * age-based cleanup and queries measure from here.
     */
    private static void insert(Context context, String seq, String logdata) {
        if (TextUtils.isEmpty(seq)) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(StatLogDbParams.CONTENT_URI, null, StatLogField.field_seq + "=?",
                new String[] {
                    seq
        }, null);

        // The cursor is closed on both the duplicate path and the fall-through path before any
        // write happens.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return;
            }
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put(StatLogField.field_time, System.currentTimeMillis());
        values.put(StatLogField.field_seq, seq);
        values.put(StatLogField.field_logdata, logdata);
        resolver.insert(StatLogDbParams.CONTENT_URI, values);
    }

    private static void delete(Context context, String seq) {
        if (TextUtils.isEmpty(seq)) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        resolver.delete(StatLogDbParams.CONTENT_URI, StatLogField.field_seq + "=?", new String[] {
            seq
        });
    }

    /**
     * Uses a strict less-than, which complements the at-or-after selection in the queries. With
     * timeBounds 1000, a row stamped 999 is deleted, while a row stamped 1000 is kept and counted.
     */
    public static void cleanTimeExpiredStatLog(Context context, long timeBounds) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(StatLogDbParams.CONTENT_URI, StatLogField.field_time + "< ?", new String[] {
            String.valueOf(timeBounds)
        });
    }

    /**
     * Always returns a non-null object with appid and uuid filled in. logs is only assigned when
     * the cursor has at least one row, and then it gets one entry per row.
     */
    public static AspireStatLog queryStatLog(Context context, long timeBounds) {
        AspireStatLog aspireStatLog = new AspireStatLog();
        aspireStatLog.appid = LoginHelper.getAppID();
        aspireStatLog.uuid = Utils.getUUID(context);

        Cursor cursor = context.getContentResolver().query(StatLogDbParams.CONTENT_URI, null,
                StatLogField.field_time + ">= ?", new String[] {
                    String.valueOf(timeBounds)
        }, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                aspireStatLog.logs = new AspireStatLogItem[count];
                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {
                    // Keeps the index inside the array sized from getCount if the cursor yields
                    // more rows than it first reported. Any extra rows are skipped rather than
                    // overflowing the array.
                    if (i < count) {
                        aspireStatLog.logs[i] = new AspireStatLogItem();
                        String seq = cursor.getString(cursor.getColumnIndex(StatLogField.field_seq));
                        String logdata = cursor.getString(cursor.getColumnIndex(StatLogField.field_logdata));
                        aspireStatLog.logs[i].seq = seq;
                        aspireStatLog.logs[i].logdata = logdata;
                        i++;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return aspireStatLog;
    }

    /**
     * Keeps the config table to a single row by deleting every existing row before inserting.
     * Server addresses are joined with a trailing separator, so {"a","b"} is stored as "a;b;".
     */
    public static void SaveStatLogCfg(Context context, AspireLogCfg cfg) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(StatLogDbParams.CFG_URI, null, null);

        ContentValues values = new ContentValues();
        StringBuilder sb = new StringBuilder();
        for (String ip : cfg.serverips) {
            sb.append(ip).append(";");
        }
        values.put(StatLogField.field_serverips, sb.toString());
        values.put(StatLogField.field_policy, cfg.policy);
        values.put(StatLogField.field_param, cfg.param);
        values.put(StatLogField.field_life, cfg.life);
        resolver.insert(StatLogDbParams.CFG_URI, values);
    }

    /**
     * Returns null when the query gives no cursor or no rows; otherwise only the first row is
     * read. Splitting on ";" drops trailing empty strings, so a stored "a;b;" becomes {"a","b"}.
     * This matches what SaveStatLogCfg writes.
     */
    public static AspireLogCfg LoadStatLogCfg(Context context) {
        AspireLogCfg cfg = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(StatLogDbParams.CFG_URI, null, null, null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String serverips = cursor.getString(cursor.getColumnIndex(StatLogField.field_serverips));
                String[] ips = serverips.split(";");
                int policy = cursor.getInt(cursor.getColumnIndex(StatLogField.field_policy));
                int param = cursor.getInt(cursor.getColumnIndex(StatLogField.field_param));
                int life = cursor.getInt(cursor.getColumnIndex(StatLogField.field_life));
                cfg = new AspireLogCfg();
                cfg.serverips = ips;
                cfg.policy = policy;
                cfg.param = param;
                cfg.life = life;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cfg;
    }

    /**
     * With an empty programid the selection matches on contentid alone, so every row for that
     * contentid is deleted whatever its programid. Otherwise only rows matching both fields go.
     */
    public static void deleteMarketData(Context context, MarketData data) {
        if (data == null || TextUtils.isEmpty(data.contentid)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String selection = null;
        String[] selectionArgs = null;
        if (TextUtils.isEmpty(data.programid)) {
            selection = StatLogField.field_contentid + "=?";
            selectionArgs = new String[] {
                data.contentid
            };
        } else {
            selection = StatLogField.field_contentid + "=? AND " + StatLogField.field_programid
                    + "=?";
            selectionArgs = new String[] {
                data.contentid, data.programid
            };
        }
        resolver.delete(StatLogDbParams.MARKET_URI, selection, selectionArgs);
    }

    /**
     * Upserts with the same key rule as deleteMarketData: if the key matches any row, all matching
     * rows are updated with these values; otherwise one new row is inserted.
     */
    public static void insertOrUpdateMarketData(Context context, MarketData data) {
        if (data == null || TextUtils.isEmpty(data.contentid)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            if (TextUtils.isEmpty(data.programid)) {
                selection = StatLogField.field_contentid + "=?";
                selectionArgs = new String[] {
                    data.contentid
                };
            } else {
                selection = StatLogField.field_contentid + "=? AND " + StatLogField.field_programid
                        + "=?";
                selectionArgs = new String[] {
                    data.contentid, data.programid
                };
            }
            ContentValues values = new ContentValues();
            values.put(StatLogField.field_contentid, data.contentid);
            values.put(StatLogField.field_programid, data.programid);
            values.put(StatLogField.field_type, data.type);
            values.put(StatLogField.field_price, data.price);
            values.put(StatLogField.field_userid, data.userid);
            cursor = resolver.query(StatLogDbParams.MARKET_URI, null, selection, selectionArgs,
                    null);

            // A null cursor is treated like no match, so the record is inserted.
            if (cursor != null && cursor.getCount() > 0) {
                resolver.update(StatLogDbParams.MARKET_URI, values, selection, selectionArgs);
            } else {
                resolver.insert(StatLogDbParams.MARKET_URI, values);
            }
        } catch (Exception e) {
            // failures are ignored
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an empty list, never null, when the query gives no cursor or no rows. Each row
     * becomes one MarketData with all five columns read as strings.
     */
    public static List<MarketData> getAllMarketData(Context context) {
        List<MarketData> datas = new ArrayList<MarketData>();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(StatLogDbParams.MARKET_URI, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MarketData data = new MarketData();
                    data.contentid = cursor.getString(cursor
                            .getColumnIndex(StatLogField.field_contentid));
                    data.programid = cursor.getString(cursor
                            .getColumnIndex(StatLogField.field_programid));
                    data.type = cursor.getString(cursor.getColumnIndex(StatLogField.field_type));
                    data.price = cursor.getString(cursor.getColumnIndex(StatLogField.field_price));
                    data.userid = cursor.getString(cursor.getColumnIndex(StatLogField.field_userid));
                    datas.add(data);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return datas;
    }
}
