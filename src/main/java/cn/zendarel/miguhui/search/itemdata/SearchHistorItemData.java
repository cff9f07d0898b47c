/*
 * Shows search-history keywords as a list sized to its full content, with a clear-all action
 * behind a confirm dialog. The constructor wraps each non-null keyword in a HistoryListItem that
 * points back here. getView must run before setStr or the height pass, because both use the
 * ListView it creates. A deletion updates strs, the adapter and, through the parent's
 * AppSearchHomeFactory, the stored history; clear-all, or deleting the last keyword, removes this
 * whole block from the ListBrowserActivity.
 */
package cn.zendarel.miguhui.search.itemdata;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.search.datafactory.AppSearchHomeFactory;
import cn.zendarel.miguhui.search.datafactory.SearchSuggestionJasonFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.datafactory.AbstractTabCreateFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.util.AspLog;

/**
 * 
 *类描述：历史记录展示
 */
public class SearchHistorItemData extends AbstractListItemData implements View.OnClickListener {
    private Activity mCallerActivity;
    private List<AbstractListItemData> mItemDatas;
    private ListView history_listview;
    private TextView history_clear_tv;
    AbstractListItemBaseAdapter adapter;
    /**
     * Keyword list taken by reference from the caller; delete and clear change it in place.
     */
    ArrayList<String> strs;
    Dialog mDialog=null;
    TextView cancle_clear_tv,sure_clear_tv;
    SearchSuggestionJasonFactory msFactory;

    public SearchHistorItemData(Activity callerActivity,ArrayList<String> str) {
        this.mCallerActivity = callerActivity;
        this.mItemDatas = new ArrayList<AbstractListItemData>();
        this.strs = str;
        msFactory=new SearchSuggestionJasonFactory(mCallerActivity, "");
        addItem();
    }


    private void addItem(){
    	for (String str:strs) {
    		if (str!= null) {
    			 mItemDatas.add(new HistoryListItem(mCallerActivity, str,this));
			}
	  }
       adapter = new AbstractListItemBaseAdapter(mItemDatas);
    }
    
    /**
     * Does nothing until getView has created the ListView. The given list is reversed in place and
     * then inserted at index 0, which restores its order, and rows are added only while there are
     * at most 10, so the last 11 keywords show. Example: [a,b,c] becomes [c,b,a] and gives rows
     * a,b,c; strs then holds the reversed list.
     */
    public void setStr(ArrayList<String> str) {
    	if (history_listview ==null || mItemDatas == null) {
			return;
		}
    	Collections.reverse(str);
   	 	mItemDatas.removeAll(mItemDatas);

    	for (String s : str) {
    		// 新增
    		if (mItemDatas.size() <= 10) {
    			mItemDatas.add(0,new HistoryListItem(mCallerActivity, s,this));
    		}
    	}
    	this.strs = str;
    	history_listview.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
    	setListViewHeight();
		
    }

	private List<String> getDiffrentList(List<String> olddata, List<String> newdata) {
		List<String> diff = new ArrayList<String>();
		if (newdata.size() <= olddata.size()) {
			List<String> temp = newdata;
			newdata = olddata;
			olddata = temp;
		}
		Map<String, Integer> map = new HashMap<String, Integer>(newdata.size());
		for (String string : newdata) {
			map.put(string, 1);
		}
		for (String string : olddata) {
			if (map.get(string) != null) {
				map.put(string, 2);
				continue;
			}
			diff.add(string);
		}
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			if (entry.getValue() == 1) {
				diff.add(entry.getKey());
			}
		}
		return diff;
	}
	

    @Override
    public View getView(int position, ViewGroup parent) {
        View view= LayoutInflater.from(mCallerActivity).inflate(R.layout.search_history_layout, null);
        history_listview = (ListView) view.findViewById(R.id.history_listview);
        history_listview.setBackgroundColor(Color.WHITE);
        history_listview.setAdapter(adapter);
        setListViewHeight();
        history_clear_tv=(TextView) view.findViewById(R.id.history_clear_tv);
        history_clear_tv.setOnClickListener(this);
        return view;
    }
    
    /**
     * Sets the ListView to a fixed height: the sum of each row's height, measured with no size
     * limit, plus one divider between each pair of rows, so every row is laid out at once.
     * Example: three 48px rows with a 1px divider give 146. Returns early if no adapter is set
     * yet.
     */
    private void setListViewHeight(){
    	ListAdapter listAdapter = history_listview.getAdapter();  
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i++) {  
            View listItem = listAdapter.getView(i, null, history_listview);  
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();  
        }  
        ViewGroup.LayoutParams params = history_listview.getLayoutParams();  
        params.height = totalHeight + (history_listview.getDividerHeight() * (listAdapter.getCount() - 1));  
        history_listview.setLayoutParams(params); 
    }
    
    
    @Override
    public void updateView(View view, int position, ViewGroup parent) {
    	AspLog.d("LOG", "strs:"+strs.size());
    }
    
	/**
	 * Handles the clear button and both dialog buttons; the dialog buttons act only once
	 * setDialogView has created mDialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_clear_tv:
			//清空搜索记录
			setDialogView();
			break;
		case R.id.sure_clear_tv:
			if (mDialog != null) {
				clearHistorKeyword(this);
				mDialog.dismiss();
			}
			break;
		case R.id.cancle_clear_tv:
			if (mDialog != null) {
				mDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Reuses one Dialog but inflates a new content view on each open, so the cancel and confirm
	 * listeners are set again each time; touches outside the dialog do not close it.
	 */
	private void setDialogView() {
		if(mDialog==null){
			mDialog = new Dialog(mCallerActivity,R.style.chargingdialog);
		}
		View dialogView = LayoutInflater.from(mCallerActivity).inflate(R.layout.act_playmusic_clear_list_dialog, null);
		mDialog.setContentView(dialogView);
		mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        TextView playmusic_clear_title=(TextView) dialogView.findViewById(R.id.playmusic_clear_title);
        playmusic_clear_title.setText(mCallerActivity.getString(R.string.clear_history_tv));
        cancle_clear_tv=(TextView) dialogView.findViewById(R.id.cancle_clear_tv);
        cancle_clear_tv.setOnClickListener(this);
        sure_clear_tv=(TextView) dialogView.findViewById(R.id.sure_clear_tv);
        sure_clear_tv.setOnClickListener(this);
	}
	
	/**
	 * Sends an empty keyword with clearAll true, empties strs, then removes this block; the caller
	 * activity must be a ListBrowserActivity or the cast fails.
	 */
	public void clearHistorKeyword(SearchHistorItemData itemData) {
	  	// 清空历史记录
		clickDelHistor("", true);
		strs.clear();
		((ListBrowserActivity)mCallerActivity).removeListItem(itemData);
	}
	/**
	 * Removes the keyword from storage, from strs and from the adapter, then recomputes the
	 * height. Once strs is empty the whole block is removed from the page; strs.remove drops only
	 * the first matching entry.
	 */
	public void delHistorKeyword(final String historkey,final HistoryListItem listItem) {
		//删除单个历史记录 
		clickDelHistor(historkey, false);
		strs.remove(historkey);
		if(strs.size()==0){
			((ListBrowserActivity)mCallerActivity).removeListItem(this);
			}
				if (adapter!=null) {
					adapter.removeItem(listItem);
					adapter.notifyDataSetChanged();
					setListViewHeight();

				}
	}
	
	/**
	 * 清除历史记录
	 */
	protected void clickDelHistor(String keyWord,boolean clearAll) {
		// Storage changes only when the parent is a TabBrowserActivity whose factory is an
		// AppSearchHomeFactory; otherwise only the on-screen list changes.
		Activity parent = mCallerActivity.getParent();
		if (parent != null && parent instanceof TabBrowserActivity) {
			AbstractTabCreateFactory factory = ((TabBrowserActivity)parent).getTabCreateFactory();
			if(factory instanceof AppSearchHomeFactory){
				((AppSearchHomeFactory)factory).delHistoryKeyWord(keyWord,clearAll);
			}
		}
	}
}
