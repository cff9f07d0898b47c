/*
 * Parses a paged JSON category response into list rows that show videos two per row. It puts a
 * spacer before the first page and a bottom item after the last page. readItems stores the parsed
 * response in mVideoCategoryDetailData, and getPageInfo reads it back, so paging always sees the
 * state left by the latest readItems call. Each VideoData is turned into a generic Item, so
 * TwoColumnHorizontalItem can draw pairs from one shared CardData by start index. onActivityCreate
 * restyles the host ListView once the activity exists.
 */
package cn.zendarel.video.datafactory;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.category.datamodule.VideoCategoryDetailData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.video.db.VideoData;

public class VideoGeneralListDataFactory extends AbstractJsonListDataFactory{

	private ListView mListView;


	VideoCategoryDetailData mVideoCategoryDetailData;

	/**
	 * Shared by every row built here; images are drawn through a rounded-rectangle listener sized
	 * 100 by 80 dp with the standard corner radius.
	 */
	IViewDrawableLoader mBitmapLoader;
	public VideoGeneralListDataFactory(Activity activity,
			Collection reinstallItemDatas) {
		super(activity, reinstallItemDatas);
		mBitmapLoader = new ViewDrawableLoader(mCallerActivity,new RoundRectDrawableListener(Utils.dip2px(activity, 100), Utils.dip2px(mCallerActivity, 80),(int)(mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal))));
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException, Exception {
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
		if(null == reader){
			return items;
		}

		// A parse failure is swallowed: the field becomes null, readItems returns an empty list,
		// and getPageInfo then reports no page info.
		mVideoCategoryDetailData = new VideoCategoryDetailData();
		try{
			reader.readObject(mVideoCategoryDetailData);
		}catch(Exception e){
			mVideoCategoryDetailData = null;
		}

		if(mVideoCategoryDetailData == null){
			return items;
		}

		VideoData[] vitems = mVideoCategoryDetailData.items;

		// A 4 dp spacer goes first when there is no paging data or this is page 1, so later pages
		// append without an extra gap.
		if(mVideoCategoryDetailData.pageInfo == null
				|| (mVideoCategoryDetailData.pageInfo != null && mVideoCategoryDetailData.pageInfo.curPage==1 )){
			SpaceItem si = new SpaceItem(mCallerActivity, null,Utils.dip2px(mCallerActivity, 4), false);
			si.setBackgroudColor(Color.TRANSPARENT);
			items.add(si);
		}

		if(vitems != null){

			CardData cardData = new CardData();
			cardData.items = new Item[vitems.length];
			for(int i=0; i<vitems.length; i++){
				cardData.items[i] = convertVideoData2Item(vitems[i]);
			}

			// Each row takes the pair starting at index i*2; with 5 videos the loop runs twice
			// (start indices 0 and 2) and the fifth video gets no row.
			for(int i=0; i<cardData.items.length/2; i++){
				items.add(new TwoColumnHorizontalItem(mCallerActivity, cardData, mBitmapLoader,  null, i*2,null));
			}
			// The bottom item is added when paging is absent or curPage equals totalPage, and only
			// if the response had an items array.
			if(mVideoCategoryDetailData.pageInfo == null || (mVideoCategoryDetailData.pageInfo != null && mVideoCategoryDetailData.pageInfo.totalPage==mVideoCategoryDetailData.pageInfo.curPage )){
				items.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
			}
		}
		return items;
	}

	/**
	 * Copies the fields a card needs and sets type to 6 and isfinished to false for every
	 * converted video.
	 */
	private Item convertVideoData2Item(VideoData vdata){
		Item item = new Item();
		item.contentid = vdata.contentid;
		item.name = vdata.contentname;
		item.slogan = vdata.slogan;
		item.iconurl = vdata.logourl;
		item.type = 6;
		item.isfinished = false;
		item.detailurl = vdata.url;
		item.orderurl = vdata.orderurl;
		return item;
	}


	/**
	 * Returns no hint item; the end of the list is marked by the item that readItems appends.
	 */
	@Override
	public ListDownToBottomHintItem createBottomHint() {
		return null ;
	}
	/**
	 * Reflects only the most recent readItems result; null before the first parse or after a
	 * failed one.
	 */
	@Override
	public PageInfo getPageInfo() {
		return mVideoCategoryDetailData!=null?mVideoCategoryDetailData.pageInfo:null;
	}


	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		// Looks up the framework's standard list id; when the layout lacks it, nothing is
		// restyled.
		mListView = (ListView)mCallerActivity.findViewById(android.R.id.list);
		if (mListView != null) {
			mListView.setVerticalScrollBarEnabled(false);
			mListView.setPadding(0, 0, 0, 0);
			mListView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));

			mListView.setClipToPadding(false);
		}
	}

}
