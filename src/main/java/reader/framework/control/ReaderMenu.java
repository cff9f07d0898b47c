/*
 * Builds and runs the reading screen's overlay menu: a top bar and a bottom bar inflated into
 * mContentView, with the bottom bar switching between a chapter-progress panel and a settings
 * panel. generateMenuBar must run before any other method, because it looks up every view and
 * attaches one shared click listener and one shared seekbar listener. showMenuBar and hideMenuBar
 * then toggle the bars, and setBarMode picks the visible panel. Font size, line spacing,
 * brightness and page-view class are read from and written to preferences and pushed to the page
 * factory or the activity as seekbars move. Page-seek drags show a popup whose dismissal is a
 * delayed Handler message 1, and pageProgress, previousPageProgress and pageProgressChanged let
 * the last drag be undone.
 */
package reader.framework.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zendarel.reader.R;
import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.datamodule.BookChannelRequestId;
import cn.zendarel.reader.util.BrightnessUtils;

import java.util.Vector;

import elmero.uiframe.baseactivity.FrameActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;
import elmero.util.UIUtil;
import elmero.util.Utils;
import elmero.util.cypher.CryptSharedPreferences;

import reader.framework.loader.ContentLoader;
import reader.framework.view.PageSurfaceView;
import reader.framework.view.PushView;
import reader.framework.view.SimpleView;

/**
 * 显示隐藏菜单控制类
 * 
 */
public class ReaderMenu extends AbstractMenu implements RadioGroup.OnCheckedChangeListener {
	public final static int BARMODE_LIST = 0;// list
	public final static int BARMODE_SET = 1;// 设置
	/**
	 * Font mode shares value 1 with settings mode, so setBarMode treats both the same.
	 */
	public final static int BARMODE_FONT = BARMODE_SET;// 字体模式
	public final static int BARMODE_LIGHT = 2;// 亮度调节模式
	public final static int BARMODE_SKINSELECT = 3;// 皮肤选择模式

	public final static int BARMODE_PAGEPROGRESS = 5;// 翻页模式

	/**
	 * Size in dp; getPrefFontSize converts it to pixels when no font size has been stored yet.
	 */
	public final static int FontDefault = 18;
	public final static int FontMinDp = 15;
	/**
	 * Raw spacing value stored under KEY_LINESSIZE; it maps to lineGap progress (33 - 26) * 3 =
	 * 21.
	 */
	public final static int LineSpacingDefault = 33;
	public final static int MinLineSpacing = 26;
	/**
	 * Largest line-gap progress; 102 / 3 + 26 = 60 is the widest spacing the seekbar can produce.
	 */
	public final static int MaxLineSpacingProgress = 102;
	/**
	 * Largest font progress; 45 / 3 + 15 = 30 dp is the largest size the seekbar can produce.
	 */
	public final static int MaxFontProgress = 45;
	public final static int MaxLightProgress = 100;

	private LinearLayout topBar = null;
	LinearLayout bottomBar = null;
	private LinearLayout bottomBarContent = null;
	ImageButton backButton = null;
	private ImageButton topBarButton3 = null;
	ImageButton commentButton = null;
	ImageView addBookmarkButton = null;

	private BookPageFactory1 pageFactory;
	private ContentLoader contentLoader;
	private TextView titleView;

	SeekBar fontSizeSeekBar = null;
	SeekBar lineGapSeekBar = null;
	SeekBar lightSeekBar = null;

	private RelativeLayout progressBarLayout;
	private RelativeLayout settingLayout;

	private RadioGroup contentViewSelector;

	private TextView chapterNameView = null;
	TextView progressTextView = null;

	ImageButton shareButton = null;
	SeekBar pageSeekBar = null;
	TextView prePageView = null; // 上一章
	TextView nextPageView = null;// 下一章

	/**
	 * Cached auto-brightness flag; getIsAutoLight reloads it from BrightnessUtils, and the light
	 * seekbar only writes brightness while it is false.
	 */
	boolean autoLight = false;
	public String AUTOLIGHT_PRE = "isautolight";
	private String contentViewClassName;

	private PopupWindow progressPopup;
	/**
	 * Page progress before the last completed drag; the cancel button jumps back to it.
	 */
	private float previousPageProgress;
	RelativeLayout progressToastLayout;

	ImageView cancelProgressButton;

	private GridView skinGrid;
	/**
	 * A single listener serves every button in both bars and the popup; it tells them apart by
	 * identity, so each view must be assigned before it is registered here.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == shareButton) {
				new LaunchUtil(mActivity).launchBrowser("分享",
						"miguhui://migushare?type=read&contentid="
								+ ((ReadActivity) mActivity)
										.getCurChapterInfo().mContentId, null,
						false);
			}
			// Any tap other than the undo button dismisses the progress popup at once and resets
			// the undo state through handler message 1.
			if (v != cancelProgressButton) {
				handler.sendEmptyMessage(1);
			}

			if (v == backButton) {
				mActivity.finish();
			}

			if (v == commentButton) {
				// 链接
				BookChannelRequestId
						.getInstance(mActivity)
						.getBookCommentUrl(
								((ReadActivity) mActivity).getCurChapterInfo().mContentId);

				new LaunchUtil(mActivity)
						.launchBrowser(
								"全部评论",
								"miguhui://detail_comment?requestid=getcomments_v1&type=read&contentid="
										+ ((ReadActivity) mActivity)
												.getCurChapterInfo().mContentId,
								null, false);
			}

			if (v == addBookmarkButton) {
				contentLoader.AddUserBookMark();
			}

			// Shows the chapter directory through the activity, then asks the loader for the
			// chapter list.
			if (v == directoryButton) {
				((ReadActivity) mActivity).displayMenu();
				contentLoader.getChapter();
			}
			if (v == settingButton) {
				setBarMode(BARMODE_SET);
			}

			// Toggles dark mode first, then relabels the button from the new state, so the label
			// always names the mode a further tap would switch to.
			if (v == dayNightButton) {
				((ReadActivity) mActivity).getSkinManager()
						.ToggleDarkMode();
				if (((ReadActivity) mActivity).getSkinManager()
						.IsDarkMode()) {
					TextView menu_txt = (TextView) dayNightButton
							.findViewById(R.id.textviewMenuName);
					menu_txt.setText("白天");
					// 图标
					ImageView menu_img = (ImageView) dayNightButton
							.findViewById(R.id.imageMenuIcon);
					menu_img.setImageResource(R.drawable.reader_menu_dayornight);

				} else {
					TextView menu_txt = (TextView) dayNightButton
							.findViewById(R.id.textviewMenuName);
					menu_txt.setText("夜间");
					// 图标
					ImageView menu_img = (ImageView) dayNightButton
							.findViewById(R.id.imageMenuIcon);
					menu_img.setImageResource(R.drawable.reader_menu_night);

				}
			}

			// Ignored while the loading indicator is showing, so a second tap cannot start another
			// chapter load.
			if (v == prePageView
					&& (!((FrameActivity) mActivity).loadingIndicatorIsShown())) {
				pageProgressChanged = false;
				// Moving to the previous chapter sets the progress to the seekbar maximum, so
				// reading continues at that chapter's end and nothing is left to undo.
				previousPageProgress = pageProgress = pageSeekBar.getMax();
				cancelProgressButton
						.setImageResource(R.drawable.reader_progress_backdisable);
				// Load type 1 is also the condition under which showChapterName greys out the
				// chapter buttons at the first or last chapter.
				contentLoader.setLoadType(1);
				contentLoader.loadPreChapter();

			}

			if (v == nextPageView
					&& (!((FrameActivity) mActivity).loadingIndicatorIsShown())) {
				pageProgressChanged = false;
				// Moving to the next chapter starts at progress 0.
				previousPageProgress = pageProgress = 0;
				cancelProgressButton
						.setImageResource(R.drawable.reader_progress_backdisable);
				contentLoader.setLoadType(1);
				contentLoader.loadNextChapter();

			}

			// Either the switch or its label flips the flag; saveIsAutoLight stores it and redraws
			// both, then the activity reapplies brightness.
			if (v == autoLightSwitch || v == autoLightLabel) {
				autoLight = !autoLight;
				saveIsAutoLight();
				((ReadActivity) mActivity).updateBrightness();
			}

			// Manual adjustment first turns auto brightness off, otherwise the seekbar listener
			// would ignore the new value.
			if (v == lightDecrease || v == lightIncrease) {
				if (getIsAutoLight()) {
					autoLight = !autoLight;
					saveIsAutoLight();
				}

				int lightProgress = lightSeekBar.getProgress();
				if (v == lightIncrease) {
					// Steps of 10 clamped to 0..100: from 95, increase gives 100; from 4, decrease
					// gives 0.
					if ((lightProgress + 10) <= MaxLightProgress)
						lightProgress += 10;
					else
						lightProgress = MaxLightProgress;
				} else if (v == lightDecrease) {
					if ((lightProgress - 10) >= 0)
						lightProgress -= 10;
					else
						lightProgress = 0;
				}

				// setProgress reaches seekBarListener, which applies and stores the brightness;
				// the button never writes it directly.
				lightSeekBar.setProgress(lightProgress);
			}

			if (v == lineGapDecrease || v == lineGapIncrease) {

				int lineGapProgress = lineGapSeekBar.getProgress();
				if (v == lineGapIncrease) {
					// Steps of 10 clamped to 0..102; from 95, increase gives 102, which
					// seekBarListener turns into spacing 102 / 3 + 26 = 60.
					if ((lineGapProgress + 10) <= MaxLineSpacingProgress)
						lineGapProgress += 10;
					else
						lineGapProgress = MaxLineSpacingProgress;
				} else if (v == lineGapDecrease) {
					if ((lineGapProgress - 10) >= 0)
						lineGapProgress -= 10;
					else
						lineGapProgress = 0;
				}

				lineGapSeekBar.setProgress(lineGapProgress);
			}

			if (v == fontSizeDecrease || v == fontSizeIncrease) {
				int fontsizeProgress = fontSizeSeekBar.getProgress();

				if (v == fontSizeIncrease) {
					// Steps of 5 clamped to 0..45; from 42, increase gives 45, that is 30 dp.
					if ((fontsizeProgress + 5) <= MaxFontProgress)
						fontsizeProgress += 5;
					else
						fontsizeProgress = MaxFontProgress;
				} else if (v == fontSizeDecrease) {
					if ((fontsizeProgress - 5) >= 0)
						fontsizeProgress -= 5;
					else
						fontsizeProgress = 0;
				}

				fontSizeSeekBar.setProgress(fontsizeProgress);
			}

			if (v == cancelProgressButton) {
				// Undo only when the last drag moved the position: after dragging from 30 to 70,
				// previousPageProgress is 30, so the page returns to 30 and the seekbar is
				// resynced from the factory.
				if (previousPageProgress != pageProgress && pageProgressChanged) {
					((ReadActivity) mActivity)
							.setPageProgress((int) previousPageProgress);
					pageSeekBar.setProgress((int) pageFactory
							.getPageProgress());
					resetPageProgress();
				}
			}

		}
	};

	public ReaderMenu(Activity activity) {
		super(activity);
	}

	@Override
	public void generateMenuBar() {
		// 初始化字体大小
		pageFactory = ((ReadActivity) mActivity).getPageFactory();
		contentLoader = ((ReadActivity) mActivity).getContentLoader();
		// Applies the stored line spacing and font size to the factory before any view is built,
		// so the first page is laid out with the saved settings.
		pageFactory.m_betweenLinesSize = getPrefLinesSize();
		pageFactory.setTextSize(getPrefFontSize());

		// 生成并加入顶框
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		topBar = (LinearLayout) inflater.inflate(R.layout.reader_menu_topbar,
				null);
		backButton = (ImageButton) topBar.findViewById(R.id.topbar_button1);
		titleView = (TextView) topBar.findViewById(R.id.textviewTopTitle);
		titleView.setVisibility(View.GONE);
		shareButton = (ImageButton) topBar.findViewById(R.id.shareicon);
		shareButton.setVisibility(View.VISIBLE);
		
		
		// The middle part of the top bar stays visible when there is no loader or the loader asks
		// for it; otherwise it is hidden.
		if (contentLoader == null || contentLoader.ifShowMiddleController()) {
		} else {
			View top = topBar.findViewById(R.id.topmiddlebar);
			top.setVisibility(View.GONE);
		}
		
		
		topBarButton3 = (ImageButton) topBar.findViewById(R.id.topbar_button3);
		commentButton = (ImageButton) topBar.findViewById(R.id.topbar_button7);
		addBookmarkButton = (ImageView) topBar.findViewById(R.id.addbookmark);

		// 加入顶框
		int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int width = RelativeLayout.LayoutParams.MATCH_PARENT;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Added hidden; only showMenuBar makes the bars visible.
		mContentView.addView(topBar, params);
		topBar.setVisibility(View.GONE);

		// 生成并加入底框
		bottomBar = (LinearLayout) inflater.inflate(
				R.layout.reader_menu_bottombar, null);
		bottomBarContent = (LinearLayout) bottomBar
				.findViewById(R.id.bottombar);
		directoryButton = bottomBar.findViewById(R.id.menu_directory);
		settingButton = bottomBar.findViewById(R.id.menu_setting);
		dayNightButton = bottomBar.findViewById(R.id.menu_dayornight);
		// Insertion order defines the index of each item in menuBarViews and the icon arrays: 0
		// directory, 1 setting, 2 day/night.
		menuBarViews.add(directoryButton);
		menuBarViews.add(settingButton);
		menuBarViews.add(dayNightButton);
		((ImageView) directoryButton.findViewById(R.id.imageMenuIcon))
				.setImageResource(menuIconsNormal[0]);
		((ImageView) settingButton.findViewById(R.id.imageMenuIcon))
				.setImageResource(menuIconsNormal[1]);
		((ImageView) dayNightButton.findViewById(R.id.imageMenuIcon))
				.setImageResource(menuIconsNormal[2]);
		((TextView) directoryButton.findViewById(R.id.textviewMenuName))
				.setText("目录");
		((TextView) settingButton.findViewById(R.id.textviewMenuName))
				.setText("设置");
		((TextView) dayNightButton.findViewById(R.id.textviewMenuName))
				.setText("日间");

		progressBarLayout = (RelativeLayout) bottomBar
				.findViewById(R.id.readprogressbar);
		settingLayout = (RelativeLayout) bottomBar
				.findViewById(R.id.readsetting);
		settingLayout.setVisibility(View.GONE);
		progressBarLayout.setVisibility(View.VISIBLE);

		int height2 = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int width2 = RelativeLayout.LayoutParams.MATCH_PARENT;
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width2, height2);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mContentView.addView(bottomBar, params2);
		bottomBar.setVisibility(View.GONE);

		prePageView = (TextView) bottomBar.findViewById(R.id.textviewPrePage);
		nextPageView = (TextView) bottomBar.findViewById(R.id.textviewNextPage);

		lightDecrease = (ImageView) bottomBar.findViewById(R.id.light_desc);
		lightIncrease = (ImageView) bottomBar.findViewById(R.id.light_inc);

		lineGapDecrease = (ImageView) bottomBar.findViewById(R.id.linegap_desc);
		lineGapIncrease = (ImageView) bottomBar.findViewById(R.id.linegap_inc);

		lightDecrease.setOnClickListener(clickListener);
		lightIncrease.setOnClickListener(clickListener);
		lineGapDecrease.setOnClickListener(clickListener);
		lineGapIncrease.setOnClickListener(clickListener);

		fontSizeDecrease = (ImageView) bottomBar.findViewById(R.id.fontsize_desc);
		fontSizeIncrease = (ImageView) bottomBar.findViewById(R.id.fontsize_inc);
		fontSizeDecrease.setOnClickListener(clickListener);
		fontSizeIncrease.setOnClickListener(clickListener);

		prePageView.setOnClickListener(clickListener);
		nextPageView.setOnClickListener(clickListener);

		backButton.setOnClickListener(clickListener);
		topBarButton3.setOnClickListener(clickListener);
		commentButton.setOnClickListener(clickListener);
		addBookmarkButton.setOnClickListener(clickListener);
		directoryButton.setOnClickListener(clickListener);
		settingButton.setOnClickListener(clickListener);
		dayNightButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);

		fontSizeSeekBar = (SeekBar) bottomBar
				.findViewById(R.id.set_seekbarfontsize);
		lineGapSeekBar = (SeekBar) bottomBar
				.findViewById(R.id.set_seekbarlinegap);
		lightSeekBar = (SeekBar) bottomBar.findViewById(R.id.set_seekbarlight);
		autoLightSwitch = (ImageButton) bottomBar
				.findViewById(R.id.lightswicher);
		autoLightSwitch.setOnClickListener(clickListener);
		autoLightLabel = (TextView) bottomBar
				.findViewById(R.id.textviewAlongSystem);
		autoLightLabel.setOnClickListener(clickListener);
		
		// The progress popup content is inflated separately and only attached to a PopupWindow by
		// getProgressPopup.
		progressToastLayout = (RelativeLayout)inflater.inflate(R.layout.reader_toast_progress, null);
		chapterNameView = (TextView) progressToastLayout.findViewById(R.id.textviewChapterName);
		progressTextView = (TextView) progressToastLayout.findViewById(R.id.textviewShowProgress);
		pageSeekBar = (SeekBar) bottomBar.findViewById(R.id.page_seekbarprogress);

		cancelProgressButton = (ImageView) progressToastLayout
				.findViewById(R.id.imageCancelProgress);
		cancelProgressButton.setOnClickListener(clickListener);

		// Maximums are set before the listeners are attached, so clamping while they are set
		// cannot reach seekBarListener.
		fontSizeSeekBar.setMax(MaxFontProgress);
		lineGapSeekBar.setMax(MaxLineSpacingProgress);
		lightSeekBar.setMax(MaxLightProgress);
		// Page progress is a percentage of the current chapter, which the popup shows as a
		// percent.
		pageSeekBar.setMax(100);

		fontSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		lineGapSeekBar.setOnSeekBarChangeListener(seekBarListener);
		lightSeekBar.setOnSeekBarChangeListener(seekBarListener);
		pageSeekBar.setOnSeekBarChangeListener(seekBarListener);
		
		
		skinGrid = (GridView) settingLayout.findViewById(R.id.gridviewSkinSelect);

		contentViewSelector = (RadioGroup) bottomBar
				.findViewById(R.id.contentviewselector);
		// The listener is registered before the stored view class is checked below, so checking a
		// button that was not already checked runs onCheckedChanged, which saves the class and
		// rebuilds the page view.
		contentViewSelector.setOnCheckedChangeListener(this);

		// 设置当前绘图类
		contentViewClassName = getPrefContentViewClassName();
		// Unknown stored names fall through to the normal button, which onCheckedChanged maps to
		// SimpleView.
		if (contentViewClassName.equals(PageSurfaceView.class.getName())) {
			((RadioButton) contentViewSelector.findViewById(R.id.contentviewreal))
					.setChecked(true);
		} else if (contentViewClassName.equals(PushView.class.getName())) {
			((RadioButton) contentViewSelector.findViewById(R.id.contentviewsimple))
					.setChecked(true);
		} else {
			((RadioButton) contentViewSelector.findViewById(R.id.contentviewnormal))
					.setChecked(true);
		}
		
		// Ends in progress mode; setBarMode needs the layouts assigned above.
		setBarMode(BARMODE_PAGEPROGRESS);
	}

	@Override
	public void showMenuBar() {
		setBarMode(BARMODE_PAGEPROGRESS);
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);

		Animation topAnim = AnimationUtils.loadAnimation(mActivity,
				R.anim.reader_push_top_out);
		Animation bottomAnim = AnimationUtils.loadAnimation(mActivity,
				R.anim.reader_push_bottom_out);

		topBar.setAnimation(topAnim);
		bottomBar.setAnimation(bottomAnim);

		// Syncs the seekbar to the factory's current position before resetPageProgress records it
		// as the undo baseline.
		pageSeekBar.setProgress((int) pageFactory.getPageProgress());
		
		if (((ReadActivity)mActivity).getSkinManager().IsDarkMode()) {
			TextView menu_txt = (TextView) dayNightButton
					.findViewById(R.id.textviewMenuName);
			menu_txt.setText("白天");
			// 图标
			ImageView menu_img = (ImageView) dayNightButton
					.findViewById(R.id.imageMenuIcon);
			menu_img.setImageResource(R.drawable.reader_menu_dayornight);

		} else {
			TextView menu_txt = (TextView) dayNightButton
					.findViewById(R.id.textviewMenuName);
			menu_txt.setText("夜间");
			// 图标
			ImageView menu_img = (ImageView) dayNightButton
					.findViewById(R.id.imageMenuIcon);
			menu_img.setImageResource(R.drawable.reader_menu_night);

		}

		resetPageProgress();

	}

	@Override
	public void hideMenuBar() {
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);

		Animation topAnim = AnimationUtils.loadAnimation(mActivity,
				R.anim.reader_push_top_in);
		Animation bottomAnim = AnimationUtils.loadAnimation(mActivity,
				R.anim.reader_push_bottom_in);

		topBar.setAnimation(topAnim);
		bottomBar.setAnimation(bottomAnim);
		
		// A pending delayed dismissal is dropped and replaced by an immediate one, so the popup
		// never outlives the bars.
		if (getProgressPopup()!=null&& getProgressPopup().isShowing()) {
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * Starts at -1 so the first switch to settings or light mode always runs its set-up body.
	 */
	public int barmode = -1;

	/**
	 * Switches the bottom bar between panels and highlights the matching menu item; modes not
	 * listed in the switch change nothing here.
	 */
	public void setBarMode(int mode) {

		switch (mode) {
		case BARMODE_LIST:
			barmode = mode;
			break;
		case BARMODE_PAGEPROGRESS:
			
			barmode = mode;
			
			progressBarLayout.setVisibility(View.VISIBLE);
			bottomBarContent.setVisibility(View.VISIBLE);
			settingLayout.setVisibility(View.GONE);
			highlightMenuItem(-1);
			break;
		case BARMODE_SET:
			// 测字体大小
			if (barmode != mode) {
				getSettingTextSize();
				getIsAutoLight();
				getSettingBright();
				((ReadActivity) mActivity).updateBrightness();

				barmode = mode;
				// Inverse of the listener's progress / 3 + 26: stored spacing 33 gives progress
				// 21; when the value changes, seekBarListener writes it back and relays the page.
				lineGapSeekBar.setProgress((getPrefLinesSize() - MinLineSpacing)*3);
				topBar.setVisibility(View.GONE);
				bottomBarContent.setVisibility(View.GONE);
				progressBarLayout.setVisibility(View.GONE);
				settingLayout.setVisibility(View.VISIBLE);
				((ReadActivity) mActivity).getSkinManager()
						.showSkinSelectWindow();
			}
			break;
		case BARMODE_LIGHT:
			if (barmode != mode) {
				getIsAutoLight();
				getSettingBright();
				barmode = mode;
				progressBarLayout.setVisibility(View.GONE);
				settingLayout.setVisibility(View.GONE);
				((ReadActivity) mActivity).getSkinManager()
						.hideSkinSelectWindow();
			}
			break;
		case BARMODE_SKINSELECT:
			barmode = mode;
			progressBarLayout.setVisibility(View.GONE);
			settingLayout.setVisibility(View.GONE);
			((ReadActivity) mActivity).getSkinManager().showSkinSelectWindow();
			break;
		}

		// Every mode except page progress that has an entry in menuBarViews is used as an index
		// by highlightMenuItem.
		if (mode != BARMODE_PAGEPROGRESS && mode < menuBarViews.size())
			highlightMenuItem(mode);

	}


	/**
	 * Flips a view between VISIBLE and GONE; an INVISIBLE view becomes GONE.
	 */
	public void setBarVisibility(View view) {
		if (view.getVisibility() == View.GONE)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}

	public void getSettingButweenLinesSize() {
		try {
			int lineSize = pageFactory.m_betweenLinesSize;
			// Same mapping as in setBarMode, but taken from the factory's current spacing instead
			// of preferences.
			int progress = (lineSize - MinLineSpacing)*3;
			
			
			lineGapSeekBar.setProgress(progress);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Passing -1 highlights nothing and resets every item; any other value indexes menuBarViews
	 * and menuIconsSelected.
	 */
	private void highlightMenuItem(int mode) {
		View highlightMenu = null;
		if (mode != -1) {
			highlightMenu = menuBarViews.get(mode);
			highlightMenu.setBackgroundColor(Color.argb(20, 245, 245, 245));
			((ImageView) highlightMenu.findViewById(R.id.imageMenuIcon))
					.setImageResource(menuIconsSelected[mode]);
		}
		// Every item other than the highlighted one gets its normal icon, looked up by its
		// position in menuBarViews.
		for (View menu : menuBarViews) {
			if (highlightMenu != menu) {
				ImageView menuIconView = (ImageView) menu
						.findViewById(R.id.imageMenuIcon);
				menu.setBackgroundColor(Color.argb(20, 245, 245, 245));
				menuIconView
						.setImageResource(menuIconsNormal[menuBarViews
								.indexOf(menu)]);
			}
		}
	}
	
	/**
	 * Message 1 is the only message handled; it hides the progress popup if showing and makes the
	 * current page position the new undo baseline.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (getProgressPopup().isShowing())
					getProgressPopup().dismiss();
				resetPageProgress();
			}
		}
	};



	/**
	 * Created lazily on first use and reused after that; progressToastLayout must already exist,
	 * so this works only after generateMenuBar.
	 */
	private PopupWindow getProgressPopup() {
		if (progressPopup == null) {
			progressPopup = new PopupWindow(mActivity);
			progressPopup.setOutsideTouchable(false);
			progressPopup.setBackgroundDrawable(null);
			progressPopup.setWidth(dip2px(mActivity, 200));
			progressPopup.setHeight(dip2px(mActivity, 50));
			progressPopup.setContentView(progressToastLayout);

		}
		return progressPopup;
	}

	/**
	 * Rounds to the nearest pixel: at density 2.0, 200 dp gives 200 * 2.0 + 0.5 = 400.5, truncated
	 * to 400.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Clears the undo state: both progress values become the factory's current position and the
	 * undo icon shows as disabled.
	 */
	private void resetPageProgress() {
		pageProgressChanged = false;
		pageProgress = pageFactory.getPageProgress();
		previousPageProgress = pageProgress;
		cancelProgressButton
				.setImageResource(R.drawable.reader_progress_backdisable);
	}

	@Override
	public void showPageProgress() {
		// The seekbar follows the factory only once the factory reports the chapter complete.
		progressTextView.setText(pageFactory.getProgressText());
		if (pageFactory.getComplete()) {
			pageSeekBar.setProgress((int) pageFactory.getPageProgress());
		}
	}

	public void showCancelPageProgress() {
		try {

			// Posted to the view's queue so the popup is shown from the UI thread after pending
			// layout passes.
			progressTextView.post(new Runnable() {

				@Override
				public void run() {
					PopupWindow popup = getProgressPopup();

					progressTextView.setText(pageFactory.getProgressText());
					// The undo icon is active only when a drag has changed the position away from
					// the previous one.
					if (previousPageProgress != pageProgress
							&& pageProgressChanged) {
						cancelProgressButton
								.setImageResource(R.drawable.reader_progress_backnormal);
					} else {
						cancelProgressButton
								.setImageResource(R.drawable.reader_progress_backdisable);
					}

					cancelProgressButton.setVisibility(View.VISIBLE);
					progressToastLayout.findViewById(R.id.viewLineBehind)
							.setVisibility(View.VISIBLE);

					int offsetY = dip2px(mActivity, 110);
					int offsetX = 0;

					int y = offsetY;

					// Removing the pending dismissal first makes each showing stay up a full 3000
					// ms from now.
					handler.removeMessages(1);
					popup.showAtLocation((View) bottomBar.getParent(),
							Gravity.CENTER | Gravity.BOTTOM, offsetX, y);
					handler.sendEmptyMessageDelayed(1, 3000L);
					// The seekbar is not resynced after a drag, so the position the user picked
					// stays visible until it is undone or reset.
					if (pageFactory.getComplete() && !pageProgressChanged) {
						pageSeekBar
								.setProgress((int) pageFactory.getPageProgress());
					}

				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private boolean pageProgressChanged;
	private float pageProgress;

	/**
	 * Leaves handler null, so it must be the last call on this menu; nothing that posts to the
	 * handler may run afterwards.
	 */
	public void OnDestroy() {
		if (getProgressPopup().isShowing()) {
			getProgressPopup().dismiss();
		}
		handler.removeMessages(1);
		handler = null;
	}




	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == contentViewSelector) {
			String cvcn;
			// Each checked button id maps to one page-view class; any other id maps to SimpleView.
			if (checkedId == R.id.contentviewreal) {
				cvcn = PageSurfaceView.class.getName();
			} else if (checkedId == R.id.contentviewsimple) {
				cvcn = PushView.class.getName();
			} else {
				cvcn = SimpleView.class.getName();
			}
			((RadioButton) contentViewSelector.findViewById(R.id.contentviewreal)).setTextColor(Color.parseColor("#999999"));
			((RadioButton) contentViewSelector.findViewById(R.id.contentviewsimple)).setTextColor(Color.parseColor("#999999"));
			((RadioButton) contentViewSelector.findViewById(R.id.contentviewnormal)).setTextColor(Color.parseColor("#999999"));
			((RadioButton) contentViewSelector.findViewById(checkedId)).setTextColor(Color.argb(255, 255, 255, 255));
			// Greys out all three buttons and whitens the checked one, then stores the choice and
			// asks the activity to rebuild its page view.
			contentViewClassName = cvcn;
			setPreContentViewClassName(cvcn);
			((ReadActivity) mActivity).setPageSurfaceView();

		}
	}

	@Override
	public String getPrefContentViewClassName() {

		// Defaults to PageSurfaceView when nothing has been stored.
		SharedPreferences sharedPreferences = CryptSharedPreferences
				.getDefaultSharedPreferences(mActivity);
		String ret = sharedPreferences.getString("reader_contentviewclassname",
				PageSurfaceView.class.getName());
		return ret;
	}

	public void setPreContentViewClassName(String cvcn) {
		SharedPreferences sharedPreferences = CryptSharedPreferences
				.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("reader_contentviewclassname", cvcn);
		editor.commit();
	}

	public void getSettingTextSize() {
		try {
			// The stored size is in pixels; it is converted to dp and mapped with (dp - 15) * 3,
			// so the default 18 dp gives progress 9.
			int fontsize= getPrefFontSize();
			int fontsizeDp = (int) UIUtil.px2dip(mActivity,
					fontsize);
			int progress = (fontsizeDp - FontMinDp)*3;
			

			fontSizeSeekBar.setProgress(progress);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setPrefFontSize(int size) {
		SharedPreferences sharedPreferences = CryptSharedPreferences.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("KEY_FONTSIZE", size);
		editor.commit();
	}
	
	/**
	 * The fallback is 18 dp converted to pixels for this screen, so the stored value is always in
	 * pixels.
	 */
	public int getPrefFontSize(){
		SharedPreferences sharedPreferences = CryptSharedPreferences.getDefaultSharedPreferences(mActivity);
		int ret = sharedPreferences.getInt("KEY_FONTSIZE",
				UIUtil.dip2px(mActivity, FontDefault));
		return ret;
	}
	
	public void setPrefLinesSize(int size){
		SharedPreferences sharedPreferences = CryptSharedPreferences.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("KEY_LINESSIZE", size);
		editor.commit();
	}
	
	public int getPrefLinesSize(){
		SharedPreferences sharedPreferences = CryptSharedPreferences.getDefaultSharedPreferences(mActivity);
		
		// Stored without unit conversion, unlike the font size.
		int ret = sharedPreferences.getInt("KEY_LINESSIZE",
				LineSpacingDefault);
		return ret;
	}

	@Override
	public boolean getIsAutoLight() {
		// Reads the flag from BrightnessUtils and redraws the switch and label to match; it
		// refreshes the UI as well as returning the value.
		autoLight = BrightnessUtils.getIsLocalBrightnessAuto(mActivity);
		autoLightSwitch
				.setImageResource(autoLight ? R.drawable.reader_alongsystem_check
						: R.drawable.reader_alongsystem_uncheck);
		autoLightLabel
				.setTextColor(autoLight ? Color.parseColor("#8dc2d6") : Color
						.parseColor("#666666"));
		return autoLight;
	}

	/**
	 * Mirrors getIsAutoLight in the other direction: stores the cached flag, then redraws both
	 * views.
	 */
	public void saveIsAutoLight() {
		BrightnessUtils.setIsLocalBrightnessAuto(mActivity, autoLight);
		autoLightSwitch
				.setImageResource(autoLight ? R.drawable.reader_alongsystem_check
						: R.drawable.reader_alongsystem_uncheck);
		autoLightLabel
				.setTextColor(autoLight ? Color.parseColor("#8dc2d6") : Color
						.parseColor("#666666"));
	}

	public void getSettingBright() {
		try {
			int bright = BrightnessUtils.getLocalBrightness(mActivity);
			AspLog.v("ReaderMenu", "getSetBright bright="+bright);
			// Inverse of the listener's 55 + progress * 200 / 100: stored 155 gives (155 - 55) *
			// 100 / 200 = 50; values below 55 clamp to 0.
			int progress = (bright - 55)*100/200;
			progress = progress <0?0:progress;
			lightSeekBar.setProgress(progress);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void showChapterName(String name) {
		// An empty name hides the chapter label but leaves the title with its previous text.
		if (!Utils.isEmpty(name)) {
			chapterNameView.setVisibility(View.VISIBLE);

			chapterNameView.setText(name);
			titleView.setText(name);
		} else {
			chapterNameView.setVisibility(View.GONE);
		}
		// The previous/next buttons are disabled only at the first or last chapter and only while
		// the loader's load type is 1.
		if (((ReadActivity) mActivity).getContentLoader().isFirstChapter()
				&& ((ReadActivity) mActivity).getContentLoader().getLoadType() == 1) {
			prePageView.setTextColor(Color.GRAY);
			prePageView.setEnabled(false);
		} else {
			prePageView.setTextColor(Color.BLACK);
			prePageView.setEnabled(true);
		}
		if (((ReadActivity) mActivity).getContentLoader().isLastChapter()
				&& ((ReadActivity) mActivity).getContentLoader().getLoadType() == 1) {
			nextPageView.setTextColor(Color.GRAY);
			nextPageView.setEnabled(false);

		} else {
			nextPageView.setTextColor(Color.BLACK);
			nextPageView.setEnabled(true);

		}		
	}
	
	public GridView getSkinUtility()
	{
		return skinGrid;
	}

	private Vector<View> menuBarViews = new Vector<View>();

	/**
	 * Indexed in the same order as menuBarViews; highlightMenuItem takes the icon for each item
	 * from these two arrays.
	 */
	private int[] menuIconsNormal = { R.drawable.reader_menu_directory,
			R.drawable.reader_menu_setting, R.drawable.reader_menu_dayornight, };
	private int[] menuIconsSelected = { R.drawable.reader_menu_directory,
			R.drawable.reader_menu_setting, R.drawable.reader_menu_dayornight, };

	View directoryButton;
	View settingButton;
	View dayNightButton;
	ImageButton autoLightSwitch;
	TextView autoLightLabel;
	ImageView lightDecrease;
	ImageView lightIncrease;
	ImageView lineGapDecrease;
	ImageView lineGapIncrease;
	ImageView fontSizeDecrease;
	ImageView fontSizeIncrease;
	
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// 字体
			if (seekBar == fontSizeSeekBar) {

				// Three progress steps per dp starting at 15 dp: progress 9 gives 9 / 3 + 15 = 18
				// dp, converted to pixels and both applied and stored.
				int fontSizeDP = progress/3 + FontMinDp;
				int fontSizePx = UIUtil.dip2px(mActivity,
						fontSizeDP);
				
				if (pageFactory != null) {
					pageFactory.setTextSize(fontSizePx);
				}
				setPrefFontSize(fontSizePx);
				
				
				((ReadActivity) mActivity).invalidateSurfaceView();
			}
			// 行间距
			if (seekBar == lineGapSeekBar) {

				// Three progress steps per spacing unit starting at 26: progress 21 gives 33; the
				// factory relays its text with the new spacing.
				int linesize = progress/3 + MinLineSpacing;
				setPrefLinesSize(linesize);
				pageFactory.m_betweenLinesSize = linesize;
				pageFactory.setTextSize();

				((ReadActivity) mActivity).invalidateSurfaceView();
			}
			// 亮度
			if (seekBar == lightSeekBar) {
				// Ignored while auto brightness is on; progress 50 sets 55 + 50 * 200 / 100 = 155.
				if (!autoLight) {
					int progressP = 55 + progress * 200 / 100;

					AspLog.v("ReaderMenu","page_seekbarprogress progress=" + progress +",p100="+progressP);
					BrightnessUtils.setLocalBrightness(mActivity,
							progressP);
					((ReadActivity) mActivity).updateBrightness();
				}
			}

			// 阅读进度
			if (seekBar == pageSeekBar) {
				// Updates the popup text only while it is showing, and pushes the 3000 ms
				// auto-dismiss back on every move.
				if (getProgressPopup().isShowing()) {
					String text = "本章" + progress
							+ "%";
					progressTextView.setText(text);

					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 3000L);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (seekBar == lightSeekBar) {
				// Touching the brightness seekbar turns auto brightness off before the first
				// change arrives, so the drag takes effect.
				if (getIsAutoLight()) {
					autoLight = !autoLight;
					saveIsAutoLight();
				}
			}

			if (seekBar == pageSeekBar) {
				showCancelPageProgress();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Writes the final brightness whatever the auto flag, using the same formula as
			// onProgressChanged.
			if (seekBar == lightSeekBar) {
				try {
					int progress = seekBar.getProgress();
					int p100 = 55 + progress * 200 / 100;
					BrightnessUtils.setLocalBrightness(mActivity,
							p100 );

					((ReadActivity) mActivity).updateBrightness();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (seekBar == pageSeekBar) {
				try {
					pageProgressChanged = true;
					// The old position becomes the undo target before the new one is recorded; the
					// jump is applied only when the factory reports complete, and then the popup
					// reopens with the undo icon active.
					previousPageProgress = pageProgress;
					pageProgress = seekBar.getProgress();
					if (pageFactory.getComplete()) {
						((ReadActivity) mActivity)
								.setPageProgress(seekBar.getProgress());
						showCancelPageProgress();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

	};
	
}
