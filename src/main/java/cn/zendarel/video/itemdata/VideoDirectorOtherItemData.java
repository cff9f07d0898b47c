/*
 * Shows a list section with other works by the same creator. The constructor starts a
 * DirectorOtherUtil request and passes it the result callback. On success the callback stores the
 * info and asks the hosting ListBrowserActivity, on the UI thread, to refresh this item. On
 * failure it asks the activity to remove the item. getView builds a vertical container of a 10dp
 * spacer, a data container and a 10dp white end, kept 1 pixel tall. updateView fills the data
 * container with a title row and a grid chosen by the request type, then lets the container wrap
 * its content.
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
import cn.zendarel.miguhui.detail.itemdata.DetailTitileItem;
import cn.zendarel.miguhui.detail.itemdata.ThreeColumnDetailItem;
import cn.zendarel.miguhui.detail.itemdata.TwoColumnHorizontalDetailItem;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.FourColumnGameItem;
import cn.zendarel.miguhui.util.DirectorOtherUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RecommendsAndOtherWorksData;
import cn.zendarel.video.datamodule.DirectorParameter;
import cn.zendarel.video.datamodule.IHandleDirectorResult;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;

public class VideoDirectorOtherItemData extends AbstractListItemData implements
		OnClickListener {

	private RecommendsAndOtherWorksData mInfo;
	/**
	 * Receives the request outcome and always hands list changes to the UI thread. If the activity
	 * is not a ListBrowserActivity, nothing is refreshed or removed, and the item stays at its 1
	 * pixel placeholder height.
	 */
	private IHandleDirectorResult result = new IHandleDirectorResult() {

		@Override
		public void onGetSuccess(final RecommendsAndOtherWorksData info) {
			// Stored before the refresh is posted so that the following updateView call finds the
			// data.
			mInfo = info;
			if (mActivity != null && mActivity instanceof ListBrowserActivity) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ListBrowserActivity) mActivity)
								.notifyDataChanged(VideoDirectorOtherItemData.this);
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
								.removeListItem(VideoDirectorOtherItemData.this);
					}
				});
			}
		}
		
	};

	private DirectorParameter mRequest;
	private Activity mActivity = null;
	private ViewGroup titleContainer = null;
	private LinearLayout linearlayoutData = null;
	private LinearLayout linearlayoutBase = null;
	private View viewLine = null;
	private View viewEnd = null;
	private IViewDrawableLoader mLoader; // 载入图片loader

	public VideoDirectorOtherItemData(Activity activity,
			DirectorParameter request, IViewDrawableLoader loader) {
		super();
		mActivity = activity;
		mRequest = request;
		mLoader = loader;

		// The request starts during construction, so the result may arrive before getView; in that
		// case getView fills the content at once.
		DirectorOtherUtil.getDirectorOtherLike(activity, mRequest, result);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Without a request parameter no view is built and null is returned.
		if (mRequest == null) {
			return null;
		}
		linearlayoutBase = new LinearLayout(mActivity);
		linearlayoutBase.setOrientation(LinearLayout.VERTICAL);
		// A 1 pixel height keeps the placeholder nearly invisible until data arrives; updateView
		// switches it to WRAP_CONTENT.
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
		// Until the callback has stored info, the collapsed placeholder is left as it is.
		if(mInfo == null) {
			return ;
		}
		
		AttachListItem item = null;
		CardData data = new CardData();
		data.moreurl = mInfo.moreurl;
		data.items = mInfo.items;
		// The "更多" text is set only when there is a more-URL.
		if(!TextUtils.isEmpty(data.moreurl))
			data.moretext = "更多";
		// The title is chosen by request type; an unknown type keeps an empty title and gets only
		// the title row below, with no grid.
		data.title = "";
		if(mRequest.type.equals("readbook")) {
			data.title = "作者其他图书";
		}
		if(mRequest.type.equals("listenbook")) {
			data.title = "主播其他作品";
		}
		if(mRequest.type.equals("cartoon")) {
			data.title = "作者其他动画";
		}
		if(mRequest.type.equals("comic")) {
			data.title = "作者其他漫画";
		}
		if(mRequest.type.equals("game")) {
			data.title = "厂商其他游戏";
		}
		if(mRequest.type.equals("video")) {
			data.title = "导演其他作品";
		}
		if (data == null) {
			return;
		}
		
		// Cleared first so that repeated refreshes replace the title and grid instead of stacking
		// copies.
		linearlayoutData.removeAllViews();

		linearlayoutBase.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The title row and the grid are built from the same CardData, so both share the more-link
		// and the items.
		item = new DetailTitileItem(mActivity, data,
				mLoader, null, null);

		item.setUniComponentInfo(getUniComponentInfo());
		View listView = item.getView(position, null);
		linearlayoutData.addView(listView);
		
		// Book, audiobook, cartoon and comic types use a three-column grid, game uses a
		// four-column grid and video a two-column horizontal one.
		if(mRequest.type.equals("listenbook") || mRequest.type.equals("readbook") || mRequest.type.equals("cartoon") || mRequest.type.equals("comic")) {
			ThreeColumnDetailItem columnItem = new ThreeColumnDetailItem(mActivity, data,
					mLoader, null, 0, false, null);
			columnItem.setUniComponentInfo(getUniComponentInfo());
			  listView = columnItem.getView(position, null);
				linearlayoutData.addView(listView);
		}
		if(mRequest.type.equals("game")) {
			FourColumnGameItem gameItem = new FourColumnGameItem(mActivity, data,
					mLoader, null, 0, false, null);
			gameItem.setUniComponentInfo(getUniComponentInfo());
			  listView = gameItem.getView(position, null);
				linearlayoutData.addView(listView);
		}
		if(mRequest.type.equals("video")) {
			TwoColumnHorizontalDetailItem videoItem = new TwoColumnHorizontalDetailItem(mActivity, data,
					mLoader, null, 0, null);
			videoItem.setUniComponentInfo(getUniComponentInfo());
			  listView = videoItem.getView(position, null);
				linearlayoutData.addView(listView);
		}		
	}
}
