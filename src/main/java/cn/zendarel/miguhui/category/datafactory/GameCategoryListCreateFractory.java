/*
 * Builds the rows of a game category list from a JSON reply and keeps a filter bar, a loading
 * overlay and an error overlay in step with it. readItems parses the reply into GameCategoryList
 * and records its paging and title. On the first page it adds a filter row, unless a preloaded
 * filter row exists, plus a spacer. It then adds one SingleColumnGameItem per game, or an
 * empty-result row when filters are in play. Choosing a filter writes a new content URL into the
 * activity's intent and calls doRefresh. Download and package listeners are registered on create,
 * removed on destroy, and forwarded to DownloadUtils.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.annotation.SuppressLint;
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
import cn.zendarel.miguhui.category.datamodule.GameCategoryList;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.itemdata.ContentFilterListItem;
import cn.zendarel.miguhui.common.itemdata.NullContentFilterItemData;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.FilterHelper;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.UIDelayDisplay;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.ContentFilterWidget;
import cn.zendarel.miguhui.widget.SlideAnotherView;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.NetworkManager;

/**
 * Acts as the list's data source and also receives download-progress and package-status callbacks,
 * so the same instance must stay registered for as long as the activity lives.
 */
public class GameCategoryListCreateFractory extends AbstractJsonListDataFactory implements
        DownloadProgressStdReceiver.UpdateProgressListener, PkgStatusUpdateListener {
    /**
     * Holds the most recently parsed reply; it stays null until the first readItems call, which
     * getUniComponentInfo relies on to pick its fallback name.
     */
    private GameCategoryList mData;
    /**
     * Replaced on every readItems call and may become null when a reply carries no paging block.
     */
    private PageInfo mPageInfo;

    private DownloadProgressStdReceiver mDownloadProgressReceiver;
    /**
     * Never assigned in this class, so every SingleColumnGameItem receives a null base URL.
     */
    private String mBaseUrl = null;
    private AccidentProofClick mAccidentProofClick;
    private IViewDrawableLoader mBitmapLoader;
    /**
     * Set only while building a first page whose filters validate, and then kept for later pages;
     * it wraps the "nothing found" row that checkErrorIfOccured hands back.
     */
    private ErrorInfo mErrorInfo;
    private ContentFilterWidget mWidget;
    /**
     * Wall-clock milliseconds at which the loading overlay was last shown; it is 0 until then,
     * which makes ensureShowError return false.
     */
    private long loadingshowTime;
    protected UIDelayDisplay mUIDelayDisplay;

    /**
     * Both constructors run initUI after the superclass constructor, so the loader, receiver and
     * filter widget exist before any lifecycle callback arrives.
     */
    public GameCategoryListCreateFractory(Activity callerActivity) {
        super(callerActivity);
        initUI();
    }

    public GameCategoryListCreateFractory(Activity callerActivity, Collection<?> items) {
        super(callerActivity, items);
        initUI();
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Paired with the two unregister calls in onActivityDestroy; both use the same receiver
        // instance and this factory as the listener.
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity, this);

        // Casts the caller to ListBrowserActivity, as several other methods here do, so this
        // factory only works inside that activity type.
        ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(android.R.color.transparent);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setPadding(0, 0, 0, 0);
        listView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
        listView.setClipToPadding(false);
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        mUIDelayDisplay.destroy();
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity,
                mDownloadProgressReceiver);
        DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity, this);

        // The slide view is an application-wide instance, and it is torn down together with this
        // list.
        SlideAnotherView sav = SlideAnotherView.getInstance(mCallerActivity.getApplicationContext());
        sav.destroy();
    }

    @SuppressLint("NewApi")
    void initUI() {
        mAccidentProofClick = new AccidentProofClick();
        mUIDelayDisplay = new UIDelayDisplay();
        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(
                Utils.dip2px(mCallerActivity, 130.0F) / 2, Utils.dip2px(mCallerActivity, 130.0F) / 2,
                (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_game)));

        // When the layout has no filter widget, mWidget stays null and every widget step in this
        // class is skipped; when present it starts hidden.
        mWidget = (ContentFilterWidget) mCallerActivity.findViewById(R.id.filterwidget);
        if (mWidget != null) {
            mWidget.setVisibility(View.GONE);
            mWidget.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener() {
                @Override
                public void HandleTabClick(View v, ContentFilterWidget.FilterData[] allCheckedFilterDatas) {
                    // Merges the checked filters into the intent's current content URL, then the
                    // overlays are switched and the new URL is written back so that doRefresh
                    // requests it.
                    String contenturl = ContentFilterWidget.getDefaultDesireContentUrl(
                            IntentUtil.getContentUrl(mCallerActivity.getIntent()),
                            allCheckedFilterDatas, mWidget.getFilterGroupArray());
                    hideErrorView();
                    showLoadingView();
                    IntentUtil.setContentUrl(mCallerActivity.getIntent(), contenturl);
                    ((ListBrowserActivity) mCallerActivity).doRefresh();
                }
            });
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    @Override
    public ErrorInfo checkErrorIfOccured() {
        return mErrorInfo;
    }

    private void showLoadingView() {
        // Posted to the UI thread because it is also reached from network callbacks.
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recorded before any check, so the 3-second error delay counts from this call
                // even when the overlay ends up hidden.
                loadingshowTime = System.currentTimeMillis();
                // The overlay is only shown when a filter height is known; with 0 from both the
                // helper and the widget, it is hidden instead.
                int height = FilterHelper.getFilterItemHeight(mCallerActivity);
                // If FilterHelper reports no height (0), the widget's measured height is used when
                // the widget exists.
                if (height == 0 && mWidget != null) {
                    height = mWidget.getMeasuredHeight();
                }
                if (height > 0) {
                    View guide = mCallerActivity.findViewById(R.id.loadingview);
                    guide.setVisibility(View.VISIBLE);

                    AbsListView listview = ((ListBrowserActivity) mCallerActivity).getAbsListView();
                    int local = 0;
                    // Sizes the overlay to fill the list below the filter bar, for example 1200 px
                    // of list minus 150 px of filter gives 1050 px; a non-positive result leaves
                    // the layout height unchanged.
                    int lheight = listview.getMeasuredHeight() - height - local;
                    if (lheight > 0) {
                        ViewGroup.LayoutParams para = guide.getLayoutParams();
                        if (para != null) {
                            para.height = lheight;
                            guide.setLayoutParams(para);
                        }
                    }
                } else {
                    View guide = mCallerActivity.findViewById(R.id.loadingview);
                    guide.setVisibility(View.GONE);
                }
            }
        });
    }

    private void hideLoadingView() {
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View guide = mCallerActivity.findViewById(R.id.loadingview);
                guide.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the error overlay with the same sizing rule as the loading overlay, so it sits below
     * the filter bar.
     */
    public void showErrorView(final String msg) {
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int height = FilterHelper.getFilterItemHeight(mCallerActivity);
                if (height == 0 && mWidget != null) {
                    height = mWidget.getMeasuredHeight();
                }
                if (height > 0) {
                    View guide = mCallerActivity.findViewById(R.id.errorloadingview);
                    guide.setVisibility(View.VISIBLE);
                    View errcode = guide.findViewById(R.id.errcode);
                    // Only the message is shown, and an empty message leaves whatever text the
                    // view already had.
                    errcode.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(msg)) {
                        TextView errmsg = (TextView) guide.findViewById(R.id.errmsg);
                        errmsg.setText(msg);
                    }
                    // Tapping the overlay retries the current content URL and swaps the error
                    // overlay back to the loading overlay.
                    guide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListBrowserActivity) mCallerActivity).doRefresh();
                            hideErrorView();
                            showLoadingView();
                        }
                    });

                    AbsListView listview = ((ListBrowserActivity) mCallerActivity).getAbsListView();
                    int local = 0;
                    int lheight = listview.getMeasuredHeight() - height - local;
                    if (lheight > 0) {
                        ViewGroup.LayoutParams para = guide.getLayoutParams();
                        if (para != null) {
                            para.height = lheight;
                            guide.setLayoutParams(para);
                        }
                    }
                } else {
                    View guide = mCallerActivity.findViewById(R.id.errorloadingview);
                    guide.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns true only after a loading view has been shown (loadingshowTime > 0) and either more
     * than 3000 ms have passed or the network is unavailable. An error within 3 s of a loading
     * view while online is not shown at once.
     */
    private boolean ensureShowError() {
        // Example: loading shown at 10000 ms and an error at 11500 ms while online gives 1500 ms,
        // so this returns false.
        long currtime = System.currentTimeMillis();
        long duration = currtime - loadingshowTime;
        System.out.println("DURATION:" + duration);
        if (loadingshowTime > 0 && (duration > 3000 || !NetworkManager.isNetworkAvailable(mCallerActivity))) {
            return true;
        } else {
            return false;
        }
    }

    private void hideErrorView() {
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View guide = mCallerActivity.findViewById(R.id.errorloadingview);
                guide.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Forwards scroll positions to the filter widget so it can react to the list moving under it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (mWidget != null) {
            mWidget.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onNetworkError(String requestId, int errCode, final String errDetail, String requestUrl) {
        // If no loading overlay was ever shown, loadingshowTime is 0 and neither branch runs, so
        // no error overlay appears.
        super.onNetworkError(requestId, errCode, errDetail, requestUrl);
        if (ensureShowError()) {
            hideLoadingView();
            showErrorView(errDetail);
        } else if (loadingshowTime > 0) {
            // An error that comes too soon replaces the loading view once 3000 ms have passed
            // since it was shown, if no reply has hidden it by then.
            final long shownAt = loadingshowTime;
            // The delay is the rest of the 3 s window; for example, shown at 10000 ms and failed
            // at 11200 ms gives 1800 ms, and a negative remainder is clamped to 0.
            mCallerActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Shows the error only if no newer loading overlay was started and the overlay
                    // is still visible; a reply reaching readItems hides it first and so cancels
                    // this.
                    if (loadingshowTime == shownAt && mCallerActivity.findViewById(R.id.loadingview).getVisibility() == View.VISIBLE) {
                        hideLoadingView();
                        showErrorView(errDetail);
                    }
                }
            }, Math.max(3000 - (System.currentTimeMillis() - shownAt), 0));
        }
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws Exception {
        // Any parsed reply ends the loading or error state before the rows are built.
        hideErrorView();
        hideLoadingView();
        mData = new GameCategoryList();
        reader.readObject(mData);
        List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>(200);
        // A page counts as first only when paging info exists and curPage is 1; the filter block
        // below also accepts a reply with no paging info.
        boolean firstpage = (mData.pageInfo != null && mData.pageInfo.curPage == 1);
        mPageInfo = mData.pageInfo;
        if (!TextUtils.isEmpty(mData.title) && ((ListBrowserActivity) mCallerActivity).getTitleBar() != null) {
            ((ListBrowserActivity) mCallerActivity).getTitleBar().setTitleText(mData.title);
        }

        // Resets the group flag so a fresh first page starts a new group; fillCardDataItem sets it
        // again.
        if (firstpage) {
            isFirstOfGroup = false;
        }
        if (mData.pageInfo == null || (mData.pageInfo != null && mData.pageInfo.curPage == 1)) {
            // A preloaded filter row means the filter UI is already shown elsewhere, so the
            // in-list filter row is not added, though mErrorInfo is still set.
            final ContentFilterListItem filteritem = FilterHelper.getFilterPreloadListItemData(mCallerActivity);
            if (FilterHelper.ValidateFilters(mData.filters)) {
                NullContentFilterItemData nullContentFilterItemData = new NullContentFilterItemData(mCallerActivity);
                nullContentFilterItemData.setStrNullDataTv("没有找到您要看的内容哦");
                nullContentFilterItemData.setNullDataTv2("去看看其他的内容吧");
                nullContentFilterItemData.setIsLineVisible(true);
                mErrorInfo = new ErrorInfo(nullContentFilterItemData);
                
                if (filteritem == null) {
                    final ContentFilterListItem contentitem = new ContentFilterListItem(mCallerActivity);
                    // Unlike the widget listener, this one refreshes before switching overlays and
                    // also collapses the floating widget.
                    contentitem.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener() {
                        @Override
                        public void HandleTabClick(View v, ContentFilterWidget.FilterData[] allCheckedFilterDatas) {
                            String contenturl = ContentFilterWidget.getDefaultDesireContentUrl(
                                    IntentUtil.getContentUrl(mCallerActivity.getIntent()),
                                    allCheckedFilterDatas, contentitem.getFilterGroupArray());
                            IntentUtil.setContentUrl(mCallerActivity.getIntent(), contenturl);
                            ((ListBrowserActivity) mCallerActivity).doRefresh();
                            hideErrorView();
                            showLoadingView();
                            if (mWidget != null) {
                                mWidget.UpdateContentFilterView(false);
                            }
                        }
                    });
                    // Feeds the same filter groups to the list row and to the floating widget so
                    // that both offer the same choices.
                    contentitem.setData(mData.filters);
                    if (mWidget != null) {
                        mWidget.setData(mData.filters);
                    }
                    datas.add(contentitem);
                }
            }
            // A 4 dp transparent gap follows the filter area on the first page, even when no
            // filter row was added.
            SpaceItem spaceItem = new SpaceItem(mCallerActivity, null, Utils.dip2px(
            		mCallerActivity, 4.0F), false);
            spaceItem.setBackgroudColor(Color.TRANSPARENT);
            datas.add(spaceItem);
        }
        if (mData.items != null && mData.items.length > 0) {
            // Wraps the games in a type-2 card, the only type fillCardDataItem turns into rows.
            CardData cardData = new CardData();
            cardData.items = mData.items;
            cardData.type = 2;
            fillCardDataItem(cardData, datas);
            //添加音乐播放组件
            if (mData.pageInfo == null || (mData.pageInfo != null && mData.pageInfo.totalPage == 1)) {
            	datas.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
            }

        } else if (mData.filters != null
                || FilterHelper.getFilterPreloadListItemData(mCallerActivity) != null) {
            NullContentFilterItemData nullItem = new NullContentFilterItemData(mCallerActivity);
            nullItem.setStrNullDataTv("没有找到您要看的内容哦");
            nullItem.setNullDataTv2("去看看其他的内容吧");
            datas.add(nullItem);
        }

        // Restores saved download progress onto the new rows before they are returned.
        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, datas);
        Utils.setListUniComponentInfo(datas, getUniComponentInfo());
        return datas;
    }

    @Override
    public void updateProgress(DownloadProgressData download) {
        DownloadUtils.updateProgress(mCallerActivity, download);
        if (download.mItemState == DownloadField.END
                || download.mItemState == DownloadField.DELETED) {
            if (DownloadDBTool.getTotal(mCallerActivity, 0) > 0) {
            }
        }
    }

    @Override
    public int getSupportedViewTypeCount() {
        return 2;
    }

    /**
     * Whether the contentitem of one CardData is the first of the group.
     */
    private boolean isFirstOfGroup = false;
    private int firstOfGroupPosition;

    private void addItem(List<AbstractListItemData> datas, AbstractListItemData data) {
        datas.add(data);
    }

    /**
     * Trims the card's text, then for type 2 adds one SingleColumnGameItem per index, each sharing
     * the same card and loader; other types add nothing.
     */
    public final void fillCardDataItem(CardData cardData, List<AbstractListItemData> datas) {
        cardData.trimTextFields();

        if (!validData(cardData)) {
            return;
        }

        switch (cardData.type) {
            case 2:
                for (int i = 0; i < cardData.items.length; i++) {
                    if (isFirstOfGroup) {
                    }
                    addItem(datas, new SingleColumnGameItem(mCallerActivity, cardData,
                            mBitmapLoader, mBaseUrl, i, null));

                    // Set after every added row, so after any non-empty card the flag stays true
                    // until a first page resets it.
                    isFirstOfGroup = true;
                }
                break;
        }
    }

    /**
     * Rejects a null card or a type-2 card without items; every other type passes unchecked.
     */
    private boolean validData(CardData cardData) {
        if (cardData == null) {
            return false;
        }
        switch (cardData.type) {
            case 2:
                if (cardData.items == null) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPkgStatusUpdate(String pkg, String action) {
        DownloadUtils.updatePkgStatus(mCallerActivity, pkg, action);
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        if (mData != null) {
            String title = mData.title;
            if (TextUtils.isEmpty(title)) {
                title = IntentUtil.getTitleText(mCallerActivity.getIntent());
            }

            return new UniComponentInfo(913,
                    title + "列表", "");
        } else {
            return new UniComponentInfo(913, "游戏列表", "");
        }
    }

}
