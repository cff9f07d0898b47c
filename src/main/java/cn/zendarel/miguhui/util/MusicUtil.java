/*
 * Static helpers that build and start the music player's queue and convert between content items,
 * player beans, book chapters and network song records. The two sequencePlayMusic variants queue
 * work on ThreadUtil that hands the current item's bean to MusicDBTool.clear, launches the player
 * through playMusic, sets list-cycle mode and stores the item list via insertSQL into PlayLogic.
 * playMusic posts its launch to the main looper, so it may be called from that worker. Stored-list
 * and download lookups match tracks by content id plus order url. Encrypted multi-process
 * preferences keep a first-play flag and one book description, and a static Handler set by a
 * caller receives an empty message from sendHandlerMessage.
 */
package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.zendarel.book.datamodule.BookInfo;
import cn.zendarel.book.datamodule.VolumnDatas;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.datamodule.FavorItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.datamodule.RadioBookRes;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.music.activity.MusicMoreActivity;
import cn.zendarel.music.datamodule.MusicNetInfo;
import cn.zendarel.reader.datamodule.ChapterInfo;
import cn.zendarel.reader.datamodule.VolumnData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import elmero.download.DownloadProgressData;
import elmero.download.db.DownloadDBTool;
import elmero.music.bean.MusicBean;
import elmero.music.bean.PlayMode;
import elmero.music.core.PlayLogic;
import elmero.music.db.MusicDBTool;
import elmero.music.param.MusicStauts;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.CompareUtil;
import elmero.util.ThreadUtil;
import elmero.util.cypher.CryptSharedPreferences;

public class MusicUtil {

    /**
     * Query parameter name that getContentId reads from a download's order url to recover its
     * content id.
     */
    public static final String REQUESTID = "contentid";
    /**
     * Key and preference table for the first-play flag read by isFristPlayMusic and written by
     * saveFristPlayMusic.
     */
    private static final String saveFristPlayMusicName = "frist_play_music_name";
    private static final String saveFristPlayMusicTab = "frist_play_music_tab";

    /**
     * Inside the queued task the player is launched before the list is inserted, with
     * NeedLoadVolumn true only when items is null. The list is stored with an empty playlist id,
     * and a null items array inserts nothing.
     */
    public static final void sequencePlayMusic(final Activity mCallerActivity,
            final Item curPlayMusic, final Item[] items) {
        synchronized (MusicUtil.class) {
            ThreadUtil.queueWork(new Runnable() {
                @Override
                public void run() {

                    MusicDBTool.clear(mCallerActivity, itemTomusicBean(curPlayMusic));

                    if (items == null) {
                        playMusic(mCallerActivity, curPlayMusic, true);
                    } else {
                        playMusic(mCallerActivity, curPlayMusic, false);
                    }
                    MusicStauts musicStauts = MusicStauts.getInstance(mCallerActivity);
                    musicStauts.setPlayMode(PlayMode.LIST_CYCLE);

                    insertSQL(mCallerActivity, items, "");

                }
            });

        }
    }

    /**
     * Does nothing when items is null. Unlike the Activity variant it inserts the list before
     * launching the player, always passes NeedLoadVolumn false, and tags every stored bean with
     * querys as its playlistId.
     */
    public static final void sequencePlayMusic(final Context mCallerActivity,
            final Item curPlayMusic, final Item[] items, final String querys) {
        if (items != null) {
            synchronized (MusicUtil.class) {
                ThreadUtil.queueWork(new Runnable() {
                    @Override
                    public void run() {
                        MusicDBTool.clear(mCallerActivity, itemTomusicBean(curPlayMusic));
                        insertSQL(mCallerActivity, items, querys);
                        playMusic(mCallerActivity, curPlayMusic);
                        MusicStauts musicStauts = MusicStauts.getInstance(mCallerActivity);
                        musicStauts.setPlayMode(PlayMode.LIST_CYCLE);

                    }
                });

            }
        }
    }

    private static final String saveReadBookDecTab = "read_book_dec_tab";

    /**
     * The editor clears the whole table before writing, so only the description for the last saved
     * contentId is kept; getReadBookDec then returns "" for every other id.
     */
    public static final void saveReadBookDec(Context context, String contentId, String bookDec) {
        SharedPreferences saveReadBookDecText = CryptSharedPreferences.getSharedPreferences(context,
                saveReadBookDecTab, elmero.util.Utils.getMODE_MULTI_PROCESS());
        Editor editor = saveReadBookDecText.edit();
        editor.clear();
        editor.putString(contentId, bookDec);
        editor.commit();
    }

    public static final String getReadBookDec(Context context, String contentId) {
        SharedPreferences saveReadBookDecText =
                CryptSharedPreferences.getSharedPreferences(context,
                        saveReadBookDecTab, elmero.util.Utils.getMODE_MULTI_PROCESS());
        return saveReadBookDecText.getString(contentId, "");
    }

    /**
     * Shared across all callers: the last setRequestSongmenuHandler call wins, removeHandler drops
     * it, and sendHandlerMessage sends nothing while it is null.
     */
    static Handler mHandler = null;

    public static void setRequestSongmenuHandler(Handler h) {
        mHandler = h;
    }

    public static void removeHandler() {
        mHandler = null;
    }

    public static final void playMusic(Context context, Item item) {
        playMusic(context, item, false);
    }

    public static final void playMusic(final Context mCallerActivity, final Item curPlayMusic,
            final boolean needLoadVolumn) {
        Handler handler = new Handler(mCallerActivity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                LaunchUtil mLaunchUtil = new LaunchUtil(mCallerActivity);
                Bundle extras = new Bundle();
                extras.putInt("intent_type", 2);
                extras.putBoolean("NeedLoadVolumn", needLoadVolumn);
                IntentUtil.setGoodsItem(extras, curPlayMusic);
                IntentUtil.setUniComponentInfo(extras, new UniComponentInfo(-1));
                mLaunchUtil.launchBrowser(null, "miguhui://pluginmusic", extras, false);
            }
        });
    }

    public static void sendHandlerMessage() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Builds one MusicBean per non-null item in array order and skips null entries. Only
     * audio-book items keep their type and use the anchor as singer; every other item is stored
     * with type 0 and its author. The item price is truncated to int as the free type, and
     * PlayLogic is called only when at least one bean was built.
     */
    public static final void insertSQL(Context mCallerActivity, Item[] items, String querys) {
        List<MusicBean> playList = new ArrayList<MusicBean>();
        if (items != null && items.length > 0) {
            for (Item item : items) {
                if (item != null) {
                    String singerName = "";
                    int championKingType = 0;
                    singerName = item.author;
                    // type 12 is an audio book; its singer is the anchor
                    if (item.type == Item.TYPE_AUDIO_BOOK) {
                        championKingType = item.type;
                        singerName = item.anchor;
                    }
                    MusicBean bean = new MusicBean();
                    bean.setId(item.contentid);
                    bean.setName(item.name);
                    bean.setSinger(singerName);
                    bean.setPic(item.iconurl);
                    bean.setOrderUrl(item.orderurl);
                    bean.setType(championKingType);
                    bean.setChapterName(item.slogan);
                    bean.setChapterId(item.charpterid);
                    bean.setFreeType((int) item.price);
                    bean.setSupportType(saveMusicSupportType(item.supportbest, item.support320k,
                            item.supportdoby));
                    bean.playlistId = querys;
                    playList.add(bean);
                }
            }
        }
        if (playList.size() > 0) {
            PlayLogic.getInstance(mCallerActivity.getApplicationContext()).insertListSql(playList);
        }
    }

    /**
     * Collapses the quality flags into one level where the highest wins: best gives 3, 320k gives
     * 2, dolby gives 1, none gives 0. For example, support320k and supportdoby both true give 2.
     */
    public static final int saveMusicSupportType(final boolean supportbest,
            final boolean support320k, final boolean supportdoby) {
        if (supportbest) {
            return 3;
        } else if (support320k) {
            return 2;
        } else if (supportdoby) {
            return 1;
        }
        return 0;
    }

    /**
     * Linear scan of the stored play list; a track counts only when both id and order url match.
     * Any exception, including a null item, is caught and gives false.
     */
    public static final boolean checkCurMusicList(final Context mCallerActivity, Item item) {
        try {
            List<MusicBean> list = MusicDBTool.getList(mCallerActivity);
            if (list != null && list.size() > 0) {
                for (MusicBean bean : list) {
                    if (CompareUtil.compareString(bean.getId(), item.contentid)
                            && CompareUtil.compareString(bean.getOrderUrl(), item.orderurl)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same match as checkCurMusicList but returns the first matching bean, or null when none
     * matches or an exception is caught.
     */
    public static final MusicBean getCurMusicList(final Context mCallerActivity, Item item) {
        try {
            List<MusicBean> list = MusicDBTool.getList(mCallerActivity);
            if (list != null && list.size() > 0) {
                for (MusicBean bean : list) {
                    if (CompareUtil.compareString(bean.getId(), item.contentid)
                            && CompareUtil.compareString(bean.getOrderUrl(), item.orderurl)) {
                        return bean;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Variant of the lookup above that takes the content id and order url directly instead of an
     * Item.
     */
    public static final MusicBean getCurMusicList(final Context mCallerActivity,
            String mCurContentId, String mCurOrderUrl) {
        try {
            List<MusicBean> list = MusicDBTool.getList(mCallerActivity);
            if (list != null && list.size() > 0) {
                for (MusicBean bean : list) {
                    if (CompareUtil.compareString(bean.getId(), mCurContentId)
                            && CompareUtil.compareString(bean.getOrderUrl(), mCurOrderUrl)) {
                        return bean;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A download matches when the content id in its order url equals curContentid. If the current
     * url contains "ratelevel", the full urls must also be equal, so another quality of the same
     * track does not count. Otherwise the id alone is enough. Exceptions give false.
     */
    public static boolean isMusicDownloaded(Context context, String curContentid,
            String curOrderUrl) {
        try {
            List<DownloadProgressData> list = DownloadDBTool.queryAllDownloaded(context);
            if (list == null) {
                return false;
            }
            for (DownloadProgressData obj : list) {
                if (obj != null
                        && CompareUtil.compareString(getContentId(obj.mOrderUrl), curContentid)) {
                    if (curOrderUrl.contains("ratelevel")) {
                        if (CompareUtil.compareString(curOrderUrl, obj.mOrderUrl)) {
                            return true;
                        }
                    } else {
                        return true;
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for a null url; otherwise the REQUESTID query value as read by
     * Utils.getQueryParameter.
     */
    private static String getContentId(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            return elmero.util.Utils.getQueryParameter(uri, REQUESTID);
        } else {
            return null;
        }
    }

    /**
     * Defaults to true until saveFristPlayMusic has stored a value.
     */
    public static final boolean isFristPlayMusic(final Context context) {
        SharedPreferences playmusic =
                CryptSharedPreferences.getSharedPreferences(context, saveFristPlayMusicTab,
                        elmero.util.Utils.getMODE_MULTI_PROCESS());
        return playmusic.getBoolean(saveFristPlayMusicName, true);
    }

    public static final void saveFristPlayMusic(boolean isFrist, final Context context) {
        SharedPreferences e =
                CryptSharedPreferences.getSharedPreferences(context, saveFristPlayMusicTab,
                        elmero.util.Utils.getMODE_MULTI_PROCESS());
        Editor editor = e.edit();
        editor.putBoolean(saveFristPlayMusicName, isFrist);
        editor.commit();
    }

    /**
     * Copies in list iteration order. A null list throws inside the try, so the method prints the
     * trace and returns null.
     */
    public static final Item[] listToArray(final List<Item> items) {
        Item[] array = null;
        try {
            array = new Item[items.size()];
            int i = 0;
            for (java.util.Iterator<Item> iterator = items.iterator(); iterator.hasNext();) {
                Item item = iterator.next();
                array[i] = item;
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 数组转化为集合
     */
    public static final ArrayList<Item> arrayToList(final Item[] items) {
        // Returns null, not an empty list, for null or empty input. The cast holds because list is
        // created as an ArrayList.
        ArrayList<Item> itemList = null;
        if (items != null && items.length > 0) {
            List<Item> list = new ArrayList<Item>();
            for (Item item : items) {
                list.add(item);
            }
            itemList = (ArrayList<Item>) list;
        }
        return itemList;
    }

    /**
     * Order follows the map's entry iteration, so it is only stable for ordered map types. The map
     * must not be null.
     */
    public static final Item[] mapToArray(final Map<String, Item> orderItemMap) {
        Item[] itemsMusic = null;
        itemsMusic = new Item[orderItemMap.size()];
        int i = 0;
        for (java.util.Iterator<Map.Entry<String, Item>> iterator =
                orderItemMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, Item> entry = iterator.next();
            itemsMusic[i] = entry.getValue();

            i++;
        }
        return itemsMusic;
    }

    /**
     * Null records are skipped, but the array keeps the full input length, so the trailing slots
     * stay null. For example, records [a, null, c] give [a, c, null]. A null input gives null.
     */
    public static final Item[] songDataToItem(MusicNetInfo[] data) {
        Item[] items = null;
        if (data == null) {
            return items;
        }
        items = new Item[data.length];
        int i = 0;
        for (MusicNetInfo song : data) {
            if (song != null) {
                Item item = new Item();
                item.contentid = song.contentid;
                item.name = song.contentname;
                item.author = song.singername;
                item.orderurl = song.orderurl;
                item.iconurl = song.logourl;
                item.canplay = song.canplay;
                item.support320k = song.support320k;
                item.supportbest = song.supportbest;
                item.supportdoby = song.supportdoby;
                items[i] = item;
                i++;
            }
        }
        return items;
    }

    /**
     * Unlike insertSQL, this copies item.type unchanged and leaves the chapter, price and playlist
     * fields unset. A null item gives null.
     */
    public static final MusicBean itemTomusicBean(Item item) {
        String singerName = "";
        if (item == null) {
            return null;
        }
        singerName = item.author;
        if (item.type == Item.TYPE_AUDIO_BOOK) {
            singerName = item.anchor;
        }
        MusicBean bean = new MusicBean();
        bean.setId(item.contentid);
        bean.setName(item.name);
        bean.setType(item.type);
        bean.setOrderUrl(item.orderurl);
        bean.setSinger(singerName);
        bean.setPic(item.iconurl);
        bean.setSupportType(saveMusicSupportType(item.supportbest, item.support320k, item.supportdoby));
        return bean;
    }

    /**
     * Reverses saveMusicSupportType with >= thresholds, so lower flags switch on too. For example,
     * level 2 restores support320k and supportdoby as true even if dolby was false, while
     * supportbest stays false.
     */
    public static final Item musicBeanToitem(MusicBean bean) {
        if (bean == null) {
            return null;
        }
        Item item = new Item();
        item.contentid = bean.getId();
        item.name = bean.getName();
        item.type = bean.getType();
        item.orderurl = bean.getOrderUrl();
        item.author = bean.getSinger();
        item.iconurl = bean.getPic();
        item.supportbest = bean.supportType >= 3 ? true : false;
        item.support320k = bean.supportType >= 2 ? true : false;
        item.supportdoby = bean.supportType >= 1 ? true : false;
        return item;
    }

    /**
     * Returns null for a null or empty chapter list or a null book. Otherwise there is one slot
     * per chapter, and a null chapter leaves a null slot.
     */
    public static final Item[] chapterToItem(List<ChapterInfo> chapters, BookInfo info) {
        Item[] items = null;
        if (chapters == null || chapters != null && chapters.size() <= 0 || info == null) {
            return items;
        }
        items = new Item[chapters.size()];
        int i = 0;
        for (Iterator<ChapterInfo> iterator = chapters.iterator(); iterator.hasNext();) {
            ChapterInfo chapterInfo = iterator.next();
            items[i] = chapterToItem(chapterInfo, info);
            i++;
        }
        return items;

    }

    /**
     * Takes id, icon, title and anchor from the book, and chapter id, name and order url from the
     * chapter. The type is fixed at 12, so later conversions use the anchor as singer. The chapter
     * type becomes price, which insertSQL stores as the free type.
     */
    public static final Item chapterToItem(ChapterInfo chapter, BookInfo book) {
        Item item = null;
        if (chapter == null || book == null) {
            return item;
        }
        item = new Item();
        item.contentid = book.contentid;
        item.iconurl = book.logourl;
        item.charpterid = chapter.chapterid;
        item.type = 12;
        item.name = book.contentname;
        item.anchor = book.anchorname;
        item.slogan = chapter.chaptername;
        item.orderurl = chapter.orderurl;
        item.price = chapter.type;
        return item;
    }

    /**
     * volumnList and the volumninfolist of each non-null entry must be non-null. Chapters are
     * appended volume by volume in order.
     */
    public static List<ChapterInfo> getChapterLists(List<VolumnDatas> volumnList) {
        List<ChapterInfo> chapterInfos = new ArrayList<ChapterInfo>();
        for (VolumnDatas volumnDatas : volumnList) {
            if (volumnDatas != null && volumnDatas.volumninfolist.length > 0) {
                chapterInfos.addAll(getChapterInfo(volumnDatas));
            }
        }
        return chapterInfos;
    }

    /**
     * Returns null for null or empty input. Volumes that are null or have no chapters are skipped,
     * and the chapters are flattened in their original order.
     */
    public static List<ChapterInfo> getChapterInfo(VolumnDatas volumnDatas) {
        List<ChapterInfo> chapterInfos = null;
        if (volumnDatas == null || volumnDatas.volumninfolist.length <= 0) {
            return chapterInfos;
        }
        chapterInfos = new ArrayList<ChapterInfo>();
        for (VolumnData volumnData : volumnDatas.volumninfolist) {
            if (volumnData != null && volumnData.chapterinfolist != null
                    && volumnData.chapterinfolist.length > 0) {
                for (ChapterInfo chapter : volumnData.chapterinfolist) {
                    chapterInfos.add(chapter);
                }
            }
        }

        return chapterInfos;
    }

    /**
     * Joins content ids with commas and no trailing separator; for example, ids a, b, c give
     * "a,b,c". A null or empty array gives "", and a null entry throws.
     */
    public static String arrayToString(Item[] items) {
        String ids = "";
        if (items != null && items.length > 0) {
            int index = 0;
            for (Item item : items) {
                if (index != items.length - 1) {
                    ids = ids + item.contentid + ",";
                } else {
                    ids = ids + item.contentid;
                }
                index++;
            }
        }
        return ids;
    }

    /**
     * Looks up the saved audio-book record for the signed-in msisdn, or "anonymous" when it is
     * empty. It returns the saved position only when the record's chapter id equals
     * bean.chapterId. No token, no record, or a position that is empty or not all digits gives 0.
     */
    public static int getCurMusicDuration(final Context activity, MusicBean bean) {
        int duration = 0;
        if (bean != null) {
            TokenInfo tokenInfo = MiguApplication.getTokenInfo(activity);
            if (tokenInfo != null) {
                String userId = tokenInfo.msisdn;
                userId = TextUtils.isEmpty(userId) ? "anonymous" : userId;
                FavorItem item = HistoryDBUtil.getAudioBooks(activity, userId, bean.getId());
                if (item != null && item.pos != null) {
                    if (CompareUtil.compareString(item.charpterid, bean.chapterId)) {
                        duration =
                                !TextUtils.isEmpty(item.pos) && TextUtils.isDigitsOnly(item.pos) ? Integer
                                        .parseInt(item.pos) : 0;
                    }
                }
            }
        }
        return duration;
    }

    /**
     * With type 1 the page starts with request code 100, so its result reaches the caller's
     * onActivityResult. Any other type starts it without a result.
     */
    public static void musicMoreIntentPage(Activity mCallerActivity, boolean islist, Item item,
            int type) {
        Intent intent = MusicMoreActivity.getIntent(mCallerActivity, islist, item);
        if (type == 1) {
            mCallerActivity.startActivityForResult(intent, 100);
        } else {
            mCallerActivity.startActivity(intent);
        }
    }

    /**
     * Ascent is negative in Android font metrics, so descent minus ascent is the full glyph
     * height, which is then floored.
     */
    public static int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        FontMetrics fm = paint.getFontMetrics();
        return (int) Math.floor(fm.descent - fm.ascent);
    }

    public static int getHeightLineCount(float fontSize, float lineSpacingExtra, int linePadding) {
        // Number of whole lines that fit in linePadding pixels. For example, a padding of 100 with
        // a font height of 20 and extra spacing of 5 gives floor(100 / 25) = 4.
        return (int) Math.floor(linePadding / (getFontHeight(fontSize) + lineSpacingExtra));
    }

    /**
     * Copies and sorts the resources ascending by numeric coderate, then returns the url of the
     * lowest. For example, coderates "128" and "64" give the "64" url. A null or empty array gives
     * "", and a non-numeric coderate makes parseInt throw.
     */
    public static String getPlayMusicUrl(RadioBookRes[] res) {
        String playUrl = "";
        if (res != null && res.length > 0) {

            List<RadioBookRes> resList = new ArrayList<RadioBookRes>();
            for (RadioBookRes bookRes : res) {
                resList.add(bookRes);
            }

            class SortComparator implements Comparator {
                public int compare(Object lhs, Object rhs) {
                    RadioBookRes bookRes1 = (RadioBookRes) lhs;
                    RadioBookRes bookRes2 = (RadioBookRes) rhs;
                    return Integer.parseInt(bookRes1.coderate) - Integer.parseInt(bookRes2.coderate);
                }
            }
            Collections.sort(resList, new SortComparator());
            playUrl = resList.get(0).url;
        }
        return playUrl;
    }

    /**
     * Beans of type 12 are identified by chapter id, so different chapters of one book stay
     * distinct; other beans use their content id. bean must not be null.
     */
    public static String getCurMusicId(MusicBean bean) {
        String curType = bean.getId();
        if (bean.type == 12) {
            curType = bean.getChapterId();
        }
        return curType;
    }

}
