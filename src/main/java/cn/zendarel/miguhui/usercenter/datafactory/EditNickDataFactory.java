/*
 * Supplies an in-memory list whose only row is an EditNickItemData bound to the calling activity.
 * A fresh list is built on each readItems call.
 */
package cn.zendarel.miguhui.usercenter.datafactory;

import android.app.Activity;

import cn.zendarel.miguhui.usercenter.itemdata.EditNickItemData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

public class EditNickDataFactory extends AbstractMemListDataFactory {

	static public class MyListItemCreator extends AbstractListItemCreator {
		public MyListItemCreator(Activity ma) {
			super(ma);
		}

		/**
		 * Returns an empty list, so no rows come from this creator.
		 */
		public Collection createListItems() {
			return new ArrayList();
		}
	}

	public EditNickDataFactory(Activity owner, Collection minList) {
		super(owner, minList);
	}

	@Override
	public List<AbstractListItemData> readItems() {
		ArrayList<AbstractListItemData> lid = new ArrayList<AbstractListItemData>();
		lid.add(new EditNickItemData(mCallerActivity));
		return lid;
	}

	@Override
	public PageInfo getPageInfo() {
		// Returns null, so this factory reports no page information.
		return null;
	}
}
