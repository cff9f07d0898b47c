/*
 * Loads paged search results for one content category and turns them into list rows; when a page
 * is empty it falls back to a no-result row followed by recommended items. onActivityCreate reads
 * the category from the "xType" query parameter of the intent's url and sets the event type and
 * image size from it. It also registers download-progress and package-status listeners, and for
 * music it adds a main-thread handler for player updates; onActivityDestroy undoes these.
 * readItems parses each page, picks an image loader for each item by type, restores download
 * progress and reports a search event on page one. onActivityResume reloads the list when the
 * shared search text has changed since the last load.
 */
package cn.zendarel.miguhui.search.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.search.datamodule.SearchResultsInfo;
import cn.zendarel.miguhui.search.itemdata.SearchRefData;
import cn.zendarel.miguhui.search.itemdata.SearchResultOrderItemData;
import cn.zendarel.miguhui.search.itemdata.SearchResultRecommentItemData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.UIUtil;

public class AppSearchOrderDataFactory extends AbstractJsonListDataFactory
        implements DownloadProgressStdReceiver.UpdateProgressListener, PkgStatusUpdateListener {
    /**
     * The page info from the latest response, handed to the framework through getPageInfo; it may
     * be null.
     */
    PageInfo mPageInfo;

    SearchResultsInfo searchResultsInfo;

    IViewDrawableLoader viewDrawableLoader = null;
    private SearchResultRecommentItemData searchResultRecommentItemData;
    /**
     * Empty until onActivityCreate maps xType; it stays empty for any xType value outside the
     * listed ones, and it is passed to every row.
     */
    String type = "";
    private DownloadProgressStdReceiver mDownloadProgressReceiver;
    /**
     * The search text as of the last load; onActivityResume compares it with the current text to
     * decide whether to reload.
     */
    String keyword = "";
    /**
     * Stays -1 unless xType matched; game and app both map to 1.
     */
    int eventType = -1;

    public AppSearchOrderDataFactory(Activity activity) {
        super(activity);
        initData(activity);

    }

    public AppSearchOrderDataFactory(Activity activity, Collection data) {
        super(activity);
        initData(activity);
    }

    /**
     * Builds three loaders that all target 72dp squares: mViewDrawableGame uses the game corner
     * radius, while mViewDrawableNormal and mViewDrawableCrop use the normal radius, and the crop
     * loader additionally scales with center-crop.
     */
    private void initData(Activity activity) {
        viewDrawableLoader = new ViewDrawableLoader(activity);
        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
        RoundRectDrawableListener listerner = new RoundRectDrawableListener(
                Utils.dip2px(activity, 72), Utils.dip2px(activity, 72),
                (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal));
        listerner.setScaleType(RoundRectDrawableListener.ScaleType_CENTERCROP);
        mViewDrawableGame = new ViewDrawableLoader(activity, new RoundRectDrawableListener(
                Utils.dip2px(activity, 72), Utils.dip2px(activity, 72),
                (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_game)));
        mViewDrawableCrop = new ViewDrawableLoader(activity, listerner);
        mViewDrawableNormal = new ViewDrawableLoader(activity, new RoundRectDrawableListener(
                Utils.dip2px(activity, 72), Utils.dip2px(activity, 72),
                (int) mCallerActivity.getResources()
                        .getDimension(R.dimen.round_rect_corner_normal)));
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
        listView.setSelector(android.R.color.transparent);
        listView.setBackgroundColor(0xffececec);
        listView.setPadding(0, 0, 0, 0);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        // These registrations route events to onPkgStatusUpdate and updateProgress, and they are
        // paired with the unregistrations in onActivityDestroy.
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity, this);
        // The launching intent must carry extras, and xType must come back non-null, since equals
        // is called on it directly.
        Uri uri = Uri.parse(mCallerActivity.getIntent().getExtras().getString("url", ""));
        String xType = Utils.getQueryParameter(uri, "xType");
        keyword = SearchRefData.getInstance().getSearchText();

        // For example, xType "video" gives type "video" and eventType 3, while "comic" gives
        // eventType 4.
        if (xType.equals("game")) {
            type = "game";
            eventType = 1;
        } else if (xType.equals("app")) {
            type = "app";
            eventType = 1;
        } else if (xType.equals("video")) {
            type = "video";
            eventType = 3;
        } else if (xType.equals("music")) {
            type = "music";
            eventType = 2;
        } else if (xType.equals("read")) {
            type = "read";
            eventType = 5;
        } else if (xType.equals("comic")) {
            type = "comic";
            eventType = 4;
        }

        // The default size, in pixels, for game, app and unmatched types is density*75/2 by
        // density*120/2; at density 2.0 that is 75 by 120.
        int w = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 75 / 2);
        int h = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 120 / 2);
        int rdssize = (int) mCallerActivity.getResources()
                .getDimension(R.dimen.round_rect_corner_normal);

        // Music uses a square (75 by 75 at density 2.0), while read, comic and video use 75 by 90.
        if (TextUtils.equals(type, "music")) {
            w = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 75 / 2);
            h = w;
        } else if (TextUtils.equals(type, "read") || TextUtils.equals(type, "comic")) {
            w = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 75 / 2);
            h = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 90 / 2);
        } else if (TextUtils.equals(type, "video")
                || TextUtils.equals(type, "cartoon")) {
            w = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 75 / 2);
            h = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 90 / 2);
        }
        // Replaces the loader built in initData with one sized for this category.
        viewDrawableLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(
                w, h, rdssize));
        // Only music pages follow player status; onActivityDestroy removes the handler under the
        // same condition.
        if (CompareUtil.compareString(type, "music")) {
            UILogic.getInstance().addHandler(UIHandler);
        }
    }

    /**
     * Bound to the main looper, so refreshUI can touch the list whatever thread UILogic posts
     * from; every message triggers the same refresh.
     */
    Handler UIHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            refreshUI();
        }
    };

    private void refreshUI() {
        // Only the Playing status redraws the list; any other status is ignored.
        switch (MusicStauts.getInstance(
                mCallerActivity.getApplicationContext()).getPlayerStatus()) {
            case Playing:
                ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {
        // The keyword is refreshed before parsing, so the no-result row and the search event use
        // the current text.
        setKeyWord();
        searchResultsInfo = new SearchResultsInfo();
        reader.readObject(searchResultsInfo);
        mPageInfo = searchResultsInfo.pageInfo;
        // A first page, or a response without page info, starts a new result set; on a first page,
        // the event at the end of readItems is also reported.
        if (mPageInfo == null || mPageInfo.curPage == 1) {
            // A first page starts a new result set, so earlier pages no longer count.
            isNoData = false;
        }
        List<AbstractListItemData> listdata = new ArrayList<AbstractListItemData>();

        if (searchResultsInfo != null) {
            // Only items with a non-empty contentid become rows. On the last page (curPage equal
            // to totalPage), the row reached when position equals items.length-1 hides its divider
            // line; for example, 5 items on page 3 of 3 hide it on the fifth row. mPageInfo must
            // be non-null on this path.
            if (searchResultsInfo.items != null && searchResultsInfo.items.length > 0) {
                isNoData = true;
                int position = 0;
                for (Item item : searchResultsInfo.items) {
                    if (item.contentid != null && !item.contentid.equals("")) {
                        SearchResultOrderItemData searchResultOrderItemData = new SearchResultOrderItemData(
                                mCallerActivity, item, type, getViewDrawableLoader(item.type), SearchResultOrderItemData.ENTERTYPE0);

                        if (position == searchResultsInfo.items.length - 1
                                && mPageInfo.curPage == mPageInfo.totalPage) {
                            searchResultOrderItemData.isVisibleLine(false);
                        }

                        listdata.add(searchResultOrderItemData);
                        position++;
                    }
                }
            } else {
                // An empty page builds a new no-result row only when no earlier page of this
                // result set had items; otherwise the previous instance is added again.
                if (!isNoData) {
                    searchResultRecommentItemData = new SearchResultRecommentItemData(
                            mCallerActivity, type, keyword);
                }

                listdata.add(searchResultRecommentItemData);
                // Every recommended item becomes a row with no contentid filter, and the last one
                // hides its divider line.
                if (searchResultsInfo.recommendItems != null
                        && searchResultsInfo.recommendItems.length > 0) {
                    int position = 0;
                    for (Item item : searchResultsInfo.recommendItems) {
                        SearchResultOrderItemData searchResultOrderItemData = new SearchResultOrderItemData(
                                mCallerActivity, item, type, getViewDrawableLoader(item.type), SearchResultOrderItemData.ENTERTYPE0);

                        if (position == searchResultsInfo.recommendItems.length - 1) {
                            searchResultOrderItemData.isVisibleLine(false);
                        }

                        listdata.add(searchResultOrderItemData);
                        position++;
                    }
                } else {
                    // With no recommended items, the no-result row is marked as having no data.
                    searchResultRecommentItemData.setHasData(false);
                }
            }
        }

        // Brings each row's download state up to date from the stored progress before the list is
        // shown.
        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, listdata);

        // Reported only for the first page, so scrolling through later pages of the same search
        // sends no further search events.
        if (mPageInfo != null && mPageInfo.curPage == 1) {
            MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
            builder.setEvent(6).setEventType(eventType).setPageId(401).setObject(keyword);
            builder.build().report();
        }

        Utils.setListUniComponentInfo(listdata, getUniComponentInfo());

        return listdata;
    }

    private void setKeyWord() {
        keyword = SearchRefData.getInstance().getSearchText();
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity, this);
        if (CompareUtil.compareString(type, "music")) {
            UILogic.getInstance().removeHandler(UIHandler);
        }
    }

    /**
     * Package status changes are handed to DownloadUtils together with the activity.
     */
    @Override
    public void onPkgStatusUpdate(String pkgName, String status) {
        DownloadUtils.updatePkgStatus(mCallerActivity, pkgName, status);
    }

    @Override
    public void updateProgress(DownloadProgressData data) {
        // Progress updates are forwarded to DownloadUtils in the same way.
        DownloadUtils.updateProgress(mCallerActivity, data);
    }

    /**
     * Despite its name, true means some page of the current result set had items; it controls
     * whether readItems builds a new no-result row.
     */
    private boolean isNoData = false;
    IViewDrawableLoader mViewDrawableGame = null;
    IViewDrawableLoader mViewDrawableCrop = null;
    IViewDrawableLoader mViewDrawableNormal = null;

    /**
     * Types 1 and 2 map to the game loader and type 6 to the crop loader; types 3 to 5, 7, 8, 12
     * and any other value map to the normal loader.
     */
    private IViewDrawableLoader getViewDrawableLoader(int type) {
        IViewDrawableLoader viewDrawableLoader = null;
        switch (type) {
            case 1:
                viewDrawableLoader = mViewDrawableGame;
                break;
            case 2:
                viewDrawableLoader = mViewDrawableGame;
                break;
            case 3:
                viewDrawableLoader = mViewDrawableNormal;
                break;
            case 4:
                viewDrawableLoader = mViewDrawableNormal;
                break;
            case 5:
                viewDrawableLoader = mViewDrawableNormal;
                break;
            case 6:
                viewDrawableLoader = mViewDrawableCrop;
                break;
            case 7:
                viewDrawableLoader = mViewDrawableNormal;
                break;
            case 8:
                viewDrawableLoader = mViewDrawableNormal;
                break;
            case 12:
                viewDrawableLoader = mViewDrawableNormal;
                break;
            default:
                viewDrawableLoader = mViewDrawableNormal;
                break;
        }
        return viewDrawableLoader;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        AspLog.d("LOG", "keyword:" + keyword);
        String currentKeyword = SearchRefData.getInstance().getSearchText();
        // An empty keyword means nothing has loaded yet, and an unchanged keyword needs no reload;
        // either case returns early.
        if (keyword.equals("") || CompareUtil.compareString(keyword, currentKeyword)) {
            return;
        }
        Intent intent = mCallerActivity.getIntent();
        String url = intent.getExtras().getString("url", "");
        if (intent == null) {
            intent = new Intent();
        }
        // Puts the activity's url back on the intent as the content url before doRefresh reloads
        // the list.
        IntentUtil.setContentUrl(intent, url);
        ((ListBrowserActivity) mCallerActivity).doRefresh();
        // Stored after the refresh is started; readItems also resets it through setKeyWord when
        // the new page arrives.
        keyword = currentKeyword;
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // The event covers the span from the last resume to this pause, using the framework's
        // recorded times.
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(401)
                .setEvent(4).setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        builder.build().report();
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        // The same component info is tagged on every row in readItems.
        return new UniComponentInfo(401, "搜索", "");
    }
}
