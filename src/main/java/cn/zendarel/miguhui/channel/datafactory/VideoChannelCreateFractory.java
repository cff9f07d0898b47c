/*
 * Builds the list rows for a video channel page from a JSON page response, on a
 * ListBrowserActivity whose list view it styles during construction. readItems parses a
 * HomepageData and stores its page info for getPageInfo. On page 1 it adds an ad banner and an
 * entry row ahead of the card rows, then appends tail rows and restored download progress. Every
 * row is tagged with component info built from id 910 and the intent's title text, and pausing
 * reports a timed event for the same id.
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
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;

public class VideoChannelCreateFractory extends BaseHomePageDataFactory {

  
    private PageInfo mPageInfo;

    /**
     * Both constructors call initUI, which casts mCallerActivity to ListBrowserActivity, so any
     * other activity type throws ClassCastException here.
     */
    public VideoChannelCreateFractory(Activity activity) {
        super(activity);
        initUI();
    }

    public VideoChannelCreateFractory(Activity activity, Collection<?> collection) {
        super(activity, collection);
        initUI();
    }

    @Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		TitleBarUtile titleBar = new TitleBarUtile(mCallerActivity);
		titleBar.setTitleView(TitleBarUtile.STATE1);
		titleBar.setBottonPadding();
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
        // Reports event 4 for target 910, using the resume and pause times recorded by the base
        // class, after its own pause handling.
        new MiguEvent.Builder(mCallerActivity)
            .setPageId(IntentUtil.getReferModuleId(mCallerActivity))
            .setTarget(910)
            .setEvent(4)
            .setStartTime(__act_resume_time)
            .setEndTime(__act_pause_time)
            .build().report();      
    }
    
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    void initUI() {
		ListView lv = ((ListBrowserActivity)mCallerActivity).getListView();
		lv.setVerticalScrollBarEnabled(false);
		lv.setSelector(android.R.color.transparent);
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jacksonParser)
			throws Exception {
		HomepageData homepageData = new HomepageData();
		jacksonParser.readObject(homepageData);
		// The value 200 is only the initial capacity; the list grows as needed.
		List<AbstractListItemData> itemdatas = new ArrayList<AbstractListItemData>(200);
        // Only page 1 counts as the start page, and a missing pageInfo is never treated as page 1.
        // In that case no banner or entry row is added.
        boolean startPage = (homepageData.pageInfo != null
            && homepageData.pageInfo.curPage == 1) ? true : false;
        mPageInfo = homepageData.pageInfo;

        if (startPage) {
            if (homepageData.advs != null && homepageData.advs.length > 0) {
                List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
                // Each ad becomes one image row, and all of them are wrapped in a single banner
                // row.
                for (AdvData data : homepageData.advs) {
                    items.add(new ImageViewListItem(mCallerActivity, data.picurl,
                            R.drawable.img_default, data.url, mBaseUrl, mBitmapLoader, ImageView.ScaleType.FIT_XY, true));
                }
                BannerAdsListItem bannerAdsListItem = new BannerAdsListItem(
                        mCallerActivity, items);
                bannerAdsListItem.setHeightWidthRation(0.375f);
                itemdatas.add(bannerAdsListItem);
            }
            
            if (homepageData.entrys != null && homepageData.entrys.length > 0) {
                itemdatas.add(new EntryItem(mCallerActivity, mBitmapLoader, mBaseUrl, homepageData.entrys));
            }
        }
   
        // 增加首条数据标志
        if (startPage) {
            // The inherited isFirstOfGroup flag is set before the cards are filled in only on page
            // 1.
            isFirstOfGroup = true;
        }
        
        if (homepageData.cards != null && homepageData.cards.length > 0) {
            for (int i = 0; i < homepageData.cards.length; i++) {
                fillCardDataItem(homepageData.cards[i], itemdatas);
            }
        }

        // 增加尾部条目
        if (homepageData.pageInfo != null && (homepageData.pageInfo == null || homepageData.pageInfo.totalPage != homepageData.pageInfo.curPage)) {
            addTailItem(itemdatas);
        } else {
            addTailItem(itemdatas);
            itemdatas.add(new SpaceWithTextItem(mCallerActivity, null));
        }
        
        // Download progress is restored only after all rows exist, so every row can be matched.
        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, itemdatas);

        Utils.setListUniComponentInfo(itemdatas, getUniComponentInfo());
		return itemdatas;
	}

	@Override
	public void addItem(List<AbstractListItemData> items,
			AbstractListItemData itemdata) {
		// Appends the item with no filtering or deduplication.
		items.add(itemdata);
	}

	@Override
	public UniComponentInfo getUniComponentInfo() {
		// A new UniComponentInfo is built on each call from the current intent's title, with an
		// empty third value.
		String titleText = IntentUtil.getTitleText(mCallerActivity.getIntent()); 
		return new UniComponentInfo(910, titleText, "");
	}
	

}
