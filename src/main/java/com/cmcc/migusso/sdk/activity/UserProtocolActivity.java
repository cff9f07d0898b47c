/*
 * Builds the user-agreement screen in code and shows a web page inside it. createContentView
 * stacks a 48dp title bar with a visible close button, a centered heading and a WebView in a white
 * vertical layout, then loads the address held in url. initData must run before createContentView,
 * because url is read from SdkConfig's appName field there. initView must run after
 * createContentView, because it dereferences titleBar, which exists only once the layout is built.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.view.TitleBar;

import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SsoUtils;
import app.auth.UserProtocolCloseListener;
import app.auth.UserProtocolWebViewClient;

public class UserProtocolActivity extends BaseActivity {

	private TitleBar titleBar;
	private String url;

	@Override
	protected final void initData() {
		url = SdkConfig.getInstance().appName;
	}

	@Override
	protected final View createContentView() {
		LinearLayout mainLayout = new LinearLayout(context);// 默认的主体部分的控件
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		// 第一部分 标题栏
		this.titleBar = new TitleBar(context);
		// The 48dp height is converted to pixels for the current screen density.
		LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				SsoUtils.dipToPx(context, 48.0F));
		titleBar.setLayoutParams(titleParam);
		titleBar.setTitle("使用协议");
		titleBar.closeButton.setVisibility(View.VISIBLE);

		// 第二部分 协议title
		TextView webviewTitle = new TextView(context);
		LinearLayout.LayoutParams titleUptParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleUptParam.setMargins(0, SsoUtils.dipToPx(context, 25.0F), 0, SsoUtils.dipToPx(context, 25.0F));
		webviewTitle.setLayoutParams(titleUptParam);
		webviewTitle.setText("《星云用户使用协议》");
		webviewTitle.setGravity(Gravity.CENTER);
		webviewTitle.setTextColor(Color.BLACK);
		webviewTitle.setTextSize(20.0F);

		// 第三部分 webview部分
		WebView webView = new WebView(this);
		mainLayout.addView(titleBar);
		mainLayout.addView(webviewTitle);
		// No layout params are given to the WebView, so LinearLayout's defaults apply: full width
		// and content height in a vertical layout.
		mainLayout.addView(webView);

		String loadUrl = url;
		webView.requestFocus();

		webView.setVerticalScrollBarEnabled(false);

		webView.getSettings().setJavaScriptEnabled(true);

		// These are bridge objects that some WebView versions register by default. Because
		// JavaScript is enabled just above, removing them keeps page script from reaching them.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		webView.getSettings().setSavePassword(false); // 不保存密码

		webView.getSettings().setDefaultTextEncodingName("gb2312"); // 设置编码格式

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

		// Remote debugging of page content is switched on only when the host app is built
		// debuggable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// A secure page may not load any plain-HTTP subresources.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webView.getSettings().setAppCacheEnabled(false);

		webView.setWebViewClient(new UserProtocolWebViewClient());

		// Loading comes last, so the first request already sees every setting made above.
		webView.loadUrl(loadUrl);
		SdkLog.debugTagged("UserProtocolActivity", "loadUrl.url = " + loadUrl);
		return mainLayout;
	}

	@Override
	protected final void initView() {
		// The back button of the title bar closes this screen through the listener, which receives
		// this activity.
		this.titleBar.setOnBackClickListener(new UserProtocolCloseListener(this));
	}

	@Override
	protected final String getPageName() {
		return "用户协议";
	}

	/**
	 * Nothing is registered with this activity as a click listener, so the body stays empty.
	 */
	@Override
	public void onClick(View v) {

	}

}
