/*
 * Handles page navigation, loading events and errors for the browser activity's WebViews. Each URL
 * first goes through launchExternalApp, which may hand it to another app; HTTP URLs requested from
 * the foreground WebView are instead loaded through the activity into a reused or new WebView, and
 * onPageFinished later passes that view to replaceWebView or addRecyler. Connect, timeout and code
 * -1 errors are reloaded up to MAX_RETRIES times per failing URL before an error or a failed
 * refresh is reported. State shared across callbacks is the retry counter with the last failing
 * URL, plus the downloading flag set from outside.
 */
package elmero.uiframe.webview;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.PullRefreshLayout;
import elmero.util.AspLog;
import elmero.util.Utils;

public class WapWebViewClient extends WebViewClient {

	/**
	 * Reloads allowed per failing URL: failures one and two reload, and the third consecutive
	 * failure of the same URL gives up.
	 */
	protected static final int MAX_RETRIES = 2;
	protected WapBrowserActivity mBrowserActivity = null;
	/**
	 * Counts consecutive failures of lastFailingUrl; a failure of any other URL restarts it at 1.
	 */
	private int retryCount;
	private String lastFailingUrl;
	/**
	 * While true, every finished page goes to addRecyler instead of being swapped in.
	 */
	private boolean downloading = false;

	public WapWebViewClient(WapBrowserActivity browserActivity) {
		this.mBrowserActivity = browserActivity;
	}

	/**
	 * 当一次网页请求正在使用下载器方式下载时调用这个方法
	 * 
	 * @param downloading
	 */
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public boolean isDownloading() {
		return this.downloading;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		AspLog.i("wap", "shouldOverrideUrlLoading url=" + url);

		boolean isOverride = false;

		// Returning true tells the WebView not to load the URL itself; false lets it load in
		// place.
		if (launchExternalApp(url)) {
			// 尝试在外部程序调用并处理url
			mBrowserActivity.closeEmptyWebView(view);
			isOverride = true;
		} else if (!Utils.isHttpUrl(url)) {
			// 一些特殊的url，如tel:
			return false;
		} else if (mBrowserActivity.isEmptyWebView(view)) {
			// 前台是空白WebView，说明还没有任何请求，此时不拦截url，直接放WebView去加载
			return false;
		} else if (mBrowserActivity.isForegroundWebView(view)) {
			// 浏览器URL跳转逻辑
			final WapBrowserActivity.AbsWapBrowserDecorator decor = mBrowserActivity.getDecorator();
			// A decorator that declines a new window leaves the URL to the current WebView; with
			// no decorator, or when it accepts, the URL is loaded through the activity into the
			// WebView getWebView finds for it, else into a new one.
			if (decor != null && (!decor.openWithNewWindow(view, url))) {
				isOverride = false;
			} else {
				final WebView wv = mBrowserActivity.getWebView(url);
				if (wv != null) {
					wv.setNetworkAvailable(true);
					mBrowserActivity.hideLoading(1);
					mBrowserActivity.showLoading(wv, 2);
					mBrowserActivity.loadUrlWithHeaders(wv, url);
				} else {
					final WebView newWebView = mBrowserActivity.createWebView();
					newWebView.setNetworkAvailable(true);
					mBrowserActivity.hideLoading(1);
					mBrowserActivity.showLoading(newWebView, 2);
					mBrowserActivity.loadUrlWithHeaders(newWebView, url);
				}
				isOverride = true;
			}
		}

		// Still false when the view is neither empty nor in the foreground, so such views load
		// their own navigations.
		return isOverride;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		AspLog.i("wap", "onPageStarted url=" + url);
		super.onPageStarted(view, url, favicon);
		CookieSyncManager cookieManager = CookieSyncManager.getInstance();
		// Cookie sync is started only while the activity is paused; otherwise its sync timer is
		// reset.
		if (mBrowserActivity.isInPause())
			cookieManager.startSync();
		else
			cookieManager.resetSync();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		AspLog.i("wap", "onPageFinished url=" + url);

		if (AspLog.isPrintLog) {
			// With logging on, the page's HTML is passed to the page-side jslog object's
			// showSource.
			view.loadUrl("javascript:window.jslog.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		}
		super.onPageFinished(view, url);
		// Pages finishing in a view that is not the one being loaded, or during a download, are
		// handed to addRecyler; a finished auto-jump URL keeps the current view so the jump can
		// complete first.
		if (downloading || !mBrowserActivity.isLoadingWebView(view)) {
			mBrowserActivity.addRecyler(view);
		} else if (!JSAutoJump.isAutoJumpUrl(mBrowserActivity, url)) {
			if (!mBrowserActivity.isEmptyWebView(view)) {
				mBrowserActivity.replaceWebView(view);
			}
		}

		// 更新webview后，自动刷新完成
		PullRefreshLayout.RefreshListener listener = mBrowserActivity.getRefreshListener();
		// Background refreshes are reported as successful here even when the page was recycled
		// rather than shown.
		if (listener != null && mBrowserActivity.isBackgroundRefresh()) {
			listener.onRefreshComplete(true);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		AspLog.i("wap", "loadResource url=" + url);
		super.onLoadResource(view, url);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		AspLog.i("WapWebViewClient", "doUpdateVisitedHistory url=" + url + ",isReload=" + isReload);
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	/** 网络断开错误码 */
	private static final int NETWORK_DISCONNECED = -1;

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		AspLog.w("WapWebViewClient", "onReceivedError=" + errorCode + ",desc=" + description + "retryCount=" + retryCount + ",failingUrl=" + failingUrl);

		// Only these three codes are retried or reported; any other error is only logged.
		if (errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT
				|| errorCode == NETWORK_DISCONNECED) {

			// Example: A fails, A fails, A fails gives counts 1, 2, 3, so the third stops
			// retrying; A, B, A gives 1, 1, 1 and always reloads.
			if (failingUrl.equals(lastFailingUrl)) {
				++retryCount;
			} else {
				retryCount = 1;
			}
			lastFailingUrl = failingUrl;

			if (retryCount <= MAX_RETRIES) {
				AspLog.w("WapWebViewClient", "onReceivedError --> reload");
				// The view is marked online and cleared through the activity before reloading.
				view.setNetworkAvailable(true);
				mBrowserActivity.clearWebView(view);
				view.reload();

			} else {
				// 后台刷新出错时只通知刷新结束，不显示错误信息
				PullRefreshLayout.RefreshListener listener = mBrowserActivity.getRefreshListener();
				// A background refresh ends quietly with a failed result; otherwise the message is
				// shown only if this view is the one being loaded.
				if (listener != null && mBrowserActivity.isBackgroundRefresh()) {
					listener.onRefreshComplete(false);
				} else {
					AspLog.w("WapWebViewClient", "Too many reload attempts. Giving up.");
					if (mBrowserActivity.isLoadingWebView(view)) {
						mBrowserActivity.showErrorMsg(description, errorCode, false);
					}
				}
			}
		}
	}

	/**
	 * Matches http, https and file URLs, inline, data, about and javascript schemes, and any
	 * string with a colon followed later by an @, case-insensitively.
	 */
	private static Pattern urlPattern = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

	/**
	 * Attempts to launch an application to handle complex URI scheme.
	 */
	private boolean launchExternalApp(String url) {

		boolean needNewActivity = false;
		try {
			Uri parsedUri = Uri.parse(url);
			String value = parsedUri.getQueryParameter("needNewActivity");
			needNewActivity = !TextUtils.isEmpty(value) && "true".equalsIgnoreCase(value);
			if (!needNewActivity) {
				value = parsedUri.getQueryParameter("dispatchUrl");
				if (!TextUtils.isEmpty(value)) {
					parsedUri = Uri.parse(value);
					value = parsedUri.getQueryParameter("needNewActivity");
					needNewActivity = "true".equalsIgnoreCase(value);
				}
			}
		} catch (Exception e) {
			AspLog.e("WapWebViewClient", "Uri parse uri=" + url + " fail");
		}

		// Non-HTTP URLs that LaunchUtil can open with a client go to launchBrowser and are
		// consumed here.
		if (!Utils.isHttpUrl(url)) {
			LaunchUtil launchUtil = new LaunchUtil(mBrowserActivity);
			if (launchUtil.canLaunchWithClient(url)) {
				launchUtil.launchBrowser("", url, null, false);
				return true;
			}
		}

		// Parse the url into an intent.
		final Intent intent;
		try {
			// URI_INTENT_SCHEME also accepts intent: URIs, so extras and components named in the
			// URL end up in the intent.
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException e) {
			AspLog.w("WapWebViewClient", "Bad URI " + url + ": " + e.getMessage());
			return false;
		}

		// No resolving activity means no app can take the URL, so it is left to the WebView.
		ResolveInfo resolveInfo = mBrowserActivity.getPackageManager().resolveActivity(intent, 0);
		if (resolveInfo != null) {
			// Ordinary web-like URLs are handed to apps only when some matching activity filters
			// on a data authority or path.
			if (urlPattern.matcher(url).matches() && !hasDataFilterActivity(intent)) {
				// no need to check it for special action like tel:
				// for special action, we have to check whether Activity which
				// can handle exists in device
				return false;
			}

			// webview的原生路径更好
			if (Utils.isHttpUrl(url)) {
				// HTTP URLs stay in the WebView even when an app could open them.
				return false;
			}

			// sanitize the Intent, ensuring web pages can not bypass browser
			// security (only access to BROWSABLE activities).
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing the component makes the system choose the target instead of one named in
			// the URI.
			intent.setComponent(null);
			Intent selector = intent.getSelector();
			if (selector != null) {
				selector.addCategory(Intent.CATEGORY_BROWSABLE);
				selector.setComponent(null);
			}

			try {
				// startActivityIfNeeded returns false when the root activity would itself be the
				// best match, so the URL then stays unconsumed.
				if (Utils.getRootActivity(mBrowserActivity).startActivityIfNeeded(intent, -1)) {
					// The Intent was handled externally
					return true;
				}
			} catch (Exception e) {
				// Catch all exceptions in case startActivityIfNeeded()
				// throws any exceptions which would crash the app.
				AspLog.e("WapWebViewClient", "startActivity fatal,reason=" + e);
			}
		}
		return false;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// https证书验证不成功时，不继续访问
		handler.cancel();
	}

	/**
	 * True when any activity resolving the intent declares a data authority or data path in its
	 * filter; results with no filter are skipped, and an empty or null result is false.
	 */
	private boolean hasDataFilterActivity(Intent intent) {
		List<ResolveInfo> resolveInfos = mBrowserActivity.getPackageManager().queryIntentActivities(intent, 64);
		if (resolveInfos == null || resolveInfos.size() == 0) {
			return false;
		}
		for (ResolveInfo info : resolveInfos) {
			IntentFilter filter = info.filter;
			if (filter != null) {
				if (filter.countDataAuthorities() != 0 || filter.countDataPaths() != 0) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		AspLog.d("wap", "shouldInterceptRequest=" + url);
		return super.shouldInterceptRequest(view, url);
	}
}
