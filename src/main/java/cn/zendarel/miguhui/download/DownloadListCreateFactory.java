/*
 * Loads stored download records for one list screen and keeps that list in step with download
 * progress broadcasts and package status changes. An intent extra picks the group type: 0 shows
 * the in-progress group and 1 shows the finished group. startLoader queries records on a worker
 * thread, splits them by END state, and then rebuilds both group items on the UI thread, although
 * only the matching group is handed to the listener. After that, updateProgress moves, adds or
 * removes children as record states change, and the delete methods remove selected children at
 * once and delete their database records on a worker thread. Receivers are registered in
 * onActivityCreate and unregistered in onActivityDestroy.
 */
package cn.zendarel.miguhui.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.SequencePlayMusicItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.imageloader.IViewDrawableLoader;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractTabCreateFactory;
import elmero.uiframe.datafactory.AsyncExpandableListDataLoader;
import elmero.uiframe.item.AbstractExpandableListItemData;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.util.ThreadUtil;

/**
 * Serves as the asynchronous list loader, the progress receiver's listener and the package status
 * listener at once, so the loader, broadcasts and edit actions all change the same two group item
 * objects.
 */
public class DownloadListCreateFactory  extends AsyncExpandableListDataLoader
                                           implements DownloadProgressStdReceiver.UpdateProgressListener,
                                                      PkgStatusUpdateListener{
    
    public static final String TAG = "DownloadedListCreateFactory";
    private String mBaseUrl;

    private DownloadProgressStdReceiver mDownloadProgressReceiver = null;
    /**
     * Passed to the database query and compared with each broadcast's mDownType, so progress for
     * other download types is ignored; it stays 0 unless a subclass changes it.
     */
    protected int mFilterDownloadType = 0;
    
    //项组对象
    public DownloadGroupItemData mDownloadingGroupItem; 
    private DownloadGroupItemData mDownloadedGroupItem;
    private AbstractListItemData mErrorMsgItem;
    
    /**
     * Added to UILogic only for group type 1, and removed again on destroy; any message, whatever
     * its content, leads to refreshUI.
     */
    Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshUI();
        }
    };
    /**
     * Set by pause and cleared by resume; a background load that finishes while paused skips
     * updating the tab's delete control, and onActivityResume updates it instead.
     */
    private boolean isPause = false;
    
    /**
     * Stays -1 when the intent has no such extra; then neither group is created in the constructor
     * and every switch on the type falls to its default branch.
     */
    private int mGroupType = -1;
    private String mGroupTypeLabel;
    private IViewDrawableLoader mBitmapLoader;
    
    private AbstractListItemData.OnToggleListener mOnToggleListener;
    
    private ExpandableListView listview;
    /**
     * Creates only the group item that matches the intent's type; the other group stays null until
     * updateGroupData builds it on the first load.
     */
    public DownloadListCreateFactory(Activity activity,
            ExpandableListItemListener listener) {
        super(activity, listener);
        
        mGroupType = mCallerActivity.getIntent().getIntExtra("类型", -1);
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity);
        
        if (mGroupType == 0) {
            mGroupTypeLabel = "正在下载";
            mDownloadingGroupItem = new DownloadGroupItemData( mCallerActivity, mBitmapLoader,
                    mBaseUrl, mGroupTypeLabel, null, mGroupType, this);
        } else if(mGroupType == 1){
            mGroupTypeLabel = "已下载";
            mDownloadedGroupItem = new DownloadGroupItemData( mCallerActivity, mBitmapLoader,
                    mBaseUrl, mGroupTypeLabel, null, mGroupType, this);
        }
        
        mErrorMsgItem = new NonListItemData( mCallerActivity, "您还没有下载什么东西哦~");
        
        // The receiver calls updateProgress only after onActivityCreate registers it.
        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
        
        mOnToggleListener = AbstractListItemData.getDefaultOnToggleListener();
        initTitleView();
    }
    
    /**
     * 显示/隐藏当前分组子项的选择框
     * 
     * @param visible
     * @param isAllCheck 
     */
    public void setCheckBoxVisible(boolean visible, boolean isAllCheck){
        // Showing checkboxes hides the group's own view (note the negation) and applies visibility
        // and the all-checked flag to every filtered child; types other than 0 and 1 change
        // nothing.
        switch (mGroupType) {
        case 0:
            if(null != mDownloadingGroupItem){
                mDownloadingGroupItem.setViewVisible(!visible);
                setCheckBoxState(mDownloadingGroupItem.mFilteredDownloadItems, visible, isAllCheck);
            }
            break;
        
        case 1:
            if (null != mDownloadedGroupItem) {
                mDownloadedGroupItem.setViewVisible(!visible);
                setCheckBoxState(mDownloadedGroupItem.mFilteredDownloadItems, visible, isAllCheck);
            }
            break;
  
        default:
            break;
        }
    }
    
    /**
     * Only DownloadChildItemData entries get the checkbox state; null entries and other item kinds
     * in the filtered list are skipped, and a null list does nothing.
     */
    private void setCheckBoxState(List<AbstractListItemData> downloadItems , boolean visible, boolean isAllCheck){
        if(null != downloadItems){
            for (AbstractListItemData childAbstractListItemData : downloadItems) {
                if (childAbstractListItemData != null
                        && childAbstractListItemData instanceof DownloadChildItemData) {
                    ((DownloadChildItemData)childAbstractListItemData).setCheckBoxVisible(visible);
                    ((DownloadChildItemData)childAbstractListItemData).setAllCheck(isAllCheck);
                }
            }
        }
    }
    
    /**
     * 控制顺序播放Item的显隐：显示 true，隐藏 false
     * 
     * @param isShow 顺序播放
     */
    public void setSequencePlayMusicItemVisible(boolean isShow) {
        // Acts only for the finished group while it shows music. Showing re-runs filterItems, but
        // only when the group has children; hiding removes the sequence play item from the
        // filtered list directly. mDownloadedGroupItem is not null-checked, which holds for type 1
        // because the constructor creates it.
        if (mGroupType == 1 && mDownloadedGroupItem.mSelectDownloadType == DownloadField.RESTYPE_MUSIC) {
            if (isShow) {
                int count = mDownloadedGroupItem.getChildCount();
                if (count != 0) {
                    mDownloadedGroupItem.filterItems();
                }
            } else {
               mDownloadedGroupItem.mFilteredDownloadItems.remove(mDownloadedGroupItem.getSequencePlayMusicItem());
            }
        }
    }
    
    /**
     * Both casts require the root activity of the caller to be a TabBrowserActivity, or a
     * ClassCastException ends construction.
     */
    private void initTitleView() {
        ((TabBrowserActivity)Utils.getRootActivity(mCallerActivity))
                                        .getTabHost(); 
        if (((TabBrowserActivity)Utils.getRootActivity(mCallerActivity))
                .hasDummyTab() == false) {
        }
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        
        // Registration happens before the first load finishes, so broadcasts can arrive while
        // groups are empty or null; updateProgress checks for both.
        DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity, this);
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        
        resetListView();
        
        if(mGroupType == 1){
            UILogic.getInstance().addHandler(UIHandler);
        }
        
    }

    /**
     * Redraws the whole list only while the player reports Playing; other player states cause no
     * redraw.
     */
    private void refreshUI() {
        switch (MusicStauts.getInstance(
                mCallerActivity.getApplicationContext()).getPlayerStatus()) {
        case Playing:
            ((ExpandableListBrowserActivity) mCallerActivity).notifyDataSetChanged();
            break;
        
        default:
            break;
        } 
    }
    public AbstractListItemData.OnToggleListener getOnToggleListener() {
        return mOnToggleListener;
    }
    
    /**
     * Styles the activity's list view; any exception, such as a missing list view or one of
     * another type, is swallowed so activity creation goes on with default styling.
     */
    private void resetListView(){
        try {
            listview = (ExpandableListView)mCallerActivity.findViewById(android.R.id.list);
            listview.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
            listview.setSelector(R.drawable.item_background);
            // One transparent drawable serves as both group and child divider, with divider height
            // 0, so rows touch with no visible line.
            ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            listview.setDivider(drawable);
            listview.setDividerHeight(0);
            listview.setChildDivider(drawable);
            listview.setVerticalScrollBarEnabled(false);
        } catch (Exception e) {
            //do nothing
        }
    }
    
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Runs on every resume, so the delete control reflects any load that finished while the
        // screen was paused.
        setEditorState();
        isPause = false;
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        isPause=true;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        
        DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity, this);
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        // Called after unregistering, so no broadcast reaches the groups while the load is being
        // cancelled.
        onCancel();
        
        if(mGroupType == 1){
            UILogic.getInstance().removeHandler(UIHandler);
        }
    }
    
    /**
     * Forwards one selection change to the parent tab's factory; nothing happens unless the parent
     * is a TabBrowserActivity whose factory is a DownloadTabCreateFactory.
     */
    public void setDelData(DownloadProgressData item, boolean isAddInto) {
        Activity Groupactivity = mCallerActivity.getParent();
        if (Groupactivity instanceof TabBrowserActivity) {
            AbstractTabCreateFactory tabCreateFactory = ((TabBrowserActivity)Groupactivity)
                    .getTabCreateFactory();
            if (tabCreateFactory instanceof DownloadTabCreateFactory) {
                ((DownloadTabCreateFactory)tabCreateFactory).getDelData(item, isAddInto);
            }
        }
    }
    
    /**
     * Shows the tab's delete control only when the current group's filtered list has at least one
     * item. Type -1 takes the second branch because it tests type != 0, so it uses the finished
     * group if that group exists.
     */
    public void setEditorState() {
        Activity Groupactivity = mCallerActivity.getParent();
        if (Groupactivity instanceof TabBrowserActivity) {
            AbstractTabCreateFactory tabCreateFactory = ((TabBrowserActivity)Groupactivity)
                    .getTabCreateFactory();
            if (tabCreateFactory instanceof DownloadTabCreateFactory) {
                if (mGroupType == 0
                        && null != mDownloadingGroupItem) {
                    ((DownloadTabCreateFactory)tabCreateFactory)
                            .setTextViewDelVisible(0 >= mDownloadingGroupItem.mFilteredDownloadItems.size() ? false : true);
                } else if ((mGroupType != 0)
                        && null != mDownloadedGroupItem) {
                    ((DownloadTabCreateFactory)tabCreateFactory)
                            .setTextViewDelVisible(0 >= mDownloadedGroupItem.mFilteredDownloadItems.size() ? false : true);
                }
            }
        }
    }
    
    /**
     * Asks the parent tab's factory to refresh its storage text; updateProgress calls this after a
     * record finishes or is deleted.
     */
    private void updatePhoneStorage() {
        Activity Groupactivity = mCallerActivity.getParent();
        if (Groupactivity instanceof TabBrowserActivity) {
            AbstractTabCreateFactory tabCreateFactory = ((TabBrowserActivity)Groupactivity)
                    .getTabCreateFactory();
            if (tabCreateFactory instanceof DownloadTabCreateFactory) {
                ((DownloadTabCreateFactory)tabCreateFactory).setPhoneStorageTv();
            }
        }
    }
    
    @Override
    public void startLoader() {
        // updateDownloadList posts the group rebuild to the UI thread before this method posts
        // setEditorState from the same worker thread, so the main queue runs them in that order
        // and the editor state sees the rebuilt lists.
        ThreadUtil.queueWork(new Runnable() {
            
            @Override
            public void run() {
                updateDownloadList();
                mCallerActivity.runOnUiThread((new Runnable() {
                    public void run() {
                        if (!isPause) {
                            setEditorState();
                        }
                    }
                }));
            }
        });
        
    }
    
    private void updateDownloadList() {
        final ExpandableListBrowserActivity activity = (ExpandableListBrowserActivity)mCallerActivity;

        // homeItems receives records in END state (finished) and otherItems receives every other
        // state.
        final List<DownloadProgressData> homeItems = new ArrayList<DownloadProgressData>();
        final List<DownloadProgressData> otherItems = new ArrayList<DownloadProgressData>();

        List<DownloadProgressData> dataList = DownloadProgressData
                .queryAllDownloadProgress(mCallerActivity, mFilterDownloadType);
        if(dataList != null){        	
        	for (DownloadProgressData downloadProgressData : dataList) {
        		if (downloadProgressData.mItemState == DownloadField.END) {
        			// Inserting at index 0 reverses the query order: if the query returns A, B, C,
        			// all in END state, homeItems becomes C, B, A.
        			homeItems.add(0, downloadProgressData);
        		}else{
        			otherItems.add(0, downloadProgressData);            			
        		}
        	}
        }
        
        // Group lists are rebuilt on the UI thread, where progress broadcasts also update them.
        mCallerActivity.runOnUiThread(new Runnable() {
            public void run() {
        List<AbstractExpandableListItemData> groupItems = new ArrayList<AbstractExpandableListItemData>();
        // Both lists are always non-null here, so only their sizes matter. Both branches clear the
        // list through onEmptyListItem and rebuild, but only the non-empty branch hides the error
        // message.
        if (((otherItems != null) && (otherItems.size() > 0))
                || ((homeItems != null) && (homeItems.size() > 0))) {
            mListener.onEmptyListItem();
            activity.hideErrorMsg();
            updateGroupData(otherItems, homeItems, groupItems);

            // Every group item gets the component info before the listener receives the list.
            Utils.setListUniComponentInfo(groupItems, getUniComponentInfo());
            mListener.onListItemReady(groupItems, "");
        } else {
            mListener.onEmptyListItem();
            updateGroupData(otherItems, homeItems, groupItems);

            Utils.setListUniComponentInfo(groupItems, getUniComponentInfo());
            mListener.onListItemReady(groupItems, "");
        }
            }
        });
        
    }
    
    /**
     * The first call builds each group from its list; later calls clear and refill the same
     * objects, so references held by the activity and by updateProgress stay valid. Downloading
     * children are inserted one by one at index 0, which undoes the earlier reversal: C, B, A
     * becomes A, B, C. Both groups are rebuilt for any type, but only the matching one goes into
     * groupItems, so type -1 yields an empty list.
     */
    private void updateGroupData(List<DownloadProgressData> alreadyDownloadingItems,
            List<DownloadProgressData> alreadyDownloadedItems, List<AbstractExpandableListItemData> groupItems) {
        
        if (null == mDownloadingGroupItem) {
            mDownloadingGroupItem = new DownloadGroupItemData(mCallerActivity , mBitmapLoader, 
                    mBaseUrl, "正在下载", alreadyDownloadingItems,
                    0 , this);
        } else {
            mDownloadingGroupItem.removeAllChildren();
            if(alreadyDownloadingItems != null){
                for (DownloadProgressData downloadProgressData : alreadyDownloadingItems) {
                    mDownloadingGroupItem.addChild(downloadProgressData , 0);                    
                }
            }
        }
        
        if (null == mDownloadedGroupItem) {
            mDownloadedGroupItem = new DownloadGroupItemData(mCallerActivity , mBitmapLoader, 
                    mBaseUrl, "已下载", alreadyDownloadedItems,
                    1 , this);
        } else {
            mDownloadedGroupItem.removeAllChildren();
            if(alreadyDownloadedItems != null){
                mDownloadedGroupItem.addChild(alreadyDownloadedItems);                    
            }
        }
        
        if (mGroupType == 0) {
            groupItems.add(mDownloadingGroupItem);
        } else if(mGroupType == 1){
            groupItems.add(mDownloadedGroupItem);
        }
        updateTitle();
    }

    @Override
    public void cancel() {
    }
    
    @Override
    public PageInfo getPageInfo() {
        return null;
    }
    
    /**
     * Returns true for any state other than END, DELETED, INSTALLING or INSTALLED, so an unlisted
     * state counts as in progress and is handled by the first branch of updateProgress.
     */
    private boolean isDownloadState(int state){

        int[] excludedStates = new int[] { DownloadField.END, DownloadField.DELETED, DownloadField.INSTALLING, DownloadField.INSTALLED };
        for (int i = 0; i < excludedStates.length; i++) {
            if(state == excludedStates[i]){
                return false;
            }
        }
        return true;
    }
    
    /**
     * 删除选中的数据
     * 
     * @param itemDatas
     */
    public void delCheckData(List<DownloadProgressData> itemDatas){
        // Routes deletion to the shown group; type -1 deletes nothing.
        switch (mGroupType) {
        case 0:
            delAlreadDownloading( itemDatas);
            break;

        case 1:
            delAlreadDownloaded(itemDatas);
            break;

        default:
            break;
        }
    }
    
    /**
     * 删除正在下载数据
     * @param itemDatas
     */
    private void delAlreadDownloading(List<DownloadProgressData> itemDatas ){
        
        // Removes each selected record that the downloading group recognises through
        // handleMyDownloadProgress. Recognised records are also taken out of the caller's list in
        // place, so records the group did not know stay selected.
        boolean removeUpdate = false;
        List<DownloadProgressData> removedData = new ArrayList<DownloadProgressData>();
        for (DownloadProgressData downloadProgressData : itemDatas) {
            if (null != mDownloadingGroupItem) {
                boolean handle = mDownloadingGroupItem.handleMyDownloadProgress(downloadProgressData);
                if (handle) {
                    mDownloadingGroupItem.removeChild(downloadProgressData);
                    removeUpdate = true;
                    removedData.add(downloadProgressData);
                }
            }

        }
        // Removal from itemDatas happens after the loop, which avoids a
        // ConcurrentModificationException. It also happens before removedData is handed to
        // deleteDownloadDBData, which clears that list later on a worker thread.
        if (removeUpdate) {
            itemDatas.removeAll(removedData);
            deleteDownloadDBData(removedData);
            notifyDataSetChanged();
        }
    }
    
    /**
     * 删除已下载数据
     * @param dataList
     */
    private void delAlreadDownloaded(List<DownloadProgressData> dataList) {
        
        // Matches selected records against the finished group's map by key. For every match, all
        // records stored under that key are queued for database deletion, not only the selected
        // one.
        boolean removeUpdate = false; 
        Map<String, List<DownloadProgressData>> mapDownloaded = mDownloadedGroupItem
                .getDownloadedMapData();
        List<DownloadProgressData> delArr = new ArrayList<DownloadProgressData>();
        List<DownloadProgressData> needDelDatas = new ArrayList<DownloadProgressData>();
        // Collects the removed keys so the map entries are dropped after the loop instead of while
        // dataList is being walked.
        String[] contentId = new String[mapDownloaded.size()];
        if (mapDownloaded != null) {
            int index = 0;
            for (DownloadProgressData downloadProgressData : dataList) {
                if (null != downloadProgressData) {
                
                    // The key is the content id taken from the order URL. For music, the ratelevel
                    // query value is appended, so records of the same content with different rate
                    // levels get different keys.
                    String onlyKey = Utils.getOrderContentId(downloadProgressData.mOrderUrl);
                    if (downloadProgressData.mResType == DownloadField.RESTYPE_MUSIC) {
                        Uri uri = null;
                        try {
                            uri = Uri.parse(downloadProgressData.mOrderUrl);
                        } catch (Exception e) {
                        }
                        onlyKey += Utils.getQueryParameter(uri, "ratelevel");
                    }
                   
                 // An empty key falls back to the download URL.
                 if (onlyKey == null || onlyKey.equals("")) {
                        onlyKey = downloadProgressData.mDownloadUrl;
                    }
                    if (mapDownloaded.get(onlyKey) != null) {
                        if (null != mDownloadedGroupItem) {
                            boolean handle = mDownloadedGroupItem.handleMyDownloadProgress(downloadProgressData);
                            if (handle) {
                                mDownloadedGroupItem.removeChild(downloadProgressData);
                                removeUpdate = true;
                                contentId[index] = onlyKey;
                                index++;
                                delArr.add(downloadProgressData);
                                needDelDatas.addAll(mapDownloaded.get(onlyKey));
                                
                            }
                        }
                    }
                }
            }
        }
        // The caller's list loses the removed records, each removed key's map entry is dropped,
        // and needDelDatas, holding every record from those entries, is deleted in the background.
        if (removeUpdate) {
            notifyDataSetChanged();
            dataList.removeAll(delArr);
            delArr.clear();
            for (String key : contentId) {
                if (key != null && !key.equals("")) {
                    mapDownloaded.remove(key);
                }
            }
            deleteDownloadDBData(needDelDatas);
        }
    }
    
    /**
     * Deletes on a worker thread and then clears the list that was passed in, so callers must
     * finish using that list before the work runs. Each record uses its order URL when that URL is
     * HTTP, and its download URL otherwise.
     */
    private void deleteDownloadDBData(final List<DownloadProgressData> liDatas) {
        ThreadUtil.queueWork (new Runnable() {

            @Override
            public void run() {
                for (DownloadProgressData tmpData : liDatas) {
                    String orderUrl = tmpData.mOrderUrl;

                    if (!Utils.isHttpUrl(orderUrl)) {
                        orderUrl = tmpData.mDownloadUrl;
                    }
                    DownloadUtils.deleteDownload(mCallerActivity, null,
                            orderUrl,
                            tmpData.mDownloadTag, true);               
                }
                liDatas.clear();
            }
        });
    }
    
    /**
     * 获取下载项数量
     */
    public int getDownloadItemCount() {
        // Returns 0 for type -1; for types 0 and 1 the matching group exists because the
        // constructor creates it.
        switch (mGroupType) {
        case 0:
            return mDownloadingGroupItem.mFilteredDownloadItems.size();
        case 1:
            return mDownloadedGroupItem.mFilteredDownloadItems.size();
        default:
            break;
        }
        return 0;
    }
    
    /**
     * Requires the finished group to exist: the constructor creates it for type 1, and for other
     * types it exists only after the first load.
     */
    public SequencePlayMusicItem getSequencePlayMusicItem() {
        return mDownloadedGroupItem.getSequencePlayMusicItem();
    }

    @Override
    public void updateProgress(DownloadProgressData downloadProgressData) {
         
        boolean needRefresh = false;
        if (downloadProgressData.mDownType == mFilterDownloadType) {
            ExpandableListBrowserActivity activity = (ExpandableListBrowserActivity) mCallerActivity;
            if (isDownloadState(downloadProgressData.mItemState)) {
                // Updates arrive here only while the downloading group already has items; if that
                // group is empty, a new download is not added and is left for the next load.
                if (mDownloadingGroupItem != null
                        && mDownloadingGroupItem.mAllDownloadItems != null
                        && mDownloadingGroupItem.mAllDownloadItems.size() != 0) {

                    boolean isMyDownloadChange = false;
                    // The state-change check runs only for type 0, so with type 1 this branch
                    // never asks for a refresh.
                    if (mGroupType == 0) {
                        isMyDownloadChange = mDownloadingGroupItem
                                .isMyDownloadStateChanged(downloadProgressData);
                    }
                    // Search download item and update progress
                    boolean handle = mDownloadingGroupItem.handleMyDownloadProgress(downloadProgressData);
                    boolean isAdded = false;
                    // A record the group does not recognise is inserted at the top; for type 0
                    // this alone triggers a refresh, while a state change re-sorts the group and
                    // refreshes.
                    if (!handle) {
                        mDownloadingGroupItem.addChild(downloadProgressData , 0);
                        isAdded = true;
                    }
                    if (mGroupType == 0) {
                        if (isMyDownloadChange) {
                            mDownloadingGroupItem.sort(downloadProgressData);
                            needRefresh = true;
                        } else {
                            needRefresh = isAdded;
                        }
                    }
                }
            } else if (downloadProgressData.mItemState == DownloadField.END) {
                // Moves a finished record into the finished group: the group updates a matching
                // child, or else updateDownloadedProgress decides whether anything changed.
                if (null != mDownloadedGroupItem) {
                    boolean handle = mDownloadedGroupItem.handleMyDownloadProgress(downloadProgressData);
                    boolean updated = false; // 默认为false不更新

                    if (!handle) {
                        updated = mDownloadedGroupItem.updateDownloadedProgress(downloadProgressData);
                        needRefresh = updated;
                    }
                    if (mGroupType != 0) {
                        // For a list that had no finished group at load time, the group is added
                        // to the activity at position 1 when the first download finishes.
                        if (!activity.containItem(mDownloadedGroupItem)) {
                            activity.addListGroupItem(mDownloadedGroupItem, 1);
                            needRefresh = true;
                        }
                    }
                }

                // The finished record then leaves the downloading group.
                if (null != mDownloadingGroupItem) {
                    boolean handle = mDownloadingGroupItem.handleMyDownloadProgress(downloadProgressData);
                    if (handle) {
                        mDownloadingGroupItem.removeChild(downloadProgressData);
                        needRefresh = true;
                    }
                }
                updatePhoneStorage();
            } else if (downloadProgressData.mItemState == DownloadField.DELETED) {
                // The two flags ask for a refresh only when the group that changed is the one on
                // screen.
                boolean isRemoveAlreadyDownloading = false;
                boolean isRemoveAlreadyDownloaded = false;
                if (null != mDownloadingGroupItem) {
                    boolean handle = mDownloadingGroupItem.handleMyDownloadProgress(downloadProgressData);
                    if (handle) {
                        isRemoveAlreadyDownloading = true;
                        mDownloadingGroupItem.removeChild(downloadProgressData);
                    }
                    // An empty downloading group also counts as a removal, even when this record
                    // was not among its children.
                    if (0 == mDownloadingGroupItem.getChildCount()) {
                        isRemoveAlreadyDownloading = true;
                    }
                    if (mGroupType != 0) {
                        isRemoveAlreadyDownloading = false;
                    }
                }
                if (null != mDownloadedGroupItem) {

                    Map<String, List<DownloadProgressData>> downloadedMapDataData = mDownloadedGroupItem
                            .getDownloadedMapData();
                    // The key here falls back to the download URL before the music ratelevel value
                    // is appended.
                    String onlyKey = Utils.getOrderContentId(downloadProgressData.mOrderUrl);
                    if (onlyKey == null || onlyKey.equals("")) {
                        onlyKey = downloadProgressData.mDownloadUrl;
                    }
                    if (downloadProgressData.mResType == DownloadField.RESTYPE_MUSIC) {
                        Uri uri = null;
                        try {
                            uri = Uri.parse(downloadProgressData.mOrderUrl);
                        } catch (Exception e) {
                        }
                        onlyKey += Utils.getQueryParameter(uri, "ratelevel");
                    }
                    List<DownloadProgressData> downloadProgressDataList = downloadedMapDataData
                            .get(onlyKey);
                    // No map entry for the key ends the method early, skipping both the refresh
                    // and the storage update.
                    if (downloadProgressDataList == null) {
                        return;
                    }

                    // When several records share the key, only this record is dropped from the
                    // list and every child is rebuilt from the map; a single record is removed as
                    // a child and its key leaves the map.
                    if (downloadProgressDataList.size() > 1) {
                        downloadProgressDataList.remove(downloadProgressData);
                        mDownloadedGroupItem.removeAllChildren();
                        mDownloadedGroupItem.addDownloadedAllChildView(downloadedMapDataData);
                        needRefresh = true;
                    } else {
                        boolean handle = mDownloadedGroupItem.handleMyDownloadProgress(downloadProgressData);
                        if (handle) {
                            isRemoveAlreadyDownloaded = true;
                            mDownloadedGroupItem.removeChild(downloadProgressData);
                        }
                        if (0 == mDownloadedGroupItem.getChildCount()) {
                            isRemoveAlreadyDownloaded = true;
                        }
                        if (mGroupType != 1) {
                            isRemoveAlreadyDownloaded = false;
                        }
                        downloadedMapDataData.remove(onlyKey);
                        needRefresh = isRemoveAlreadyDownloaded;
                    }
                } else {
                    // Reached only when the finished group is null, so only the downloading
                    // group's removal decides the refresh.
                    needRefresh = isRemoveAlreadyDownloading;
                }

                updatePhoneStorage();
            } else {
                // INSTALLING and INSTALLED states update matching children in both groups but
                // never request a refresh.
                if (mDownloadingGroupItem != null) {
                    mDownloadingGroupItem.handleMyDownloadProgress(downloadProgressData);
                }
                if (mDownloadedGroupItem != null) {
                    mDownloadedGroupItem.handleMyDownloadProgress(downloadProgressData);
                }
            }
            // One redraw per broadcast, after every group change above.
            if (needRefresh) {
                updateTitle();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新Title
     */
    public void updateTitle() {
        mCallerActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });

    }

    /**
     * 刷新界面
     */
    public void notifyDataSetChanged() {
        // Does nothing if the caller is not an ExpandableListBrowserActivity.
        if (mCallerActivity instanceof ExpandableListBrowserActivity) {
            ((ExpandableListBrowserActivity)mCallerActivity).notifyDataSetChanged();
        }
    }
    
    @Override
    public void onPkgStatusUpdate(String pkgName, String status) {
        // Any package status change redraws the whole list, whatever the package or status.
        notifyDataSetChanged();
    }
    
    /**
     * 点击多设置部署事件
     * 
     * @param downloadProgressData
     */
    public void startDownloadMultisetDeploy(DownloadProgressData downloadProgressData){
        
        // Returns at once for a null record, a null order URL or a null key.
        if (null == downloadProgressData || null == downloadProgressData.mOrderUrl) {
            return;
        }
        // Looks up the content id without the ratelevel suffix and opens the multi-set screen with
        // every record stored under that key; the cast requires the map's value to be an
        // ArrayList.
        String onlyKey = Utils.getOrderContentId(downloadProgressData.mOrderUrl);
        if (onlyKey == null || onlyKey == "") {
            return;
        }
        
        Map<String, List<DownloadProgressData>> downloadedMapData = mDownloadedGroupItem
                .getDownloadedMapData();
        if (downloadedMapData != null) {
            if(downloadedMapData.get(onlyKey) != null){
                Intent intent = DownloadMultisetDeployFactory.getLaunchIntent((ArrayList<DownloadProgressData>)downloadedMapData.get(onlyKey), mCallerActivity);
                mCallerActivity.startActivity(intent);
            }
            
        }
     
    }
    
    @Override
    public UniComponentInfo getUniComponentInfo() {
        // Builds a new info object on each call; updateDownloadList attaches it to every group
        // item it passes on.
        UniComponentInfo uniComponentInfo = new UniComponentInfo(
                306, "下载列表", "");
        return uniComponentInfo;
    }
}
