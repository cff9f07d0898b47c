/*
 * Variant of JSCover that changes only how the four-argument setShareinfo maps its arguments.
 */
package cn.zendarel.miguhui.js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import elmero.uiframe.baseactivity.AbstractBrowserActivity;

public class MiguPlusJSCover extends JSCover {

	public MiguPlusJSCover(AbstractBrowserActivity activity, WebView webview) {
		super(activity, webview);
    }
	
	/**
	 * 设置右上角分享信息
	 * @param title
	 * @param desc
	 * @param iconurl
	 * @param shareurl
	 */
	@Override
	@JavascriptInterface
	public void setShareinfo( final String title,  final String desc, final String iconurl, final String shareurl ){
		// The page's second argument becomes the share URL and its fourth the description. For
		// example, a call with (t, u, i, d) reaches JSCover with title t, desc d, icon i and url
		// u.
		super.setShareinfo(title, shareurl, iconurl, desc);
	}
}
