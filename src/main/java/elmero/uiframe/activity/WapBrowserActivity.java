/*
 * Shows a web page in a WapWebView, along with a stack of extra WebView windows, a small pool of
 * idle WebViews for reuse, a top progress strip and a full-content loading layer. The launch
 * intent carries the content URL and, optionally, a decorator class. onCreate builds the decorator
 * by reflection, and every WebView passes through setWebView so that the decorator, or a
 * DefaultBrowserDecorator, installs its clients, settings and JavaScript bridges. Loading starts
 * in onPostCreate or onNetworkAvailable through loadContentUrl, which the contentLoaded flag gates
 * until doRefresh clears it. Most view changes are Runnables that run inline on the UI thread and
 * are otherwise posted with runOnUiThread.
 */
package elmero.uiframe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

import elmero.loader.dataloader.DataLoader;
import elmero.proguard.IProguard;
import elmero.uiframe.R;
import elmero.uiframe.baseactivity.AbstractBrowserActivity;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.JSHtmlSource;
import elmero.uiframe.util.JSUtil;
import elmero.uiframe.webview.JSAutoJump;
import elmero.uiframe.webview.UploadHandler;
import elmero.uiframe.webview.WapWebChromeClient;
import elmero.uiframe.webview.WapWebView;
import elmero.uiframe.webview.WapWebViewClient;
import elmero.uiframe.widget.NormalTitleBar;
import elmero.uiframe.widget.PullRefreshLayout;
import elmero.util.AspLog;
import elmero.util.BugfixUtil;
import elmero.util.FileUtil;
import elmero.util.NetworkManager;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

public class WapBrowserActivity extends AbstractBrowserActivity {
	
	/**
	 * Set only in onPostCreate, when this activity runs as a child of a TitleBarActivity whose own
	 * title bar is hidden; while it is null, every title-bar method below falls through to the
	 * superclass.
	 */
	private NormalTitleBar titleBar;
	
	/**
	 * Bit flags for showLoading and hideLoading: CONTENT drives loadingDroidView and PROGRESS
	 * drives the top strip; BOTH is 0x03, so one call can switch both layers.
	 */
	public final static int FLAG_LOADING_CONTENT = 0x01;
	public final static int FLAG_LOADING_PROGRESS = 0x02;
	public final static int FLAG_LOADING_BOTH = FLAG_LOADING_CONTENT | FLAG_LOADING_PROGRESS;
	private final static String TAG = "WapBrowserActivity";

	/**
	 * The WapWebView inflated with R.id.webview. This field keeps pointing at it after
	 * replaceWebViewInUI moves that id to another view, so findViewById(R.id.webview) gives the
	 * view now shown while this field gives the first one.
	 */
	private WapWebView webView;
	private PullRefreshLayout.RefreshListener refreshListener;
	private PullRefreshLayout pullRefreshLayout;
	/**
	 * Parent of the first WebView; createWebView adds new views here at index 0, behind the child
	 * already shown.
	 */
	private ViewGroup webViewContainer;
	
	private View loadingDroidView;
	private View loadingProgressView;
	private ProgressBar progressBar;
	/**
	 * Windows in display order, with the last element the one shown; it stays empty until
	 * replaceWebView is first called, and replacing with the first webView resets it to that one
	 * view.
	 */
	private List<WebView> windowStack = new ArrayList<WebView>();
	/**
	 * Idle WebViews that createWebView reuses; addRecyler adds only while the size is 2 or less,
	 * so the pool holds at most three.
	 */
	private List<WebView> recycledWebViews = new ArrayList<WebView>();
	private ProgressBarAnimator progressRunnable;
	
	/**
	 * True from doRefreshBackground until RefreshListenerDelegate.onRefreshComplete clears it.
	 */
	private boolean backgroundRefresh;
	/**
	 * Gate for loadContentUrl: it is set once a load starts and is cleared by onPostCreate and
	 * doRefresh.
	 */
	private boolean contentLoaded = false;
	private Handler handler;
	/**
	 * Width fraction of the progress strip. ProgressBarAnimator grows it from 0 toward 0.1,
	 * showLoading resets it to 0, and updateProgress pins it at 0.1 so the animator stops.
	 */
	private float progress = 0;
	private UploadHandler uploadHandler = null;
	
	private AbsWapBrowserDecorator decorator = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is added so the call also works from a Context that is not an
	 * Activity.
	 */
	public static void launchWithMe(Context context, String url, Class<? extends AbsWapBrowserDecorator> decorator, Bundle intentBundle) {
		context.startActivity(
				getLaunchMeIntent(context, url, decorator, intentBundle)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * 可以设置装饰器插件
	 */
	public static Intent getLaunchMeIntent(Context context, String url, Class<? extends AbsWapBrowserDecorator> decorator, Bundle intentBundle) {
		// The caller's bundle is reused and receives the decorator class; a new Bundle is made
		// only when a decorator is given and no bundle was passed.
		Bundle extrasBundle = intentBundle;

		if (decorator != null) {
			if (intentBundle == null) {
				extrasBundle = new Bundle();
			}
			IntentUtil.setWapBrowserDecorator(extrasBundle, decorator);
		}
		
		return getLaunchMeIntent(context, url, extrasBundle);
	}
	
	/**
	 * Builds the explicit intent. When the app meta-data flag http.url.add.params is true, the URL
	 * contains mgfv=1 and its requestid query value is not empty, the code appends ms=<current
	 * millis> and md=<16-character digest of a key built from requestid and that timestamp>. Any
	 * exception is swallowed, so the URL can go out without these parameters.
	 */
	public static Intent getLaunchMeIntent(Context context, String url, Bundle cfg) {
		final Intent intent = new Intent(context, WapBrowserActivity.class);

		Bundle mBundle = Utils.getMetaData(context.getApplicationContext());
		boolean mAddParams = false;
		if (mBundle != null) {
			mAddParams = mBundle.getBoolean("http.url.add.params", false);
		}

		if (mAddParams && url != null && url.contains("mgfv=1")) {
			try {
				String requestid = Utils.getQueryParameter(Uri.parse(url), "requestid");
				if (!TextUtils.isEmpty(requestid)) {
					long timeStamp = System.currentTimeMillis();
					String key = new StringBuilder("SampleApp").append("#").append(requestid)
							.append("SALT_PLACEHOLDER").append(timeStamp).toString();
					// Takes characters 8 through 23 of the digest string, 16 characters in all,
					// and the same timestamp goes into ms so that both values match.
					String mm = Utils.getMD5(key).substring(8, 24);
					url = new StringBuilder(url).append("&ms=").append(timeStamp).toString();
					url = new StringBuilder(url).append("&md=").append(mm).toString();
				}
			} catch (Exception e) {
			}
		}
		
		IntentUtil.setContentUrl(intent, url);
		// A null cfg becomes an empty Bundle, so the intent always has an extras bundle.
		intent.putExtras(cfg != null ? cfg : new Bundle());
	
		return intent;
	}
	
	public AbsWapBrowserDecorator getDecorator() {
		return decorator;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is read by reflection so this runs even where the field does not exist. When it
		// is present, the flag is set on the root activity's window, which is the top parent when
		// this activity is embedded, before super.onCreate and setContentView, since hardware
		// acceleration has to be on before the window's views are created.
		Object hardwareFlag =  ReflectHelper.getStaticFieldValue("android.view.WindowManager$LayoutParams", "FLAG_HARDWARE_ACCELERATED");
		if (hardwareFlag != null && hardwareFlag instanceof Integer) {
			int flagValue = ((Integer) hardwareFlag).intValue();
			
			final Activity rootActivity = Utils.getRootActivity(this);
			rootActivity.getWindow().setFlags(flagValue, flagValue);
		}
		
		super.onCreate(savedInstanceState);
		
		BugfixUtil.Android44Later.restoreDensity(this);
		
		final Window window = getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final Intent intent = getIntent();
		
		// -1 means no layout override was passed in the intent.
		final int layout = IntentUtil.getLayoutID(intent);
		if (layout != -1) {
			setContentView(layout);
		} else {
			setContentView(R.layout.uif_wapbrowser_layout);
		}
		
		// The decorator is created through its (WapBrowserActivity) constructor. It has to exist
		// before setWebView and RefreshListenerDelegate below, because both of them consult it.
		final Class<?> decoratorClass = IntentUtil.getWapBrowserDecorator(intent);
		if (decoratorClass != null) {
			decorator = (AbsWapBrowserDecorator) ReflectHelper.newInstance(decoratorClass, 
					new Class<?>[]{WapBrowserActivity.class},
					new Object[]{this});
		}
		
		if (decorator != null) {
			decorator.onActivityCreate();
		}
		
		// Walks up from the parent of the webview to the nearest PullRefreshLayout ancestor; when
		// none is found, pullRefreshLayout stays null and no refresh listener is installed.
		ViewParent contentParent = findViewById(R.id.webview).getParent();
		ViewParent pullContainer = contentParent;
		while (pullContainer != null) {
			if (pullContainer instanceof PullRefreshLayout) {
				break;
			}
			pullContainer = pullContainer.getParent();
		}
		pullRefreshLayout = (pullContainer instanceof PullRefreshLayout) ? (PullRefreshLayout) pullContainer : null;
		if (pullRefreshLayout != null) {
			refreshListener = new RefreshListenerDelegate();
			pullRefreshLayout.setRefreshListener(refreshListener);
		}

		DataLoader loader = DataLoader.getDefault(this);
		loader.closeAllConnections();
		
		// Main-looper handler that schedules ProgressBarAnimator ticks.
		handler = new Handler(getMainLooper());
		progressRunnable = new ProgressBarAnimator();

		webView = (WapWebView) findViewById(R.id.webview);
		webViewContainer = (ViewGroup) webView.getParent();
		
		// A title from the intent is preset as the received title, so onResume can write it back
		// to the intent even before the page reports one.
		final String title = IntentUtil.getTitleText(intent);
		if (!TextUtils.isEmpty(title)) {
			webView.setReceivedTitle(title);
		}

		loadingDroidView = findViewById(R.id.loadingdroid);
		loadingProgressView = findViewById(R.id.loadingprogress);
		progressBar = (ProgressBar) loadingProgressView.findViewById(R.id.progress_loading);
		// Installs clients, settings and bridges on the first view, through the decorator or a
		// default one.
		setWebView(webView);
		
		isChild();	
	}
	
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// 首先检查是否init一个titlebar
		final View simpletitlebar = findViewById(R.id.simpletitlebar);
		// The local title bar is made only when the layout has simpletitlebar, this activity is
		// hosted as a child, and the root TitleBarActivity is not showing its own bar.
		if (simpletitlebar != null && isChild()) {
			final Activity activity = Utils.getRootActivity(this);
			boolean withTitleBarActivity = (activity instanceof TitleBarActivity);
			if (withTitleBarActivity) {
				final TitleBarActivity titleBarActivity = (TitleBarActivity) activity;
				if (!titleBarActivity.titleBarIsShown()) {
					titleBar = new NormalTitleBar(this, (ViewGroup)simpletitlebar);
					titleBar.getTitleBar().setBackgroundResource(R.drawable.uif_titlebar_bgcolor);
					
					this.showTitleBar();
				}
			}
		}
		
		// Loads at once unless NetworkManager.isCMCCNetwork is true and no network is available;
		// in that case loading waits for a later onNetworkAvailable call. contentLoaded is cleared
		// first so loadContentUrl does not return early.
		final boolean isCmccNetwork = NetworkManager.isCMCCNetwork(this);
		if (!isCmccNetwork || isNetworkAvailable()) {
			AspLog.i(TAG, "detected Networkavailable,call onNetworkAvailable directly!");
			contentLoaded = false;
			onNetworkAvailable(null);
		}
	}
	
	@Override
	public boolean titleBarIsShown() {
		boolean isShown = false;
		if (titleBar != null) {
			final View titleBarView = titleBar.getTitleBar();
			isShown = titleBarView != null && titleBarView.getVisibility() == View.VISIBLE;
		} else {
			isShown = super.titleBarIsShown();
		}
		
		return isShown;
	}

	@Override
	public void showTitleBar() {
		if (titleBar != null) {
			final View titleBarView = titleBar.getTitleBar();
			if (titleBarView != null) {
				titleBarView.setVisibility(View.VISIBLE);
			}
		} else {
			super.showTitleBar();
		}
	}

	@Override
	public ITitleBar getTitleBar() {
		return titleBar != null ? titleBar : super.getTitleBar();
	}

	@Override
	public void hideTitleBar() {
		if (titleBar != null) {
			final View titleBarView = titleBar.getTitleBar();
			if (titleBarView != null) {
				titleBarView.setVisibility(View.GONE);
			}
		} else {
			super.hideTitleBar();
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		if (titleBar != null) {
			titleBar.setTitleText(title != null ? title.toString() : "");
		} else {
			super.setTitle(title);
		}
	}

	@Override
	public void setTitleBarText(CharSequence text) {
		if (titleBar != null) {
			titleBar.setTitleText(text != null ? text.toString() : "");
		} else {
			super.setTitleBarText(text);
		}
	}

	@Override
	protected void onNetworkAvailable(NetworkInfo networkInfo) {
		if (!contentLoaded) {
			updateProxyConfig();
			
			loadContentUrl();
		}
	}
	
	@Override
	protected void onResume() {
		AspLog.w(TAG, "onResume...");
		
		if (decorator != null) {
			decorator.onActivityResume();
		}
		
		// Resumes the window on top of windowStack or, when the stack is empty, the view that
		// holds R.id.webview now; its received title is copied into the intent so that later reads
		// of the intent title match the page.
		WebView webView = (WebView) findViewById(R.id.webview);
		int windowSize = windowStack.size();
		if (windowSize > 0) {
			webView = windowStack.get(windowSize - 1);
		}
		
		ReflectHelper.callMethod(webView, "onResume", null, null);

		String webTitle = null;
		if (webView instanceof WapWebView) {
			webTitle = ((WapWebView) webView).getReceivedTitle();
		}
		
		if (!TextUtils.isEmpty(webTitle)) {
			IntentUtil.setTitleText(getIntent(), webTitle);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		AspLog.w(TAG, "onPause...");
		
		if (decorator != null) {
			decorator.onActivityPause();
		}
		
		// Runs only when WebView has a no-argument onPause, checked by reflection. It then pauses
		// every stacked and pooled view as well as the view shown now.
		if (ReflectHelper.methodSupported(WebView.class.getName(), "onPause", null)) {
			WebView webView = (WebView) findViewById(R.id.webview);
			for (WebView aChild : windowStack) {
				ReflectHelper.callMethod(aChild, "onPause", null, null);
			}
			
			for (WebView aChild : recycledWebViews) {
				ReflectHelper.callMethod(aChild, "onPause", null, null);
			}

			ReflectHelper.callMethod(webView, "onPause", null, null);
		}

		// hide soft input if it exists
		View currentFocus = getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (currentFocus != null && imm != null) {
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		AspLog.w(TAG, "onDestroy...");
		
		// send a result data to Root when current activity is destroying, pass "" to clear config
		setResult(RESULT_OK, new Intent().setAction(""));
		
		// WebViews are destroyed before the decorator's destroy hook runs.
		destroyWebViews();

		if (decorator != null) {
			decorator.onActivityDestroy();
		}
		
		super.onDestroy();
	}

	/**
	 * Destroys the view shown now, then each stacked view, removing each one from the pool so the
	 * last loop does not destroy it again, and then what is left in the pool. The first exception
	 * is logged and ends the rest of the cleanup.
	 */
	private void destroyWebViews() {
		try {
			WebView mainWebView = (WebView) findViewById(R.id.webview);
			if (mainWebView != null) {
				mainWebView.stopLoading();
				mainWebView.clearCache(false);
				mainWebView.destroy();
			}
			
			for (WebView aChild : windowStack) {
				aChild.stopLoading();
				aChild.clearCache(false);
				aChild.destroy();
				
				recycledWebViews.remove(aChild);
			}
			for (WebView aChild : recycledWebViews) {
				aChild.stopLoading();
				aChild.clearCache(false);
				aChild.destroy();
			}
			
		} catch (Exception e) {
			AspLog.e(TAG, "freeAllWebViews error, reason=" + e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// The decorator sees every result first; request code 1000 then goes to the upload handler
		// when one is set, and all other results go to the superclass.
		if(decorator != null) {
			decorator.onActivityResult(requestCode, resultCode, resultData);	
		}
		// file upload
		if (requestCode == 1000 && uploadHandler != null) {
			uploadHandler.onResult(resultCode, resultData);
		} else {
			super.onActivityResult(requestCode, resultCode, resultData);
		}

	}
	
	public void setUploadHandler(UploadHandler uploadHandler) {
		this.uploadHandler = uploadHandler;
	}
	
	public UploadHandler getUploadHandler() {
		return uploadHandler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with stacked windows takes these steps in order: leave fullscreen video on the top
		// WapWebView, then go back in its history, then pop it and show the window below. Without
		// a stack it goes back in the history of the first webView. In every other case it falls
		// through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final int windowSize = windowStack.size();
			if (windowSize > 0) {
				hideErrorMsg();
				
				hideLoading(FLAG_LOADING_PROGRESS);
				
				final WebView top = windowStack.get(windowSize - 1);
				if (top instanceof WapWebView) {
					final WapWebChromeClient webChromeClient = ((WapWebView) top).getWebChromeClient_2();
					if (webChromeClient != null && webChromeClient.isVideoFullscreen()) {
						webChromeClient.toggleScreen();
						return true;
					} else if (top.canGoBack()) {
						top.goBack();
						return true;
					}
				}
				
				// 返回上一级页面
				final WebView removeWindow = windowStack.remove(windowSize - 1);
				if (windowStack.size() > 0) {
					// The window below is also removed here because replaceWebViewInUI appends it
					// again; without this step it would appear twice in the stack.
					final WebView aChild = windowStack.remove(windowStack.size() - 1);
					replaceWebView(aChild);
					
					String webTitle = null;
					if (aChild instanceof WapWebView) {
						webTitle = ((WapWebView) aChild).getReceivedTitle();
					}
					webTitle = (webTitle == null) ? "" : webTitle;
					IntentUtil.setTitleText(getIntent(), webTitle);
					setTitleBarText(webTitle);
					
					// onKeyDown runs on the UI thread, so replaceWebView has already detached the
					// popped view; it is destroyed only if it is not the first webView and has no
					// parent.
					if (removeWindow != webView && removeWindow.getParent() == null) {
						removeWindow.clearCache(false);
						removeWindow.destroy();
					}
					
					return true;
				}
			} 
			else if (webView != null && webView.canGoBack()) {
				webView.goBack();
				
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Simulated progress before real progress arrives. Every 150 ms it adds (elapsed ms / 150) ×
	 * 0.0016666668, so the steps grow in a straight line. Ticks at 0, 150 and 300 ms add about
	 * 0.0017, 0.0017 and 0.0033. Near tick 11, about 1.6 s in, the total passes 0.1 and the value
	 * is clamped there.
	 */
	final class ProgressBarAnimator implements Runnable {
		private WapBrowserActivity activity = WapBrowserActivity.this;
		private long startTime = System.currentTimeMillis();
		
		@Override
		public final void run() {
			if (activity.progress == 0.0f) {
				startTime = System.currentTimeMillis();
			}
			
			long diffTime = System.currentTimeMillis() - startTime;
			if (activity.progress < 0.1f) {
				activity.progress += (diffTime > 0.0f) ?  ((float) diffTime/150.0f) * 0.0016666668f : 0.0016666668f;
			}
			
			// Rescheduling stops once 0.1 is reached or hideLoading has set the strip to GONE.
			if (activity.progress >= 0.1f || activity.loadingProgressView.getVisibility() == View.GONE) {
				activity.progress= 0.1f;
				activity.handler.removeCallbacks(activity.progressRunnable);
			} else {
				activity.handler.postDelayed(activity.progressRunnable, 150);
			}
			
			// The bar width is the fraction times the measured strip width; for example, 0.05 ×
			// 720 px gives a 36 px bar.
			activity.progressBar.getLayoutParams().width = (int) (activity.progress * activity.loadingProgressView.getMeasuredWidth());
			activity.loadingProgressView.setVisibility(View.VISIBLE);
			activity.loadingProgressView.requestLayout();
		}
	}
	
	/**
	 * Fallback pull handler, used when the decorator supplies none; a pull starts
	 * doRefreshBackground on the activity.
	 */
	static final class DefaultPullRefreshHandler extends AbstractPullRefreshHandler {
		private WapBrowserActivity activity;
		
		DefaultPullRefreshHandler(WapBrowserActivity activity) {
			this.activity = activity;
		}
		
		@Override
		protected final PullRefreshLayout getPullRefreshLayout() {
			return activity.getPullRefreshLayout();
		}

		@Override
		protected final void doRefreshBackground() {
			activity.doRefreshBackground();
		}	
	}
	
	static final class DownloadStartListener implements DownloadListener {
		private WapBrowserActivity activity;
		private WapWebViewClient client;
		
		/**
		 * Keeps the client that was made for the same WebView, so a download can set that client's
		 * downloading flag.
		 */
		DownloadStartListener(WapBrowserActivity activity, WapWebViewClient client) {
			this.activity = activity;
			this.client = client;
		}
		
		@Override
		public final void onDownloadStart(String url, final String userAgent,
				final String contentDisposition, final String mimeType, 
				final long contentLength) {
			// The client is marked as downloading before the URL check, so the flag is set even
			// when the download is dropped below.
			client.setDownloading(true);
			
			String baseFileName = null;
			final boolean contentDispisition = 
					contentDisposition != null 
					&& contentDisposition.regionMatches(true, 0, "attachment", 0, 10);
			if (!contentDispisition) {
				baseFileName = Utils.getAttachmentFilename(contentDisposition);
				if (TextUtils.isEmpty(baseFileName)) {
					baseFileName = FileUtil.getFileNameFromUrl(url);
				}
			}
			
			if (!Utils.isUrlString(url)) {
				return;
			}
			
			// Tries the configured AbstractDownloadManager first, then the decorator's
			// startDownload; when neither exists, only a warning is logged.
			final AbstractDownloadManager downloadManager = AbstractDownloadManager.getInstance(activity);
			if (downloadManager != null) {
				downloadManager.startDownload(url, userAgent, 
						contentDisposition, mimeType, contentLength);
			} else if (activity.decorator != null) {
				activity.decorator.startDownload(url, userAgent, 
						contentDisposition, mimeType, contentLength);
			} else {
				final String errorTip = new StringBuilder()
			            .append("onDownloadStartNoStream").append(" error")
			            .append(", ")
			            .append("'download.manager.class'")
			            .append(" ")
			            .append("not defined")
			            .toString();
				AspLog.w(TAG, errorTip);
			}
		}
	}
	
	/**
	 * Used when the intent names no decorator, and a base class to extend for one that keeps the
	 * standard WebView setup.
	 */
	public static class DefaultBrowserDecorator extends AbsWapBrowserDecorator {
		public DefaultBrowserDecorator(WapBrowserActivity activity) {
			super(activity);
		}
		
		protected WapWebViewClient createWebClient(WapBrowserActivity mActivity) {
			return new WapWebViewClient(mActivity);
		}

		protected WapWebChromeClient createWebChromeClient(WapBrowserActivity mActivity) {
			return new WapWebChromeClient(mActivity);
		}
		
		@Override
		protected void onPrepareWebView(WebView webView) {
			super.onPrepareWebView(webView);
			
			final WapBrowserActivity activity = getActivity();
			final WapWebViewClient client = createWebClient(activity);
			final WapWebChromeClient webChromeClient = createWebChromeClient(activity);

			webView.setDownloadListener(new DownloadStartListener(activity, client)); // 开始下载

			webView.setWebViewClient(client);
			webView.setWebChromeClient(webChromeClient);
			webView.setVerticalScrollBarEnabled(true);

			ReflectHelper.callMethod(webView, "setScrollbarFadingEnabled",
					new Class<?>[] { boolean.class },
					new Object[] { Boolean.valueOf(true) });
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			WebSettings webviewSettings = webView.getSettings();

			webviewSettings.setJavaScriptEnabled(true);
			// Removes the interface that some older Android versions add to every WebView by
			// themselves.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webviewSettings.setSavePassword(false);
			webviewSettings.setSaveFormData(false);
			webviewSettings.setNeedInitialFocus(false);

			webviewSettings.setBuiltInZoomControls(false);
			webviewSettings.setSupportZoom(false);
			webviewSettings.setBlockNetworkImage(false);

			// support web storage api
			webviewSettings.setAppCacheEnabled(true);
			webviewSettings.setDatabaseEnabled(true);
			webviewSettings.setDomStorageEnabled(true);

			// 64 × 1024 × 1024 bytes.
			long quota = 67108864L; // 64M
			webviewSettings.setAppCacheMaxSize(quota);
			// The app cache and database files go into app-private directories returned by getDir.
			webviewSettings.setAppCachePath(activity
					.getDir("appcache", Context.MODE_PRIVATE).getPath());
			webviewSettings.setDatabasePath(activity
					.getDir("databases", Context.MODE_PRIVATE).getPath());

			// The jslog bridge is present only while logging is on.
			if (AspLog.isPrintLog) {
				webView.removeJavascriptInterface("jslog");
				webView.addJavascriptInterface(new JSHtmlSource(), "jslog");
			}
			
			// Each bridge is removed before it is added, because setWebView also runs again on
			// reused WebViews from the pool, and the name must bind to the new object.
			webView.removeJavascriptInterface("jsutil");
			webView.addJavascriptInterface(new JSUtil(activity, webView), "jsutil");
			
			if (usingJsAutoJump()) {
				webView.removeJavascriptInterface("jsjump");
				webView.addJavascriptInterface(new JSAutoJump(this.getActivity(), webView), "jsjump");
			}
		}
		
		@Override
		protected void onActivityResume() {
			super.onActivityResume();
			
			// Sends the show state on resume and the hide state on pause through
			// IntentUtil.sendFloatWindownState.
			IntentUtil.sendFloatWindownState(getActivity(), "ACTION_show_float_windown_view");
		}
		
		@Override
		protected void onActivityPause() {
			super.onActivityPause();
			
			IntentUtil.sendFloatWindownState(getActivity(), "ACTION_hide_float_windown_view");
		}
	}
	
	/**
	 * Forwards pull-to-refresh events to the decorator's handler or to DefaultPullRefreshHandler;
	 * the handler is chosen once, when the delegate is built.
	 */
	final class RefreshListenerDelegate implements PullRefreshLayout.RefreshListener {
		private AbstractPullRefreshHandler handler;
		private WapBrowserActivity activity = WapBrowserActivity.this;

		RefreshListenerDelegate() {
			if (activity.decorator != null) {
				handler = activity.decorator.createPullRefreshHandler(WapBrowserActivity.this); 
			}
			
			if (handler == null) {
				handler = new DefaultPullRefreshHandler(WapBrowserActivity.this);
			}
		}
		
		@Override
		public final void dragDown(final int progress) {
			handler.dragDown(progress);
		}
		
		@Override
		public final void dragUp(final int progress) {
			handler.dragUp(progress);
		}
		
		@Override
		public final void onRefresh(PullRefreshLayout layout) {
			handler.onRefresh(layout);
		}
		
		@Override
		public final void onRefreshComplete(boolean allLoaded) {
			// Clears the background-refresh flag before the handler finishes the refresh.
			activity.setBackgroundRefresh(false);
			handler.onRefreshComplete(allLoaded);
		}
	}
	
	/**
	 * Extension points with defaults that do nothing. A subclass must keep a public
	 * (WapBrowserActivity) constructor, because onCreate creates it by reflection with that
	 * signature. The base onPrepareWebView and the create methods here install nothing, so a
	 * decorator that needs the standard clients should extend DefaultBrowserDecorator.
	 */
	public static abstract class AbsWapBrowserDecorator implements IProguard.ProtectClassAndConstruct {
		private WapBrowserActivity activity;
		
		public AbsWapBrowserDecorator(WapBrowserActivity activity) {
			this.activity = activity;
		}
		
		public WapBrowserActivity getActivity() {
			return activity;
		}
		
		/**
		 * 是否启用js自动跳转方式
		 * @return true 启用
		 * 		   false 未启用
		 */
		protected boolean usingJsAutoJump() {
			return false;
		}
		
		protected WapWebViewClient createWebClient(WapBrowserActivity mActivity) {
			return null;
		}

		protected WapWebChromeClient createWebChromeClient(WapBrowserActivity mActivity) {
			return null;
		}
		
		protected AbstractPullRefreshHandler createPullRefreshHandler(WapBrowserActivity mActivity) {
			return null;
		}
		
		protected void onPrepareWebView(WebView webView) {
		}
		
		public boolean openWithNewWindow(WebView thisView, String url) {
			return true;
		}
		
		protected void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
			
		}
		
		/**
		 * The lifecycle hooks record millisecond timestamps in the __act_* fields, so an override
		 * keeps them only when it calls super.
		 */
		protected void onActivityCreate() {
			__act_create_time = System.currentTimeMillis();
		}
		
		protected void onActivityResume() {
			__act_resume_time = System.currentTimeMillis();
		}
		
		protected void onActivityPause() {
			__act_pause_time = System.currentTimeMillis();
		}
		
		protected void onActivityDestroy() {
			__act_destroy_time = System.currentTimeMillis();
		}
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		/**
		 * Zero until the matching hook has run.
		 */
		protected long __act_create_time = 0;
		protected long __act_resume_time = 0;
		protected long __act_pause_time = 0;
		protected long __act_destroy_time = 0;
	}

	/**
	 * With no decorator, each call makes a new DefaultBrowserDecorator that is not stored, so
	 * getDecorator still returns null.
	 */
	public void setWebView(WapWebView aChild) {
		final AbsWapBrowserDecorator current = this.decorator;
		(current == null ? new DefaultBrowserDecorator(this) : current).onPrepareWebView(aChild);
	}

	public WebView getLoadingWebView() {
		synchronized (this) {
			return loadingWebView;
		}
	}

	/**
	 * Records aChild as the loading view under the lock, then shows the chosen layers; for the
	 * strip it resets progress to 0 and removes pending ticks before posting, so only one animator
	 * chain runs.
	 */
	public void showLoading(WebView aChild, final int flags) {
		synchronized (this) {
			this.loadingWebView = aChild;
		}

		final WapBrowserActivity activity = WapBrowserActivity.this;
		Runnable task = new Runnable() {
			@Override
			public final void run() {
				// main content layer anim
				if ((flags & FLAG_LOADING_CONTENT) != 0) {
					activity.loadingDroidView.setVisibility(View.VISIBLE);
				}
				
				// top progress layer anim
				if ((flags & FLAG_LOADING_PROGRESS) != 0) {
					activity.loadingProgressView.setVisibility(View.VISIBLE);
					activity.progress = 0f;
					activity.handler.removeCallbacks(activity.progressRunnable);
					activity.handler.post(activity.progressRunnable);
				}
			}
		};
		
		if (isUIThread()) {
			task.run();
		} else {
			runOnUiThread(task);
		}
	}

	/**
	 * Cancels the animator before hiding the strip, so it is not scheduled again.
	 */
	public void hideLoading(final int flags) {
		final WapBrowserActivity activity = WapBrowserActivity.this;
		Runnable task = new Runnable() {
			@Override
			public final void run() {
				// top progress layer anim
				if ((flags & FLAG_LOADING_PROGRESS) != 0) {
					activity.handler.removeCallbacks(activity.progressRunnable);
					activity.loadingProgressView.setVisibility(View.GONE);
				}
				
				if ((flags & FLAG_LOADING_CONTENT) != 0) {
					activity.loadingDroidView.setVisibility(View.GONE);
				}
			}
		};
		
		if (isUIThread()) {
			task.run();
		} else {
			runOnUiThread(task);
		}
	}

	public PullRefreshLayout.RefreshListener getRefreshListener() {
		return refreshListener;
	}

	private WebView loadingWebView;
	/**
	 * Takes the URL from the intent extra, or else from the intent data, and needs it to contain
	 * "://"; otherwise it shows text_urlerror with code -200. A view that already has a URL is
	 * stopped, cleared and reloaded; a fresh view gets its first load through loadUrlWithHeaders.
	 */
	private void loadContentUrl() {
		if (contentLoaded) {
			return;
		}

		final Intent intent = getIntent();
		String strContentUrl = IntentUtil.getContentUrl(intent);
		if (strContentUrl == null) {
			strContentUrl = intent.getDataString();
		}
		
		if (strContentUrl != null && strContentUrl.contains("://")) {
			final String url = strContentUrl;
			AspLog.w(TAG, "onLoginSuccess url = " + url);
			hideLoadingIndicator();
			hideErrorMsg();
			
			final WebView foregroundWebView = (WebView) findViewById(R.id.webview);
			
			if (foregroundWebView.getUrl() != null) {
				// 正在加载、加载错误、加载超时需要调用stopLoading
				hideLoading(FLAG_LOADING_BOTH);
				showLoading(webView, FLAG_LOADING_BOTH);

				foregroundWebView.stopLoading();
				foregroundWebView.setNetworkAvailable(true);
				clearWebView(foregroundWebView);
				foregroundWebView.clearHistory();
				foregroundWebView.reload();
			} else {
				showLoading(webView, FLAG_LOADING_BOTH);
				foregroundWebView.setNetworkAvailable(true);
				loadUrlWithHeaders(foregroundWebView, url);
			}

			// Set once the load has been started, not when it finishes, since the loads above are
			// asynchronous.
			contentLoaded = true;
		} else {
			AspLog.e(TAG, "urlerror url=" + strContentUrl);
			final String text = getString(R.string.text_urlerror);
			showErrorMsg(text, -200, false);
		}
	}

	/**
	 * Scans a copy of the stack from the bottom and returns the first window whose current URL
	 * equals url exactly; it returns null for a null url or when nothing matches.
	 */
	public WebView getWebView(String url) {
		WebView retWebView = null;
		if (url != null) {
			final CopyOnWriteArrayList<WebView> windowStackCopy = 
						new CopyOnWriteArrayList<WebView>(windowStack);
			for (final WebView aChild : windowStackCopy) {
				if (url.equals(aChild.getUrl())) {
					retWebView = aChild;
					break;
				}
			}
		}
		
		return retWebView;
	}

	public boolean isLoadingWebView(WebView mWebView) {
		return (loadingWebView == mWebView);
	}
	
	public boolean isForegroundWebView(WebView mWebView) {
		// Compares against whichever view holds R.id.webview now, not the webView field.
		final WebView mForegroundWebView = (WebView) findViewById(R.id.webview);
		return (mForegroundWebView == mWebView);
	}
	
	/**
	 * Reuses the oldest pooled view, index 0, or makes a new one. A reused view has its id cleared
	 * so findViewById(R.id.webview) cannot return it, and it is cleared and detached. The new view
	 * is added behind the one shown and prepared, but it is not put on windowStack; it becomes
	 * visible only through replaceWebView.
	 */
	public WebView createWebView() {
		WapWebView newWebView = null;
		if (recycledWebViews.size() == 0) {
			newWebView = new WapWebView(this);
		} else {
			newWebView = (WapWebView) recycledWebViews.remove(0);
			
			// 初始化一个新WebView
			newWebView.setId(View.NO_ID);
			clearWebView(newWebView);
			if (newWebView != null) {
				final ViewParent newContainer = newWebView.getParent();
				if (newContainer != null) {
					((ViewGroup)newContainer).removeViewInLayout(newWebView);
				}
			}
		}
		
		final ViewGroup.LayoutParams webViewLP = webView.getLayoutParams();
		// Borrows the first webView's layout params only when the view has none of its own.
		if (newWebView.getLayoutParams() == null) {
			newWebView.setLayoutParams(webViewLP);
		}
		
		webViewContainer.addView(newWebView, 0);
		setWebView(newWebView);
		
		return newWebView;
	}
	
	/**
	 * Empty means no history, or exactly one entry that is a JSAutoJump auto-jump URL, because
	 * that page alone still counts as empty; any exception also counts as empty.
	 */
	public boolean isEmptyWebView(WebView aChild) {
		boolean isEmpty = true;
		
		try {
			WebBackForwardList list = aChild.copyBackForwardList();
			boolean isJsJumpHistory = (
					list != null && list.getSize() == 1 
					&& JSAutoJump.isAutoJumpUrl(this, list.getItemAtIndex(0).getUrl()));
			if (!isJsJumpHistory && list != null && list.getSize() != 0) {
				isEmpty = false;
			}
		} catch (Exception e) {
		}
		
		return isEmpty;
	}
	
	/**
	 * Ignores views already stacked or pooled. When three are pooled, the extra view is destroyed
	 * if it has no parent and is left alone otherwise.
	 */
	public void addRecyler(final WebView aChild) {
		final Runnable task = new Runnable() {
			@Override
			public final void run() {
				if (!windowStack.contains(aChild) && !recycledWebViews.contains(aChild)) {
					if (recycledWebViews.size() > 2) {
						if (aChild.getParent() == null) {
							aChild.destroy();
						}
					} else {
						recycledWebViews.add(aChild);
					}
				}
			}
		};
		
		if (isUIThread()) {
			task.run();
		} else {
			runOnUiThread(task);
		}
	}
	
	/**
	 * Only an empty view is removed from the stack. If the stack then becomes empty the activity
	 * finishes; otherwise the view goes to the pool. The view shown is not swapped here.
	 */
	public void closeEmptyWebView(final WebView aChild) {
		final Runnable task = new Runnable() {
			@Override
			public final void run() {
				if (isEmptyWebView(aChild)) {
					windowStack.remove(aChild);
					
					if (windowStack.size() == 0) {
						finish();
					} else {
						addRecyler(aChild);
					}
				}
			}
		};
		
		if (isUIThread()) {
			task.run();
		} else {
			runOnUiThread(task);
		}
	}
	
	public void replaceWebView(final WebView aChild) {
		final Runnable task = new Runnable() {
			@Override
			public final void run() {
				replaceWebViewInUI(aChild);
			}
		};
		
		if (isUIThread()) {
			task.run();
		} else {
			runOnUiThread(task);
		}
	}
	
	/**
	 * Updates the stack first. The first webView resets the stack to just itself. A view already
	 * stacked loses itself and everything above it and is then re-added; for example, [A,B,C,D]
	 * with B gives [A,B]. Any other view is appended. If a different view was shown, it is
	 * detached, and the new one takes R.id.webview, the first view's layout params and index 0,
	 * and is resumed.
	 */
	public void replaceWebViewInUI(WebView newWebView) {
		if (newWebView == webView) {
			while (windowStack.size() > 0) {
				windowStack.remove(0);
			}
		} else {
			int pos = windowStack.indexOf(newWebView);
			if (pos >= 0) {
				for (int i = windowStack.size() - 1; i >= pos; i--) {
					windowStack.remove(i);
				}
			}
		}

		windowStack.add(newWebView);
		
		final ViewGroup.LayoutParams webViewLP = webView.getLayoutParams();
		// The detached view keeps its id but leaves the tree, so findViewById then finds the new
		// view.
		WebView preWebView = (WebView) findViewById(R.id.webview);
		if (preWebView != newWebView) {
			// 将之前的WebView从viewtree中移除
			ViewGroup container = (ViewGroup)preWebView.getParent();
			container.removeViewInLayout(preWebView);

			// 新展示的WebView换上主id
			newWebView.setId(R.id.webview);
			
			ViewParent oldParent = newWebView.getParent();
			if (oldParent != null) {
				((ViewGroup)oldParent).removeViewInLayout(newWebView);
			}
			container.addView(newWebView, 0, webViewLP);
			
			ReflectHelper.callMethod(newWebView, "onResume", null, null);
		}

		// 窗口历史过长时移除最早的子WebView
		if (windowStack.size() > 16) {
			WebView firstWebView = windowStack.remove(1);
			if (firstWebView.getParent() == null) {
				firstWebView.destroy();
			}
			
			recycledWebViews.remove(firstWebView);
		}

		newWebView.requestFocus();
	}
	
	public void clearWebView(WebView aChild) {
		aChild.clearView();
		// Passing false clears the memory cache but keeps the disk cache files.
		aChild.clearCache(false);
		aChild.clearHistory();
	}

	/**
	 * Pins progress at 0.1 and cancels the simulated ticks, so the value passed in takes over. It
	 * is clamped to the range 0.1 to 100 before it sets the width; for example, 0.5 × 720 px gives
	 * 360 px.
	 */
	public void updateProgress(float pro) {
		float progressValue = pro;

		progress = 0.1f;
		handler.removeCallbacks(progressRunnable);
		final Runnable task = new Runnable() {
			@Override
			public final void run() {

				float newProgress = progressValue;
				if (newProgress > 100f) {
					newProgress = 100f;
				} else if (newProgress < 0.1f) {
					newProgress = 0.1f;
				}

				progressBar.getLayoutParams().width = (int) (newProgress * loadingProgressView.getMeasuredWidth());

				loadingProgressView.setVisibility(View.VISIBLE);
				loadingProgressView.requestLayout();
			}
		};

		if (isUIThread()) {
			task.run();
		} else {
			runOnUiThread(task);
		}
	}
	
	/**
	 * Packs extra headers into the WebView's user-agent string and then loads the URL. From the
	 * headers that mHeaderMaker produces, a URL on the 4G white address list gets every header
	 * except the three special names, and any other URL gets only those three. The load either
	 * goes through a JSAutoJump URL, after clearing the cache, or uses the plain URL.
	 */
	public void loadUrlWithHeaders(final WebView targetWebView, final String url) {
		AspLog.d("wap", "loadUrlWithHeaders url=" + url);
		final Runnable task = new Runnable() {
			@Override
			public final void run() {
				boolean mRet = Utils.isIn4GWhiteAddressList(WapBrowserActivity.this, url);
				Map<String, String> mMakeHeader = null;
				// setInnerHttpHeader runs first when there is no user agent, before mHeaderMaker
				// is read.
				if (getUserAgent() == null) {
					setInnerHttpHeader();
				}
				if (mHeaderMaker != null) {
					HttpGet mHttpGet = new HttpGet();
					mHeaderMaker.makeHeader(mHttpGet, false);
					Header[] mHttpGetHeaders = mHttpGet.getAllHeaders();
					mMakeHeader = new HashMap<String, String>();
					String[] lstSpecialHeader = new String[]{"mgqschannel", "mgqsappid","miguphone"};
					if (mHttpGetHeaders != null) {
						for (Header header : mHttpGetHeaders) {
							boolean isSpecial = false;
							for (String aSpecial : lstSpecialHeader) {
								if (aSpecial.equals(header.getName())) {
									isSpecial = true;
									break;
								}
							}
							if (mRet) {
								if (!isSpecial) {
									mMakeHeader.put(header.getName(), header.getValue());
								}
							} else {
								if (isSpecial) {
									mMakeHeader.put(header.getName(), header.getValue());
								}
							}
						}
					}
				}
				String originUserAgent = targetWebView.getSettings().getUserAgentString();
				if (!TextUtils.isEmpty(originUserAgent)) {
					String[] strs = originUserAgent.split("\r\n");
					// When headers were made, only the first "\r\n" segment of the current agent
					// is kept, so headers packed by an earlier call are not repeated.
					if (mMakeHeader != null && strs.length > 0) {
						originUserAgent = strs[0];
					}
				}
				final String userAgent;
				// Each header is added as "\r\nName: value", skipping empty names and User-Agent.
				// For example, "Mozilla/5.0" with mgqschannel=5 gives "Mozilla/5.0\r\nmgqschannel:
				// 5". Headers come from a HashMap, so their order is not fixed. With no headers
				// the agent is left unchanged.
				if (mMakeHeader != null && mMakeHeader.size() != 0) {
					final StringBuilder outputBuilder = new StringBuilder();
					outputBuilder.append(originUserAgent);
					final Set<Map.Entry<String, String>> entrySet = mMakeHeader.entrySet();
					if (entrySet != null) {
			            for (Map.Entry<String, String> entry : entrySet) {
			            	String key = entry.getKey();
			            	if (TextUtils.isEmpty(key) || key.equals("User-Agent")) {
			            		continue;
			            	}
			            	if (outputBuilder.length() > 0) {
			            		outputBuilder.append("\r\n");
			            	}
			            	outputBuilder.append(entry.getKey()+": ");
			            	outputBuilder.append(entry.getValue());
			            }
					}
					userAgent = outputBuilder.toString();
				} else {
					userAgent = null;
				}
				if (!TextUtils.isEmpty(userAgent)) {
					targetWebView.getSettings().setUserAgentString(userAgent);
					AspLog.d("wap", "loadUrlWithHeaders setUserAgentString=" + userAgent);
				}
				
				if (decorator != null && decorator.usingJsAutoJump()) {
					final String validUrl = JSAutoJump.buildAutoJumpUrl(
							WapBrowserActivity.this, url);
					targetWebView.clearCache(false);
					targetWebView.loadUrl(validUrl);
				} else {
					targetWebView.loadUrl(url);
				}
			}
		};
		
		if (isUIThread()) {
			task.run();
		} else {
			runOnUiThread(task);
		}
	}

	@Override
	public void doRefresh() {
		contentLoaded = false;
		loadContentUrl();
	}
	
	@Override
	public void doRefreshBackground() { // 后台静默刷新页面
		final Intent intent = getIntent();
		String url = IntentUtil.getContentUrl(intent);
		if (url == null) {
			url = intent.getDataString();
		}
		if (url != null && url.contains("://")) {
			final WebView foregroundWebView = (WebView) findViewById(R.id.webview);
			backgroundRefresh = true;
			if (foregroundWebView.getUrl() != null) {
				hideLoading(FLAG_LOADING_BOTH);
				showLoading(webView, FLAG_LOADING_PROGRESS);
				foregroundWebView.stopLoading();
				foregroundWebView.setNetworkAvailable(true);
				foregroundWebView.clearCache(false);
				foregroundWebView.reload();
			} else {
				showLoading(webView, FLAG_LOADING_PROGRESS);
				foregroundWebView.setNetworkAvailable(true);
				loadUrlWithHeaders(foregroundWebView, url);
			}
		} else {
			AspLog.e(TAG, "urlerror url=" + url);
		}
	}

	public boolean isBackgroundRefresh() {
		return backgroundRefresh;
	}

	public void setBackgroundRefresh(boolean backgroundRefresh) {
		this.backgroundRefresh = backgroundRefresh;
	}

	public PullRefreshLayout getPullRefreshLayout() {
		return pullRefreshLayout;
	}
}
