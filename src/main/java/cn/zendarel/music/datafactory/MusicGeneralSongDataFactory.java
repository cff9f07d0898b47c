/*
 * Turns a paged JSON song list into list rows and refreshes the list while music is playing.
 * readItems builds one MusicItemData per song that has a content id, inserts a thin divider after
 * each song except the last of the final page, and appends a bottom spacer on the final page; the
 * page info it stores is what getPageInfo returns. onActivityCreate registers UIHandler with
 * UILogic and onActivityDestroy clears it, so messages arriving between those calls trigger
 * refreshUI.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.GetMusicSingerMusicListInfo;
import cn.zendarel.music.datamodule.MusicNetInfo;
import cn.zendarel.music.itemdata.MusicFloatBottomSpaceItem;
import cn.zendarel.music.itemdata.MusicItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.UIUtil;

/**
 * 音乐普通歌曲数据工厂
 * 
 */
public class MusicGeneralSongDataFactory extends AbstractJsonListDataFactory {
    /**
     * Default toggle listener, handed to every song item built in readItems.
     */
    public AbstractListItemData.OnToggleListener mOnToggleListener;
    ViewDrawableLoader vdl = null;
    PageInfo mPageInfo = null;

    public MusicGeneralSongDataFactory(Activity callerActivity) {
        super(callerActivity);
        initData(callerActivity);
    }

    /**
     * Created without a looper, so it binds to the looper of the thread that constructs the
     * factory; any message, whatever its content, leads to refreshUI.
     */
    Handler UIHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshUI();
        }
    };

    public MusicGeneralSongDataFactory(Activity callerActivity,
            Collection<? extends AbstractListItemData> collection) {
        super(callerActivity, collection);
        initData(callerActivity);
    }

    public void initData(Activity context) {
        mOnToggleListener = AbstractListItemData.getDefaultOnToggleListener();
        // Image size is density × 80 px, e.g. 160 px square at density 2.0.
        int gap = (int) (UIUtil.getDisplayMetric(mCallerActivity).density
                * 160 / 2);
        int roundCorner = (int) mCallerActivity.getResources().getDimension(
                R.dimen.round_rect_corner_normal);
        vdl = new ViewDrawableLoader(mCallerActivity,
                new RoundRectDrawableListener(gap, gap, roundCorner));
    }

    public AbstractListItemData.OnToggleListener getOnToggleListener() {
        return mOnToggleListener;
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        if (mCallerActivity instanceof ListBrowserActivity) {
            ListView lv = ((ListBrowserActivity) mCallerActivity).getListView();
            // Zero padding with clipToPadding off lets rows draw right to the list's edges.
            lv.setPadding(0, 0, 0, 0);

            lv.setBackgroundColor(mCallerActivity.getResources().getColor(
                    R.color.white));
            lv.setFooterDividersEnabled(false);
            lv.setClipToPadding(false);
        }
        UILogic.getInstance().setMusicRankHandler(UIHandler);
    }

    /**
     * 刷新UI
     */
    private void refreshUI() {
        Context context = mCallerActivity.getApplicationContext();
        MusicStauts musicstatus = MusicStauts.getInstance(context);
        // Only the Playing status redraws the list; every other status is ignored.
        switch (musicstatus.getPlayerStatus()) {
        case Playing:
            ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onActivityDestroy() {
        // The handler is cleared before super runs, so no refresh reaches the activity after
        // destruction begins.
        UILogic.getInstance().setMusicRankHandler(null);
        super.onActivityDestroy();
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {

        GetMusicSingerMusicListInfo musiclistinfo = new GetMusicSingerMusicListInfo();
        reader.readObject(musiclistinfo);

        // Stored even when the page has no items, and returned by getPageInfo for paging.
        mPageInfo = musiclistinfo.pageInfo;

        List<AbstractListItemData> newList = new ArrayList<AbstractListItemData>();

        if (musiclistinfo.items != null && musiclistinfo.items.size() > 0) {

            int index = 0;
            for (MusicNetInfo info : musiclistinfo.items) {
                // Songs without a content id are skipped entirely, and index advances only for
                // songs that were added.
                if (info.contentid == null || info.contentid.isEmpty()) {
                    continue;
                }
                MusicItemData item = new MusicItemData(mCallerActivity, info,
                        vdl, 1,
                        getOnToggleListener());
                newList.add(item);
                // 如果不是最后一首歌曲
                if (index != (musiclistinfo.items.size() - 1)
                        || (mPageInfo != null && mPageInfo.curPage != mPageInfo.totalPage)) {
                    // item之间添加分割线
                    SpaceItem line = new SpaceItem(mCallerActivity, null, 1.0f
                            / UIUtil.dip2px(mCallerActivity, 1.0f), false);
                    // Divider is inset 13 dp from the left and drawn in light grey.
                    line.setPadding(Utils.dip2px(mCallerActivity, 13.0f), 0, 0,
                            0);
                    line.setBackgroudColor(0XFFE5E5E5);
                    newList.add(line);
                }
                index++;
            }
            // 如果最后一页
            if ((musiclistinfo.pageInfo == null)
                    || ((musiclistinfo.pageInfo != null) && (musiclistinfo.pageInfo.curPage == musiclistinfo.pageInfo.totalPage))) {
                MusicFloatBottomSpaceItem item = new MusicFloatBottomSpaceItem(
                        mCallerActivity);
                item.setViewBackgroundColor(mCallerActivity
                        .getResources().getColor(R.color.migu_bg_new));
                newList.add(item);
            }
        }
        return newList;
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // No bottom hint row is shown for this list.
        return null;
    }

}
