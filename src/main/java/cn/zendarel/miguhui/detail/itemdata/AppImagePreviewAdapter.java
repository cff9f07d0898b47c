/*
 * A Gallery adapter that shows full-screen preview images from a URL list, with an optional
 * per-position background URL loaded first. Each position's view is cached in `mRecycledView` and
 * reused before `convertView`, and `recycleAllImageView` releases the images held in every cached
 * view. Images load through a `ViewImageLoader` whose `MyViewImageListener` can rotate landscape
 * bitmaps by 90 degrees when `mIsNeedRotate` is set. The listener also switches to FIT_XY when an
 * image change is animated. The array constructor copies both arrays into lists and creates the
 * view cache.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.ListViewImageListener;
import elmero.util.AspLog;

/**
 * 下载应用的预览图
 */
public class AppImagePreviewAdapter extends BaseAdapter {
	private static final String TAG = "AppImagePreviewAdapter";
	private Activity mActivity;
	private List<String> mImgUrls; // 使用实际图片
	private List<String> mImgBgUrls; // 使用背景图片
	private LayoutInflater mLayoutInflater;
	/**
	 * Maps position to the view last returned for it; `getView` fills it and `recycleAllImageView`
	 * walks it.
	 */
	private SparseArray<View> mRecycledView;
	private ViewImageLoader mBitmapLoader;
	private boolean mIsNeedRotate = true;
	private boolean mIsNeedFull = true; // 需要加载缩略图 , 作为背景展示对应的正在加载中的图

	public AppImagePreviewAdapter(Activity activity, String[] imgArray,
								  String[] imgBgUrls) {
		// Delegates to set the activity, inflater and loader; the null lists passed here are
		// replaced just below.
		this(activity, (List<String>) null, null);
		List<String> imgUrls = new ArrayList<String>();
		// A null image array becomes an empty list, so `getCount` returns 0.
		if (imgArray != null) {
			for (String s : imgArray) {
				imgUrls.add(s);
			}
		}
		mImgUrls = imgUrls;
		// For a null or empty background array, `mImgBgUrls` stays null and `getView` loads the
		// full images directly.
		if (imgBgUrls != null && imgBgUrls.length > 0) {
			List<String> imgBgUrlList = new ArrayList<String>();
			if (imgBgUrls != null) {
				for (String s : imgBgUrls) {
					imgBgUrlList.add(s);
				}
			}
			mImgBgUrls = imgBgUrlList;

		}

		// The view cache is created only here; `getView` and `recycleAllImageView` both
		// dereference it.
		mRecycledView = new SparseArray<View>();
	}

	AppImagePreviewAdapter(Activity activity, List<String> imgUrls,
						   List<String> imgBgUrls) {
		mActivity = activity;
		mImgUrls = imgUrls;
		mImgBgUrls = imgBgUrls;
		mLayoutInflater = activity.getLayoutInflater();
		Resources res = activity.getResources();
		int heightPixels = res.getDisplayMetrics().heightPixels;
		int widthPixels = res.getDisplayMetrics().widthPixels;
		// The listener is built with the screen width and height in pixels read at construction.
		mBitmapLoader = new ViewImageLoader(mActivity,
				new MyViewImageListener(widthPixels, heightPixels));
	}

	@Override
	protected void finalize() throws Throwable {
		AspLog.i(TAG, "call finalize ");
		super.finalize();
	}

	/**
	 * Hands each cached `ViewGroup` to `Utils.recycleAllImageView`; cache entries themselves are
	 * kept. `AppImagePreviewItem` calls this whenever its preview dialog closes.
	 */
	public void recycleAllImageView() {
		int size = mRecycledView.size();
		for (int i = 0; i < size; i++) {
			View view = mRecycledView.valueAt(i);
			if (view != null && view instanceof ViewGroup)
				Utils.recycleAllImageView((ViewGroup) view);
		}
	}

	@Override
	public int getCount() {
		return mImgUrls != null ? mImgUrls.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mImgUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A cached view for this position wins over `convertView`; whichever view is used is then
		// stored under this position.
		View child = mRecycledView.get(position);
		if (child == null)
			child = convertView;
		if (child == null) {

			child = mLayoutInflater.inflate(R.layout.apppic_child_x, null);
			child.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		final ImageView img = (ImageView) child.findViewById(R.id.apppic);
		Resources res = this.mActivity.getResources();
		ViewGroup.LayoutParams params = img.getLayoutParams();
		// Sized to the full screen in pixels and shown CENTER_CROP until the listener switches it
		// to FIT_XY on an animated change.
		params.width = res.getDisplayMetrics().widthPixels;
		params.height = res.getDisplayMetrics().heightPixels;
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setLayoutParams(params);
		img.setMaxHeight(res.getDisplayMetrics().heightPixels);
		img.setMaxWidth(params.width);

		mRecycledView.put(position, child);
		final ProgressBar pbar = (ProgressBar) child
				.findViewById(R.id.progressBar1);

		final String imgurl = mImgUrls.get(position);
		final String bgUrl;

		// A background URL is used only when the list reaches this position: with 3 backgrounds,
		// position 4 gets null.
		if (mImgBgUrls != null && mImgBgUrls.size() > 0
				&& position < mImgBgUrls.size()) {
			bgUrl = mImgBgUrls.get(position);
		} else {
			bgUrl = null;
		}

		// Only URLs containing "://" are loaded; any other value just shows the progress bar and
		// leaves the image as it is.
		if (imgurl != null && imgurl.contains("://")) {
			// Skips reloading when the image already shows this URL, so rebinding the same
			// position does not restart the load.
			if (!ViewImageLoader.isMyViewBitmap(img, imgurl)) {
				img.setImageBitmap(null);
				// With a background, the background is requested first and the full image 100 ms
				// later, posted through the progress bar's handler.
				if (mIsNeedFull && !Utils.isEmpty(bgUrl)) {
					Utils.displayNetworkImage(img, mBitmapLoader,
							R.drawable.ic_launcher, bgUrl, null);
					pbar.postDelayed(new Runnable() {
						public void run() {
							Utils.displayNetworkImage(img, mBitmapLoader,
									R.drawable.ic_launcher, imgurl, null);
						}
					}, 100);
					pbar.setVisibility(View.VISIBLE);
					pbar.bringToFront();

				} else {
					pbar.setVisibility(View.VISIBLE);
					pbar.bringToFront();
					Utils.displayNetworkImage(img, mBitmapLoader,
							R.drawable.default_286_400, imgurl, null);
				}
			}
		} else {
			pbar.setVisibility(View.VISIBLE);
		}
		return child;
	}

	/**
	 * Read in `onViewImagePrepare`, so the setting only affects bitmaps prepared after the call.
	 */
	public void setIsNeedRotate(boolean isNeedRotate) {
		mIsNeedRotate = isNeedRotate;
	}

	/**
	 * Consulted only when the position has a non-empty background URL.
	 */
	public void setIsNeedFull(boolean isNeedFull) {
		mIsNeedFull = isNeedFull;
	}

	final class MyViewImageListener extends ListViewImageListener {
		MyViewImageListener(int widthPixels, int heightPixels) {
			super(widthPixels, heightPixels);
		}

		@Override
		public void onViewImageChanged(View view, Bitmap bitmap,
									   boolean needAnimation) {
			super.onViewImageChanged(view, bitmap, needAnimation);

			// Only animated changes on an `ImageView` switch to FIT_XY and bring the view in front
			// of the progress bar.
			if (needAnimation && view instanceof ImageView) {
				ImageView img = (ImageView) view;
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				view.bringToFront();// display.. at first
			}
		}

		@Override
		public Bitmap onViewImagePrepare(View view, Bitmap bitmap) {
			// A null bitmap yields null. With rotation on, a landscape bitmap such as 800x480 is
			// returned rotated to 480x800 without passing through the superclass; portrait and
			// square bitmaps go to `super`.
			if (bitmap != null) {
				if (mIsNeedRotate && bitmap.getWidth() > bitmap.getHeight()) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					return Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				return (super.onViewImagePrepare(view, bitmap));
			}
			return null;
		}

	}

}
