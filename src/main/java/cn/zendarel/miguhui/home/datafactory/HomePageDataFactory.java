package cn.zendarel.miguhui.home.datafactory;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.datamodule.FlowDataItem;
import cn.zendarel.miguhui.home.datamodule.HomepageData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.BannerAdsWithSearchListItem;
import cn.zendarel.miguhui.home.itemdata.FlowDataItemData;
import cn.zendarel.miguhui.home.itemdata.HomeEntryItem;
import cn.zendarel.miguhui.home.itemdata.NavBarItem;
import cn.zendarel.miguhui.home.itemdata.SpaceWithTextItem;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.NavBar;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

/**
 * The index page (miguhui_index_v5) read from a HomepageData reply: on the first page the banner
 * ads, the channel tabs (NavBar) and the entry buttons, then the flow items and the cards of every
 * page, a closing row on the last page.
 */
public class HomePageDataFactory extends BaseHomePageDataFactory {
    /** Height of the home title bar, in dp. */
    public static final int TitleHeightDp = 48;

    private PageInfo mPageInfo;

    public HomePageDataFactory(Activity context) {
        super(context);
        IsHomePage = true;
    }

    public HomePageDataFactory(Activity context, Collection<?> data) {
        super(context, data);
        IsHomePage = true;
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException, Exception {
        HomepageData data = new HomepageData();
        reader.readObject(data);
        List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
        mPageInfo = data.pageInfo;
        boolean firstPage = data.pageInfo == null || data.pageInfo.curPage <= 1;

        if (firstPage) {
            isFirstOfGroup = true;
            if (mAnimationHelper != null) {
                mAnimationHelper.clearAnimationInfo();
            }
            if (data.advs != null && data.advs.length > 0) {
                List<AbstractListItemData> ads = new ArrayList<AbstractListItemData>();
                for (AdvData adv : data.advs) {
                    ads.add(new ImageViewListItem(mCallerActivity, adv.picurl, R.drawable.img_default, adv.url,
                            mBaseUrl, mBitmapLoader, ImageView.ScaleType.FIT_XY, true));
                }
                BannerAdsWithSearchListItem banner = new BannerAdsWithSearchListItem(mCallerActivity, ads);
                banner.setHeightWidthRation(0.375F);
                list.add(banner);
            }
            // the channel tabs, kept from the reply for the next start, in the row after the banner
            if (data.channels != null && data.channels.length > 0) {
                NavBar.handleConfig(mCallerActivity, data.channels);
            }
            list.add(new NavBarItem(mCallerActivity, null, mBitmapLoader, mBaseUrl));
            if (data.entrys != null && data.entrys.length > 0) {
                list.add(new HomeEntryItem(mCallerActivity, mBitmapLoader, null, data.entrys));
            }
        }

        if (data.items != null) {
            for (FlowDataItem item : data.items) {
                if (item != null) {
                    list.add(new FlowDataItemData(mCallerActivity, item, mBitmapLoader));
                }
            }
        }

        if (data.cards != null) {
            for (int j = 0; j < data.cards.length; j++) {
                if (data.cards[j] == null) {
                    continue;
                }
                if (firstPage) {
                    fillCardDataItem(data.cards[j], list, j);
                } else {
                    fillCardDataItem(data.cards[j], list);
                }
                isFirstOfGroup = false;
            }
        }

        addTailItem(list);
        if (data.pageInfo == null || data.pageInfo.curPage >= data.pageInfo.totalPage) {
            list.add(new SpaceWithTextItem(mCallerActivity, mAnimationHelper));
        }

        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, list);
        Utils.setListUniComponentInfo(list, getUniComponentInfo());
        return list;
    }

    /**
     * Called by HomeActivity once a page is bound: the animation helper learns where the last
     * group of rows began, so rows from there on animate in as a group.
     */
    public void onDataBoundReady() {
        if (mAnimationHelper != null) {
            mAnimationHelper.setFirstPositionInGroup(firstOfGroupPosition);
        }
    }

    /** Shows the home title (the search bar), as the home tab does. */
    public void showTitle() {
        setTitleVisibility(View.VISIBLE);
    }

    /** Hides the home title, for the tabs that bring their own. */
    public void hideTitle() {
        setTitleVisibility(View.GONE);
    }

    private void setTitleVisibility(int visibility) {
        View title = mCallerActivity.findViewById(R.id.search_view);
        if (title != null) {
            title.setVisibility(visibility);
        }
    }

    @Override
    public AnimationHelper getAnimationHelper() {
        return new AnimationHelper();
    }

    @Override
    public void addItem(List<AbstractListItemData> list, AbstractListItemData item) {
        list.add(item);
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }
}
