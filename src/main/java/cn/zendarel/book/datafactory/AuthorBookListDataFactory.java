/*
 * Turns a JSON response listing an author's works into list rows: readItems reads it into an
 * AuthorBooks model and makes one BookItemData per Item, all sharing the ViewDrawableLoader
 * created in the constructor. An end-of-list hint is appended when paging info is missing or
 * reports a single page.
 */
package cn.zendarel.book.datafactory;

import android.app.Activity;

import cn.zendarel.book.datamodule.AuthorBooks;
import cn.zendarel.book.itemdata.BookItemData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.UniformErrorException;

/**
 * 读书搜索作者的作品列表
 */
public class AuthorBookListDataFactory extends AbstractJsonListDataFactory
{
	/**
	 * One loader per factory, handed to every BookItemData row.
	 */
	private ViewDrawableLoader mBitmapLoader;

	public AuthorBookListDataFactory(Activity callerActivity, Collection initialItems)
	{
		super(callerActivity, initialItems);
		mBitmapLoader = new ViewDrawableLoader(mCallerActivity);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jsonreader) throws UniformErrorException, IOException,
			Exception
	{
		AuthorBooks model = new AuthorBooks();
		jsonreader.readObject(model);

		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		// A null or empty items array yields no book rows, though the hint below may still be
		// added.
		if (model.items != null && model.items.length > 0)
		{
			for (Item data : model.items)
			{
				datas.add(new BookItemData(mCallerActivity, data, mBitmapLoader));
			}
		}
		// With pageInfo null or totalPage 1 the hint is added; with totalPage 2 it is left off so
		// further pages can follow.
		if (model.pageInfo == null || (model.pageInfo != null && model.pageInfo.totalPage == 1))
		{
			datas.add(new ListDownToBottomHintItem(mCallerActivity));
		}
		return datas;
	}

}
