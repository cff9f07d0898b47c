/*
 * Static placeholder row: getView inflates the no-comment layout with the stored activity, and
 * updateView has nothing to bind, so a reused view stays unchanged.
 */
package cn.zendarel.miguhui.common.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;

public class NoCommentItemData extends AbstractListItemData {

	private Activity mActivity;

	public NoCommentItemData(Activity activity) {
		mActivity = activity;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflated with a null parent, so layout attributes on the XML root are not applied.
		View convertView = LayoutInflater.from(mActivity).inflate(R.layout.migu_no_comment_item, null);
		updateView(convertView, position, parent);
		return convertView;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
	}
}
