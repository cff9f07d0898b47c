/*
 * Builds the top area of the music home page. At construction it wraps each advert as an image
 * item inside one banner item and appends that banner to the caller's list. As its own row, it
 * shows a single-row grid of entry icons. Each bind recomputes the grid width and column width
 * from screen metrics before attaching an adapter, which is created once from entryDatas and
 * reused afterwards. Tapping an entry opens its URL with the entry name as the title. The inner
 * entry class uses the outer activity, loader and icon table.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;

/*
 * 首页——音乐模块——顶部横幅广告与入口图标模块
 */
public class HomePageMusicHeadItemData extends AbstractListItemData {

	/**
	 * Only the first drawable is read, as the default image passed to displayNetworkImage for
	 * every entry.
	 */
	private int [] headIcon = {R.drawable.music_recommed_icon,R.drawable.music_category_icon,R.drawable.music_singer_icon,R.drawable.music_album_icon};
	GridView mGridView;
	EntryData[] entryDatas;
	/**
	 * Never assigned, so each advert item receives null for this argument.
	 */
	private String mBaseUrl = null;
	BannerAdsListItem bannerAdsItem;
	View bannerview;
	ListAdapter mListAdapter;
	private IViewDrawableLoader mDrawableLoader;
    private Activity mCallerActivity;
    
	/**
	 * Construction has a side effect: the caller's dataList gains the banner item, which is
	 * separate from this row.
	 */
	public HomePageMusicHeadItemData(Activity activity, IViewDrawableLoader drawableLoader, EntryData[] entryDatas, AdvData[] advDatas, List<AbstractListItemData> dataList) {
		mCallerActivity = activity;
		mDrawableLoader = drawableLoader;
		this.entryDatas = entryDatas;
		addAdvView(advDatas, dataList);
	}
	
	/**
	 * A null or empty advert array still produces a banner item, just with no image items in it.
	 */
	private void addAdvView(AdvData[] data, List<AbstractListItemData> dataList) {
		List<AbstractListItemData> advItems = new ArrayList<AbstractListItemData>();
		if (data != null && data.length > 0) {
			for (AdvData advData : data) {				
				advItems.add(new ImageViewListItem(mCallerActivity,
						advData.picurl,
						R.drawable.banner_default,
						advData.url,
						mBaseUrl,
						mDrawableLoader,
						ImageView.ScaleType.CENTER_CROP,
						true));				
			}
		}
		bannerAdsItem = new BannerAdsListItem(mCallerActivity, advItems);
		bannerAdsItem.setHeightWidthRation(0.3f);
		dataList.add(bannerAdsItem);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);

		View view = inflater.inflate(R.layout.act_homepage_music_head_layout, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		mGridView = (GridView) view.findViewById(R.id.gridview);
		// The sizing runs on every bind because mGridView may be a newly inflated view.
		setGridView();
		ListAdapter oldListAdapter = mGridView.getAdapter();
		if (oldListAdapter != null && oldListAdapter == mListAdapter) {
			((BaseAdapter)mListAdapter).notifyDataSetChanged();
		} else {
			if (mListAdapter == null) {
				updateListAdapter();
			}
			mGridView.setAdapter(mListAdapter);
		}
	}
	
	private void setGridView() {
		
		int gridViewWidth = 0,itemWidth = 0;
		// entryDatas must be non-null. Its length is used directly and, when non-zero, may become a
		// divisor below.
		int length = entryDatas.length;
		int entrySize = mCallerActivity.getResources().getDimensionPixelSize(R.dimen.rank_item_name_height);
		int sidePadding = mCallerActivity.getResources().getDimensionPixelSize(R.dimen.my_miguhui_item_height);
		DisplayMetrics dm = new DisplayMetrics();
		mCallerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// The natural width is each entry at entrySize times density, plus sidePadding on each side.
		// For example, 4 entries with entrySize 40, density 2 and sidePadding 10 give 4*40*2+20 =
		// 340 px.
		gridViewWidth = (int) (length * entrySize * density) + sidePadding * 2;
		itemWidth = (int) (entrySize * density);
		// When the natural width is narrower than the screen, the grid fills the screen and the
		// columns share the width minus padding. For example, a width of 1080 with sidePadding 10 and
		// 4 entries gives (1080-20)/4 = 265 px per column. When it is wider, the grid keeps its
		// natural width and extends past the screen.
		if (gridViewWidth < dm.widthPixels) {
			gridViewWidth = dm.widthPixels;
			// Math.max keeps an empty entry list from causing a division by zero. For example,
			// with 0 entries the full width minus padding becomes the column width.
			itemWidth = (dm.widthPixels - sidePadding * 2)/Math.max(length, 1);
		}		
		
		AspLog.d("LOG",
				"gridviewWidth:"+gridViewWidth+",dm.widthPixels:"
				+dm.widthPixels+",itemWidth:"+itemWidth+",padding:"+sidePadding*2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth(itemWidth);
		// NO_STRETCH keeps each column at itemWidth instead of spreading leftover space. Setting
		// the column count to length places all entries in one row.
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(length);
	}
	
	private void updateListAdapter() {
		List<AbstractListItemData> dataList = new ArrayList<AbstractListItemData>();
		// Unlike setGridView, this tolerates a null array and yields an empty adapter.
		if (entryDatas != null && entryDatas.length > 0) {
			for (EntryData data : entryDatas) {
				dataList.add(new HomepageMusiHeadItemData(data));
			}
		}
		
		mListAdapter = new AbstractListItemBaseAdapter(dataList);
	}
	
	public class HomepageMusiHeadItemData extends AbstractListItemData implements View.OnClickListener{
		EntryData entryData;
		ImageView homepage_music_head_iv;
		TextView homepage_music_head_tv;
		
		public HomepageMusiHeadItemData(EntryData data){
			entryData = data;
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
			// Inflating with a null parent means the inflater applies no layout params from the
			// layout's root element.
			View view = inflater.inflate(R.layout.act_homepage_music_head_include, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			view.setOnClickListener(this);
			homepage_music_head_iv = (ImageView) view.findViewById(R.id.homepage_music_head_iv);
			homepage_music_head_tv = (TextView) view.findViewById(R.id.homepage_music_head_tv);
			
			// Each entry loads its own icon URL, with the first headIcon drawable as the default
			// image.
			Utils.displayNetworkImage(homepage_music_head_iv,mDrawableLoader,headIcon[0],entryData.entryiconurl,null);
			homepage_music_head_tv.setText(entryData.entryname);
		}

		@Override
		public void onClick(View v) {
			// The entry name doubles as the page title.
			String url = entryData.entryurl;
			LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
			Bundle extraBundle = new Bundle();
			IntentUtil.setUniComponentInfo(extraBundle, this.getUniComponentInfo());
			launchUtil.launchBrowser(entryData.entryname, url, extraBundle, true);	
		}
		
	}
}
