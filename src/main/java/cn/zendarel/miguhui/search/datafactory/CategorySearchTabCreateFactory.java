/*
 * Builds and runs a search screen on top of a tabbed browser activity. It reads a starting keyword
 * and a hint from the launching intent and wires up the search box, the clear button and the back
 * button. A search can start from the button, the keyboard action, post-create when a keyword was
 * preset, or fireSearchFromOuter. Every one of these paths goes through mSearchClickListener,
 * which reports a MiguEvent, asks the subclass for a result Intent through onSearchClicked, and
 * embeds that activity's window in the TabHost. mSearchTag holds the id of the embedded result, so
 * a new search or the back key destroys it first. onActivityCreate must run before the other
 * methods, since it assigns the views and the listener they use.
 */
package cn.zendarel.miguhui.search.datafactory;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.search.itemdata.SearchRefData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;

import java.util.Timer;
import java.util.TimerTask;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.SecondaryTabCreateFactory;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;

public abstract class CategorySearchTabCreateFactory extends
		SecondaryTabCreateFactory implements TabHost.OnTabChangeListener {

	/**
	 * Intent extra key for a keyword that is prefilled into the search box; when non-empty,
	 * onActivityPostCreate runs a search with it straight away.
	 */
	public static final String FIELD_KEYTEXT = "FIELD_KEYTEXT";

	/**
	 * Intent extra key for the box's hint text; a missing or empty value falls back to
	 * searchHintStr.
	 */
	public static final String FIELD_SEARCHHINT = "FIELD_SEARCHHINT";
	/**
	 * Local-activity id of the result screen now embedded, or null when none is shown; it is set
	 * to the concrete subclass name in loadSearchResultUI, so only one result screen exists at a
	 * time.
	 */
	protected String mSearchTag = null;
	protected EditText mSearchTextView = null;
	protected View mBackButton = null;
	protected View mSearchButton = null;
	/**
	 * Shared search action; it is assigned in onActivityCreate only when R.id.searchButton exists,
	 * and the keyboard, post-create and external triggers call it directly.
	 */
	protected View.OnClickListener mSearchClickListener;
	private View mClearButton = null;
	private LinearLayout mSearchBar = null;

	private String mSearchHint = "";
	/**
	 * Empty-keyword text chosen by green mode; it is also the default hint when the intent
	 * supplies none.
	 */
	protected String searchHintStr = "";

	protected CategorySearchTabCreateFactory(TabBrowserActivity callerActivity) {
		super(callerActivity);

	}

	/**
	 * True only while the keyboard's editor action is calling mSearchClickListener, so the report
	 * gets object id 13 instead of 3.
	 */
	private boolean mIsKeyBoardSearchClick;

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		// Resolved before super.onActivityCreate so the hint fallback below has a value to use.
		if (MiguApplication.isGreenMode(mCallerActivity)) {
			searchHintStr = mCallerActivity
					.getString(R.string.green_toast_keywordisnull);
		} else {
			searchHintStr = mCallerActivity
					.getString(R.string.toast_keywordisnull);
		}
		super.onActivityCreate(savedInstanceState);
		Intent intent = mCallerActivity.getIntent();
		mSearchHint = intent.getStringExtra(FIELD_SEARCHHINT);
		if (TextUtils.isEmpty(mSearchHint)) {
			mSearchHint = searchHintStr;
		}
		String keyword = intent.getStringExtra(FIELD_KEYTEXT);

		mSearchButton = mCallerActivity.findViewById(R.id.searchButton);
		mSearchTextView = (EditText) mCallerActivity
				.findViewById(R.id.searchText);
		// Any editor action runs the search, not just a search key; the flag is set and cleared
		// around the synchronous call, and returning false lets the default editor handling
		// continue.
		mSearchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				mIsKeyBoardSearchClick = true;
				mSearchClickListener.onClick(mSearchButton);
				mIsKeyBoardSearchClick = false;
				return false;
			}

		});
		mSearchTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Focusability is switched off and back on around requestFocus, so each tap asks
				// for focus again.
				mSearchTextView.setFocusable(false);
				mSearchTextView.setFocusableInTouchMode(false);
				mSearchTextView.requestFocus();

				mSearchTextView.setFocusable(true);
				mSearchTextView.setFocusableInTouchMode(true);
				mSearchTextView.requestFocus();

			}
		});
		mSearchBar = (LinearLayout) mCallerActivity
				.findViewById(R.id.titlesearchbar);
		mClearButton = mCallerActivity.findViewById(R.id.button_cleaner);
		mClearButton.setVisibility(View.GONE);

		// The back button is looked up in the TabHost's parent view rather than through the
		// activity.
		View tabhostParent = (View) mCallerActivity.getTabHost()
				.getParent();
		mBackButton = tabhostParent.findViewById(R.id.btn_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCurrentTabName();

				hideInputBox();
				mCallerActivity.finish();
			}
		});
		// A preset keyword wins over the hint. The watcher is attached after setText, so the
		// prefilled text does not pass through onTextchange and the clear button stays hidden
		// until the next edit.
		if (mSearchTextView != null) {
			if (!TextUtils.isEmpty(keyword)) {
				mSearchTextView.setText(keyword);
			} else if (!TextUtils.isEmpty(mSearchHint)) {
				mSearchTextView.setHint(mSearchHint);

			}
			mSearchTextView.addTextChangedListener(mTextWatcher);

		}
		if (mSearchButton != null) {

			mSearchClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The event type comes from the tab shown inside the embedded result activity,
					// found by mSearchTag; with no result shown it stays 10. With a dummy tab the
					// index drops by one, e.g. tab 2 maps to SEARCH_TYPES[1].
					LocalActivityManager localActivityManager = mCallerActivity
							.getLocalActivityManager();
					Activity activity = localActivityManager
							.getActivity(mSearchTag);
					int currentTab;
					int eventType = 10;
					if (activity != null
							&& activity instanceof TabBrowserActivity) {
						TabBrowserActivity tabBrowserActivity = (TabBrowserActivity) activity;
						TabHost tabHost = ((TabBrowserActivity) activity)
								.getTabHost();

						currentTab = tabHost.getCurrentTab();
						if (tabBrowserActivity.hasDummyTab()) {
							currentTab--;
						}

						eventType = getCurrentTabEventType(SearchRefData.SEARCH_TYPES[currentTab]);
					}
					int objectId = mIsKeyBoardSearchClick ? 13 : 3;
					MiguEvent.Builder builder = new MiguEvent.Builder(
							mCallerActivity);
					builder.setEvent(6).setPageId(401);
					builder.setObjectId(objectId);
					String searchContext = mSearchTextView.getText().toString();
					builder.setObject(searchContext);
					// getCurrentTabEventType gives -1 for unknown names, and then the report
					// carries no event type.
					if (eventType != -1) {
						builder.setEventType(eventType);
					}
					MiguEvent event = builder.build();
					event.report();

					// The top-level tab index, adjusted the same way for a dummy tab, is what the
					// subclass receives as index.
					int top_index = mCallerActivity.getTabHost()
							.getCurrentTab();
					if (mCallerActivity.hasDummyTab()) {
						top_index--;
					}

					// The report above uses the untrimmed text while the search uses the trimmed
					// text, so whitespace-only input is reported but treated as empty here.
					String keyText = "";
					if (mSearchTextView != null) {
						keyText = mSearchTextView.getText().toString().trim();
					}

					TextView hiddenTV = (TextView) mCallerActivity
							.findViewById(R.id.hidden_search_keyword);
					if (hiddenTV != null) {
						hiddenTV.setText(keyText);
					}

					// The soft keyboard is hidden even when the subclass returns null and no
					// result screen loads.
					if (!TextUtils.isEmpty(keyText)) {
						Intent intent = onSearchClicked(keyText, top_index);

						InputMethodManager inputMethodManager = (InputMethodManager) mCallerActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								mSearchTextView.getWindowToken(), 0);

						if (intent != null) {
							loadSearchResultUI(intent);
						}
					} else if (mSearchTextView != null) {
						mSearchTextView.setHintTextColor(Color.RED);
						mSearchTextView.setHint(mSearchHint);
						ToastUtil.showToast(mCallerActivity, "请输入关键字");

						Animation shakeAnimator = AnimationUtils.loadAnimation(
								mCallerActivity, R.anim.shake);
						mSearchBar.startAnimation(shakeAnimator);
					}

				}
			};

			mSearchButton.setOnClickListener(mSearchClickListener);

			if (mClearButton != null) {
				// Clearing focuses the box and empties it, which through the watcher hides the
				// clear button again, then reopens the keyboard after 10 ms.
				mClearButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mSearchTextView != null) {
							mSearchTextView.requestFocus();
							mSearchTextView.setText("");
							showInputBox(10);
						}
					}
				});
			}
		}
		// Registered as the tab change listener so that switching tabs hides the keyboard.
		TabHost tabhost = mCallerActivity.getTabHost();
		if (tabhost != null) {
			tabhost.setOnTabChangedListener(this);
		}

	}

	/**
	 * After about one second, on the UI thread, makes the box focusable, sets adjust-resize
	 * soft-input mode and force-shows the keyboard; each call creates its own Timer.
	 */
	public void setSoft() {

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mCallerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						mSearchTextView.setFocusable(true);
						mSearchTextView.setFocusableInTouchMode(true);
						mSearchTextView.requestFocus();

						mCallerActivity
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						InputMethodManager inputMethodManager = (InputMethodManager) mSearchTextView
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(mSearchTextView,
								InputMethodManager.SHOW_FORCED);
					}
				});

			}
		}, 998);
	}

	/**
	 * 得到当前模块的主eventtype
	 */
	private int getCurrentTabEventType(String currentTab) {
		// Maps a SEARCH_TYPES name, ignoring case, to the report event type; e.g. "music" gives 2,
		// and any unlisted name gives -1.
		if ("all".equalsIgnoreCase(currentTab)) {
			return 10;
		} else if ("game".equalsIgnoreCase(currentTab)) {
			return 1;
		} else if ("video".equalsIgnoreCase(currentTab)) {
			return 3;
		} else if ("music".equalsIgnoreCase(currentTab)) {
			return 2;
		} else if ("read".equalsIgnoreCase(currentTab)) {
			return 5;
		} else if ("comic".equalsIgnoreCase(currentTab)) {
			return 4;
		}else if ("app".equalsIgnoreCase(currentTab)) {
			return 6;
		}
		return -1;
	}

	/**
	 * Shared timer for showInputBox; its tasks run on the timer thread, not the UI thread.
	 */
	private Timer mTimer = new Timer();

	void showInputBox(long delay) {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) mCallerActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mSearchTextView,
						InputMethodManager.SHOW_FORCED);
			}
		}, delay);
	}

	/**
	 * Replaces any existing result screen. The old one is destroyed, the intent is started under
	 * the subclass name, and its decor view is detached from any old parent and added full-size to
	 * the TabHost. Focus moves to it unless the tab strip has focus.
	 */
	void loadSearchResultUI(Intent intent) {
		View v = null;
		LocalActivityManager localActivityManager = mCallerActivity
				.getLocalActivityManager();
		if (!TextUtils.isEmpty(mSearchTag)) {
			finishLocalActivity(mSearchTag);
			mSearchTag = null;

		}

		// Using the class name as the id means each subclass always reuses a single id.
		mSearchTag = this.getClass().getName();
		Window window = localActivityManager.startActivity(mSearchTag, intent);
		if (window != null) {
			v = window.getDecorView();
		}

		if (v != null) {
			v.setVisibility(View.VISIBLE);
			v.setFocusableInTouchMode(true);
			// Lets the embedded screen's children take focus before its root view does.
			ViewGroup vg = (ViewGroup) v;
			vg.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			ViewParent parent = v.getParent();
			if (parent != null) {
				ViewGroup viewGroup = (ViewGroup) parent;
				viewGroup.removeView(v);

			}

			TabHost tabhost = mCallerActivity.getTabHost();
			tabhost.addView(v, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			if (tabhost.getTabWidget().hasFocus() == false) {
				v.requestFocus();
			}

		}

	}

	/**
	 * destroyActivity with finish set tears down the local activity; its decor view is then
	 * removed from whatever parent holds it, such as the TabHost it was added to in
	 * loadSearchResultUI.
	 */
	void finishLocalActivity(String lastTag) {
		LocalActivityManager localActivityManager = mCallerActivity
				.getLocalActivityManager();
		Window localWindow = null;

		localWindow = localActivityManager.destroyActivity(lastTag, true);

		if (localWindow != null) {
			View oldView = localWindow.getDecorView();
			if (oldView != null) {
				ViewParent parent = oldView.getParent();
				if (parent != null && parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(oldView);
				}
			}
		}

	}

	@Override
	public void onActivityPostCreate(Bundle savedInstanceState) {
		super.onActivityPostCreate(savedInstanceState);
		// A keyword prefilled from FIELD_KEYTEXT triggers a search as soon as creation completes.
		if (mSearchTextView != null) {
			if (!TextUtils.isEmpty(mSearchTextView.getText().toString())) {
				mSearchClickListener.onClick(mSearchButton);
			}
			mSearchTextView.requestFocus();
		}
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
		// Reports a page-stay event, target 401, using the inherited __act_resume_time and
		// __act_pause_time as start and end.
		MiguEvent.Builder builder = new MiguEvent.Builder(
				mCallerActivity);
		builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
				.setTarget(401).setEvent(4)
				.setStartTime(__act_resume_time).setEndTime(__act_pause_time);
		MiguEvent event = builder.build();
		event.report();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
	}

	@Override
	public UniComponentInfo getUniComponentInfo() {
		return new UniComponentInfo(401 , "搜索" , "");
	}

	/**
	 * The text goes through the watcher, and a search runs only for non-empty text;
	 * onActivityCreate must have run first.
	 */
	public void fireSearchFromOuter(String text) {
		mSearchTextView.setText(text);
		if (!TextUtils.isEmpty(text)) {
			mSearchClickListener.onClick(mSearchButton);
		}
	}

	/**
	 * Subclasses build the result Intent from a trimmed non-empty keyword and the
	 * dummy-tab-adjusted top tab index; returning null skips loading a result screen.
	 */
	protected abstract Intent onSearchClicked(String keyToken, int index);

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			AspLog.v(TAG, "beforeTextChanged");

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			AspLog.v(TAG, "onTextChanged");

			// Text changes are posted to mHandler, so the hint and clear-button updates happen on
			// a later looper pass rather than inside this callback.
			Message msg = new Message();
			msg.obj = s.toString();
			mHandler.sendMessage(msg);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that constructs
	 * the factory.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = msg.obj.toString();
			onTextchange(text);
			super.handleMessage(msg);
		}
	};

	protected void onTextchange(String s) {
		AspLog.v(TAG, "onTextchange=" + s);
		try {
			// Empty text restores the grey hint and hides the clear button; any other text shows
			// the clear button and blanks the hint.
			if (s != null && s.length() == 0) {
				mSearchTextView.setHintTextColor(0xff8c8c8c);
				mSearchTextView.setHint(mSearchHint);
				mClearButton.setVisibility(View.GONE);
			} else {
				mClearButton.setVisibility(View.VISIBLE);
				mSearchTextView.setHint("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void hideInputBox() {
		InputMethodManager inputMethodManager = (InputMethodManager) mCallerActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				mSearchTextView.getWindowToken(), 0);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Hides the keyboard for whichever view has focus when the tab switches; nothing happens
		// if no view is focused.
		View focusedView = mCallerActivity.getWindow().getDecorView().findFocus();
		if (focusedView != null) {
			InputMethodManager inputmanger = (InputMethodManager) mCallerActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputmanger != null) {
				inputmanger.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Returns the search name for the current inner tab, or the default name when the current
	 * activity is not a TabBrowserActivity.
	 */
	private String getCurrentTabName() {
		Activity curActivity = mCallerActivity.getCurrentActivity();
		String name = "热词";
		if (curActivity != null && curActivity instanceof TabBrowserActivity) {
			TabBrowserActivity activity = (TabBrowserActivity) curActivity;
			TabHost tabhost = (activity).getTabHost();
			int index = tabhost.getCurrentTab();
			if (activity.hasDummyTab()) {
				index--;
			}
			name = SearchRefData.getSearchName(index);
		}
		return name;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getCurrentTabName();
		}

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !TextUtils.isEmpty(mSearchTag)) {
			TabHost tabhost = mCallerActivity.getTabHost();
			finishLocalActivity(mSearchTag);
			mSearchTag = null;
			LocalActivityManager localActivityManager = mCallerActivity
					.getLocalActivityManager();
			if (localActivityManager != null
					&& tabhost.getTabWidget().hasFocus() == false) {

				String tag = tabhost.getCurrentTabTag();
				if (tag == null) {
					tag = "";
				}

				// Starts the current tab's activity again under the same tag with its own intent,
				// then refocuses the caller's decor view.
				Activity curActivity = localActivityManager
						.getActivity(tag);
				if (curActivity != null) {
					localActivityManager.startActivity(tag,
							curActivity.getIntent());
					mCallerActivity.getWindow().getDecorView()
							.requestFocus();
				}

			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
