/*
 * Shows a list of download entries passed in the launch intent and lets the user select entries
 * and delete them. onActivityCreate reads the parcelable list into list and sorts it by
 * mDownloadTag, ascending. readItems then turns it into a spacer plus one
 * DownloadMultisetDeployItemData per entry, held in mAllDownloadItems. onClick and setDelViewState
 * switch between browse mode and edit mode, and rows report their check changes through getDelData
 * into delLists. The bottom delete button removes the selected entries from the rows and from
 * list, then queues deletion of the downloads on a worker thread. The registered progress receiver
 * appends newly finished downloads whose item type and content id match the first entry.
 */
package cn.zendarel.miguhui.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.widget.NoTitleBar;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.ThreadUtil;

public class DownloadMultisetDeployFactory extends AbstractMemListDataFactory implements DownloadProgressStdReceiver.UpdateProgressListener, View.OnClickListener {

    public static final int TYPE_COMIC = 8;
    public static final int TYPE_VIDEO = 6;
    public static final int TYPE_CARTOON = 7;
    /**
     * Extras key for the parcelable entry list; getLaunchIntent writes it and onActivityCreate
     * reads it back.
     */
    public static String multisetDeploy = "multisetDeploy";
    /**
     * Rows handed to the list; readItems and addChildItem fill it, and the removeChild overloads
     * shrink it.
     */
    List<AbstractListItemData> mAllDownloadItems = new ArrayList<AbstractListItemData>();
    private DownloadProgressStdReceiver mDownloadProgressReceiver = null;
    /**
     * updateProgress ignores any progress whose mDownType differs from this value.
     */
    protected int mFilterDownloadType = 0;
    ImageButton imagebutton_back;
    ImageButton imagebutton_del;
    View download_include_bottom_del_view;
    TextView download_cacle_tv;
    private TextView textview_del;
    TextView downloading_tv_title;

    TextView download_bottom_allcheck_tv;
    TextView download_bottom_del_tv;

    public DownloadMultisetDeployFactory(Activity callerActivity, Collection eachObj) {
        super(callerActivity, eachObj);
        // The receiver only delivers between its registration in onActivityCreate and its
        // unregistration in onActivityDestroy.
        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
    }

    /**
     * The screen draws its own header with back and edit controls, so the intent sets NoTitleBar
     * and a custom layout along with the entry list.
     */
    public static Intent getLaunchIntent(ArrayList<DownloadProgressData> prgDatas, Context context) {
        Intent intent = ListBrowserActivity.getLaunchMeIntentExt(context, null, null,
                DownloadMultisetDeployFactory.class.getName(), MyListItemCreator.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(multisetDeploy, prgDatas);
        intent.putExtras(bundle);
        IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
        IntentUtil.setLayoutID(intent, R.layout.download_multisedeploy_layout);
        return intent;
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The receiver is registered before list is assigned; isNeedSelfData returns early while
        // list is null, so an early update is dropped and does not fail.
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        // Expects an intent built by getLaunchIntent, because the entries come only from its
        // extras bundle.
        list = mCallerActivity.getIntent().getExtras().getParcelableArrayList(multisetDeploy);
        delLists = new ArrayList<DownloadProgressData>();
        // The ascending mDownloadTag order matters: the header title and isNeedSelfData both read
        // list.get(0), and isNeedSelfData sorts again after it appends an entry.
        Utils.sortList(list, "mDownloadTag", "ASC");
        initListView();

        initView();
    }

    public void onActivityDestroy() {
        super.onActivityDestroy();
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
    }

    private void initListView() {
        try {
            ListView listView = (ListView) mCallerActivity.findViewById(android.R.id.list);
            listView.setBackgroundColor(0xffffff);
            listView.setSelector(R.drawable.item_background);
            new ColorDrawable(0xe5e5e5);
            listView.setVerticalScrollBarEnabled(false);

        } catch (Exception e) {
        }
    }

    private void initView() {
        mCallerActivity.findViewById(R.id.donload_linearlayout_view).setVisibility(View.GONE);
        imagebutton_back = (ImageButton) mCallerActivity.findViewById(R.id.imagebutton_back);
        imagebutton_back.setOnClickListener(this);
        imagebutton_del = (ImageButton) mCallerActivity.findViewById(R.id.imagebutton_del);
        imagebutton_del.setOnClickListener(this);
        // Every clickable view registered here sends its clicks to onClick, which branches on the
        // view id.
        download_cacle_tv = (TextView) mCallerActivity.findViewById(R.id.download_cacle_tv);// 取消编辑状态后的隐藏
        download_cacle_tv.setOnClickListener(this);
        textview_del = (TextView) mCallerActivity.findViewById(R.id.textview_del);
        textview_del.setOnClickListener(this);

        download_include_bottom_del_view = mCallerActivity.findViewById(R.id.download_include_bottom_del_view);
        download_bottom_allcheck_tv = (TextView) mCallerActivity.findViewById(R.id.download_bottom_allcheck_tv);
        download_bottom_allcheck_tv.setOnClickListener(this);
        download_bottom_del_tv = (TextView) mCallerActivity.findViewById(R.id.download_bottom_del_tv);
        download_bottom_del_tv.setOnClickListener(this);
        downloading_tv_title = (TextView) mCallerActivity.findViewById(R.id.downloading_tv_title);

        String title = "";
        if (list != null && list.size() > 0) {
            DownloadProgressData progressData = list.get(0);
            title = progressData.getFileName(progressData.mDownloadTag);
            try {
                // The title is cut at the first "[", so "Name[02]" becomes "Name"; with no "[",
                // indexOf returns -1, substring throws, the exception is caught, and the full file
                // name stays.
                title = title.substring(0, title.indexOf("["));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        downloading_tv_title.setText(title);
    }

    /**
     * Source entries behind the rows; delAlreadDownloaded removes from it and isNeedSelfData
     * appends to it.
     */
    List<DownloadProgressData> list;

    public List<AbstractListItemData> readItems() {
        AspLog.d("LOG", "readItems----->>>>>>:");
        if (mAllDownloadItems == null) {
            mAllDownloadItems = new ArrayList<AbstractListItemData>();
        }
        // The spacer comes first, so mAllDownloadItems holds one more element than list; item
        // counts therefore use list.size(), not the row count.
        mAllDownloadItems.add(new SpaceItem(mCallerActivity, null, 10.0F, false));
        if (list != null && list.size() > 0) {
            addChildItem(list);
        }
        return mAllDownloadItems;
    }

    private void addChildItem(List<DownloadProgressData> datas) {
        for (int i = 0; i < datas.size(); i++) {
            DownloadMultisetDeployItemData itemData = new DownloadMultisetDeployItemData(this, mCallerActivity, datas.get(i));
            if (mAllDownloadItems == null) {
                mAllDownloadItems = new ArrayList<AbstractListItemData>();
            }
            // Only the last entry loses its divider; with three entries, only index 2 gets
            // setShowSplit(false).
            if (i == datas.size() - 1) {
                itemData.setShowSplit(false);
            }
            mAllDownloadItems.add(itemData);
        }
    }

    public PageInfo getPageInfo() {
        return null;
    }

    /**
     * Returns an empty collection, so it contributes no rows of its own.
     */
    public static class MyListItemCreator extends AbstractListItemCreator {

        public MyListItemCreator(Activity callerActivity) {
            super(callerActivity);
        }

        public Collection createListItems() {
            return new ArrayList<AbstractListItemData>();
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imagebutton_back:
            mCallerActivity.finish();
            break;
        case R.id.imagebutton_del:
            // With no entries left, edit mode is not entered.
            if (getCurrentFactoryItemNum() == 0) {
                return;
            }
            setDelViewState(false, false);
            break;
        case R.id.textview_del:
            // The label text also stores the mode: "编辑" means browse mode and "取消" means edit
            // mode, as set in setDelViewState.
            if (textview_del.getText().equals("编辑")) {
                if (getCurrentFactoryItemNum() == 0) {
                    return;
                }
                setDelViewState(false, false);
            } else {
                setDelViewState(true, false);
            }
            break;

        case R.id.download_cacle_tv:
            setDelViewState(true, false);
            break;

        case R.id.download_bottom_allcheck_tv:
            // Pressing "全选" checks every row and stays in edit mode; any other label clears every
            // check and also stays in edit mode.
            if (CompareUtil.compareString(download_bottom_allcheck_tv.getText().toString(), "全选")) {
                setDelViewState(false, true);
            } else {
                setDelViewState(false, false);
            }
            break;
        case R.id.download_bottom_del_tv:
            // delLists holds the checked entries; after deletion, setDownloadCacleState leaves
            // edit mode only when list has become empty.
            delAlreadDownloaded(delLists);
            setDownloadCacleState();
            break;
        default:
            break;
        }

    }

    /**
     * 初始化差别界面状态(删除界面、下载界面)
     * 
     * @param ischecked
     *            true为浏览状态，false为编辑状态
     * @param isAllChecked
     *            是否全选
     */
    private void setDelViewState(boolean ischecked, boolean isAllChecked) {
        // ischecked true gives browse mode, with checkboxes hidden, back shown, the bottom bar
        // gone and the label "编辑". False gives edit mode, with checkboxes shown, back hidden, the
        // bottom bar visible and the label "取消".
        ListBrowserActivity tempListBrowserActivity = (ListBrowserActivity) mCallerActivity;
        if (tempListBrowserActivity instanceof ListBrowserActivity) {
            setCheckBoxState(tempListBrowserActivity, !ischecked, isAllChecked);
            imagebutton_back.setVisibility(ischecked ? View.VISIBLE : View.INVISIBLE);
        }
        download_include_bottom_del_view.setVisibility(ischecked ? View.GONE : View.VISIBLE);
        textview_del.setText(ischecked ? "编辑" : "取消");
        textview_del.setTextColor(ischecked ? 0xffef66ad : 0xff999999);
    }

    /**
     * 设置编辑状态是否可用
     * 
     * @param isenable
     */
    public void setTextViewDelVisible(boolean isenable) {
        textview_del.setVisibility(isenable ? View.VISIBLE : View.INVISIBLE);
    }

    /** 选中或取消 */
    private void setCheckBoxState(ListBrowserActivity tempListBrowserActivity, boolean isVisible, boolean isAllCheck) {
        // Rows that are not deploy items, such as the spacer, are skipped; each deploy row gets
        // the visibility and all-check flags, then a single notifyDataSetChanged redraws the list.
        ListAdapter listAdapter = tempListBrowserActivity.getListAdapter();
        if (listAdapter == null)
            return;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            Object tempObject = listAdapter.getItem(i);
            if (tempObject == null || !(tempObject instanceof AbstractListItemData))
                continue;
            AbstractListItemData tempAbstractListItemData = (AbstractListItemData) tempObject;
            if (tempAbstractListItemData instanceof DownloadMultisetDeployItemData) {
                ((DownloadMultisetDeployItemData) tempAbstractListItemData).setCheckBoxVisible(isVisible);
                ((DownloadMultisetDeployItemData) tempAbstractListItemData).setAllCheck(isAllCheck);
            }
        }
        tempListBrowserActivity.notifyDataSetChanged();
    }

    /** 获取要删除的记录集合 */
    public void getDelData(DownloadProgressData prgdata, boolean isCheck) {
        // Checked entries are kept unique by mOrderUrl: the scan sets isAdd once any match is
        // found. Unchecking removes the entry by equals on the object passed in.
        AspLog.d("LOG", "prgdata.mOrderUrl:" + prgdata.mOrderUrl);
        if (isCheck) {
            boolean isAdd = false;
            for (DownloadProgressData tempDownloadProgressData : delLists) {
                isAdd = (tempDownloadProgressData != null && CompareUtil.compareString(tempDownloadProgressData.mOrderUrl, prgdata.mOrderUrl)) ? true : isAdd;
            }
            if (!isAdd) {
                delLists.add(prgdata);
            }
        } else {
            delLists.remove(prgdata);
        }
        // With three entries, checking the third makes the size 3 and the label "全不选"; unchecking
        // one then gives 2 and turns the label back to "全选".
        if (delLists.size() == getCurrentFactoryItemNum()) {
            download_bottom_allcheck_tv.setText("全不选");
        } else if (CompareUtil.compareString(download_bottom_allcheck_tv.getText().toString(), "全不选")) {
            download_bottom_allcheck_tv.setText("全选");
        }
        setBottomDelTvView();

    }

    List<DownloadProgressData> delLists;

    private void setBottomDelTvView() {
        // The button shows a formatted count and is enabled only when at least one entry is
        // selected; otherwise it shows "删除" and is disabled.
        download_bottom_del_tv.setText(delLists.size() > 0 ? mCallerActivity.getString(R.string.downloaded_del_count_num, delLists.size()) : "删除");
        download_bottom_del_tv.setTextColor(delLists.size() > 0 ? 0xffff3b30 : 0xff9a9691);
        download_bottom_del_tv.setEnabled(delLists.size() > 0 ? true : false);
    }

    /**
     * 选择删除时设置是否是编辑还是下载状态
     */
    private void setDownloadCacleState() {
        // Acts only once every entry has been deleted: it hides the edit control and returns to
        // browse mode.
        if (list.size() == 0) {
            setTextViewDelVisible(false);
            setDelViewState(true, false);
        }
    }

    /**
     * Counts source entries, not list rows, so the spacer row is excluded.
     */
    private int getCurrentFactoryItemNum() {
        return list.size();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode Back only leaves edit mode and consumes the key; otherwise it finishes the
        // activity and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (textview_del.getText().equals("取消")) {
                setDelViewState(true, false);
                return true;
            } else {
                mCallerActivity.finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void delAlreadDownloaded(List<DownloadProgressData> list) {
        // 删除的时候，先删除界面list，然后更新适配器
        for (DownloadProgressData temp : list) {
            if (temp != null) {
                removeChild(temp);
            }
        }
        this.list.removeAll(list);
        deleteDownloadDBData(list);
        ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
    }

    private void deleteDownloadDBData(final List<DownloadProgressData> liDatas) {
        // Deletion runs on a worker thread over a copy. The same collection, delLists here, is
        // cleared at once, and afterwards the delete button is refreshed on the UI thread.
        final List<DownloadProgressData> toDelete = new ArrayList<DownloadProgressData>(liDatas);
        liDatas.clear();
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                for (DownloadProgressData temp : toDelete) {
                    String url = temp.mOrderUrl;
                    // The download is keyed by mOrderUrl when it is an HTTP URL, otherwise by
                    // mDownloadUrl, together with mDownloadTag.
                    if (!Utils.isHttpUrl(url)) {
                        url = temp.mDownloadUrl;
                    }

                    DownloadUtils.deleteDownload(mCallerActivity, null, url, temp.mDownloadTag, true);
                }

                // By this point delLists has been emptied, so unless new checks arrived in the
                // meantime the button goes back to a disabled "删除".
                mCallerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBottomDelTvView();
                    }
                });
            }
        });
    }

    /**
     * Removes the first deploy row whose matcher accepts prgData. The break is required because
     * removing from the ArrayList inside a for-each loop would throw
     * ConcurrentModificationException on the next step.
     */
    public void removeChild(DownloadProgressData prgData) {
        if (mAllDownloadItems != null) {
            for (AbstractListItemData item : mAllDownloadItems) {
                if (item instanceof DownloadMultisetDeployItemData) {
                    DownloadMultisetDeployItemData deployItem = (DownloadMultisetDeployItemData) item;
                    if (deployItem.handleMyDownloadProgress(prgData)) {
                        removeChild(deployItem);
                        break;
                    }
                }
            }
        }
    }

    public void removeAllChildren() {
        if (mAllDownloadItems != null) {
            mAllDownloadItems.clear();
        }
    }

    /** 删除一条记录 */
    public void removeChild(AbstractListItemData data) {
        if (mAllDownloadItems != null) {
            mAllDownloadItems.remove(data);
        }
    }

    /**
     * Only finished downloads of the filter type reach isNeedSelfData.
     */
    public void updateProgress(DownloadProgressData progressData) {
        if (progressData.mDownType != mFilterDownloadType) {
            return;
        }
        if (progressData.mItemState == DownloadField.END) {
            isNeedSelfData(progressData);
        }

    }

    /**
     * A finished download belongs here when the item type and content id derived from its order
     * URL equal those derived from the first entry in list; with an empty list or a null first
     * entry, nothing is done.
     */
    private void isNeedSelfData(DownloadProgressData progressData) {
        String orderurl = progressData.mOrderUrl;
        final int itemtype = Utils.convertOrderType2ItemType(Utils.getOrderType(orderurl));
        final String contentid = Utils.getOrderContentId(orderurl);
        if (list == null || list.size() == 0) {
            return;
        }
        DownloadProgressData mdata = list.get(0);
        if (mdata == null) {
            return;
        }
        final int menuItemType = Utils.convertOrderType2ItemType(Utils.getOrderType(mdata.mOrderUrl));
        final String menuContentId = Utils.getOrderContentId(mdata.mOrderUrl);
        if (itemtype == menuItemType && CompareUtil.compareString(contentid, menuContentId)) {
            // If a row already matches this progress nothing changes. Otherwise the entry is
            // appended, list is re-sorted, and the rows are rebuilt and redrawn; with tags 1 and 3
            // shown, a finished tag 2 gives the order 1, 2, 3.
            if (!handleMyDownloadProgress(progressData)) {
                list.add(progressData);
                Utils.sortList(list, "mDownloadTag", "ASC");
                removeAllChildren();
                this.addChildItem(list);
                ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true at the first row that implements DownloadProgressMatcher and accepts prgData;
     * rows that do not implement the matcher are skipped.
     */
    private boolean handleMyDownloadProgress(DownloadProgressData prgData) {
        boolean ret = false;
        for (AbstractListItemData item : mAllDownloadItems) {
            if (item instanceof DownloadProgressStdReceiver.DownloadProgressMatcher
                    && ((DownloadProgressStdReceiver.DownloadProgressMatcher) item).handleMyDownloadProgress(prgData)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
