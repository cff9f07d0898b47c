/*
 * Turns a JSON author list into one list row per author and shows the view with id allauthor when
 * the activity is created. The constructor makes a single ViewDrawableLoader that every
 * AuthorCategoryItemData shares for its images, and readItems parses into Authors and maps the
 * entries in order.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.zendarel.book.datamodule.AuthorData;
import cn.zendarel.book.datamodule.Authors;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.category.itemdata.AuthorCategoryItemData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniformErrorException;

public class AuthorCategoryDataFactory extends AbstractJsonListDataFactory {
	
	IViewDrawableLoader mDrawableLoader = null;

	public AuthorCategoryDataFactory(Activity callerActivity, Collection initialItems) {
		super(callerActivity, initialItems);
		
		// Created after super so mCallerActivity is already set.
		mDrawableLoader = new ViewDrawableLoader(mCallerActivity);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		
		mCallerActivity.findViewById(R.id.allauthor).setVisibility(View.VISIBLE);
		mCallerActivity.findViewById(R.id.allauthor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jsonReader) throws UniformErrorException, IOException, Exception {
		Authors data = new Authors();
		// Unlike the card list, parse exceptions are not caught here and go up to the caller.
		jsonReader.readObject(data);
		
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
		// A null or empty items array gives an empty list, not an error.
		if (data != null && data.items != null && data.items.length > 0) {
			for (AuthorData author : data.items)
				items.add(new AuthorCategoryItemData(mCallerActivity, author, mDrawableLoader));
		}

		return items;
	}

}
