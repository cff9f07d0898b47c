/*
 * Builds the book category list from JSON: a leading spacer followed by one row per category
 * group, all rows sharing one drawable loader. readItems parses into CategoryGroups and returns
 * rows only when the first group has categories, and createBottomHint returns null instead of a
 * bottom hint item.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;
import android.os.Bundle;

import cn.zendarel.miguhui.category.itemdata.BookCategoryItemData;
import cn.zendarel.miguhui.common.datamodule.CategoryGroup;
import cn.zendarel.miguhui.common.datamodule.CategoryGroups;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.UniformErrorException;

public class BookCategoryDataFactory extends AbstractJsonListDataFactory {
	IViewDrawableLoader mDrawableLoader = null;

	public BookCategoryDataFactory(Activity callerActivity, Collection initialItems) {
		super(callerActivity, initialItems);
		mDrawableLoader = new ViewDrawableLoader(mCallerActivity);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jsonReader) throws UniformErrorException, IOException, Exception {
		CategoryGroups data = new CategoryGroups();
		// Parse exceptions go up to the caller uncaught.
		jsonReader.readObject(data);

		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
		// Only the first group's categories are checked: groups [A with 0 categories, B with 3]
		// give an empty list, while if A has any, every group gets a row, even empty ones.
		if (data != null && data.categorygroups != null && data.categorygroups.length > 0 
				&& data.categorygroups[0].categories != null && data.categorygroups[0].categories.length > 0) {
			// The spacer goes first so the group rows start below it.
			items.add(new SpaceItem(mCallerActivity, null, 10, false));
			for (CategoryGroup group : data.categorygroups) {
				items.add(new BookCategoryItemData(mCallerActivity, group, mDrawableLoader));
			}
		}
		return items;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
	}

	@Override
	public ListDownToBottomHintItem createBottomHint() {
		return null;
	}
}
