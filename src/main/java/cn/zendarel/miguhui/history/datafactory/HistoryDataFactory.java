/*
 * Loads the signed-in user's locally stored history for one content type and turns it into rows
 * for a ListBrowserActivity that sits inside a tab screen. onActivityCreate reads the type from
 * the activity's "type" extra and builds the thumbnail loader, and startLoader depends on both. A
 * pull refresh first uploads pending local history through HistoryRecodeUtil. A main-looper
 * handler then raises isReportUserHistoryState to 1 only while it calls onRefreshComplete, so only
 * that path completes a refresh. When the parent tab factory is a CollectTabFactory, it receives
 * the sync progress text and the delete button's visibility. For music, the plain items are kept
 * in mListItems and fed to a sequence-play row.
 */
package cn.zendarel.miguhui.history.datafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.datafactory.CollectTabFactory;
import cn.zendarel.miguhui.collect.datamodule.FavorItem;
import cn.zendarel.miguhui.collect.itemdata.CollectItemData;
import cn.zendarel.miguhui.collect.itemdata.NullDataItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.history.datamodule.ReportHistoryInfo;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.history.util.HistoryRecodeUtil;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.MyListViewPullRefreshHandler;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.music.itemdata.SequencePlayMusicItem;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractTabCreateFactory;
import elmero.uiframe.datafactory.AsyncListDataLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.util.CompareUtil;
import elmero.util.UIUtil;

public class HistoryDataFactory extends AsyncListDataLoader {

    /**
     * Content type key: it defaults to "music" until onActivityCreate replaces it with the intent
     * extra. It picks the thumbnail size, the empty-list message, and whether the music-only rows
     * are built.
     */
    String xtype = "music";
    /**
     * Plain items of the music history in database order. startLoader rebuilds the list on each
     * load and removeMusicItemList trims it; getMusicItems hands it out by reference.
     */
    private List<Item> mListItems = new ArrayList<Item>();
    IViewDrawableLoader viewDrawableLoader = null;
    SequencePlayMusicItem sequencePlayMusicItem = null;
    protected ErrorInfo mErrorInfo;
    /**
     * Set in onActivityPause and cleared in onActivityResume. While it is true, startLoader leaves
     * the delete button alone, and onActivityResume later applies the button state from
     * isLoadedFinsh.
     */
    private boolean isPause = false;
    private boolean isLoadedFinsh = false;
    boolean isNoData = false;
    /**
     * startLoader builds rows only while this is 0. onRefreshComplete forwards to the base class
     * only while it is 1, which holds just for the duration of the refresh handler's call.
     */
    int isReportUserHistoryState = 0;
    /**
     * Any message, such as those sent once UILogic holds this as the music rank handler, triggers
     * refreshUI. setTabFactoryEditorViewState also posts its work here.
     */
    Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshUI();
        }
    };

    /**
     * Registered in onActivityCreate and unregistered in onActivityDestroy. On a sync broadcast it
     * hides the progress text, reapplies the list styling and makes the activity refresh.
     */
    BroadcastReceiver synHistoryResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && CompareUtil.compareString(intent.getAction(), "action.sync.history")) {
                setProgressVisibility(false);
                setListView();
                ((ListBrowserActivity) mCallerActivity).doRefresh();
            }
        }
    };

    public HistoryDataFactory(Activity activity, ListItemListener listener) {
        super(activity, listener);
        initData(activity);
    }

    @Override
    public void cancel() {
    }

    private void initData(Activity activity) {
        // Returned by checkErrorIfOccured. Its NullDataItem gets no message text, unlike the one
        // showErrorMsg builds.
        mErrorInfo = new ErrorInfo(new NullDataItem(mCallerActivity));
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setListView();
        xtype = mCallerActivity.getIntent().getStringExtra("type");
        mCallerActivity.registerReceiver(synHistoryResultReceiver, new IntentFilter("action.sync.history"));
        if (CompareUtil.compareString(xtype, "music")) {
            UILogic.getInstance().setMusicRankHandler(UIHandler);
        }

        // Halved density-scaled sizes: at density 2.0 this gives 95 by 120 px, music gives a 160
        // px square, and video or cartoon gives 105 by 70 px. Types not matched below keep the 95
        // by 120 default.
        int viewDrawableWidth = (int) (95.0f * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        int viewDrawableHeight = (int) (120.0f * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        int viewDrawableCornerRadius = (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);
        if (TextUtils.equals(xtype, "music")) {
            viewDrawableHeight = viewDrawableWidth = (int) (160.0f * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        } else if (TextUtils.equals(xtype, "read") || TextUtils.equals(xtype, "comic")) {
            viewDrawableWidth = (int) (95.0f * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
            viewDrawableHeight = (int) (120.0f * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        } else if (TextUtils.equals(xtype, "video") || TextUtils.equals(xtype, "cartoon")) {
            viewDrawableWidth = (int) (105 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
            viewDrawableHeight = (int) (70 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        }
        viewDrawableLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(viewDrawableWidth, viewDrawableHeight, viewDrawableCornerRadius));
        // A placeholder with no items, so the remove and add methods for this row have an object
        // before the first load. startLoader replaces it.
        sequencePlayMusicItem = new SequencePlayMusicItem(mCallerActivity, null);
        setPullRefreshHandler(new MyListViewPullRefreshHandler((ListBrowserActivity) mCallerActivity));
    }

    private void refreshUI() {
        // Redraws the list only while the player reports Playing; in any other status the message
        // is ignored.
        switch (MusicStauts.getInstance(mCallerActivity.getApplicationContext()).getPlayerStatus()) {
        case Playing:
            ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    /**
     * Uses a transparent selector and hides dividers by making them zero height. It adds a 10 dp
     * top padding with clipping off, so rows scroll through the padding area.
     */
    private void setListView() {
        int gapWidth = (int) mCallerActivity.getResources().getDimension(R.dimen.chart_histogram_gap_line);
        ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
        listView.setSelector(android.R.color.transparent);
        listView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
        listView.setPadding(0, Utils.dip2px(mCallerActivity, 10), 0, 0);
        ColorDrawable drawable = new ColorDrawable(0);
        listView.setDivider(drawable);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
    }

    public String getCurrentType() {
        return xtype;
    }

    public void loadBeginData() {
        setProgressVisibility(true);
    }

    /**
     * Has no effect unless the parent tab screen's factory is a CollectTabFactory.
     */
    private void setProgressVisibility(boolean visibility) {
        AbstractTabCreateFactory createFactory = getTabFactory();
        if (createFactory != null && createFactory instanceof CollectTabFactory) {
            ((CollectTabFactory) createFactory).setProgressVisibility(visibility, "正在同步历史记录");
        }
    }

    /**
     * Passes the deletion request to the parent's CollectTabFactory; it does nothing when the
     * parent is not a TabBrowserActivity or its factory is another type.
     */
    public void setDelData(String urlstr, boolean isGif, AbstractListItemData itemData) {
        Activity activity = mCallerActivity.getParent();
        if (activity instanceof TabBrowserActivity) {
            AbstractTabCreateFactory createFactory = ((TabBrowserActivity) activity).getTabCreateFactory();
            if (createFactory instanceof CollectTabFactory) {
                ((CollectTabFactory) createFactory).getDelData(urlstr, isGif, itemData);
            }
        }
    }

    @Override
    public void startLoader() {
        // Skipped while the refresh handler has the state at 1, so rows are not rebuilt during its
        // completion call.
        if (isReportUserHistoryState == 0) {
            ArrayList<AbstractListItemData> retList = new ArrayList<AbstractListItemData>();
            List<FavorItem> items = HistoryDBUtil.getHistoryDB4Local(mCallerActivity, getUserId(), xtype);
            if (items != null && items.size() > 0) {
                // For music, a sequence-play row built from every history item comes first. Then
                // comes one CollectItemData per entry and a final floating-bottom row: three music
                // entries give five rows, and three of another type give four.
                if (xtype.equals("music")) {
                    mListItems.clear();
                    for (FavorItem item : items) {
                        mListItems.add(item.item);
                    }
                    sequencePlayMusicItem = new SequencePlayMusicItem(mCallerActivity, MusicUtil.listToArray(mListItems));
                    retList.add(sequencePlayMusicItem);
                }
                for (FavorItem item : items) {
                    retList.add(new CollectItemData(mCallerActivity, this, item, xtype, viewDrawableLoader));
                }
                retList.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
            } else {
                // With no entries, the empty message is shown and an empty list is still delivered
                // to the listener.
                showErrorMsg();
            }

            // Remembers whether rows exist, so onActivityResume can restore the delete button
            // after a pause.
            isLoadedFinsh = items != null && items.size() > 0;
            if (!isPause) {
                setTabFactoryEditorViewState(items != null && items.size() > 0 ? true : false);
            }
            // Every row is tagged with this list's component info before it reaches the listener,
            // which gets null as its second argument.
            Utils.setListUniComponentInfo(retList, getUniComponentInfo());
            mListener.onListItemReady(retList, null);
        }
    }

    public void showErrorMsg() {
        // Types other than the five listed keep this empty message.
        String nullMsg = "";
        if ("music".equals(xtype)) {
            nullMsg = mCallerActivity.getString(R.string.history_music_null_data_tv);
        } else if ("read".equals(xtype)) {
            nullMsg = mCallerActivity.getString(R.string.history_read_null_data_tv);
        } else if ("comic".equals(xtype)) {
            nullMsg = mCallerActivity.getString(R.string.history_comic_null_data_tv);
        } else if ("cartoon".equals(xtype)) {
            nullMsg = mCallerActivity.getString(R.string.history_cartoon_null_data_tv);
        } else if ("video".equals(xtype)) {
            nullMsg = mCallerActivity.getString(R.string.history_video_null_data_tv);
        }
        NullDataItem dataItem = new NullDataItem(mCallerActivity);
        dataItem.setStrNullDataTv(nullMsg);
        ((ListBrowserActivity) mCallerActivity).showErrorMsg(dataItem);
    }

    /**
     * Uses the token's msisdn as the user id; without a token it returns null, and that null is
     * passed straight to the history database queries.
     */
    public String getUserId() {
        TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
        String userId = null;
        if (tokenInfo != null) {
            userId = tokenInfo.msisdn;
        }
        return userId;
    }

    @Override
    public void onActivityResume() {
        // The delete button is shown only when the last load produced rows and setEditState has
        // not flagged the list as having no data.
        setTabFactoryEditorViewState(isLoadedFinsh && !isNoData);
        isPause = false;
    }

    public void setEditState(boolean isNoData) {
        this.isNoData = isNoData;
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        isPause = true;

        // Reports an event with code 4 spanning the base class's resume and pause times, using the
        // refer module id as both page and target.
        MiguEvent.Builder b = new MiguEvent.Builder(mCallerActivity);
        b.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
                .setTarget(IntentUtil.getReferModuleId(mCallerActivity))
                .setEvent(4).setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        b.build().report();
    }

    @Override
    public void onActivityDestroy() {
        if (synHistoryResultReceiver != null) {
            mCallerActivity.unregisterReceiver(synHistoryResultReceiver);
        }
        if (CompareUtil.compareString(xtype, "music")) {
            UILogic.getInstance().setMusicRankHandler(null);
        }
    }

    private void setTabFactoryEditorViewState(final boolean isVisibility) {
        // Posted to the UI thread, so the button can be toggled from any thread, and after the
        // tab screen has made its title bar: the first tab loads while the tab screen is created.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                AbstractTabCreateFactory createFactory = getTabFactory();
                if (createFactory != null && createFactory instanceof CollectTabFactory) { //删除按钮
                    ((CollectTabFactory) createFactory).setTextViewDelVisible(isVisibility);
                }
            }
        });
    }

    /**
     * Returns null unless the hosting parent is a TabBrowserActivity.
     */
    private AbstractTabCreateFactory getTabFactory() {
        Activity activity = mCallerActivity.getParent();
        AbstractTabCreateFactory createFactory = null;
        if (activity instanceof TabBrowserActivity) {
            createFactory = ((TabBrowserActivity) activity).getTabCreateFactory();
        }
        return createFactory;
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    @Override
    public ErrorInfo checkErrorIfOccured() {
        return mErrorInfo;
    }

    @Override
    public void onRefresh() {
        // Fetches the local history not yet uploaded for this type and user, so it can be reported
        // before the list is reloaded.
        ReportHistoryInfo rinfo = HistoryDBUtil.getHistoryDB4Upload(mCallerActivity, xtype, getUserId());
        // Runs on the main looper whatever thread onRefresh is on. Each message briefly opens the
        // gate in onRefreshComplete and then closes it again.
        Handler setListAdapterHandler = new Handler(mCallerActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                isReportUserHistoryState = 1;
                HistoryDataFactory.this.onRefreshComplete(true);
                isReportUserHistoryState = 0;
            }

        };
        
        // With pending entries, completion waits for HistoryRecodeUtil to message the handler.
        // Otherwise the handler is messaged after a fixed 250 ms delay.
        if (rinfo != null && rinfo.positems != null && rinfo.positems.length > 0) {
            new HistoryRecodeUtil(mCallerActivity, setListAdapterHandler).reportUserHistory(rinfo);
            super.onRefresh();
        } else {
            super.onRefresh();
            setListAdapterHandler.sendEmptyMessageDelayed(0, 250);
        }
    }
    
    @Override
    public void onRefreshComplete(boolean isSuccess) {
        // Calls that arrive while the state is 0 are dropped, so the refresh spinner ends only
        // through the handler above.
        if (this.isReportUserHistoryState == 1) {
            super.onRefreshComplete(isSuccess);
        }
    }
    
    public List<Item> getMusicItems() {
        return mListItems;
    }

    /**
     * Removes every item whose contentid equals urlstr, duplicates included, then re-feeds what
     * remains to the sequence-play row. A null urlstr or a non-music type changes nothing.
     */
    public void removeMusicItemList(String urlstr) {
        if (urlstr == null) {
            return;
        }
        if (xtype.equals("music")) {
            List<Item> items = new ArrayList<Item>();
            for (Item item : mListItems) {
                if (CompareUtil.compareString(urlstr, item.contentid)) {
                    items.add(item);
                }
            }
            mListItems.removeAll(items);
            sequencePlayMusicItem.setItems(MusicUtil.listToArray(mListItems));
        }
    }

    /**
     * Only the music list has this row; for other types the call does nothing.
     */
    public void removeSequencePlayMusicItem() {
        if (TextUtils.equals(xtype, "music") && sequencePlayMusicItem != null) {
            ((ListBrowserActivity) mCallerActivity).removeListItem(sequencePlayMusicItem);
        }
    }

    /**
     * Scans the adapter and returns early if a sequence-play row is already present. Otherwise it
     * inserts the row at position 0, so repeated calls never add a second copy.
     */
    public void addSequencePlayMusicItemToFirstItem() {
        if (TextUtils.equals(xtype, "music") && sequencePlayMusicItem != null) {
            ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
            ListAdapter adapter = listView.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object object = adapter.getItem(i);
                if (object != null && object instanceof AbstractListItemData) {
                    AbstractListItemData itemData = (AbstractListItemData) object;
                    if (itemData instanceof SequencePlayMusicItem) {
                        return;
                    }
                }
            }
            ((ListBrowserActivity) mCallerActivity).addListItem(sequencePlayMusicItem, 0);
        }
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        // The same fixed component info is attached to every row by startLoader.
        return new UniComponentInfo(819, "历史记录列表", "");
    }
}
