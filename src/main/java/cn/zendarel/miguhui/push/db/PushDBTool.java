/*
 * Reads and writes the push module's local records through the ContentResolver: recommendation
 * slots at RECOMMEND_URI, splash ads at SPLASH_URI, and both live-program subscriptions and sale
 * entries in the shared SUBSCRIBE_URI table, where subscribetype 0 marks live rows and 1 marks
 * sale rows. Every method is static and uses its Context only to reach the resolver, so no state
 * is kept between calls apart from USER_ANYONE. The combined write methods first purge expired
 * rows, then check whether a row with the same identifying columns exists, and insert or update
 * accordingly. The list readers build model objects column by column from the cursor, swallow read
 * errors and close the cursor in a finally block. Subscription and sale methods substitute
 * USER_ANYONE for a null or empty user, so rows written here carry a non-empty user string.
 */
package cn.zendarel.miguhui.push.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.zendarel.miguhui.push.LiveProgramData;
import cn.zendarel.miguhui.push.RecommendData;
import cn.zendarel.miguhui.push.SaleData;
import cn.zendarel.miguhui.push.SplashInfo;

import java.util.ArrayList;
import java.util.List;

public class PushDBTool {
    private static final String TAG = "PushDBTool";
    /**
     * Substituted for a null or empty user by each subscription and sale method that takes a user,
     * so rows without a logged-in user are stored and looked up under this string; it is public
     * and non-final, so reassigning it changes which rows those methods see.
     */
    public static String USER_ANYONE = "anyone";

    //===============下发Recommodation===================
    public static void setRecommendVisited(Context context, String id) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] selectionArgs = new String[]{id};
        ContentValues contentValues = new ContentValues();
        contentValues.put("visited", 1);
        // Sets visited to 1 on every row with this id; the not-visited queries below filter on
        // visited<>1, so the slot drops out of them until updateRecommend writes visited 0 again.
        contentResolver.update(PushDbParams.RECOMMEND_URI, contentValues, "id=?",
                selectionArgs);
    }

    /**
     * Removes recommendations whose end_time is at or before the current time in milliseconds, so
     * a slot ending exactly now is already gone; both public insert methods call this before
     * touching any row.
     */
    private static void delExpiredRecommend(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] selectionArgs = new String[]{String.valueOf(System.currentTimeMillis())};
        contentResolver.delete(PushDbParams.RECOMMEND_URI, "end_time<=?", selectionArgs);
    }

    /**
     * Shared reader behind the other recommendation queries: it passes selection, arguments and
     * sort order straight to the resolver and maps each row into a RecommendData. It returns an
     * empty list, never null, when the cursor is null or has no rows, and if reading a column
     * throws, the exception is dropped and the list keeps only the rows read before it.
     */
    public static List<RecommendData> getRecommends(Context context, String selection,
    		String[] selectionArgs, String sortOrder) {
        List<RecommendData> list = new ArrayList<RecommendData>();
        ContentResolver contentResolver = context.getContentResolver();
        // A null projection asks for all columns, which are then found by name with getColumnIndex
        // for each field.
        Cursor cursor = contentResolver.query(PushDbParams.RECOMMEND_URI, null, selection,
                selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        RecommendData info = new RecommendData();
                        info.id = cursor.getString(cursor.getColumnIndex("id"));
                        info.url = cursor.getString(cursor.getColumnIndex("url"));
                        info.logo_url = cursor.getString(cursor.getColumnIndex("logo_url"));
                        info.bgpic_url = cursor.getString(cursor.getColumnIndex("bgpic_url"));
                        info.largebgpic_url = cursor.getString(cursor.getColumnIndex("largebgpic_url"));
                        info.title = cursor.getString(cursor.getColumnIndex("title"));
                        info.desc = cursor.getString(cursor.getColumnIndex("desc"));
                        info.start_time = cursor.getLong(cursor.getColumnIndex("start_time"));
                        info.end_time = cursor.getLong(cursor.getColumnIndex("end_time"));
                        info.disp_type = cursor.getInt(cursor.getColumnIndex("disp_type"));
                        info.disp_rule = cursor.getString(cursor.getColumnIndex("disp_rule"));
                        info.refresh_time = cursor.getInt(cursor.getColumnIndex("refresh_time"));
                        info.client_update_refresh_time = cursor.getInt(cursor.getColumnIndex("client_update_refresh_time"));
                        info.refreshunit = cursor.getInt(cursor.getColumnIndex("refreshunit"));
                        info.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                        // Only the stored value 1 counts as visited; 0 or any other number reads
                        // as not visited.
                        info.visited = cursor.getInt(cursor.getColumnIndex("visited")) == 1;
                        list.add(info);
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();// 关闭Cursor避免内存泄露
            }
        }
        return list;
    }

    /**
     * Returns a list rather than one object because the query matches on id alone; the list is
     * empty when no row has the id.
     */
    public static List<RecommendData> getRecommendsById(Context context, String id) {
        String selection = "id=?";
        String[] selectionArgs = new String[]{id};
        return getRecommends(context, selection, selectionArgs, null);
    }

    /**
     * Selects slots not marked visited whose time range overlaps the window beginTime plus or
     * minus elapseMillis: with beginTime 100000 and elapseMillis 5000 the clause is
     * start_time<=105000 AND end_time>=95000, so a slot that ends at 96000 still matches.
     */
    public static List<RecommendData> getLastNotVisitedRecommendsFixedTime(Context context, long beginTime,
                                                                           long elapseMillis) {
        // Both bounds are long values concatenated into the SQL text, so the clause holds only
        // digits and no selection arguments are passed.
        String selection = "start_time<=" + (beginTime + elapseMillis) +
                " AND end_time>=" + (beginTime - elapseMillis) + " AND visited<>1";
        String sortOrder = "create_time ASC";// 创建时间早的推荐位在前
        return getRecommends(context, selection, null, sortOrder);
    }

    /**
     * Builds the same selection and order as getLastNotVisitedRecommendsFixedTime, so for equal
     * arguments both return the same rows.
     */
    public static List<RecommendData> getNotVisitedRecommends(Context context, long beginTime,
                                                              long elapseMillis) {
        String selection = "start_time<=" + (beginTime + elapseMillis) +
                " AND end_time>=" + (beginTime - elapseMillis) + " AND visited<>1";
        String sortOrder = "create_time ASC";// 创建时间早的推荐位在前
        return getRecommends(context, selection, null, sortOrder);
    }

    /**
     * Reports whether at least one row has this id; a null cursor counts as absent, and the cursor
     * is closed on both branches before returning.
     */
    public static boolean checkRecommendExists(Context context, String id) {
        boolean exists = false;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(PushDbParams.RECOMMEND_URI
                , null, "id=?", new String[]{id}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();// 关闭Cursor避免内存泄露
            exists = true;
        } else {
            if (cursor != null)
                cursor.close();// 关闭Cursor避免内存泄露
            exists = false;
        }
        return exists;
    }

    /**
     * Writes a new row from the RecommendData fields, but stamps create_time with the current time
     * instead of any value carried by info and starts visited at 0; the public insert methods call
     * it only after checkRecommendExists found no row with the id.
     */
    private static void insertRecommend(Context context, RecommendData info) {
        ContentResolver contentResover = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", info.id);
        contentValues.put("url", info.url);
        contentValues.put("logo_url", info.logo_url);
        contentValues.put("bgpic_url", info.bgpic_url);
        contentValues.put("largebgpic_url", info.largebgpic_url);
        contentValues.put("title", info.title);
        contentValues.put("desc", info.desc);
        contentValues.put("start_time", info.start_time);
        contentValues.put("end_time", info.end_time);
        contentValues.put("disp_type", info.disp_type);
        contentValues.put("disp_rule", info.disp_rule);
        contentValues.put("refresh_time", info.refresh_time);
        contentValues.put("client_update_refresh_time", info.client_update_refresh_time);
        contentValues.put("refreshunit", info.refreshunit);
        contentValues.put("create_time", System.currentTimeMillis());
        contentValues.put("visited", 0);
        contentResover.insert(PushDbParams.RECOMMEND_URI, contentValues);
    }

    /**
     * Overwrites every column except id on the rows matching info.id. Resetting create_time to now
     * moves the slot to the end of the create_time ASC order used by the not-visited queries, and
     * resetting visited to 0 makes it eligible to show again even if it was marked visited before.
     */
    public static void updateRecommend(Context context, RecommendData info) {
        ContentResolver contentResover = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", info.url);
        contentValues.put("logo_url", info.logo_url);
        contentValues.put("bgpic_url", info.bgpic_url);
        contentValues.put("largebgpic_url", info.largebgpic_url);
        contentValues.put("title", info.title);
        contentValues.put("desc", info.desc);
        contentValues.put("start_time", info.start_time);
        contentValues.put("end_time", info.end_time);
        contentValues.put("disp_type", info.disp_type);
        contentValues.put("disp_rule", info.disp_rule);
        contentValues.put("refresh_time", info.refresh_time);
        contentValues.put("client_update_refresh_time", info.client_update_refresh_time);
        contentValues.put("refreshunit", info.refreshunit);
        contentValues.put("create_time", System.currentTimeMillis());
        contentValues.put("visited", 0);
        String where = "id=?";
        String[] selectionArgs = new String[]{info.id};
        contentResover.update(PushDbParams.RECOMMEND_URI, contentValues, where, selectionArgs);
    }

    /**
     * Purges expired slots, then inserts each list item whose id is not stored yet; an item whose
     * id is already stored is overwritten only when update is true and left as it is otherwise.
     * Being static synchronized, it holds the class lock for the whole loop, so within one process
     * its checks and writes cannot interleave with the other synchronized methods here. An empty
     * list still triggers the purge.
     */
    public static synchronized void insertRecommends(Context context,
                                                     List<RecommendData> list, boolean update) {
        delExpiredRecommend(context);// 插入前删除过期推荐位
        for (RecommendData info : list) {
            if (checkRecommendExists(context, info.id)) {
                if (update) {
                    updateRecommend(context, info);
                }
            } else {
                insertRecommend(context, info);
            }
        }
    }

    /**
     * Single-item form of insertRecommends, under the same class lock and with the same purge,
     * existence check and update rule.
     */
    public static synchronized void insertRecommend(Context context,
                                                    RecommendData info, boolean update) {
        delExpiredRecommend(context);// 插入前删除过期推荐位
        if (checkRecommendExists(context, info.id)) {
            if (update) {
                updateRecommend(context, info);
            }
        } else {
            insertRecommend(context, info);
        }
    }

    //=====================启屏广告Splash=================

    private static void delExpiredSplashInfo(Context context, SplashInfo splashInfo) {
        // With a splash given, deletes its own row by id as well as every row whose endtime has
        // passed; with null, only the expired rows are removed.
        ContentResolver contentResolver = context.getContentResolver();
        String where;
        String[] selectionArgs;
        if (splashInfo != null) {
            where = "id=? OR endtime<=?";
            selectionArgs = new String[]{splashInfo.id,
                    String.valueOf(System.currentTimeMillis())};
        } else {
            where = "endtime<=?";
            selectionArgs = new String[]{String.valueOf(System.currentTimeMillis())};
        }

        contentResolver.delete(PushDbParams.SPLASH_URI, where, selectionArgs);
    }

    /**
     * Returns only splash rows with cached=1, that is, rows whose picture updateSplashState has
     * marked as cached; rows written by insertSplash start at 0 and stay hidden until then. No
     * sort order is passed, so the order is whatever the provider returns, and an empty list comes
     * back when nothing qualifies or the cursor is null.
     */
    public static List<SplashInfo> getLastSplashInfo(Context context) {
        delExpiredSplashInfo(context, null);// 删除过期的广告
        List<SplashInfo> list = new ArrayList<SplashInfo>();
        ContentResolver contentResolver = context.getContentResolver();

		String selection = "cached=?";

		String[] selectionArgs = new String[] { String.valueOf(1) };

        Cursor cursor = contentResolver.query(PushDbParams.SPLASH_URI, null,
                selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                            .moveToNext()) {
                        SplashInfo info = new SplashInfo();
                        info.id = cursor.getString(cursor.getColumnIndex("id"));
                        info.picurl = cursor.getString(cursor
                                .getColumnIndex("picurl"));
                        info.jumpurl = cursor.getString(cursor
                                .getColumnIndex("jumpurl"));
                        // insertSplash and updateSplash store showbutton as 1 or 0, and it reads
                        // back as true only for 1.
                        info.showbutton = cursor.getInt(cursor
                                .getColumnIndex("showbutton")) == 1;
                        info.buttontext = cursor.getString(cursor
                                .getColumnIndex("buttontext"));
                        info.starttime = cursor.getLong(cursor
                                .getColumnIndex("starttime"));
                        info.endtime = cursor.getLong(cursor
                                .getColumnIndex("endtime"));
                        list.add(info);
                    }
                }
            } catch (Exception e) {

            } finally {
                cursor.close();// 关闭Cursor避免内存泄露
            }
        }
        return list;
    }

    /**
     * Because this splash is passed to delExpiredSplashInfo, its row with the same id is deleted
     * before the existence check, so normally the check finds nothing and a fresh row is inserted
     * with cached reset to 0; the update branch runs only if a row with that id remains after the
     * delete. The class lock keeps the delete, check and write together against the other
     * synchronized methods.
     */
    public static synchronized void insertSplash(Context context, SplashInfo splashInfo, boolean update) {
        delExpiredSplashInfo(context, splashInfo);// 删除过期的广告
        if (!checkSplashExists(context, splashInfo.id)) {
            insertSplash(context, splashInfo);
        } else {
            if (update)
                updateSplash(context, splashInfo);
        }
    }

    /**
     * A null where clause removes every splash row regardless of id, time or cache state.
     */
    public static synchronized void delSplash(Context context) {
        context.getContentResolver().delete(PushDbParams.SPLASH_URI, null, null);
    }

    /**
     * 按图片地址更新启屏广告的缓存状态。
     */
    public static void updateSplashState(Context context, String picurl, boolean cached) {
        // Every row sharing the picture url changes together, so two splash ids that use one
        // picture become visible to getLastSplashInfo at the same time.
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("cached", cached ? 1 : 0);
        String where = "picurl=?";
        String[] selectionArgs = new String[]{picurl};
        contentResolver.update(PushDbParams.SPLASH_URI, contentValues, where, selectionArgs);
    }

    /**
     * Copies the SplashInfo fields, storing showbutton as 1 or 0; cached is forced to 0 whatever
     * the caller holds.
     */
    private static void insertSplash(Context context, SplashInfo splashInfo) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", splashInfo.id);
        contentValues.put("picurl", splashInfo.picurl);
        contentValues.put("jumpurl", splashInfo.jumpurl);
        contentValues.put("showbutton", splashInfo.showbutton ? 1 : 0);
        contentValues.put("buttontext", splashInfo.buttontext);
        contentValues.put("starttime", splashInfo.starttime);
        contentValues.put("endtime", splashInfo.endtime);
        contentValues.put("cached", 0);
        contentResolver.insert(PushDbParams.SPLASH_URI, contentValues);
    }

    /**
     * Leaves the cached column untouched, so an existing row keeps its cache state after the
     * update; rows are matched by id only.
     */
    private static void updateSplash(Context context, SplashInfo splashInfo) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("picurl", splashInfo.picurl);
        contentValues.put("jumpurl", splashInfo.jumpurl);
        contentValues.put("showbutton", splashInfo.showbutton ? 1 : 0);
        contentValues.put("buttontext", splashInfo.buttontext);
        contentValues.put("starttime", splashInfo.starttime);
        contentValues.put("endtime", splashInfo.endtime);
        String where = "id=?";
        String[] selectionArgs = new String[]{splashInfo.id};
        contentResolver.update(PushDbParams.SPLASH_URI, contentValues, where,
                selectionArgs);
    }

    /**
     * Same pattern as checkRecommendExists against the splash table: true when any row has the id,
     * false for none or a null cursor.
     */
    private static boolean checkSplashExists(Context context, String id) {
        boolean exists = false;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(PushDbParams.SPLASH_URI, null, "id=?",
                new String[]{id}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();// 关闭Cursor避免内存泄露
            exists = true;
        } else {
            if (cursor != null)
                cursor.close();// 关闭Cursor避免内存泄露
            exists = false;
        }
        return exists;
    }

    //=====================直播节目预约Subscribe=================
    private static boolean checkLiveSubscribeExists(Context context,
                                                    LiveProgramData data, String user) {
        boolean isExists = false;
        // Invalid data (null, empty programid, null contentid, zero starttime or endtime) is
        // reported as not existing. insertOrUpdateLiveSubscribe then calls insertLiveSubscribe,
        // which rejects the same data, so nothing is written.
        if (data == null || TextUtils.isEmpty(data.programid)
                || data.contentid == null || data.starttime == 0
                || data.endtime == 0) {
            isExists = false;
        } else {
            user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
            ContentResolver contentResolver = context.getContentResolver();
            // A live subscription is identified by subscribetype 0 plus programid, contentid,
            // starttime, endtime and user; changing any of these makes it a different row.
            // updateLiveSubscribe and delLiveSubscribe match on the same fields.
            String selection = "subscribetype=? AND programid=? AND contentid=? AND starttime=? " +
                    "AND endtime=? AND user=?";
            String[] selectionArgs =
                    new String[]{String.valueOf(0),
                            data.programid, data.contentid,
                            String.valueOf(data.starttime),
                            String.valueOf(data.endtime), user};
            Cursor cursor = contentResolver.query(PushDbParams.SUBSCRIBE_URI,
                    null, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();// 关闭Cursor避免内存泄露
                isExists = true;
            } else {
                if (cursor != null)
                    cursor.close();// 关闭Cursor避免内存泄露
                isExists = false;
            }
        }
        return isExists;
    }

    /**
     * Counts the user's live subscriptions after deleting those whose start time has passed, so
     * the number covers only programs that have not started yet.
     */
    public static int getLiveSubscribeCount(Context context, String user) {
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        delExpiredLiveSubscribe(context, user);
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "subscribetype=? AND user=?";
        String[] selectionArgs = new String[]{
                String.valueOf(0), user};
        Cursor cursor = contentResolver.query(PushDbParams.SUBSCRIBE_URI, null,
                selection, selectionArgs, null);
        int count = cursor.getCount();
        if (cursor != null)
            cursor.close();// 关闭Cursor避免内存泄露
        return count;
    }

    /**
     * Returns the user's live subscriptions, type 0 only, in ascending starttime after the purge;
     * isnotified is not read here, so the returned items leave it unset. The result is an empty
     * list, never null, when nothing matches.
     */
    public static List<LiveProgramData> getLiveSubscribeListSortByStartTime
            (Context context, String user) {
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        List<LiveProgramData> liveSubscribeList = new ArrayList<LiveProgramData>();
        delExpiredLiveSubscribe(context, user);
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "subscribetype=? AND user=?";
        String[] selectionArgs = new String[]{
                String.valueOf(0), user};
        String sortOrder = "starttime ASC ";
        Cursor cursor = contentResolver.query(PushDbParams.SUBSCRIBE_URI, null,
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                            .moveToNext()) {
                        LiveProgramData info = new LiveProgramData();
                        info.programid = cursor.getString(cursor
                                .getColumnIndex("programid"));
                        info.contentid = cursor.getString(cursor
                                .getColumnIndex("contentid"));
                        info.description = cursor.getString(cursor
                                .getColumnIndex("description"));
                        info.starttime = cursor.getLong(cursor
                                .getColumnIndex("starttime"));
                        info.endtime = cursor.getLong(cursor
                                .getColumnIndex("endtime"));
                        info.iconurl = cursor.getString(cursor
                                .getColumnIndex("iconurl"));
                        info.jumpurl = cursor.getString(cursor
                                .getColumnIndex("jumpurl"));
                        // The program name column is called name in the table, while the model
                        // field is programname.
                        info.programname = cursor.getString(cursor
                                .getColumnIndex("name"));
                        info.user = cursor.getString(cursor
                                .getColumnIndex("user"));
                        liveSubscribeList.add(info);
                    }
                }
            } catch (Exception e) {

            } finally {
                cursor.close();// 关闭Cursor避免内存泄露
            }
        }
        return liveSubscribeList;
    }

    /**
     * Returns the earliest-starting live subscription of the user that is still not notified
     * (isnotified=0) after the purge, or null when there is none or reading fails. Since the purge
     * removes rows whose starttime is at or before now, the result starts after the moment of the
     * purge.
     */
    public static LiveProgramData getRecentLiveSubscribe(Context context,
                                                         String user) {
        LiveProgramData info = null;
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        delExpiredLiveSubscribe(context, user);
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "subscribetype=? AND isnotified=? AND user=?";
        String[] selectionArgs = new String[]{
                String.valueOf(0),
                "0", user};
        String sortOrder = "starttime ASC";// 按开始播放的时间升序排列
        Cursor cursor = contentResolver.query(PushDbParams.SUBSCRIBE_URI, null,
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    // Only the first row of the sorted cursor is read, which holds the smallest
                    // starttime.
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        info = new LiveProgramData();
                        info.programid = cursor.getString(cursor
                                .getColumnIndex("programid"));
                        info.contentid = cursor.getString(cursor
                                .getColumnIndex("contentid"));
                        info.description = cursor.getString(cursor
                                .getColumnIndex("description"));
                        info.starttime = cursor.getLong(cursor
                                .getColumnIndex("starttime"));
                        info.endtime = cursor.getLong(cursor
                                .getColumnIndex("endtime"));
                        info.iconurl = cursor.getString(cursor
                                .getColumnIndex("iconurl"));
                        info.jumpurl = cursor.getString(cursor
                                .getColumnIndex("jumpurl"));
                        info.programname = cursor.getString(cursor
                                .getColumnIndex("name"));
                        info.isnotified = cursor.getInt(cursor
                                .getColumnIndex("isnotified")) != 0;
                        info.user = cursor.getString(cursor
                                .getColumnIndex("user"));
                    }
                }
            } catch (Exception e) {
                // 读取失败时不返回不完整的数据
                info = null;
            } finally {
                cursor.close();// 关闭Cursor避免内存泄露
            }
        }
        return info;
    }

    /**
     * Returns null for a starttime of zero or less, otherwise a list, possibly empty. It matches
     * every live subscription of the user whose start falls in the same whole minute as starttime,
     * and unlike the other live readers it does not purge expired rows first.
     */
    public static List<LiveProgramData> getLiveSubscribeByStartTime(
            Context context, long starttime, String user) {
        List<LiveProgramData> programList = null;
        if (starttime <= 0) {
            return programList;
        }
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        // Floors starttime to the minute and spans the rest of it: for 125500 ms, 125500/60000 is
        // 2, so minBegin is 120000 and maxBegin is 179999.
        long minBegin = starttime / (60 * 1000) * 1000 * 60;
        long maxBegin = starttime / (60 * 1000) * 1000 * 60 + 60 * 1000 - 1;
        programList = new ArrayList<LiveProgramData>();

        ContentResolver contentResolver = context.getContentResolver();
        String selection = "subscribetype=? AND starttime>=? AND starttime<=? AND user=?";
        String[] selectionArgs = new String[]{
                String.valueOf(0),
                String.valueOf(minBegin), String.valueOf(maxBegin), user};

        Cursor cursor = contentResolver.query(PushDbParams.SUBSCRIBE_URI, null,
                selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                            .moveToNext()) {
                        LiveProgramData data = new LiveProgramData();
                        data.programid = cursor.getString(cursor
                                .getColumnIndex("programid"));
                        data.contentid = cursor.getString(cursor
                                .getColumnIndex("contentid"));
                        data.description = cursor.getString(cursor
                                .getColumnIndex("description"));
                        data.starttime = cursor.getLong(cursor
                                .getColumnIndex("starttime"));
                        data.endtime = cursor.getLong(cursor
                                .getColumnIndex("endtime"));
                        data.iconurl = cursor.getString(cursor
                                .getColumnIndex("iconurl"));
                        data.jumpurl = cursor.getString(cursor
                                .getColumnIndex("jumpurl"));
                        data.programname = cursor.getString(cursor
                                .getColumnIndex("name"));
                        data.isnotified = cursor.getInt(cursor
                                .getColumnIndex("isnotified")) != 0;
                        data.user = cursor.getString(cursor
                                .getColumnIndex("user"));
                        programList.add(data);
                    }
                }
            } catch (Exception e) {

            } finally {
                cursor.close();// 关闭Cursor避免内存泄露
            }
        }
        return programList;
    }

    /**
     * Returns without writing when data is null, programid is empty, contentid is null or either
     * time is 0; an empty contentid is still accepted. The row is written with subscribetype 0 and
     * isnotified copied from data as 1 or 0.
     */
    private static void insertLiveSubscribe(Context context,
                                            LiveProgramData data, String user) {
        if (data == null || TextUtils.isEmpty(data.programid)
                || data.contentid == null || data.starttime == 0
                || data.endtime == 0) {
            return;
        }
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("contentid", data.contentid);
        contentValues.put("programid", data.programid);
        contentValues.put("starttime", data.starttime);
        contentValues.put("endtime", data.endtime);
        contentValues.put("name", data.programname);
        contentValues.put("iconurl", data.iconurl);
        contentValues.put("description", data.description);
        contentValues.put("jumpurl", data.jumpurl);
        contentValues.put("subscribetype", 0);
        if (data.isnotified) {
            contentValues.put("isnotified", 1);
        } else {
            contentValues.put("isnotified", 0);
        }
        contentValues.put("user", user);
        contentResolver.insert(PushDbParams.SUBSCRIBE_URI, contentValues);
    }

    /**
     * Rejects times of zero or less and an empty programid, then rewrites all columns of the rows
     * whose programid, contentid, starttime, endtime and user equal the new values; because the
     * key columns are set to the same values they are matched on, in effect only name, icon url,
     * description, jump url and isnotified change.
     */
    private static void updateLiveSubscribe(Context context,
                                            LiveProgramData data, String user) {
        if (data == null || TextUtils.isEmpty(data.programid)
                || TextUtils.isEmpty(data.programid) || data.starttime <= 0
                || data.endtime <= 0) {
            return;
        }
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("contentid", data.contentid);
        contentValues.put("programid", data.programid);
        contentValues.put("starttime", data.starttime);
        contentValues.put("endtime", data.endtime);
        contentValues.put("name", data.programname);
        contentValues.put("iconurl", data.iconurl);
        contentValues.put("description", data.description);
        contentValues.put("jumpurl", data.jumpurl);
        contentValues.put("subscribetype", 0);
        contentValues.put("user", user);
        if (data.isnotified) {
            contentValues.put("isnotified", 1);
        } else {
            contentValues.put("isnotified", 0);
        }
        String where = "programid=? AND contentid=? AND starttime=? AND endtime=? AND user=?";
        String[] selectionArgs = new String[]{data.programid,
                data.contentid, String.valueOf(data.starttime),
                String.valueOf(data.endtime), user};
        contentResolver.update(PushDbParams.SUBSCRIBE_URI, contentValues, where,
                selectionArgs);
    }

    /**
     * Purges started subscriptions, then inserts when no row with the same identifying fields
     * exists and updates that row otherwise. The raw user is handed on, and each callee maps null
     * or empty to USER_ANYONE on its own.
     */
    public static void insertOrUpdateLiveSubscribe(Context context,
                                                   LiveProgramData data, String user) {
        // 删除过期的订阅信息
        delExpiredLiveSubscribe(context, user);
        if (!checkLiveSubscribeExists(context, data, user)) {
            insertLiveSubscribe(context, data, user);
        } else {
            updateLiveSubscribe(context, data, user);
        }
    }

    /**
     * Applies the same validity check as insertLiveSubscribe and does nothing on invalid data;
     * otherwise deletes the type 0 rows that match every identifying field for the user.
     */
    public static void delLiveSubscribe(Context context, LiveProgramData data,
                                        String user) {
        if (data == null || TextUtils.isEmpty(data.programid)
                || data.contentid == null || data.starttime == 0
                || data.endtime == 0) {
            return;
        }
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        ContentResolver contentResolver = context.getContentResolver();
        String where = "subscribetype=? AND programid=? AND contentid=? AND starttime=? AND endtime=? AND user=?";
        String[] selectionArgs = new String[]{
                String.valueOf(0),
                data.programid, data.contentid,
                String.valueOf(data.starttime), String.valueOf(data.endtime),
                user};
        contentResolver.delete(PushDbParams.SUBSCRIBE_URI, where, selectionArgs);
    }

    /**
     * Deletes live subscriptions whose starttime is at or before now; the where clause carries no
     * user condition, so such rows of every user are removed. Any exception from the delete is
     * swallowed, so callers go on with their query even if the purge failed.
     */
    public static void delExpiredLiveSubscribe(Context context, String user) {
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        ContentResolver contentResolver = context.getContentResolver();
        String where = "subscribetype=? AND starttime<=?";
        String[] selectionArgs = new String[]{
                String.valueOf(0),
                String.valueOf(System.currentTimeMillis())};
        try {
            contentResolver.delete(PushDbParams.SUBSCRIBE_URI, where, selectionArgs);
        } catch (Exception e) {
        }

    }

    //===============直播节目预约Subscribe或精彩劲推saleData===================
    private static boolean checkSaleDataExists(Context context,
                                               SaleData saleData, String user) {
        // A sale entry needs non-zero starttime and endtime and a non-empty contentid; otherwise
        // it is reported absent, and insertSaleData, which applies the same test, then writes
        // nothing.
        boolean isExists = false;
        if (saleData == null || saleData.starttime == 0
                || saleData.endtime == 0
                || TextUtils.isEmpty(saleData.contentid)) {

            isExists = false;
        } else {
            // Writes an empty string back into the caller's object when programid is null or
            // empty, so the selection argument matches rows that insertSaleData stored with the
            // same substitution; the passed SaleData is changed as a side effect.
            if (TextUtils.isEmpty(saleData.programid)) {
                saleData.programid = "";
            }
            if (TextUtils.isEmpty(saleData.contentid)) {
                saleData.contentid = "";
            }
            user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
            ContentResolver contentResolver = context.getContentResolver();
            // Sale rows share the subscription table under subscribetype 1 and add businessid,
            // taken from saleid, to the identifying columns.
            String selection = "subscribetype=? AND programid=? AND contentid=? AND starttime=? "
                    + "AND endtime=? AND user=? AND businessid=?";
            String[] selectionArgs = new String[]{
                    String.valueOf(1),
                    saleData.programid, saleData.contentid,
                    String.valueOf(saleData.starttime),
                    String.valueOf(saleData.endtime), user, saleData.saleid};
            Cursor cursor = contentResolver.query(PushDbParams.SUBSCRIBE_URI,
                    null, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();// 关闭Cursor避免内存泄露
                isExists = true;
            } else {
                if (cursor != null) {
                    cursor.close();// 关闭Cursor避免内存泄露
                }
                isExists = false;
            }
        }
        return isExists;
    }

    /**
     * Counts the user's sale rows after removing those whose endtime has passed.
     */
    public static int getFlashSaleCount(Context context, String user) {
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        delExpiredSaleData(context, user);
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "subscribetype=? AND user=?";
        String[] selectionArgs = new String[]{
                String.valueOf(1), user};
        Cursor cursor = contentResolver.query(PushDbParams.SUBSCRIBE_URI, null,
                selection, selectionArgs, null);
        int count = cursor.getCount();
        if (cursor != null)
            cursor.close();// 关闭Cursor避免内存泄露
        return count;
    }

    /**
     * Maps businessid back to saleid and fixes saletype at 1 on every item; as in the live list,
     * isnotified is not read. Returns an empty list, never null, when nothing matches.
     */
    public static List<SaleData> getSaleDataListSortByStartTime(Context context,
                                                                String user) {
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        List<SaleData> saleDataList = new ArrayList<SaleData>();
        delExpiredSaleData(context, user);
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "subscribetype=? AND user=?";
        String[] selectionArgs = new String[]{
                String.valueOf(1), user};
        String sortOrder = "starttime ASC ";
        Cursor cursor = contentResolver.query(PushDbParams.SUBSCRIBE_URI, null,
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                            .moveToNext()) {

                        SaleData info = new SaleData();
                        info.programid = cursor.getString(cursor
                                .getColumnIndex("programid"));
                        info.contentid = cursor.getString(cursor
                                .getColumnIndex("contentid"));
                        info.description = cursor.getString(cursor
                                .getColumnIndex("description"));
                        info.starttime = cursor.getLong(cursor
                                .getColumnIndex("starttime"));
                        info.endtime = cursor.getLong(cursor
                                .getColumnIndex("endtime"));
                        info.iconurl = cursor.getString(cursor
                                .getColumnIndex("iconurl"));
                        info.jumpurl = cursor.getString(cursor
                                .getColumnIndex("jumpurl"));
                        info.programname = cursor.getString(cursor
                                .getColumnIndex("name"));
                        info.saleid = cursor.getString(cursor
                                .getColumnIndex("businessid"));
                        info.user = cursor.getString(cursor
                                .getColumnIndex("user"));
                        info.saletype = 1;
                        saleDataList.add(info);
                    }
                }
            } catch (Exception e) {

            } finally {
                cursor.close();// 关闭Cursor避免内存泄露
            }
        }
        return saleDataList;
    }

    /**
     * Returns the group of not-notified sale entries that share the earliest start second, or null
     * when the cursor is null, holds no rows, or reading throws. With rows ordered by starttime
     * 5200, 5900 and 6100, the first two fall in second 5 and are returned, and the third, in
     * second 6, stops the loop.
     */
    public static ArrayList<SaleData> getRecentSaleData(Context context,
                                                        String user) {
        ArrayList<SaleData> dataList = null;
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        delExpiredSaleData(context, user);
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "subscribetype=? AND isnotified=? AND user=?";
        String[] selectionArgs = new String[]{
                String.valueOf(1),
                "0", user};
        String sortOrder = "starttime ASC"; // 按开始播放的时间升序排列
        Cursor cursor = contentResolver.query(PushDbParams.SUBSCRIBE_URI, null,
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    ArrayList<SaleData> recentList = new ArrayList<SaleData>();
                    SaleData last = null;
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                            .moveToNext()) {
                        SaleData info = new SaleData();
                        info.programid = cursor.getString(cursor
                                .getColumnIndex("programid"));
                        info.contentid = cursor.getString(cursor
                                .getColumnIndex("contentid"));
                        info.description = cursor.getString(cursor
                                .getColumnIndex("description"));
                        info.starttime = cursor.getLong(cursor
                                .getColumnIndex("starttime"));
                        info.endtime = cursor.getLong(cursor
                                .getColumnIndex("endtime"));
                        info.iconurl = cursor.getString(cursor
                                .getColumnIndex("iconurl"));
                        info.jumpurl = cursor.getString(cursor
                                .getColumnIndex("jumpurl"));
                        info.programname = cursor.getString(cursor
                                .getColumnIndex("name"));
                        info.saleid = cursor.getString(cursor
                                .getColumnIndex("businessid"));
                        info.isnotified = cursor.getInt(cursor
                                .getColumnIndex("isnotified")) != 0;
                        info.user = cursor.getString(cursor
                                .getColumnIndex("user"));
                        info.saletype = 1;
                        // 只收集与前一条开始时间在同一秒内的记录
                        if (last != null && info.starttime / 1000 != last.starttime / 1000) {
                            break;
                        }
                        recentList.add(info);
                        last = info;
                    }
                    // Assigned only after the loop ends, so a failure part way through leaves
                    // dataList null instead of returning a partial group.
                    dataList = recentList;
                }
            } catch (Exception e) {
                dataList = null;
            } finally {
                cursor.close();// 关闭Cursor避免内存泄露
            }
        }
        return dataList;
    }

    /**
     * Like getLiveSubscribeByStartTime but for sale rows and a one-second window instead of one
     * minute; it also skips the purge and returns null for a starttime of zero or less.
     */
    public static List<SaleData> getSaleDataByStartTime(Context context,
                                                        long starttime, String user) {
        List<SaleData> saleDataList = null;
        if (starttime <= 0) {
            return saleDataList;
        }
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        // For starttime 12345, minBegin is 12000 and maxBegin is 12999, the whole second that
        // contains it.
        long minBegin = starttime / 1000 * 1000;
        long maxBegin = starttime / 1000 * 1000 + 1000 - 1;
        saleDataList = new ArrayList<SaleData>();
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "subscribetype=? AND starttime>=? AND starttime<=? AND user=?";
        String[] selectionArgs = new String[]{
                String.valueOf(1),
                String.valueOf(minBegin), String.valueOf(maxBegin), user};

        Cursor cursor = contentResolver.query(PushDbParams.SUBSCRIBE_URI, null,
                selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                            .moveToNext()) {
                        SaleData info = new SaleData();
                        info.programid = cursor.getString(cursor
                                .getColumnIndex("programid"));
                        info.contentid = cursor.getString(cursor
                                .getColumnIndex("contentid"));
                        info.description = cursor.getString(cursor
                                .getColumnIndex("description"));
                        info.starttime = cursor.getLong(cursor
                                .getColumnIndex("starttime"));
                        info.endtime = cursor.getLong(cursor
                                .getColumnIndex("endtime"));
                        info.iconurl = cursor.getString(cursor
                                .getColumnIndex("iconurl"));
                        info.jumpurl = cursor.getString(cursor
                                .getColumnIndex("jumpurl"));
                        info.programname = cursor.getString(cursor
                                .getColumnIndex("name"));
                        info.saleid = cursor.getString(cursor
                                .getColumnIndex("businessid"));
                        info.isnotified = cursor.getInt(cursor
                                .getColumnIndex("isnotified")) != 0;
                        info.user = cursor.getString(cursor
                                .getColumnIndex("user"));
                        info.saletype = 1;
                        saleDataList.add(info);
                    }
                }
            } catch (Exception e) {

            } finally {
                cursor.close();// 关闭Cursor避免内存泄露
            }
        }

        return saleDataList;
    }

    /**
     * A null or empty programid is stored as an empty string, the same substitution
     * checkSaleDataExists and delSaleData make, so the three agree on the key. saleid goes to
     * businessid and subscribetype is fixed at 1.
     */
    private static void insertSaleData(Context context, SaleData saleData,
                                       String user) {
        if (saleData == null || saleData.starttime == 0
                || saleData.endtime == 0
                || TextUtils.isEmpty(saleData.contentid)) {
            return;
        }
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        if (TextUtils.isEmpty(saleData.programid))
            saleData.programid = "";
        if (TextUtils.isEmpty(saleData.contentid))
            saleData.contentid = "";
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("contentid", saleData.contentid);
        contentValues.put("programid", saleData.programid);
        contentValues.put("starttime", saleData.starttime);
        contentValues.put("endtime", saleData.endtime);
        contentValues.put("name", saleData.programname);
        contentValues.put("iconurl", saleData.iconurl);
        contentValues.put("description", saleData.description);
        contentValues.put("jumpurl", saleData.jumpurl);
        contentValues.put("businessid", saleData.saleid);
        contentValues.put("subscribetype", 1);
        if (saleData.isnotified) {
            contentValues.put("isnotified", 1);
        } else {
            contentValues.put("isnotified", 0);
        }
        contentValues.put("user", user);
        contentResolver.insert(PushDbParams.SUBSCRIBE_URI, contentValues);
    }

    /**
     * Rewrites the rows matching every identifying column including businessid with the same key
     * values, so in effect only name, icon url, description, jump url and isnotified change. It is
     * private and reached only after checkSaleDataExists found the row, by which point that check
     * has already replaced an empty programid with an empty string.
     */
    private static void updateSaleData(Context context, SaleData saleData,
                                       String user) {
        if (saleData == null || saleData.starttime <= 0
                || saleData.endtime <= 0
                || TextUtils.isEmpty(saleData.contentid)) {
            return;
        }
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("contentid", saleData.contentid);
        contentValues.put("programid", saleData.programid);
        contentValues.put("starttime", saleData.starttime);
        contentValues.put("endtime", saleData.endtime);
        contentValues.put("name", saleData.programname);
        contentValues.put("iconurl", saleData.iconurl);
        contentValues.put("description", saleData.description);
        contentValues.put("jumpurl", saleData.jumpurl);
        contentValues.put("businessid", saleData.saleid);
        contentValues.put("subscribetype", 1);
        contentValues.put("user", user);
        if (saleData.isnotified) {
            contentValues.put("isnotified", 1);
        } else {
            contentValues.put("isnotified", 0);
        }
        String where = "programid=? AND contentid=? AND starttime=? AND endtime=? AND user=? AND businessid=?";
        String[] selectionArgs = new String[]{saleData.programid,
                saleData.contentid, String.valueOf(saleData.starttime),
                String.valueOf(saleData.endtime), user, saleData.saleid};
        contentResolver.update(PushDbParams.SUBSCRIBE_URI, contentValues, where,
                selectionArgs);
    }

    /**
     * Purges ended sale rows, then inserts or updates depending on whether the full key, saleid
     * included, is already stored; the check may rewrite programid in the passed object before
     * either write happens.
     */
    public static void insertOrUpdateSaleData(Context context,
                                              SaleData saleData, String user) {
        // 删除过期的订阅信息
        delExpiredSaleData(context, user);
        if (!checkSaleDataExists(context, saleData, user)) {
            insertSaleData(context, saleData, user);
        } else {
            updateSaleData(context, saleData, user);
        }
    }

    /**
     * Deletes the type 1 rows matching the full key including businessid; data that fails the
     * insertSaleData validity test is ignored.
     */
    public static void delSaleData(Context context, SaleData saleData,
                                   String user) {
        if (saleData == null || saleData.starttime == 0
                || saleData.endtime == 0
                || TextUtils.isEmpty(saleData.contentid)) {
            return;
        }
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        if (TextUtils.isEmpty(saleData.programid))
            saleData.programid = "";
        if (TextUtils.isEmpty(saleData.contentid))
            saleData.contentid = "";
        ContentResolver contentResolver = context.getContentResolver();
        String where = "subscribetype=? AND programid=? AND contentid=?"
                + " AND starttime=? AND endtime=? AND user=? AND businessid=?";
        String[] selectionArgs = new String[]{
                String.valueOf(1),
                saleData.programid, saleData.contentid,
                String.valueOf(saleData.starttime),
                String.valueOf(saleData.endtime), user, saleData.saleid};
        contentResolver.delete(PushDbParams.SUBSCRIBE_URI, where, selectionArgs);
    }

    /**
     * Sale rows expire at their endtime, whereas live subscriptions expire at their starttime, so
     * a sale stays listed until it is over. As with the live purge there is no user condition, so
     * ended rows of every user are removed; unlike it, an exception from the delete is not caught
     * here.
     */
    public static void delExpiredSaleData(Context context, String user) {
        user = TextUtils.isEmpty(user) ? USER_ANYONE : user;
        ContentResolver contentResolver = context.getContentResolver();
        String where = "subscribetype=? AND endtime<=?";
        String[] selectionArgs = new String[]{
                String.valueOf(1),
                String.valueOf(System.currentTimeMillis())};
        contentResolver.delete(PushDbParams.SUBSCRIBE_URI, where, selectionArgs);
    }

}
