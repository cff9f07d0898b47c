/*
 * Turns a rank-list JSON response into list rows for one rank tab, and keeps those rows in step
 * with downloads, package status and music playback. readItems reads a RankInfo and keeps each
 * rank that validData accepts; validData first strips that rank's empty entries. For each kept
 * rank it emits a spacer, an optional title and up to the first three entries as type-specific
 * rows, then closes the list with a music float bottom row. The constructor builds two
 * round-corner image loaders that the rows share. The receivers and listener registered in
 * onActivityCreate, and the music handler added in the constructor, are all released in
 * onActivityDestroy.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.rank.datamodule.NewRankItem;
import cn.zendarel.miguhui.rank.datamodule.RankInfo;
import cn.zendarel.miguhui.rank.datamodule.RankTabContainer;
import cn.zendarel.miguhui.rank.itemdata.BookRankItemData;
import cn.zendarel.miguhui.rank.itemdata.CartoonRankItem;
import cn.zendarel.miguhui.rank.itemdata.ComicRankItemData;
import cn.zendarel.miguhui.rank.itemdata.GameRankColumnItem;
import cn.zendarel.miguhui.rank.itemdata.MusicRankItemData;
import cn.zendarel.miguhui.rank.itemdata.RankTitleItem;
import cn.zendarel.miguhui.rank.itemdata.VideoRankItem;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.UIUtil;

public class RankListItemCreateFactory extends AbstractJsonListDataFactory
        implements DownloadProgressStdReceiver.UpdateProgressListener, PkgStatusUpdateListener {

    /**
     * Registered in onActivityCreate and unregistered in onActivityDestroy; it hands each progress
     * update to updateProgress.
     */
    private DownloadProgressStdReceiver mDownloadProgressReceiver;
    private boolean mHasRank = true;
    private String mBaseUrl;
    /**
     * Round-rect loader shared by the title, music, cartoon, comic, video and book rows.
     */
    private ViewDrawableLoader mImageLoader;
    /**
     * Separate loader for game rows, with its own icon size and the game corner radius.
     */
    private ViewDrawableLoader mGameRectRoundBitmapLoader;
    /**
     * Added to UILogic in the constructor and removed in onActivityDestroy. Whatever message
     * arrives, it refreshes the list only while the player reports Playing and ignores every other
     * state.
     */
    Handler UIMusicStatusHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (MusicStauts.getInstance(mCallerActivity.getApplicationContext()).getPlayerStatus()) {
                case Playing:
                    ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    public RankListItemCreateFactory(Activity activity) {
        this(activity, null);
    }

    public RankListItemCreateFactory(Activity activity, Collection cache) {
        super(activity, cache);

        int size = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 160 / 2);
        // Each icon side is half of 160 density-scaled pixels, so at density 2.0 it is 2.0 * 160 /
        // 2 = 160 px, with the normal corner radius. The game loader below halves 130 dp instead:
        // if dip2px gives 260 px, each side is 130 px.
        mImageLoader = new ViewDrawableLoader(
                mCallerActivity,
                new RoundRectDrawableListener(
                        size,
                        size,
                        (int) mCallerActivity.getResources().getDimension(
                                R.dimen.round_rect_corner_normal)));
        // 游戏排行
        mGameRectRoundBitmapLoader = new ViewDrawableLoader(activity,
                new RoundRectDrawableListener(Utils.dip2px(activity, 130) / 2, Utils.dip2px(activity, 130) / 2,
                        (int) mCallerActivity.getResources().getDimension(
                                R.dimen.round_rect_corner_game)));
        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
        // Paired with the removeHandler call in onActivityDestroy.
        UILogic.getInstance().addHandler(UIMusicStatusHandler);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Each registration here has a matching unregister call in onActivityDestroy, with the
        // same receiver or listener instance.
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity, this);
        ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
        // Gives the rows an opaque light-gray background. The transparent ColorDrawable(0)
        // selector draws no highlight when a row is pressed. Turning off clip-to-padding lets rows
        // draw into the list's padding area.
        listView.setBackgroundColor(0xffececec);
        listView.setSelector(new ColorDrawable(0));
        listView.setClipToPadding(false);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity, this);
        UILogic.getInstance().removeHandler(UIMusicStatusHandler);
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Reports event 4 covering the time from the last resume to this pause. The tab's refer
        // module id, set on each tab intent by RankNewTabCreateFactory, serves as both page and
        // target.
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
                .setTarget(
                        IntentUtil.getReferModuleId(mCallerActivity))
                .setEvent(4)
                .setStartTime(__act_resume_time)
                .setEndTime(__act_pause_time);
        builder.build().report();
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader jsonReader)
            throws UniformErrorException, IOException, Exception {

        RankInfo rankInfo = new RankInfo();
        List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
        try {
            // Fills rankInfo from the stream. A missing or empty ranks array returns an empty list
            // at once, which also skips the bottom music row and the download-progress restore
            // below.
            jsonReader.readObject(rankInfo);
            NewRankItem[] rankArray = rankInfo.ranks;
            if (rankArray == null || rankArray.length == 0) {
                return list;
            }
            int len = rankArray.length;
            for (int i = 0; i < len; i++) {
                NewRankItem rankitem = rankArray[i];
                // validData also rewrites rankitem.items without its empty entries, so every index
                // used below refers to the filtered array. It accepts only ranks whose type equals
                // one of the known constants, which is why ranktype is non-null for the
                // equalsIgnoreCase calls that follow.
                if (validData(rankitem)) {
                    // Each accepted rank starts with a spacer row; a title row follows only when
                    // ranktitle is non-empty.
                    list.add(new SpaceItem(mCallerActivity, null, 10, false));
                    if (!TextUtils.isEmpty(rankitem.ranktitle)) {
                        list.add(new RankTitleItem(mCallerActivity, rankitem, mImageLoader));
                    }
                    // For every type, only indices 0 to 2 can become rows, and an entry with a
                    // null or empty contentid is skipped and not replaced. With contentids "a",
                    // "", "c", "d", the rows are positions 0 and 2, and "d" is never shown. pos
                    // keeps the original index.
                    if (rankitem.ranktype.equalsIgnoreCase(RankTabContainer.RANK_MUSCI)) {
                        for (int j = 0; j < rankitem.items.length; j++) {
                            if (rankitem.items[j].contentid != null && !rankitem.items[j].contentid.isEmpty()) {
                                if (j < 3) {
                                    int pos = j;
                                    // The music row also gets the whole items array, and the same
                                    // loader is passed for both image arguments.
                                    list.add(new MusicRankItemData(mCallerActivity, rankitem.items[j],
                                            rankitem.items, mImageLoader, mImageLoader,
                                            AbstractListItemData.getDefaultOnToggleListener(), null, pos));
                                }
                            }
                        }
                    }
                    // Game rows use the separate game loader and mBaseUrl.
                    if (rankitem.ranktype.equalsIgnoreCase(RankTabContainer.RANK_GAME)) {
                        for (int j = 0; j < rankitem.items.length; j++) {
                            if (rankitem.items[j].contentid != null && !rankitem.items[j].contentid.isEmpty()) {
                                if (j < 3) {
                                    int pos = j;
                                    list.add(new GameRankColumnItem(mCallerActivity, mGameRectRoundBitmapLoader,
                                            mBaseUrl, rankitem.items[j], pos));
                                }
                            }
                        }
                    }
                    if (rankitem.ranktype.equalsIgnoreCase(RankTabContainer.RANK_CARTOON)) {
                        for (int j = 0; j < rankitem.items.length; j++) {
                            if (rankitem.items[j].contentid != null && !rankitem.items[j].contentid.isEmpty()) {
                                if (j < 3) {
                                    int pos = j;
                                    list.add(new CartoonRankItem(mCallerActivity, rankitem.items[j], pos, true, mImageLoader));
                                }
                            }
                        }
                    }
                    // Same first-three rule as the other types, written with a cached item count.
                    if (rankitem.ranktype.equalsIgnoreCase(RankTabContainer.RANK_COMIC)) {
                        final int itemCount = rankitem.items.length;
                        for (int index = 0; index < itemCount; index++) {
                            if (rankitem.items[index].contentid != null &&
                                    !rankitem.items[index].contentid.isEmpty()) {
                                if (index < 3) {
                                    int pos = index;
                                    list.add(new ComicRankItemData(mCallerActivity, rankitem.items[index],
                                            pos, true, mImageLoader));
                                }
                            }
                        }
                    }
                    if (rankitem.ranktype.equalsIgnoreCase(RankTabContainer.RANK_VIEDO)) {
                        for (int j = 0; j < rankitem.items.length; j++) {
                            if (rankitem.items[j].contentid != null && !rankitem.items[j].contentid.isEmpty()) {
                                if (j < 3) {
                                    int pos = j;
                                    list.add(new VideoRankItem(mCallerActivity, rankitem.items[j], pos, mImageLoader));
                                }
                            }
                        }
                    }

                    if (rankitem.ranktype.equalsIgnoreCase(RankTabContainer.RANK_READ)) {
                        for (int j = 0; j < rankitem.items.length; j++) {
                            if (rankitem.items[j].contentid != null && !rankitem.items[j].contentid.isEmpty()) {
                                if (j < 3) {
                                    int pos = j;
                                    list.add(new BookRankItemData(
                                            mCallerActivity, rankitem.items[j], pos, true, mImageLoader));
                                }
                            }
                        }
                    }
                }
            }
            // Appended once after all ranks, even when no rank was accepted. An app-type rank
            // passes validData but matches none of the branches above, so it adds only its spacer
            // and title.
            list.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
        } catch (Exception e) {
            // The stack trace is printed and the exception rethrown, so the caller still sees the
            // failure and the restore step below is skipped.
            e.printStackTrace();
            throw e;
        }
        // Runs on the finished list so rows can show download progress restored from the database.
        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, list);
        return (list);
    }

    /**
     * 将为空的item过滤掉 得到新的items
     * 
     * @param rankitem
     */
    private void formatRankItem(NewRankItem rankitem) {
        // A null items array is left as it is. Otherwise entries whose isNull() is true are
        // dropped and the array is replaced, changing the caller's object in place. For example,
        // three entries whose middle one is null-marked become a two-entry array.
        if (rankitem.items != null) {
            List<Item> rankItemList = new ArrayList<Item>();
            for (Item item : rankitem.items) {
                if (!item.isNull()) {
                    rankItemList.add(item);
                }
            }
            // 转成Item[]
            rankitem.items = rankItemList.toArray(new Item[rankItemList.size()]);
        }

    }

    /**
     * 判断该rank是否由可用数据
     * 
     * @param rankitem
     * @return
     */
    public boolean validData(NewRankItem rankitem) {
        // Returns false for a null rank. Because formatRankItem runs first, a rank whose entries
        // are all empty ends with length 0 and is rejected. Each of the seven RankTabContainer
        // types checked below needs a non-empty filtered items array; any other type, or a null
        // ranktype, returns false.
        boolean valid = false;
        if (rankitem == null) {
            return valid;
        }
        formatRankItem(rankitem);
        if (RankTabContainer.RANK_MUSCI.equalsIgnoreCase(rankitem.ranktype) && rankitem.items != null
                && rankitem.items.length > 0) {
            valid = true;
        } else if (RankTabContainer.RANK_GAME.equalsIgnoreCase(rankitem.ranktype) && rankitem.items != null
                && rankitem.items.length > 0) {
            valid = true;
        } else if (RankTabContainer.RANK_CARTOON.equalsIgnoreCase(rankitem.ranktype) && rankitem.items != null
                && rankitem.items.length > 0) {
            valid = true;
        } else if (RankTabContainer.RANK_COMIC.equalsIgnoreCase(rankitem.ranktype) && rankitem.items != null
                && rankitem.items.length > 0) {
            valid = true;
        } else if (RankTabContainer.RANK_READ.equalsIgnoreCase(rankitem.ranktype) && rankitem.items != null
                && rankitem.items.length > 0) {
            valid = true;
        } else if (RankTabContainer.RANK_VIEDO.equalsIgnoreCase(rankitem.ranktype) && rankitem.items != null
                && rankitem.items.length > 0) {
            valid = true;
        } else if (RankTabContainer.RANK_APP.equalsIgnoreCase(rankitem.ranktype) && rankitem.items != null
                && rankitem.items.length > 0) {
            valid = true;
        }
        return valid;
    }

    @Override
    public void updateProgress(DownloadProgressData dp) {
        // Passes each progress update delivered by mDownloadProgressReceiver to DownloadUtils,
        // together with the caller activity.
        DownloadUtils.updateProgress(mCallerActivity, dp);
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // No bottom hint is supplied; readItems instead ends a non-empty response with the music
        // float item.
        return null;
    }

    @Override
    public void onPkgStatusUpdate(String pkgName, String status) {
        // Reached through the registration in onActivityCreate; passes package status changes to
        // DownloadUtils with the caller activity.
        DownloadUtils.updatePkgStatus(mCallerActivity, pkgName, status);
    }

    @Override
    public boolean canReplaceCache() {
        return true;
    }
}
