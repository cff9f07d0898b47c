/*
 * Binds one game row in a ranking column: a medal badge for ranks 1 to 3, the name, slogans, an
 * icon, and a download control with a progress bar. A DownloadProgressData built from the item's
 * app id, version, order URL and download URL is shared between three places: the view helper that
 * draws the download state, the click handler that starts a download, and
 * handleMyDownloadProgress, through which the download receiver pushes progress into the item. The
 * row and the action area both send clicks to onClick, which tells them apart by view id.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.GameViewHelper;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.AspLog;

public class GameRankColumnItem extends AbstractListItemData implements
		DownloadProgressStdReceiver.DownloadProgressMatcher, View.OnClickListener {

	protected String mBaseUrl;

	private Activity mActivity;
	protected IViewDrawableLoader mImageLoader;
	private Item item;
	protected DownloadProgressData mDownloadProgressData;
	protected AccidentProofClick mAccidentProofClick;
	/**
	 * 1-based rank, filled in by the constructor from the 0-based row index.
	 */
	private int mRankRow;
	private boolean hasClickDownload = false;

	public GameRankColumnItem(Activity activity, IViewDrawableLoader imgLoader,
			String baseUrl, Item item, int row) {
		this.item = item;
		mActivity = activity;
		mBaseUrl = baseUrl;
		mImageLoader = imgLoader;
		// Row 0 becomes rank 1. The rank is fixed here, so the position passed to updateView does
		// not change it.
		mRankRow = row + 1;// start from 0
		mAccidentProofClick = new AccidentProofClick();
		// Built eagerly so that handleMyDownloadProgress can match progress updates even before
		// the row is ever bound.
		mDownloadProgressData = new DownloadProgressData(item.appuid,
				item.version, item.orderurl, item.downurl);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		AspLog.d("getView", getClass().getSimpleName());
		View convertView = mActivity.getLayoutInflater().inflate(
				R.layout.migu_rank_game_column, parent, false);
		updateView(convertView, position, parent);
		return convertView;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {

		convertView.setOnClickListener(this);
		convertView.setOnTouchListener(mAccidentProofClick);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView slogan = (TextView) convertView.findViewById(R.id.slogan);
		TextView slogan2 = (TextView) convertView.findViewById(R.id.slogan2);
		TextView slogan3 = (TextView) convertView.findViewById(R.id.slogan3);
		ImageView item_badge = (ImageView) convertView
				.findViewById(R.id.item_badge);

		// Ranks 1 to 3 show their own medal (rank_1 to rank_3). Any other rank hides the badge,
		// which also clears it on a recycled view.
		if (mRankRow <= 3) {
			item_badge.setVisibility(View.VISIBLE);
			if (mRankRow == 1) {
				item_badge.setImageResource(R.drawable.rank_1);
			}
			if (mRankRow == 2) {
				item_badge.setImageResource(R.drawable.rank_2);
			}
			if (mRankRow == 3) {
				item_badge.setImageResource(R.drawable.rank_3);
			}
		} else {
			item_badge.setVisibility(View.GONE);
		}

		RoundRectProgressBar pb = (RoundRectProgressBar) convertView
				.findViewById(R.id.progress);
		FrameLayout actionEntrance = (FrameLayout) convertView
				.findViewById(R.id.action_layout);
		if (!TextUtils.isEmpty(item.name)) {
			name.setVisibility(View.VISIBLE);
			name.setText(item.name);
		} else {
			name.setVisibility(View.INVISIBLE);
		}

		slogan.setText(item.slogan == null ? "" : item.slogan);
		slogan2.setText(item.slogan2 == null ? "" : item.slogan2);
		// A missing count or "0" hides the download count. Otherwise the count is formatted and
		// the download string is appended.
		if (!TextUtils.isEmpty(item.count) && !item.count.equals("0")) {
			slogan3.setVisibility(View.VISIBLE);
			slogan3.setText(Utils.formatCount(item.count)
					+ mActivity.getString(R.string.download));
		} else {
			slogan3.setVisibility(View.INVISIBLE);
		}

		if (MiguApplication.isLogged(mActivity)) {
			if (hasClickDownload) {
				slogan3.setVisibility(View.GONE);
			} else {
				hasClickDownload = false;
			}
		}
		// Unconditional, so whatever the branches above chose, slogan3 is GONE after binding.
		slogan3.setVisibility(View.GONE);
		Utils.displayNetworkImage(icon, mImageLoader, getDefaultIconRid(),
				item.iconurl, mBaseUrl);
		// Rebuilt from the item if it was cleared, because both the download view and the action
		// click need it.
		if (null == mDownloadProgressData) {
			mDownloadProgressData = new DownloadProgressData(item.appuid,
					item.version, item.orderurl, item.downurl);
		}
		// slogan2, the action area and the progress bar are drawn from the shared progress data.
		// That is why handleMyDownloadProgress updates the object in place instead of replacing
		// it.
		GameViewHelper.setDownloadView(slogan2, actionEntrance, pb,
				mDownloadProgressData, item);
		actionEntrance.setOnClickListener(this);
		actionEntrance.setOnTouchListener(mAccidentProofClick);

	}

	private int getDefaultIconRid() {
		return R.drawable.icon_game_default;
	}

	@Override
	public void onClick(View v) {
		// A tap on the action area starts the download action with the shared progress data. Any
		// other tap opens the detail page, but only if detailurl looks like a URL; otherwise the
		// tap does nothing.
		if (v.getId() == R.id.action_layout) {
			hasClickDownload = true;
			DownloadUtils.doDownloadAction(mActivity, v,
					mDownloadProgressData, item);
		} else {
			if (Utils.isUrlString(item.detailurl)) {
				LaunchUtil launcher = new LaunchUtil(mActivity);
				Bundle oldBundle = new Bundle();
				IntentUtil
						.setUniComponentInfo(oldBundle, getUniComponentInfo());
				launcher.launchBrowser(item.name, item.detailurl, oldBundle,
						false);
			}
		}
	}

	@Override
	public boolean handleMyDownloadProgress(DownloadProgressData data) {
		boolean isSuccess = false;
		if (data.equals(mDownloadProgressData)) {
			mDownloadProgressData.updateFrom(data);
			isSuccess = true;
		}
		return isSuccess;
	}

}
