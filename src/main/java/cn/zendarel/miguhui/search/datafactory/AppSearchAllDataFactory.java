/*
 * Builds the rows of a search result list page shown by a ListBrowserActivity, parsing the JSON
 * response in readItems. Each non-empty result group becomes one row. When there are no results, a
 * not-found row is added, followed by recommended items. onActivityCreate registers
 * download-progress, package-status and player-handler listeners, and onActivityDestroy removes
 * them. Those callbacks forward to DownloadUtils or redraw the list while music plays.
 * Rounded-corner image loaders are chosen by item type, and onActivityResume reloads the page when
 * the shared search text has changed since it was last recorded.
 */
package cn.zendarel.miguhui.search.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.search.datamodule.SearchResult;
import cn.zendarel.miguhui.search.datamodule.SearchResultsInfo;
import cn.zendarel.miguhui.search.itemdata.SearchRefData;
import cn.zendarel.miguhui.search.itemdata.SearchResultAllItemData;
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
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.UIUtil;

public class AppSearchAllDataFactory extends AbstractJsonListDataFactory implements
        DownloadProgressStdReceiver.UpdateProgressListener, PkgStatusUpdateListener {
    
    /**
     * Created in initData with this factory as its listener, registered in onActivityCreate and
     * unregistered in onActivityDestroy.
     */
    private DownloadProgressStdReceiver mDownloadProgressReceiver;
    
    PageInfo mPageInfo;
    
    /**
     * Replaced by a fresh object on every readItems call.
     */
    SearchResultsInfo searchResultsInfo;
    
    IViewDrawableLoader defaultViewDrawableLoader = null;
    
    IViewDrawableLoader squareViewDrawableLoader = null;
    
    IViewDrawableLoader tallViewDrawableLoader = null;
    
    IViewDrawableLoader extraTallViewDrawableLoader = null;
    
    /**
     * The game, crop and normal loaders are built in initData and handed out by
     * getViewDrawableLoader.
     */
    IViewDrawableLoader mViewDrawableGame = null;
    
    IViewDrawableLoader mViewDrawableCrop = null;
    
    IViewDrawableLoader mViewDrawableNormal = null;
    
    /**
     * The not-found row most recently created by setNullFountDataItem. It is marked as having no
     * data when there is nothing to recommend.
     */
    private SearchResultRecommentItemData searchResultRecommentItemData;
    
    /**
     * A fixed value passed to each not-found row.
     */
    private String type = "all";
    
    /**
     * Search text recorded at create time and on each readItems call. onActivityResume compares it
     * with the current text to decide whether to reload.
     */
    private String keyword = "";
    
    /**
     * Bound to the main looper, so refreshUI runs on the UI thread whichever thread posts. Every
     * message triggers a refresh and its content is ignored.
     */
    Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            refreshUI();
        }
    };
    
    /**
     * Set true once any response contains results, and never set back to false here. While it is
     * true, an empty response skips the not-found row in the else branch below, although the
     * empty-list check later can still add one.
     */
    private boolean isNoData = false;
    
    public AppSearchAllDataFactory(Activity avtivity) {
        super(avtivity);
        initData(avtivity);
    }
    
    public AppSearchAllDataFactory(Activity avtivity, Collection items) {
        super(avtivity);
        initData(avtivity);
    }
    
    /**
     * All three loaders decode 72dp square images. The crop loader uses the normal corner radius
     * plus center-crop, and the game loader uses its own corner radius. This reads
     * mCallerActivity, so it has to run after the super constructor.
     */
    private void initData(Activity activity) {
        defaultViewDrawableLoader = new ViewDrawableLoader(activity);
        
        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
        int dimen = (int) mCallerActivity.getResources()
                .getDimension(R.dimen.round_rect_corner_normal);
        RoundRectDrawableListener drawableListener = new RoundRectDrawableListener(
                Utils.dip2px(activity, 72), Utils.dip2px(activity, 72), dimen);
        drawableListener.setScaleType(RoundRectDrawableListener.ScaleType_CENTERCROP);
        mViewDrawableGame = new ViewDrawableLoader(activity, new RoundRectDrawableListener(
                Utils.dip2px(activity, 72), Utils.dip2px(activity, 72), (int) mCallerActivity
                        .getResources().getDimension(R.dimen.round_rect_corner_game)));
        mViewDrawableCrop = new ViewDrawableLoader(activity, drawableListener);
        mViewDrawableNormal = new ViewDrawableLoader(activity, new RoundRectDrawableListener(
                Utils.dip2px(activity, 72), Utils.dip2px(activity, 72), (int) mCallerActivity
                        .getResources().getDimension(R.dimen.round_rect_corner_normal)));
    }
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        ListView lv = ((ListBrowserActivity) mCallerActivity).getListView();
        // Transparent dividers whose height equals the top padding space the rows evenly. Turning
        // off clipToPadding lets rows scroll through the top padding.
        lv.setSelector(android.R.color.transparent);
        lv.setBackgroundColor(0xffececec);
        lv.setVerticalScrollBarEnabled(false);
        int padding = (int) mCallerActivity.getResources().getDimension(R.dimen.rank_item_padding);
        lv.setPadding(0, padding, 0, 0);
        lv.setClipToPadding(false);
        lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
        lv.setDividerHeight(padding);
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity, this);
        
        // Recorded before the first load so that the first resume has a keyword to compare
        // against.
        keyword = SearchRefData.getInstance().getSearchText();
        UILogic.getInstance().addHandler(UIHandler);
        initViewDrawableLoader();
    }
    
    // 刷新UI,主要为了实现高亮度的刷新
    private void refreshUI() {
        // The list is redrawn only while the player status is Playing. Any other status leaves it
        // unchanged.
        MusicStauts musicStauts = MusicStauts.getInstance(mCallerActivity.getApplicationContext());
        
        switch (musicStauts.getPlayerStatus()) {
            case Playing:
                ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
    
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader jsonReader)
            throws UniformErrorException, IOException, Exception {
        // The keyword is refreshed first so the not-found row and the report below both use the
        // current search text.
        setKeyWord();
        searchResultsInfo = new SearchResultsInfo();
        
        jsonReader.readObject(searchResultsInfo);
        AbstractListItemData item = null;
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        if (searchResultsInfo != null) {
            if (searchResultsInfo.results != null && searchResultsInfo.results.length > 0) {
                isNoData = true;
                for (SearchResult it : searchResultsInfo.results) {
                    // Groups without items are dropped. The type of a group's first item picks the
                    // image loader for the whole group.
                    if (it.items == null || it.items.length <= 0) {
                        continue;
                    }
                    item = new SearchResultAllItemData(mCallerActivity, it,
                            getViewDrawableLoader((it.items[0].type)));
                    items.add(item);
                }
            } else {
                if (!isNoData) {
                    setNullFountDataItem(items);
                }
                if (searchResultsInfo.recommendItems != null
                        && searchResultsInfo.recommendItems.length > 0) {
                    int index = 0;
                    for (Item it : searchResultsInfo.recommendItems) {
                        SearchResultOrderItemData searchResultOrderItemData = new SearchResultOrderItemData(
                                mCallerActivity, it, "", getViewDrawableLoader(it.type), SearchResultOrderItemData.ENTERTYPE0);
                        // The last recommended item has its divider line hidden.
                        if (index == searchResultsInfo.recommendItems.length - 1) {
                            searchResultOrderItemData.isVisibleLine(false);
                        }
                        items.add(searchResultOrderItemData);
                        index++;
                    }
                } else if (searchResultRecommentItemData != null) {
                    searchResultRecommentItemData.setHasData(false);
                }
                
            }
            
        }
        // Catches every path that produced no rows, for example when all result groups were empty.
        // setNullFountDataItem has just assigned the field, so the call after it acts on the new
        // row.
        if (items.size() == 0) {
            setNullFountDataItem(items);
            searchResultRecommentItemData.setHasData(false);
        }
        
        // Download progress stored in the database is applied to the new rows before they are
        // returned.
        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, items);
        
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        // An event carrying the current keyword is reported on every load.
        builder.setEvent(6).setEventType(10).setPageId(401).setObject(keyword);
        MiguEvent miguEvent = builder.build();
        miguEvent.report();
        Utils.setListUniComponentInfo(items, getUniComponentInfo());
        return items;
    }
    
    /**
     * Sizes are in pixels, computed in float and then truncated. With density 2, width becomes 75
     * and tallheight 90. With density 1.5, 75 * 1.5 / 2 = 56.25 becomes 56.
     */
    private void initViewDrawableLoader() {
        float density = UIUtil.getDisplayMetric(mCallerActivity).density;
        // 根据密度的不同设置默认图片的大小
        int width = (int) (density * 75 / 2);
        int height = (int) (density * 120 / 2);
        int dimen = (int) mCallerActivity.getResources()
                .getDimension(R.dimen.round_rect_corner_normal);
        width = (int) (density * 75 / 2);
        squareViewDrawableLoader = new ViewDrawableLoader(mCallerActivity,
                new RoundRectDrawableListener(width, width, dimen));
        int tallheight = (int) (density * 90 / 2);
        tallViewDrawableLoader = new ViewDrawableLoader(mCallerActivity,
                new RoundRectDrawableListener(width, tallheight, dimen));
        int extraHeight = (int) (density * 90 / 2);
        extraTallViewDrawableLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(
                width, extraHeight, dimen));
        
    }
    
    /**
     * Types 1 and 2 map to the game loader and type 6 to the crop loader. Every other value,
     * including unknown ones, maps to the normal loader. Example: type 6 gets center-crop images.
     */
    private IViewDrawableLoader getViewDrawableLoader(int type) {
        IViewDrawableLoader drawableLoader = null;
        switch (type) {
            case 1:
                drawableLoader = mViewDrawableGame;
                break;
            
            case 2:
                drawableLoader = mViewDrawableGame;
                break;
            case 3:
                drawableLoader = mViewDrawableNormal;
                break;
            case 4:
                drawableLoader = mViewDrawableNormal;
                break;
            case 5:
                drawableLoader = mViewDrawableNormal;
                break;
            case 6:
                drawableLoader = mViewDrawableCrop;
                break;
            case 7:
                drawableLoader = mViewDrawableNormal;
                break;
            case 8:
                drawableLoader = mViewDrawableNormal;
                break;
            
            default:
                drawableLoader = mViewDrawableNormal;
                break;
        }
        return drawableLoader;
    }
    
    private void setKeyWord() {
        keyword = SearchRefData.getInstance().getSearchText();
    }
    
    /**
     * Creates a new row on each call and replaces the field, so only the latest row can be flagged
     * later.
     */
    private void setNullFountDataItem(List<AbstractListItemData> items) {
        searchResultRecommentItemData = new SearchResultRecommentItemData(mCallerActivity, type,
                keyword);
        items.add(searchResultRecommentItemData);
    }
    
    @Override
    public void onActivityDestroy() {
        // Removes each registration made in onActivityCreate.
        super.onActivityDestroy();
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity, this);
        UILogic.getInstance().removeHandler(UIHandler);
    }
    
    @Override
    public void onPkgStatusUpdate(String packageName, String status) {
        DownloadUtils.updatePkgStatus(mCallerActivity, packageName, status);
    }
    
    @Override
    public void updateProgress(DownloadProgressData downloadData) {
        DownloadUtils.updateProgress(mCallerActivity, downloadData);
    }
    
    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // Returning null supplies no bottom hint row.
        return null;
    }
    
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        
        AspLog.d("LOG", "keyword:" + keyword);
        String curkeyword = SearchRefData.getInstance().getSearchText();
        // Only a change from a recorded, non-empty keyword triggers a reload. The stored keyword
        // is updated after doRefresh is started.
        if (!keyword.equals("") && !CompareUtil.compareString(keyword, curkeyword)) {
            Intent intent = mCallerActivity.getIntent();
            // Falls back to an empty string when the extras have no url entry.
            String url = intent.getExtras().getString("url", "");
            // The page url is written back into the intent's content url before doRefresh runs.
            IntentUtil.setContentUrl(intent != null ? intent : new Intent(), url);
            
            // 重新刷新数据
            ListBrowserActivity activity = (ListBrowserActivity) mCallerActivity;
            activity.doRefresh();
            keyword = curkeyword;
        }
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        // Uses the same page id as the event reported in readItems.
        return new UniComponentInfo(401, "搜索", "");
    }
}
