/*
 * Builds the music channel list from homepage JSON: a banner and entry row on page one, card rows
 * on every page, and tail rows at the end. The constructors set the list's scrolling and selector.
 * onActivityCreate then sets the title bar, padding and background. readItems records the page
 * info that getPageInfo later returns, and onActivityPause reports the time spent on the page.
 */
package cn.zendarel.miguhui.channel.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.datafactory.BaseHomePageDataFactory;
import cn.zendarel.miguhui.home.datamodule.HomepageData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.SpaceWithTextItem;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.TitleBarUtile;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

/**
 * 音乐频道
 */
public class MusicChannelCreateFractory extends BaseHomePageDataFactory {
    /**
     * Stays null in this class and is passed as the base URL to banner images and the entry row.
     */
    private String mBaseUrl = null;
    private AnimationHelper mAnimationHelper = null;
    private AbstractListItemData.OnToggleListener mOnToggleListener = AbstractListItemData.getDefaultOnToggleListener();
    private PageInfo mPageInfo;


    /**
     * The caller must be a ListBrowserActivity, since initUI casts it.
     */
    public MusicChannelCreateFractory(Activity callerActivity, Collection<?> objects) {
        super(callerActivity, objects);
        initUI();

    }

    public MusicChannelCreateFractory(Activity callerActivity) {
        super(callerActivity);
        initUI();

    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Padding is cleared and clipping to padding turned off after the base create, so these
        // values replace any the base class set.
        new TitleBarUtile(mCallerActivity).setTitleView(TitleBarUtile.STATE1);
        ListView lv = ((ListBrowserActivity) mCallerActivity).getListView();
        lv.setPadding(0, 0, 0, 0);
        lv.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.white));
        lv.setClipToPadding(false);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

    }

    @Override
    public AnimationHelper getAnimationHelper() {
        return null;
    }

    /**
     * Unlike the live channel, no background is set here; the white background is applied in
     * onActivityCreate.
     */
    void initUI() {
        ListView lv = ((ListBrowserActivity) mCallerActivity).getListView();
        lv.setVerticalScrollBarEnabled(false);
        lv.setSelector(android.R.color.transparent);

        lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

        // The page id is the referring module id, and the times are the base class's resume and
        // pause timestamps.
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(912)
                .setEvent(4)
                .setStartTime(__act_resume_time).setEndTime(__act_pause_time);

        MiguEvent me = builder.build();
        me.report();
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader jsonReader) throws Exception {
        HomepageData jsonData = new HomepageData();
        // Parse errors are not caught here, so they propagate to the caller, and mPageInfo keeps
        // its previous value.
        jsonReader.readObject(jsonData);

        List<AbstractListItemData> itemList = new ArrayList<AbstractListItemData>(200);
        // Banner and entry rows appear only when pageInfo exists and curPage is 1.
        boolean bFirstPage = (jsonData.pageInfo != null && jsonData.pageInfo.curPage == 1);

        mPageInfo = jsonData.pageInfo;

        if (bFirstPage) {
            if (jsonData.advs != null && jsonData.advs.length > 0) {
                List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
                for (AdvData advData : jsonData.advs) {
                    ImageViewListItem imageItem = new ImageViewListItem(mCallerActivity,
                            advData.picurl, R.drawable.img_default, advData.url, mBaseUrl,
                            mBitmapLoader, ImageView.ScaleType.FIT_XY, true
                    );
                    list.add(imageItem);
                }
                BannerAdsListItem bannerItem = new BannerAdsListItem(mCallerActivity, list);
                bannerItem.setHeightWidthRation(0.375f);
                itemList.add(bannerItem);

            }
            // AppEntry
            if (jsonData.entrys != null && jsonData.entrys.length > 0) {
                EntryItem appentryItem = new EntryItem(mCallerActivity, mBitmapLoader, mBaseUrl, jsonData.entrys);
                itemList.add(appentryItem);
            }
        }

        if (bFirstPage) {
            // Reset only on page one, before the cards are filled, so later pages carry over the
            // value left by the previous page.
            isFirstOfGroup = true;
        }
        if (jsonData.cards != null && jsonData.cards.length > 0) {
            int len = jsonData.cards.length;
            for (int i = 0; i < len; i++) {
                fillCardDataItem(jsonData.cards[i], itemList);
            }
        }
        // A null pageInfo, or curPage equal to totalPage, counts as the last page: page 4 of 4
        // gets the tail row plus a SpaceWithTextItem, and page 1 of 4 gets only the tail row.
        if (jsonData.pageInfo == null || jsonData.pageInfo == null || jsonData.pageInfo.totalPage == jsonData.pageInfo.curPage) {
            this.addTailItem(itemList);
            itemList.add(new SpaceWithTextItem(mCallerActivity, null));
        } else {
            this.addTailItem(itemList);
        }
        // Runs after all rows are added, so every row in the list is passed to the
        // download-progress restore.
        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, itemList);

        return itemList;
    }

    @Override
    public void addItem(List<AbstractListItemData> datalist, AbstractListItemData item) {
        // Appends at the end, keeping the order in which readItems adds rows.
        datalist.add(item);
    }
}
