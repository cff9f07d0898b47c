/*
 * Turns a discovery page's JSON into list items. On page 1 it first sets the title bar text on the
 * UI thread and adds a four-topic banner and an ad carousel. Every page then adds card items and a
 * tail item, plus a spacer text item on the last page. readItems stores the page's paging info,
 * which getPageInfo hands back. onActivityCreate styles the title bar from the "titlebar" intent
 * extra and registers download-progress and package-status listeners, which forward to
 * DownloadUtils until onActivityDestroy unregisters them; onActivityPause reports a stay-time
 * event.
 */
package cn.zendarel.miguhui.channel.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.channel.datamodule.DiscoveryIndexData;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.datafactory.BaseHomePageDataFactory;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.BannnerWith4TopicItem;
import cn.zendarel.miguhui.home.itemdata.SpaceWithTextItem;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;

public class DiscoveryIndexDataFactory extends BaseHomePageDataFactory implements DownloadProgressStdReceiver.UpdateProgressListener, PkgStatusUpdateListener {
    /**
     * Replaced on every readItems call; it is null when the response carries no paging info.
     */
    private PageInfo mPageInfo;
    private String mBaseUrl = null;
    private AnimationHelper mAnimationHelper = null;
    /**
     * Created at construction with this factory as its listener; the same instance must be passed
     * to both register and unregister.
     */
    private DownloadProgressStdReceiver mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);

    public DiscoveryIndexDataFactory(Activity context) {
        super(context);
    }

    public DiscoveryIndexDataFactory(Activity context, Collection<?> data) {
        super(context, data);
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException, Exception {
        DiscoveryIndexData discoverIndexData = new DiscoveryIndexData();
        try {
            reader.readObject(discoverIndexData);
        } catch (Exception e) {
            throw e;
        }

        // 200 is only an initial capacity; the list grows past it if a page has more items.
        List<AbstractListItemData> groups = new ArrayList<AbstractListItemData>(200);
        // True only for the first page; a missing pageInfo counts as not first, so no title,
        // banner or ads are built.
        boolean hasTopData = discoverIndexData.pageInfo != null && discoverIndexData.pageInfo.curPage == 1;

        mPageInfo = discoverIndexData.pageInfo;

        if (hasTopData) {
            final String title = discoverIndexData.title;
            // Changing views must happen on the UI thread, so the update is posted there; title is
            // copied into a final local so the Runnable can capture it.
            mCallerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each lookup is null-checked because a layout without the title bar or title
                    // view simply skips the update.
                    ViewGroup titleBar = (ViewGroup) mCallerActivity.findViewById(R.id.simpletitlebar);
                    if (titleBar != null) {
                        TextView titleView = (TextView) titleBar.findViewById(R.id.title);
                        if (titleView != null) {
                            titleView.setText(title);
                        }
                    }
                }
            });

            // The banner is built only with at least four entries; for example, three entries
            // produce no banner at all.
            if (discoverIndexData.entrys != null && discoverIndexData.entrys.length >= 4) {
                groups.add(new BannnerWith4TopicItem(mCallerActivity, null, mBitmapLoader, title, 0,
                        mAnimationHelper, discoverIndexData.entrys));
            }

            if (discoverIndexData.advs != null && discoverIndexData.advs.length > 0) {
                List<AbstractListItemData> actions = new ArrayList<AbstractListItemData>();
                for (AdvData adv : discoverIndexData.advs) {
                    // Each ad becomes one image page with the default placeholder drawable,
                    // stretched with FIT_XY.
                    actions.add(new ImageViewListItem(mCallerActivity, adv.picurl, R.drawable.img_default, adv.url, mBaseUrl, mBitmapLoader,
                            ImageView.ScaleType.FIT_XY, true));
                }
                BannerAdsListItem bannerAds = new BannerAdsListItem(mCallerActivity, actions);
                // 0.375 equals 3/8, the same value the game channel factory uses for its ad
                // banner.
                bannerAds.setHeightWidthRation(0.375F);
                groups.add(bannerAds);
            }
        }

        if (hasTopData) {
            // Reset only on page 1, so pages loaded later continue from the separator state left
            // by the previous page.
            isFirstOfGroup = true; // 用于记录是否第一个需要显示分割线的Item
        }
        if (discoverIndexData.cards != null && discoverIndexData.cards.length > 0) {
            for (int j = 0; j < discoverIndexData.cards.length; j++) {
                CardData cardData = discoverIndexData.cards[j];
                // mPageInfo was just set from this response, so this test matches hasTopData;
                // first-page cards also pass their index j, while later pages use the overload
                // without an index.
                if (mPageInfo != null && mPageInfo.curPage == 1) {
                    fillCardDataItem(cardData, groups, j);
                } else {
                    fillCardDataItem(cardData, groups);
                }
            }
        }

        // The last page is when totalPage equals curPage, or when there is no paging info. For
        // example, curPage 3 of 3 gets the tail item and a spacer, while curPage 1 of 3 gets only
        // the tail item.
        if(discoverIndexData.pageInfo == null || (discoverIndexData.pageInfo != null && (discoverIndexData.pageInfo.totalPage == discoverIndexData.pageInfo.curPage))) {
            addTailItem(groups);
            groups.add(new SpaceWithTextItem(mCallerActivity, null));
        } else {
            addTailItem(groups);
        }

        // Runs after the list is complete so that every item built above can pick up download
        // progress saved in the database.
        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, groups);

        // Tags every item with this page's component info; getUniComponentInfo builds a new object
        // on each call.
        Utils.setListUniComponentInfo(groups, getUniComponentInfo());
        return groups;
    }

    @Override
    public AnimationHelper getAnimationHelper() {
        return null;
    }

    @Override
    public void addItem(List<AbstractListItemData> groups, AbstractListItemData item) {
        groups.add(item);
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        init();

        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity, this);
    }

    @Override
    public void onActivityDestroy() {
        // Unregisters the same receiver instance and listener that onActivityCreate registered.
        super.onActivityDestroy();
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity, this);
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(917)
                .setEvent(4).setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        MiguEvent event = builder.build();
        event.report();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    /**
     * The "titlebar" extra defaults to false, including when there is no intent. When true, the
     * bar is white with a visible back icon and black title; when false, it is dark with the back
     * icon hidden and a white title.
     */
    private void init() {
        ViewGroup titleBar = (ViewGroup) mCallerActivity.findViewById(R.id.simpletitlebar);
        if (null != titleBar) {
            Intent intent = mCallerActivity.getIntent();
            boolean flag = false;
            if (null != intent){
                flag = intent.getBooleanExtra("titlebar", false);
            }
            titleBar.setBackgroundColor(mCallerActivity.getResources().getColor(
                    flag ? R.color.white : R.color.migu_search_bg_black));

            View backIcon = titleBar.findViewById(R.id.backicon);
            if (backIcon != null) {
                backIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
                // A tap sends a back-key down followed by its matching up event, so the activity
                // handles it as a hardware back press.
                backIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallerActivity != null) {
                            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                            mCallerActivity.dispatchKeyEvent(down);
                            KeyEvent up = KeyEvent.changeAction(down, KeyEvent.ACTION_UP);
                            mCallerActivity.dispatchKeyEvent(up);
                        }
                    }
                });
            }

            TextView titleView = (TextView) titleBar.findViewById(R.id.title);
            if (titleView != null) {
                titleView.setTextColor(mCallerActivity.getResources().getColor(
                        flag ? R.color.black : R.color.white));
            }

            // Removes any click listener previously set on the bar itself.
            titleBar.setOnClickListener(null);
        }
    }

    @Override
    public void onPkgStatusUpdate(String pkgName, String status) {
        DownloadUtils.updatePkgStatus(mCallerActivity, pkgName, status);
    }

    @Override
    public void updateProgress(DownloadProgressData data) {
        DownloadUtils.updateProgress(mCallerActivity, data);
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        return new UniComponentInfo(917, "发现", ""/*uniInfo*/);
    }

}
