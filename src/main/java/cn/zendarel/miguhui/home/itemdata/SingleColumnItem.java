/*
 * Base for single-column rows that show one card item. Subclasses supply the layout in getView and
 * a fallback icon through getDefaultIconRid. This class binds text, mark, icon and type-specific
 * controls in updateView and routes clicks in onClick. The constructor creates
 * mDownloadProgressData for app items, and handleMyDownloadProgress updates that same object in
 * place, so the next updateView draws current progress. setLineVisible stores the divider flag and
 * passes this row to the hosting list's notifyDataChanged.
 */
package cn.zendarel.miguhui.home.itemdata;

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
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MarkTextView;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public abstract class SingleColumnItem extends AttachListItem implements
		DownloadProgressStdReceiver.DownloadProgressMatcher, View.OnClickListener {

	/**
	 * Shared by the download view in updateView, the download action in onClick and the progress
	 * matcher. It stays null until an app or game item needs it.
	 */
	protected DownloadProgressData mDownloadProgressData;
	/**
	 * Read by updateView to show or hide the divider; setLineVisible changes it and also notifies
	 * the list.
	 */
	protected boolean mIsLineVisible = true;

	/**
	 * Sizes the view by item type as the figure times display density divided by 2, with the int
	 * cast truncating fractions. For example, a game at density 2.0 gets 144 by 144, and at
	 * density 3.0 gets 216 by 216. Unlisted types keep their current size. The view must already
	 * carry layout params, or reading params.width throws.
	 */
	public void setLayoutParams(View view) {
		final Item item = mCard.items[mStartPos];
		DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		switch (item.type) {
		case Item.TYPE_APP:
		case Item.TYPE_GAME:
			params.width = (int) (144 * dm.density / 2);
			params.height = params.width;
			break;
		case Item.TYPE_MUSIC_SONG:
		case Item.TYPE_MUSIC_ALBUM:
			params.width = (int) (150 * dm.density / 2);
			params.height = params.width;
			break;
		case Item.TYPE_BOOK:
			params.width = (int) (180 * dm.density / 2);
			params.height = (int) (240 * dm.density / 2);
			break;
		case Item.TYPE_CARTOON:
		case Item.TYPE_COMIC:
			params.width = (int) (144 * dm.density / 2);
			params.height = (int) (194 * dm.density / 2);
			break;
		default:
			break;
		}
		view.setLayoutParams(params);
	}

	public SingleColumnItem(Activity activity, CardData card,
			IViewDrawableLoader imageLoader, String baseUrl, int startPos,
			AnimationHelper animHelper) {
		super(activity, card, imageLoader, baseUrl, startPos, animHelper);

		// Indexes card.items by mStartPos, so the card must hold an item at that index when the
		// row is built.
		final Item item = card.items[mStartPos];
		if (item.isApp()) {
			mDownloadProgressData = new DownloadProgressData(item.appuid,
					item.version, item.orderurl, item.downurl);
		}
		if (activity != null) {
			mIsHome = activity instanceof HomeActivity;
		}
	}

	private boolean mIsHome;
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);

		view.setOnClickListener(this);
		view.setOnTouchListener(mAccidentProofClick);

		final ImageView icon = (ImageView) view.findViewById(R.id.icon);
		final TextView name = (TextView) view.findViewById(R.id.name);
		final TextView desc_0 = (TextView) view.findViewById(R.id.slogan);

		View line = view.findViewById(R.id.ViewLine);
		if (line != null) {
			line.setVisibility(mIsLineVisible ? View.VISIBLE : View.GONE);
		}

		final Item item = mCard.items[mStartPos];
		if (!TextUtils.isEmpty(item.name)) {
			name.setVisibility(View.VISIBLE);
			name.setText(item.name);
		} else {
			name.setVisibility(View.INVISIBLE);
		}

		// Mark text and color are handed to TypeViewHelper here, unlike the game subclass, which
		// sets its own border color.
		MarkTextView markTextView = (MarkTextView) view
				.findViewById(R.id.mark_layout);

		TypeViewHelper.setMarkTextView(markTextView, item.marktext,
				item.markcolor);

		Utils.displayNetworkImage(icon, mImageLoader, getDefaultIconRid(),
				item.iconurl, mBaseUrl);

		// 游戏的描述
		if (item.type == Item.TYPE_GAME
				|| item.type == Item.TYPE_APP) {

			if (!TextUtils.isEmpty(item.slogan)) {
				desc_0.setVisibility(View.VISIBLE);
				desc_0.setText(item.slogan);
			} else {
				desc_0.setVisibility(View.INVISIBLE);
			}

			TextView desc_1 = (TextView) view.findViewById(R.id.slogan2);
			RoundRectProgressBar progressBar = (RoundRectProgressBar) view
					.findViewById(R.id.progress);
			FrameLayout layout = (FrameLayout) view
					.findViewById(R.id.action_layout);
			if (mDownloadProgressData == null) {
				mDownloadProgressData = new DownloadProgressData(item.appuid,
						item.version, item.orderurl, item.downurl);
			}
			GameViewHelper.setDownloadView(desc_1, layout, progressBar,
					mDownloadProgressData, item);
			layout.setOnClickListener(this);
			layout.setOnTouchListener(mAccidentProofClick);
		} else if (item.type == Item.TYPE_MUSIC_ALBUM || item.type == Item.TYPE_MUSIC_SONG) {
			if (!TextUtils.isEmpty(item.author)) {
				desc_0.setVisibility(View.VISIBLE);
				desc_0.setText(item.author);
			} else {
				desc_0.setVisibility(View.GONE);
			}
			// 显示该音乐支持超高品
			ImageView bestIcon = (ImageView) view
					.findViewById(R.id.image_music_type);
			// The badge is hidden first so that a view bound earlier for a supportbest item does
			// not keep it, then shown only when supportbest is set. Layouts without the badge are
			// skipped.
			if (bestIcon != null) {
				bestIcon.setVisibility(View.GONE);
			}
			if (item.supportbest && bestIcon != null) {
				bestIcon.setVisibility(View.VISIBLE);
			}

			// Music layouts must contain a play view, since it is used without a null check; its
			// clicks go to the play case of onClick.
			View play = view.findViewById(R.id.play);
			play.setOnTouchListener(mAccidentProofClick);
			play.setOnClickListener(this);
		} else {
			if (!TextUtils.isEmpty(item.author)) {
				desc_0.setVisibility(View.VISIBLE);
				desc_0.setText(item.author);
			} else {
				desc_0.setVisibility(View.GONE);
			}
			// Other types show the author on the first line and the slogan on the second. A
			// missing author is hidden with GONE, but a missing slogan is only made INVISIBLE, so
			// it keeps its space.
			TextView slogan = (TextView) view.findViewById(R.id.slogan2);
			if (!TextUtils.isEmpty(item.slogan)) {
				slogan.setVisibility(View.VISIBLE);
				slogan.setText(item.slogan);
			} else {
				slogan.setVisibility(View.INVISIBLE);
			}
		}
	}

	public abstract int getDefaultIconRid();

	@Override
	public void onClick(View view) {
		Item item = mCard.items[mStartPos];
		// The action frame and play button share one case: app items start the download flow with
		// mDownloadProgressData, and everything else plays. Any other id is the row itself.
		switch (view.getId()) {
		case R.id.action_layout:
		case R.id.play:
			if (item.isApp()) {
				DownloadUtils.doDownloadAction(mActivity, view,
						mDownloadProgressData, item);
			} else {
				PlayUtils.doPlayAction(mActivity, mCard, item,
						getUniComponentInfo());
			}
			break;
		default:
			if (item.type == Item.TYPE_MUSIC_ALBUM || item.type == Item.TYPE_MUSIC_SONG) {
				PlayUtils.doPlayAction(mActivity, mCard, item,
						getUniComponentInfo());
			} else if (Utils.isUrlString(item.detailurl)) {
				LaunchUtil launchUtil = new LaunchUtil(mActivity);
				Bundle args = new Bundle();
				IntentUtil.setUniComponentInfo(args, getUniComponentInfo());
				launchUtil.launchBrowser(item.name, item.detailurl, args, false);
			}
			break;
		}
	}

	@Override
	public boolean handleMyDownloadProgress(DownloadProgressData data) {
		boolean needsUpdate = false;

		final Item item = mCard.items[mStartPos];
		if (item.isApp()) {
			if (data.equals(mDownloadProgressData)) {
				mDownloadProgressData.updateFrom(data);

				needsUpdate = true;
			}
		}

		return needsUpdate;

	}

	/**
	 * mActivity must be a ListBrowserActivity, or the cast throws ClassCastException; the flag is
	 * stored before the list is notified so the rebind sees it.
	 */
	public void setLineVisible(boolean isLineVisible) {
		mIsLineVisible = isLineVisible;

		ListBrowserActivity activity = (ListBrowserActivity) mActivity;
		activity.notifyDataChanged(this);
	}
}
