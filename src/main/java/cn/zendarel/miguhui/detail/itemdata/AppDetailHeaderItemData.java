/*
 * Builds the header row of an app detail list: a banner flipper of video and screenshot slides,
 * the app's icon, name, download count, price, package size and download action, and a full-screen
 * screenshot preview dialog. getView inflates the layout and passes it to updateView, which builds
 * the banner item list once and then refreshes the banner and app info on every call. A screenshot
 * slide calls back into showPreviewDialog with its index. That dialog stores its indicator dots
 * and itself in fields that the gallery selection listener and setScrollDisplay read, so those
 * fields are set only after a dialog has been shown.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.detail.datamodule.GameAppDetailData;
import cn.zendarel.miguhui.detail.datamodule.VideoLink;
import cn.zendarel.miguhui.home.itemdata.GameViewHelper;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.FitWidthDrawableListener;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MMDetailGallery;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import java.util.ArrayList;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.CustomAlertDialogBuilder;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.HorizFlipView;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.AspLog;
import elmero.util.UIUtil;

public class AppDetailHeaderItemData extends AbstractListItemData implements
		View.OnClickListener {

	private Activity mActivity;
	/**
	 * Used only for screenshot slides; icon and video slides use mDrawableLoader, which the caller
	 * supplies.
	 */
	private IViewDrawableLoader mThumbnailLoader;
	private IViewDrawableLoader mDrawableLoader;

	private GameAppDetailData mDetailData;
	private ITitleBar mTitleBar;
	protected DownloadProgressData mDownloadProgressData;
	private BannerAdsListItem mBannerAdsListItem;
	/**
	 * True once updateView has found no thumbnails and put previews in their place;
	 * showPreviewDialog then calls setIsNeedFull(false) on the adapter.
	 */
	private boolean mIsOnlyPreviews;
	
	public AppDetailHeaderItemData(Activity activity, ITitleBar titleBar,
			GameAppDetailData detailData,
			final IViewDrawableLoader drawableLoader,
			DownloadProgressData downloadProgressData) {
		mActivity = activity;
		mDetailData = detailData;
		mDrawableLoader = drawableLoader;
		mTitleBar = titleBar;
		mDownloadProgressData = downloadProgressData;
		// The thumbnail loader's listener gets the screen's pixel width and height and a 0.5f
		// factor, measured once here.
		DisplayMetrics metricsSmall = UIUtil.getDisplayMetric(mActivity);
		int mDestHeightSmall = metricsSmall.heightPixels;
		int mDestWidthSmall = metricsSmall.widthPixels;
		mThumbnailLoader = new ViewDrawableLoader(mActivity, new FitWidthDrawableListener(mDestWidthSmall, mDestHeightSmall, 0.5f));
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// The parent only supplies layout params; the header is not attached to it and is
		// returned itself, so updateView searches the header for its ids.
		View headerView = LayoutInflater.from(mActivity).inflate(
				R.layout.appdetail_header_layout, parent, false);

		updateView(headerView, position, parent);

		return headerView;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// The slide list is built only on the first bind; later calls reuse it, so changes to
		// videolinks, thumbnails or previews after that are not shown in the banner.
		if (mBannerAdsListItem == null)
		{
			VideoLink links[] = mDetailData.videolinks;
			List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
			if (links != null && links.length > 0)
			{
				// Video slides come first in the banner, in link order; a link is kept only when
				// both its picture and video URLs pass isUrlString, and other links are skipped.
				for (VideoLink link : links)
				{
					if (Utils.isUrlString(link.picurl) && Utils.isUrlString(link.videourl))
					{
						VideoImageViewListItem item = new VideoImageViewListItem(mActivity, link.picurl, R.drawable.banner_default
								, link.videourl, mDrawableLoader.getBaseUrl(), mDrawableLoader);
						items.add(item);
					}
				}
			}
			String[] newsthumbnails = mDetailData.thumbnails;
			// With no thumbnails, previews serve as slide images. Example: thumbnails empty and 3
			// previews give 3 slides, each with the same preview URL as image and click URL.
			if ((newsthumbnails == null)||(newsthumbnails.length == 0))
			{
				newsthumbnails = mDetailData.previews;
			}
			if (newsthumbnails != null)
			{
				int index = 0;
				for (String thumbnail : newsthumbnails) {
					String preview = null;
					// Previews pair with slides by index. With 5 thumbnails and 3 previews, slides
					// 3 and 4 get a null click URL.
					if(mDetailData.previews != null && index < mDetailData.previews.length)
						preview = mDetailData.previews[index];
					ImageViewListItem item = new ThumbnailImageViewListItem(
							mActivity, index, thumbnail, R.drawable.banner_default, preview, mThumbnailLoader
									.getBaseUrl(), mThumbnailLoader, this);
					items.add(item);
					index++;
				}
			}
			// This runs after the loop and writes to the shared detail data, so showPreviewDialog
			// later hands the previews array to the adapter as both previews and thumbnails.
			if (mDetailData.thumbnails == null||(mDetailData.thumbnails.length < 1)) {
				mDetailData.thumbnails = mDetailData.previews;
				mIsOnlyPreviews = true;
			}
			mBannerAdsListItem = new BannerAdsListItem(mActivity, items);
		}
		// The banner is refreshed only when the container is a HorizFlipView.
		View bannerView = view.findViewById(R.id.advcontainer);
		if (bannerView != null && bannerView instanceof HorizFlipView)
			updateBannerView((HorizFlipView) bannerView);

		// false keeps the slogan2 text invisible on every list bind.
		updateAppInfo(view, false);
	}

	private void updateBannerView(HorizFlipView view) {
		view.setAutoScroll(true);

		view.setIndicatorListener(mBannerAdsListItem);
		// The banner item is always bound at position 0, with the flipper's own parent as the
		// parent.
		mBannerAdsListItem.updateView(view, 0, (ViewGroup) view.getParent());
	}

	public void updateAppInfo(View view, boolean bShowAction) {
		Item basicInfo = mDetailData.basicinfo;
		// Without basicinfo, none of the info views below are touched, so they keep their layout
		// defaults.
		if (null != basicInfo) {
			if (Utils.isUrlString(basicInfo.iconurl)) {
				ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
				Utils.displayNetworkImage(icon, mDrawableLoader,
						R.drawable.app_default, basicInfo.iconurl, mDrawableLoader.getBaseUrl());
			}
			((TextView) view.findViewById(R.id.app_name)).setText(basicInfo.name);
			final TextView downLoadView = (TextView) view.findViewById(R.id.total_download);
			
			// 仅在下载量有值且不为0时显示
			if (TextUtils.isEmpty(basicInfo.count) || basicInfo.count.equals("0")) {
				view.findViewById(R.id.total_download_name).setVisibility(View.GONE);
				downLoadView.setVisibility(View.GONE);
			}else {
				view.findViewById(R.id.total_download_name).setVisibility(View.VISIBLE);
				downLoadView.setVisibility(View.VISIBLE);
				downLoadView.setText(Utils.formatCount(basicInfo.count));
			}
			final TextView appPriceView = (TextView) view.findViewById(R.id.price);
			// Price is compared exactly with 0.0f, so any other value, negative included, takes
			// the paid branch and is formatted through R.string.price.
			if(basicInfo.price != 0.0f){
				final String textContent = mActivity.getString(R.string.price, basicInfo.price);
				// 创建一个 SpannableString对象       
				SpannableString spStr =new SpannableString(textContent);
				// 设置人民币的颜色颜色
				spStr.setSpan(new ForegroundColorSpan(Color.BLACK),0 ,1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
				// 数字金额的颜色
				spStr.setSpan(new ForegroundColorSpan(Color.RED),1 , textContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
				// 将拼接好的价格放入文本控件
				appPriceView.setText(spStr);
			}else{
				// The free branch sets a text colour on the view; the paid branch colours only
				// through spans.
				appPriceView.setTextColor(mActivity.getResources().getColor(R.color.action_game_default));
				appPriceView.setText(R.string.price_free);
			}
			
			final TextView pkgsize = (TextView) view.findViewById(R.id.pkgsize_text);
			// The size is formatted before its sign is checked; a negative size is then hidden
			// with INVISIBLE, which keeps its space in the layout.
			String formatUnitSize = Utils.getFormatUnitSize(basicInfo.datasize, 0);
			pkgsize.setText(formatUnitSize);
			if(basicInfo.datasize < 0){
				pkgsize.setVisibility(View.INVISIBLE);
			}else{
				pkgsize.setVisibility(View.VISIBLE);
			}
			final TextView downloadText = (TextView) view.findViewById(R.id.slogan2);
			downloadText.setVisibility(View.INVISIBLE);
			final RoundRectProgressBar progressBar = (RoundRectProgressBar) view.findViewById(R.id.progress);
			progressBar.setVisibility(View.INVISIBLE);
			final FrameLayout actionLayout = (FrameLayout) view.findViewById(R.id.action_layout);
			// This second call decides the final visibility of slogan2. setDownloadView then
			// receives the text, action layout, progress bar, progress data and basic info
			// together.
			downloadText.setVisibility(bShowAction ? View.VISIBLE : View.INVISIBLE);
			GameViewHelper.setDownloadView(downloadText, actionLayout, progressBar, mDownloadProgressData, true, basicInfo);
			
			// Taps on the action area go to onClick below, so the download action always uses this
			// instance's current progress data.
			actionLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view goes to DownloadUtils along with the progress data and basic info,
		// which are read at click time.
		DownloadUtils.doDownloadAction(mActivity, v, mDownloadProgressData,
				mDetailData.basicinfo);
	}

	/**
	 * A non-static inner class, so its onClick can open showPreviewDialog on the enclosing header.
	 * mPosition is the slide's index in the thumbnail list, and the dialog starts at that index.
	 */
	class ThumbnailImageViewListItem extends ImageViewListItem {

		private int mPosition;
		private AppDetailHeaderItemData mOwner;
		
		public ThumbnailImageViewListItem(Activity activity, int position, String iconUrl,
				int iconResId, String clickUrl, String baseUrl,
				IViewDrawableLoader drawableLoader, AppDetailHeaderItemData owner) {
			super(activity, iconUrl, iconResId, clickUrl, baseUrl,
					drawableLoader, false);
			mOwner = owner;
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Opens the dialog only when this slide's click URL, which is its paired preview URL,
			// passes isUrlString.
			if (Utils.isUrlString(mClickUrl)) {
				showPreviewDialog(mPosition);
			}
		}
	}

	/**
	 * A video slide builds its own RelativeLayout with two centred images: the network picture,
	 * and a play icon drawn over it.
	 */
	static class VideoImageViewListItem extends ImageViewListItem {

		/**
		 * View ids local to the layout built in getView; updateView finds the children by these
		 * ids, so it works only on views that getView created.
		 */
		private static final int VID_BGN = 1;
		private static final int VID_PLAY_ICON = 2;
		public VideoImageViewListItem(Activity activity, String iconUrl, int iconResId,
				String clickUrl, String baseUrl, IViewDrawableLoader drawableLoader) {
			super(activity, iconUrl, iconResId, clickUrl, baseUrl,
					drawableLoader, false);
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			RelativeLayout view = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams imgParm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// -1 is the value of RelativeLayout.TRUE, which turns on CENTER_IN_PARENT.
			imgParm.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			ImageView iv = new RecycledImageView(mActivity);
			iv.setScaleType( ImageView.ScaleType.CENTER );
			iv.setId(VID_BGN);
			view.addView(iv, imgParm);
			
			RelativeLayout.LayoutParams vidIconParm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			vidIconParm.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			ImageView vid = new RecycledImageView(mActivity);
			vid.setScaleType( ImageView.ScaleType.CENTER );
			vid.setId(VID_PLAY_ICON);
			view.addView(vid, vidIconParm);
			
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			Utils.displayNetworkImage(((ImageView) view.findViewById(VID_BGN)), mDrawableLoader, mIconResId, mIconUrl, mBaseUrl);
			ImageView vidInco = ((ImageView) view.findViewById(VID_PLAY_ICON));
			vidInco.setImageResource(R.drawable.cartoon_play);
			// The whole slide, not only the play icon, takes the click.
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The video URL opens in the system browser, and the bundle carries this item's
			// component info.
			if (Utils.isUrlString(mClickUrl)) {
				LaunchUtil https = new LaunchUtil(mActivity);
				Bundle bundle = new Bundle();
				IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
				https.launchWithSystemBrowser(mClickUrl, bundle);
			}
		}
	}
	
	/**
	 * Does nothing unless previews exist and are non-empty. Each call inflates a new layout and
	 * adapter and replaces the dot and dialog fields, so they always refer to the latest dialog.
	 */
	public void showPreviewDialog(int indexSelect) {
		if (mDetailData != null && mDetailData.previews != null
				&& mDetailData.previews.length != 0) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final FrameLayout apppic = (FrameLayout) inflater
					.inflate(R.layout.apppic, null);
			final AppImagePreviewAdapter previewAdapter = new AppImagePreviewAdapter(
					mActivity, mDetailData.previews, mDetailData.thumbnails);
			if (mIsOnlyPreviews) {
				previewAdapter.setIsNeedFull(false);
			}
			
			MMDetailGallery gallery = (MMDetailGallery) apppic
					.findViewById(R.id.gallery_apppictures);

			gallery.setSpacing(0);
			// Kept in fields because the gallery selection listener updates these dots after this
			// method returns.
			scrollimage1 = (ImageView) apppic.findViewById(R.id.scrollimage1);
			scrollimage2 = (ImageView) apppic.findViewById(R.id.scrollimage2);
			scrollimage3 = (ImageView) apppic.findViewById(R.id.scrollimage3);
			scrollimage4 = (ImageView) apppic.findViewById(R.id.scrollimage4);

			scrollimage1_fl = (FrameLayout) apppic
					.findViewById(R.id.scrollimage1_fl);
			scrollimage2_fl = (FrameLayout) apppic
					.findViewById(R.id.scrollimage2_fl);
			scrollimage3_fl = (FrameLayout) apppic
					.findViewById(R.id.scrollimage3_fl);
			scrollimage4_fl = (FrameLayout) apppic
					.findViewById(R.id.scrollimage4_fl);

			// Registered before the adapter is set, so the dots for the first selection can be
			// drawn.
			gallery.setOnItemSelectedListener(galleryItemSelectedListener);

			// At most four dots. With 6 previews all four show, and setScrollDisplay lights none
			// of them for positions 4 and 5. The guard above rules out zero.
			int previewsLength = Math.min(mDetailData.previews.length, 4);
			switch (previewsLength) {
			case 1:
				scrollimage1.setVisibility(View.VISIBLE);
				scrollimage2.setVisibility(View.GONE);
				scrollimage3.setVisibility(View.GONE);
				scrollimage4.setVisibility(View.GONE);
				scrollimage1_fl.setVisibility(View.VISIBLE);
				scrollimage2_fl.setVisibility(View.GONE);
				scrollimage3_fl.setVisibility(View.GONE);
				scrollimage4_fl.setVisibility(View.GONE);
				break;
			case 2:
				scrollimage1.setVisibility(View.VISIBLE);
				scrollimage2.setVisibility(View.VISIBLE);
				scrollimage3.setVisibility(View.GONE);
				scrollimage4.setVisibility(View.GONE);
				scrollimage1_fl.setVisibility(View.VISIBLE);
				scrollimage2_fl.setVisibility(View.VISIBLE);
				scrollimage3_fl.setVisibility(View.GONE);
				scrollimage4_fl.setVisibility(View.GONE);
				break;
			case 3:
				scrollimage1.setVisibility(View.VISIBLE);
				scrollimage2.setVisibility(View.VISIBLE);
				scrollimage3.setVisibility(View.VISIBLE);
				scrollimage4.setVisibility(View.GONE);

				scrollimage1_fl.setVisibility(View.VISIBLE);
				scrollimage2_fl.setVisibility(View.VISIBLE);
				scrollimage3_fl.setVisibility(View.VISIBLE);
				scrollimage4_fl.setVisibility(View.GONE);
				break;
			case 4:
				scrollimage1.setVisibility(View.VISIBLE);
				scrollimage2.setVisibility(View.VISIBLE);
				scrollimage3.setVisibility(View.VISIBLE);
				scrollimage4.setVisibility(View.VISIBLE);

				scrollimage1_fl.setVisibility(View.VISIBLE);
				scrollimage2_fl.setVisibility(View.VISIBLE);
				scrollimage3_fl.setVisibility(View.VISIBLE);
				scrollimage4_fl.setVisibility(View.VISIBLE);
				break;
			}

			gallery.setAdapter(previewAdapter);
			// Clamps the start index: with a count of 3, index 7 becomes 2 and -2 becomes 0. If
			// the adapter count is 0, clamping gives -1 and the check below sets no selection.
			if (indexSelect < 0) {
				indexSelect = 0;
			}else if(indexSelect > previewAdapter.getCount()-1){
				indexSelect = previewAdapter.getCount()-1;
			}
			if (indexSelect >= 0 && indexSelect < previewAdapter.getCount()) {
				// 设置显示的position
				gallery.setSelection(indexSelect);
			}
			CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(
					mActivity);

			builder.setCancelable(true);
			// The same recycling runs on cancel, back key, dismiss and image tap, so the images
			// are released on every way out of the dialog.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Utils.recycleAllImageView(apppic);
					previewAdapter.recycleAllImageView();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back is consumed (returns true) and the dialog is closed here directly;
					// other keys fall through to the default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						Utils.recycleAllImageView(apppic);
						previewAdapter.recycleAllImageView();
						if (dialog != null) {
							dialog.dismiss();
						}
						return true;
					}

					return false;
				}
			});
			// The dismiss listener is attached to the shown dialog rather than the builder. The
			// window content is then replaced with apppic, and its attributes are set to
			// MATCH_PARENT so the preview fills the screen.
			dialog = builder.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dia) {
					Utils.recycleAllImageView(apppic);
					previewAdapter.recycleAllImageView();
				}
			});

			dialog.getWindow().setContentView(apppic);
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		    p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		    p.height = ViewGroup.LayoutParams.MATCH_PARENT; 
		    dialog.getWindow().setAttributes(p);   //设置生效
			
			// Tapping any preview image closes the dialog.
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Utils.recycleAllImageView(apppic);
					previewAdapter.recycleAllImageView();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * A field initialiser, so it exists before any dialog. Its callback uses the dot fields, which
	 * showPreviewDialog sets before it registers this listener.
	 */
	private final AdapterView.OnItemSelectedListener galleryItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, final View view,
				int position, long id) {
			setScrollDisplay(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Lights the one dot whose index equals position and dims the other three. Positions past 3
	 * leave all four dimmed.
	 */
	private void setScrollDisplay(int position) {
		if (position == 0) {
			scrollimage1.setImageResource(R.drawable.scrollpoint_1);
		} else {
			scrollimage1.setImageResource(R.drawable.scrollpoint_0);
		}
		if (position == 1) {
			scrollimage2.setImageResource(R.drawable.scrollpoint_1);
		} else {
			scrollimage2.setImageResource(R.drawable.scrollpoint_0);
		}
		if (position == 2) {
			scrollimage3.setImageResource(R.drawable.scrollpoint_1);
		} else {
			scrollimage3.setImageResource(R.drawable.scrollpoint_0);
		}
		if (position == 3) {
			scrollimage4.setImageResource(R.drawable.scrollpoint_1);
		} else {
			scrollimage4.setImageResource(R.drawable.scrollpoint_0);
		}

	}

	/**
	 * Dot containers and dots of the most recently shown preview dialog; they stay null until
	 * showPreviewDialog runs.
	 */
	private FrameLayout scrollimage1_fl = null;
	private FrameLayout scrollimage2_fl = null;
	private FrameLayout scrollimage3_fl = null;
	private FrameLayout scrollimage4_fl = null;

	private ImageView scrollimage1 = null;
	private ImageView scrollimage2 = null;
	private ImageView scrollimage3 = null;
	private ImageView scrollimage4 = null;
	/**
	 * The most recently shown preview dialog, closed by the image-tap listener and by ocl.
	 */
	AlertDialog dialog = null;
	Button button_goback = null;

	/**
	 * Closes the current preview dialog, if one exists, only when the clicked view is
	 * button_goback.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == button_goback) {
				AspLog.v("button_goback", "button_goback....");
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	};
}
