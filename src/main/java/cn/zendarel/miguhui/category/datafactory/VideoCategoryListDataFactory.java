/*
 * Turns a JSON reply for one video category into list rows and runs the loading and error views
 * around each request. readItems parses the reply into mVideoCategoryDetailData; on the first page
 * it adds a content filter header and a spacer, then pairs the videos into two-column rows and, on
 * the last page, adds a bottom item. Clicking a filter tab writes a new content URL into the
 * activity's intent and asks the ListBrowserActivity to refresh. loadingshowTime, stamped by
 * showLoadingView, is what onNetworkError uses to decide whether an error is shown now, later or
 * not at all.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.category.datamodule.VideoCategoryDetailData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.ContentFilterListItem;
import cn.zendarel.miguhui.common.itemdata.NullContentFilterItemData;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.util.FilterHelper;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.ContentFilterWidget;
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
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.NetworkManager;
import elmero.video.db.VideoData;

public class VideoCategoryListDataFactory extends AbstractJsonListDataFactory {
    /**
     * Holds the last parsed reply. Each readItems call that gets a reader replaces it, and it
     * becomes null when parsing throws, so getPageInfo and getUniComponentInfo then fall back to
     * their no-data results.
     */
    VideoCategoryDetailData mVideoCategoryDetailData;

    /**
     * Images load through a round-rect listener sized 100 by 80 dp, with the corner radius taken
     * from a dimension resource. The filter widget, if the layout has one, starts hidden.
     */
    public VideoCategoryListDataFactory(Activity caller, Collection additionalDataCollection) {
        super(caller, additionalDataCollection);
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(
                Utils.dip2px(caller, 100.0F), Utils.dip2px(mCallerActivity, 80.0F),
                (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal)));

        mWidget = (ContentFilterWidget) mCallerActivity.findViewById(R.id.filterwidget);
        if (mWidget != null) {
            mWidget.setVisibility(View.GONE);
            mWidget.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener() {
                @Override
                public void HandleTabClick(View view, ContentFilterWidget.FilterData[] contentFilterdata) {
                    // Builds the filtered URL from the URL now in the intent, the chosen tabs and
                    // the widget's filter groups. It is stored back into the intent so that the
                    // refresh requests it.
                    String strContentFilterUrl = ContentFilterWidget.getDefaultDesireContentUrl(IntentUtil
                            .getContentUrl(mCallerActivity.getIntent()), contentFilterdata, mWidget
                            .getFilterGroupArray());
                    hideErrorView();
                    showLoadingView();
                    IntentUtil.setContentUrl(mCallerActivity.getIntent(), strContentFilterUrl);
                    ((ListBrowserActivity) mCallerActivity).doRefresh();
                }
            });
        }
    }

    /**
     * Forwards each scroll to the filter widget as well, after the base class has handled it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if(null != mWidget) {
            mWidget.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * mErrorInfo is set only when a first page carries valid filters. Until then this returns
     * null, and once set it is kept for later pages.
     */
    @Override
    public ErrorInfo checkErrorIfOccured() {
        return mErrorInfo;
    }

    /**
     * Stamps loadingshowTime even when the loading view ends up hidden, so the error timing below
     * counts from this call. The view is sized to fill the list below the filter header, e.g. a
     * list 1200 px tall with a 200 px header gives a 1000 px loading view.
     */
    private void showLoadingView() {
        mCallerActivity.runOnUiThread(new Runnable() {
            public void run() {
                loadingshowTime = System.currentTimeMillis();
                int listHeaderHeight = FilterHelper.getFilterItemHeight(mCallerActivity);

                // FilterHelper reports 0 when it has no filter height. The widget's measured
                // height, if there is a widget, is used instead, and that is also 0 before layout.
                if(listHeaderHeight == 0 && mWidget != null)
                    listHeaderHeight = mWidget.getMeasuredHeight();

                // With no known header height the view is hidden rather than shown at full list
                // height.
                if(listHeaderHeight > 0)
                {
                    View loadingview = mCallerActivity.findViewById(R.id.loadingview);
                    loadingview.setVisibility(View.VISIBLE);

                    int listheight = ((ListBrowserActivity)mCallerActivity).getAbsListView().getMeasuredHeight();
                    int bottommarging = 0;
                    int height = listheight - listHeaderHeight - bottommarging;
                    if(height > 0){
                        ViewGroup.LayoutParams layoutparams = loadingview.getLayoutParams();
                        if(null != layoutparams)
                        {
                            layoutparams.height = height;
                            loadingview.setLayoutParams(layoutparams);
                        }
                    }
                }
                else
                {
                    View loadingview = mCallerActivity.findViewById(R.id.loadingview);
                    loadingview.setVisibility(View.GONE);
                }
            }
        });
    }
    private void hideLoadingView() {
        mCallerActivity.runOnUiThread(new Runnable() {
            public void run() {
                View loadingview = mCallerActivity.findViewById(R.id.loadingview);
                loadingview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same sizing as showLoadingView. The error code is always hidden, and the message text is
     * replaced only when errorString is non-empty, so an empty status line leaves the layout's own
     * text.
     */
    public void showErrorView(final String errorString) {
        mCallerActivity.runOnUiThread(new Runnable() {
            public void run() {
                int listHeaderHeight = FilterHelper.getFilterItemHeight(mCallerActivity);

                if(listHeaderHeight == 0 && mWidget != null)
                    listHeaderHeight = mWidget.getMeasuredHeight();

                if(listHeaderHeight > 0)
                {
                    View errorloadingview = mCallerActivity.findViewById(R.id.errorloadingview);
                    errorloadingview.setVisibility(View.VISIBLE);

                    View errorcode = errorloadingview.findViewById(R.id.errcode);
                    errorcode.setVisibility(View.GONE);

                    if(!TextUtils.isEmpty(errorString)) {
                        TextView errormsg = (TextView)errorloadingview.findViewById(R.id.errmsg);
                        errormsg.setText(errorString);
                    }

                    // Tapping the error view retries: it refreshes, hides itself and shows the
                    // loading view, which also restamps loadingshowTime.
                    errorloadingview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListBrowserActivity)mCallerActivity).doRefresh();
                            hideErrorView();
                            showLoadingView();
                        }
                    });

                    int listheight = ((ListBrowserActivity)mCallerActivity).getAbsListView().getMeasuredHeight();
                    int bottommarging = 0;
                    int height = listheight - listHeaderHeight - bottommarging;
                    if(height > 0)
                    {
                        ViewGroup.LayoutParams layoutparams = errorloadingview.getLayoutParams();
                        if(null != layoutparams)
                        {
                            layoutparams.height = height;
                            errorloadingview.setLayoutParams(layoutparams);
                        }
                    }
                }
                else
                {
                    View errorloadingview = mCallerActivity.findViewById(R.id.errorloadingview);
                    errorloadingview.setVisibility(View.GONE);
                }
            }
        });
    }

    // Show the error only after loading has run for over 3 seconds or when there is no network
    private boolean ensureShowError(){
        // A loadingshowTime of 0 means showLoadingView has never run, and then this is always
        // false. Example: loading shown 3500 ms ago gives true; 1200 ms ago gives true only when
        // there is no network.
        long loadingTime = System.currentTimeMillis() - loadingshowTime;
        boolean showError = false;

        if(loadingshowTime > 0
                && (loadingTime > 3*1000 || (!NetworkManager.isNetworkAvailable(mCallerActivity))))
            showError = true;

        return showError;
    }
    private void hideErrorView() {
        mCallerActivity.runOnUiThread(new Runnable() {
            public void run() {
                View errorloadingview = mCallerActivity.findViewById(R.id.errorloadingview);
                errorloadingview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * When ensureShowError is false and loading was never shown, the error is not displayed at
     * all.
     */
    @Override
    public void onNetworkError(String url, int statusCode, final String statusLine, String errorMessage) {
        super.onNetworkError(url, statusCode, statusLine, errorMessage);
        if(ensureShowError()){
            hideLoadingView();
            showErrorView(statusLine);
        } else if(loadingshowTime > 0){
            // An error that comes too soon replaces the loading view once 3000 ms have passed
            // since it was shown, if no reply has hidden it by then.
            final long shownAt = loadingshowTime;
            // The delay is what is left of the 3000 ms, e.g. loading shown 1200 ms ago gives 1800
            // ms, and never less than 0.
            mCallerActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                public void run() {
                    // A newer showLoadingView changes loadingshowTime, so a stale callback from an
                    // earlier request does nothing.
                    if(loadingshowTime == shownAt && mCallerActivity.findViewById(R.id.loadingview).getVisibility() == View.VISIBLE){
                        hideLoadingView();
                        showErrorView(statusLine);
                    }
                }
            }, Math.max(3000 - (System.currentTimeMillis() - shownAt), 0));
        }
    }

    /**
     * Both views are hidden first, so any reply clears them, even a null reader or one that fails
     * to parse. Those two cases return a list with only the component info set.
     */
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException,
            Exception {
        List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
        hideErrorView();
        hideLoadingView();
        if (reader == null) {
            Utils.setListUniComponentInfo(list, getUniComponentInfo());
            return list;
        }

        mVideoCategoryDetailData = new VideoCategoryDetailData();
        try {
                    // Any parse exception is swallowed and treated as no data, not passed to the
                    // caller.
                    reader.readObject(mVideoCategoryDetailData);
        } catch (Exception e) {
            mVideoCategoryDetailData = null;
        }

        if (mVideoCategoryDetailData == null) {
            Utils.setListUniComponentInfo(list, getUniComponentInfo());
            return list;
        }

        // The title bar shows the reply's title only when it is non-empty and the activity has a
        // title bar.
        if (!TextUtils.isEmpty(mVideoCategoryDetailData.title) &&((ListBrowserActivity) mCallerActivity).getTitleBar() != null) {
            ((ListBrowserActivity) mCallerActivity).getTitleBar().setTitleText(mVideoCategoryDetailData.title);
        }

        VideoData[] items = mVideoCategoryDetailData.items;
        // The header rows are built only for the first page, or when the reply has no page info,
        // so later pages append just video rows.
        if(mVideoCategoryDetailData.pageInfo == null
                || (mVideoCategoryDetailData.pageInfo != null && mVideoCategoryDetailData.pageInfo.curPage==1)){
            if(FilterHelper.ValidateFilters(mVideoCategoryDetailData.filters)){
                // A preload item from FilterHelper means a filter header already exists, so a new
                // one is not added; the no-content error info is set either way.
                ContentFilterListItem preloadItem = FilterHelper.getFilterPreloadListItemData(mCallerActivity);
                NullContentFilterItemData nullData = new NullContentFilterItemData(mCallerActivity);
                nullData.setStrNullDataTv("没有找到您要看的内容哦");
                nullData.setNullDataTv2("去看看其他的内容吧");
                nullData.setIsLineVisible(true);
                mErrorInfo = new ErrorInfo(nullData);
                if(null == preloadItem){
                    final ContentFilterListItem contentitem = new ContentFilterListItem(mCallerActivity);
                    // Unlike the widget's listener, this one refreshes before switching views and
                    // also tells the widget to update its filter view.
                    contentitem.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener() {
                        @Override
                        public void HandleTabClick(View view, ContentFilterWidget.FilterData[] contentFilterdata) {
                            String strContentFilterUrl = ContentFilterWidget.getDefaultDesireContentUrl(IntentUtil.getContentUrl(mCallerActivity.getIntent()),
                                    contentFilterdata,
                                    contentitem.getFilterGroupArray());
                            IntentUtil.setContentUrl(mCallerActivity.getIntent(), strContentFilterUrl);
                            ((ListBrowserActivity) mCallerActivity).doRefresh();
                            hideErrorView();
                            showLoadingView();
                            if(null != mWidget){
                                mWidget.UpdateContentFilterView(false);
                            }
                        }
                    });
                    contentitem.setData(mVideoCategoryDetailData.filters);
                    if(null != mWidget){
                        // The floating widget gets the same filters as the list header so the two
                        // show the same choices.
                        mWidget.setData(mVideoCategoryDetailData.filters);
                    }
                    list.add(contentitem);
                }
            }
            SpaceItem spaceItem = new SpaceItem(mCallerActivity, null, Utils.dip2px(mCallerActivity, 4.0F), false);
            spaceItem.setBackgroudColor(Color.TRANSPARENT);
            list.add(spaceItem);
        }

        if (items != null) {
            CardData card = new CardData();
            // card.items and cardItems are the same array, so the rows built below see every
            // converted video.
            Item[] cardItems = card.items = new Item[items.length];
            for (int i = 0; i < items.length; i++) {
                cardItems[i] = convertVideoData2Item(items[i]);
            }
            int size = card.items.length;
            int lines = 0;
            // On the last page, or with no page info, the row count rounds up so an odd last video
            // gets a row; on other pages it rounds down. Example: 7 videos give 4 rows on the last
            // page and 3 rows otherwise.
            if(mVideoCategoryDetailData.pageInfo == null
                    || ((mVideoCategoryDetailData.pageInfo != null&& mVideoCategoryDetailData.pageInfo.totalPage==mVideoCategoryDetailData.pageInfo.curPage)))
                lines	= (int) Math.ceil(size / 2.0);
            else
                lines	= size/2;
            for (int i = 0; i < lines; ++i) {
                // Every row shares one card and gets 2*i, so rows 0, 1 and 2 receive 0, 2 and 4.
                TwoColumnHorizontalItem listItemData = new TwoColumnHorizontalItem(mCallerActivity, card, mBitmapLoader, null, 2*i, null);
                listItemData.setAutoToNext(false);
                list.add(listItemData);
            }

            // The bottom item is added only after the last page's rows, under the same test as the
            // row count.
            if ((mVideoCategoryDetailData.pageInfo == null)
                    || (mVideoCategoryDetailData.pageInfo != null&& mVideoCategoryDetailData.pageInfo.totalPage==mVideoCategoryDetailData.pageInfo.curPage)) {
                list.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
            }
        }else{
            // With no videos, the no-content row is added only if filters came in the reply or a
            // preload filter item exists; otherwise the list holds only the header rows, if any.
            if(mVideoCategoryDetailData.filters != null || (null != FilterHelper.getFilterPreloadListItemData(mCallerActivity))){
                NullContentFilterItemData nullData = new NullContentFilterItemData(mCallerActivity);
                nullData.setStrNullDataTv("没有找到您要看的内容哦");
                nullData.setNullDataTv2("去看看其他的内容吧");
                list.add(nullData);
            }
        }


        Utils.setListUniComponentInfo(list, getUniComponentInfo());
        return list;
    }

    /**
     * Copies the fields the two-column rows use; type is always 6 and isfinished always false for
     * videos.
     */
    private Item convertVideoData2Item(VideoData video) {
        Item item = new Item();
        item.contentid = video.contentid;
        item.name = video.contentname;
        item.slogan = video.slogan;
        item.iconurl = video.logourl;
        item.type = 6;
        item.isfinished = false;
        item.detailurl = video.url;
        item.orderurl = video.orderurl;
        return item;
    }

    /**
     * Returns null before the first reply and after a reply that failed to parse.
     */
    @Override
    public PageInfo getPageInfo() {
        return mVideoCategoryDetailData != null ? mVideoCategoryDetailData.pageInfo : null;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        // The list gets no scroll bar, no padding and the app background colour; clipToPadding is
        // off.
        mListView = (ListView) mCallerActivity.findViewById(android.R.id.list);
        if (mListView != null) {
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setPadding(0, 0, 0, 0);
            mListView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
            mListView.setClipToPadding(false);
        }
    }

    /**
     * No bottom hint row is made; the last page ends with the MusicFloatBottomItem that readItems
     * adds.
     */
    @Override
    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }

    private ListView mListView;
    IViewDrawableLoader mBitmapLoader;
    private ContentFilterWidget mWidget;
    /**
     * Milliseconds when the loading view was last asked for, and 0 before that. It is written on
     * the UI thread and read in ensureShowError and the delayed check in onNetworkError.
     */
    private long loadingshowTime;
    private ErrorInfo mErrorInfo;
    /**
     * Both branches use component id 910 with an empty third value. With data, the reply's title
     * is used, or else the intent's title when that is empty, and a fixed suffix is added; without
     * data a fixed label is used.
     */
    @Override
    public UniComponentInfo getUniComponentInfo() {
        if (null != mVideoCategoryDetailData) {
            String title = mVideoCategoryDetailData.title;
            if (TextUtils.isEmpty(title)) {
                title = IntentUtil.getTitleText(mCallerActivity.getIntent());
            }

            return new UniComponentInfo(910, title + "列表", "");
        } else {
            return new UniComponentInfo(910, "视频列表", "");
        }
    }
}
