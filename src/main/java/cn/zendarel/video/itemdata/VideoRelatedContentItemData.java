/*
 * Shows a "相关内容" section of related items. It follows the same pattern as the director section: a
 * request starts in the constructor, and its callback stores the result and asks the hosting
 * ListBrowserActivity, on the UI thread, to refresh this item or remove it on failure. getView
 * builds a 1 pixel tall container of spacer, data area and end spacer. updateView reads the data
 * area from the view it is given, then adds a title row and one three-square-column grid.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.customization.datamodule.CustomizationItem;
import cn.zendarel.miguhui.detail.itemdata.DetailTitileItem;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.datamodule.IHandleRelatedContentResult;
import cn.zendarel.video.datamodule.RelatedContentParameter;
import cn.zendarel.video.datamodule.RelatedContentThreeSquareColumnItem;
import cn.zendarel.video.datamodule.RetatedContentInfo;
import cn.zendarel.video.transaction.RelatedContentUtil;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;

public class VideoRelatedContentItemData extends AbstractListItemData implements
		OnClickListener {

	private RetatedContentInfo mInfo;
	private IHandleRelatedContentResult result = new IHandleRelatedContentResult() {

		@Override
		public void onGetSuccess(final RetatedContentInfo info) {
			// Set before the refresh is posted so that updateView sees the data; without a
			// ListBrowserActivity host the item stays collapsed.
			mInfo = info;
			if (mActivity != null && mActivity instanceof ListBrowserActivity) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ListBrowserActivity) mActivity)
								.notifyDataChanged(VideoRelatedContentItemData.this);
					}
				});
			}
		}

		@Override
		public void onGetFailure(String msg) {
			if (mActivity != null && mActivity instanceof ListBrowserActivity) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ListBrowserActivity) mActivity)
								.removeListItem(VideoRelatedContentItemData.this);
					}
				});
			}
		}
		
	};

	private RelatedContentParameter mRequest;
	private Activity mActivity = null;
	private boolean isViewLoaded = false;
	private ViewGroup titleContainer = null;
	private LinearLayout linearlayoutData = null;
	private LinearLayout linearlayoutBase = null;
	private View viewLine = null;
	private View viewEnd = null;
	private IViewDrawableLoader mLoader; // 载入图片loader

	public VideoRelatedContentItemData(Activity activity,
			RelatedContentParameter request, IViewDrawableLoader loader) {
		super();
		mActivity = activity;
		mRequest = request;
		mLoader = loader;

		// The request starts at construction, so the data may already be present when getView
		// first runs.
		RelatedContentUtil.getRelatedContentLike(activity, mRequest, result);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View getView(int position, ViewGroup parent) {
		if (mRequest == null) {
			return null;
		}
		linearlayoutBase = new LinearLayout(mActivity);
		linearlayoutBase.setOrientation(LinearLayout.VERTICAL);
		// Kept 1 pixel tall until updateView has items to show.
		linearlayoutBase.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, 1));

		viewLine = new View(mActivity);
		viewLine.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 10)));
		viewLine.setBackgroundColor(mActivity.getResources().getColor(
				R.color.migu_bg_new));
		linearlayoutBase.addView(viewLine);

		linearlayoutData = new LinearLayout(mActivity);
		linearlayoutData.setOrientation(LinearLayout.VERTICAL);
		linearlayoutData.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearlayoutBase.addView(linearlayoutData);

		viewEnd = new View(mActivity);
		viewEnd.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 10)));
		viewEnd.setBackgroundColor(mActivity.getResources().getColor(
				R.color.white));
		linearlayoutBase.addView(viewEnd);

		updateView(linearlayoutBase, position, parent);
		return linearlayoutBase;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		if(mInfo == null) {
			return ;
		}
		
		AttachListItem item = null;
		CardData data = new CardData();
		// The more-URL and its "更多" text are copied only when the URL is non-empty.
		if(!TextUtils.isEmpty(mInfo.moreurl)) {
			data.moreurl = mInfo.moreurl;
			data.moretext = "更多";
		}
		data.title = "相关内容";
		
		// Null items add nothing and leave the placeholder 1 pixel tall.
		if (mInfo.items != null) {
			linearlayoutBase = (LinearLayout) view;
			// Index 1 is the data area because getView adds the spacer, the data area and the end
			// view in that order; reordering them breaks this cast.
			linearlayoutData = (LinearLayout) linearlayoutBase.getChildAt(1);
			linearlayoutData.removeAllViews();
			linearlayoutBase.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			item = new DetailTitileItem(mActivity, data, mLoader, null, null);
			item.setUniComponentInfo(getUniComponentInfo());
			View listView = item.getView(position, null);
			linearlayoutData.addView(listView);
			
			// The grid item takes a List, so the array is copied in order; an empty array still
			// shows the title row above an empty grid.
			List<CustomizationItem> list = new ArrayList<CustomizationItem>();
			for(int i = 0; i < mInfo.items.length; i++){
				list.add(mInfo.items[i]);
			}
			RelatedContentThreeSquareColumnItem columnItem = new RelatedContentThreeSquareColumnItem(mActivity, list,
					mLoader, null, 0, null);
			columnItem.setUniComponentInfo(getUniComponentInfo());
			listView = columnItem.getView(position, null);
			linearlayoutData.addView(listView);
		}
	}
}
