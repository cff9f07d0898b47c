/*
 * Shows hot authors as a titled four-column grid inside a single list row. updateView finds the
 * grid in the row and attaches an adapter that is built once from the Authors entries. Each grid
 * cell is a BookCategoryGridViewItemData. Clicking a cell opens the author's page in the in-app
 * browser, using the author's own jump URL or one built from the author's content id.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.book.datamodule.AuthorData;
import cn.zendarel.book.datamodule.Authors;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class HotAuthorItemData extends AbstractListItemData {
	private Activity mCallerActivity;
	/**
	 * Points at the grid of whichever row view was last passed to updateView; it is reassigned on
	 * every call.
	 */
	GridView mGridView;
	private Authors authors;
	/**
	 * Built lazily by updataListAdapter and kept for the life of this item, so the same adapter is
	 * reattached to recycled rows.
	 */
	ListAdapter mListAdapter;

	public HotAuthorItemData(Activity context, Authors item) {
		mCallerActivity = context;
		authors = item;
	}

	@Override
	public View getView(int pos, ViewGroup parent) {
		View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.book_category_list_item, parent, false);

		updateView(view, pos, parent);
		return view;
	}
	
	@Override
	public void updateView(View view, int pos, ViewGroup parent) {
		mGridView = (GridView) view.findViewById(R.id.gridview);
		TextView title = (TextView) view.findViewById(R.id.title_text);
		Button moreBtn = (Button) view.findViewById(R.id.more_btn);
		title.setText("热门");
		moreBtn.setVisibility(View.GONE);

		mGridView.setNumColumns(4);

		// If the grid already holds this item's adapter, it only needs a refresh. Otherwise, for
		// example when a recycled row's grid holds another item's adapter, the adapter is created
		// on first use and then set, so the cell wrappers are not rebuilt.
		ListAdapter adapter = mGridView.getAdapter();
		if (adapter != null && adapter == mListAdapter) {
			((BaseAdapter) mListAdapter).notifyDataSetChanged();
		} else {
			if (mListAdapter == null) {
				updataListAdapter();
			}

			mGridView.setAdapter(mListAdapter);
		}
	}
	
	private void updataListAdapter() {
		List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();

		// One wrapper is added per author, in order. The list is built only once, so authors added
		// to authors.items later get no cell unless mListAdapter is reset.
		for (AuthorData info : authors.items) {
			list.add(new BookCategoryGridViewItemData(mCallerActivity, info));
		}

		mListAdapter = new AbstractListItemBaseAdapter(list);
	}

	public class BookCategoryGridViewItemData extends AbstractListItemData {
		private Activity mCallerActivity;
		private AuthorData authorData;
		protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();

		public BookCategoryGridViewItemData(Activity callerActivity, AuthorData info) {
			mCallerActivity = callerActivity;
			authorData = info;
		}

		@Override
		public View getView(int pos, ViewGroup parent) {
			View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.book_category_gridview_item, parent, false);

			updateView(view, pos, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			view.setOnTouchListener(mAccidentProofClick);

			TextView tv = (TextView) view.findViewById(R.id.item_gridview_tv);
			tv.setText(authorData.contentname);

			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String jumpUrl = BookCategoryGridViewItemData.this.authorData.jumpurl;
					// An empty or null jumpurl falls back to the author book list route for this
					// content id. The author's name becomes the browser title.
					if (TextUtils.isEmpty(jumpUrl))
						jumpUrl = "miguhui://authorbooklist?requestid=authorbooks_v1&contentId=" + BookCategoryGridViewItemData.this.authorData.contentid;
					LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
					Bundle bundle = new Bundle();
					IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
					launchUtil.launchBrowser(BookCategoryGridViewItemData.this.authorData.contentname, jumpUrl, null, false);
				}
			});
		}

	}
}
