/*
 * Hosts the full-screen player. It sets up a three-page swipe pager (LyricFragment, HomeFragment,
 * ListLocalFragment) with a dot indicator and a control bar. At launch, on resume and on every
 * page change, the visible page's UI handler is registered with UILogic as the current handler and
 * a refresh follows, so UI updates reach the page on screen. The control bar and back key pass a
 * PlayService bar state to PlayLogic before finishing. A "showmenu" intent extra opens an options
 * dialog whose items depend on whether the current track's URL is online.
 */
package elmero.music.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import elmero.music.R;
import elmero.music.adapter.FragmentAdapter;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.core.PlayService;
import elmero.music.fragment.BaseFragment;
import elmero.music.fragment.HomeFragment;
import elmero.music.fragment.ListLocalFragment;
import elmero.music.fragment.LyricFragment;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.music.widget.CirclePageIndicator;
import elmero.music.widget.ControlBar;
import elmero.uiframe.activity.CustomAlertDialogBuilder;
import elmero.util.AspLog;

public class PlayMusicActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Intent extra naming the page to open; only 0, 1 or 2 are kept, and anything else falls back
	 * to 1.
	 */
	public static final String MUSICPAGE_INDEX = "MUSICPAGEINDEX";
	private ViewPager viewPager; // viewpager
	private CirclePageIndicator pageIndicator;
	private ControlBar controlBar; // 控制条

	/**
	 * Pages in fixed order; a pager position is used directly as an index into this list to find
	 * that page's UI handler.
	 */
	private List<BaseFragment> fragments;

	public String[] menulist_online = new String[] { "添加到我的歌单", "音质选择", "歌曲下载",
			"振铃下载", "设为彩铃", "分享给好友" };
	public String[] menulist_offline = new String[] { "音质选择" };

	/** 在线界面 */
	private DialogInterface.OnClickListener onlineMenuListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			MusicStauts.getInstance(getApplicationContext()).getCurMusic();
		}

	};

	private DialogInterface.OnClickListener offlineMenuListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			MusicStauts.getInstance(getApplicationContext()).getCurMusic();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pluginmusic_main_activity);
		fragments = new ArrayList<BaseFragment>();
		fragments.add(LyricFragment.newInstance());
		fragments.add(HomeFragment.newInstance());
		fragments.add(ListLocalFragment.newInstance());
		FragmentAdapter aAdapter = new FragmentAdapter(
				getSupportFragmentManager(), fragments);
		// Defaults to page 1 (HomeFragment). Example: an extra of 5 fails the 0/1/2 check and
		// becomes 1, and a missing extra also yields 1.
		int selectedPageIndex = 1;
		try {
			selectedPageIndex = getIntent().getIntExtra(MUSICPAGE_INDEX, 1);
			if (selectedPageIndex != 0 && selectedPageIndex != 1
					&& selectedPageIndex != 2) {
				selectedPageIndex = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initLayout(aAdapter, selectedPageIndex);
	}

	public void initLayout(PagerAdapter aAdapter, int selectPageIndex) {
		controlBar = (ControlBar) findViewById(R.id.main_controlBar);
		viewPager = (ViewPager) findViewById(R.id.main_pager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.main_indicator);

		controlBar.showSeekBar(0);
		controlBar.setOnClickListener(this);

		viewPager.setAdapter(aAdapter);
		pageIndicator.setViewPager(viewPager, selectPageIndex);
		// Page-change events reach this activity through the indicator, which is the object given
		// the listener here.
		pageIndicator.setOnPageChangeListener(this);

		// Same pairing of setCurHandler then refreshUI as in onResume and onPageSelected, here for
		// the starting page.
		Handler handler = fragments.get(selectPageIndex).getUiHandler();
		// 当前的handler
		UILogic.getInstance().setCurHandler(handler);
		// 主界面刷新一次，拿到数据
		UILogic.getInstance().refreshUI();

		// Bar state NONE is set while this screen is in front; the back key and the shrink or
		// picture buttons replace it with BIG or SMALL just before finishing.
		PlayLogic.getInstance(getApplicationContext()).setCurrentBarState(PlayService.BARSTATE_NONE,
				false);

		initMenu();
	}

	/**
	 * Opens the options dialog when the launching intent carries "showmenu" set to true;
	 * onNewIntent does the same for intents delivered to an existing instance.
	 */
	public void initMenu() {
		try {
			Intent intent = getIntent();
			if (intent != null && intent.getBooleanExtra("showmenu", false)) {
				showMusicMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getBooleanExtra("showmenu", false)) {
			showMusicMenu();
		}
	}

	/**
	 * Logs each launch extra at verbose level and changes no state.
	 */
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			String phone = intent.getStringExtra("phone");
			String channelId = intent.getStringExtra("channelId");
			String token = intent.getStringExtra("token");
			String ua = intent.getStringExtra("ua");
			String appName = intent.getStringExtra("appname");
			String description = intent.getStringExtra("description");
			String downloadAction = intent.getStringExtra("downloadAction");
			boolean isBroadcast = intent
					.getBooleanExtra("isBroadcast", false);
			AspLog.v("PlayMusicActivity", "phone=" + phone);
			AspLog.v("PlayMusicActivity", "channelId=" + channelId);
			// the token itself is not written to the log
			AspLog.v("PlayMusicActivity", "token=" + (token == null ? null : "***"));
			AspLog.v("PlayMusicActivity", "ua=" + ua);
			AspLog.v("PlayMusicActivity", "appname=" + appName);
			AspLog.v("PlayMusicActivity", "description=" + description);
			AspLog.v("PlayMusicActivity", "downloadAction=" + downloadAction);
			AspLog.v("PlayMusicActivity", "isBroadcast=" + isBroadcast);
		}
	}

	public void showMusicMenu() {
		try {
			AspLog.v("PlayMusicActivity", "showMusicMenu");
			MusicBean curBean = MusicStauts.getInstance(
					getApplicationContext()).getCurMusic();
			CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
			builder.setTitle("选项");
			if (curBean != null && curBean.getUrl() != null
					&& curBean.getUrl().startsWith("http://")) {
				// 在线
				builder.setItems(menulist_online, onlineMenuListener);
			} else {
				builder.setItems(menulist_offline, offlineMenuListener);
			}
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			UILogic.getInstance().setMainActivity(this);
			PlayLogic.getInstance(getApplicationContext())
					.setCurrentBarState(PlayService.BARSTATE_NONE, false);

			// View.getHandler() returns null until the bar is attached to a window, so the control
			// handler is only replaced when one exists.
			if (controlBar != null && controlBar.getHandler() != null) {
				UILogic.getInstance().setControlHandler(
						controlBar.getHandler());
			}

			// Switches to the handler of the page the pager is showing.
			if (fragments != null && fragments.size() >= 2) {
				Handler handler = fragments.get(viewPager.getCurrentItem()).getUiHandler();
				// 当前的handler
				UILogic.getInstance().setCurHandler(handler);
				// 主界面刷新一次，拿到数据
				UILogic.getInstance().refreshUI();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers the control bar's handler before onResume runs, without the null check used
		// there.
		UILogic.getInstance().setControlHandler(controlBar.getHandler());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) after setting bar state BIG and finishing; other keys go
		// to the default handling.
		boolean returnValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			PlayLogic.getInstance(getApplicationContext()).setCurrentBarState(
					PlayService.BARSTATE_BIG, true);
			exit();
			break;
		case KeyEvent.KEYCODE_HOME:
			// No break: after moving the task to the back, HOME also goes through the default
			// handling below.
			moveTaskToBack(true);
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	public void exit() {
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) { // 页切换
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// position equals the fragment's index in fragments, because the adapter serves this same
		// list.
		Handler uiHandler = fragments.get(position).getUiHandler();
		UILogic.getInstance().setCurHandler(uiHandler);
		UILogic.getInstance().refreshUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shrink and picture both close the screen and differ only in the bar state, SMALL or BIG,
		// passed to PlayLogic.
		case R.id.control_shrink: {
			PlayLogic.getInstance(getApplicationContext()).setCurrentBarState(
					PlayService.BARSTATE_SMALL, true);
			exit();
			break;
		}
		case R.id.control_pic: {
			PlayLogic.getInstance(getApplicationContext()).setCurrentBarState(
					PlayService.BARSTATE_BIG, true);
			exit();
			break;
		}
		case R.id.control_ring: {
			showMusicMenu();
			break;
		}
		// Previous, play/pause and next are passed to PlayLogic and leave the screen open.
		case R.id.control_pre: {
			PlayLogic.getInstance(getApplicationContext()).playPre(true);
			break;
		}
		case R.id.control_play: {
			PlayLogic.getInstance(getApplicationContext()).playOrPause();
		}
			break;
		case R.id.control_next: {
			PlayLogic.getInstance(getApplicationContext()).playNext(true);
			break;
		}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		// Leaving by user choice sets bar state NONE with true, unlike the false used in
		// initLayout and onResume.
		PlayLogic.getInstance(getApplicationContext()).setCurrentBarState(PlayService.BARSTATE_NONE,
				true);
		super.onUserLeaveHint();
	}

}
