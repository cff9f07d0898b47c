/*
 * Binds one AuthorData entry to a category row. getView inflates a new row and passes it to
 * updateView, which sets the author's name and asks the shared drawable loader to show the
 * author's icon, with category_default1 as the fallback image.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.book.datamodule.AuthorData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;

public class AuthorCategoryItemData extends AbstractListItemData {

	private Activity mCallerActivity;
	private AuthorData mAuthorInfo;
	protected IViewDrawableLoader mBitmapLoader;

	public AuthorCategoryItemData(Activity callerActivity, AuthorData authorInfo,
			IViewDrawableLoader bitmapLoader) {
		mCallerActivity = callerActivity;
		mAuthorInfo = authorInfo;
		mBitmapLoader = bitmapLoader;
	}

	/**
	 * Every call inflates a new row. The attach flag is false, so the parent container adds the
	 * row itself, while the parent still supplies the layout parameters.
	 */
	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		View view = null;
		view = inflater.inflate(R.layout.migu_category_book_item, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		TextView text = (TextView) convertView.findViewById(R.id.categoryname);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.categorylogo);
		// The icon comes from mAuthorInfo.iconurl. The final argument is passed as null.
		Utils.displayNetworkImage(iconView, mBitmapLoader, R.drawable.category_default1, mAuthorInfo.iconurl, null);			
		text.setText(mAuthorInfo.contentname);		
	}

}
