/*
 * Shows the songs of a playlist that are not yet downloaded, lets the user tick rows, and sends
 * the ticked songs to order verification for downloading. The launch intent carries the song list
 * and a title. onActivityCreate reads them back and binds the header and bottom bar, and readItems
 * filters the songs and wraps them into rows. Rows call addMusicDownloadData to keep mSaveItems up
 * to date, and that map drives the select-all label and the bottom button. Pressing the bottom
 * button rewrites each ticked item's order URL and starts the order check. The callbacks count the
 * replies and close the activity once every ticked song has answered.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.music.itemdata.MusicPlayListDetailListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elmero.music.core.PlayLogic;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.NoTitleBar;
import elmero.util.CompareUtil;
import elmero.util.ThreadUtil;

/**
 * 歌单列表详情
 */
public class MusicPlayListDetailDowloadFactory extends AbstractMemListDataFactory implements View.OnClickListener
{
    /**
     * Extras read from the launching intent in onActivityCreate; null until then.
     */
    protected Bundle bundle;
    public static final String LIST_ITEM_KEY = "listItems";
    public static final String TITLE_NAME = "titleName";
    public static final String SONGMENUDATA = "";
    /**
     * Full song list from the intent, before downloaded songs are filtered out; itemClick queues
     * playback from this list, so it also covers songs not shown as rows.
     */
    protected List<Item> mListItems;
    /**
     * Ticked songs keyed by contentid; the LinkedHashMap keeps tick order for the array sent to
     * ordering, and its size drives the bottom button and the select-all label.
     */
    protected Map<String, Item> mSaveItems;
    String titleName;
    ImageButton imagebutton_back;
    ImageButton imagebutton_del;
    protected TextView textview_del;
    TextView downloading_tv_title;
    TextView download_cacle_tv;
    View download_include_bottom_del_view;
    TextView download_bottom_allcheck_tv;
    protected TextView download_bottom_del_tv;
    /**
     * Label shown on the bottom button when nothing is ticked; set in onActivityCreate before
     * initView applies it.
     */
    protected String bottomDelTv = "";
    /**
     * String resource formatted with the ticked count while at least one song is ticked.
     */
    protected int resId = 0;
    /**
     * Zero means leaving edit mode returns to browsing; any other value makes leaving edit mode
     * finish the activity and hides the back button while editing.
     */
    protected int pageType = 0;

    /**
     * Registered with UILogic in onActivityCreate and removed in onActivityDestroy; any message
     * just redraws the list.
     */
    Handler UIHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            refreshUI();
        }
    };

    /**
     * The items and title go in as extras under LIST_ITEM_KEY and TITLE_NAME, which
     * onActivityCreate reads back; the list browser is told to use this factory and
     * MyListItemCreator, with no title bar and the download layout.
     */
    public static Intent getLaunchIntent(Context context, ArrayList<Item> items, String titleName)
    {
        Intent intent = ListBrowserActivity.getLaunchMeIntentExt(context, null, null, MusicPlayListDetailDowloadFactory.class.getName(),
                MyListItemCreator.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(LIST_ITEM_KEY, items);
        bundle.putString(TITLE_NAME, titleName);
        intent.putExtras(bundle);

        IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
        IntentUtil.setLayoutID(intent, R.layout.download_multisedeploy_layout);
        return intent;
    }

    /**
     * Rows handed to the list: one per undownloaded song plus one trailing float-bottom item, so
     * the song row count is size minus one.
     */
    protected List<AbstractListItemData> dataListItems = new ArrayList<AbstractListItemData>();

    /** 去除已下载音乐弹框提示 */
    boolean isToastFilter = false;

    /** 恢复时是否显示悬浮窗 */
    boolean isShowFloatWindow = true;

    public MusicPlayListDetailDowloadFactory(Activity callerActivity, Collection listItems)
    {
        super(callerActivity, listItems);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        // Requires the extras set by getLaunchIntent, and initView requires the views of the
        // layout set there.
        bundle = mCallerActivity.getIntent().getExtras();
        mListItems = bundle.getParcelableArrayList(LIST_ITEM_KEY);
        titleName = bundle.getString(TITLE_NAME, "");

        // Created here, so addMusicDownloadData and setBottomDelTvView depend on onActivityCreate
        // having run.
        mSaveItems = new LinkedHashMap<String, Item>();
        bottomDelTv = "下载";
        resId = R.string.musicplaylist_downloaded_count_num;

        initListView();
        initView();
        UILogic.getInstance().addHandler(UIHandler);
    }

    /**
     * Both player states lead to the same list refresh, so any UI message redraws the rows.
     */
    private void refreshUI()
    {
        switch (MusicStauts.getInstance(this.mCallerActivity.getApplicationContext()).getPlayerStatus()) {
        case Playing:
            ((ListBrowserActivity) this.mCallerActivity).notifyDataSetChanged();
            break;
        default:
            ((ListBrowserActivity) this.mCallerActivity).notifyDataSetChanged();
            break;
        }
    }

    private void initListView()
    {
        // Any failure finding or styling the list view is ignored, leaving its default look.
        try {
            ListView listView = (ListView) mCallerActivity.findViewById(android.R.id.list);

            listView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
            listView.setVerticalScrollBarEnabled(false);
        } catch (Exception e) {

        }

    }

    private void initView() {
        // Header and bottom-bar clicks all route to onClick; the edit toggle starts hidden, and
        // addChildItem triggers it in code rather than the user tapping it.
        mCallerActivity.findViewById(R.id.donload_linearlayout_view).setVisibility(View.GONE);
        imagebutton_back = (ImageButton) mCallerActivity.findViewById(R.id.imagebutton_back);
        imagebutton_back.setOnClickListener(this);
        imagebutton_del = (ImageButton) mCallerActivity.findViewById(R.id.imagebutton_del);
        imagebutton_del.setOnClickListener(this);
        download_cacle_tv = (TextView) mCallerActivity.findViewById(R.id.download_cacle_tv);
        download_cacle_tv.setOnClickListener(this);
        textview_del = (TextView) mCallerActivity.findViewById(R.id.textview_del);
        textview_del.setOnClickListener(this);
        textview_del.setVisibility(View.GONE);
        download_include_bottom_del_view = mCallerActivity.findViewById(R.id.download_include_bottom_del_view);
        download_bottom_allcheck_tv = (TextView) mCallerActivity.findViewById(R.id.download_bottom_allcheck_tv);
        download_bottom_allcheck_tv.setOnClickListener(this);
        download_bottom_del_tv = (TextView) mCallerActivity.findViewById(R.id.download_bottom_del_tv);
        download_bottom_del_tv.setOnClickListener(this);
        download_bottom_del_tv.setText(bottomDelTv + "");
        downloading_tv_title = (TextView) mCallerActivity.findViewById(R.id.downloading_tv_title);
        downloading_tv_title.setText(titleName + "");
    }

    /**
     * Returns an empty collection, so every row comes from readItems.
     */
    public static class MyListItemCreator extends AbstractListItemCreator
    {
        public MyListItemCreator(Activity context) {
            super(context);
        }

        @Override
        public Collection createListItems()
        {
            return new ArrayList<AbstractListItemData>();
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    @Override
    public List<AbstractListItemData> readItems() {

        // An empty or missing list leaves dataListItems empty, with no bottom item and no toast.
        if (mListItems != null && mListItems.size() > 0) {
            addChildItem(filteDownloadMusic(mListItems));
        }

        return dataListItems;
    }

    /**
     * 去除已下载的歌曲
     */
    private List<Item> filteDownloadMusic(List<Item> listItems) {
        List<Item> downLists = new ArrayList<Item>();
        for (Item item : listItems) {

            // Items with an empty contentid are dropped without setting the toast flag, while
            // downloaded ones are dropped and set it; four items with one downloaded and one
            // lacking contentid give two rows plus the toast.
            if (!TextUtils.isEmpty(item.contentid)) {
                if (MusicUtil.isMusicDownloaded(mCallerActivity, item.contentid, item.orderurl)) {
                    isToastFilter = true;
                    continue;
                }
                else {
                    downLists.add(item);
                }
            }
        }

        return downLists;
    }

    protected void addChildItem(List<Item> listItems) {

        final int size = listItems.size();
        int i = 0;
        for (Item content : listItems) {
            MusicPlayListDetailListItem mlsItem = new MusicPlayListDetailListItem(mCallerActivity, content);
            mlsItem.setAbsDataFactory(this);
            mlsItem.setCheckBoxVisible(true);
            dataListItems.add(mlsItem);
            // Only the last song row hides its divider; with 3 songs that is the row at i 2.
            if (i == size - 1) {
                mlsItem.isVisibleLine(false);
            }
            i++;
        }

        // Added after all song rows; setCheckBoxState skips it because it is not a song row.
        MusicFloatBottomItem mfBottomItem = new MusicFloatBottomItem();
        dataListItems.add(mfBottomItem.getMusicFloatBottomItem(mCallerActivity));

        // runOnUiThread posts this block when readItems runs off the main thread and runs it at
        // once on it.
        mCallerActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (isToastFilter) {
                    ToastUtil.showCommonToast(mCallerActivity, "" + mCallerActivity.getString(R.string.filter_download_music_tv), 1000);
                }

                setBottomDelTvView();
                // Programmatic tap on the edit toggle: with pageType 0 it enters edit mode if the
                // label reads 编辑 and returns to browsing otherwise, so the starting state follows
                // the label from the layout.
                onClick(textview_del);

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Back closes the activity and is still passed on to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mCallerActivity.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResume() {
        // While the float window is meant to stay hidden, in edit mode or after ordering, the base
        // resume step is skipped.
        if (isShowFloatWindow) {
            super.onActivityResume();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.imagebutton_back:
            mCallerActivity.finish();
            break;
        case R.id.textview_del:
            // 编辑 means browsing, so this switches to edit mode with checkboxes, shows the bottom
            // bar and removes the float window.
            if (textview_del.getText().equals("编辑")) {
                setDelViewState(false, false);
                PlayLogic.getInstance(mCallerActivity).clearFloatWindonView();
                isShowFloatWindow = false;
            }
            else {
                // Leaving edit mode: a non-zero pageType closes the page, otherwise the list
                // returns to browsing and the float window comes back.
                if (pageType != 0) {
                    mCallerActivity.finish();
                }
                else {
                    setDelViewState(true, false);
                    PlayLogic.getInstance(mCallerActivity).showFloatWindonView();
                    isShowFloatWindow = true;
                }
            }

            break;
        case R.id.download_bottom_allcheck_tv:

            // Label 全选 ticks every row and any other label unticks them; both keep edit mode.
            if (CompareUtil.compareString(download_bottom_allcheck_tv.getText().toString(), "全选")) {
                setDelViewState(false, true);
            }
            else {
                setDelViewState(false, false);
            }

            break;
        case R.id.download_bottom_del_tv: {
            Item[] lists = MusicUtil.mapToArray(mSaveItems);

            // Nothing is sent when no song is ticked, a state in which setBottomDelTvView has
            // already disabled the button.
            if (lists != null && lists.length > 0) {
                // Rewrites orderurl on the ticked Item objects themselves before they are passed
                // to ordering.
                setOrderUrlType(lists);
                new OrderVerifier(mCallerActivity).ensureOrder4Downloading(0, lists, orderResultHandler);
                isShowFloatWindow = false;
            }
            break;
        }
        }

    }

    /**
     * Every reply, success or failure, raises addCount, and only successes raise
     * addSuccesDownloadListNum.
     */
    OrderResultHandler orderResultHandler = new OrderResultHandler()
    {
        @Override
        public void onOrderSuccess(Bundle data) {
            addCount++;
            addSuccesDownloadListNum++;
            ToastAddDownloadListNum();
        }

        @Override
        public void onOrderFail(Bundle data) {
            addCount++;
            ToastAddDownloadListNum();
        }
    };
    /**
     * Never reset, since the activity finishes once all replies have arrived.
     */
    int addCount = 0;
    int addSuccesDownloadListNum = 0;

    /**
     * 加入下载列表提示
     */
    private void ToastAddDownloadListNum() {
        // Finishes on the last reply: with 3 ticked songs of which 2 succeed, the third reply
        // shows a toast with 2 and closes the page; this needs mSaveItems to stay unchanged while
        // replies come in.
        if (addCount == mSaveItems.size()) {
            ToastUtil.showCommonToast(mCallerActivity, mCallerActivity.getString(R.string.msuci_add_downloaded_list_count_num,
                    addSuccesDownloadListNum), 1000);
            mCallerActivity.finish();
        }
    }

    /**
     * 设置订购的type
     */
    private void setOrderUrlType(Item[] lists) {
        for (Item item : lists) {
            // Each order URL goes through Utils.orderurlToDownloadurl with "0" as the type.
            item.orderurl = Utils.orderurlToDownloadurl(item.orderurl, "0");
        }
    }

    /**
     * Called by rows when ticked or unticked; a repeated tick, or an untick of a key not in the
     * map, leaves the map unchanged.
     */
    public void addMusicDownloadData(Item item, boolean isSelect) {
        if (isSelect) {
            if (mSaveItems.get(item.contentid) == null) {
                mSaveItems.put(item.contentid, item);
            }
        }
        else {
            if (mSaveItems.get(item.contentid) != null) {
                mSaveItems.remove(item.contentid);
            }
        }

        // dataListItems also holds the bottom item, so minus one is the song count: with 5 songs,
        // ticking the fifth switches the label to 全不选.
        if (mSaveItems.size() == dataListItems.size() - 1) {
            download_bottom_allcheck_tv.setText("全不选");
        }
        else {
            // Unticking any row after all were ticked puts the label back to 全选; any other label
            // is left as it is.
            if (CompareUtil.compareString(download_bottom_allcheck_tv.getText().toString(), "全不选")) {
                download_bottom_allcheck_tv.setText("全选");
            }
        }

        setBottomDelTvView();
    }

    /**
     * 所有的列表项点击事件，播放音乐
     */
    public void itemClick(final Item curItem)
    {
        // Playback starts off the UI thread with the tapped song and the full unfiltered list as
        // the queue.
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                MusicUtil.sequencePlayMusic(mCallerActivity, curItem, MusicUtil.listToArray(mListItems));
            }
        });
    }

    /**
     * isDel true is browsing (checkboxes hidden, bottom bar gone, pink 编辑 label) and false is edit
     * mode (checkboxes and bottom bar shown, gray 取消 label); isAllCheck goes to every song row's
     * setAllCheck.
     */
    protected void setDelViewState(boolean isDel, boolean isAllCheck) {

        ListBrowserActivity mListBrowserActivity = (ListBrowserActivity) mCallerActivity;
        if (mListBrowserActivity instanceof ListBrowserActivity) {
            setCheckBoxState(mListBrowserActivity, !isDel, isAllCheck);
        }
        download_include_bottom_del_view.setVisibility(isDel ? View.GONE : View.VISIBLE);
        textview_del.setText(isDel ? "编辑" : "取消");
        textview_del.setTextColor(isDel ? 0xffef66ad : 0xff999999);

        if (pageType != 0) {
            imagebutton_back.setVisibility(!isDel ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 设置删除和下载按钮状态
     */
    protected void setBottomDelTvView() {
        // With 3 ticked, the button shows resId formatted with 3, in pink and enabled; with none
        // it shows bottomDelTv, in gray and disabled.
        download_bottom_del_tv.setText(mSaveItems.size() > 0 ? mCallerActivity.getString(resId, mSaveItems.size()) : bottomDelTv);
        download_bottom_del_tv.setTextColor(mSaveItems.size() > 0 ? 0xffff4a8c : 0xff9a9691);
        download_bottom_del_tv.setEnabled(mSaveItems.size() > 0 ? true : false);
    }

    private void setCheckBoxState(ListBrowserActivity listBrowserActivity, boolean isVisible, boolean allCheck) {

        // Walks the adapter rather than dataListItems and changes only song rows, then redraws
        // once at the end.
        ListAdapter items = listBrowserActivity.getListAdapter();
        if (items != null) {
            for (int i = 0; i < items.getCount(); i++) {
                Object obj = items.getItem(i);
                if (obj != null && obj instanceof AbstractListItemData) {
                    AbstractListItemData item = (AbstractListItemData) obj;
                    if (item instanceof MusicPlayListDetailListItem) {
                        ((MusicPlayListDetailListItem) item).setCheckBoxVisible(isVisible);
                        ((MusicPlayListDetailListItem) item).setAllCheck(allCheck);
                    }
                }
            }
            listBrowserActivity.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Undoes the addHandler call from onActivityCreate.
        UILogic.getInstance().removeHandler(UIHandler);
    }
}
