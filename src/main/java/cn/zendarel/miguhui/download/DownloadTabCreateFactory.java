/*
 * Runs a two-tab download screen, where each tab is an ExpandableListBrowserActivity hosting
 * DownloadListCreateFactory with a different "类型" extra. It wires up the title bar, the two tab
 * labels and a bottom area. That area switches between a storage gauge and a select/delete bar.
 * Edit mode changes only through setDelViewState, which updates the current tab's checkboxes, the
 * bottom bars, the PlayLogic float window and the edit label together. Checkbox changes arrive
 * through getDelData, which keeps the shared selection in lists and the delete button in step.
 * Switching tabs drops the selection.
 */
package cn.zendarel.miguhui.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import java.util.ArrayList;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.db.DownloadField;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractExpandableListDataFactory;
import elmero.uiframe.datafactory.PrimaryTabCreateFactory;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.util.AspLog;
import elmero.util.CompareUtil;

/**
 * 
 * 下载_下载中+已下载⽂件夹
 *
 */
public class DownloadTabCreateFactory extends PrimaryTabCreateFactory implements View.OnClickListener {
	/**
	 * Tab positions passed to tabHost.setCurrentTab and matched in setDownloadTVLogic.
	 */
	private static final int TABINDEX1=1;
	private static final int TABINDEX2=2;
	//底部
	View download_include_bottom_del_view;
	
	ImageButton imagebutton_back;
	ImageButton imagebutton_del;
	private TextView textview_del;

	TextView download_cacle_tv;
	TextView downloading_tv;
	TextView downloadfinish_tv;
	
	TextView download_bottom_allcheck_tv;
	TextView download_bottom_del_tv;
	
	//布局
	View download_include_bottom_view;//tab布局
	
	TextView download_phone_storage_tv;
	RoundRectProgressBar download_phone_storage_progress;
	
	TabHost tabHost;

	/**
	 * Items picked for deletion in the current tab, kept unique by mDownloadUrl on add. Its size
	 * drives the delete button text and the select-all label.
	 */
	List<DownloadProgressData> lists;
	/**
	 * Holds the last isOnlyShowTV given to setDelViewState, so true means edit mode is off. It
	 * starts true.
	 */
	boolean isVisibleCheckBox = true;
	
	protected DownloadTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		// Must exist before initView, because setBottomDelTvView reads its size.
		lists = new ArrayList<DownloadProgressData>();
		initView();
		
		tabHost = (TabHost) mCallerActivity.findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {  
            @Override  
            public void onTabChanged(String tabId) {  
            	// On every tab change, the labels are restyled, edit mode is left and the
            	// selection is cleared, since it belonged to the previous tab's list.
            	int position = tabHost.getCurrentTab();
            	setDownloadTVLogic(position);
            	setDelViewState(true,false);
            	lists.clear();
            }
		}); 
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		
		// The float window is shown, raised by 20dp, only when edit mode is off, matching what
		// setDelViewState does.
		if(isVisibleCheckBox){
			PlayLogic.getInstance(mCallerActivity).setFloadWindowYValue(Utils.dip2px(mCallerActivity, 20));
			PlayLogic.getInstance(mCallerActivity).showFloatWindonView();
		}
		
			// Storage figures are read again on every resume, not only at creation.
			if(download_phone_storage_tv!=null&&download_phone_storage_progress!=null)
				setPhoneStorageTv();
	}
	
	@Override
	public void onActivityPause(){
		super.onActivityPause();
		// Hides the float window by broadcast and resets its vertical offset to 0 before leaving.
		sendFloatWindownState("ACTION_hide_float_windown_view");
		PlayLogic.getInstance(mCallerActivity).setFloadWindowYValue(0);
	}

	/**
	 * Broadcasts an intent whose action is the given string, with no extras.
	 */
	public void sendFloatWindownState(String state){
		Intent intent = new Intent();
		intent.setAction(state);
		mCallerActivity.sendBroadcast(intent);
	}

	private void initView() {
		//titlebar
		imagebutton_back = (ImageButton) mCallerActivity
				.findViewById(R.id.imagebutton_back);
		imagebutton_back.setOnClickListener(this);

		imagebutton_del = (ImageButton) mCallerActivity
				.findViewById(R.id.imagebutton_del);
		imagebutton_del.setOnClickListener(this);
		// Starts hidden, but onClick still handles it.
		imagebutton_del.setVisibility(View.GONE);
		
		download_cacle_tv=(TextView) mCallerActivity.findViewById(R.id.download_cacle_tv);
		download_cacle_tv.setOnClickListener(this);
		
		textview_del =(TextView) mCallerActivity.findViewById(R.id.textview_del);
		textview_del.setOnClickListener(this);
		//tab 
		downloading_tv=(TextView) mCallerActivity.findViewById(R.id.downloading_tv);
		downloading_tv.setOnClickListener(this);
		
		downloadfinish_tv=(TextView) mCallerActivity.findViewById(R.id.downloadfinish_tv);
		downloadfinish_tv.setOnClickListener(this);
		
		//底部
		download_include_bottom_del_view=mCallerActivity.findViewById(R.id.download_include_bottom_del_view);
		download_bottom_allcheck_tv=(TextView) mCallerActivity.findViewById(R.id.download_bottom_allcheck_tv);
		download_bottom_del_tv=(TextView) mCallerActivity.findViewById(R.id.download_bottom_del_tv);
		download_bottom_allcheck_tv.setOnClickListener(this);
		download_bottom_del_tv.setOnClickListener(this);
		// With lists still empty, this shows the grey, disabled "删除" label.
		setBottomDelTvView();
		
		//还有多少可用空间
		download_include_bottom_view=mCallerActivity.findViewById(R.id.download_include_bottom_view);
		download_phone_storage_tv=(TextView) mCallerActivity.findViewById(R.id.download_phone_storage_tv);
		download_phone_storage_progress=(RoundRectProgressBar) mCallerActivity.findViewById(R.id.download_phone_storage_progress);
		setPhoneStorageTv();
	}
	
	public void setPhoneStorageTv(){
		// Free and total sizes both come from the filesystem holding the download directory. Each
		// is formatted into the text as total/free.
		long availableSize = (long) Utils.getStatFsAvailableSize(DownloadField.getDownloadDirPath(mCallerActivity));
		long countSize = (long) Utils.getStatCountAvailableSize(DownloadField.getDownloadDirPath(mCallerActivity));
		
		String freeSize =Utils.getStrStatAvailableSize(availableSize);
		String totalSize =Utils.getStrStatAvailableSize(countSize);
		download_phone_storage_tv.setText(mCallerActivity.getString(R.string.downloaded_phone_count_zone,""+totalSize)+ "/" + mCallerActivity.getString(R.string.downloaded_phone_free_zone,""+freeSize));
		// Used share as a whole percent. For example, total 32000 and free 8000 give
		// (24000/32000)*100 = 75.
		download_phone_storage_progress.setProgress((int)(((countSize-availableSize)/(float)countSize)*100));
	}

	private void setDownloadTVLogic(int position){
		// The active label is white on a dark background and the other is pink on white. Positions
		// other than TABINDEX1 and TABINDEX2 leave both styles as they are.
		switch (position) {
			case TABINDEX1:
				downloading_tv.setTextColor(0xffffffff);
				downloading_tv.setBackgroundResource(R.drawable.download_left_black_bg);
				downloadfinish_tv.setTextColor(0xfffa4b8e);
				downloadfinish_tv.setBackgroundResource(R.drawable.doanload_right_white_bg);
				
				break;
				
			case TABINDEX2:
				downloading_tv.setTextColor(0xfffa4b8e);
				downloading_tv.setBackgroundResource(R.drawable.download_left_whit_bg);
				downloadfinish_tv.setTextColor(0xffffffff);
				downloadfinish_tv.setBackgroundResource(R.drawable.download_right_black_bg);
				
				break;
			}
	}
	
	@Override
	protected View createIndicatorView(TabCreateSpec tabSpec, int index) {
        // Returns an empty View so the built-in tab indicators show no content. The custom text
        // views switch tabs instead.
        return new View(mCallerActivity);
	}

	@Override
	protected TabCreateSpec[] createTabCreateSpec() {
		// Both tabs launch the same factory and layout. Only the "类型" extra differs, so the spec
		// order below decides which tab is which.
		Intent downloadingIntent = ExpandableListBrowserActivity.getLaunchMeIntent(mCallerActivity, DownloadListCreateFactory.class.getName(),true);
		IntentUtil.setLayoutID(downloadingIntent,R.layout.download_mgr_root);
		downloadingIntent.putExtra("类型",0);//下载中
		
		
		Intent downloadedIntent = ExpandableListBrowserActivity.getLaunchMeIntent(mCallerActivity, DownloadListCreateFactory.class.getName(),true);
		IntentUtil.setLayoutID(downloadedIntent,R.layout.download_mgr_root);
		downloadedIntent.putExtra("类型",1);//已下载
		
    	return new TabCreateSpec[]{
                new TabCreateSpec(R.string.downloading, -1, downloadingIntent),
                new TabCreateSpec(R.string.downloaded, -1, downloadedIntent),
        };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imagebutton_back:
				mCallerActivity.finish();
				break;
				
			case R.id.imagebutton_del:
				// Edit mode opens only when the current tab's list has items.
				if(getCurrentFactoryItemNum()!=0){
					setDelViewState(false,false);
				}
				break;
			case R.id.textview_del:
				// The label text is the mode flag. "编辑" means not editing, and it is compared
				// against the literals that setDelViewState sets.
				if(textview_del.getText().equals("编辑")){
	                if(getCurrentFactoryItemNum()!=0){
						setDelViewState(false,false);
					}
				}else{
					setDelViewState(true,false);
				}
				break;
				
			case R.id.download_cacle_tv:
				setDelViewState(true,false);
				break;
			case R.id.downloading_tv:
				if(tabHost!=null)tabHost.setCurrentTab(TABINDEX1);
				break;
				
			case R.id.downloadfinish_tv:
				if(tabHost!=null)tabHost.setCurrentTab(TABINDEX2);
				break;
				
				
			case R.id.download_bottom_allcheck_tv:
				// "全选" checks every box through setDelViewState(false, true). Any other label
				// ("全不选") stays in edit mode with every box unchecked.
				if(CompareUtil.compareString(download_bottom_allcheck_tv.getText().toString(), "全选")){
					setDelViewState(false,true);
				}else{
					setDelViewState(false,false);
				}
				break;
			case R.id.download_bottom_del_tv:
				onclickDelBt();
				break;
			}
	}

	public void setTextViewDelVisible(boolean isVi){
		textview_del.setVisibility(isVi?View.VISIBLE:View.INVISIBLE);
	}
	
	/**
	 * Hands the selection to the factory's delCheckData and then redraws the delete button from
	 * whatever lists holds. If the list is now empty, edit mode is left and the edit label hidden.
	 */
	private void onclickDelBt() {
		AbstractExpandableListDataFactory df = getCurrentFactory();

	    if ((df != null) && ((df instanceof DownloadListCreateFactory))) {
	      ((DownloadListCreateFactory)df).delCheckData(this.lists);
	      setBottomDelTvView();
	      if(((DownloadListCreateFactory)df).getDownloadItemCount()==0){
	    	  setDelViewState(true,false);
	    	  setTextViewDelVisible(false);
	      }
		}
	}
	
	/**
	 * Returns 0 when the current tab's activity or factory is not the expected type, so edit mode
	 * will not open.
	 */
	private int getCurrentFactoryItemNum(){
		AbstractExpandableListDataFactory df = getCurrentFactory();

	    if ((df != null) && ((df instanceof DownloadListCreateFactory))) 
	    	return ((DownloadListCreateFactory)df).getDownloadItemCount();
	    else 
	    	return 0;
	}
	
	/**
	 * Resolves the factory of the tab now showing; returns null if that tab's activity is not an
	 * ExpandableListBrowserActivity.
	 */
	private AbstractExpandableListDataFactory getCurrentFactory() {
		Activity activity = mCallerActivity.getCurrentActivity();
	    if ((activity instanceof ExpandableListBrowserActivity)) {
	      return ((ExpandableListBrowserActivity)activity).getListDataFactory();
	    }
	   return null;
	  }
  
	//true:都不需要选
	private void setDelViewState(boolean isOnlyShowTV,boolean isCheckedAll){
		// isOnlyShowTV true leaves edit mode and false enters it. isCheckedAll only sets the
		// checkbox state. The two helpers need the tab's factory to be a
		// DownloadListCreateFactory.
		Activity activity = mCallerActivity.getCurrentActivity();
		if ((activity instanceof ExpandableListBrowserActivity)) {
			setSequencePlayMusicItemInVisible(activity,isOnlyShowTV);
			setCheckBoxState(activity,!isOnlyShowTV,isCheckedAll);
			imagebutton_back.setVisibility(isOnlyShowTV?View.VISIBLE:View.INVISIBLE);
		}

		// Outside edit mode the storage bar shows; inside it the select/delete bar replaces it.
		download_include_bottom_view.setVisibility(isOnlyShowTV?View.VISIBLE:View.GONE);
		download_include_bottom_del_view.setVisibility(isOnlyShowTV?View.GONE:View.VISIBLE);

		if(isOnlyShowTV){
			PlayLogic.getInstance(mCallerActivity).setFloadWindowYValue(Utils.dip2px(mCallerActivity, 20));
			PlayLogic.getInstance(mCallerActivity).showFloatWindonView();
			
		}else{
			PlayLogic.getInstance(mCallerActivity).clearFloatWindonView();
		}

	
		
		// These literals are what onClick and onKeyDown compare against, so all three must match.
		textview_del.setText(isOnlyShowTV?"编辑":"取消");
		textview_del.setTextColor(isOnlyShowTV?0xffef66ad:0xff999999);
		
		isVisibleCheckBox = isOnlyShowTV;
	}
	
	/**
	 * Both helpers call notifyDataSetChanged, so each setDelViewState that reaches them refreshes
	 * the list twice.
	 */
	private void setCheckBoxState(Activity activity,boolean isVisible,boolean isChecked) {
		DownloadListCreateFactory df = (DownloadListCreateFactory)((ExpandableListBrowserActivity)activity).getListDataFactory();
		df.setCheckBoxVisible(isVisible,isChecked);
		((ExpandableListBrowserActivity)activity).notifyDataSetChanged();
	}
	
	private void setSequencePlayMusicItemInVisible(Activity activity,boolean isVisible) {
		DownloadListCreateFactory df = (DownloadListCreateFactory)((ExpandableListBrowserActivity)activity).getListDataFactory();
		df.setSequencePlayMusicItemVisible(isVisible);
		((ExpandableListBrowserActivity)activity).notifyDataSetChanged();
	}
	
	/**
	 * prgdata must not be null, because the log line dereferences it. When checked, it is added
	 * unless an entry with an equal mDownloadUrl already exists. When unchecked, it is removed by
	 * object equality.
	 */
	public void getDelData(DownloadProgressData prgdata,boolean isChecked) {
		int isExsitNum = 0;

		AspLog.d("LOG","prgdata.mOrderUrl:"+prgdata.mOrderUrl);
		if (isChecked) {
			for (DownloadProgressData pd : lists) {
				if ((pd != null) && (CompareUtil.compareString(pd.mDownloadUrl, prgdata.mDownloadUrl)))
					isExsitNum++;
			}
			if (isExsitNum == 0)
				lists.add(prgdata);
		} else {
			lists.remove(prgdata);
		}

		// If three items are listed, checking the third makes the size 3 and the label "全不选".
		// Unchecking one gives 2, which turns it back to "全选".
		if (lists.size() == getCurrentFactoryItemNum()) {
			download_bottom_allcheck_tv.setText("全不选");
		} else if (CompareUtil.compareString(download_bottom_allcheck_tv.getText().toString(), "全不选"))
			download_bottom_allcheck_tv.setText("全选");

		setBottomDelTvView();
	}
	
	private void setBottomDelTvView(){
		// With a selection, the button shows the count through a string resource and is red and
		// enabled. An empty selection gives grey, disabled "删除".
		download_bottom_del_tv.setText(lists.size()>0?mCallerActivity.getString(R.string.downloaded_del_count_num, lists.size()):"删除");
		download_bottom_del_tv.setTextColor(lists.size()>0?0xffff3b30:0xff9a9691);
		download_bottom_del_tv.setEnabled(lists.size()>0?true:false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown = true;
		// In edit mode, back only leaves edit mode and consumes the key.
		// Otherwise the activity finishes and the key still reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(textview_del.getText().equals("取消")){
				setDelViewState(true,false);
				return keyDown;
			}
			mCallerActivity.finish();
	    }
	    keyDown = super.onKeyDown(keyCode, event);
	    return keyDown;
	}
}
