/*
 * Renders one row of a game ranking list and keeps its download button and progress bar in step
 * with the app's download state. getView inflates the row and updateView fills it in three ordered
 * steps: text, icon and rank badge, then the download controls, then the size and download count.
 * The download controls come from the stored DownloadProgressData when its state is known, and
 * from PkgMgr's installed status otherwise. The progress bar's visibility, set by the download
 * step, decides whether the size step shows size and count. handleMyDownloadProgress copies
 * matching progress updates into the stored data, and the next updateView draws them.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.pkgmgr.PkgMgr;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.UIDelayDisplay;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.RecycledImageView;

@Deprecated
public class GameRankListItem extends AbstractListItemData implements
		View.OnClickListener,
		DownloadProgressStdReceiver.DownloadProgressMatcher,
		UIDelayDisplay.Callback {
	protected Activity mActivity;
	protected IViewDrawableLoader mBitmapLoader;
	protected final String mBaseUrl;
	protected Item mItem;
	protected DownloadProgressData mDownloadProgressData;
	/**
	 * Maps a download state to 1 when the progress bar should be drawn for it; states never put
	 * here read as 0 and get no bar.
	 */
	protected SparseIntArray mDispProgressDownloadStatus = new SparseIntArray(6);
	protected AccidentProofClick mAccidentProofClick;


	public GameRankListItem(Activity activity, IViewDrawableLoader bm,
			String baseurl, Item item) {
		mActivity = activity;
		mBitmapLoader = bm;
		mBaseUrl = baseurl;
		mItem = item;
		mAccidentProofClick = new AccidentProofClick();
		// Matched against incoming updates in handleMyDownloadProgress, and passed to
		// DownloadUtils on a button click.
		mDownloadProgressData = new DownloadProgressData(mItem.appuid,
				mItem.version, mItem.orderurl, item.downurl);

		// download states for which the progress bar is shown
		setDispProgressDownloadStatus(DownloadField.START, true);
		setDispProgressDownloadStatus(DownloadField.ORDER, true);
		setDispProgressDownloadStatus(DownloadField.PAUSE, true);
		setDispProgressDownloadStatus(DownloadField.WAIT, true);
		setDispProgressDownloadStatus(DownloadField.WAIT_FOR_WIFI, true);
		setDispProgressDownloadStatus(DownloadField.ERROR, true);
	}
	
	public void setUIDelayDisplay(UIDelayDisplay uiDelayDisplay) {
		mUIDelayDisplay = uiDelayDisplay;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.migu_rank_game_item, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// Order matters: displayDownloadViews decides whether the progress bar is visible, and
		// dispAppSize reads that visibility to decide whether to show size and count.
		dispItem(view, mItem, position);
		displayDownloadViews(view);
		dispAppSize(view, mItem);
	}

	public void setDispProgressDownloadStatus(int status, boolean disp) {
		mDispProgressDownloadStatus.put(status, disp ? 1 : 0);
	}

	protected void dispItem(View view, Item item, int position) {
		view.setOnClickListener(this);
		view.setOnTouchListener(mAccidentProofClick);
		// Pressed and normal background colours are stored under keyed tags, so the untyped tag
		// stays free.
		view.setTag(R.id.viewbackgroudpressed, Integer.valueOf(0xffefefef));
		view.setTag(R.id.viewbackgroud, Integer.valueOf(android.graphics.Color.TRANSPARENT));

		ImageView imageView = (ImageView) view.findViewById(R.id.item_img);
		TextView primeDesc = (TextView) view.findViewById(R.id.item_prime_desc);
		TextView secondDesc = (TextView) view.findViewById(R.id.item_second_desc);
		ImageView clickMe = (ImageView) view.findViewById(R.id.item_clickme);
		// The untyped tag carries the icon view, which onClick hands to
		// DownloadUtils.doDownloadAction.
		clickMe.setTag(imageView);
		clickMe.setOnClickListener(this);
		clickMe.setTag(R.id.viewbackgroudpressed, Integer.valueOf(0xffefefef));
		clickMe.setTag(R.id.viewbackgroud, Integer.valueOf(android.graphics.Color.TRANSPARENT));
		clickMe.setOnTouchListener(mAccidentProofClick);

		Utils.displayNetworkImage(imageView, mBitmapLoader, getDefaultIconRid(), item.iconurl, mBaseUrl);

		primeDesc.setText(item.name);
		secondDesc.setText(item.slogan);
		
		RecycledImageView ImageViewBadge = (RecycledImageView) view.findViewById(R.id.item_badge);
		TextView posView = (TextView)view.findViewById(R.id.item_pos);
		posView.setText(position + "");
		// Only positions 1 to 3 get the badge and the highlight text colour; 0, negatives and 4 or
		// more show a black number with no badge.
		if (position < 1 || position > 3) {
			ImageViewBadge.setVisibility(View.GONE);
			posView.setTextColor(Color.BLACK);
		} else {
			ImageViewBadge.setVisibility(View.VISIBLE);
			posView.setTextColor(mActivity.getResources().getColor(R.color.text_selected));
		}

	}

	protected void dispAppSize(View view, Item item) {
		TextView dispAppSize = (TextView) view.findViewById(R.id.item_third_desc);
		TextView dispAppDownNum = (TextView) view.findViewById(R.id.item_fourth_desc);

		RoundRectProgressBar progressBar = (RoundRectProgressBar) view.findViewById(R.id.progress);
		// The size and count are only refreshed when no download progress is showing.
		boolean inprogress = progressBar.getVisibility() == View.VISIBLE;
		if (!inprogress) {
			progressBar.setVisibility(View.INVISIBLE);

			final float MB = 1024f * 1024f;
			// For example, a datasize of 3145728 bytes gives "3.00M".
			String str = String.format("%.2fM", item.datasize / MB);
			dispAppSize.setVisibility(View.VISIBLE);
			dispAppSize.setText(str);
			dispAppDownNum.setVisibility(View.VISIBLE);
			dispAppDownNum.setText(item.count);
		}
	}

	protected int getDefaultIconRid() {
		return R.drawable.app_default;
	}

	protected void displayDownloadViews(View view) {
		// The package manager is asked only when the download state is UNKOWN or DELETED.
		if (!dispByDownload(view)) {
			dispByMgr(view);
		}
	}

	private final int getDownloadState() {
		// No progress data counts as UNKOWN, which sends display to the package manager path.
		return mDownloadProgressData != null ? mDownloadProgressData.mItemState
				: DownloadField.UNKOWN;
	}

	public final long getTotalAppSize() {
		// The item's declared size is preferred. If it is missing, the size is rebuilt from the
		// download: length 8000, offset 2000 and saved 2000 give a total of 10000.
		long total = getAppSizeByItem();
		if (total < 1) {
			if (mDownloadProgressData != null
					&& mDownloadProgressData.mDownloadOffset > 0
					&& mDownloadProgressData.mDownloadLength >= mDownloadProgressData.mDownloadOffset) {
				total = mDownloadProgressData.mDownloadLength
						+ mDownloadProgressData.mSavedLength;
			}
		}
		return total;
	}

	public final long getAppSizeByDownload() {
		// A download length is trusted only when some bytes have arrived and the length is not
		// smaller than the offset; otherwise the result is 0.
		return mDownloadProgressData != null
				&& mDownloadProgressData.mDownloadOffset > 0
				&& mDownloadProgressData.mDownloadLength >= mDownloadProgressData.mDownloadOffset ? mDownloadProgressData.mDownloadLength
				: 0;
	}

	public final long getAppSizeByItem() {
		return mItem != null && mItem.datasize > 0 ? mItem.datasize : 0;
	}

	private final float clacProgress() {
		long downloadOffset = mDownloadProgressData != null ? mDownloadProgressData.mDownloadOffset : 0;
		long totalLength = getTotalAppSize();
		// The result is a fraction in [0, 1). Offset 5000 of total 20000 gives 0.25. An offset of
		// 0, or one at or past the total, gives 0.
		return downloadOffset > 0 && downloadOffset < totalLength ? ((float) downloadOffset / totalLength)
				: 0;
	}

	private final float calcSecondaryProgress() {
		long savedLength = mDownloadProgressData != null ? mDownloadProgressData.mSavedLength : 0;
		float secondaryProgress = 0;
		if (savedLength > 0) {
			long totalLength = getTotalAppSize();
			// Same rule as clacProgress applied to saved bytes: 2000 saved of 10000 gives 0.2.
			secondaryProgress = savedLength > 0 && savedLength < totalLength ? ((float) savedLength / totalLength)
					: 0;
		}
		return secondaryProgress;
	}

	protected boolean dispByDownload(View view) {
		final int state = getDownloadState();
		// A progress of -1 tells setDownloadViews to hide the bar; it stays -1 unless the state is
		// flagged in mDispProgressDownloadStatus.
		float progress = -1;
		float secondaryProgress = 0;
		int imgResId = -1;
		switch (state) {
		case DownloadField.UNKOWN:
		case DownloadField.DELETED:
			// not handled by the download state, fall back to the package manager
			return false;
		case DownloadField.WAIT:
		case DownloadField.START:
		case DownloadField.ORDER:
			imgResId = R.drawable.pause_black;
			break;
		case DownloadField.PAUSE:
		case DownloadField.WAIT_FOR_WIFI:
			imgResId = R.drawable.continue_black;
			break;
		case DownloadField.END:
			// A finished download shows the open icon only if the app is already installed at this
			// version; otherwise it shows install.
			String appStatus = PkgMgr.getAppStatus(mItem.appuid, mItem.version, mItem.versionname);
			if ("打开".equals(appStatus)) {
				imgResId = R.drawable.open_black;
			} else {
				imgResId = R.drawable.install_black;
			}
			break;
		case DownloadField.INSTALLED:
			imgResId = R.drawable.open_black;
			break;
		case DownloadField.ASSEMBLING:
		case DownloadField.VERIFYING:
			// no need show progress
			break;
		case DownloadField.INSTALLING:
			// no need show progress
			break;
		case DownloadField.ERROR:
			imgResId = R.drawable.continue_black;
			break;
		default:
			// no need show progress
			break;
		}

		// ERROR is flagged in the constructor, so a failed download keeps its partial progress
		// next to the continue icon.
		if (mDispProgressDownloadStatus.get(state, 0) == 1) {
			progress = clacProgress();
			secondaryProgress = calcSecondaryProgress();
		}

		// Assembling, verifying, installing and unknown states leave the button image as it was,
		// yet still return true so dispByMgr is skipped.
		if (imgResId != -1) {
			setDownloadViews(view, imgResId, progress, secondaryProgress);
		}

		// Every state other than UNKOWN and DELETED counts as handled here.
		return true;
	}

	private final boolean dispByMgr(View view) {
		int imgResId = R.drawable.download_black;
		String appStatus = PkgMgr.getAppStatus(mItem.appuid, mItem.version, mItem.versionname);
		// Only the "打开" status switches to the open icon; any other status, including null, keeps
		// the download icon.
		if (!"下载".equals(appStatus) && !"更新".equals(appStatus)
				&& "打开".equals(appStatus)) {
			imgResId = R.drawable.open_black;
		}

		if (imgResId != -1) {
			setDownloadViews(view, imgResId, -1, 0);
		}

		return true;
	}


	protected void setDownloadViews(View view, int imgResId, float progress,
			float secondaryProgress) {
		ImageView clickMe = (ImageView) view.findViewById(R.id.item_clickme);
		clickMe.setImageResource(imgResId);

		TextView dispAppSize = (TextView) view.findViewById(R.id.item_third_desc);
		TextView dispAppDownNum = (TextView) view.findViewById(R.id.item_fourth_desc);

		RoundRectProgressBar progressBar = (RoundRectProgressBar) view.findViewById(R.id.progress);
		// A negative progress hides and resets the bar but does not re-show size and count;
		// dispAppSize does that afterwards.
		if (Float.compare(progress, 0) < 0) {
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setProgress(0);
		} else {
			dispAppSize.setVisibility(View.INVISIBLE);
			dispAppDownNum.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			int max = progressBar.getMax();
			// Fractions are scaled to the bar's own max: 0.25 with max 100 sets progress 25.
			progressBar.setProgress(Math.round(progress * max));
			progressBar.setSecondaryProgress(Math.round(max
					* secondaryProgress));
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on the action button start the download action; any other view using this
		// listener, such as the whole row, opens the detail page.
		switch (v.getId()) {
		case R.id.item_clickme: {
			View imgView = (View) v.getTag();
			DownloadUtils.doDownloadAction(mActivity, imgView, mDownloadProgressData, mItem);
			break;
		}
		default: {
			PlayUtils.gotoDetail(mActivity, null, mItem, getUniComponentInfo());
			break;
		}
		}
	}

	@Override
	public boolean handleMyDownloadProgress(DownloadProgressData downloadData) {
		// Matching goes through DownloadProgressData.equals. On a match the stored object is
		// updated in place rather than replaced, so later draws read the new offsets.
		boolean matched = downloadData.equals(mDownloadProgressData);
		if (matched) {
			mDownloadProgressData.updateFrom(downloadData);
		}
		return matched;
	}
	
	private UIDelayDisplay mUIDelayDisplay;
	
	@Override
	public Object onDelayLoad(int type, Object param) {
		// Returns null; delayed loading adds nothing to this row.
		return null;
	}

	@Override
	public void onDalayfinished(int type, Object param,
			Object convertview) {
		
	}
}
