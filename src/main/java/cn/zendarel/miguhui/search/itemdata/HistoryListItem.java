/*
 * One row in the search-history list. getView inflates the row and updateView binds the keyword
 * text and a delete button, with this item as the click listener for both. Tapping the text sends
 * a stat event and asks the search factory of the parent tab activity to search the keyword.
 * Tapping delete passes this row to the owning SearchHistorItemData, which removes the keyword and
 * the row.
 */
package cn.zendarel.miguhui.search.itemdata;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.search.datafactory.AppSearchHomeFactory;
import cn.zendarel.miguhui.statistics.StatSdkWrapper;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractTabCreateFactory;
import elmero.uiframe.item.AbstractListItemData;

/**
 * 
 *类描述：历史记录条目
 */
public class HistoryListItem extends AbstractListItemData implements View.OnClickListener {
    String searString;
    Context mCallerActivity;
    SearchHistorItemData searchHistorItemData;

    public HistoryListItem(Activity mCallerActivity, String searString,SearchHistorItemData searchHistorItemData) {
        this.mCallerActivity = mCallerActivity;
        this.searString = searString;
        this.searchHistorItemData=searchHistorItemData;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // Inflates with no parent, then binds through updateView so both paths share one binding.
        View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.search_history_item_data_layout, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        TextView dynamicInfo = (TextView) view.findViewById(R.id.dynamic_info);

        dynamicInfo.setText(searString);
        dynamicInfo.setOnClickListener(this);
        
        ImageButton searchDelTxt = (ImageButton) view.findViewById(R.id.search_del_txt);
        searchDelTxt.setOnClickListener(this);

    }

	/**
	 * Dispatches by view id, since one listener is set on both the keyword text and the delete
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dynamic_info:
			clickHotItem(searString);
			break;
		case R.id.search_del_txt:
			//清理历史记录
			searchHistorItemData.delHistorKeyword(searString,this);
			break;
		default:
			break;
		}
	}
	

    /**
     * The stat event is sent first in every case; the search runs only when the activity sits
     * inside a TabBrowserActivity whose factory is an AppSearchHomeFactory, and the from-tag is
     * set before the search fires.
     */
    protected void clickHotItem(String keyword) {
		String statistic = StatSdkWrapper.getCommonStatStr(mCallerActivity, keyword);
		StatSdkWrapper.onEvent(mCallerActivity, "searchhistory", statistic);
		// The cast holds because the constructor accepts only an Activity.
		Activity parent = ((Activity) mCallerActivity).getParent();
		if (parent != null && parent instanceof TabBrowserActivity) {
			AbstractTabCreateFactory factory = ((TabBrowserActivity)parent).getTabCreateFactory();
			if(factory instanceof AppSearchHomeFactory){
				((AppSearchHomeFactory)factory).setCurrentFromTag(2);
				((AppSearchHomeFactory)factory).fireSearchFromOuter(keyword);
			}
		}
	}

}
