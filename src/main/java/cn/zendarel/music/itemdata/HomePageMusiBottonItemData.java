/*
 * Renders a home page music section: an optional header with a title and a "more" link above a
 * grid of items, each of which opens its detail page when tapped. The header shows only when count
 * is zero. The grid adapter is built from items on the first bind and then kept, so later binds
 * only notify it rather than rebuilding from items. The inner row class uses the outer activity
 * and image loader, and both click handlers open pages through LaunchUtil.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;

/*
 * 首页——音乐模块——最底部图标标题带标题更多的模块
 */
public class HomePageMusiBottonItemData extends AbstractListItemData implements View.OnClickListener{
	/**
	 * Must be non-null by the first bind, because updataListAdapter iterates it directly.
	 */
	Item [] items ;
	private Activity mCallerActivity;
	ViewDrawableLoader mImageLoader;
	String title = null;
	String moreTitle = null;
	String moreUrl = null;
	GridView mGridView;
	ListAdapter mListAdapter;
	private View homepage_music_item_header;
	/**
	 * Zero shows this section's header, and any other value hides it.
	 */
	int count;
	
	public HomePageMusiBottonItemData(Activity activity, ViewDrawableLoader imageLoader, String title, String moreTitle, String moreUrl, Item [] items, int count) {
		mCallerActivity = activity;
		mImageLoader = imageLoader;
		this.title = title;
		this.moreTitle = moreTitle;
		this.moreUrl = moreUrl;
		this.items = items;
		this.count = count;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		View view = inflater.inflate(R.layout.act_homepage_music_bottom_layout, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		   homepage_music_item_header = view.findViewById(R.id.homepage_music_item_header);
		   if(count == 0){
		    homepage_music_item_header.setVisibility(View.VISIBLE);
		    initView(homepage_music_item_header);
		   }else{
		    homepage_music_item_header.setVisibility(View.GONE);
		   }
		   
		   mGridView = (GridView) view.findViewById(R.id.gridview);
		   // If the grid already holds this object's adapter, it is only refreshed. Otherwise, for
		   // example when the row view was recreated, the cached adapter is built if needed and
		   // attached.
		   ListAdapter oldListAdapter = mGridView.getAdapter();
		   if (oldListAdapter != null && oldListAdapter == mListAdapter) {
		    ((BaseAdapter)mListAdapter).notifyDataSetChanged();
		   } else {
		    if (mListAdapter == null) {
		     updataListAdapter();
		    }
		    mGridView.setAdapter(mListAdapter);
		   }
	}
	
	/**
	 * Items with a null or empty contentid are skipped. For example, 6 items with 2 blank ids give
	 * a 4-cell grid.
	 */
	private void updataListAdapter() {
		List<AbstractListItemData> dataList = new ArrayList<AbstractListItemData>();
		for(Item _item:items){
			if(_item.contentid != null && !_item.contentid.isEmpty())
				dataList.add(new homePageMusicBottomItemData(_item));
		}
			
		mListAdapter = new AbstractListItemBaseAdapter(dataList);
	}
	
	private void initView(View header) {
		 TextView headerTitle = (TextView) header.findViewById(R.id.header_prime_title);
		 headerTitle.setText(title);
		 TextView headerMore = (TextView) header.findViewById(R.id.header_menu);
		 // The header's listener is this object, whose onClick dispatches on the view id.
		 headerMore.setOnClickListener(this);
		 headerMore.setText(moreTitle);
	}
	
	public class homePageMusicBottomItemData extends AbstractListItemData implements View.OnClickListener{
		Item item;
		ImageView bottom_imageView_icon;
		TextView homepage_album_name_tv ,homepage_album_singer_tv ;
		
		public homePageMusicBottomItemData(Item item){
			this.item = item;
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
			// Inflating with a null parent means the inflater applies no layout params from the
			// layout's root element.
			View view = inflater.inflate(R.layout.act_home_page_bottom_item_layout, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			view.setSelected(false);
			view.setOnClickListener(this);
			bottom_imageView_icon = (ImageView) view
					.findViewById(R.id.bottom_imageView_icon);
			homepage_album_name_tv = (TextView) view
					.findViewById(R.id.homepage_album_name_tv);
			homepage_album_singer_tv = (TextView) view
					.findViewById(R.id.homepage_album_singer_tv);
			
			if(item != null){
				String imgurl = item.iconurl;
				Utils.displayNetworkImage(bottom_imageView_icon,
						mImageLoader, R.drawable.category_default1, imgurl, null);
				homepage_album_name_tv.setText(item.name);
				homepage_album_singer_tv.setText(item.slogan);
			}

		}

		@Override
		public void onClick(View v) {
			AspLog.d("LOG", "gridview:item");
			LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
			// The detail page opens with a null title.
			String title = null;
			Bundle extraBundle = new Bundle();
			IntentUtil.setUniComponentInfo(extraBundle, this.getUniComponentInfo());
			launchUtil.launchBrowser(title, item.detailurl, extraBundle, true);	
			
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only header_menu clicks act, opening moreUrl with the section title. Clicks on any other
		// view are ignored.
		switch (v.getId()) {
		case R.id.header_menu:
			String url = moreUrl;
			LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);

	        Bundle extraBundle = new Bundle();
			IntentUtil.setUniComponentInfo(extraBundle, this.getUniComponentInfo());
			launchUtil.launchBrowser(title, url, extraBundle, true);
			break;
		default:
			break;
		}
		
	}
	
}
