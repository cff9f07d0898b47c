/*
 * Builds a one-row list from intro text passed in the intent, with no network load and no paging.
 */
package cn.zendarel.book.datafactory;

import android.app.Activity;

import cn.zendarel.book.itemdata.ReaderIntroItemData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

public class ReaderIntroDataFactory extends AbstractMemListDataFactory{
	public ReaderIntroDataFactory(Activity activity, Collection downloads) {
		super(activity, downloads);
	}

	public static final String EXTRA_INTRO = "intro";
	
	@Override
	public List<AbstractListItemData> readItems() {
		// Text from the EXTRA_INTRO extra. A missing extra gives null, which is passed to the row
		// unchanged.
		String intro = mCallerActivity.getIntent().getStringExtra(EXTRA_INTRO);
		List<AbstractListItemData> lst = new ArrayList<AbstractListItemData>();
		lst.add(new ReaderIntroItemData(mCallerActivity, intro));
		return lst;
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}
}
