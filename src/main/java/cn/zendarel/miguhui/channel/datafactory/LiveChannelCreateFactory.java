/*
 * Turns each fetched live-channel page of homepage JSON into list rows, and keeps the hosting list
 * activity's title, paging state and look in step with it. The constructors style the ListView,
 * and onActivityCreate subscribes a main-thread callback for LiveEvent messages. readItems stores
 * the page info and title it finds and builds banner, entry, card and tail rows. onActivityResume
 * puts the stored title back, and onActivityPause reports a timing event from the base class's
 * resume and pause times.
 */
package cn.zendarel.miguhui.channel.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.datamodule.LiveEvent;
import cn.zendarel.live.itemdata.LiveEntryItem;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.datafactory.BaseHomePageDataFactory;
import cn.zendarel.miguhui.home.datamodule.HomepageData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.eventbus.EventThread;
import elmero.eventbus.ManagedEventBus;
import elmero.eventbus.ObserverCallback;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

public class LiveChannelCreateFactory extends BaseHomePageDataFactory {
    /**
     * Set by every readItems call that parses, even to null when the response has no pageInfo; a
     * failed parse leaves it unchanged.
     */
    private PageInfo mPageInfo;
    /**
     * Title from the last response with a non-empty title, kept so onActivityResume can reapply
     * it.
     */
    private String mTitle;
    private ManagedEventBus mManagedBus;

    /**
     * Both constructors call initUI, which casts the caller to ListBrowserActivity, so any other
     * Activity type throws ClassCastException here.
     */
    public LiveChannelCreateFactory(Activity callerActivity, Collection<?> objects) {
        super(callerActivity, objects);
        initUI();
    }

    public LiveChannelCreateFactory(Activity callerActivity) {
        super(callerActivity);
        initUI();
    }

    private ObserverCallback mSubscribeCallback = new ObserverCallback() {
        @Override
        public void handleBusEvent(Object sender, Object data) {
            // Only subscribe and unsubscribe LiveEvents reach LiveController, with the caller
            // activity and the event's program item; other types and non-LiveEvent data are
            // ignored.
            if (null != data && data instanceof LiveEvent) {
                LiveEvent event = (LiveEvent) data;
                if (event.eventtype == LiveEvent.EVENTTYPE_SUBSCRIBE
                        || event.eventtype == LiveEvent.EVENTTYPE_UNSUBSCRIBE) {
                    LiveController.getInstance().notifySubscribeProgramStateChange(mCallerActivity, event.programitem);
                }

            }
        }
    };

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        mManagedBus = new ManagedEventBus(mCallerActivity);
        // Delivery on MAIN_THREAD lets the callback work with UI state; the bus is created here,
        // so it is null before onActivityCreate.
        mManagedBus.subscribeEvent(this, LiveEvent.class, EventThread.MAIN_THREAD, mSubscribeCallback);

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public AnimationHelper getAnimationHelper() {
        return null;
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

        // The page id is the referring module id read from the caller activity, and the start and
        // end times are the resume and pause timestamps held by the base class.
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(916)
                .setEvent(4)
                .setStartTime(__act_resume_time).setEndTime(__act_pause_time);

        MiguEvent me = builder.build();
        me.report();
    }

    @Override
    public void onActivityResume() {
        // Runs before the base resume; a null or empty title leaves the activity's current title
        // alone.
        if (!TextUtils.isEmpty(mTitle)) {
            ((ListBrowserActivity) mCallerActivity).setTitle(mTitle);
        }
        super.onActivityResume();
    }

    void initUI() {
        ListView lv = ((ListBrowserActivity) mCallerActivity).getListView();
        lv.setVerticalScrollBarEnabled(false);
        lv.setSelector(android.R.color.transparent);
        lv.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
        lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    /**
     * 通据实际, 对Entry item 数据进行校准.
     * 一些无用的Entry 在这里剔除.
     */
    private EntryData[] validateEntryData(EntryData[] entrys) {
        // Returns null for null or empty input, otherwise a new array of the non-null entries with
        // a non-empty entryurl in their original order, possibly of length zero; for example,
        // three entries with one null and one empty url give an array of one.
        if (null == entrys || 0 == entrys.length)
            return null;
        else {
            final ArrayList<EntryData> validEntrys = new ArrayList<EntryData>();
            for (EntryData entry : entrys) {
                if (null != entry && !TextUtils.isEmpty(entry.entryurl)) {
                    validEntrys.add(entry);
                }
            }
            return validEntrys.toArray(new EntryData[validEntrys.size()]);
        }
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader jsonReader) throws Exception {
        HomepageData jsonData = new HomepageData();
        // A parse failure is swallowed: jsonData becomes null, no field is touched and the method
        // returns null instead of a list.
        try {
            jsonReader.readObject(jsonData);
        } catch (Exception e) {
            jsonData = null;
        }
        List<AbstractListItemData> itemList = null;
        if (jsonData != null) {
            if (!TextUtils.isEmpty(jsonData.title)) {
                mTitle = jsonData.title;
                ((ListBrowserActivity) mCallerActivity).setTitle(jsonData.title);
            }
            itemList = new ArrayList<AbstractListItemData>(200);
            // A missing pageInfo counts as not first, so that response gets no banner or entry
            // rows.
            boolean bFirstPage = (jsonData.pageInfo != null && jsonData.pageInfo.curPage == 1);

            mPageInfo = jsonData.pageInfo;

            if (bFirstPage) {
                if (jsonData.advs != null && jsonData.advs.length > 0) {
                    List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
                    for (AdvData advData : jsonData.advs) {
                        ImageViewListItem imageItem = new ImageViewListItem(mCallerActivity,
                                advData.picurl, R.drawable.img_default, advData.url, mBaseUrl,
                                mBitmapLoader, ImageView.ScaleType.FIT_XY, true);
                        list.add(imageItem);
                    }
                    BannerAdsListItem bannerItem = new BannerAdsListItem(mCallerActivity, list);
                    bannerItem.setHeightWidthRation(0.375f);
                    itemList.add(bannerItem);

                }
                // AppEntry
                if (jsonData.entrys != null) {
                    jsonData.entrys = validateEntryData(jsonData.entrys);
                }
                if (jsonData.entrys != null && jsonData.entrys.length > 0) {
                    LiveEntryItem cardSeparatorDataItem = new LiveEntryItem(mCallerActivity, mBitmapLoader, jsonData.entrys);
                    itemList.add(cardSeparatorDataItem);
                }
            }

            if (bFirstPage) {
                // Only page one resets the inherited flag before cards are filled; later pages
                // keep the value left by the previous page.
                isFirstOfGroup = true;
            }
            if (jsonData.cards != null && jsonData.cards.length > 0) {
                int len = jsonData.cards.length;
                for (int i = 0; i < len; i++) {
                    fillCardDataItem(jsonData.cards[i], itemList);
                }
            }

            // A missing pageInfo, or curPage equal to totalPage, marks the last page; for example,
            // page 3 of 3 gets the tail row plus the floating music row, and page 2 of 3 gets only
            // the tail row.
            if (jsonData.pageInfo == null ||
                    (jsonData.pageInfo != null && jsonData.pageInfo.totalPage == jsonData.pageInfo.curPage)) {
                this.addTailItem(itemList);
                MusicFloatBottomItem floatitem = new MusicFloatBottomItem();
                itemList.add(floatitem.getMusicFloatBottomItem(mCallerActivity));
            } else {
                this.addTailItem(itemList);
            }
            // Runs once after all rows, tail rows included, are in the list.
            DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, itemList);
        }

        return itemList;
    }

    @Override
    public void addItem(List<AbstractListItemData> datalist, AbstractListItemData item) {
        datalist.add(item);
    }
}
