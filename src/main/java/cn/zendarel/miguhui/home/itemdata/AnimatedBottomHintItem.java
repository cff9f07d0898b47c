/*
 * Wraps the framework's bottom hint item so it gets AttachListItem's one-time entry animation.
 * getView takes the hint's view, and updateView runs the animation before the hint updates the
 * view. The parent receives no card, loader or URL.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import elmero.uiframe.item.ListDownToBottomHintItem;

public class AnimatedBottomHintItem extends AttachListItem {
	private ListDownToBottomHintItem item;
	public AnimatedBottomHintItem(Activity activity, AnimationHelper animationHelper) {
		super(activity,null,null,null,0, animationHelper);
		item = new ListDownToBottomHintItem(activity);
	}

	@Override
	public View getView(int nIndex, ViewGroup parentView) {
		View view = item.getView(nIndex, parentView);
		updateView(view,nIndex,parentView);
		return view;
	}

	@Override
	public void updateView(View view, int nIndex, ViewGroup parentView) {
		super.updateView(view, nIndex, parentView);
		item.updateView(view, nIndex, parentView);
	}
}
