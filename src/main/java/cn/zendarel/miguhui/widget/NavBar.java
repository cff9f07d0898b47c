/*
 * A horizontally scrollable navigation bar whose items come either from a JSON config stored in
 * encrypted preferences by handleConfig, or from built-in titles, icons and URI schemes. Item 0 is
 * home, and item i launches defaultNavIntents[i - 1]. relocateAt moves the bar and resizes the
 * icons and the background alpha as content scrolls. Clicks go through onNavClick to the listener
 * and the hosting HomeActivity. The static lastScrollX is shared by every instance so the
 * horizontal scroll position can be restored.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonObjectWriter;
import com.nineoldandroids.view.ViewHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;
import elmero.util.cypher.CryptSharedPreferences;

public class NavBar extends LinearLayout implements View.OnClickListener {

	/**
	 * This value is shared by all instances. It is updated on a non-fling touch-up, on fling stop
	 * and on click, and it is cleared by resetScrollX.
	 */
	private static int lastScrollX = 0;

	public static int HeightInDP = 80;
	/**
	 * 80 / 2 - 2 gives 38dp, which leaves an icon band of 80 - 38 = 42dp.
	 */
	public static int HeightInDPWithoutIcon = HeightInDP / 2 - 2;

	/**
	 * There are seven defaults, home plus one per schema, indexed by item position when no config
	 * is loaded.
	 */
	private static int[] defaultTitles = { R.string.nav_home, R.string.nav_rank, R.string.nav_game,
			R.string.nav_book, R.string.nav_video, R.string.nav_music, R.string.nav_comic, };

	private static int[] defaultIcons = { R.drawable.nav_home, R.drawable.nav_rank, R.drawable.nav_game,
			R.drawable.nav_book, R.drawable.nav_video, R.drawable.nav_music, R.drawable.nav_comic, };

	/**
	 * These six schemes drive items 1 to 6. The home item has no intent.
	 */
	private static String[] schemas = { "miguhui://rank?requestid=ranklist_v2",
			"miguhui://gameindex?requestid=game_index_v2", "miguhui://bookindex?requestid=book_index_v2",
			"miguhui://videoindex?requestid=video_index_v2", "miguhui://musicindex?requestid=music_index_v2",
			"miguhui://cartoonindex?requestid=cartoon_index_v2", };

	/**
	 * The array is one shorter than the item count because item 0 has no intent.
	 */
	private Intent[] defaultNavIntents;
	private OnNavBar listener;
	private View bgNav;
	private float lastY;
	private long lastRelocateTime;
	private int nowPos = 0;

	private int itemWidth;
	private Context mContext;
	EntryData[] entryDatas;
	private boolean showIcon = true;
	private int screenWidth;

	private ImageView[] iconView;
	protected IViewDrawableLoader mBitmapLoader;

	public NavBar(Context context) {
		this(context, null);
	}

	public NavBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		TypedArray a;
		// Only the attributes actually set are visited. Index 0 of the navbar styleable is read as
		// showIcon, which defaults to true.
		a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.navbar, defStyle, 0);
		int indexCount = a.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case 0:
				showIcon = a.getBoolean(attr, true);
				break;
			default:
				break;
			}
		}
		a.recycle();
		// init must run after showIcon is read, because it decides icon visibility.
		init();
	}

	/**
	 * The arguments are ignored. The method only restores the shared horizontal scroll offset.
	 */
	public void updateView(View prev, int i, ViewGroup container) {
		View hsv = findViewById(R.id.hsv);
		hsv.setScrollX(lastScrollX);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE && changedView == this) {
			if (!(getParent() instanceof AdapterView<?>)) {
				View hsv = findViewById(R.id.hsv);
				hsv.setScrollX(lastScrollX);
			}
		}
	}

	/**
	 * 回到没有icon的状态
	 * 
	 */
	public void resetToTop() {
		// Passing search height + 38dp lands exactly on the lower bound of relocateAt's middle
		// band. That gives iconY 0, alpha 0 and zero-size icons, so the call does not loop back
		// here.
		relocateAt(UIUtil.dip2px(getContext(), SearchView.HeightInDP + HeightInDPWithoutIcon));
	}

	/**
	 * 滚动过程中重定位。此方法会把icon重新设置成最新的状态
	 * 
	 * @param y
	 */
	public synchronized void relocateAt(float y) {
		// There are three bands. At or above search + 80dp, the icons are full size and the bar
		// follows y. Between search + 38dp and search + 80dp, the icons scale with y. Below that,
		// the bar resets.
		if (y >= UIUtil.dip2px(getContext(), SearchView.HeightInDP + HeightInDP)) {
			if (nowPos == 0) {
				setShowIndicator(0, false);
			}
			long now = System.currentTimeMillis();
			// The work runs when y has changed, or when the previous update was at most 17 ms ago.
			// A repeated y after a longer gap is skipped.
			if (this.lastY != y || (now - lastRelocateTime) <= 17) {
				this.lastY = y;
				lastRelocateTime = now;
				// Offsetting by the full bar height keeps the bar's bottom edge at y.
				ViewHelper.setY(this, y - UIUtil.dip2px(getContext(), HeightInDP));
				if (bgNav.getAlpha() != 1) {
					bgNav.setVisibility(VISIBLE);
					bgNav.setAlpha(1.0f);
				}
				// Loops over the intent count + 1 items, matching the length of iconView.
				for (int i = 0; i < defaultNavIntents.length + 1; i++) {
					if (iconView != null) {
						ViewGroup.LayoutParams mLayoutParams = iconView[i].getLayoutParams();
						int iconSize = UIUtil.dip2px(getContext(), (HeightInDP - HeightInDPWithoutIcon));
						if (mLayoutParams.height != iconSize) {
							mLayoutParams.height = iconSize;
							mLayoutParams.width = iconSize;
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mLayoutParams);
							lp.gravity = Gravity.CENTER;
							iconView[i].setLayoutParams(lp);
						}
					}
				}
			}
		} else if (y >= UIUtil.dip2px(getContext(), SearchView.HeightInDP + HeightInDPWithoutIcon)) {
			// iconY runs from 0 up to the 42dp icon band. For example, at density 2, 20 px past
			// the lower bound gives icons 20 px wide and an alpha of 20 / 84 ≈ 0.24.
			float iconY = y - UIUtil.dip2px(getContext(), SearchView.HeightInDP + HeightInDPWithoutIcon);
			if (nowPos == 0) {
				// The home indicator shows only while the icons are nearly collapsed (under 5 px).
				if (iconY < 5) {
					setShowIndicator(0, true);
				} else {
					setShowIndicator(0, false);
				}
			}
			long now = System.currentTimeMillis();
			if (this.lastY != y || (now - lastRelocateTime) <= 17) {
				this.lastY = y;
				lastRelocateTime = now;
				float alpha = iconY / UIUtil.dip2px(getContext(), HeightInDP - HeightInDPWithoutIcon);
				// An almost transparent background is removed from the layout entirely.
				if (alpha < 0.005f) {
					bgNav.setVisibility(GONE);
				} else {
					bgNav.setVisibility(VISIBLE);
				}
				bgNav.setAlpha(alpha);
				for (int i = 0; i < defaultNavIntents.length + 1; i++) {
					if (iconView != null) {
						ViewGroup.LayoutParams mLayoutParams = iconView[i].getLayoutParams();
						mLayoutParams.height = (int) iconY;
						mLayoutParams.width = (int) iconY;
						// A zero size is applied at once with centred gravity. Other sizes are
						// posted to a later pass of the UI thread's queue.
						if (iconY == 0) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mLayoutParams);
							lp.gravity = Gravity.CENTER;
							iconView[i].setLayoutParams(lp);
						} else {
							final int finalI = i;
							final ViewGroup.LayoutParams mFinalLayoutParams = mLayoutParams;
							iconView[i].post(new Runnable() {
								@Override
								public void run() {
									iconView[finalI].setLayoutParams(mFinalLayoutParams);
								}
							});
						}
					}
				}
				// Within this band, the bar stays pinned just below the search area.
				setY(UIUtil.dip2px(getContext(), SearchView.HeightInDP));
			}
		} else {
			resetToTop();
		}
	}

	/**
	 * If any entry lacks an icon URL, a name or a URL, nothing is saved and any earlier config
	 * stays. The new config takes effect only when a NavBar is next built.
	 */
	public static void handleConfig(Context context, EntryData[] entryDatas) {
		for (EntryData one : entryDatas) {
			if (TextUtils.isEmpty(one.entryiconurl) || TextUtils.isEmpty(one.entryname)
					|| TextUtils.isEmpty(one.entryurl))
				return;
		}
		NavBarConfig navBarConfig = new NavBarConfig();
		navBarConfig.entryDatas = entryDatas;
		SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(context, "navbar", Context.MODE_PRIVATE);
		try {
			sp.edit().putString("navBar", JsonObjectWriter.writeObjectAsString(navBarConfig)).apply();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when nothing is stored, parsing fails or the entries are empty, which makes
	 * init fall back to the defaults. Entry 0 is home, so entry i fills intent i - 1. A single
	 * entry gives an empty intent array.
	 */
	public boolean initWithConfig() {
		SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(getContext(), "navbar", Context.MODE_PRIVATE);
		String mNavBar = sp.getString("navBar", "");
		if (!TextUtils.isEmpty(mNavBar)) {
			LaunchUtil mLaunchUtil = new LaunchUtil(mContext);
			NavBarConfig mNavBarConfig = new NavBarConfig();
			try {
				JsonObjectReader r = new JsonObjectReader(new ByteArrayInputStream(mNavBar.getBytes()));
				r.readObject(mNavBarConfig);
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			entryDatas = mNavBarConfig.entryDatas;
			if (entryDatas == null || entryDatas.length == 0)
				return false;
			defaultNavIntents = new Intent[entryDatas.length - 1];
			for (int i = 0; i < entryDatas.length; i++) {
				if (i != 0) {
					defaultNavIntents[i - 1] = mLaunchUtil.getLaunchIntent("", entryDatas[i].entryurl, null, false);
				}
			}
			return true;
		}
		return false;
	}

	public static class NavBarConfig extends UniformErrorResponse {
		EntryData[] entryDatas;
	}

	public static void resetScrollX() {
		lastScrollX = 0;
	}

	/**
	 * With more than six items, each is 2/11 of the screen wide, so about 5.5 are visible: 1080 px
	 * with 7 items gives 196 px each. Otherwise the width is split evenly, so 1080 / 6 gives 180
	 * px.
	 */
	public void setLayoutParams() {
		int allSize = defaultNavIntents.length + 1;
		DisplayMetrics dm = UIUtil.getDisplayMetric(mContext);
		if (allSize > 6) {
			itemWidth = dm.widthPixels * 2 / 11;
		} else {
			itemWidth = dm.widthPixels / allSize;
		}
		screenWidth = dm.widthPixels;
	}

	/**
	 * 初始化ui
	 */
	private void init() {
		mBitmapLoader = new ViewDrawableLoader(getContext());
		boolean isConfig = initWithConfig();
		if (!isConfig) {
			initIntents();
		}
		// Null intents are skipped. Start and finish animations are set to zero.
		for (Intent i : defaultNavIntents) {
			if (i != null) {
				IntentUtil.setStartAnim(i, new int[] { 0, 0 });
				IntentUtil.setFinishAnim(i, new int[] { 0, 0 });
			}
		}

		setLayoutParams();

		LayoutInflater.from(mContext).inflate(R.layout.migu_nav_bar, this);
		bgNav = findViewById(R.id.nav_bg);
		LinearLayout mNavContainer = (LinearLayout) findViewById(R.id.nav_container);
		int size = defaultNavIntents.length + 1;
		iconView = new ImageView[size];
		for (int i = 0; i < size; i++) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.migu_nav_bar_item, null);
			ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			mNavContainer.addView(ll, mLayoutParams);
			TextView title = (TextView) ll.findViewById(R.id.nav_title);
			iconView[i] = (ImageView) ll.findViewById(R.id.nav_icon);
			if (!isConfig) {
				title.setText(defaultTitles[i]);
				if (showIcon) {
					iconView[i].setImageResource(defaultIcons[i]);
				} else {
					iconView[i].setVisibility(View.GONE);
				}
			} else {
				title.setText(entryDatas[i].entryname);
				if (showIcon) {
					// Only seven default icons exist, so the placeholder index is capped at 6.
					Utils.displayNetworkImage(iconView[i], mBitmapLoader, defaultIcons[i >= 6 ? 6 : i],
							entryDatas[i].entryiconurl, "");
				} else {
					iconView[i].setVisibility(View.GONE);
				}
			}
			ll.setOnClickListener(this);
			// The tag holds the item index as an Integer, which onClick reads back.
			ll.setTag(i);
		}
		final FlingHSV hsv = (FlingHSV) findViewById(R.id.hsv);
		hsv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a touch-up that is not a fling is recorded here, because a fling's end is
				// recorded by onFlingStopped. Returning false lets the scroll view still handle
				// the touch.
				if (event.getAction() == MotionEvent.ACTION_UP && !hsv.isInFling()) {
					lastScrollX = hsv.getScrollX();
				}
				return false;
			}
		});
		hsv.setOnFlingListener(new FlingHSV.OnFlingListener() {

			@Override
			public void onFlingStarted() {
			}

			@Override
			public void onFlingStopped() {
				lastScrollX = hsv.getScrollX();
			}
		});
	}

	/**
	 * At most one indicator is visible. A pos outside the item range hides all of them.
	 */
	public void setShowIndicator(int pos, boolean isShow) {
		LinearLayout mNavContainer = (LinearLayout) findViewById(R.id.nav_container);
		int size = defaultNavIntents.length + 1;
		for (int i = 0; i < size; i++) {
			LinearLayout ll = (LinearLayout) mNavContainer.getChildAt(i);
			if (i == pos) {
				ll.findViewById(R.id.indicator).setVisibility(isShow ? View.VISIBLE : View.GONE);
				ll.findViewById(R.id.indicator).setBackgroundResource(cn.zendarel.miguhui.R.color.nav_tab_bar);
			} else {
				ll.findViewById(R.id.indicator).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		lastScrollX = getScrollX();
		int pos = (Integer) v.getTag();
		onNavClick(pos);
	}

	public void setListener(OnNavBar l) {
		listener = l;
	}

	/**
	 * 初始化Intents
	 */
	private void initIntents() {
		defaultNavIntents = new Intent[schemas.length];
		LaunchUtil mLaunchUtil = new LaunchUtil(mContext);
		for (int i = 0; i < schemas.length; i++) {
			defaultNavIntents[i] = mLaunchUtil.getLaunchIntent("", schemas[i], null, false);
		}
	}

	/**
	 * The bar scrolls only when the item's left edge is off the left of the screen, or too far
	 * right to fit the item. The target itemWidth × position puts the item at the left edge; for
	 * example, 196 × 5 = 980.
	 */
	public void scrollToPosition(int position) {
		LinearLayout mNavContainer = (LinearLayout) findViewById(R.id.nav_container);
		View mView = mNavContainer.getChildAt(position);
		int[] location = new int[2];
		mView.getLocationOnScreen(location);
		if (location[0] < 0 || location[0] > (screenWidth - itemWidth)) {
			int x = itemWidth * position;
			HorizontalScrollView mRootView = (HorizontalScrollView) mNavContainer.getParent();
			mRootView.smoothScrollTo(x, 0);
		}
	}

	public int getNowPos() {
		return nowPos;
	}

	/**
	 * navbar点击回调
	 * 
	 * @param pos
	 */
	public void onNavClick(int pos) {
		// nowPos is updated before the listener runs, so getNowPos already returns the new
		// position inside the callback.
		nowPos = pos;
		if (listener != null) {
			listener.onNavClick(NavBar.this, pos);
		}
		scrollToPosition(pos);
		// Position 0 brings home content to the front. Other positions launch intent pos - 1
		// through HomeActivity.
		if (pos != 0) {
			if (!(getParent() instanceof AdapterView<?>)) {
				setShowIndicator(pos, true);
			}
			if (mContext instanceof Activity) {
				elmero.util.Utils.animateActivity((Activity) mContext, 0, 0);
			}
			if (mContext instanceof HomeActivity)
				((HomeActivity) mContext).launchActivityInUI(defaultNavIntents[pos - 1]);
		} else {
			if (mContext instanceof HomeActivity)
				((HomeActivity) mContext).bringContentToFront();
		}
	}

	public interface OnNavBar {
		public void onNavClick(NavBar v, int pos);
	}

}
