/*
 * Binds a grid header whose adapter is created once and kept across rebinds. If the grid already
 * holds this item's adapter, the adapter is only told to refresh; otherwise the stored adapter,
 * created empty on first use, is attached. The inner grid item shows one entry name and opens
 * entryurl in the in-app browser, passing the component info in a Bundle. The inner class is
 * non-static and writes the outer mCallerActivity, so each grid item needs an outer instance and
 * replaces the activity that instance holds.
 */
package cn.zendarel.book.itemdata;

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

import cn.zendarel.book.datamodule.BookIndex;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.IntentUtil;

import java.util.ArrayList;

import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class BookIndexEntryItemData extends AbstractListItemData {

	private Activity mCallerActivity;

	BookIndex bookIndex;
	GridView mGridView;
	ListAdapter mListAdapter;

	public BookIndexEntryItemData(Activity callerActivity, BookIndex bookIndex) {
		mCallerActivity = callerActivity;
		this.bookIndex = bookIndex;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		View view = inflater.inflate(R.layout.act_homepage_book_head_layout, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		mGridView = (GridView) convertView.findViewById(R.id.gridview);
		ListAdapter adapter = mGridView.getAdapter();
		// Compared by identity: a recycled grid holding another item's adapter gets this item's
		// adapter instead of a refresh.
		if (adapter != null && (adapter == mListAdapter)) {
			((BaseAdapter) mListAdapter).notifyDataSetChanged();
		} else {
			if (mListAdapter == null) {
				updataListAdapter();
			}
			mGridView.setAdapter(mListAdapter);
		}
	}

	/**
	 * The adapter wraps a new local list that is not kept, so this class adds no entries to it.
	 */
	private void updataListAdapter() {
		ArrayList<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
		mListAdapter = new AbstractListItemBaseAdapter(list);
	}

	public class BookIndexEntryGridviewItemData extends AbstractListItemData {

		TextView item_gridview_tv;
		ViewDrawableLoader mBitmapLoader;
		protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();
		EntryData data;

		public BookIndexEntryGridviewItemData(Activity callerActivity, EntryData data,
				ViewDrawableLoader viewDrawableLoader) {
			// Assigns the enclosing instance's field, not a field of this grid item.
			mCallerActivity = callerActivity;
			this.data = data;
			this.mBitmapLoader = viewDrawableLoader;
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.act_music_category_item_adapter_layout,
					null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View convertView, int position, ViewGroup parent) {
			convertView.setOnTouchListener(mAccidentProofClick);
			item_gridview_tv = (TextView) (convertView.findViewById(R.id.item_gridview_tv));
			// Text size and padding are forced here, so the layout XML's values for them do not
			// apply.
			item_gridview_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			item_gridview_tv.setBackgroundResource(R.drawable.book_gridview_bg);
			item_gridview_tv.setPadding(0, 0, 0, 0);
			item_gridview_tv.setText(data.entryname);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads data at click time and titles the browser page with the entry name.
					LaunchUtil lu = new LaunchUtil(mCallerActivity);
					Bundle b = new Bundle();
					IntentUtil.setUniComponentInfo(b, getUniComponentInfo());
					lu.launchBrowser(data.entryname, data.entryurl, b, false);
				}
			});
		}
	}
}
