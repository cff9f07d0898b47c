/*
 * Reads a reply listing category groups and turns each group into one sort row. All rows share one
 * image loader made in the constructor. If parsing fails, readItems returns an empty list, and the
 * list view only has its vertical scrollbar turned off.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import cn.zendarel.miguhui.category.itemdata.CartoonCategorySortItem;
import cn.zendarel.miguhui.common.datamodule.CategoryGroup;
import cn.zendarel.miguhui.common.datamodule.CategoryGroups;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniformErrorException;

public class CartoonCategoryTabCreateFactory extends
	AbstractJsonListDataFactory {
	private CategoryGroups mCategoryGroups;
	private ListView mListView;
	private  ViewDrawableLoader mImageLoader;
	public CartoonCategoryTabCreateFactory(Activity caller) {
		super(caller);
		// Both constructors create the loader, so every row built by readItems has one no matter
		// which constructor ran.
		mImageLoader = new ViewDrawableLoader(mCallerActivity);
	}

	public CartoonCategoryTabCreateFactory(Activity caller, Collection param) {
		super(caller, param);
		mImageLoader = new ViewDrawableLoader(mCallerActivity);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		List<AbstractListItemData> listitem = new ArrayList<AbstractListItemData>();
		if (reader != null) {
			mCategoryGroups = new CategoryGroups();
			try {
				reader.readObject(mCategoryGroups);
			} catch (Exception e) {
				// On a parse failure the loop is skipped and an empty list is returned.
				mCategoryGroups = null;
			}
			if (mCategoryGroups != null) {
				CategoryGroup[] group = mCategoryGroups.categorygroups;
				for (int i = 0; i < group.length; i++) {
					// Groups become rows one to one, in reply order, and each row gets the shared
					// loader.
					CartoonCategorySortItem sort = new CartoonCategorySortItem(
							mCallerActivity, group[i], mImageLoader);

					listitem.add(sort);
				}
			}
		}

		return listitem;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		mListView = (ListView) mCallerActivity.findViewById(android.R.id.list);
		if(mListView!=null){
			// The list may be absent from the layout, hence the null check.
			mListView.setVerticalScrollBarEnabled(false);
		}
	}

}
