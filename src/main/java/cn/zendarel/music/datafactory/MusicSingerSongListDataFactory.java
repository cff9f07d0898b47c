/*
 * Parses one page of a singer's song list from JSON into list rows and restyles the list view.
 * Both constructors build a rounded-corner image loader and a toggle listener that every song row
 * shares. readItems stores the page info that getPageInfo returns for paging, and adds a
 * float-bottom spacer once the last page is reached. A handler registered with UILogic on create
 * and cleared on destroy redraws the list on any message.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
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
 * 歌手歌曲列表工厂
 */
public class MusicSingerSongListDataFactory extends AbstractJsonListDataFactory
{

    /**
     * Default toggle listener from AbstractListItemData, set in initData and handed to every song
     * row.
     */
    public AbstractListItemData.OnToggleListener mOnToggleListener;

    /**
     * Page info of the most recently parsed page; null until the first readItems.
     */
    PageInfo mPageInfo;

    public MusicSingerSongListDataFactory(Activity callerActivity)
    {
        super(callerActivity);
        this.initData(callerActivity);
    }

    public MusicSingerSongListDataFactory(Activity callerActivity, Collection listItems)
    {
        super(callerActivity, listItems);
        this.initData(callerActivity);
    }

    private void resetListView() {
        // Gives the list a white background, zero padding and no footer dividers.
        ListView listView = (ListView) mCallerActivity.findViewById(android.R.id.list);
        listView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.white));
        listView.setPadding(0, 0, 0, 0);
        listView.setFooterDividersEnabled(false);
        listView.setClipToPadding(false);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        resetListView();
        // Cleared to null again in onActivityDestroy.
        UILogic.getInstance().setMusicRankHandler(UIHandler);
    }

    /**
     * Shared by all song rows, which are built after initData has set it, so their images load
     * with rounded corners.
     */
    ViewDrawableLoader drawableLoader = null;

    Handler UIHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            refreshUI();
        }
    };

    /**
     * Both player states lead to the same redraw, so any handler message refreshes the rows.
     */
    private void refreshUI()
    {
        switch (MusicStauts.getInstance(this.mCallerActivity.getApplicationContext()).getPlayerStatus()) {
        case Playing:
            ((ListBrowserActivity) this.mCallerActivity).notifyDataSetChanged();
            break;
        default:
            ((ListBrowserActivity) this.mCallerActivity).notifyDataSetChanged();
            break;
        }
    }

    public void initData(Activity activity)
    {
        mOnToggleListener = AbstractListItemData.getDefaultOnToggleListener();
        DisplayMetrics dm = UIUtil.getDisplayMetric(mCallerActivity);
        // 取分辨率缩小一半
        int default_rect_size = (int) (160 * dm.density / 2);
        int default_roundrect_radius = (int) (mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal));
        // Square images of default_rect_size per side, at density 2.0 that is 160*2/2 = 160 px,
        // with the normal corner radius from resources.
        drawableLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(default_rect_size, default_rect_size,
                default_roundrect_radius));
    }

    public AbstractListItemData.OnToggleListener getOnToggleListener()
    {
        return mOnToggleListener;
    }

    /**
     * 解析列表内容
     */
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader objectReader) throws UniformErrorException, IOException, Exception
    {

        // Reads the whole response into listInfo and keeps its page info for getPageInfo, even
        // when the page has no items.
        GetMusicSingerMusicListInfo listInfo = new GetMusicSingerMusicListInfo();
        objectReader.readObject(listInfo);
        mPageInfo = listInfo.pageInfo;
        List<AbstractListItemData> listItemCollection = new ArrayList<AbstractListItemData>();

        if (listInfo.items != null && listInfo.items.size() > 0) {

            int i = 0;

            for (MusicNetInfo child : listInfo.items) {
                // Entries without a contentid get neither a row nor a separator.
                if (child.contentid == null || child.contentid.isEmpty()) {
                    continue;
                }
                listItemCollection.add(new MusicItemData(mCallerActivity, child, drawableLoader, 2, getOnToggleListener()));

                // A separator follows each kept entry unless i equals the last index of the raw
                // item list; i counts only kept entries.
                if (i != listInfo.items.size() - 1) {
                    // The height is 1 divided by the pixel size of 1 dp, e.g. 1/3 where 1 dp is 3
                    // px, and the line is indented 95 dp from the left.
                    SpaceItem lineItem = new SpaceItem(mCallerActivity, null, (float) 1 / (float) UIUtil.dip2px(mCallerActivity, 1.0F), false);// 分隔线条
                    lineItem.setPadding(Utils.dip2px(mCallerActivity, 95.0F), 0, 0, 0);
                    listItemCollection.add(lineItem);
                }
                i++;
            }
            
            // The spacer is added when no page info came back or the current page equals the
            // total, e.g. page 3 of 3, and only when the page had items.
            if(listInfo.pageInfo == null || (listInfo.pageInfo != null && listInfo.pageInfo.curPage == listInfo.pageInfo.totalPage) ) {
                MusicFloatBottomSpaceItem mfbItem = new MusicFloatBottomSpaceItem(mCallerActivity);
                mfbItem.setViewBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
                listItemCollection.add(mfbItem);
            }
            
        }
        
        return listItemCollection;
    }

    /**
     * 不显示底部提示
     */
    @Override
    public ListDownToBottomHintItem createBottomHint()
    {
        // Returning null leaves out the bottom hint row.
        return null;
    }

    @Override
    public PageInfo getPageInfo()
    {
        return mPageInfo;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Drops the handler set in onActivityCreate.
        UILogic.getInstance().setMusicRankHandler(null);
    }

    View.OnClickListener finishClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            mCallerActivity.finish();
        }
    };
}
