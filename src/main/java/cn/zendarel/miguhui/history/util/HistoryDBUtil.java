/*
 * Keeps local listening, reading and viewing history in five content-provider tables (music,
 * comic, book, video, cartoon). It converts between those rows, upload reports (ReportHistoryInfo
 * with Positems) and display items (FavorItem). Inserts, updates and deletes go through the
 * matching DBTool class, while history rows are read by querying the providers directly through a
 * ContentResolver, newest first. A row's result column ties the upload cycle together:
 * getHistoryDB4Upload collects only rows with result 0, updateHistoryDB sets it to 1 or 0 from the
 * server outcome, and syncHistoryDB inserts server items with 1. Audio books are stored in the
 * music table with type 12 yet travel under the read type, and an empty user id is replaced by the
 * literal "anonymous" id. Every method is static and no state is shared between calls.
 */
package cn.zendarel.miguhui.history.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.comic.provider.ComicDBTool;
import cn.zendarel.comic.provider.ComicDbParams;
import cn.zendarel.miguhui.collect.datamodule.FavorItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.history.datamodule.Positems;
import cn.zendarel.miguhui.history.datamodule.ReportHistoryInfo;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.reader.provider.BookDBTool;
import cn.zendarel.reader.provider.BookDbParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.message.BasicNameValuePair;

import elmero.cartoon.db.CartoonDBTool;
import elmero.cartoon.db.CartoonDbParams;
import elmero.music.db.MusicDBTool;
import elmero.music.db.MusicDbParams;
import elmero.util.ThreadUtil;
import elmero.video.db.VideoDBTool;
import elmero.video.db.VideoDbParams;

/**
 * Rows recorded without a signed-in user are owned by the id "anonymous". Local listings merge
 * those rows with the user's own, while uploads and syncs leave them out. Several methods below
 * test for that id inline rather than through isAnonymousUser.
 */
public class HistoryDBUtil {

    /**
     * Upper bound applied only by the public getHistoryDB4Local: a merged list of 130 entries, for
     * example, is cut to its first 100.
     */
    public static final int MAX_RECORD_SIZE = 100;
    public static final String ACTION_SYNC_HISTORY = "action.sync.history";

    /**
     * The type strings choose which table a call touches. Only music, read, video, cartoon and
     * comic have branches in this class. For all, live, app and game every branch falls through:
     * updates and deletes do nothing, listings come back empty, and lookups and URL builders
     * return null.
     */
    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_ALL = "all";
    public static final String TYPE_READ = "read";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_CARTOON = "cartoon";
    public static final String TYPE_COMIC = "comic";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_APP = "app";
    public static final String TYPE_GAME = "game";

    /**
     * True for null, "" or the literal "anonymous"; rows of those ids are neither built into
     * upload reports nor written by syncHistoryDB.
     */
    static boolean isAnonymousUser(String userid) {
        return TextUtils.isEmpty(userid) || "anonymous".equals(userid);
    }

    /**
     * Applies one server reply to every position in the report. Each Positems entry is routed by
     * its own favortype and audio-book flag, and all entries share the report's userid. A null
     * report or a null positems array changes nothing.
     */
    public static void updateHistoryDB(Context context, ReportHistoryInfo info, boolean success) {
        if (null == info) {
            return;
        }

        if (null != info.positems) {
            for (Positems item : info.positems) {
                updateHistoryDB(context, info.userid, item.contentid, item.programid, item.favortype, success, item.isAudioBook);
            }
        }
    }

    /**
     * Records the upload outcome on the row matching userid and contentid (plus programid for
     * video): result becomes 1 on success and 0 otherwise. Because getHistoryDB4Upload only picks
     * up result 0, a failed row is sent again on the next upload while a successful one is not.
     * Entries without contentid or type are ignored.
     */
    private static void updateHistoryDB(Context context, String userid, String contentid, String programid, String type,
            boolean success, boolean isAudioBook) {
        if (TextUtils.isEmpty(contentid) || TextUtils.isEmpty(type)) {
            return;
        }

        // An empty id is written as "anonymous", the same owner the local listing and delete paths
        // use for rows without a user.
        if (TextUtils.isEmpty(userid)) {
            userid = "anonymous";
        }

        ContentValues values = new ContentValues();
        // Plain reads go to the book table. Read entries flagged as audio books go with music to
        // the music table, where audio books are stored, so for the read type the flag alone
        // decides the table.
        if (TYPE_READ.equals(type) && !isAudioBook) {
            values.put("result", success ? 1 : 0);

            BookDBTool.updateHisoryRecord(context, userid, contentid, values);
        } else if (TYPE_MUSIC.equals(type) || (TYPE_READ.equals(type) && isAudioBook)) {
            values.put("result", success ? 1 : 0);

            MusicDBTool.updateHisoryRecord(context, userid, contentid, values);
        } else if (TYPE_VIDEO.equals(type)) {
            values.put("result", success ? 1 : 0);

            // Video rows are keyed by programid as well as contentid, so only this tool call takes
            // programid.
            VideoDBTool.updateHisoryRecord(context, userid, contentid, programid, values);
        } else if (TYPE_CARTOON.equals(type)) {
            values.put("result", success ? 1 : 0);

            CartoonDBTool.updateHisoryRecord(context, userid, contentid, values);
        } else if (TYPE_COMIC.equals(type)) {
            values.put("result", success ? 1 : 0);

            ComicDBTool.updateHisoryRecord(context, userid, contentid, values);
        }
    }

    /**
     * Writes server-side history into the local tables one item at a time; a null or empty list
     * does nothing, and userid is passed unchanged to each item.
     */
    public static void syncHistoryDB(Context context, String userid, List<FavorItem> items) {
        if (null == items || items.size() <= 0) {
            return;
        }

        for (FavorItem item : items) {
            syncHistoryDB(context, userid, item);
        }
    }

    /**
     * Inserts one server item as an already-reported row (result 1), so getHistoryDB4Upload never
     * sends it back. Items without contentid are skipped, as are calls for an empty or anonymous
     * user, so no server record is ever filed under "anonymous".
     */
    private static void syncHistoryDB(Context context, String userid, FavorItem item) {
        if (null == item) {
            return;
        }

        if (TextUtils.isEmpty(item.contentid) || TextUtils.isEmpty(userid) || "anonymous".equals(userid)) {
            return;
        }

        String type = item.type;
        String contentid = item.contentid;
        String charpterid = item.charpterid;
        String programid = item.programid;
        // The server's lasttime is kept as is, so synced rows sort among local ones by the time
        // the server reported.
        long lasttime = item.lasttime;
        String name = item.name;
        String pos = item.pos;
        String total = item.total;

        // The inner item supplies title, cover and author. If it is null, those columns are
        // written as null and the row is treated as a plain, non-audio entry.
        String author = null;
        String iconurl = null;
        String musicname = null;
        int speciatype = 0;
        if (item.item != null) {
            author = item.item.author;
            iconurl = item.item.iconurl;
            musicname = item.item.name;

            // type 12 marks an audio book
            if (item.item.type == 12) {
                speciatype = 1;
            }
        }

        ContentValues values = new ContentValues();
        // && binds tighter than ||, so this branch takes every music item plus read items whose
        // inner type is 12; plain reads fall through to the book branch below. The type column
        // written here keeps that split (12 for audio books, 0 otherwise), which is what the
        // listing and upload queries filter on.
        if (TYPE_MUSIC.equals(type) || TYPE_READ.equals(type) && speciatype != 0) {
            values.put("userid", userid);
            values.put("lasttime", lasttime);
            values.put("result", 1);

            values.put("contentid", contentid);
            values.put("chapterid", charpterid);
            values.put("programid", programid);
            // The inner item's name goes into "name" and the outer item's name into "chaptername".
            // The readers below reverse this, showing chaptername when it is non-empty and name
            // otherwise.
            values.put("name", musicname);
            values.put("pos", pos);
            values.put("total", total);
            values.put("iconurl", iconurl);
            values.put("singer", author);
            values.put("type", speciatype != 0 ? 12 : 0);
            values.put("chaptername", name);

            // Music and audio-book rows are filed under the same tool, so a later listing
            // separates them only by the type column set just above.
            MusicDBTool.insertHisoryRecord(context, userid, contentid, values);
        } else if (TYPE_COMIC.equals(type)) {
            values.put("userid", userid);
            values.put("lasttime", lasttime);
            values.put("result", 1);

            values.put("contentid", contentid);
            values.put("chapterid", charpterid);
            values.put("programid", programid);
            values.put("name", musicname);
            values.put("pos", pos);
            values.put("total", total);
            values.put("iconurl", iconurl);
            values.put("chaptername", name);
            ComicDBTool.insertHisoryRecord(context, userid, contentid, values);
        } else if (TYPE_READ.equals(type) && speciatype == 0) {
            values.put("userid", userid);
            values.put("lasttime", lasttime);
            values.put("result", 1);

            values.put("contentid", contentid);
            values.put("chapterid", charpterid);
            values.put("programid", programid);
            values.put("name", musicname);
            values.put("pos", pos);
            values.put("total", total);
            values.put("iconurl", iconurl);
            values.put("chaptername", name);
            BookDBTool.insertHisoryRecord(context, userid, contentid, values);
        } else if (TYPE_VIDEO.equals(type)) {
            values.put("userid", userid);
            values.put("lasttime", lasttime);
            values.put("result", 1);

            values.put("contentid", contentid);
            values.put("chapterid", charpterid);
            // A video item without programid is dropped before anything is written, because video
            // rows are identified by contentid and programid together. Returning here discards the
            // partly filled values.
            if (TextUtils.isEmpty(programid)) {
                return;
            }

            values.put("programid", programid);
            values.put("name", musicname);
            values.put("pos", pos);
            values.put("total", total);
            values.put("iconurl", iconurl);
            values.put("chaptername", name);
            VideoDBTool.insertHisoryRecord(context, userid, contentid, programid, values);
        } else if (TYPE_CARTOON.equals(type)) {
            values.put("userid", userid);
            values.put("lasttime", lasttime);
            values.put("result", 1);

            values.put("contentid", contentid);
            values.put("chapterid", charpterid);
            values.put("programid", programid);
            values.put("name", musicname);
            values.put("pos", pos);
            values.put("total", total);
            values.put("iconurl", iconurl);
            values.put("chaptername", name);
            CartoonDBTool.insertHisoryRecord(context, userid, contentid, values);
        }
    }

    /**
     * Builds one report per non-anonymous user found in any history table. A user with nothing
     * pending still gets an entry, with positems left null. items is cleared and refilled for each
     * user; its items are copied into that user's array before the next clear.
     */
    public static List<ReportHistoryInfo> getHistoryDB4Upload(Context context) {
        List<ReportHistoryInfo> list = new ArrayList<ReportHistoryInfo>();

        // Gathers ids from all five tables into one list. If the same id is added more than once,
        // the loop below builds a separate report for each occurrence.
        List<String> userids = getHistoryUser(context);
        List<Positems> items = new ArrayList<Positems>();
        for (String userid : userids) {
            if (!TextUtils.isEmpty(userid) && !"anonymous".equals(userid)) {
                // items is reused across users, so it must be emptied before each user's five
                // queries or one user's positions would leak into the next report.
                items.clear();
                // The order of these calls sets the order of positems: music, comic, read, video,
                // cartoon. Each block is newest first, and the read block holds book rows before
                // audio-book rows.
                getHistoryDB4Upload(context, TYPE_MUSIC, userid, items);
                getHistoryDB4Upload(context, TYPE_COMIC, userid, items);
                getHistoryDB4Upload(context, TYPE_READ, userid, items);
                getHistoryDB4Upload(context, TYPE_VIDEO, userid, items);
                getHistoryDB4Upload(context, TYPE_CARTOON, userid, items);

                int len = items.size();
                int i = 0;
                ReportHistoryInfo info = new ReportHistoryInfo();
                info.userid = userid;
                if (len > 0) {
                    info.positems = new Positems[len];
                }

                // Copies the entries in list order. The array is sized to the list, so every
                // element lands and i ends equal to len.
                for (Positems item : items) {
                    if (i < len) {
                        info.positems[i] = item;
                        i++;
                    }
                }

                list.add(info);
            }
        }

        return list;
    }

    /**
     * Per-type counterpart of the method above for a single user. Unlike it, this returns null
     * rather than an empty report when the user is empty or anonymous, or when no row of that type
     * has result 0, so callers must null-check.
     */
    public static ReportHistoryInfo getHistoryDB4Upload(Context context, String type, String userid) {
        List<Positems> list = new ArrayList<Positems>();
        if (!TextUtils.isEmpty(userid) && !"anonymous".equals(userid)) {
            getHistoryDB4Upload(context, type, userid, list);

            int len = list.size();
            int i = 0;
            ReportHistoryInfo info = new ReportHistoryInfo();
            info.userid = userid;
            if (len > 0) {
                info.positems = new Positems[len];
            } else {
                return null;
            }

            for (Positems item : list) {
                if (i < len) {
                    info.positems[i] = item;
                    i++;
                }
            }

            return info;
        }

        return null;
    }

    /**
     * Returns display items of one type for the user together with the anonymous user's rows. They
     * are deduplicated by contentid (contentid plus programid for video) and capped at
     * MAX_RECORD_SIZE.
     */
    public static List<FavorItem> getHistoryDB4Local(Context context, String userid, String type) {
        List<FavorItem> list = new ArrayList<FavorItem>();
        getHistoryDB4Local(context, userid, type, list);

        int len = list.size();
        if (len > MAX_RECORD_SIZE) {
            // Removing from the highest index down keeps the lower indices stable; with len 130
            // this removes indices 129 through 100 and leaves entries 0 to 99.
            for (int i = len - 1; i >= MAX_RECORD_SIZE; --i) {
                list.remove(i);
            }
        }

        return list;
    }

    /**
     * Each DBTool appends the user ids found in its own table to the shared list, in the order
     * music, comic, book, video, cartoon. Nothing here removes repeats or empty ids, so the caller
     * filters.
     */
    private static List<String> getHistoryUser(Context context) {
        ArrayList<String> list = new ArrayList<String>();

        MusicDBTool.getHistoryUsers(context, list);
        ComicDBTool.getHistoryUsers(context, list);
        BookDBTool.getHistoryUsers(context, list);
        VideoDBTool.getHistoryUsers(context, list);
        CartoonDBTool.getHistoryUsers(context, list);
        return list;
    }

    /**
     * Appends to list the rows of one type that have not been reported yet (result 0) for the
     * user, newest first within each table. The caller owns list and may already have filled it;
     * nothing here clears it.
     */
    private static void getHistoryDB4Upload(Context context, String type, String userid, List<Positems> list) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        if (TYPE_MUSIC.equals(type)) {
            // The type column separates music from audio books inside the music table. Rows of
            // type 12 are excluded here in SQL and again in the loop, and the read branch picks up
            // exactly those rows.
            String[] selection = { userid, String.valueOf(0), String.valueOf(12) };
            cursor = resolver.query(MusicDbParams.MUSIC_HISTORY_URI, null, "userid =?  AND result =? AND type !=?",
                    selection, "lasttime DESC");
            if (cursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs and nothing is appended.
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String musicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));

                    int speciatype = cursor.getInt(cursor.getColumnIndex("type"));
                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    if (null != list && speciatype != 12) {
                        Positems item = new Positems();
                        item.favortype = TYPE_MUSIC;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        // The chapter name is preferred for the reported name, and the content
                        // name is used when no chapter name was stored; every branch below follows
                        // the same rule.
                        if (TextUtils.isEmpty(name)) {
                            item.name = musicname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        // Music rows never count as audio books, so when updateHistoryDB gets the
                        // reply it routes the outcome back to the music table by type alone.
                        item.isAudioBook = false;
                        item.lasttime = lasttime;

                        list.add(item);
                    }
                }
            }
        } else if (TYPE_READ.equals(type)) {
            String[] selection = { userid, String.valueOf(0) };

            // Two queries feed the read type: book rows first, then music-table rows of type 12.
            // The results are appended one after the other, not merged by time, so a newer audio
            // book can follow an older book.
            cursor = resolver.query(BookDbParams.BOOK_HISTORY_URI, null, "userid =?  AND result =?",
                    selection, "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String musicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));

                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    if (null != list) {
                        Positems item = new Positems();
                        item.favortype = TYPE_READ;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = musicname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.isAudioBook = false;
                        item.lasttime = lasttime;

                        list.add(item);
                    }
                }

                // The cursor variable is reused for the second query, so the first cursor has to
                // be closed here. The close at the end of the method only reaches the last cursor
                // assigned.
                cursor.close();
            }

            String[] selection2 = { userid, String.valueOf(0), String.valueOf(12) };
            cursor = resolver.query(MusicDbParams.MUSIC_HISTORY_URI, null, "userid =?  AND result =? AND type =?",
                    selection2, "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String musicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));

                    int speciatype = cursor.getInt(cursor.getColumnIndex("type"));
                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    if (null != list && speciatype == 12) {
                        Positems item = new Positems();
                        item.favortype = TYPE_READ;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = musicname;
                        } else {
                            item.name = name;
                        }

                        item.pos = pos;
                        item.total = total;
                        // Marking these as audio books lets updateHistoryDB send the server's
                        // reply to the music table instead of the book table.
                        item.isAudioBook = true;
                        item.lasttime = lasttime;

                        list.add(item);
                    }
                }
            }
        } else if (TYPE_COMIC.equals(type)) {
            String[] selection = { userid, String.valueOf(0) };

            cursor = resolver.query(ComicDbParams.COMIC_HISTORY_URI, null, "userid =?  AND result =?",
                    selection, "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String musicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));

                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    if (null != list) {
                        Positems item = new Positems();
                        item.favortype = TYPE_COMIC;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = musicname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.isAudioBook = false;
                        item.lasttime = lasttime;

                        list.add(item);
                    }
                }
            }

        } else if (TYPE_VIDEO.equals(type)) {
            String[] selection = { userid, String.valueOf(0) };
            cursor = resolver.query(VideoDbParams.VIDEO_HISTORY_URI, null, "userid =?  AND result =?", selection,
                    "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String musicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));

                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    // Video rows without programid are never uploaded. syncHistoryDB and the local
                    // listing drop them too, so a video entry is always identified by contentid
                    // and programid together.
                    if (TextUtils.isEmpty(programid)) {
                        continue;
                    } else if (null != list) {
                        Positems item = new Positems();
                        item.favortype = TYPE_VIDEO;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = musicname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.isAudioBook = false;
                        item.lasttime = lasttime;

                        list.add(item);
                    }
                }
            }

        } else if (TYPE_CARTOON.equals(type)) {
            String[] selection = { userid, String.valueOf(0) };

            cursor = resolver.query(CartoonDbParams.CARTOON_HISTORY_URI, null, "userid =?  AND result =?",
                    selection, "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String musicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));

                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    if (null != list) {
                        Positems item = new Positems();
                        item.favortype = TYPE_CARTOON;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = musicname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.isAudioBook = false;
                        item.lasttime = lasttime;

                        list.add(item);
                    }
                }
            }
        }

        // Closes whichever cursor the chosen branch left open; for an unknown type it is still
        // null and nothing happens.
        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * Merges the user's rows with the "anonymous" rows of one table, newest first, into list as
     * FavorItem entries, each carrying an inner Item with an order or detail URL. For every row,
     * removeSameHistoryRecord decides whether it replaces an existing entry, is appended, or is
     * dropped.
     */
    private static void getHistoryDB4Local(Context context, String userid, String type, List<FavorItem> list) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        // With an empty id both selection arguments become "anonymous", so only anonymous rows are
        // listed.
        if (TextUtils.isEmpty(userid)) {
            userid = "anonymous";
        }

        if (TYPE_MUSIC.equals(type)) {
            String[] selection = { userid, "anonymous" };
            cursor = resolver.query(MusicDbParams.MUSIC_HISTORY_URI, null, "userid =?  OR userid =?", selection,
                    "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String musicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    String iconurl = cursor.getString(cursor.getColumnIndex("iconurl"));
                    String author = cursor.getString(cursor.getColumnIndex("singer"));
                    String recodeuserid = cursor.getString(cursor.getColumnIndex("userid"));
                    int speciatype = cursor.getInt(cursor.getColumnIndex("type"));

                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    // Audio-book rows (type 12) are skipped here and left to the read listing,
                    // which reads the same table.
                    if (null != list && speciatype != 12) {
                        FavorItem item = new FavorItem();
                        item.type = TYPE_MUSIC;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = musicname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.lasttime = lasttime;
                        item.item = new Item();
                        item.item.type = 3;
                        item.item.name = musicname;
                        // Music and read items get an order URL but no detail URL; video and
                        // cartoon items get a detail URL instead.
                        item.item.orderurl = buildOrderUrl(context, type, contentid, charpterid, programid, false);
                        item.item.iconurl = iconurl;
                        item.item.author = author;

                        // The row's own userid is passed, not the requested one, so the helper can
                        // tell anonymous rows from the user's when both carry the same contentid.
                        removeSameHistoryRecord(list, recodeuserid, contentid, item);
                    }
                }
            }
        } else if (TYPE_READ.equals(type)) {
            // Each query is ordered on its own. A list fed by one table keeps that order, while
            // rows from both tables need the merge sort below; these flags record which tables
            // contributed.
            boolean isHasBook = false;
            String[] selection = { userid, "anonymous" };
            cursor = resolver.query(BookDbParams.BOOK_HISTORY_URI, null, "userid =?  OR userid =?", selection,
                    "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String booktname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    String iconurl = cursor.getString(cursor.getColumnIndex("iconurl"));
                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    String recodeuserid = cursor.getString(cursor.getColumnIndex("userid"));
                    if (null != list) {
                        FavorItem item = new FavorItem();
                        item.type = TYPE_READ;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = booktname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.lasttime = lasttime;

                        item.item = new Item();
                        item.item.type = 5;
                        // Book rows build their order URL with available false and audio-book rows
                        // with true. buildOrderUrl turns that flag into a different type
                        // parameter.
                        item.item.orderurl = buildOrderUrl(context, type, contentid, charpterid, programid, false);
                        item.item.name = booktname;
                        item.item.iconurl = iconurl;
                        isHasBook = true;

                        removeSameHistoryRecord(list, recodeuserid, contentid, item);
                    }
                }

                cursor.close();
            }

            boolean isHasVoice = false;
            // Audio books are read from the music table with the same user and anonymous filter,
            // and only rows of type 12 are kept below.
            String[] selection2 = { userid, "anonymous" };
            cursor = resolver.query(MusicDbParams.MUSIC_HISTORY_URI, null, "userid =?  OR userid =?", selection2,
                    "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String musicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    String iconurl = cursor.getString(cursor.getColumnIndex("iconurl"));
                    String author = cursor.getString(cursor.getColumnIndex("singer"));
                    String recodeuserid = cursor.getString(cursor.getColumnIndex("userid"));
                    int speciatype = cursor.getInt(cursor.getColumnIndex("type"));

                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    if (null != list && speciatype == 12) {
                        FavorItem item = new FavorItem();
                        item.type = TYPE_READ;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = musicname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.lasttime = lasttime;
                        item.item = new Item();
                        item.item.type = 12;
                        item.item.name = musicname;
                        item.item.orderurl = buildOrderUrl(context, type, contentid, charpterid, programid, true);
                        item.item.iconurl = iconurl;
                        item.item.author = author;
                        isHasVoice = true;

                        // Books and audio books share one list here, so a book and an audio book
                        // with the same contentid are deduplicated against each other.
                        removeSameHistoryRecord(list, recodeuserid, contentid, item);
                    }
                }
            }

            // 有听书记录、也有小说记录的话，排个序
            if (isHasBook && isHasVoice) {
                // Sorts newest first. Comparing with > and == instead of subtracting avoids
                // overflow on long timestamps: lasttime 200 against 100 gives -1, so 200 comes
                // first. Collections.sort is stable, so equal times keep their merge order.
                Collections.sort(list, new Comparator<FavorItem>() {
                    @Override
                    public int compare(FavorItem oldone, FavorItem newone) {
                        return oldone.lasttime > newone.lasttime ? -1 : (oldone.lasttime == newone.lasttime) ? 0 : 1;
                    }
                });
            }
        } else if (TYPE_COMIC.equals(type)) {
            String[] selection = { userid, "anonymous" };
            // Comic items get only an order URL; their inner Item carries no author.
            cursor = resolver.query(ComicDbParams.COMIC_HISTORY_URI, null, "userid =?  OR userid =?", selection,
                    "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String comicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    String iconurl = cursor.getString(cursor.getColumnIndex("iconurl"));
                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    String recodeuserid = cursor.getString(cursor.getColumnIndex("userid"));

                    if (null != list) {
                        FavorItem item = new FavorItem();
                        item.type = TYPE_COMIC;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = comicname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.lasttime = lasttime;

                        item.item = new Item();
                        item.item.type = 8;
                        item.item.iconurl = iconurl;
                        item.item.orderurl = buildOrderUrl(context, type, contentid, charpterid, programid, false);
                        item.item.name = comicname;

                        removeSameHistoryRecord(list, recodeuserid, contentid, item);
                    }
                }
            }
        } else if (TYPE_VIDEO.equals(type)) {
            String[] selection = { userid, "anonymous" };
            cursor = resolver.query(VideoDbParams.VIDEO_HISTORY_URI, null, "userid =?  OR userid =?", selection,
                    "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String videoname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    String iconurl = cursor.getString(cursor.getColumnIndex("iconurl"));

                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    String recodeuserid = cursor.getString(cursor.getColumnIndex("userid"));
                    // Rows without programid never reach the list, matching the upload and sync
                    // paths.
                    if (TextUtils.isEmpty(programid)) {
                        continue;
                    }

                    if (null != list) {
                        FavorItem item = new FavorItem();
                        item.type = TYPE_VIDEO;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = videoname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.lasttime = lasttime;

                        // Video and cartoon items are opened through a detail URL that is copied
                        // onto both the FavorItem and its inner Item.
                        item.detailurl = buildDetailUrl(context, type, contentid, charpterid, programid);
                        item.item = new Item();
                        item.item.type = 6;
                        item.item.iconurl = iconurl;
                        item.item.name = videoname;
                        item.item.detailurl = item.detailurl;

                        // Videos are deduplicated by contentid and programid together, so
                        // different programs of one content stay as separate entries.
                        removeSameHistoryRecord(list, recodeuserid, contentid, programid, item);
                    }
                }
            }

        } else if (TYPE_CARTOON.equals(type)) {
            String[] selectionArgs = { userid, "anonymous" };
            cursor = resolver.query(CartoonDbParams.CARTOON_HISTORY_URI, null, "userid =?  OR userid =?",
                    selectionArgs, "lasttime DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String charpterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String cartoonname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));
                    long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                    String iconurl = cursor.getString(cursor.getColumnIndex("iconurl"));

                    String name = cursor.getString(cursor.getColumnIndex("chaptername"));
                    String recodeuserid = cursor.getString(cursor.getColumnIndex("userid"));
                    if (null != list) {
                        FavorItem item = new FavorItem();
                        item.type = TYPE_CARTOON;
                        item.contentid = contentid;
                        item.charpterid = charpterid;
                        item.programid = programid;
                        if (TextUtils.isEmpty(name)) {
                            item.name = cartoonname;
                        } else {
                            item.name = name;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.lasttime = lasttime;

                        // Cartoon detail URLs need only contentid, so unlike video no row is
                        // skipped for an empty programid.
                        item.detailurl = buildDetailUrl(context, type, contentid, charpterid, programid);
                        item.item = new Item();
                        item.item.type = 7;
                        item.item.detailurl = item.detailurl;
                        item.item.iconurl = iconurl;
                        item.item.name = cartoonname;
                        removeSameHistoryRecord(list, recodeuserid, contentid, item);
                    }
                }
            }
        }

        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * Deletes each item from the user's table and, through synchronous true, also the anonymous
     * copy, so the merged local listing stops showing it. Each item is routed by its own type.
     */
    public static void deleteHistoryDB(Context context, String userid, List<FavorItem> items) {
        if (null == items || items.size() <= 0) {
            return;
        }

        if (TextUtils.isEmpty(userid)) {
            userid = "anonymous";
        }

        for (FavorItem item : items) {
            deleteHistoryDB(context, item.type, userid, item.contentid, item.programid, true);
        }
    }

    /**
     * Deletes one entry by contentid (and programid for video). With synchronous set, the row with
     * the same keys under "anonymous" is deleted too.
     */
    public static void deleteHistoryDB(Context context, String type, String userid, String contentid, String programid, boolean synchronous) {
        if (TextUtils.isEmpty(userid)) {
            userid = "anonymous";
        }

        // For the anonymous user the second delete would repeat the first, so it is switched off.
        if (synchronous && "anonymous".equals(userid)) {
            synchronous = false;
        }

        if (TYPE_MUSIC.equals(type)) {
            MusicDBTool.deleteHistoryRecord(context, userid, contentid);
            if (synchronous) {
                MusicDBTool.deleteHistoryRecord(context, "anonymous", contentid);
            }
        } else if (TYPE_COMIC.equals(type)) {
            ComicDBTool.deleteHistoryRecord(context, userid, contentid);
            if (synchronous) {
                ComicDBTool.deleteHistoryRecord(context, "anonymous", contentid);
            }
        } else if (TYPE_READ.equals(type)) {
            // A read entry may be a book or an audio book, and audio books are stored in the music
            // table, so both tables are cleared for the contentid.
            MusicDBTool.deleteHistoryRecord(context, userid, contentid);
            BookDBTool.deleteHistoryRecord(context, userid, contentid);
            if (synchronous) {
                MusicDBTool.deleteHistoryRecord(context, "anonymous", contentid);
                BookDBTool.deleteHistoryRecord(context, "anonymous", contentid);
            }
        } else if (TYPE_VIDEO.equals(type)) {
            // Only video deletes also match programid; every other type deletes by contentid
            // alone.
            VideoDBTool.deleteHistoryRecord(context, userid, contentid, programid);
            if (synchronous) {
                VideoDBTool.deleteHistoryRecord(context, "anonymous", contentid, programid);
            }
        } else if (TYPE_CARTOON.equals(type)) {
            CartoonDBTool.deleteHistoryRecord(context, userid, contentid);
            if (synchronous) {
                CartoonDBTool.deleteHistoryRecord(context, "anonymous", contentid);
            }
        }
    }

    /**
     * Returns a detail URL for video, which needs both contentid and programid, or for cartoon,
     * which needs contentid only. Any other type, an empty contentid, a video without programid,
     * or a null Uri from UriBuilder gives null.
     */
    public static String buildDetailUrl(Context ctx, String type, String contentid, String chapterid, String programid) {
        String detailurl = null;
        if (!TextUtils.isEmpty(contentid)) {
            if (TYPE_VIDEO.equals(type)) // 视频
            {
                if (TextUtils.isEmpty(programid)) {
                    return detailurl;
                }

                // Video requests carry requestid videodetail_v1 with contentid and programid;
                // cartoon requests carry cartoondetail_v1 with contentid only.
                Uri pps_uri = UriBuilder.buildPPSUri(ctx, new BasicNameValuePair[] {
                        new BasicNameValuePair("requestid", "videodetail_v1"),
                        new BasicNameValuePair("contentid", contentid),
                        new BasicNameValuePair("programid", programid) });
                if (pps_uri != null) {
                    detailurl = pps_uri.toString();
                }
            } else if (TYPE_CARTOON.equals(type)) {
                Uri pps_uri = UriBuilder.buildPPSUri(ctx, new BasicNameValuePair[] {
                        new BasicNameValuePair("requestid", "cartoondetail_v1"),
                        new BasicNameValuePair("contentid", contentid) });
                if (pps_uri != null) {
                    detailurl = pps_uri.toString();
                }
            }
        }

        return detailurl;
    }

    /**
     * Builds an order-query URL for music, read and comic items. The parameters start with
     * requestid queryorder_v1, contentid and optype 0, add charpterid and programid only when
     * non-empty, and end with a type value chosen per content type. For example, music with
     * contentid c1, an empty chapterid and programid p1 yields requestid, contentid, optype,
     * programid and type 2. Video, cartoon, unknown types and an empty contentid return null.
     */
    public static String buildOrderUrl(Context ctx, String type, String contentid, String chapterid, String programid, boolean available) {
        String orderurl = null;
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(contentid)) {
            list.add(new BasicNameValuePair("requestid", "queryorder_v1"));
            list.add(new BasicNameValuePair("contentid", contentid));
            list.add(new BasicNameValuePair("optype", String.valueOf(0)));

            if (!TextUtils.isEmpty(chapterid)) {
                list.add(new BasicNameValuePair("charpterid", chapterid));
            }

            if (!TextUtils.isEmpty(programid)) {
                list.add(new BasicNameValuePair("programid", programid));
            }

            if (TYPE_MUSIC.equals(type)) {
                list.add(new BasicNameValuePair("type", String.valueOf(2)));
                Uri pps_uri = UriBuilder.buildPPSUri(ctx, list);
                if (pps_uri != null) {
                    orderurl = pps_uri.toString();
                }
            } else if (TYPE_READ.equals(type)) {
                // In this class, callers pass available true only for music-table rows of type 12,
                // so audio books get 7 and books get 3.
                if (available) {
                    list.add(new BasicNameValuePair("type", String.valueOf(7)));
                } else {
                    list.add(new BasicNameValuePair("type", String.valueOf(3)));
                }

                Uri pps_uri = UriBuilder.buildPPSUri(ctx, list);
                if (pps_uri != null) {
                    orderurl = pps_uri.toString();
                }
            } else if (TYPE_COMIC.equals(type)) {
                list.add(new BasicNameValuePair("type", String.valueOf(6)));
                Uri pps_uri = UriBuilder.buildPPSUri(ctx, list);
                if (pps_uri != null) {
                    orderurl = pps_uri.toString();
                }

            }
        }

        return orderurl;
    }

    /**
     * 根据内容id，获取历史阅读记录的位置.
     * 
     * @return 内容的位置
     */
    public static Positems getHistoryRecord(Context ctx, String type, String userid, String contentid, String programid) {
        // Looks up one row and returns it as a Positems without lasttime, or null when nothing
        // matches. Unlike the local listing, anonymous rows are consulted only when the id itself
        // is empty. Any exception is swallowed, and whatever item was built so far is returned.
        Cursor cursor = null;
        Positems item = null;
        ContentResolver resolver = ctx.getContentResolver();
        if (TextUtils.isEmpty(userid)) {
            userid = "anonymous";
        }
        try {
            if (TYPE_MUSIC.equals(type)) {
                String[] selection = { userid, contentid, String.valueOf(12) };
                cursor = resolver.query(MusicDbParams.MUSIC_HISTORY_URI, null, "userid =?  AND contentid =? AND type =?",
                        selection, null);
                // Only the first matching row is read. No sort order is given, so when several
                // rows match, which one comes first is left to the provider.
                if (cursor != null && cursor.moveToFirst()) {
                    String _contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String _chapterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String _programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));
                    String musicname = cursor.getString(cursor.getColumnIndex("name"));
                    String chaptername = cursor.getString(cursor.getColumnIndex("chaptername"));

                    item = new Positems();
                    item.favortype = TYPE_MUSIC;
                    item.contentid = _contentid;
                    item.charpterid = _chapterid;
                    item.programid = _programid;
                    if (TextUtils.isEmpty(chaptername)) {
                        item.name = musicname;
                    } else {
                        item.name = chaptername;
                    }
                    item.pos = pos;
                    item.total = total;
                    item.isAudioBook = false;

                }
            } else if (TYPE_COMIC.equals(type)) {
                String[] selection = { userid, contentid };
                cursor = resolver.query(ComicDbParams.COMIC_HISTORY_URI, null, "userid =?  AND contentid =?", selection,
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    String _contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String _chapterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String _programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String comicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));
                    String chaptername = cursor.getString(cursor.getColumnIndex("chaptername"));

                    item = new Positems();
                    item.favortype = TYPE_COMIC;
                    item.contentid = _contentid;
                    item.charpterid = _chapterid;
                    item.programid = _programid;
                    if (TextUtils.isEmpty(chaptername)) {
                        item.name = comicname;
                    } else {
                        item.name = chaptername;
                    }
                    item.pos = pos;
                    item.total = total;
                    item.isAudioBook = false;
                }
            } else if (TYPE_READ.equals(type)) {
                String[] selection = { userid, contentid };
                cursor = resolver.query(BookDbParams.BOOK_HISTORY_URI, null, "userid =?  AND contentid =?", selection, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String _contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                        String _chapterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                        String _programid = cursor.getString(cursor.getColumnIndex("programid"));
                        String bookname = cursor.getString(cursor.getColumnIndex("name"));
                        String pos = cursor.getString(cursor.getColumnIndex("pos"));
                        String total = cursor.getString(cursor.getColumnIndex("total"));

                        String chaptername = cursor.getString(cursor.getColumnIndex("chaptername"));

                        item = new Positems();
                        item.favortype = TYPE_READ;
                        item.contentid = _contentid;
                        item.charpterid = _chapterid;
                        item.programid = _programid;
                        if (TextUtils.isEmpty(chaptername)) {
                            item.name = bookname;
                        } else {
                            item.name = chaptername;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.isAudioBook = false;
                    }

                    cursor.close();
                }

                // After the book lookup, the music table is checked too. A first matching row of
                // type 12 replaces the book result, so an audio book wins over a book with the
                // same contentid; a row of another type leaves the book result in place.
                String[] selection2 = { userid, contentid };
                cursor = resolver.query(MusicDbParams.MUSIC_HISTORY_URI, null, "userid =?  AND contentid =?", selection2,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    String _contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String _chapterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String _programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String musicname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));

                    int speciatype = cursor.getInt(cursor.getColumnIndex("type"));
                    String chaptername = cursor.getString(cursor.getColumnIndex("chaptername"));
                    if (speciatype == 12) {
                        item = new Positems();
                        item.favortype = TYPE_READ;
                        item.contentid = _contentid;
                        item.charpterid = _chapterid;
                        item.programid = _programid;
                        if (TextUtils.isEmpty(chaptername)) {
                            item.name = musicname;
                        } else {
                            item.name = chaptername;
                        }
                        item.pos = pos;
                        item.total = total;
                        item.isAudioBook = true;
                    }
                }
            } else if (TYPE_VIDEO.equals(type)) {
                // Video rows are looked up by programid as well, matching how they are inserted
                // and deleted.
                String[] selection = { userid, contentid, programid };
                cursor = resolver.query(VideoDbParams.VIDEO_HISTORY_URI, null, "userid =?  AND contentid =? AND programid =?",
                        selection, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String _contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String _chapterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String _programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String videoname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));
                    String chaptername = cursor.getString(cursor.getColumnIndex("chaptername"));

                    item = new Positems();
                    item.favortype = TYPE_VIDEO;
                    item.contentid = _contentid;
                    item.charpterid = _chapterid;
                    item.programid = _programid;
                    if (TextUtils.isEmpty(chaptername)) {
                        item.name = videoname;
                    } else {
                        item.name = chaptername;
                    }
                    item.pos = pos;
                    item.total = total;
                    item.isAudioBook = false;
                    // A row without programid is discarded. The return still runs the finally
                    // block, which closes the cursor.
                    if (TextUtils.isEmpty(_programid)) {
                        item = null;
                        return null;
                    }
                }
            } else if (TYPE_CARTOON.equals(type)) {
                String[] selection = { userid, contentid };
                cursor = resolver.query(CartoonDbParams.CARTOON_HISTORY_URI, null, "userid =?  AND contentid =?",
                        selection, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String _contentid = cursor.getString(cursor.getColumnIndex("contentid"));
                    String _chapterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                    String _programid = cursor.getString(cursor.getColumnIndex("programid"));
                    String cartoonname = cursor.getString(cursor.getColumnIndex("name"));
                    String pos = cursor.getString(cursor.getColumnIndex("pos"));
                    String total = cursor.getString(cursor.getColumnIndex("total"));

                    String chaptername = cursor.getString(cursor.getColumnIndex("chaptername"));

                    item = new Positems();
                    item.favortype = TYPE_CARTOON;
                    item.contentid = _contentid;
                    item.charpterid = _chapterid;
                    item.programid = _programid;
                    if (TextUtils.isEmpty(chaptername)) {
                        item.name = cartoonname;
                    } else {
                        item.name = chaptername;
                    }
                    item.pos = pos;
                    item.total = total;
                    item.isAudioBook = false;
                }
            }

        } catch (Exception e) {
        } finally {
            // Closes the last cursor assigned; in the read branch the first cursor was already
            // closed above, before the variable was reused.
            if (null != cursor) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Queues a Runnable through ThreadUtil.queueWork that calls
     * HistoryRecodeUtil.reportHistoryRecord2Server with ctx. The Runnable holds on to ctx until it
     * runs.
     */
    public static void reportUnloadHistoryRecord(final Context ctx) {
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                HistoryRecodeUtil.reportHistoryRecord2Server(ctx);
            }
        });
    }

    /**
     * Adds item unless list already holds the same contentid; only the first match is examined. On
     * a match, a row of a real user evicts the old entry and is appended at the end, while an
     * anonymous row is dropped. For example, rows anon A (time 5) then user A (time 3): the
     * anonymous entry goes in first and is then replaced by the user's. A row with an empty
     * contentid is never added.
     */
    private static void removeSameHistoryRecord(List<FavorItem> list, String userid, String contentid, FavorItem item) {
        if (TextUtils.isEmpty(contentid)) {
            return;
        }

        boolean isAdd = true;
        ListIterator<FavorItem> lists = list.listIterator();
        while (lists.hasNext()) {
            FavorItem itemTemp = lists.next();
            if (contentid.equals(itemTemp.contentid)) {
                if (!"anonymous".equals(userid)) {
                    // Removing through the iterator avoids a ConcurrentModificationException; the
                    // break stops the iteration before list.add changes the list.
                    lists.remove();
                } else {
                    isAdd = false;
                }
                break;
            }
        }

        if (isAdd) {
            list.add(item);
        }
    }

    /**
     * Same rule as the contentid-only version, but an entry matches only when contentid and
     * programid are both equal. A row missing either value is never added.
     */
    private static void removeSameHistoryRecord(List<FavorItem> list, String userid, String contentid, String programid, FavorItem item) {
        if (TextUtils.isEmpty(contentid) || TextUtils.isEmpty(programid)) {
            return;
        }

        boolean isAdd = true;
        Iterator<FavorItem> lists = list.iterator();
        while (lists.hasNext()) {
            FavorItem itemTemp = lists.next();
            if (contentid.equals(itemTemp.contentid) && programid.equals(itemTemp.programid)) {
                if (!"anonymous".equals(userid)) {
                    lists.remove();
                } else {
                    isAdd = false;
                }
                break;
            }
        }

        if (isAdd) {
            list.add(item);
        }
    }

    /**
     * 根据内容id，获取听书记录.
     */
    public static FavorItem getAudioBooks(Context ctx, String userid, String contentid) {
        // Reads only the first music-table row of type 12 for the user and contentid. contentid
        // comes from the argument rather than the row, and programid feeds only the order URL and
        // is not stored on the item. Any exception is swallowed, so the result may be null or
        // partly filled.
        FavorItem item = null;
        Cursor cursor = null;
        ContentResolver resolver = ctx.getContentResolver();
        userid = TextUtils.isEmpty(userid) ? "anonymous" : userid;
        try {
            String[] selection = { userid, contentid, String.valueOf(12) };
            cursor = resolver.query(MusicDbParams.MUSIC_HISTORY_URI, null, "userid =?  AND contentid =? AND type =?",
                    selection, null);
            if (cursor != null && cursor.moveToFirst()) {
                String chapterid = cursor.getString(cursor.getColumnIndex("chapterid"));
                String programid = cursor.getString(cursor.getColumnIndex("programid"));
                String musicname = cursor.getString(cursor.getColumnIndex("name"));
                String pos = cursor.getString(cursor.getColumnIndex("pos"));
                String total = cursor.getString(cursor.getColumnIndex("total"));
                long lasttime = cursor.getLong(cursor.getColumnIndex("lasttime"));
                String iconurl = cursor.getString(cursor.getColumnIndex("iconurl"));
                String author = cursor.getString(cursor.getColumnIndex("singer"));
                String chaptername = cursor.getString(cursor.getColumnIndex("chaptername"));
                item = new FavorItem();
                item.type = TYPE_READ;
                item.contentid = contentid;
                item.charpterid = chapterid;
                if (TextUtils.isEmpty(chaptername)) {
                    item.name = musicname;
                } else {
                    item.name = chaptername;
                }
                item.pos = pos;
                item.total = total;
                item.lasttime = lasttime;

                item.item = new Item();
                item.item.type = 12;
                item.item.name = musicname;
                // available true gives the audio-book type parameter, the same as the audio-book
                // rows in the local read listing.
                item.item.orderurl = buildOrderUrl(ctx, TYPE_READ, contentid, chapterid, programid, true);
                item.item.iconurl = iconurl;
                item.item.author = author;
            }

        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return item;
    }
}
