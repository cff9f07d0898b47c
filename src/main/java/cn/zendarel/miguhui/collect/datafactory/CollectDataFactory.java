/*
 * Supplies the items for a favorites or history list shown in a ListBrowserActivity, which may sit
 * inside a TabBrowserActivity. onActivityCreate reads the content type and parent type from the
 * intent, styles the list, builds the empty-data item and sizes an image loader for that type.
 * loadBeginData puts a request URI on the intent and starts a background refresh, and each parsed
 * page then goes through readItems, which builds one CollectItemData per entry. For music,
 * readItems also collects a deduplicated song list that feeds a play-all header item, and a
 * handler registered with UILogic redraws the list while a song plays. The edit and delete
 * controls belong to the parent's CollectTabFactory, so every call to them first looks that
 * factory up and skips the call if it is absent.
 */
package cn.zendarel.miguhui.collect.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.collect.datamodule.CollectResultsInfo;
import cn.zendarel.miguhui.collect.datamodule.FavorItem;
import cn.zendarel.miguhui.collect.itemdata.CollectItemData;
import cn.zendarel.miguhui.collect.itemdata.NullDataItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.MyListViewPullRefreshHandler;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.music.itemdata.SequencePlayMusicItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.imageloader.IViewDrawableLoader;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.datafactory.AbstractTabCreateFactory;
import elmero.uiframe.datafactory.SimpleListAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.CompareUtil;
import elmero.util.NetworkManager;
import elmero.util.UIUtil;

/**
 * <p>
 * Title:数据工厂类
 * </p>
 * <p>
 * CollectDataFactory.java
 * </p>
 */
public class CollectDataFactory extends AbstractJsonListDataFactory {

    /**
     * Defaults to "music", but onActivityCreate replaces it with the intent's "type" extra, which
     * is null when the extra is missing.
     */
    String xtype = "music";
    /**
     * A value of 1 selects the history request and the 819 component info; any other value selects
     * favorites.
     */
    int parentType = 0;

    /**
     * Replaced on every readItems call, so it and mPageInfo always describe the most recently
     * parsed page.
     */
    CollectResultsInfo collectResultsInfo;
    PageInfo mPageInfo;
    /**
     * Wraps nullDataItem and is returned unchanged by checkErrorIfOccured.
     */
    protected ErrorInfo mErrorInfo;
    private NullDataItem nullDataItem;
    /**
     * Songs gathered across the loaded music pages, without repeats, in the order first seen;
     * sequencePlayMusicItem is fed from this list.
     */
    private List<Item> mListItems = new ArrayList<Item>();
    IViewDrawableLoader vdl = null;
    /**
     * True when the last parsed response had at least one entry; onActivityResume uses it to
     * decide whether the edit control may show.
     */
    private boolean isLoadedFinsh = false;
    /**
     * Set in onActivityPause and cleared in onActivityResume; while set, readItems leaves the edit
     * control alone and failed refreshes fall through to the base handling.
     */
    private boolean isPause = false;
    private SequencePlayMusicItem sequencePlayMusicItem;
    /**
     * new Handler() binds to the looper of the constructing thread; any message it receives from
     * UILogic triggers refreshUI.
     */
    Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            refreshUI();
        }
    };

    public CollectDataFactory(Activity activity) {
        super(activity);
        initData(activity);
    }

    public CollectDataFactory(Activity activity, Collection collection) {
        super(activity, collection);
        initData(activity);
    }

    private void initData(Activity activity) {

    }

    /**
     * 获得空数据的类型
     */
    private String getTypeStr() {

        // Fills the collect_null_data_tv format with a label for the current type, so the
        // empty-list text names the content; an unknown or null type yields the empty string.
        String string = "";
        if ("music".equals(xtype)) {
            string = mCallerActivity.getString(R.string.collect_null_data_tv, "音乐");
        } else if ("read".equals(xtype)) {
            string = mCallerActivity.getString(R.string.collect_null_data_tv, "书籍");
        } else if ("comic".equals(xtype)) {
            string = mCallerActivity.getString(R.string.collect_null_data_tv, "漫画");
        } else if ("cartoon".equals(xtype)) {
            string = mCallerActivity.getString(R.string.collect_null_data_tv, "动画");
        } else if ("video".equals(xtype)) {
            string = mCallerActivity.getString(R.string.collect_null_data_tv, "视频");
        } else if ("live".equals(xtype)) {
            string = mCallerActivity.getString(R.string.collect_null_data_tv, "直播");
        } else if ("songmenu".equals(xtype)) {
            string = mCallerActivity.getString(R.string.collect_null_data_tv, "歌单");
        }
        return string;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {

        super.onActivityCreate(savedInstanceState);
        int specWidth = (int) mCallerActivity.getResources().getDimension(R.dimen.chart_histogram_gap_line);
        // The host activity must be a ListBrowserActivity, or this cast and the later ones throw.
        ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
        // 设置点击没有颜色,背景颜色.
        listView.setSelector(android.R.color.transparent);
        listView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
        // The 10dp top padding, together with setClipToPadding(false) below, lets rows scroll up
        // through the padding instead of being clipped at it.
        listView.setPadding(0, Utils.dip2px(mCallerActivity, 10.0F), 0, 0);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);

        // xtype must be read before getTypeStr runs two lines below, because the empty-data text
        // depends on it.
        xtype = mCallerActivity.getIntent().getStringExtra("type");
        parentType = mCallerActivity.getIntent().getIntExtra("parentType", 0);
        nullDataItem = new NullDataItem(mCallerActivity);
        nullDataItem.setStrNullDataTv(getTypeStr());
        mErrorInfo = new ErrorInfo(nullDataItem);
        // Only music lists listen for player updates; onActivityDestroy clears the same
        // registration.
        if (CompareUtil.compareString(xtype, "music")) {
            UILogic.getInstance().setMusicRankHandler(UIHandler);
        }

        setPullRefreshHandler(new MyListViewPullRefreshHandler((ListBrowserActivity) mCallerActivity));

        // Thumbnail sizes are N * density / 2 pixels; at density 3.0 the default is 95*3/2 = 142
        // by 120*3/2 = 180, which also applies to "songmenu" and unmatched types.
        int width = (int) (95 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        int hight = (int) (120 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        int coners = (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);
        if (TextUtils.equals(xtype, "music")) {
            // Music covers are square: at density 3.0 both sides are 160*3/2 = 240.
            hight = (int) (160 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
            width = hight;
            sequencePlayMusicItem = new SequencePlayMusicItem(mCallerActivity, null);
        } else if (TextUtils.equals(xtype, "read") || TextUtils.equals(xtype, "comic")) {
            width = (int) (95 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
            hight = (int) (120 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        } else if (TextUtils.equals(xtype, "video") || TextUtils.equals(xtype, "cartoon")
                || TextUtils.equals(xtype, "live")) {
            width = (int) (105 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
            hight = (int) (70 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        }
        // One loader is shared by every CollectItemData built in readItems, so all thumbnails get
        // this size and corner radius.
        vdl = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(width, hight, coners));
    }

    private void refreshUI() {
        // Redraws the list only while the player reports Playing; every other status is ignored.
        MusicStauts sMS = MusicStauts.getInstance(mCallerActivity.getApplicationContext());
        switch (sMS.getPlayerStatus()) {
            case Playing:
                ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 显示错误信息
     */
    public void showErrorMsg() {
        ((ListBrowserActivity) mCallerActivity).showErrorMsg(nullDataItem);
    }

    @Override
    public void onActivityResume() {
        // The edit control shows only if the last load returned entries and setEditState has not
        // marked the list as empty.
        setTabFactoryEditorViewState(isLoadedFinsh && !isNoData);
        isPause = false;
    }

    boolean isNoData = false;
    int count = 0;

    public void setEditState(boolean isNoData) {
        this.isNoData = isNoData;
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        isPause = true;

        // Reports event 4 for the referring module, using the resume and pause times kept by the
        // base class.
        String moduleId = IntentUtil.getReferModuleId(mCallerActivity);
        MiguEvent.Builder builer = new MiguEvent.Builder(mCallerActivity);
        builer.setPageId(moduleId).setTarget(moduleId).setEvent(4)
                .setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        builer.build().report();
    }

    @Override
    public void onActivityDestroy() {
        // Matches the registration in onActivityCreate, so UILogic no longer holds this factory's
        // handler after the activity is gone.
        if (CompareUtil.compareString(xtype, "music")) {
            UILogic.getInstance().setMusicRankHandler(null);
        }
    }

    /**
     * 得到当前的分类
     */
    public String getCurrentType() {
        return xtype;
    }

    public void loadBeginData() {

        // Favorites use getfavor_v1 with key "favortype"; with parentType 1 and xtype "read" the
        // request becomes requestid=gethistory_v1, type=read.
        String requestid = "getfavor_v1";
        String paramKey = "favortype";
        if (parentType == 1) {
            requestid = "gethistory_v1";
            paramKey = "type";
        }

        Uri contentUrl = UriBuilder.buildPPSUri(mCallerActivity, new BasicNameValuePair[] {
                new BasicNameValuePair("requestid", requestid),
                new BasicNameValuePair(paramKey, xtype) });
        Intent intent = mCallerActivity.getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        // The URL is stored on the intent before doRefreshBackground starts the load.
        IntentUtil.setContentUrl(intent, contentUrl);
        ((ListBrowserActivity) mCallerActivity).doRefreshBackground();
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException,
            IOException, Exception {
        collectResultsInfo = new CollectResultsInfo();
        List<AbstractListItemData> retItems = new ArrayList<AbstractListItemData>();
        try {
            reader.readObject(collectResultsInfo);
            mPageInfo = collectResultsInfo.pageInfo;
            // Only a non-empty first page, parsed while not paused, turns the edit control on;
            // later pages never change it.
            if (mPageInfo != null && mPageInfo.curPage == 1) {
                if (collectResultsInfo.items != null && collectResultsInfo.items.length > 0 && !isPause) {
                    setTabFactoryEditorViewState(collectResultsInfo.items != null
                            && collectResultsInfo.items.length != 0);
                }
            }
            // Reflects this response alone, so an empty page clears the flag even after earlier
            // pages had entries.
            isLoadedFinsh = collectResultsInfo.items != null && collectResultsInfo.items.length != 0;

            if (collectResultsInfo != null && collectResultsInfo.items != null && collectResultsInfo.items.length > 0) {
                // On page 1, or with no page info, the song list is cleared and refilled and the
                // play-all item is placed first; later pages extend the list and update that same
                // item without adding it again. Page 1 with songs A,B gives [A,B]; page 2 with C,B
                // then gives [A,B,C].
                if (xtype.equals("music")) {
                    getListItems();
                    if (getPageInfo() == null || getPageInfo().curPage == 1) {
                        mListItems.clear();
                        getListItems();
                        sequencePlayMusicItem.setItems(MusicUtil.listToArray(mListItems));
                        retItems.add(sequencePlayMusicItem);
                    } else {
                        sequencePlayMusicItem.setItems(MusicUtil.listToArray(mListItems));
                    }
                }

                for (FavorItem item : collectResultsInfo.items) {
                    // Entries that are null or carry no item are skipped, so they never reach the
                    // list or the song list.
                    if (item != null && item.item != null) {
                        CollectItemData dataItem = new CollectItemData(mCallerActivity, this, item, xtype, vdl);
                        dataItem.setPageType(1);
                        // Rows from pages after the first copy the tab's current checkbox state.
                        setCheckBoxVisible(dataItem);
                        retItems.add(dataItem);
                    }
                }
                // The floating footer goes after the last page, for example when curPage and
                // totalPage are both 3, or after any response without page info.
                if (mPageInfo == null || (mPageInfo != null && mPageInfo.totalPage == mPageInfo.curPage)) {
                    retItems.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged; the items collected before it are still tagged and
            // returned.
            e.printStackTrace();
        }

        // Tags every returned row with the 808 favorites or 819 history component info.
        Utils.setListUniComponentInfo(retItems, getUniComponentInfo());
        return retItems;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // A pull-to-refresh resets the parent's delete controls through setDelViewState(true,
        // false).
        AbstractTabCreateFactory factory = getTabFactory();
        if (factory != null && factory instanceof CollectTabFactory) {
            ((CollectTabFactory) factory).setDelViewState(true, false);
        }
    }

    @Override
    public void onRefreshComplete(boolean isSuccess) {
        // A failure while visible with the network up clears the list, hides the edit control,
        // flags the intent and shows the empty item, then passes true to the base method. With no
        // network, while paused, or on success, the result is passed through unchanged.
        if (!isSuccess && !isPause) {
            if (!NetworkManager.isNetworkAvailable(mCallerActivity)) {
                super.onRefreshComplete(isSuccess);
            } else {
                AbsListView absList = ((ListBrowserActivity) mCallerActivity).getAbsListView();
                if (absList != null) {
                    // Assumes the list's adapter is a SimpleListAdapter.
                    SimpleListAdapter simpleAdapter = (SimpleListAdapter) absList.getAdapter();
                    if (simpleAdapter != null && nullDataItem != null) {
                        simpleAdapter.clearDataList();
                        setTabFactoryEditorViewState(false);
                        elmero.uiframe.util.IntentUtil.setCollectBackgroundIsShowError(
                                mCallerActivity.getIntent(), true);
                        ((ListBrowserActivity) mCallerActivity).showErrorMsg(nullDataItem);
                        super.onRefreshComplete(true);
                    }
                }
            }
        } else {
            super.onRefreshComplete(isSuccess);
        }
    }

    private List<Item> getListItems() {
        // Uses contains, so an item equal to one already held is not added again and the first
        // copy keeps its position.
        for (FavorItem itemData : collectResultsInfo.items) {
            if (!mListItems.contains(itemData.item)) {
                mListItems.add(itemData.item);
            }
        }
        return mListItems;
    }

    /**
     * 除开第一页外,全部为收藏后刷新后续页
     */
    private void setCheckBoxVisible(CollectItemData dataItem) {
        // Page 1 rows keep their default checkbox state; rows from later pages match the tab's
        // edit mode, so rows loaded during editing look like the rows already shown.
        if (mPageInfo != null && mPageInfo.curPage != 1) {
            AbstractTabCreateFactory factory = getTabFactory();
            if (factory != null && factory instanceof CollectTabFactory) {
                dataItem.setCheckBoxVisible(((CollectTabFactory) factory).isCheckBoxVisisble());
            }
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    /**
     * 设置编辑和完成文字是否可见
     */
    private void setTabFactoryEditorViewState(final boolean isVisible) {
        // Posting to the UI thread lets callers such as readItems use this from any thread.
        mCallerActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AbstractTabCreateFactory factory = getTabFactory();
                if (factory != null && factory instanceof CollectTabFactory) {

                    ((CollectTabFactory) factory).setTextViewDelVisible(isVisible);
                }

            }
        });
    }

    /**
     * Forwards the type, flag and row to the tab factory; does nothing when the activity is not
     * hosted in a CollectTabFactory tab.
     */
    public void setDelData(String xtype, boolean flag, AbstractListItemData itemData) {
        AbstractTabCreateFactory factory = getTabFactory();
        if (factory != null && factory instanceof CollectTabFactory) {
            ((CollectTabFactory) factory).getDelData(xtype, flag, itemData);
        }
    }

    private AbstractTabCreateFactory getTabFactory() {
        // Returns null when there is no parent or the parent is not a TabBrowserActivity, which is
        // why every caller checks the result.
        Activity parentActivity = mCallerActivity.getParent();
        return parentActivity instanceof TabBrowserActivity ? ((TabBrowserActivity) parentActivity)
                .getTabCreateFactory() : null;
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {

        // No bottom hint is supplied; readItems appends the floating footer on the last page
        // instead.
        return null;
    }

    @Override
    public ErrorInfo checkErrorIfOccured() {
        // Returns the same ErrorInfo on every call; it is null until onActivityCreate has run.
        return mErrorInfo;
    }

    public List<Item> getMusicItems() {
        return mListItems;
    }

    /**
     * Removes every copy whose contentid matches, gathering them first so mListItems is not
     * changed while it is being iterated, then refreshes the play-all item. Only music lists are
     * affected.
     */
    public void removeListItem(String contentId) {

        if (contentId != null && xtype.equals("music")) {
            List<Item> tmpList = new ArrayList<Item>();
            for (Item item : mListItems) {
                if (CompareUtil.compareString(contentId, item.contentid)) {
                    tmpList.add(item);
                }
            }
            mListItems.removeAll(tmpList);
            sequencePlayMusicItem.setItems(MusicUtil.listToArray(mListItems));
        }

    }

    public void removeSequencePlayMusicItem() {
        // Removes the play-all row from the list; the song list and the item itself are kept, so
        // addSequencePlayMusicItemToFirstItem can put it back later.
        if (TextUtils.equals(xtype, "music") && sequencePlayMusicItem != null) {
            ((ListBrowserActivity) mCallerActivity).removeListItem(sequencePlayMusicItem);
        }
    }

    public void addSequencePlayMusicItemToFirstItem() {
        // Scans the adapter so the play-all row is never added twice; if it is absent, it is
        // inserted at position 0.
        if (TextUtils.equals(xtype, "music") && sequencePlayMusicItem != null) {
            ListAdapter adapter = ((ListBrowserActivity) mCallerActivity).getAbsListView().getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object object = adapter.getItem(i);
                // 已经存在的就直接return
                if (object != null && object instanceof AbstractListItemData) {
                    if (object instanceof SequencePlayMusicItem) {
                        return;
                    }
                }
            }
            ((ListBrowserActivity) mCallerActivity).addListItem(sequencePlayMusicItem, 0);
        }
    }

    @Override
    public boolean canReplaceCache() {
        // Lets this list's cached data be replaced when new data arrives.
        return true;
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        // parentType 0 reports component 808 for the favorites list; any other value reports 819
        // for the history list.
        return parentType == 0 ? new UniComponentInfo(808, "收藏列表", "") : new UniComponentInfo(819,
                "历史记录列表", "");
    }
}
