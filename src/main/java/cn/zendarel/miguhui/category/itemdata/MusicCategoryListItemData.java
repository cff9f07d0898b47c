/*
 * Shows a titled section that holds a grid of music categories, where each cell opens its category
 * page. The constructor measures the screen and derives a per-column width from three columns
 * separated by two dp-converted gaps. updateView sets the section title, then either refreshes the
 * adapter already on the grid or attaches mListAdapter. mListAdapter is built lazily by
 * updateListAdapter, with one MusiCategoryItemData per category. Each inner cell binds its name
 * and launches its own URL on tap.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.category.datamodule.MusicCategory;
import cn.zendarel.miguhui.category.datamodule.MusicCategoryList;
import cn.zendarel.miguhui.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class MusicCategoryListItemData extends AbstractListItemData {
	private Activity mCallerActivity;
	TextView music_category_style_tv;
	GridView mGridView;
	/**
	 * Pixel width of one of three columns, computed once in the constructor.
	 */
	float itemWidth;
	float screenWidth;
	ListAdapter mListAdapter;
	/**
	 * Gap in dp between columns, converted to pixels by dip2px.
	 */
	int horizontalSpacing = 20;
	MusicCategoryList musicCategoryList;

	public MusicCategoryListItemData(Activity context,
			MusicCategoryList musicCategoryList) {
		mCallerActivity = context;
		this.musicCategoryList = musicCategoryList;
		screenWidth = context.getWindowManager().getDefaultDisplay()
				.getWidth();

		// Two gaps are subtracted and the rest is split three ways. For example, 1080 px width at
		// density 3.0 gives a gap of 60 px, so (1080 - 120) / 3 = 320 px.
		itemWidth = (screenWidth - dip2px(mCallerActivity, horizontalSpacing)
				* 2) / 3;
	}

	/**
	 * * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 * */
	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to nearest. For example, 15 dp at
		// density 1.5 gives 22.5 + 0.5 = 23 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mCallerActivity).inflate(
				R.layout.act_music_category_item_layout, parent, false);
		updateView(convertView, position, parent);

		return convertView;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {

		music_category_style_tv = (TextView) view
				.findViewById(R.id.music_category_style_tv);
		music_category_style_tv.setText(musicCategoryList.title + "");

		mGridView = (GridView) view.findViewById(R.id.music_category_gridview);
		// gridview 视图界面更新
		ListAdapter adapter = mGridView.getAdapter();
		// If the grid already holds this item's adapter, a notify is enough. Otherwise the adapter
		// is created on first use and attached, so it is built at most once per item.
		if (adapter != null && adapter == mListAdapter) {
			((BaseAdapter) mListAdapter).notifyDataSetChanged();
		} else {
			if (mListAdapter == null) {
				updateListAdapter();
			}
			mGridView.setAdapter(mListAdapter);
		}
	}

	/**
	 * 初始化 adapter
	 */
	private void updateListAdapter() {
		List<AbstractListItemData> itemsData = new ArrayList<AbstractListItemData>();
		// A null list yields an empty adapter. When the list is non-null, categories must be
		// non-null because its length is read.
		if (null != musicCategoryList && musicCategoryList.categories.length > 0) {
			for (MusicCategory categoryData : musicCategoryList.categories) {
				itemsData.add(new MusiCategoryItemData(categoryData));
			}
		}
		// The adapter snapshots the wrapper list built here, and later changes to the categories
		// array are not re-read.
		mListAdapter = new AbstractListItemBaseAdapter(itemsData);
	}

	// 歌单子项数据
	public class MusiCategoryItemData extends AbstractListItemData implements
			View.OnClickListener {
		/**
		 * The category bound to this grid cell; its contentname is the label and its url the
		 * target.
		 */
		MusicCategory categoryData;
		TextView item_gridview_tv;

		public MusiCategoryItemData(MusicCategory categoryData) {
			super();
			this.categoryData = categoryData;
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			View convertView = LayoutInflater.from(mCallerActivity).inflate(
					R.layout.act_music_category_item_adapter_layout, null);
			updateView(convertView, position, parent);
			return convertView;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			// The cell object itself handles the tap, so the view and its data stay paired.
			view.setOnClickListener(this);
			item_gridview_tv = (TextView) view
					.findViewById(R.id.item_gridview_tv);
			item_gridview_tv.setText(categoryData.contentname);
		}

		@Override
		public void onClick(View view) {
			// 跳转歌单二级页面
			if (null != categoryData && !categoryData.url.isEmpty()) {
				LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);

				Bundle bundle = new Bundle();
				IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());

				// Passes true as the last argument, unlike the rows in MusicCategoryItemData,
				// which pass false.
				launchUtil.launchBrowser(categoryData.contentname + "",
						categoryData.url, bundle, true);
			}

		}
	}
}
