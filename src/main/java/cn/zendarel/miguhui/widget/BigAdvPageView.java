/*
 * Shows a horizontally cycling banner of ads: a Gallery of image views backed by an adapter that
 * reports a huge item count and maps every position back onto the ad list with a modulo, plus a
 * row of page dots and a slogan text drawn over a bottom banner strip. setAdvDataList fills the
 * list, rebuilds the dots, jumps the gallery to a multiple of the ad count near the middle and
 * preloads the other images. Auto-scroll is a single delayed handler message whose handler fakes a
 * swipe and advances the gallery. The next message is posted again through the touch listener,
 * visibility and activity callbacks, and only while canAutoScroll allows it: more than one ad, all
 * preloads finished, the activity not paused and the host list scrolled to its top.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import elmero.imageloader.BitmapLoader;
import elmero.imageloader.ListViewImageListener;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivity;
import elmero.uiframe.baseactivity.IActivityObserver;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;
import elmero.uiframe.widget.ViewPagerDecor;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;

public class BigAdvPageView extends ViewGroup implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, ViewPagerDecor {
	/**
	 * Delay between two automatic page moves, in milliseconds.
	 */
	private static final int POLL_TIMER_INTERVAL = 4 * 1000;
	private static final int MSG_SCROLL_TO_NEXT_PAGE = 4 * 1024;
	/**
	 * Item count the adapter reports for two or more ads, which makes the gallery appear endless.
	 */
	private static final int MAX_ADV_SIZE = Integer.MAX_VALUE;

	private static final int ICON_NOREMAL_RSID = R.drawable.dot_white;
	private static final int ICON_SELECTED_RSID = R.drawable.dot_light;
	private final String TAG = BigAdvPageView.class.getSimpleName();

	/**
	 * Number of preloaded images still outstanding; auto-scroll stays off while it is above zero.
	 */
	private AtomicInteger mImageLoadedCount = new AtomicInteger(0);

	private MyGallery mGallery;
	private TextView mSloganText;
	private LinearLayout mIndicatorIcons;

	private int mAdvPaddingLeft;
	private int mAdvPaddingRight;
	private int mAdvPaddingTop;
	private int mAdvPaddingBottom;

	private int mAdvTextMarginLeft;
	private int mAdvTextMarginRight;

	private int mTextBannerHeight;
	private Drawable mTextBanner;

	private int mIndicatorIconWidth;

	/**
	 * Height of the gallery and of each ad image as a fraction of the width.
	 */
	private double mWidthHeightRatio = 0.31896552443504333;
	private boolean mBeMeasured = false;
	private int mDefaultAdImage = R.drawable.banner_default;
	private Activity mActivity;
	private IActivityObserver mActivityObserver;

	private AdvPagerAdapter mAdvPagerAdapter;
	private List<AdvDataSpec> mAdvDataList;
	private SparseArray<View> mRecycler;
	/**
	 * Raw gallery position of the last highlighted dot, used to clear that dot before the new one
	 * is set.
	 */
	private int mPrevSelected;

	/**
	 * Last first-visible position reported by the host list, so only changes trigger a restart.
	 */
	private int mFirstListVisiblePos = -1;
	private Handler mHandler;
	private ViewImageLoader mViewImageLoader;

	/**
	 * Clicks closer together than this many milliseconds are ignored.
	 */
	private final int MIN_CLICK_INTERVAL_TIME = 1000;
	private long mLastClickTime;
	private boolean mActivityPaused = false;

	public BigAdvPageView(Context context) {
		super(context);
		init(context, null);
	}

	public BigAdvPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BigAdvPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Init AD cycle view
	 * 
	 * @param context
	 */
	private void init(Context context, AttributeSet attrs) {

		Resources resources = getResources();
		// Dimensions are scaled relative to a 480-pixel-wide screen: on a 1080-pixel screen fRatio
		// is 2.25, so a 20-pixel dimen becomes 45.
		float fRatio = resources.getDisplayMetrics().widthPixels / 480.0f;

		mAdvTextMarginLeft = (int) (resources
				.getDimensionPixelOffset(R.dimen.advert_text_marginleft) * fRatio);
		mAdvTextMarginRight = (int) (resources
				.getDimensionPixelOffset(R.dimen.advert_text_marginright) * fRatio);
		mTextBannerHeight = (int) (resources
				.getDimensionPixelOffset(R.dimen.advert_text_banner_height) * fRatio);

		mAdvPaddingLeft = (int) (resources
				.getDimensionPixelOffset(R.dimen.advert_paddingleft) * fRatio);
		mAdvPaddingRight = (int) (resources
				.getDimensionPixelOffset(R.dimen.advert_paddingRight) * fRatio);
		mAdvPaddingTop = (int) (resources
				.getDimensionPixelOffset(R.dimen.advert_paddingTop) * fRatio);
		mAdvPaddingBottom = (int) (resources
				.getDimensionPixelOffset(R.dimen.advert_paddingBottom) * fRatio);

		mTextBanner = resources.getDrawable(R.drawable.adv_text_banner);

		Drawable drawable = resources.getDrawable(ICON_NOREMAL_RSID);
		// The extra 8 pixels match the 4-pixel left and right margins each dot gets in
		// updateIndicatorIcons, so onMeasure can size the dot row as count times this width.
		mIndicatorIconWidth = drawable.getIntrinsicWidth() + 8;

		if (context instanceof Activity) {
			mActivity = (Activity) context;

			if (0.42489269375801086 > 0) {
				mWidthHeightRatio = 0.42489269375801086;
				mDefaultAdImage = R.drawable.banner_default;

				if (Double.compare(0.42489269375801086,
						0.42489269375801086) == 0) {
					mAdvPaddingLeft = mAdvPaddingRight = 0;
				}
			}
			// Inside an Activity all four paddings end at zero, so the gallery spans the full
			// width of this view.
			mAdvPaddingLeft = mAdvPaddingRight = mAdvPaddingTop = mAdvPaddingBottom = 0;
		}

		mGallery = new MyGallery(getContext());
		mAdvPagerAdapter = new AdvPagerAdapter();

		mRecycler = new SparseArray<View>();

		addView(mGallery);
		mGallery.setSpacing(1);
		mGallery.setPadding(0, 0, 0, 0);
		mGallery.setFadingEdgeLength(0);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
		mGallery.setOnTouchListener(new MyOnTouchListener());
		mGallery.setAdapter(mAdvPagerAdapter);

		mSloganText = new TextView(getContext());
		addView(mSloganText);
		mSloganText.setTextColor(Color.WHITE);
		mSloganText.setEllipsize(TextUtils.TruncateAt.END);
		mSloganText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fRatio * resources
				.getDimensionPixelOffset(R.dimen.advert_textsize));
		mSloganText.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mSloganText.setSingleLine();

		mIndicatorIcons = new LinearLayout(getContext());
		addView(mIndicatorIcons);
		mSloganText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mSloganText.setVisibility(GONE);

		mIndicatorIcons.setOrientation(LinearLayout.HORIZONTAL);
		mIndicatorIcons.setGravity(Gravity.CENTER_HORIZONTAL);
		mIndicatorIcons.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Scroll messages are handled on the main looper, so moveNext touches the views on the UI
		// thread.
		mHandler = new MyHandler(getContext().getMainLooper());

		// Images are requested at screen width by width times the ratio; after each load the view
		// is enabled only on success and tagged with the failure flag that updateView reads to
		// throttle retries.
		mViewImageLoader = new ViewImageLoader(getContext(),
				new ListViewImageListener(resources.getDisplayMetrics().widthPixels,
				(int) (resources.getDisplayMetrics().widthPixels * mWidthHeightRatio)){
					@Override
					public void onViewImageChanged(View view, Bitmap bitmap, boolean success) {
						super.onViewImageChanged(view, bitmap, success);
						// A disabled image view marks an ad whose picture is not loaded yet.
						view.setEnabled(success);
						view.setTag(R.id.loadimgfail, new Boolean(!success));
					}
					
					@Override
					public Bitmap onViewImagePrepare(View view, Bitmap bitmap) {
						return super.onViewImagePrepare(view, bitmap);
					}
		});
		initLayout();
	}

	private void initLayout() {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Pause and resume of the host FrameActivity switch auto-scroll off and on through
		// MyActivityObserver.
		if (mActivity instanceof FrameActivity) {
			mActivityObserver = new MyActivityObserver();
			((FrameActivity) mActivity)
					.registerActivityObserver(mActivityObserver);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();

		// Cached item views are dropped so they are not reused after the view comes back.
		if (mRecycler != null) {
			mRecycler.clear();
		}
		super.onDetachedFromWindow();

		// Unregisters the observer added in onAttachedToWindow.
		if (mActivity instanceof FrameActivity && mActivityObserver != null) {
			((FrameActivity) mActivity)
					.unregisterActivityObserver(mActivityObserver);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		AspLog.i("TAG", "viewtrace onWindowVisibilityChanged=" + visibility);
		super.onWindowVisibilityChanged(visibility);
		// Auto-scroll runs only while the window is visible; any other visibility cancels the
		// pending move.
		if (visibility == VISIBLE) {
			if (canAutoScroll()) {
				startAutoScroll();
			}
		} else {
			stopAutoScroll();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childW = mGallery.getMeasuredWidth();
		int childH = mGallery.getMeasuredHeight();
		l = mAdvPaddingLeft;
		t = mAdvPaddingTop;
		r = l + childW;
		b = t + childH;
		mGallery.layout(l, t, r, b);

		int bannerTop = childH - mTextBannerHeight;
		// Bounds are in gallery coordinates because MyGallery.dispatchDraw paints this drawable
		// over its own children.
		mTextBanner.setBounds(0, bannerTop, childW, childH);

		childW = mIndicatorIcons.getMeasuredWidth();
		// The dot row is centred horizontally within this whole view.
		int left = (getMeasuredWidth() - childW) / 2;
		t = mAdvPaddingTop + bannerTop
				+ (mTextBannerHeight - mIndicatorIcons.getMeasuredHeight()) / 2;
		mIndicatorIcons.layout(left, t, left + childW, b);

		// the slogan ends where the indicator icons begin
		l += mAdvTextMarginLeft;
		t = mAdvPaddingTop + bannerTop
				+ (mTextBannerHeight - mSloganText.getMeasuredHeight()) / 2;
		mSloganText.layout(l, t, left, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentW = MeasureSpec.getSize(widthMeasureSpec);
		int childW = parentW - mAdvPaddingRight - mAdvPaddingLeft;
		int childH = (int) (childW * mWidthHeightRatio);

		setMeasuredDimension(parentW, childH + mAdvPaddingTop
				+ mAdvPaddingBottom);

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childW,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(childH,
				MeasureSpec.EXACTLY);

		mGallery.measure(widthMeasureSpec, heightMeasureSpec);

		int iconCount = mIndicatorIcons.getChildCount();
		if (iconCount < 1) {
			iconCount = Integer.MAX_VALUE;
		}
		int iconsW = iconCount * mIndicatorIconWidth;
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(iconsW, MeasureSpec.EXACTLY);
		mIndicatorIcons.measure(widthMeasureSpec, heightMeasureSpec);

		childW = childW - mAdvTextMarginLeft - iconsW - mAdvTextMarginRight;
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childW, MeasureSpec.EXACTLY);
		mSloganText.measure(widthMeasureSpec, heightMeasureSpec);
		// The first measure pass asks the gallery once to rebuild its item views, so
		// setAdvLayoutParams reads the gallery's size again.
		if (!mBeMeasured) {
			mBeMeasured = true;
			mAdvPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Update ad data list
	 * 
	 * @param list
	 */
	public void setAdvDataList(List<AdvData> list) {
		if (list != null) {
			if (mAdvDataList != null) {
				mAdvDataList.clear();
				mRecycler.clear();
			} else {
				mAdvDataList = new ArrayList<AdvDataSpec>();
			}
			
			for (int i = 0, count = Math.min(MAX_ADV_SIZE, list.size()); i < count; i++) {
				mAdvDataList.add(new AdvDataSpec(list.get(i)));
			}

			// Read after the list has been refilled, so this is already the new ad count.
			int oldCount = mAdvPagerAdapter.getRealCount();
			updateIndicatorIcons(mAdvPagerAdapter.getRealCount());

			mAdvPagerAdapter.notifyDataSetChanged();
			if (oldCount > 0) {
				// Selects the largest multiple of the count not above half of Integer.MAX_VALUE,
				// so the modulo maps it to the first ad and the user can scroll far either way.
				// With 4 ads, 1073741823 / 4 * 4 gives 1073741820, and 1073741820 % 4 is 0.
				int count = 
							(Integer.MAX_VALUE / 2) / oldCount * oldCount;
				mGallery.setSelection(count);

				preloadAdvBitmap();
			}
		}
	}

	public void clearAllAdvert() {
		if (mAdvDataList == null) {
			return;
		}

		mAdvDataList.clear();

		if (mAdvPagerAdapter != null) {
			mAdvPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads every image after the first one into the bitmap cache and lets auto-scroll start only
	 * when all of them have finished. With three image ads the counter is set to 2; the second and
	 * third loads each decrement it, whether they succeed or fail, and the one reaching zero calls
	 * startAutoScroll.
	 */
	private void preloadAdvBitmap() {
		int imageCount = 0;
		for (AdvDataSpec advDataSpec : mAdvDataList) {
			if (Utils.isHttpUrl(advDataSpec.mAdvData.picurl) || Utils.isFileUrl(advDataSpec.mAdvData.picurl)) {
				imageCount++;
			}
		}

		BitmapLoader loader = BitmapLoader.getInstance(getContext()
				.getApplicationContext());
		BitmapLoader.BitmapEventListener listener = new BitmapLoader.BitmapEventListener() {

			@Override
			public void onBitmapLoadBegin(String url) {

			}

			@Override
			public void onBitmapLoadSuccess(String url, Bitmap bmp,
					Drawable drawable) {
				// The check keeps late callbacks from pushing the counter below zero.
				if (mImageLoadedCount.get() > 0) {
					if (mImageLoadedCount.decrementAndGet() <= 0) {
						startAutoScroll();
					}
				}
			}

			@Override
			public void onBitmapLoadFail(String url, String errorInfo) {
				if (mImageLoadedCount.get() > 0) {
					if (mImageLoadedCount.decrementAndGet() <= 0) {
						startAutoScroll();
					}
				}
			}
		};
		if (imageCount > 0) {
			mImageLoadedCount.set(imageCount - 1);

			int i = 0;
			for (AdvDataSpec advDataSpec : mAdvDataList) {
				// The first list entry is skipped; its picture is loaded by the gallery itself
				// through updateView.
				if (i == 0) {
					i++;
					continue;
				}
				i++;
				if (Utils.isHttpUrl(advDataSpec.mAdvData.picurl)	|| Utils.isFileUrl(advDataSpec.mAdvData.picurl)) {
					Resources resources = getResources();
					BitmapLoader.Size size = new BitmapLoader.Size(resources.getDisplayMetrics().widthPixels,
							(int) (resources.getDisplayMetrics().widthPixels * mWidthHeightRatio));
					
					loader.startLoaderFromCacheOrServer(MiguApplication.getDefaultHttpHeaderMaker(mActivity), advDataSpec.mAdvData.picurl,
							listener, size, true);
				}
			}
		}
	}


	/**
	 * Notify ad cycle view the first visible position for its children in list
	 * view
	 * 
	 * @param firstVisiblePos
	 */
	public void onListViewScroll(int firstVisiblePos) {
		// Auto-scroll restarts when the list returns to its top. No stop is needed when it leaves
		// the top: the next startAutoScroll sees a nonzero first position and posts nothing.
		if (mFirstListVisiblePos != firstVisiblePos) {
			if (firstVisiblePos == 0) {
				startAutoScroll();
			}
		}
		mFirstListVisiblePos = firstVisiblePos;
	}

	/**
	 * Return whether the ad auto roll
	 * 
	 * @return
	 */
	private boolean canAutoScroll() {
		boolean canAuto = true;

		if (mActivityPaused) {
			canAuto = false;
		} else {
			// Rotation needs more than one real ad and no preloads still outstanding.
			canAuto = mAdvPagerAdapter != null && mAdvPagerAdapter.getRealCount() > 1
					&& mImageLoadedCount.get() <= 0;
			if (canAuto && mActivity != null) {
				int firstVisiblePos = 0;
				if (mActivity instanceof ListBrowserActivity) {
					AbsListView list = ((ListBrowserActivity) mActivity)
							.getAbsListView();
					firstVisiblePos = (list != null ? list
							.getFirstVisiblePosition() : 0);
					if (firstVisiblePos > 0) {
						canAuto = false;
					}
				} else if (mActivity instanceof ExpandableListBrowserActivity) {
					ExpandableListView list = ((ExpandableListBrowserActivity) mActivity)
							.getExpandableListView();
					firstVisiblePos = (list != null ? list
							.getFirstVisiblePosition() : 0);
					if (firstVisiblePos > 0) {
						canAuto = false;
					}
				}
			}
		}

		return canAuto;
	}

	/**
	 * Start ad cycle
	 */
	private void startAutoScroll() {
		// Pending moves are removed before posting, so at most one scroll message is ever queued.
		if (canAutoScroll()) {
			mHandler.removeMessages(MSG_SCROLL_TO_NEXT_PAGE);

			boolean firstVisible = true;
			if (mActivity != null) {
				int firstVisiblePos = 0;
				if (mActivity instanceof ListBrowserActivity) {
					AbsListView list = ((ListBrowserActivity) mActivity)
							.getAbsListView();
					firstVisiblePos = (list != null ? list
							.getFirstVisiblePosition() : 0);
					if (firstVisiblePos > 0) {
						firstVisible = false;
					}
				} else if (mActivity instanceof ExpandableListBrowserActivity) {
					ExpandableListView list = ((ExpandableListBrowserActivity) mActivity)
							.getExpandableListView();
					firstVisiblePos = (list != null ? list
							.getFirstVisiblePosition() : 0);
					if (firstVisiblePos > 0) {
						firstVisible = false;
					}
				}
			}

			if (firstVisible) {
				mHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_NEXT_PAGE,
						POLL_TIMER_INTERVAL);
			}
		}
	}

	/**
	 * Stop ad cycle
	 */
	private void stopAutoScroll() {
		mHandler.removeMessages(MSG_SCROLL_TO_NEXT_PAGE);
	}

	/**
	 * Cycle the ad view like user doing it
	 */
	private void moveNext() {
		// Sends a short synthetic drag from 99 to 91 percent of the width, then advances one page.
		// The ACTION_DOWN reaches MyOnTouchListener and cancels pending moves, and the closing
		// ACTION_CANCEL reaches it again and posts the next move when canAutoScroll allows, which
		// keeps the cycle running.
		int count = mAdvPagerAdapter.getCount();
		if (count == 0) {
			return;
		}

		int width = mGallery.getMeasuredWidth();
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				Math.round(width * 0.99f), 0, 0);
		mGallery.dispatchTouchEvent(event);
		event.setAction(MotionEvent.ACTION_MOVE);
		event.setLocation(Math.round(width * 0.99f), 0);
		mGallery.dispatchTouchEvent(event);
		event.setAction(MotionEvent.ACTION_MOVE);
		event.setLocation(Math.round(width * 0.91f), 0);
		mGallery.dispatchTouchEvent(event);
		event.setAction(MotionEvent.ACTION_CANCEL);
		mGallery.dispatchTouchEvent(event);
		// Events from MotionEvent.obtain must be recycled once dispatched.
		event.recycle();
		
		// Calls Gallery's private moveNext through reflection; if that is unavailable or returns
		// false, a right key press is used instead, which MyGallery wraps to position 0 at the
		// end.
		if(!mGallery.callMoveNext()){
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}		
	}

	/**
	 * Update page index views
	 * 
	 * @param iconCount
	 */
	private void updateIndicatorIcons(int iconCount) {
		// Adds or removes dots until there is one per real ad, then moves the highlight from the
		// previous position to the current one. Both positions are reduced modulo the ad count:
		// gallery position 1073741821 with 4 ads highlights dot 1.
		int realIconCount = mIndicatorIcons.getChildCount();
		if (realIconCount > iconCount) {
			for (int i = realIconCount - 1; i >= iconCount; i--) {
				mIndicatorIcons.removeViewAt(i);
			}
		} else if (realIconCount < iconCount) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(4, 0, 4, 0);
			for (int i = realIconCount; i < iconCount; i++) {
				ImageView imageView = new ImageView(getContext());
				imageView.setImageResource(ICON_NOREMAL_RSID);
				mIndicatorIcons.addView(imageView, params);
			}
		}
		realIconCount = mIndicatorIcons.getChildCount();
		
		int adapterCount = mAdvPagerAdapter.getRealCount();
		// Guards the modulo against a zero count.
		adapterCount = (adapterCount <= 0) ? 1 : adapterCount;
		int index = mPrevSelected % adapterCount;
		// Keeps the old index inside the existing dots after the row has shrunk.
		index = (index > realIconCount - 1) ? realIconCount - 1 : index;
		index = index < 0 ? 0: index;
		if (realIconCount > 0) {
			ImageView imageView = (ImageView) mIndicatorIcons.getChildAt(index);
			if (imageView != null) {
				imageView.setImageResource(ICON_NOREMAL_RSID);
			}

			index = mGallery.getSelectedItemPosition();
			index = index < 0 ? 0: index;
			// Stores the raw gallery position; the modulo is taken again on the next update.
			mPrevSelected = index;
			index %= adapterCount;
			imageView = (ImageView) mIndicatorIcons.getChildAt(index);
			if (imageView != null) {
				imageView.setImageResource(ICON_SELECTED_RSID);
			}
		}

		// A single ad or none shows no dots.
		if (iconCount <= 1) {
			mIndicatorIcons.setVisibility(GONE);
		} else {
			mIndicatorIcons.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every click, even an ignored one, resets the timer, so a burst of taps only acts on the
		// first: taps at 0, 600 and 1200 milliseconds after a long pause launch once.
		long currentTime = System.currentTimeMillis();
		if (currentTime - mLastClickTime < MIN_CLICK_INTERVAL_TIME) {
			mLastClickTime = currentTime;
		} else {
			mLastClickTime = currentTime;
			AdvData advData = (AdvData) view.getTag(R.id.viewdata);
			// The ad's data is read from the tag set in updateView; only URLs containing a scheme
			// separator are opened.
			if (advData != null && advData.url != null && advData.url.contains("://")) {
				LaunchUtil launch = new LaunchUtil(mActivity);
				String title = advData.slogan;
				// Falls back to the second slogan when the first is empty.
				if (TextUtils.isEmpty(title)) {
					title = advData.slogan2;
				}
				
				Bundle bundle = new Bundle();
				IntentUtil.setUniComponentInfo(bundle, new UniComponentInfo(-1));
				launch.launchBrowser(title, advData.url, bundle, false);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		updateIndicatorIcons(mAdvPagerAdapter.getRealCount());

		// Maps the endless gallery position onto the real ad list.
		position %= mAdvDataList.size();
		AdvDataSpec spec = mAdvDataList.get(position);
		if (spec != null) {
			String slogan = spec.mAdvData.slogan;
			// A literal "null" string from the data is treated as no slogan.
			if (slogan == null || slogan.equalsIgnoreCase("null")) {
				slogan = ""; 
			}
			mSloganText.setText(slogan);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	final class MyHandler extends Handler {
		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCROLL_TO_NEXT_PAGE: {
				moveNext();
			}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Gallery subclass that wraps around at both ends for key navigation, ignores fling gestures
	 * and paints the text banner over its items.
	 */
	final class MyGallery extends Gallery {
		private final Method mMoveNext = ReflectHelper.getDeclaredMethod(Gallery.class, "moveNext");
		public MyGallery(Context context) {
			super(context);
		}
		
		public boolean callMoveNext() {
			Boolean ret = (Boolean)(mMoveNext == null ? null : ReflectHelper.callMethod(this, mMoveNext));
			return ret != null ? ret.booleanValue() : false;
		}
        
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			super.dispatchTouchEvent(event);
			// Claims every touch stream, so the synthetic events in moveNext are always consumed
			// here.
			return true;
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);

			int save = canvas.save();
			mTextBanner.draw(canvas);
			canvas.restoreToCount(save);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Returning true without calling super swallows fling gestures, so a fling does not
			// jump across pages.
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			int selectedItemPosition = this.getSelectedItemPosition();

			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (selectedItemPosition == 0) {
					// Left at position 0 wraps to the last item; right at the last item wraps to
					// 0.
					setSelection(mAdvPagerAdapter.getCount() - 1, true);
				} else {
					super.onKeyDown(keyCode, event);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (selectedItemPosition == mAdvPagerAdapter.getCount() - 1) {
					setSelection(0, true);
				} else {
					super.onKeyDown(keyCode, event);
				}
				break;
			default:
				super.onKeyDown(keyCode, event);
			}
			return true;
		}
	}

	/**
	 * Adapter that presents the ads as an endless list: every position is reduced modulo the ad
	 * count before the data is used.
	 */
	final class AdvPagerAdapter extends BaseAdapter {
		public int getRealCount() {
			// BaseAdapter.isEmpty is true when getCount is 0, so an empty list still reports one
			// real item; the dots and the modulo guards rely on this value being at least 1.
			return isEmpty() ? 1 : mAdvDataList.size();
		}

		@Override
		public int getCount() {
			// Returns 0 for no ads, 1 for a single ad so it does not repeat, and MAX_ADV_SIZE for
			// two or more.
			if(mAdvDataList == null || mAdvDataList.size() == 0) {
				return 0;
			}else if(mAdvDataList.size() < 2) {
				return 1;
			}else{
			    return MAX_ADV_SIZE;
			}
		}

		@Override
		public Object getItem(int position) {
			return mAdvDataList == null ? null : mAdvDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdvDataList == null || mAdvDataList.size() == 0 ? 0
					: position % mAdvDataList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mAdvDataList.size() == 0) {
				return null;
			}

			position %= mAdvDataList.size();
			convertView = mRecycler.get(position);
			AdvDataSpec advDataSpec = mAdvDataList.get(position);
			ImageView imageView;
			if (convertView == null || !(convertView instanceof ImageView)
					|| (convertView.getParent() != null)) {
				imageView = advDataSpec.getImageView();
				convertView = imageView;
				ViewParent parent2 = convertView.getParent();
				if (parent2 != parent && parent2 != null) {
					((ViewGroup) parent2).removeView(convertView);
				}
				setAdvLayoutParams(imageView);
				mRecycler.put(position, convertView);
			} else {
				setAdvLayoutParams((ImageView) convertView);
			}
			updateView((ImageView) convertView, advDataSpec);

			return convertView;
		}

		void updateView(ImageView imageView, AdvDataSpec advDataSpec) {
			// Missing tags count as a failed load at time 0, so the first request always starts
			// because the elapsed time is far above the limit.
			Boolean bImageLoadFail = (Boolean) imageView.getTag(R.id.loadimgfail);
			Long time = (Long) imageView.getTag(R.id.loadimgtime);
			if (bImageLoadFail == null) {
				bImageLoadFail = new Boolean(true);
			}
			if (time == null) {
				time = new Long(0);
			}
			// When the view does not already hold this ad's bitmap, it shows the default picture,
			// stays disabled until the load succeeds and records when the request began.
			if (!ViewImageLoader.isMyViewBitmap(imageView, advDataSpec.mAdvData.picurl)) {
				imageView.setImageResource(mDefaultAdImage);
				imageView.setEnabled(false);

				long duration = System.currentTimeMillis() - time;
				if (Utils.isUrlString(advDataSpec.mAdvData.picurl)) {
					// retry a failed image only after 15 seconds
					if (!bImageLoadFail
							|| (bImageLoadFail
									&& duration > 15000L)){
						imageView.setTag(R.id.loadimgtime, new Long(System.currentTimeMillis()));
						mViewImageLoader.startImageLoader(imageView, advDataSpec.mAdvData.picurl, 
								MiguApplication.getDefaultHttpHeaderMaker(mActivity), true);
					}
				}
			}
			// Stores the ad data on the view for onItemClick.
			imageView.setTag(R.id.viewdata, advDataSpec.mAdvData);
		}

		void setAdvLayoutParams(ImageView imageView) {
			// Each item takes the gallery's inner width and the same height ratio as the gallery,
			// so one ad fills one page; existing params are updated in place.
			int w = mGallery.getWidth() - mGallery.getPaddingLeft()
					- mGallery.getPaddingRight();
			int h = (int) (w * mWidthHeightRatio);
			Gallery.LayoutParams layoutParams = (Gallery.LayoutParams) imageView.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new Gallery.LayoutParams(w, h);
				imageView.setLayoutParams(layoutParams);
			} else {
				layoutParams.width = w;
				layoutParams.height = h;
			}
		}
	}

	/**
	 * Pairs one ad with its lazily created image view, which getView reuses for every gallery
	 * position mapping to that ad.
	 */
	final class AdvDataSpec {
		private AdvData mAdvData;
		private ImageView mAdvImageView;
		private View mLoadingIndicatorView;

		AdvDataSpec(AdvData advData) {
			mAdvData = advData;
		}

		ImageView getImageView() {
			if (mAdvImageView == null) {
				RecycledImageView imageView = new RecycledImageView(
						getContext());
				// FIT_XY stretches each picture to the page size set by setAdvLayoutParams.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(mDefaultAdImage);
				mAdvImageView = imageView;
			}

			return mAdvImageView;
		}

		boolean isMyView(View view) {
			return view == mAdvImageView || mLoadingIndicatorView == view;
		}

		void stopLoading() {
			if (mLoadingIndicatorView != null) {
				ViewParent parent = mLoadingIndicatorView.getParent();
				if (parent != null) {
					((ViewGroup) parent).removeView(mLoadingIndicatorView);
				}
				mLoadingIndicatorView = null;
			}
		}

		/**
		 * Detaches and forgets the image view, so the next getImageView builds a fresh one.
		 */
		void viewClosed() {
			if (mAdvImageView != null) {
				ViewParent parent = mAdvImageView.getParent();
				if (parent != null) {
					((ViewGroup) parent).removeView(mAdvImageView);
				}
				mAdvImageView = null;
			}
			stopLoading();
		}
	}

	private class MyActivityObserver implements IActivityObserver {

		@Override
		public void onActivityCreate(Activity activity) {
		}

		@Override
		public void onActivityResume(Activity activity) {
			// Clearing the pause flag comes first because canAutoScroll refuses while it is set.
			mActivityPaused = false;
			if (canAutoScroll()) {
				startAutoScroll();
			}
		}

		@Override
		public void onActivityPause(Activity activity) {
			// Setting the flag keeps later touch or visibility events from restarting the cycle
			// while paused.
			mActivityPaused = true;
			stopAutoScroll();
		}

		@Override
		public void onActivityDestroy(Activity activity) {
		}

	}

	private class MyOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A finger down stops the timer; lifting, cancelling or leaving restarts it when
			// allowed, so auto-scroll never fights a user drag.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				stopAutoScroll();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (canAutoScroll()){
				    startAutoScroll();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// With no real ads the move is consumed here and never reaches the gallery.
				if (mAdvPagerAdapter == null || mAdvPagerAdapter.getRealCount() <= 0){
				    return true;
				}
				break;
			default:
				break;
			}
			// Returning false lets the gallery handle every other event itself.
			return false;
		}
	}

}
