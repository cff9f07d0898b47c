/*
 * Shows a book one page at a time and turns pages by touch, volume keys or auto-play. onCreate
 * reads the chapter from the Intent, picks a ContentLoader from the chapter's download state, file
 * existence and extension, and builds two page bitmaps with canvases that a page factory draws
 * text into. A ContentPlayView animates between those two bitmaps. The loader reports results to
 * the Manual and Auto load listeners, which feed text back through onLoadPage, appendContent and
 * insertContent. Touch handling splits the screen into a menu area and left and right areas, and
 * asks the loader for the adjacent chapter when the factory reaches the first or last page. Shared
 * flags such as menuShown, dragging, autoLoading and manualLoading, and pageLoadCondition, tie
 * these paths together.
 */
package cn.zendarel.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zendarel.reader.datamodule.BookContentData;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.util.BrightnessUtils;
import cn.zendarel.reader.util.ReaderUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.imageloader.BaseViewImageLoader;
import elmero.uiframe.baseactivity.CustomFrameActivity;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;
import elmero.util.SystemSettingUtil;
import elmero.util.UIUtil;
import elmero.util.cypher.CryptSharedPreferences;

import reader.framework.control.AbstractMenu;
import reader.framework.control.BookPageFactory1;
import reader.framework.control.LocalPageFactory;
import reader.framework.control.ReaderMenu;
import reader.framework.control.SkinManager;
import reader.framework.loader.ContentLoader;
import reader.framework.loader.EpubContentLoader;
import reader.framework.loader.LoaderListener;
import reader.framework.loader.LocalContentLoader;
import reader.framework.loader.OffLineContentLoader;
import reader.framework.view.BottomBarView;
import reader.framework.view.ContentPlayView;
import reader.framework.view.PageSurfaceView;
import reader.framework.view.TopBarView;

/**
 * Covers deprecated platform calls used below, such as Display.getWidth/getHeight, Time and the
 * single-argument GestureDetector constructor.
 */
@SuppressWarnings("deprecation")
public class ReadActivity extends CustomFrameActivity implements GestureDetector.OnGestureListener {
	public static final String TAG = "ReadActivity";

	public static final String ACTION_LOGIN_RESULT = "com.aspire.mm.loginresult";

	/**
	 * onActivityResult matches this code, then reads the chapter name, order, id, offset and page
	 * order extras from the result.
	 */
	public static final int REQUEST_CODE_GETCHAPTER = 1;
	
	/**
	 * Chapter being read. onNewIntent replaces it, its path selects both the loader and the page
	 * factory type, and its mOffset is used once, on the first layout.
	 */
	private ReadChapter chapter;

	ContentLoader contentLoader;

	private SkinManager skinManager;

	/**
	 * True until the first onLoadPage has put a page on screen. While true, that layout starts at
	 * the chapter's saved offset, and the back key does not just hide the loading indicator.
	 */
	public boolean isFirst = true;

	private BookContentData bookData;

	TopBarView topBarView;

	BottomBarView bottomBarView;

	private LinearLayout contentLayout = null;

	/**
	 * Changed only by displayMenu. While true the static pageImageView is visible instead of the
	 * live play view.
	 */
	boolean menuShown = false;

	Context context = null;

	/**
	 * With STATE_TEXT the touch listener forwards each event to contentPlayView.doTouchEvent so
	 * the turn animation runs. With STATE_NOANIME it does not.
	 */
	public static final int STATE_TEXT = 0;

	public static final int STATE_MENU = 1;

	public static final int STATE_NOANIME = 2;

	private GestureDetector gestureDetector;

	public Object mLock = new Object();

	/**
	 * donextpage closes this before a next-page load and blocks on it. The load listeners open it
	 * when a load ends.
	 */
	private ConditionVariable pageLoadCondition = new ConditionVariable();

	private AbstractMenu menuBar;

	ImageView pageImageView = null;

	private ContentPlayView contentPlayView;

	public String mTitleName = "本书标题";

	public int mCurPosition;

	boolean paused = false;

	/**
	 * Each canvas draws into the bitmap of the same position, and recreateBitmaps replaces them
	 * together.
	 */
	private Canvas curCanvas, nextCanvas;

	/**
	 * Two full-screen bitmaps: the page being left and the page being revealed. The play view
	 * animates between them.
	 */
	Bitmap curPageBitmap, nextPageBitmap;

	BookPageFactory1 pageFactory;

	/**
	 * Set in turnPage from the loader's state just before a previous-chapter request. Reset on
	 * each ACTION_DOWN and by initPreParams. While this flag or netChapterLoaded is true,
	 * onLoadPage only moves the factory and skips the full redraw.
	 */
	private boolean preChapterLoaded;

	private boolean netChapterLoaded;

	/**
	 * uiHandler and handler are separate MyHandler instances on the main looper. handler gets
	 * battery messages and the clock runnable; uiHandler gets posted UI work.
	 */
	MyHandler uiHandler = null;

	/**
	 * Runs chapter-name, loading-finished and progress updates on the main looper. See
	 * MessageHandler2 for the message codes.
	 */
	public MessageHandler2 mhandler = null;

	/**
	 * X of the second finger at ACTION_POINTER_DOWN. Used to check that both fingers move the same
	 * way.
	 */
	private float secondPointerX;

	int touchState = STATE_TEXT;

	/**
	 * Set by a second finger. It makes turnPage take the chapter-load branch even in the middle of
	 * a chapter.
	 */
	private boolean multiTouch;

	public int mWidthPixels = 0;

	public int mHeightPixels = 0;

	/**
	 * Assigned in the instance initializer near the end of the class. onResume starts it on a new
	 * thread each time.
	 */
	public Runnable CountThreadRunnable;

	MyHandler handler;

	private View bottomBarContainer;

	private boolean menuAreaPressed;

	private boolean leftAreaPressed;

	private boolean rightAreaPressed;

	public View mPlayView;

	protected BaseViewImageLoader mBitmapLoader;

	/**
	 * Finger position at ACTION_DOWN. During auto-play touchDownY is instead updated on every move
	 * to measure speed changes.
	 */
	private float touchDownX;

	private float touchDownY;

	/**
	 * True from ACTION_DOWN until the first move longer than 5 dp, so one gesture starts at most
	 * one drag turn.
	 */
	private boolean dragPending;

	/**
	 * True once a drag has started a page turn. Cleared on ACTION_UP or CANCEL. A tap only turns
	 * the page when this is false.
	 */
	private boolean dragging;

	/**
	 * Set by ManualLoadListener.preLoad; cleared on every manual outcome and by the back key.
	 */
	private boolean manualLoading;// 人工加载章节

	/**
	 * Set by AutoLoadListener.preLoad and cleared on each auto outcome. While set, a turn past the
	 * edge shows the indicator instead of starting a second load.
	 */
	private boolean autoLoading;// 自动加载

	/**
	 * Shared by contentPlayView, pageImageView and the volume-key path in onKeyDown. It sorts each
	 * gesture into an area, then decides whether the view's own animation gets the event.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {
			boolean ret = false;
			// Returns false, consuming nothing, while a load indicator is up or before the bitmaps
			// exist.
			if (loadingIndicatorIsShown() || nextPageBitmap == null) {
				return ret;
			}
			if (view == contentPlayView) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:// 按下
				{
					// During auto-play a press only sets the base Y for the speed changes made in
					// ACTION_MOVE.
					if (contentPlayView.getAutoPlay()) { // 自动播放按下，设置速度
						touchDownY = event.getY();
						return true;
					}

					// 如果菜单出现，不管用户点击什么，都关闭菜单
					if (menuShown) {
						displayMenu();
						return false;
					}

					// 如果pagefactory在干活，让它先干完活，再动画
					if (pageFactory.doTouchEvent(event)) {
						return true;
					}

					AspLog.d(TAG, "down down down!!!");

					// Clears every per-gesture flag, so leftovers from the last gesture cannot
					// affect this one.
					touchState = STATE_TEXT;
					preChapterLoaded = false;
					netChapterLoaded = false;
					multiTouch = false;
					menuAreaPressed = false;
					leftAreaPressed = false;
					rightAreaPressed = false;

					// The menu area is the central rectangle: a quarter of the width and a third
					// of the height in from each edge. For example, on a 1080x1920 screen it spans
					// x 270 to 810 and y 640 to 1280.
					int midwidth = mWidthPixels / 4;
					int midheight = mHeightPixels / 3;
					touchDownX = event.getX();
					touchDownY = event.getY();

					if (event.getX() > midwidth
							&& event.getX() < mWidthPixels - midwidth
							&& event.getY() > midheight
							&& event.getY() < mHeightPixels - midheight && !menuShown) {// 点击中间区域
						AspLog.v(TAG, "the Menuearea is clicked");
						menuAreaPressed = true;
						dragging = false;
						dragPending = true;
					}

					else {
						// Holds the factory's lock while stopping any running turn and setting the
						// corner from the touch point. The direction queried next is read right
						// after this calcCornerXY call.
						synchronized (pageFactory.synobject) {
							contentPlayView.abortAnimation();
							contentPlayView.calcCornerXY(false, event.getX(),
									event.getY());
							if (contentPlayView.getIsLeftToRight()) {// 点击左边
								leftAreaPressed = true;
								dragging = false;
								dragPending = true;
								AspLog.v(TAG, "the leftarea is clicked");
							} else {// 点击右边
								rightAreaPressed = true;
								dragging = false;
								dragPending = true;
								AspLog.v(TAG, "the rightarea is clicked");
							}
						}
					}
				}
					break;
				// A second finger cancels the menu tap. It also marks the gesture multi-touch,
				// which turnPage treats like reaching the chapter edge.
				case MotionEvent.ACTION_POINTER_DOWN:
					menuAreaPressed = false;

					secondPointerX = event.getX(1);
					float secondPointerY = event.getY(1);
					multiTouch = true;

					break;

				case MotionEvent.ACTION_MOVE: {// 移动事件

					// 自动播放过程中，设置播放速度
					if (contentPlayView.getAutoPlay()) {
						// Speed is the vertical move divided by 50. For example, 100 px downward
						// gives 2. Resetting touchDownY makes each move count only its own change.
						float speed = (event.getY() - touchDownY)
								/ 50;
						contentPlayView.speedController(speed);
						touchDownY = event.getY();
						return true;
					}

					// 如果pagefactory在干活，让它先干完活，再动画
					if (pageFactory.doTouchEvent(event)) {
						return true;
					}

					float movedX = event.getX() - touchDownX;
					float movedY = event.getY();

					// Both fingers must move the same horizontal way; if the product is zero or
					// negative the event is dropped. For example, movedX 30 with second-finger x
					// -10 gives -300 and is ignored.
					if (multiTouch) {
						float x = 0;
						float y = 0;
						// If the second pointer is gone, the exception leaves x at 0, so the
						// product is 0 and the move is dropped.
						try {
							x = event.getX(1) - secondPointerX;
							y = event.getY(1);
						} catch (Exception e) {

						}
						if (x * movedX <= 0)
							return false;
					}

					if ((menuAreaPressed || rightAreaPressed || leftAreaPressed)
							&& dragPending) {
						// The 5 dp threshold is converted to pixels for this screen. Only the
						// first move past it starts a drag, because dragPending is cleared here.
						if (Math.abs(movedX) > UIUtil.dip2px(context, 5)) {
							dragPending = false;
							// Dragging toward the pressed side (left area to the left, right area
							// to the right) stops animation for the rest of the gesture instead of
							// turning.
							if ((leftAreaPressed && movedX < 0)
									|| (rightAreaPressed && movedX > 0)) {
								touchState = STATE_NOANIME;
								leftAreaPressed = false;
								rightAreaPressed = false;
								return true;
							}
							AspLog.v(TAG, "the first move is run");
							contentPlayView.abortAnimation();
							contentPlayView.initialTouchPoint();
							// 当第一次事件是按压页面中间区域，但是移动的时候，必须先计算左右点，判断方向
							if (menuAreaPressed) {
								contentPlayView.calcDix(movedX);
								menuAreaPressed = false;
							}
							dragging = true;
							touchState = STATE_TEXT;
							// turnPage returns true when it must wait for a chapter load. The
							// event is then consumed without reaching the animation.
							if (turnPage()) {
								return true;
							}
						}
					}
				}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

					// 如果是自动播放，不要往下传，怕传到动画，引起自动播放失败
					if (contentPlayView.getAutoPlay()) {
						return true;
					}
					// 如果pagefactory在干活，让它先干完活，再动画
					if (pageFactory.doTouchEvent(event)) {
						return true;
					}

					// A tap in the menu area opens the menu only when no turn animation is
					// running. It resets the view's touch point first.
					if (menuAreaPressed
							&& contentPlayView.isAnimationStop()
							) {// 点击中间区域
						contentPlayView.initialTouchPoint();
						contentPlayView.initialCorner();
						displayMenu();

					} else if ((rightAreaPressed || leftAreaPressed) && !dragging) {
						touchState = STATE_TEXT;
						contentPlayView.abortAnimation();
						contentPlayView
								.calcCornerXY(false, event.getX(), event.getY());
						if (turnPage()) {
							return true;
						}
					}
					// Cleared for any up or cancel that gets this far, so the next tap is judged
					// fresh.
					dragging = false;
					break;
				default:
					break;
				}
				
				AspLog.v(TAG, "ret=" + ret + ",action=" + event.getAction()
						+ ",bufstate=" + touchState);
				// Events set to STATE_NOANIME by any branch above never reach the view's
				// animation.
				if(touchState == STATE_TEXT) {
					ret = contentPlayView.doTouchEvent(event);
				}
			} else if (view == pageImageView && menuShown) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					displayMenu();
				}
				ret = true;
			}
			return ret;
		}

	};

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// level / scale gives a fraction. For example, 45 of 100 gives 0.45. MyHandler
				// reads msg.obj as a Float.
				final int level = intent.getIntExtra("level", 0);
				final int scale = intent.getIntExtra("scale", 100);
				float power = (float) level / (float) scale;
				Message msg = Message.obtain();
				msg.what = MyHandler.sFreshPowerMessage;
				msg.obj = power;
				handler.sendMessage(msg);
			}
		}
	};

	public View getBottombar() {
		return bottomBarContainer;
	}

	public BookContentData getBookContentData() {
		return bookData;
	}

	/**
	 * Builds the launch Intent. Chapter parameters are stored only when a chapter is given.
	 */
	public static Intent startMe(final Context context,
			final ReadChapter chapter) {
		Intent intent = new Intent();
		intent.setClass(context, ReadActivity.class);
		if (chapter != null) {
			GlobalData.putChapterParams(intent, chapter);
		}
		// NEW_TASK lets a non-activity context start this screen. CLEAR_TOP removes activities
		// stacked above an existing instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Also attaches the book data. The cast means BookContentData must implement Parcelable.
	 */
	public static Intent startMe(final Context context,
			final ReadChapter chapter, final BookContentData bookContentData) {
		Intent intent = startMe(context, chapter);
		if (bookContentData != null) {
			intent.putExtra(EXTRA_BOOKCONTENTDATA,
					(Parcelable) bookContentData);
		}
		return intent;
	}

	public ContentLoader getContentLoader() {
		return contentLoader;
	}

	public SkinManager getSkinManager() {
		return skinManager;
	}

	public AbstractMenu getMenuBarManager() {
		return menuBar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Full-screen is requested before the content view is set, so the reading surface has no
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		this.hideLoadingIndicator();
		this.hideTitleBar();
		GlobalData.getInstance(this);
		setContentView(R.layout.reader_layout);
		context = this;
		handler = new MyHandler(this, getMainLooper());
		chapter = ReadChapter.fromIntent(getIntent());
		
		bookData = (BookContentData) getIntent().getParcelableExtra(
				EXTRA_BOOKCONTENTDATA);
		uiHandler = new MyHandler(this, getMainLooper());
		mhandler = new MessageHandler2(getMainLooper(), this);
		// initContentLoader may finish the activity and leave contentLoader null, which is why the
		// load below is null-checked.
		initContentLoader();

		// The layout must exist before loadContent. Load results call onLoadPage, which needs the
		// page factory, bitmaps and views.
		initLayout();

		if (contentLoader != null)
			contentLoader.loadContent();
		RegisterLoginResultReceiver();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resources are released only when the activity is really finishing. Bitmaps are recycled
		// before their references are dropped.
		if (isFinishing()) {
			if (contentLoader != null)
				contentLoader.onDestory();
			contentLoader = null;

			if (menuBar != null) {
				((ReaderMenu) menuBar).OnDestroy();
			}

			if (curPageBitmap != null) {
				if (!curPageBitmap.isRecycled())
					curPageBitmap.recycle();
				curPageBitmap = null;
			}

			if (nextPageBitmap != null) {
				if (!nextPageBitmap.isRecycled())
					nextPageBitmap.recycle();
				nextPageBitmap = null;
			}

			if (pageFactory != null) {
				pageFactory.recycleRes();
				pageFactory = null;
			}
			skinManager = null;
			gestureDetector = null;
			menuBar = null;
			batteryReceiver = null;
			CountThreadRunnable = null;
			curCanvas = null;
			nextCanvas = null;
			// Asks for a collection right after the bitmap and factory references are dropped.
			System.gc();
			mhandler = null;
			uiHandler = null;
			handler = null;
			touchListener = null;
			scrollBackListener = null;
			contentPlayView = null;

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		UnRegisterLoginResultReceiver();
		cancelContentLoad();
		paused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();

		// 如果是返回按键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the first back press, each step consumes the key and returns: close the menu,
			// stop auto-play, or (after the first page) hide a showing indicator. Otherwise super
			// handles back after the load is cancelled.
			if (action == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					if (menuShown) {
						hiddenMenu();
						return true;
					}
					
					if (contentPlayView.getAutoPlay()) {
						contentPlayView.setAutoPlay(false);
						forceInvalidateSurfaceView();
						return true;
					}
					
					cancelContentLoad();

					if (!isFirst) {
						if (loadingIndicatorIsShown()) {
							hideLoadingIndicator();
							autoLoading = false;
							manualLoading = false;
							return true;
						}
					}

				}
			}
		}

		else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {// 菜单按键
			// The menu key toggles the menu unless auto-play is running.
			if (action == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					if(!contentPlayView.getAutoPlay()){
						displayMenu();
						return true;
					}
				}
			}
		}

		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Volume keys are always consumed. A press first closes an open menu; otherwise it
			// sends a synthetic tap straight to touchListener.
			if (action == KeyEvent.ACTION_DOWN) {
				if(event.getRepeatCount() == 0) {
					if (menuShown) {
						hiddenMenu();
						return true;
					}
					
					// The tap lands at mid height, one pixel from the left edge for volume up and
					// at width minus 1 for volume down. That is outside the menu area, so the down
					// marks a side area and the up turns the page. For example, width 1080 puts
					// the volume-down tap at x 1079.
					long downTime = SystemClock.uptimeMillis();
					MotionEvent downEvent = keyCode == KeyEvent.KEYCODE_VOLUME_UP ?
								MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 1f, mHeightPixels / 2, 0) :
								MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, mWidthPixels - 1, mHeightPixels / 2, 0);
					touchListener.onTouch(contentPlayView, downEvent);
					
					long upTime = SystemClock.uptimeMillis();
					MotionEvent upEvent = keyCode == KeyEvent.KEYCODE_VOLUME_UP ?
							MotionEvent.obtain(upTime, upTime, MotionEvent.ACTION_UP, 1f, mHeightPixels / 2, 0) :
							MotionEvent.obtain(upTime, upTime, MotionEvent.ACTION_UP, mWidthPixels - 1, mHeightPixels / 2, 0);
					touchListener.onTouch(contentPlayView, upEvent);
				}
			}
			return true; // 拦截音量键，不弹出系统音量控制
		}
		return super.onKeyDown(keyCode, event);
	}

	public void initLayout() {
		mPlayView = findViewById(R.id.contentview);
		contentLayout = (LinearLayout) findViewById(R.id.linearLayout_text);
		pageImageView = (ImageView) findViewById(R.id.linearLayout_img);
		bottomBarContainer = findViewById(R.id.bottombar);

		pageImageView.setOnTouchListener(touchListener);
		topBarView = (TopBarView) findViewById(R.id.topbarview);
		bottomBarView = (BottomBarView) findViewById(R.id.bottombarview);

		// Screen size is read once here. setSize later replaces it and rebuilds the bitmaps.
		mWidthPixels = getWindowManager().getDefaultDisplay().getWidth();
		mHeightPixels = getWindowManager().getDefaultDisplay().getHeight();

		// The menu is created reflectively through its Activity constructor. setPageSurfaceView
		// depends on it to name the play view class.
		menuBar = (AbstractMenu) ReflectHelper.newInstance(
				ReaderMenu.class.getName(), new Class<?>[] { Activity.class },
				new Object[] { this });

		// Bitmaps must exist first because setPageSurfaceView redraws into nextCanvas at its end.
		// The menu bar is built after the view is attached.
		recreateBitmaps();
		setPageSurfaceView();
		menuBar.generateMenuBar();

		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(true);

	}

	/**
	 * Swaps in a fresh play view of the class chosen in the menu preferences. The page factory and
	 * skin manager persist across calls.
	 */
	public void setPageSurfaceView() {
		// Removes the previous play view so repeated calls replace it instead of stacking views.
		contentLayout.removeAllViews();

		contentPlayView = (ContentPlayView) ReflectHelper.newInstance(
				menuBar.getPrefContentViewClassName(),
				new Class<?>[] { Context.class }, new Object[] { this });

		// The factory is built only once. A txt path gets LocalPageFactory with the file type;
		// anything else keeps BookPageFactory1 with the book type.
		if (pageFactory == null) {
			pageFactory = new BookPageFactory1(this);
			if(ReaderUtil.isTxtDocument(chapter.path)){
				pageFactory = new LocalPageFactory(this);
				pageFactory.setContentType(BookPageFactory1.sFileType);
			}
			else {
				pageFactory.setContentType(BookPageFactory1.sBookType);
			}
			pageFactory.setWidth(mWidthPixels);
			pageFactory.setHeight(mHeightPixels);

		}
		if (skinManager == null) {
			skinManager = new SkinManager(this);
		}
		skinManager.setBackGround();

		contentPlayView.setBookPageFactory1(pageFactory);
		contentPlayView.setScrollBackListener(scrollBackListener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(contentPlayView, params);

		contentPlayView.setOnTouchListener(touchListener);
		contentPlayView.setLongClickable(true);
		// Draws the current page into the new view at once.
		forceInvalidateSurfaceView();
	}

	/**
	 * Called when a turn animation resolves to a page. The factory steps in that direction, and
	 * the loader is asked for more content when it reaches the chapter edge.
	 */
	private ContentPlayView.scrollBackListener scrollBackListener = new ContentPlayView.scrollBackListener() {

		@Override
		public void scrollBackToPrepage() {
			pageFactory.prePage();
			if (pageFactory.isfirstPage()) {
				contentLoader.setLoadType(1);
				contentLoader.loadPrePage();
			}

			// The ImageView update is posted to uiHandler so it runs on the main looper.
			uiHandler.post(new Runnable() {
				public void run() {
					pageImageView.setImageBitmap(curPageBitmap);
				}

			});
		}

		@Override
		public void scrollBackToNextpage() {
			pageFactory.nextPage();
			if (pageFactory.islastPage()) {
				contentLoader.setLoadType(1);
				contentLoader.loadNextPage();
			}
			uiHandler.post(new Runnable() {
				public void run() {
					pageImageView.setImageBitmap(nextPageBitmap);
				}

			});

		}

	};

	public void setSize(int width, int height) {
		// Acts only when the size changed. It rebuilds the bitmaps at the new size and resizes the
		// factory and its background before redrawing.
		if (mWidthPixels != width || mHeightPixels != height) {
			mWidthPixels = width;
			mHeightPixels = height;

			recreateBitmaps();

			pageFactory.setWidth(width);
			pageFactory.setHeight(height);
			pageFactory.resetBgBitmap(mWidthPixels, mHeightPixels);
			forceInvalidateSurfaceView();
		}
	}

	/**
	 * Puts text before the current content at the chapter's page order. The redraw happens only if
	 * the view is idle; see invalidateSurfaceView.
	 */
	public void insertContent(String content, boolean b) {
		pageFactory.insertText(contentLoader.getReadChapter().mPageOrder,
				content);
		invalidateSurfaceView();
	}

	public void appendContent(String content, boolean b) {
		pageFactory.appendText(contentLoader.getReadChapter().mPageOrder,
				content);
		invalidateSurfaceView();
	}

	/**
	 * Recycles the old pair before allocating, so two full-screen sets never coexist. ARGB_4444
	 * uses 2 bytes per pixel; for example, 1080x1920 costs about 4.1 MB per bitmap.
	 */
	private void recreateBitmaps() {
		if (curPageBitmap != null && !curPageBitmap.isRecycled()) {
			curPageBitmap.recycle();

		}

		if (nextPageBitmap != null && !nextPageBitmap.isRecycled()) {
			nextPageBitmap.recycle();
		}

		curPageBitmap = Bitmap.createBitmap(mWidthPixels, mHeightPixels,
				Bitmap.Config.ARGB_4444);
		nextPageBitmap = Bitmap.createBitmap(mWidthPixels, mHeightPixels,
				Bitmap.Config.ARGB_4444);

		curCanvas = new Canvas(curPageBitmap);
		nextCanvas = new Canvas(nextPageBitmap);
	}

	/**
	 * 章节内容加载完成后排版并绘制页面
	 */

	public void onLoadPage(int width, int height, String content) {

		// Non-txt content is handed to the factory by page order. A chapter with one page is
		// marked complete at once.
		pageFactory.setWidth(width);
		pageFactory.setHeight(height);
		if(!ReaderUtil.isTxtDocument(chapter.path))
			{pageFactory.setText(contentLoader.getCurPageOrder(), content);
			int totalPage = contentLoader.getCurChapterTotalPage();
			if (totalPage == 1) {
				setComplete(true);
			}
		}
		int markOffset = 0;
		// A full redraw happens only if turnPage did not record that the adjacent chapter was
		// already loaded.
		if (!netChapterLoaded && !preChapterLoaded) {
			if (isFirst) {
				// The saved offset is used once as both buffer start and end, then zeroed, so
				// later layouts start from the factory's own position.
				markOffset = (int) chapter.mOffset;
				pageFactory.m_mbBufBegin = markOffset;
				pageFactory.m_mbBufEnd = markOffset;
				chapter.mOffset = 0;
				pageFactory.drawIt(curCanvas);
				pageFactory.drawIt(nextCanvas);
			} else {
				// Going to the next chapter redraws both bitmaps. During auto-play the current
				// bitmap is kept as it is.
				if (contentLoader.getChangePageMode() == sNextChapter) // 跳转至下一章节
				{
					if (!contentPlayView.getAutoPlay())
						pageFactory.drawIt(curCanvas);
					pageFactory.drawIt(nextCanvas);
				} else if (contentLoader.getChangePageMode() == sPreChapter) // 跳转至上一章节
				{
					// Starting from the buffer length and stepping back once puts the reader on
					// the last page of the previous chapter.
					pageFactory.m_mbBufBegin = pageFactory.m_mbBufLen;
					pageFactory.prePage();
					pageFactory.drawIt(nextCanvas);
					pageFactory.drawIt(curCanvas);
				}
			}

			contentPlayView.setBitmaps(curPageBitmap, nextPageBitmap);
			contentPlayView.setOnTouchListener(touchListener);
			contentPlayView.initialTouchPoint();
			contentPlayView.initialCorner();

			contentPlayView.doDrawing();
			topBarView.postInvalidate();
			bottomBarView.postInvalidate();
		} else {
			if (contentLoader.getChangePageMode() == sPreChapter) // 跳转至上一章节
			{
				pageFactory.m_mbBufBegin = pageFactory.m_mbBufLen;
				pageFactory.prePage();
			} else if (contentLoader.getChangePageMode() == sNextChapter) // 跳转至下一章节
			{
				pageFactory.drawIt(nextCanvas);
			}
		}

		// The first layout shows the current bitmap and clears isFirst. Later ones show the next
		// bitmap.
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFirst) {
					pageImageView.setImageBitmap(curPageBitmap);
					isFirst = false;
				} else {
					pageImageView.setImageBitmap(nextPageBitmap);
				}
			}
		});

	}

	public boolean isMenuAreaClick() {
		return menuAreaPressed;
	}

	// 按拖动方向翻页；需要等待章节加载时返回true
	private boolean turnPage() {
		// Dragging right draws the page being left into nextCanvas, then steps back and draws the
		// revealed page into curCanvas. Dragging left does the mirror image.
		if (contentPlayView.getIsLeftToRight()) {// 拖向右侧
			AspLog.v(TAG, "DragToRight");
			pageFactory.drawIt(nextCanvas);
			pageFactory.prePage();
			// At the chapter start, or during multi-touch, animation stops and the previous
			// chapter is requested, unless an auto load is already fetching it.
			if (pageFactory.isfirstPage() || multiTouch) {
				AspLog.v(TAG, "isfirstPage");
				touchState = STATE_NOANIME;
				contentPlayView.istouch = false;
				if (autoLoading
						&& contentLoader.getTurnPageType() == ContentLoader.sPreType)// 正在自动获取数据
					showLoadingIndicator();
				else {
					preChapterLoaded = contentLoader
							.isIfPreChapterLoaded();
					contentLoader.setLoadType(1);
					contentLoader.loadPrePage();
				}
				// If the previous chapter was not already loaded, the view is reset and the caller
				// consumes the event. In the auto-load branch preChapterLoaded stays false from
				// ACTION_DOWN, so this path is taken.
				if (!preChapterLoaded) {
					contentPlayView.initialTouchPoint();
					contentPlayView.initialCorner();
					contentPlayView.doDrawing();
					return true;
				} else {
					contentPlayView.istouch = true;
					touchState = STATE_TEXT;
				}
			}
			pageFactory.drawIt(curCanvas);
			pageImageView.setImageBitmap(curPageBitmap);
		} else // 拖向左侧
		{
			pageFactory.drawIt(curCanvas);
			AspLog.v(TAG, "DragToLeft");
			pageFactory.nextPage();
			// Same edge handling as above, for the chapter end and the next chapter.
			if (pageFactory.islastPage() || multiTouch) {
				AspLog.v(TAG, "islastPage");
				touchState = STATE_NOANIME;
				contentPlayView.istouch = false;
				if (autoLoading
						&& contentLoader.getTurnPageType() == ContentLoader.sNextType)// 正在自动获取数据
					showLoadingIndicator();
				else {
					netChapterLoaded = contentLoader
							.getIfNetChapterLoaded();
					contentLoader.setLoadType(1);
					contentLoader.loadNextPage();
				}
				if (!netChapterLoaded) {
					contentPlayView.initialTouchPoint();
					contentPlayView.initialCorner();
					contentPlayView.doDrawing();
					return true;
				} else {
					contentPlayView.istouch = true;
					touchState = STATE_TEXT;
				}
			}
			pageFactory.drawIt(nextCanvas);
			pageImageView.setImageBitmap(nextPageBitmap);
		}
		// Gives the freshly drawn pair to the view. Returning false lets the caller pass the event
		// on to the animation.
		contentPlayView.setBitmaps(curPageBitmap, nextPageBitmap);
		return false;
	}

	/**
	 * Jumps to a progress position. Both view bitmaps are set to the same page, so no turn
	 * animation shows.
	 */
	public void setPageProgress(int text) {
		pageFactory.setPageProgress(text);
		pageFactory.drawIt(nextCanvas);
		contentPlayView.setBitmaps(nextPageBitmap, nextPageBitmap);
		contentPlayView.doDrawing();
		contentPlayView.postInvalidate();
		topBarView.postInvalidate();
		bottomBarView.postInvalidate();
		pageImageView.setImageBitmap(nextPageBitmap);
	}

	public float getPageProgress() {
		return pageFactory.getPageProgress();
	}

	public String getPageProgressText() {

		return pageFactory.getProgressText();
	}

	/**
	 * The stored class name defaults to PageSurfaceView, so a reader who never chose a view gets
	 * that one.
	 */
	public String getPrefContentViewClassName() {
		SharedPreferences pref = CryptSharedPreferences
				.getDefaultSharedPreferences(this);

		String contentviewclassName = pref
				.getString("contentviewclassname", PageSurfaceView.class
						.getName());
		return contentviewclassName;

	}

	public void setPreContentViewClassName(String contentviewclassName) {
		SharedPreferences pref = CryptSharedPreferences
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("contentviewclassname", contentviewclassName);
		// commit writes synchronously, so the name is stored before this method returns.
		editor.commit();
	}

	public void hiddenMenu() {
		if (menuShown) {
			displayMenu();
		}
	}

	/**
	 * Toggles the menu. Opening happens only when no turn animation runs; otherwise the call does
	 * nothing. Off the main thread it reposts itself.
	 */
	public void displayMenu() {
		if (isUIThread()) {
			if(menuShown) {
				menuShown = false;
				pageImageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				menuBar.hideMenuBar();
			} else if(contentPlayView.isAnimationStop()){
				menuShown = true;
				pageImageView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				menuBar.showMenuBar();
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					displayMenu();
				}
			});

		}
	}

	/**
	 * Message codes: 1 shows msg.obj as the chapter name; 2 ends a manual load, hides the
	 * indicator and refreshes progress if the menu is open; 9 refreshes progress. It keeps a
	 * strong reference to the activity.
	 */
	static final class MessageHandler2 extends Handler {

		private ReadActivity activity;

		MessageHandler2(Looper looper, ReadActivity activity) {
			super(looper);
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String name = (String) msg.obj;

				activity.menuBar.showChapterName(name);

				break;
			case 2:
				activity.manualLoading = false;
				activity.hideLoadingIndicator();
				if (activity.menuShown)
					activity.menuBar.showPageProgress();
				break;
			case 9:
				activity.menuBar.showPageProgress();

				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Only sFreshPowerMessage changes anything: the battery fraction is pushed to both bars.
	 * Runnables posted here, such as the clock update, run directly and never reach handleMessage.
	 */
	static public class MyHandler extends Handler {

		public static final int sFreshPowerMessage = 0;

		public static final int sFreshTimeMessage = 1;

		private ReadActivity activity;

		public MyHandler(ReadActivity activity, Looper looper) {
			super(looper);
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			float power = (Float) msg.obj;
			if (what == sFreshPowerMessage) {

				activity.topBarView.setPowerRate(power);
				activity.topBarView.invalidate();
				activity.bottomBarView.setPowerRate(power);
				activity.bottomBarView.invalidate();

			}

		}
	}

	/**
	 * With local auto brightness the system value is passed on; otherwise the local value is.
	 * setWindowBrightness still checks both auto flags.
	 */
	public void updateBrightness() {
		int systemBrightness = BrightnessUtils.getSystemBrightness(this);
		int localBrightness = BrightnessUtils.getLocalBrightness(this);

		boolean isLocalBrightnessAuto = BrightnessUtils
				.getIsLocalBrightnessAuto(this);
		if (isLocalBrightnessAuto) {
			setWindowBrightness(systemBrightness);
		} else {
			setWindowBrightness(localBrightness);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// paused is cleared before the clock runnable starts, because it only posts and
		// reschedules while not paused.
		paused = false;
		new Thread(CountThreadRunnable).start();
		updateBrightness();
		// Battery-changed broadcasts are sticky, so the bars get the current level as soon as this
		// is registered.
		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saves a system bookmark each time the reader leaves the foreground.
		if (contentLoader != null) {
			contentLoader.AddSystemBookMark();
		}

		paused = true;
		// Paired with the registration in onResume.
		unregisterReceiver(batteryReceiver);

	}

	/**
	 * Draws the current page into curCanvas, advances, then draws the new page into nextCanvas,
	 * ready for a forward turn.
	 */
	public void nextPage() {
		pageFactory.drawIt(curCanvas);
		pageFactory.nextPage();
		pageFactory.drawIt(nextCanvas);

	}

	public void prePage() {
		pageFactory.drawIt(curCanvas);
		pageFactory.prePage();
		pageFactory.drawIt(nextCanvas);
	}

	@Override
	public void doRefresh() {

		contentLoader.loadContent();

	}

	/**
	 * Changes the path on the same ReadChapter object given to the loader's constructor, then asks
	 * the loader for the new chapter.
	 */
	public void loadNewChapterByChapterPath(String chapterPath) {
		chapter.mChapterPath = chapterPath;
		contentLoader.loadNewChapterContent();
	}

	public void RegisterLoginResultReceiver() {
	}

	public void UnRegisterLoginResultReceiver() {
	}

	public static final String EXTRA_BOOKCONTENTDATA = "bookcontentdata";

	public static final String sLoaderName_EXTRA = "LOADERNAME";

	public static final String sOriginalBrightnessMode = "brightnessmode";

	public static final String sOriginalBrightness = "brightness";

	public static final String sCurBrightness = "curbrightness";

	public static final int sReadType_OnLine = 0;

	public static final int sReadType_OutLine = 1;

	public static final int sReadType_Sdcard = 2;

	/**
	 * Page-change codes. They are compared with the loader's getChangePageMode and with the type
	 * passed to the listeners' loadSuccess.
	 */
	public static int sPrePage = 0;

	public static int sNextPage = 1;

	public static int sPreChapter = 2;

	public static int sNextChapter = 3;

	public static int sInsertPage = 4;

	public static int sAddPage = 5;

	public Bitmap getCoverIcon() {
		if (GlobalData.isTheFormatBook(chapter.path, ".epub")
				&& !TextUtils.isEmpty(chapter.mLogoUrl))
			return BitmapFactory.decodeFile(chapter.mLogoUrl.replaceFirst(
					"file:///", ""));
		else
			return null;
	}

	/**
	 * Reacts to loads the loader starts by itself. Every outcome clears autoLoading, and load ends
	 * open pageLoadCondition.
	 */
	final class AutoLoadListener extends LoaderListener {

		private AutoLoadListener() {

		}

		@Override
		public final void preLoad() {
			autoLoading = true;
		}

		@Override
		public final void orderFail() {
			autoLoading = false;
		}

		@Override
		public final void orderBook(String order) {
			autoLoading = false;
			hideLoadingIndicator();
		}

		@Override
		public final void ordersuccess() {
			autoLoading = false;
		}

		@Override
		public final void loadFial(int type, String appendText) {
			autoLoading = false;
			// A manual load in progress reports its own errors, so the automatic failure stays
			// silent.
			if (!manualLoading)
				showErrorMsg(appendText, type, false);
			pageLoadCondition.open();
			contentPlayView.setAutoPlay(false);
		}

		@Override
		public final void loadSuccess(int type, String content, Boolean isCanceled) {
			if (!isCanceled) {
				autoLoading = false;
				if (isFinishing())
					pageLoadCondition.open();
				else {
					// Next-page text is appended. If auto-play was stalled behind the indicator,
					// the factory moves on one page.
					if (type == sNextPage) {
						appendContent(content, false);
						if (loadingIndicatorIsShown()
								&& contentPlayView.getAutoPlay()) {
							pageFactory.nextPage();
						}
					} else if (type == sPrePage) {
						insertContent(content, false);
					} else if (type == sNextChapter) {
						// During an automatic load, a next chapter is laid out only if auto-play
						// is waiting behind the indicator.
						if (loadingIndicatorIsShown()
								&& contentPlayView.getAutoPlay()) {
							onLoadPage(mWidthPixels, mHeightPixels, content);
						}
					}
					pageLoadCondition.open();
					hideLoadingIndicator();
				}
			} else
				cancelLoad();
		}

		@Override
		public final void cancelLoad() {
			isCanceled = true;
			autoLoading = false;
			pageLoadCondition.open();
		}

		@Override
		public final void loadChapterComplete() {
			autoLoading = false;
		}
	}

	/**
	 * Reacts to user-started loads: it shows the indicator at the start and clears it through
	 * message 2 when done.
	 */
	final class ManualLoadListener extends LoaderListener {

		private ManualLoadListener() {

		}

		@Override
		public final void preLoad() {
			manualLoading = true;
			showLoadingIndicator();
		}
		
		@Override
		public final void orderFail() {
			manualLoading = false;
		}

		@Override
		public final void orderBook(String order) {
			manualLoading = false;
			contentPlayView.setAutoPlay(false);
			pageLoadCondition.open();
		}

		@Override
		public final void ordersuccess() {
			manualLoading = false;

		}

		@Override
		public final void loadFial(int type, String appendText) {
			manualLoading = false;
			showErrorMsg(appendText, type, false);
			contentPlayView.setAutoPlay(false);
			pageLoadCondition.open();
		}

		@Override
		public final void loadSuccess(int type, String content, Boolean isCanceled) {
			if (!isCanceled) {
				if (isFinishing())
					pageLoadCondition.open();
				else {
					String name = contentLoader.getCurChapterName();// 章节标题名称
					// Posts the chapter title, or the book name when the title is empty, to the
					// menu via message 1.
					mhandler.sendMessage(mhandler.obtainMessage(1,
							TextUtils.isEmpty(name) ? contentLoader
									.getBookName() : name));
					if (type == sNextPage) {
						appendContent(content, true);
						if (contentPlayView.getAutoPlay()) {
							pageFactory.nextPage();
						}
					} else if (type == sPrePage) {
						insertContent(content, true);
					} else if (type == sNextChapter || type == sPreChapter) {
						// A chapter change updates the name in the factory and both bars and
						// replaces the link list before laying out.
						pageFactory.setChapterName(contentLoader.getCurChapterName());
						topBarView.setChapterName(contentLoader.getCurChapterName());
						bottomBarView.setChapterName(contentLoader.getCurChapterName());
						pageFactory.clearLink();
						pageFactory.addLink(contentLoader.getListLink());
						onLoadPage(mWidthPixels, mHeightPixels, content);
					}
					pageLoadCondition.open();
					mhandler.sendEmptyMessage(2);
					manualLoading = false;
				}
			} else
				cancelLoad();
		}

		@Override
		public final void cancelLoad() {
			isCanceled = true;
			manualLoading = false;
			pageLoadCondition.open();

		}

		@Override
		public final void loadChapterComplete() {
			manualLoading = false;

		}

	}

	/**
	 * Loader choice, in order: a downloaded book with an offline copy; a network loader when there
	 * is no path; a network loader for a missing .meb file; epub; .meb; anything else as a local
	 * file.
	 */
	private void initContentLoader() {
		try {
			if (chapter.isDownLoad && GlobalData.ifOffLineBookExists(chapter))
				contentLoader = new OffLineContentLoader(this, chapter);
			else if (TextUtils.isEmpty(chapter.path)) {
				chapter.isDownLoad = false;
				// The network loader is loaded by class name, so this class needs no compile-time
				// link to it.
				contentLoader = (ContentLoader) (ReflectHelper.newInstance(
						"cn.zendarel.book.loader.NetContentLoader", new Class<?>[] {
								Activity.class, ReadChapter.class },
						new Object[] { this, chapter }));
			} else if (!new File(chapter.path).exists()) {// 如果文件在手机上已经被删除

				if (GlobalData.isTheFormatBook(chapter.path, ".meb")) {
					chapter.isDownLoad = false;
					contentLoader = (ContentLoader) (ReflectHelper.newInstance(
							"cn.zendarel.book.loader.NetContentLoader", new Class<?>[] {
									Activity.class, ReadChapter.class },
							new Object[] { this, chapter }));
				} else {
					// A missing non-.meb file ends the screen before listeners are installed.
					ToastUtil.showToast(context, "本地文件不存在，无法阅读");
					finish();
					return;
				}

			} else if (GlobalData.isTheFormatBook(chapter.path, ".epub")) {
				contentLoader = new EpubContentLoader(this, chapter);
			} else if (GlobalData.isTheFormatBook(chapter.path, ".meb")) {
				contentLoader = new OffLineContentLoader(this, chapter);
			} else {
				contentLoader = new LocalContentLoader(this, chapter);
			}

			// Both listeners are installed on every loader built here.
			contentLoader.setManuactionListener(new ManualLoadListener());
			contentLoader.setAutoactionListener(new AutoLoadListener());
			GuideActivity.showGuide(this);

		} catch (Exception e) {
			// Any failure while choosing or building the loader closes the screen.
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		AspLog.v(TAG, "start onNewIntent...");
		
		super.onNewIntent(intent);
		// Replaces the chapter and builds a new loader. The page factory built in
		// setPageSurfaceView is kept.
		chapter = ReadChapter.fromIntent(intent);
		initContentLoader();
		if (contentLoader != null) {
			contentLoader.loadContent();
		}
	}

	private void cancelContentLoad() {
		if (contentLoader != null) {
			contentLoader.cancelLoadContent();
		}
	}

	public BookPageFactory1 getPageFactory() {
		return pageFactory;
	}

	public View getPlayView() {
		return mPlayView;
	}

	public void setReadLayoutBackground(Bitmap filter, int defaultColor) {
		// A background bitmap takes priority; the color is used only when none is given.
		if(filter!=null)
		pageFactory.setBgBitmap(filter);
		else pageFactory.setBackColor(defaultColor);
	}

	public void setReadLayoutFontColor(int fontcolor) {
		pageFactory.setTextColor(fontcolor);
	}

	public void setReadLayoutBottombarFontColor(int bottombarcolor) {
		topBarView.setBottomBarTextColor(bottombarcolor);
		bottomBarView.setBottomBarTextColor(bottombarcolor);
	}

	public void invalidateSurfaceView() {
		// && binds tighter than ||, so this redraws when the view is idle (not touched, no
		// auto-play, animation stopped) or whenever text-select mode is on.
		if (!contentPlayView.istouch && !contentPlayView.getAutoPlay()
				&& contentPlayView.isAnimationStop()||pageFactory.isSelectTextMode()) {
			forceInvalidateSurfaceView();
		}
	}

	public void forceInvalidateSurfaceView() {
		try {
			// Setting the end equal to the start makes the next nextPage call lay out from the
			// current start offset. Any exception is swallowed, leaving the display unchanged.
			pageFactory.m_mbBufEnd = pageFactory.m_mbBufBegin;
			pageFactory.nextPage();

			pageFactory.drawIt(nextCanvas);
			contentPlayView.setBitmaps(nextPageBitmap, nextPageBitmap);

			pageImageView.setImageBitmap(nextPageBitmap);

			contentPlayView.initialTouchPoint();
			contentPlayView.initialCorner();
			contentPlayView.doDrawing();
			contentPlayView.postInvalidate();
		} catch (Exception e) {

		}
	}

	public void invalidateBottomView() {
		topBarView.postInvalidate();
		bottomBarView.postInvalidate();
	}

	public void invalidateSurfaceViewWithoutLayout() {
		if (isUIThread()) {
			// When idle, only the next bitmap is redrawn and shown as both view pages. During a
			// turn, the bitmap matching the drag direction is redrawn.
			if (contentPlayView.isAnimationStop() && !dragging) {
				pageFactory.drawIt(nextCanvas);
				contentPlayView.setBitmaps(nextPageBitmap, nextPageBitmap);
				pageImageView.setImageBitmap(this.nextPageBitmap);
			} else {
				if (!contentPlayView.getIsLeftToRight()) {
					pageFactory.drawIt(nextCanvas);
					pageImageView.setImageBitmap(nextPageBitmap);
				} else {
					pageFactory.drawIt(curCanvas);
					contentPlayView.setBitmaps(curPageBitmap, nextPageBitmap);
					pageImageView.setImageBitmap(curPageBitmap);
				}
			}
			contentPlayView.doDrawing();
			contentPlayView.postInvalidate();
		} else {
			// Off the main thread, the method reposts itself through uiHandler.
			uiHandler.post(new Runnable() {
				public void run() {
					invalidateSurfaceViewWithoutLayout();
				}
			});
		}
	}

	public int getCurrentPageOrder() {
		return pageFactory.getCurrentPageOrder();
	}

	public int getPageStartPosition() {
		// Index 1 of the relative position array for the page's start offset.
		return pageFactory.getRelativePosition(pageFactory.m_mbBufBegin)[1];
	}

	public String getCurPageText() {
		return pageFactory.getCurPageText();
	}

	public void setComplete(boolean completeFlag) {
		pageFactory.setComplete(completeFlag);
		// Message 9 makes MessageHandler2 refresh the menu's progress.
		mhandler.sendEmptyMessage(9);
	}

	public int getPageCount() {
		return pageFactory.getPageCount();
	}

	@Override
	public void showErrorMsg(String content, int imageResId, boolean isTryAgain) {
		// Once the chapter information has loaded, errors become a toast, shown only if the
		// indicator was up. Before that, the base class's full error display is used.
		if (contentLoader.getIfCurrentChapterInfoLoaded()) {
			if (loadingIndicatorIsShown()) {
				hideLoadingIndicator();
				ToastUtil.showToast(context, content);
			}
		} else {
			hideLoadingIndicator();
			super.showErrorMsg(content, imageResId, isTryAgain);
		}
	}

	public Bitmap getNextPageBitmap() {
		return nextPageBitmap;
	}

	public void donextpage() {

		AspLog.v(TAG, "start do nextpage");
		// Draws the current page, then advances. Only at the chapter's last page does it start a
		// load and possibly wait.
		pageFactory.drawIt(curCanvas);
		pageFactory.nextPage();
		if (pageFactory.islastPage()) {
			// The close happens before the load starts, so an earlier open cannot end this wait.
			pageLoadCondition.close();
			if (autoLoading
					&& contentLoader.getTurnPageType() == ContentLoader.sNextType)// 正在自动获取数据
				showLoadingIndicator();
			else {
				// The next-page request runs on a new thread so the loader's work does not run on
				// the caller's thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						contentLoader.setLoadType(1);
						contentLoader.loadNextPage();

					}
				}).start();
			}
			if (manualLoading || autoLoading) {
				// Blocks the calling thread until a load listener opens the condition. Closing it
				// before the load starts discards an open left over from an earlier load, so the
				// wait covers this load only. Only loadFial, loadSuccess, cancelLoad and the manual
				// orderBook open it.
				pageLoadCondition.block();
			}
		}
		// After any wait, the new page, including content appended by the load, goes into
		// nextCanvas.
		pageFactory.drawIt(nextCanvas);
		contentPlayView.setBitmaps(curPageBitmap, nextPageBitmap);

		AspLog.v(TAG, "end do nextpage");
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	
		// The condition reduces to: not dragging, or select mode on. For example, a long press in
		// the middle of a drag turn is ignored unless select mode is on.
		if ((!dragging && !pageFactory.isSelectTextMode())
				|| pageFactory.isSelectTextMode()) {

			// Disables the turn animation and clears the area flags, so the lift after a long
			// press neither turns the page nor opens the menu.
			touchState = STATE_NOANIME;
			contentPlayView.initialTouchPoint();
			contentPlayView.initialCorner();
			leftAreaPressed = false;
			rightAreaPressed = false;
			menuAreaPressed = false;

			pageFactory.doLongClick(e);

		}
	}

	/**
	 * Same reset as a long press, without handing the event to the factory.
	 */
	public void initContentView() {
		touchState = STATE_NOANIME;
		contentPlayView.initialTouchPoint();
		contentPlayView.initialCorner();
		leftAreaPressed = false;
		rightAreaPressed = false;
		menuAreaPressed = false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public boolean isLastChapter() {
		return contentLoader.isLastChapter();
	}

	public boolean isFirstChapter() {

		return contentLoader.isFirstChapter();
	}

	public void initPreParams() {
		netChapterLoaded = false;
		preChapterLoaded = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_GETCHAPTER == requestCode) {
			if (resultCode == RESULT_OK) {
				String chapterName = data.getStringExtra("chaptername");
				int chapterOrder = data.getIntExtra("chapterorder", 0);
				String chapterId = data.getStringExtra("chapterid");
				int offset = data.getIntExtra("offset", 0);
				int pageorder = data.getIntExtra("pageorder", 0);
				// A missing name becomes an empty string. Missing numbers default to 0 before the
				// new chapter is loaded.
				if (null == chapterName)
					chapterName = "";
				chapter.mChapterName = chapterName;
				chapter.chapterOrder = chapterOrder;
				chapter.mChapterId = chapterId;
				chapter.mOffset = offset;
				chapter.mPageOrder = pageorder;
				contentLoader.loadNewChapterContent();
			}
		}
	}

	public void dismissOrderSmsDialog() {
		if (!isUIThread()) {
			uiHandler.post(new Runnable() {
				public void run() {
					dismissOrderSmsDialog();
				}
			});
		}
	}

	public void setWindowBrightness(int systemBrightness) {
		Activity activity = this;

		boolean auto_bright_system = BrightnessUtils
				.getIsSystemBrightnessAuto(this);
		boolean auto_bright_local = BrightnessUtils
				.getIsLocalBrightnessAuto(this);
		// With both auto modes on, -1 tells the window to follow the system brightness.
		if (auto_bright_system && auto_bright_local) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = -1;

			// Walks up to the top parent activity, because a child activity's window attributes
			// may not control the screen.
			while (activity.getParent() != null) {
				activity = activity.getParent();
			}
			activity.getWindow().setAttributes(lp);
		} else {
			// Values 0 to 255 are mapped onto 0 to 1. For example, 128 becomes 128.5 / 255, about
			// 0.504; 255 gives just over 1 and is clamped. Values outside the range leave the
			// window as it is.
			if (systemBrightness >= 0 && systemBrightness <= 255) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness = (float) (systemBrightness + 0.5) / 255;
				if (lp.screenBrightness > 1) {
					lp.screenBrightness = 1.0F;
				}
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				activity.getWindow().setAttributes(lp);
			}
		}
	}

	@Override
	protected void onNetworkAvailable(NetworkInfo netinfo) {

	}

	{
		// The first run comes from the thread started in onResume. Later runs are scheduled on
		// handler, so they run on the main looper.
		CountThreadRunnable = new Runnable() {

			public void run() {
				if (!paused) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Time time = new Time();
							time.setToNow();
							final int hour = time.hour;
							final int minute = time.minute;
							String timeStr = "";
							ContentResolver cv = getContentResolver();
							boolean mIs24HourFormat = DateFormat
									.is24HourFormat(ReadActivity.this);
							String strTimeFormat = SystemSettingUtil.getString(
									cv, Settings.System.TIME_12_24, null);
							// The 24-hour form is used if either the system format check or the
							// stored setting says 24. Minutes are padded, so 9 h 5 min becomes
							// 9:05.
							if (mIs24HourFormat
									|| (strTimeFormat != null && strTimeFormat
											.equals("24"))) {
								timeStr = hour + ":"
										+ (minute >= 10 ? minute : "0"
												+ minute);
							} else {
								// The 12-hour pattern has no AM/PM marker. For example, 21:05
								// shows as 9:05.
								Date date = new Date(System.currentTimeMillis());
								SimpleDateFormat timeFormat = new SimpleDateFormat(
										"h:mm");
								timeStr = timeFormat.format(date);
							}
							topBarView.setTime(timeStr);
							topBarView.invalidate();
							bottomBarView.setTime(timeStr);
							bottomBarView.invalidate();
						}
					});
					// 在下一个整分钟再次刷新时间
					long time = SystemClock.uptimeMillis();
					// For example, at uptime 125000 ms the next run is at 125000 + 60000 - 5000 =
					// 180000.
					handler.postAtTime(this, time + 60000 - time % 60000);
				}
			}

		};
	}

	@Override
	public void showLoadingIndicator() {

		// Off the main thread, the method reposts itself through mhandler and returns, because
		// views can only be changed on the main thread.
		if (!isUIThread()) {
			mhandler.post(new Runnable() {
				@Override
				public void run() {
					showLoadingIndicator();
				}
			});
			return;
		}
		ensureLoadingIndicatorView();

		View indicatorView = getLoadingIndicatorView();
		if (indicatorView != null) {
			indicatorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void overrideIndicatorLayout(ViewStub indicatorStub) {
		if (indicatorStub != null) {
			// ViewStub.inflate needs a parent, so an unattached stub is first added to the frame
			// view.
			if (indicatorStub.getParent() == null) {
				mFrameView.addView(indicatorStub);
			}
			indicatorStub.setLayoutResource(R.layout.reader_read_loading_page);
			indicatorStub.inflate();
		}
	}

	public ReadChapter getCurChapterInfo() {
		// Returns null before a loader exists, or after onDestroy has cleared it.
		return contentLoader != null ? contentLoader.getCurChapterInfo() : null;
	}

}
