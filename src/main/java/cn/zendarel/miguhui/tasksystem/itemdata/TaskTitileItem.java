/*
 * Draws the heading row of one task group, an optional network icon and the group title, both
 * taken from the TaskSystemItem the factory passes in. It gives -1 as its position to the
 * superclass instead of a task index.
 */
package cn.zendarel.miguhui.tasksystem.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskSystemItem;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;

/**
 * add for  task system list   title
 * 
 */

public class TaskTitileItem extends AttachListItem implements View.OnClickListener{
	/**
	 * Group whose title and iconurl this row shows; the factory builds this row only when that
	 * title is non-empty.
	 */
	private TaskSystemItem mTaskSystmItem;

	public TaskTitileItem(Activity activity,CardData card,IViewDrawableLoader imageLoader, String baseUrl,AnimationHelper animHelper,TaskSystemItem taskSystmItem) {
		super(activity, card, imageLoader, baseUrl, -1, animHelper);
		mTaskSystmItem=taskSystmItem;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflates a fresh view on each call and fills it through updateView.
		View view = mActivity.getLayoutInflater().inflate(R.layout.migu_task_item_title, parent, false);
		updateView(view, position, parent);
		return view;
	}
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		ImageView icon = (ImageView) view.findViewById(R.id.icon1);
		TextView title= (TextView) view.findViewById(R.id.title);
		// With no iconurl the icon is removed from the layout; otherwise it is loaded through the
		// shared loader, resolved against mBaseUrl, with the drawable from getDefaultIconRid
		// passed along.
		if (!TextUtils.isEmpty(mTaskSystmItem.iconurl)) {
			icon.setVisibility(View.VISIBLE);
			Utils.displayNetworkImage(icon,mImageLoader, getDefaultIconRid(), mTaskSystmItem.iconurl, mBaseUrl);
		} else {
			icon.setVisibility(View.GONE);
		}
		
		// The title is hidden when empty, so the heading can show just the icon.
		if (!TextUtils.isEmpty(mTaskSystmItem.title)) {
			title.setVisibility(View.VISIBLE);
			title.setText(mTaskSystmItem.title);
		} else {
			title.setVisibility(View.GONE);
		}
	}

	/**
	 * Drawable id passed to the image display call for this heading's icon.
	 */
	private int getDefaultIconRid() {
		return R.drawable.ic_everday_task;
	}

	@Override
	public void onClick(View parentView) {
		
	}


}
