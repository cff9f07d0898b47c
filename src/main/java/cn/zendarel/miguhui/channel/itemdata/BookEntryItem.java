/*
 * Renders a book category header: a title, a gender-themed colour and icon, and a grid of entry
 * cells that each open their URL in the browser when tapped. The grid adapter is built lazily from
 * the EntryGroupData entries and then reused across binds. Each cell is an inner
 * BookEntryGridviewItem sharing the header's activity.
 */
package cn.zendarel.miguhui.channel.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.book.datamodule.EntryGroupData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class BookEntryItem extends AbstractListItemData{


	private Activity mCallerActivity;

	private ListAdapter mListAdapter;

	private EntryGroupData mEntrydatas;
	
	private GridView mGridView;
	public BookEntryItem(Activity activity,EntryGroupData entrydatas,boolean boy){
		mCallerActivity = activity;
		mEntrydatas = entrydatas;
		// isBoy chooses between the book_boy and book_gril colour and icon in updateView.
		isBoy=boy;
	}
	private TextView mCategoryTv;
	private RecycledImageView mCategoryImg;
	private boolean isBoy;
	@Override
	public View getView(int item_index, ViewGroup parent) {
		
		// A new view is inflated on every call; attachToRoot false takes layout params from parent
		// without adding the view to it.
		View convertView = LayoutInflater.from(mCallerActivity).inflate(
				R.layout.act_homepage_book_head_layout, parent, false);
		updateView(convertView, item_index, parent);
		return convertView;
	}

	@Override
	public void updateView(View item_view,
			int item_index, ViewGroup parent) {
		mCategoryTv = (TextView) item_view.findViewById(R.id.categoryTv);
		mCategoryImg = (RecycledImageView) item_view.findViewById(R.id.categoryImg);
		mCategoryTv.setText(mEntrydatas.title);
		if (isBoy) {
			mCategoryTv.setTextColor(0xFF00BAFF);
			mCategoryImg.setImageDrawable(mCallerActivity.getResources().getDrawable(R.drawable.book_boy));
		}else {
			mCategoryTv.setTextColor(0xFFFF0096);
			mCategoryImg.setImageDrawable(mCallerActivity.getResources().getDrawable(R.drawable.book_gril));
		}
		
		mGridView = (GridView) item_view.findViewById(R.id.gridview);
		
		ListAdapter adapter = mGridView.getAdapter();
		// If the grid lacks this item's adapter, the adapter is built once if needed and attached;
		// if it already has it, the adapter is only told to refresh.
		if(adapter == null || adapter != mListAdapter)
		{
			if(mListAdapter == null)
			{
				updataListAdapter();
			}
			mGridView.setAdapter(mListAdapter);
		}
		else{
			((BaseAdapter)mListAdapter).notifyDataSetChanged();
		}
	}
	
	private void updataListAdapter() {
		
		List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
		// A null entry array yields an empty grid rather than an error.
		if (mEntrydatas.entrys != null) {
			for (EntryData data : mEntrydatas.entrys) {
				list.add(new BookEntryGridviewItem(mCallerActivity, data, null));
			}
		}
		mListAdapter = new AbstractListItemBaseAdapter(list);
	}
	


	public class BookEntryGridviewItem extends AbstractListItemData{

	    EntryData data;
		TextView item_gridview_tv;
		ViewDrawableLoader mBitmapLoader;
		
		public BookEntryGridviewItem(Activity activity, EntryData entrydata, ViewDrawableLoader loader){
			// Writes the enclosing BookEntryItem's mCallerActivity, since this inner class
			// declares no activity field of its own.
			mCallerActivity = activity;
			data = entrydata;
			mBitmapLoader = loader;
		}
		
		@Override
		public View getView(int item_index, ViewGroup parent) {
			// Inflated with no parent, so layout params from the XML root are dropped and the grid
			// applies its own.
			View convertView = LayoutInflater.from(mCallerActivity).inflate(R.layout.act_music_category_item_adapter_layout, null);
			updateView(convertView, item_index, parent);
			return convertView;
		}

		@Override
		public void updateView(View item_view, int item_index,
				ViewGroup parent) {
			item_gridview_tv = (TextView) item_view.findViewById(R.id.item_gridview_tv);
			item_gridview_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			item_gridview_tv.setBackgroundResource(R.drawable.book_gridview_bg);
			item_gridview_tv.setPadding(0, 0, 0, 0);
			item_gridview_tv.setText(data.entryname);
			// An entry whose name contains 更多 ("more") gets a distinct colour and a trailing >,
			// e.g. 更多 shows as 更多>.
			if (data.entryname.contains("更多")) {
				item_gridview_tv.setTextColor(0xFF2CD187);
				item_gridview_tv.setText(data.entryname + ">");
			}
			
			item_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LaunchUtil launchutil = new LaunchUtil(mCallerActivity);
					Bundle bundle = new Bundle();
					// The bundle carries this cell's component info into the browser launch, with
					// the entry name as title and its URL as target.
					IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
					launchutil.launchBrowser(data.entryname, data.entryurl, bundle, false);
				}
			});
		}
	}
}
