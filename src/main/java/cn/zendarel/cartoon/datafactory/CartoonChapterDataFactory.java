/*
 * Turns one page of cartoon JSON into list items for a paged list loader. readItems reads the
 * stream into a fresh CartoonInfos and wraps each entry in a CartoonItemData that shares one
 * drawable loader and the isCartoon flag. It appends an end-of-list hint when there is no page
 * info or only one page. getPageInfo returns the page info from the latest parse, so it yields
 * null until readItems has run.
 */
package cn.zendarel.cartoon.datafactory;

import android.app.Activity;
import android.os.Bundle;

import cn.zendarel.cartoon.datamodule.CartoonData;
import cn.zendarel.cartoon.datamodule.CartoonInfos;
import cn.zendarel.cartoon.itemdata.CartoonItemData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

public class CartoonChapterDataFactory extends CartoonJsonBaseListFactory {
	IViewDrawableLoader mDrawableLoader = null;
	protected CartoonInfos mCartoonInfos;
	/**
	 * Read from the launching intent in onActivityCreate and false by default, so items built
	 * earlier receive false.
	 */
	private boolean isCartoon = false;
	
	public CartoonChapterDataFactory(Activity callerActivity,
			Collection extraUrls) {
		super(callerActivity, extraUrls);
		
		
		mDrawableLoader = new ViewDrawableLoader(mCallerActivity);
	}

	public CartoonChapterDataFactory(Activity callerActivity) {
		super(callerActivity);
		
		
		mDrawableLoader = new ViewDrawableLoader(mCallerActivity);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		isCartoon = mCallerActivity.getIntent().getBooleanExtra("isCartoon", false);
	}
	
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, Exception, IOException
	{
		// Replaced on each call, so getPageInfo always reflects the most recently parsed page.
		mCartoonInfos = new CartoonInfos();
		reader.readObject(mCartoonInfos);
		
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
		if (mCartoonInfos.items != null) {
			for(CartoonData pData : mCartoonInfos.items) {
				CartoonItemData pDa = new CartoonItemData(mCallerActivity, pData, mDrawableLoader,isCartoon);
				items.add(pDa);
			}
		}
		
		// The hint marks the end when no further pages exist. With totalPage 3 no hint is added,
		// and with a missing pageInfo one is.
		if (mCartoonInfos.pageInfo == null || (mCartoonInfos.pageInfo != null && mCartoonInfos.pageInfo.totalPage == 1)) {
			items.add(new ListDownToBottomHintItem(mCallerActivity));
		}
		return items;
	}
	@Override
	public List<AbstractListItemData> readItems()
	{
		// Only the JSON-reader variant produces items; this one returns null.
		return null;
	}
	
	@Override
	public PageInfo getPageInfo()
	{
		return mCartoonInfos != null ? mCartoonInfos.pageInfo : null;
	}
	
	@Override
	public boolean canReplaceCache()
	{
		return true;
	}
}
