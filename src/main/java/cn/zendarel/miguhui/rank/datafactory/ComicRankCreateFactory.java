/*
 * Parses one page of a comic rank JSON response into list items for a list browser screen.
 * readItems stores the page info for paging, builds a banner from every picture URL on page 1,
 * sets the screen title on the UI thread, wraps each non-null entry in a ComicRankItemData and
 * appends a closing item on the last page. mItemContainer keeps the raw entries of every page
 * read, so each new item's index carries on from the earlier pages. onActivityCreate only adjusts
 * the list view, wires the back button and gives the list a white background.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.rank.datamodule.RankData;
import cn.zendarel.miguhui.rank.itemdata.ComicRankItemData;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

public class ComicRankCreateFactory extends AbstractJsonListDataFactory
{
    private RankData rankData;

    private PageInfo mPageInfo;

    /**
     * Rounded-corner loader, a 100dp square, for rank thumbnails; mViewDrawableNormal loads the
     * banner images without rounding.
     */
    private IViewDrawableLoader mDrawableLoader = null;

    /**
     * Raw entries of all pages read so far; its size supplies the index of the next item.
     */
    private ArrayList<Item> mItemContainer = new ArrayList<Item>();

    boolean hasPic = false;
    
    private IViewDrawableLoader mViewDrawableNormal ;

    public ComicRankCreateFactory(Activity ownerActivity)
    {
        this(ownerActivity, null);
    }

    public ComicRankCreateFactory(Activity ownerActivity, Collection<?> collectionList)
    {
        super(ownerActivity, collectionList);
        mViewDrawableNormal = new ViewDrawableLoader(mCallerActivity);
        mDrawableLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(
                Utils.dip2px(mCallerActivity, 100), Utils.dip2px(mCallerActivity, 100), (int) mCallerActivity
                        .getResources().getDimension(R.dimen.round_rect_corner_normal)));
    }

    @Override
    public PageInfo getPageInfo()
    {
        // Null until readItems has parsed a page, then replaced by each later page.
        return this.mPageInfo;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        // The list view tweaks apply only when the host is a ListBrowserActivity.
        if (mCallerActivity instanceof ListBrowserActivity)
        {
            ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();

            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            listView.setVerticalScrollBarEnabled(false);
        }
        View viewBack = mCallerActivity.findViewById(R.id.imagebutton_back);
        if (viewBack != null)
        {
            viewBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mCallerActivity.finish();
                }
            });
        }

        updateListViewPadding();
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader objectReader)
            throws UniformErrorException, IOException, Exception
    {
        rankData = new RankData();
        // Read errors are not caught here and propagate to the caller.
        objectReader.readObject(rankData);
        mPageInfo = rankData.pageInfo;

        // 根据rankData的数据创建ListItem对象
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();

        // Banner only when the paging data says page 1 and there is at least one picture URL; a
        // response without paging data gets no banner.
        if (rankData.pageInfo != null && rankData.pageInfo.curPage == 1 && rankData.picurls != null && rankData.picurls.length > 0)
        {
            List<AbstractListItemData> adsItemList = new ArrayList<AbstractListItemData>();
            for (int i = 0; i < rankData.picurls.length; i++)
            {
                String jumpUrl = null;
                // Jump URLs pair with pictures by index and may be fewer: with 3 pictures and 2
                // jump URLs, the third slide gets a null jump URL.
                if (rankData.jumpurls != null && rankData.jumpurls.length > i)
                {
                    jumpUrl = rankData.jumpurls[i];
                }
                adsItemList.add(new ImageViewListItem(mCallerActivity, rankData.picurls[i],
                        R.drawable.default_720_452, jumpUrl, "", mViewDrawableNormal,
                        ImageView.ScaleType.FIT_XY, true));
            }
            BannerAdsListItem adsItem = new BannerAdsListItem(mCallerActivity, adsItemList);
            // Height to width of 260/720, about 0.361.
            adsItem.setHeightWidthRation((float) 260 / 720);
            items.add(adsItem);
            hasPic = true;
        }
        final TextView title = (TextView) mCallerActivity.findViewById(R.id.title);
        if (title != null)
        {
            // The runnable reads the rankData field when it runs, not when it is posted.
            mCallerActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    title.setText(rankData.title);
                }
            });
        }
        if (rankData.items != null)
        {
            for (Item item : rankData.items)
            {
                // The index is taken before the add, and null entries are skipped without using
                // one: if page 1 held entries 0 to 9, the first item of page 2 gets index 10.
                int index = mItemContainer.size();
                if (item != null)
                {
                    items.add(new ComicRankItemData(mCallerActivity, item, index, Boolean.valueOf(false),
                            mDrawableLoader));
                    mItemContainer.add(item);
                }
            }
        }

        // The closing item goes after the last page, or after a response with no paging data.
        if (rankData.pageInfo == null || (rankData.pageInfo != null && rankData.pageInfo.totalPage == rankData.pageInfo.curPage))
        {
            items.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
        }

        return items;
    }

    @Override
    public ListDownToBottomHintItem createBottomHint()
    {
        return null;
    }

    private void updateListViewPadding()
    {
        // Assumes the host is a ListBrowserActivity, because the cast here is not guarded.
        ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
        if (listView != null)
        {
            final ListView finalListView = listView;
            mCallerActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    finalListView.setBackgroundResource(R.drawable.white_background);

              
                }
            });

        }
    }

}
