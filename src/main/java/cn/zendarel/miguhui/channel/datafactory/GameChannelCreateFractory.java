/*
 * Builds a game channel page from homepage-style JSON. The constructor tunes the host ListView and
 * creates the download receiver, and onActivityCreate registers the listeners and creates the
 * title bar helper. readItems uses that helper, so onActivityCreate must run before the first
 * readItems call. Page 1 adds an ad carousel and an entry grid ahead of the cards; every page ends
 * with a tail item, plus a spacer on the last page. Download progress and package status callbacks
 * forward to DownloadUtils until onActivityDestroy unregisters them.
 */
package cn.zendarel.miguhui.channel.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.channel.itemdata.EntryItem;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.datafactory.BaseHomePageDataFactory;
import cn.zendarel.miguhui.home.datamodule.HomepageData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.SpaceWithTextItem;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.TitleBarUtile;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;

public class GameChannelCreateFractory extends BaseHomePageDataFactory implements DownloadProgressStdReceiver.UpdateProgressListener, PkgStatusUpdateListener {
    public GameChannelCreateFractory(Activity context) {
        super(context);
        // initUI runs in both constructors, so the host activity must already be a
        // ListBrowserActivity when the factory is built.
        initUI();
    }
    
    public GameChannelCreateFractory(Activity context, Collection<?> data) {
        super(context, data);
        initUI();
    }
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState){
        super.onActivityCreate(savedInstanceState);
        
        // Registers the receiver that initUI created, together with this factory as the
        // package-status listener.
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity, this);
        
        // This is the only place mTitleBarUtil is assigned; if readItems ran before this it would
        // throw a NullPointerException when it sets the filter URL.
        mTitleBarUtil = new TitleBarUtile(mCallerActivity);
        mTitleBarUtil.setTitleView(TitleBarUtile.STATE1);
        mTitleBarUtil.setBottonPadding();
    }
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity, this);
    }
    
    @Override
    public AnimationHelper getAnimationHelper() {
        return null;
    }
    
    @Override
    public void onActivityResume(){
        super.onActivityResume();
    }
    
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(913)
            .setEvent(4).setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        MiguEvent event = builder.build();
        event.report();
    }
    
    /**
     * The cast throws ClassCastException for any host that is not a ListBrowserActivity. The list
     * gets no scroll bar, a transparent selector and no overscroll effect.
     */
    void initUI() {
        ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(android.R.color.transparent);
        listView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
        // The field has no initializer, so the value assigned here during construction stays in
        // place.
        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
    }
    
    private DownloadProgressStdReceiver mDownloadProgressReceiver;
    private PageInfo mPageInfo;
    private TitleBarUtile mTitleBarUtil;
    
    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }
    
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws Exception {
        HomepageData homeData = new HomepageData();
        reader.readObject(homeData);
        List<AbstractListItemData> groups = new ArrayList<AbstractListItemData>(200);
        // Only page 1 gets the ad carousel and entry grid; a missing pageInfo counts as not first.
        boolean hasTopData = homeData.pageInfo != null && homeData.pageInfo.curPage == 1;
        
        mPageInfo = homeData.pageInfo;
        
        // Passed on every page, including pages after the first.
        mTitleBarUtil.setFilterUrl(homeData.filterurl);

        if (hasTopData) {
            if (homeData.advs != null && homeData.advs.length > 0) {
                List<AbstractListItemData> actions = new ArrayList<AbstractListItemData>();
                for (AdvData adv : homeData.advs) {
                    actions.add(new ImageViewListItem(mCallerActivity, adv.picurl, R.drawable.img_default, adv.url, mBaseUrl, mBitmapLoader,
                            ImageView.ScaleType.FIT_XY, true));
                }
                BannerAdsListItem bannerAds = new BannerAdsListItem(mCallerActivity, actions);
                // 0.375 equals 3/8, the same value the discovery factory uses.
                bannerAds.setHeightWidthRation(0.375F);
                groups.add(bannerAds);
            }
            
            // Unlike the discovery page's four-entry minimum, any non-empty entry array produces
            // the grid item.
            if (homeData.entrys != null && homeData.entrys.length > 0) {
                groups.add(new EntryItem(mCallerActivity, mBitmapLoader, mBaseUrl, homeData.entrys));
            }
        }
        
        if (hasTopData) {
            // Reset only on page 1, so later pages continue the separator state left by the
            // previous page.
            isFirstOfGroup = true; // 用于记录是否第一个需要显示分割线的Item
        }
        
        if(homeData.cards != null && homeData.cards.length > 0) {
            for(int j = 0; j < homeData.cards.length; j++) {
                CardData cardData = homeData.cards[j];
                 // Every page uses the overload without a card index.
                 fillCardDataItem(cardData, groups);
            }
        }
        // curPage equal to totalPage, or no paging info, marks the last page; only then is the
        // spacer added after the tail item.
        if(homeData.pageInfo == null || (homeData.pageInfo != null && (homeData.pageInfo.totalPage == homeData.pageInfo.curPage))) {
            addTailItem(groups);
            groups.add(new SpaceWithTextItem(mCallerActivity, null));
        } else {
            addTailItem(groups);
        }
        
        // Restores saved download progress after all items exist, then tags each item with the
        // component info.
        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, groups);
        Utils.setListUniComponentInfo(groups, getUniComponentInfo());
        return groups;
    }
    
    @Override
    public void updateProgress(DownloadProgressData data) {
        DownloadUtils.updateProgress(mCallerActivity, data);
    }

    @Override
    public void addItem(List<AbstractListItemData> groups, AbstractListItemData item) {
        // Appends without filtering or de-duplication.
        groups.add(item);
    }

    @Override
    public void onPkgStatusUpdate(String pkgName, String status) {
        // Forwards the package status change to DownloadUtils along with the host activity.
        DownloadUtils.updatePkgStatus(mCallerActivity, pkgName, status);
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        // The title is read from the intent on every call, so it follows the intent the activity
        // currently holds.
        String title = IntentUtil.getTitleText(mCallerActivity.getIntent());
        return new UniComponentInfo(913, title, ""/*uniInfo*/);
    }
}
