/*
 * Builds the rows of a book ranking list from paged JSON responses. onActivityCreate first creates
 * two image loaders, one drawing rounded corners, then binds the back button and the title view.
 * readItems handles each response: it parses a RankData and, on the first page, adds a banner row
 * from picurls and sets the title on the UI thread. Each book becomes a BookRankItemData numbered
 * by its position across all pages read so far. A floating bottom row is added after the last
 * page.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import cn.zendarel.miguhui.rank.itemdata.BookRankItemData;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.UIUtil;

public class BookRankListCreateFactory extends AbstractJsonListDataFactory implements View.OnClickListener {
    BannerAdsListItem bannerAdsItem;
    private ViewDrawableLoader mImageLoader;
    private ViewDrawableLoader mImageLoaderRound;
    View imagebutton_back;
    TextView title;
    /**
     * Every book read so far, across all pages. Its size before an add gives the next item's rank
     * order.
     */
    private ArrayList<Item> mItemContainer = new ArrayList<Item>();
    RankData bookRankData;
    private PageInfo mPageInfo;
    private int mCurrentPage = 1;
    boolean hasHeadAdv = false;
    public BookRankListCreateFactory(Activity callerActivity) {
        super(callerActivity);
    }

    public BookRankListCreateFactory(Activity callerActivity, Collection objects) {
        super(callerActivity, objects);
    }
    
    private void initData() {
        DisplayMetrics dm = UIUtil.getDisplayMetric(mCallerActivity);
        // Equals density times 80. For example, a density of 2.0 gives 160 pixels, which is passed
        // twice to RoundRectDrawableListener.
        int cornerBorder = (int) (dm.density * 160 / 2);
        int cornerRadiu = (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);
        mImageLoader = new ViewDrawableLoader(mCallerActivity);
        mImageLoaderRound = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(cornerBorder, cornerBorder,cornerRadiu));
        if (mCallerActivity instanceof ListBrowserActivity) {
            ListView lv = ((ListBrowserActivity)mCallerActivity).getListView();;
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The loaders must exist before rows are built. initView needs the content view that the
        // framework sets up in super.onActivityCreate.
        initData();
        initView();
    }

    private void initView() {
        imagebutton_back = mCallerActivity.findViewById(R.id.imagebutton_back);
        imagebutton_back.setOnClickListener(this);
        title = (TextView) mCallerActivity.findViewById(R.id.title);
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader headerRoot) throws UniformErrorException, IOException, Exception {
        bookRankData = new RankData();
        headerRoot.readObject(bookRankData);
        // Stored for getPageInfo, so paging follows the most recently read page. It is null when
        // the response has no page info.
        mPageInfo = bookRankData.pageInfo;
        List<AbstractListItemData> result = new ArrayList<AbstractListItemData>(200);
        if (headerRoot != null) {
            // A page counts as first when there is no page info or curPage is 1. The banner is
            // added only when picurls is present.
            if (bookRankData.pageInfo == null || bookRankData.pageInfo.curPage == 1 ) {
                if (bookRankData.picurls != null) {
                    // 添加顶部广告数据
                    addAdvView(bookRankData.picurls, bookRankData.jumpurls, result);
                    hasHeadAdv = true;
                }
                // readItems may run off the main thread, so the title update is posted to the UI
                // thread.
                mCallerActivity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        title.setText(bookRankData.title);
                    }
                    
                });
            }
            int index = 0;
            if (bookRankData.items != null && bookRankData.items.length > 0) {
                for (Item bookItem : bookRankData.items) {
                    // The order continues across pages. For example, if page 1 held 20 books, page
                    // 2 starts at order 20.
                    int order = mItemContainer.size();
                    BookRankItemData itemData = new BookRankItemData(mCallerActivity, bookItem, order, false, mImageLoaderRound);
                    result.add(itemData);
                    mItemContainer.add(bookItem);
                    index++;
                }
            }

            // The bottom row is added only on the final page. For example, with totalPage 3 it is
            // added when curPage is 3, and also for a response without page info.
            if ((bookRankData.pageInfo == null)
                    || (bookRankData.pageInfo != null && bookRankData.pageInfo.totalPage == bookRankData.pageInfo.curPage)) {
                // Add floatbottom Item
                MusicFloatBottomItem floatBottom = new MusicFloatBottomItem();
                AbstractListItemData musicFloatBottom = floatBottom.getMusicFloatBottomItem(mCallerActivity);
                result.add(musicFloatBottom);
            }

        }
        return result;
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // Returns null, so this list supplies no bottom-hint row.
        return null;
    }
    private void addAdvView(String[] picurls, String[] jumpurls,  List<AbstractListItemData> result){
        List<AbstractListItemData> bannerList = new ArrayList<AbstractListItemData>();
        
        // A missing jumpurls becomes an array of nulls of the same length, so the indexing below
        // works and each banner gets a null jump URL.
        if (picurls != null && picurls.length > 0 && jumpurls == null) {
            jumpurls = new String[picurls.length];
        }

        int index = 0;
        for (String picurl : picurls) {
            ImageViewListItem itemData = new ImageViewListItem(mCallerActivity, picurl, R.drawable.default_720_452, jumpurls[index], null, mImageLoader,
                    ImageView.ScaleType.FIT_XY, true);
            bannerList.add(itemData);
            index ++;
        }
        
        bannerAdsItem = new BannerAdsListItem(mCallerActivity, bannerList);
        // Sets the banner proportions to 0.3611111. Read as height over width, a 720-pixel-wide
        // banner is 260 pixels high.
        bannerAdsItem.setHeightWidthRation(0.3611111F);
        result.add(bannerAdsItem);
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imagebutton_back:
            mCallerActivity.finish();
            break;
        default:
            break;
        }
    }
}
