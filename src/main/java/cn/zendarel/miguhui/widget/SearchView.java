/*
 * Shows a fixed-height search bar whose two text switchers scroll hint words, starting from a
 * built-in list that is replaced by hot words when HomeHotKeyWordHandler calls back onGet. Taps on
 * the background open the search screen with no word, while taps on either switcher or on the
 * search button pass the text of the visible switcher; the button also reports a MiguEvent first.
 * The host moves the bar with relocateAt or resetToTop and restarts the word scrolling with
 * startHotAnimate, which only scrolls visible switchers.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.business.HomeHotKeyWordHandler;
import cn.zendarel.miguhui.home.datafactory.HomePageDataFactory;
import cn.zendarel.miguhui.search.datafactory.AppSearchHomeFactory;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.UIUtils;
import cn.zendarel.miguhui.util.Utils;

import com.nineoldandroids.view.ViewHelper;

import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.util.UIUtil;

public class SearchView extends FrameLayout implements HomeHotKeyWordHandler.HotKeywordListener {

	/**
	 * Bar height in dp; init uses it both for the layout height and for initialY, and since it is
	 * static and not final, a change affects only bars created afterwards.
	 */
	public static int HeightInDP = 25;
	private HpTextSwitcher textSwitcher;
	private HpTextSwitcher textSwitcher1;
	private View searchLayout;
	private ImageView btnSearch;
	private int screenWidth;
	private ImageView miguLogo;
	private OnClickListener miguLogoOnClickListener;

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		screenWidth = UIUtil.getDisplayMetric(getContext()).widthPixels;
		// Scales 300 px of a 720 px wide design to the real width and subtracts the bar height,
		// e.g. on a 1080 px wide screen 1080*300/720 = 450 px minus the bar height in px.
		initialY = screenWidth * 300 / 720
				- UIUtil.dip2px(getContext(), HeightInDP);
		// Width matches the parent and height is HeightInDP in px; a parent that adds this view
		// with its own params replaces these.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT,
				UIUtil.dip2px(getContext(), HeightInDP));
		setLayoutParams(lp);
		// The layout is inflated into this FrameLayout, so the findViewById calls below only find
		// their views after this line.
		LayoutInflater.from(getContext()).inflate(
				R.layout.migu_home_search_view, this);
		textSwitcher = (HpTextSwitcher) findViewById(R.id.search_text_view);
		textSwitcher1 = (HpTextSwitcher) findViewById(R.id.search_text_view1);
		btnSearch = (ImageView) findViewById(R.id.search_button);
		miguLogo = (ImageView) findViewById(R.id.migu_logo);
		searchLayout = findViewById(R.id.search_layout);
		// Placeholder words, shown until the hot-word request returns through onGet.
		textSwitcher.setScrollWords(new String[] { "斗地主", "完美世界", "大圣归来",
				"多啦A梦", "死神来了" });
		textSwitcher1.setScrollWords(new String[] { "斗地主", "完美世界", "大圣归来",
				"多啦A梦", "死神来了" });
		
		// The background opens search with no preset word.
		findViewById(R.id.search_bg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSearch(false);
			}
		});
		textSwitcher1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSearch(true);
			}
		});
		textSwitcher.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSearch(true);
			}
		});

		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reports the button tap before navigating; the numeric event, page and object
				// values are sent as given.
				MiguEvent.Builder builder = new MiguEvent.Builder(getContext());
				builder.setEvent(3).setPageId(901)
						.setObjectId(3);
				MiguEvent miguEvent = builder.build();
				miguEvent.report();

				gotoSearch(true);
			}
		});

		// The handler gets this view as its listener, so onGet replaces the words of both
		// switchers when the hot words arrive; the handler is not kept in a field.
		HomeHotKeyWordHandler mHotKeyWordHandler = new HomeHotKeyWordHandler(
				getContext(), this);
		mHotKeyWordHandler.getHotWord();

		// In Android, setting any click listener, even null, marks the view clickable, so touches
		// on the bar are consumed here instead of reaching views behind it.
		setOnClickListener(null);

	}

	/**
	 * Keeps the listener in a field as well as attaching it to the logo.
	 */
	public void setMiguLogoOnClick(OnClickListener click) {
		this.miguLogoOnClickListener = click;
		this.miguLogo.setOnClickListener(click);
	}

	/**
	 * Replaces the gotoSearch listeners set in init on both switchers; setSearchBtnOnClick does
	 * the same for the button, which also drops its event report.
	 */
	public void setSwitcherOnClick(OnClickListener click) {
		this.textSwitcher.setOnClickListener(click);
		this.textSwitcher1.setOnClickListener(click);
	}

	public void setSearchBtnOnClick(OnClickListener click) {
		this.btnSearch.setOnClickListener(click);
	}

	public void setMaxScrollHeight(int maxHeight) {
		maxScrollHeight = maxHeight;
	}

	/**
	 * When search is true the word goes into the intent under the key searchword, taken from
	 * textSwitcher if it is visible, otherwise from textSwitcher1.
	 */
	private void gotoSearch(boolean search) {
		Intent intent = AppSearchHomeFactory.getLaunchMeIntent(getContext());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (search) {
			if (textSwitcher.getVisibility() == VISIBLE) {
				intent.putExtra(
						"searchword",
						textSwitcher.getText().toString());
			} else {
				intent.putExtra(
						"searchword",
						textSwitcher1.getText().toString());
			}

		}
		Activity activity = null;
		// Inside a FrameActivityGroup with at least one child, the current child activity launches
		// the search; otherwise the context itself is cast to Activity, so the view must live in
		// an activity.
		if (getContext() instanceof FrameActivityGroup) {
			if (((FrameActivityGroup) getContext()).getChildActivityCount() > 0)
				activity = ((FrameActivityGroup) getContext())
						.getCurrentActivity();
		}

		if (activity == null) {
			activity = (Activity) getContext();
		}
		activity.startActivity(intent);
	}

	/**
	 * Places the bar right below the status bar plus the title height, then restarts the word
	 * scrolling.
	 */
	public void resetToTop() {
		relocateAt(UIUtils.getStatusBarHeight(getContext())

		+ Utils.dip2px(getContext(), HomePageDataFactory.TitleHeightDp));
		startHotAnimate();
	}

	/**
	 * Hidden switchers are left alone; each visible one is started with the value 4000.
	 */
	public void startHotAnimate() {
		if (textSwitcher.getVisibility() == VISIBLE)
			textSwitcher.startScroll(4000);
		if (textSwitcher1.getVisibility() == VISIBLE)
			textSwitcher1.startScroll(4000);
	}

	private void stopHotAnimate() {
		if (textSwitcher.getVisibility() == VISIBLE)
			textSwitcher.stopScroll();
		if (textSwitcher1.getVisibility() == VISIBLE)
			textSwitcher1.stopScroll();
	}

	private float lastY;
	private int initialY;
	private long lastRelocateTime = 0;
	private int maxScrollHeight;
	private Boolean lastAlign;

	/**
	 * 以对齐上边界的绝对距离设置Y坐标
	 * 
	 * @param y
	 */
	public synchronized void relocateAt(float y) {
		// ViewHelper sets the absolute Y by changing the view's translation, so no layout pass is
		// needed to move the bar.
		ViewHelper.setY(this, y);
	}

	public void setInitialY(int newY) {
		initialY = newY;
	}

	/**
	 * Blends from grey rgb(204,204,204) at offset 0 toward rgb(255,84,9) at offset 1; e.g. offset
	 * 0.5 gives rgb(229,144,106).
	 */
	public int enlight(float offset) {
		return Color.rgb((int) (204f + (51f * offset)),
				(int) (204f + (-120f * offset)), (int) (204f + (-195f * offset)));
	}

	@Override
	public void onGet(String[] hotWordArray) {
		// Both switchers get the same list, so whichever one is visible scrolls the same words.
		this.textSwitcher.setScrollWords(hotWordArray);
		this.textSwitcher1.setScrollWords(hotWordArray);
		StringBuilder sb = new StringBuilder();
		if(hotWordArray != null){
			for (String str : hotWordArray) {
				sb.append(str);
				sb.append(",");
			}
		}
	}
}
