/*
 * Draws one task row with its name, slogan and a done or not-done status, all read from entry pos
 * of the task array the factory passes in.
 */
package cn.zendarel.miguhui.tasksystem.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskItem;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;

import elmero.imageloader.IViewDrawableLoader;

/**
 * add for task system list item
 * 
 */
public class TaskSystmItem extends AttachListItem implements View.OnClickListener{
	static CardData card;
	private TaskItem mTaskiItem[]=null;
	private int pos=0;
	private DarkAccidentProofListener mAccidentProofClick;
	/**
	 * pos is both the index into taskiItem and the position handed to the superclass, so taskiItem
	 * must have an entry at pos.
	 */
	public TaskSystmItem(Activity activity, TaskItem taskiItem[],
			IViewDrawableLoader imageLoader, String baseUrl, int pos,
			AnimationHelper animHelper) {
		super(activity, card, imageLoader, baseUrl, pos, animHelper);
		mTaskiItem=taskiItem;
		this.pos=pos;
		mAccidentProofClick =
				new DarkAccidentProofListener();
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		// A new view is inflated on every call and filled by updateView.
		View view = mActivity.getLayoutInflater().inflate(R.layout.task_system_item, parent, false);
		updateView(view, position, parent);
		return view;
	}

	public int getDefaultIconRid() {
		return R.drawable.img_default;
	}

	/**
	 * Picks the task by the stored pos, not by the position argument. Name and slogan are hidden
	 * when empty, so the row shrinks to the lines that have text.
	 */
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		
		TextView title = (TextView) view.findViewById(R.id.name);
		TextView des = (TextView) view.findViewById(R.id.slogan);
		TextView status = (TextView) view.findViewById(R.id.slogan2);
		// The status line is always shown, unlike the name and slogan.
		status.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(mTaskiItem[pos].name)) {
			title.setVisibility(View.VISIBLE);
			title.setText(mTaskiItem[pos].name);
		} else {
			title.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mTaskiItem[pos].slogan)) {
			des.setVisibility(View.VISIBLE);
			des.setText(mTaskiItem[pos].slogan);
		} else {
			des.setVisibility(View.GONE);
		}
		
		// Only state 1 counts as done and is shown in grey 0xff666666; any other value, such as 0
		// or 2, shows the not-done label in 0xff8dc2d6.
		if(1==mTaskiItem[pos].state){
			status.setText("已完成");
			status.setTextColor(0xff666666);
		}else{
			status.setText("未完成");
			status.setTextColor(0xff8dc2d6);
		}
	}

	@Override
	public void onClick(View parView) {
	}

}
