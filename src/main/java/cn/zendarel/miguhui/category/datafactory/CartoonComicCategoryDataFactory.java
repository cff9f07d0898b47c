/*
 * Lists the categories of the first group in a category reply as rows, one per category. The first
 * group's title decides the isCartoon flag passed to every row. The factory supplies no paging
 * info of its own and allows its cache to be replaced.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;
import android.os.Bundle;

import cn.zendarel.cartoon.datafactory.CartoonJsonBaseListFactory;
import cn.zendarel.miguhui.category.datamodule.CartoonCategoryItem;
import cn.zendarel.miguhui.category.datamodule.CartoonCategoryList;
import cn.zendarel.miguhui.category.itemdata.CartoonCategoryItemData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

/**
 * “漫画分类”下的具体漫画列表页面的数据
 */
public class CartoonComicCategoryDataFactory extends CartoonJsonBaseListFactory {
	
	/**
	 * Both constructors fill this loader, and it is shared by every category row.
	 */
	IViewDrawableLoader mDrawableLoader = null;
	/**
	 * This class never assigns this field, so getPageInfo returns null.
	 */
	private PageInfo pageinfo;
	/**
	 * Recomputed inside the loop but taken from the first group's title alone, so every row in one
	 * list gets the same value.
	 */
	private boolean isCartoon =false;
	
	public CartoonComicCategoryDataFactory(Activity caller) {
		super(caller);
		mDrawableLoader = new ViewDrawableLoader(mCallerActivity);
	}

	public CartoonComicCategoryDataFactory(Activity caller, Collection param) {
		super(caller, param);
		mDrawableLoader = new ViewDrawableLoader(mCallerActivity);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
	}
    
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException {
		CartoonCategoryList cartoonCategoryList = new CartoonCategoryList();
		try {
			reader.readObject(cartoonCategoryList);
		} catch (Exception e) {
			// A parse exception is only printed. Parsing goes on with whatever fields were read
			// before the failure, and missing groups give an empty list.
			e.printStackTrace();
		}
		List<AbstractListItemData> lstItems = new ArrayList<AbstractListItemData>();

		if (cartoonCategoryList != null) {
			if (cartoonCategoryList.categorygroups != null
					&& cartoonCategoryList.categorygroups.length > 0) {
				// Only the first group is used; any further groups in the reply are ignored.
				CartoonCategoryItem[] items = cartoonCategoryList.categorygroups[0].categories;
				for (CartoonCategoryItem item : items) {
					
					// A title starting with "漫画" makes isCartoon false, and any other title makes
					// it true.
					if(cartoonCategoryList.categorygroups[0].title.startsWith("漫画")){
						isCartoon = false;
					}else{
						isCartoon = true;
					}
					
					CartoonCategoryItemData category = new CartoonCategoryItemData(mCallerActivity, item, mDrawableLoader,isCartoon);
					
					lstItems.add(category);
				}
			}
		}
		return lstItems;
    }

    @Override
    public List<AbstractListItemData> readItems() {
        return null;
    }

    @Override
    public PageInfo getPageInfo() {
        return pageinfo;
    }
	@Override
	public boolean canReplaceCache()
	{
		// Returning true allows this list's cached data to be replaced.
		return true;
	}
}
