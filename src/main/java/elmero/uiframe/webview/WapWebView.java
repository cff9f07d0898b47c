/*
 * Extends WebView with per-URL title caching, history rules, overscroll tracking and the bridge
 * that lets page script end fullscreen video. Each overridden load method first registers a
 * JavaScript object named _VideoEnabledWebView, once per view. Its notifyVideoEnd posts to the
 * main thread and calls onHideCustomView on the WapWebChromeClient captured in setWebChromeClient,
 * which also enables JavaScript. Going back refuses to land on a first history entry that
 * JSAutoJump flags as an auto-jump URL. overScrollBy records edge flags and a timestamp, and the
 * isUp/isDownOverScroll queries trust these for only 50 ms.
 */
package elmero.uiframe.webview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.JavascriptInterface;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elmero.util.AndroidVersion;
import elmero.util.AspLog;

public class WapWebView extends WebView {
	private WapWebChromeClient webChromeClient;
	/**
	 * Title for a view that has no URL yet, and the fallback when the current URL has no cached
	 * title.
	 */
	private String mReceivedTitle = null;
	/**
	 * Titles keyed by the URL that was current when each one arrived; this code only adds entries
	 * and never removes them.
	 */
	private Map<String, String> mTitlesByUrl = new HashMap<String, String>();
	/**
	 * Set even below API 17, where no interface is added, so that the version check is not
	 * repeated.
	 */
	private boolean mJsInterfaceAdded = false;
	/**
	 * Edge flags from the latest overScrollBy call, and below them its time in milliseconds.
	 */
	private boolean mUpOverScroll;
	private boolean mDownOverScroll;
	private long mLastOverScrollTime;

	public WapWebView(Context context) {
		super(context);
	}
	
	public WapWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * Does nothing unless a WapWebChromeClient was attached through setWebChromeClient.
	 */
	public void notifyVideoEnd()
	{
	   // This code is not executed in the UI thread, so we must force that to happen
	   new Handler(this.getContext().getMainLooper()).post(new Runnable()
	   {
	      public void run()
	      {
	    	if(WapWebView.this.webChromeClient != null){
	    		WapWebView.this.webChromeClient.onHideCustomView();
	    	}
	      }    
	   });
	}

	/**
	 * @return the webChromeClient
	 */
	public WapWebChromeClient getWebChromeClient_2() {
		return webChromeClient;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Requests focus before each touch if the view lacks it; an exception from requestFocus is
		// printed and the touch is still dispatched.
		if (!this.hasFocus()) {
			try {
				this.requestFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// JavaScript is switched on whenever any chrome client is set, but only a
		// WapWebChromeClient is kept for notifyVideoEnd.
		this.getSettings().setJavaScriptEnabled(true);
		if (client instanceof WapWebChromeClient) {
			webChromeClient = (WapWebChromeClient) client;
		}
		super.setWebChromeClient(client);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// if key event is 'back', we just display the last page

		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.canGoBack()) {
			this.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean showContextMenu() {
		// Returns false over editable text and true elsewhere, without calling the superclass.
		boolean show = true;
		HitTestResult result = getHitTestResult();
		if(result != null && result.getType() == HitTestResult.EDIT_TEXT_TYPE){
			show = false;
		}
		return show;
	}

	@Override
	public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
		// Every API level except 10 uses the framework's result.
		if(AndroidVersion.getVersion() != Build.VERSION_CODES.GINGERBREAD_MR1) {
			return super.getGlobalVisibleRect(r, globalOffset);
		}
		
		/**
		 * Android 2.3 (API 10) 上自行逐级计算可见区域
		 */
		final int width = getRight() - getLeft();
		final int height = getBottom() - getTop();

		if (width > 0 && height > 0) {
			r.set(0, 0, width, height);

			if (globalOffset != null) {
				globalOffset.set(-getScrollX(), -getScrollY());
			}

			if (getParent() != null) {
				boolean rectVisible;
				View view = this;
				List<View> viewList = new ArrayList<View>();
				viewList.add(view);

				ViewParent parent = getParent();
				// Collects this view and then each View ancestor, bottom-up, stopping at the first
				// parent that is not a View.
				while (parent != null && parent instanceof View) {
					viewList.add((View) parent);
					parent = parent.getParent();
				}

				rectVisible = true;

				// At each level the rectangle moves into the parent's coordinates (child position
				// minus parent scroll) and is clipped to the parent's size. For example, 0..100
				// wide at left 20 in a parent 80 wide becomes 20..80; an empty result returns
				// false at once.
				for (View viewChild : viewList) {
					if (viewChild.getParent() instanceof View) {
						View parentView = (View) viewChild.getParent();
						final int dx = viewChild.getLeft() - parentView.getScrollX();
						final int dy = viewChild.getTop() - parentView.getScrollY();
						if (globalOffset != null) {
							globalOffset.x += dx;
							globalOffset.y += dy;
						}
						final int parentViewRight = parentView.getRight();
						final int parentViewLeft = parentView.getLeft();
						final int parentViewBottom = parentView.getBottom();
						final int parentViewTop = parentView.getTop();

						r.offset(dx, dy);
						rectVisible = r.intersect(0, 0, parentViewRight - parentViewLeft,
								parentViewBottom - parentViewTop);
						if (!rectVisible) {
							return false;
						}
					} else {
						// The topmost View has no View parent, so the walk ends there.
						break;
					}
				}

				return rectVisible;
			}
			return true;
		}
		// A zero or negative width or height counts as not visible.
		return false;
	}

	private void ensureJavascriptInterface() {
		if (!mJsInterfaceAdded) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Registered only from API 17 on, where @JavascriptInterface limits page script to
				// the annotated method.
				this.addJavascriptInterface(new Object() {
					@JavascriptInterface
					public void notifyVideoEnd() {
						WapWebView.this.notifyVideoEnd();
					}
				}, "_VideoEnabledWebView");
			}
			mJsInterfaceAdded = true;
		}
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		ensureJavascriptInterface();
		super.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		ensureJavascriptInterface();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public void loadUrl(String url) {
	
		AspLog.i("wap", "loadUrl url="+url);
		ensureJavascriptInterface();
		super.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		ensureJavascriptInterface();
		super.loadUrl(url, additionalHttpHeaders);
	}

	public void setReceivedTitle(String title) {
		// A null or empty URL stores the title in the single fallback; otherwise it is kept per
		// URL, and a repeated URL overwrites its earlier title.
		String url = getUrl();
		if (TextUtils.isEmpty(url)) {
			mReceivedTitle = title;
		} else {
			mTitlesByUrl.put(url, title);
		}
	}

	/**
	 * Returns the cached title for the current URL, falling back to mReceivedTitle when the URL is
	 * null or has no entry.
	 */
	public String getReceivedTitle() {
		String url = getUrl();
		String title = mReceivedTitle;

		if (url == null) {
			title = mReceivedTitle;
		} else {
			title = mTitlesByUrl.get(url);
			if (title == null) {
				title = mReceivedTitle;
			}
		}
		return title;

	}

	@Override
	public boolean canGoBack() {
		WebBackForwardList webBackForwardList = copyBackForwardList();
		// At index 1, going back lands on entry 0; if JSAutoJump flags that URL, back is reported
		// as impossible.
		if (webBackForwardList != null && webBackForwardList.getCurrentIndex() == 1) {
			WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(0);
			boolean isAutoJumpUrl = JSAutoJump.isAutoJumpUrl(getContext(), webHistoryItem.getUrl());
			if(isAutoJumpUrl){
				return false;
			}
		}
		
		return super.canGoBack();
	}

	@Override
	public boolean canGoBackOrForward(int steps) {
		WebBackForwardList webBackForwardList = copyBackForwardList();
		// Same rule for any negative step count that reaches entry 0; for example, current index 3
		// with steps -3.
		if (webBackForwardList != null && steps < 0 && webBackForwardList.getCurrentIndex() + steps == 0) {
			WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(0);
			boolean isAutoJumpUrl = JSAutoJump.isAutoJumpUrl(getContext(), webHistoryItem.getUrl());
			if(isAutoJumpUrl){
				return false;
			}
		}

		return super.canGoBackOrForward(steps);
	}
	
	/**
	 * Records whether this scroll goes past the top or the bottom edge, and when.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		
		// Follows the framework's vertical rule: when this mode disables overscroll, the allowed
		// overscroll becomes zero, and that changed value is also passed to super.
		final int overScrollMode = getOverScrollMode();
        final boolean canScrollVertical =
                computeVerticalScrollRange() > computeVerticalScrollExtent();

        final boolean overScrollEnabled = overScrollMode == OVER_SCROLL_ALWAYS ||
                (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertical);

        if (!overScrollEnabled) {
            maxOverScrollY = 0;
        }
        
        int newScrollY = scrollY + deltaY;
        // With scrollRangeY 1000 and maxOverScrollY 0, any newScrollY above 1000 sets the down
        // flag; scrollY 0 with deltaY -30 gives -30 and sets the up flag.
        final int bottom = maxOverScrollY + scrollRangeY;

        mUpOverScroll = newScrollY < -maxOverScrollY;
        mDownOverScroll = newScrollY > bottom;
        mLastOverScrollTime = System.currentTimeMillis();

		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}
	
	public boolean isUpOverScroll(){
		// A flag older than 50 ms reads as false, so it holds only briefly after the overScrollBy
		// call that set it.
		return System.currentTimeMillis() - mLastOverScrollTime < 50 ? mUpOverScroll : false;
	}
	
	public boolean isDownOverScroll(){
		return System.currentTimeMillis() - mLastOverScrollTime < 50 ? mDownOverScroll : false;
	}
	
	/**
	 * Clears both flags but keeps the timestamp.
	 */
	public void resetOverScrollFlags(){
		mUpOverScroll = false;
		mDownOverScroll = false;
	}

}
