/*
 * Turns a task-list JSON response into the rows of a list screen. readItems reads the whole
 * response into a TaskInfo, keeps its title in mTitle and flattens each group into a heading row
 * plus one TaskSystmItem per task, with SpaceItem separators between rows. mTitle is shared with
 * onActivityResume, which applies it to the title bar again. The lifecycle hooks adjust the
 * caller's ListView and, on pause, report how long the screen was shown.
 */
package cn.zendarel.miguhui.tasksystem.factory;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskInfo;
import cn.zendarel.miguhui.tasksystem.itemdata.TaskSystmItem;
import cn.zendarel.miguhui.tasksystem.itemdata.TaskTitileItem;
import cn.zendarel.miguhui.util.IntentUtil;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

public class TaskSystemCreateFactroy extends AbstractJsonListDataFactory {

	/**
	 * Handed unchanged, with mAnimationHelper, to every row built in readItems.
	 */
	protected String mBaseUrl = null;
	protected AnimationHelper mAnimationHelper;
	
	/**
	 * Title from the last parsed response; it stays null until readItems succeeds and is then
	 * applied again on each resume.
	 */
	private String mTitle = null;
	
	/**
	 * One image loader shared by every row, created in initBitmapLoader.
	 */
	protected IViewDrawableLoader mBitmapLoader;
	private PageInfo mPageInfo;
	IViewDrawableLoader vdl = null;

	public TaskSystemCreateFactroy(Activity activity) {
		super(activity);
		initData(activity);
	}
	
	public TaskSystemCreateFactroy(Activity activity, Collection collection) {
		super(activity, collection);
		initData(activity);
	}
	
	/**
	 * Runs from both constructors, after the superclass has set mCallerActivity. The ListView
	 * settings and the title only apply when the caller is of the matching activity type; other
	 * callers skip them.
	 */
	private void initData(Activity activity) {
		vdl = new ViewDrawableLoader(activity);
		if (mCallerActivity instanceof ListBrowserActivity) {
			ListView listView = ((ListBrowserActivity)mCallerActivity).getListView();
			listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			listView.setVerticalScrollBarEnabled(false);
		}
		initBitmapLoader();
		// Fixed title shown until a response supplies its own in readItems.
		if (mCallerActivity instanceof TitleBarActivity) {
			if (((TitleBarActivity)mCallerActivity).getTitleBar() != null){
				((TitleBarActivity)mCallerActivity).getTitleBar().setTitleText("话题");
			}
		}
	}

	void initBitmapLoader() {
		mBitmapLoader = new ViewDrawableLoader(mCallerActivity);
	}
	
	/**
	 * Reports one usage event per pause; the page id comes from the referring module, and the
	 * start and end are the resume and pause timestamps kept by the superclass, so the pair spans
	 * one visible period.
	 */
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
		builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity));
		builder.setTarget(311);
		builder.setEvent(4);
		builder.setStartTime(__act_resume_time);
		builder.setEndTime(__act_pause_time);
		MiguEvent event = builder.build();
		event.report();
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		
		// Casts without a type check, so the caller must be a ListBrowserActivity or this throws
		// ClassCastException.
		ListView listView = ((ListBrowserActivity)mCallerActivity).getListView();
		listView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
		listView.setClipToPadding(false);
	}
	
	@Override
	public void onActivityResume() {
		// Applies the title found by readItems again; an empty mTitle leaves the current title as
		// it is.
		super.onActivityResume();
		if (mCallerActivity instanceof TitleBarActivity) {
			if (((TitleBarActivity)mCallerActivity).getTitleBar() != null && !TextUtils.isEmpty(mTitle))
				((TitleBarActivity)mCallerActivity).setTitle(mTitle);
		}
	}

	/**
	 * Returns null when the reader fails or the response has no taskitems array, and an empty list
	 * when objReader is null. Example: one group with a title and three tasks gives title, space,
	 * task0, space, task1, space, task2, seven rows, with no spacer after the last task.
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader objReader)throws UniformErrorException, IOException, Exception {
		ArrayList<AbstractListItemData> dataList = new ArrayList<AbstractListItemData>();

		if (null != objReader){
			TaskInfo tInfo=new TaskInfo();
			try {
				// Any parse error is swallowed and becomes a null result instead of an exception.
				objReader.readObject(tInfo);
			} catch (Exception e1) {
				return null;
			}
			mTitle = tInfo.title;
			if (mCallerActivity instanceof TitleBarActivity) {
				if (((TitleBarActivity)mCallerActivity).getTitleBar() != null && !TextUtils.isEmpty(mTitle)) {
					((TitleBarActivity)mCallerActivity).setTitle(tInfo.title);

				}
			}

			if (tInfo.taskitems != null) {
				for (int i = 0; i < tInfo.taskitems.length; i++) {
					// A group with no items array is skipped entirely, its heading included.
					if (tInfo.taskitems[i].items != null) {

						// A group without a title gets neither a heading row nor the spacer after
						// it.
						if (!TextUtils.isEmpty(tInfo.taskitems[i].title)) {
							TaskTitileItem taskTitileItem = new TaskTitileItem(
									mCallerActivity, null, mBitmapLoader,
									mBaseUrl, mAnimationHelper,
									tInfo.taskitems[i]);
							addItem(dataList, taskTitileItem);
							SpaceItem item = new SpaceItem(mCallerActivity,
									null, 1, false);
							addItem(dataList, item);

						}

						for (int j = 0; j < tInfo.taskitems[i].items.length; j++) {

							
							// Each row gets the whole items array plus its index j, and reads its
							// own entry from them when drawn.
							TaskSystmItem taskSystmItem = new TaskSystmItem(
									mCallerActivity, tInfo.taskitems[i].items,
									mBitmapLoader, mBaseUrl, j, mAnimationHelper);
							if (taskSystmItem != null) {
								addItem(dataList, taskSystmItem);
								// Spacers go only between tasks, so the last task of a group has
								// none after it.
								if (j < tInfo.taskitems[i].items.length - 1) {
									SpaceItem spaceItem = new SpaceItem(
											mCallerActivity, null, 1, false);
									addItem(dataList, spaceItem);
								}
							}

						}

					}
				}

			} else {
				dataList = null;
			}

		}
		return dataList;
	}
	
	//add tail item
	public void addTailItem(List list) {
		try {
			// Appends a SpaceItem of size 15 only when the list ends with an AttachListItem, such
			// as a task or heading row; an empty list gets nothing, and any error is only printed.
			if (list.size() > 0
					&& list.get(list.size() - 1) instanceof AttachListItem) {
				SpaceItem item = new SpaceItem(mCallerActivity, null, 15, true);
				addItem(list, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}
	
	/**
	 * Every row built here goes through this method, so a subclass can override it to filter or
	 * wrap rows.
	 */
	public void addItem(List<AbstractListItemData> list, AbstractListItemData item){
		list.add(item);
	}

	/**
	 * Supplies no bottom-hint row.
	 */
	@Override
	public ListDownToBottomHintItem createBottomHint() {
		return null;
	}
}
