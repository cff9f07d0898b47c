/*
 * Renders one Item as an app-center row and routes its clicks. The name, mark and icon are filled
 * the same way for every type. Types 1 and 2 add a download control driven by a
 * DownloadProgressData keyed by the item's appuid, version, orderurl and downurl. Types 3 and 4
 * add a play button, and other types show the author and a second slogan. handleMyDownloadProgress
 * copies a matching update into that same progress object, which updateView hands to
 * GameViewHelper.
 */
package cn.zendarel.miguhui.appcenter.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.GameViewHelper;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MarkTextView;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class AppCenterItemData extends AttachListItem implements
		DownloadProgressStdReceiver.DownloadProgressMatcher, View.OnClickListener {
	protected DownloadProgressData mDownloadProgressData;
	private Item mItem;

	/**
	 * itemData must not be null, because its fields are read here to key the download progress.
	 */
	public AppCenterItemData(Activity activity, Item itemData,
			IViewDrawableLoader imageLoader, String baseUrl, int floorId,
			AnimationHelper animationHepler) {
		super(activity, null, imageLoader, baseUrl, floorId, animationHepler);
		mItem = itemData;
		mDownloadProgressData = new DownloadProgressData(mItem.appuid,
				mItem.version, mItem.orderurl, mItem.downurl);
	}

	/**
	 * The view must already carry layout params. Size depends on type: at density 2.0, types 1 and
	 * 2 get 144x144 px and type 5 gets 180x240 px. Any type not listed keeps its current size.
	 */
	public void setLayoutParams(View view) {
		Item item = mItem;
		DisplayMetrics metrics = UIUtil.getDisplayMetric(mActivity);
		ViewGroup.LayoutParams vlp = view.getLayoutParams();
		switch (item.type) {
		case 1:
		case 2:
			vlp.width = (int) (metrics.density * 144 / 2);
			vlp.height = vlp.width;
			break;
		case 3:
		case 4:
			vlp.width = (int) (metrics.density * 150 / 2);
			vlp.height = vlp.width;
			break;
		case 5:
			vlp.width = (int) ((metrics.density * 180) / 2);
			vlp.height = (int) ((metrics.density * 240) / 2);
			break;
		case 7:
		case 8:
			vlp.width = (int) (metrics.density * 144 / 2);
			vlp.height = (int) (metrics.density * 194 / 2);
			break;
		default:
			break;
		}
		view.setLayoutParams(vlp);
	}

	/**
	 * Inflates a new row on each call without attaching it, then fills it through updateView.
	 */
	@Override
	public View getView(int pos, ViewGroup parent) {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.app_center_item, parent, false);
		updateView(view, pos, parent);
		return view;
	}

	@Override
	public void updateView(View view, int pos, ViewGroup parent) {
		super.updateView(view, pos, parent);
		// Row clicks reach onClick. Only the ids action_layout and play trigger download or play;
		// any other id opens the detail page.
		view.setOnClickListener(this);
		view.setOnTouchListener(mAccidentProofClick);
		Item item = mItem;
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView slogan = (TextView) view.findViewById(R.id.slogan);
		if (!TextUtils.isEmpty(item.name)) {
			name.setVisibility(View.VISIBLE);
			name.setText(item.name);
		} else {
			// INVISIBLE rather than GONE, so the row keeps its layout when the name is missing.
			name.setVisibility(View.INVISIBLE);
		}
		MarkTextView textView = (MarkTextView) view
				.findViewById(R.id.mark_layout);
		TypeViewHelper.setMarkTextView(textView, item.marktext, item.markcolor);
		Utils.displayNetworkImage(icon, mImageLoader, getDefaultIconRid(),
				item.iconurl, mBaseUrl);
		if (item.type == 2 || item.type == 1) {
			if (!TextUtils.isEmpty(item.slogan)) {
				slogan.setVisibility(View.VISIBLE);
				slogan.setText(item.slogan);
			} else {
				slogan.setVisibility(View.INVISIBLE);
			}
			TextView sloganText = (TextView) view.findViewById(R.id.slogan2);
			RoundRectProgressBar progressBar = (RoundRectProgressBar) view
					.findViewById(R.id.progress);
			FrameLayout actionLayout = (FrameLayout) view
					.findViewById(R.id.action_layout);
			if (mDownloadProgressData == null) {
				mDownloadProgressData = new DownloadProgressData(item.appuid,
						item.version, item.orderurl, item.downurl);
			}
			// GameViewHelper sets the second slogan, action area and progress bar from the shared
			// progress object.
			GameViewHelper.setDownloadView(sloganText, actionLayout,
					progressBar, mDownloadProgressData, item);
			// action_layout clicks go to the download-or-play branch of onClick.
			actionLayout.setOnClickListener(this);
			actionLayout.setOnTouchListener(mAccidentProofClick);
		}else if (item.type == 4 || item.type == 3) {
			if (!TextUtils.isEmpty(item.slogan)) {
				slogan.setVisibility(View.VISIBLE);
				slogan.setText(item.slogan);
			} else {
				slogan.setVisibility(View.INVISIBLE);
			}
			// Clicks on play reach the same onClick branch as action_layout.
			View play = view.findViewById(R.id.play);
			play.setOnTouchListener(mAccidentProofClick);
			play.setOnClickListener(this);
		} else {
			// The author line is prefixed with the author string resource. It collapses with GONE
			// when empty, unlike the name and second slogan, which stay INVISIBLE.
			if (!TextUtils.isEmpty(item.author)) {
				slogan.setVisibility(View.VISIBLE);
				slogan.setText(mActivity.getString(R.string.author)
						+ item.author);
			}else {
				slogan.setVisibility(View.GONE);
			}
			TextView sloganText = (TextView) view.findViewById(R.id.slogan2);
			if (!TextUtils.isEmpty(item.slogan)) {
				sloganText.setVisibility(View.VISIBLE);
				sloganText.setText(item.slogan);
			} else {
				sloganText.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean handleMyDownloadProgress(DownloadProgressData progressData) {
		boolean isProcessed = false;

		if (mItem.isApp() && progressData.equals(mDownloadProgressData)) {
			mDownloadProgressData.updateFrom(progressData);
			isProcessed = true;
		}
		return isProcessed;
	}

	@Override
	public void onClick(View v) {
		Item item = mItem;
		if (v.getId() == R.id.action_layout || v.getId() == R.id.play) {
			if (item.isApp())
				DownloadUtils.doDownloadAction(mActivity, v,
						mDownloadProgressData, item);
			else
				PlayUtils.doPlayAction(mActivity, mCard, item, getUniComponentInfo());
		} else {
			if (Utils.isUrlString(item.detailurl)) {
				LaunchUtil launchUtil = new LaunchUtil(mActivity);
				Bundle bundle = new Bundle();
				IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
				launchUtil.launchBrowser(item.name, item.detailurl, bundle,
						false);
			}
		}
	}

	/**
	 * Placeholder resource passed to the image loader for the icon; it is public so subclasses can
	 * swap it.
	 */
	public int getDefaultIconRid() {
		return R.drawable.img_default;
	}
}
