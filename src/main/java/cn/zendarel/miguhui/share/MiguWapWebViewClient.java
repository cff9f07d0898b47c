/*
 * Adds share handling to a WebView client as each page starts loading. The query flags "share" and
 * "migush" are read from the page URL, and for "migush" pages the share fields from the "migus*"
 * parameters are stored on the browser activity. An H5 report is sent at most once per client when
 * the intent does not mark the URL as local. The title bar's share button is then set up for one
 * of three cases: the bundled about page, pages with neither flag (when sharing is allowed), or
 * flagged pages. Each case's click handler calls MiguShareUtil.shareContent.
 */
package cn.zendarel.miguhui.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.order.MarketHelper;
import cn.zendarel.miguhui.util.UriBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.webview.WapWebViewClient;
import elmero.util.Utils;

public class MiguWapWebViewClient extends WapWebViewClient {
	/**
	 * Makes sure the H5 report is sent only once for the lifetime of this client, across all later
	 * page loads.
	 */
	private boolean mIsH5Report = false;
	public MiguWapWebViewClient(WapBrowserActivity webview) {
		super(webview);
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		boolean hasshare = false;
		boolean migushare = false;
		
		if (url != null) {
			try {
				Uri uri = Uri.parse(url);

				// Only the exact value "true", ignoring case, counts; for example "share=1" leaves
				// hasshare false.
				String shareparam = Utils.getQueryParameter(uri, "share");
				if ("true".equalsIgnoreCase(shareparam))
					hasshare = true;
				
				String miguhui_share_parameter= Utils.getQueryParameter(uri, "migush");
				if ("true".equalsIgnoreCase(miguhui_share_parameter)) {
					migushare = true;
					
					String shareIcon = Utils.getQueryParameter(uri, "migusi");
					String shareDescMsg = Utils.getQueryParameter(uri, "migusm");
					String shareShareJumpUrl = Utils.getQueryParameter(uri, "migusu");
					String shareMsg = Utils.getQueryParameter(uri, "migust");
					
					// Defaults: the title falls back to a fixed slogan, and the description is
					// filled from the share_desc resource further below.
					if(TextUtils.isEmpty(shareMsg))
						shareMsg = "星果，趣享快乐";
					if(TextUtils.isEmpty(shareShareJumpUrl)){
						Map<String, String> map = new HashMap<String, String>();
						// Each parameter name is stored once in the HashMap, so the order of the
						// rebuilt query follows HashMap iteration rather than the original URL.
						Set<String> paramSet = uri.getQueryParameterNames();
						if(paramSet!=null){
							Iterator<String> iterator = paramSet.iterator();
							while (iterator != null && iterator.hasNext()) {
								String key = iterator.next();
								String value = Utils.getQueryParameter(uri, key);
								map.put(key, value);
							}
							
							if (map.entrySet() != null
									&& !map.entrySet().isEmpty()) {

								map.remove("migush");
								map.remove("migusi");
								map.remove("migusm");
								map.remove("migusu");
								map.remove("migust");
							}
						}

						String scheme = uri.getScheme();// 协议
						String authority = uri.getHost();// 主机

						int port = uri.getPort();// 端口

						String path = uri.getPath();// 路径

						// getPort returns -1 when the URL has no explicit port, and in that case
						// the port part is left out.
						if (port > 0) {
							shareShareJumpUrl = scheme + "://" + authority + ":" + port + path;
						} else {
							shareShareJumpUrl = scheme + "://" + authority + path;
						}
						
						ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
						Set<Map.Entry<String, String>> set = map.entrySet();
						if (set != null) {
							Iterator<Map.Entry<String, String>> iterator1 = set.iterator();
							while (iterator1 != null && iterator1.hasNext()) {
								Map.Entry<String, String> item = iterator1.next();
								nvps.add(new BasicNameValuePair(item.getKey(), item.getValue()));
							}
							
							shareShareJumpUrl = UriBuilder.buildUri(shareShareJumpUrl, nvps).toString();
						}
					}
					
					if(TextUtils.isEmpty(shareDescMsg))
						shareDescMsg = mBrowserActivity.getResources().getString(
								R.string.share_desc);
					
					mBrowserActivity.setShareInfo(shareIcon, shareMsg, shareShareJumpUrl, shareDescMsg);
				}
			} catch (Exception e) {
			}
		}
		
		boolean isShare = true;
		boolean isLocalUrl = false;
		
		if (mBrowserActivity != null) {
			Intent intent = mBrowserActivity.getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Sharing defaults to allowed and the URL to non-local when these extras are
					// absent; without an extras bundle no H5 report is attempted at all.
					isShare = bundle.getBoolean("is.share", true);
					isLocalUrl = bundle.getBoolean("is.localurl", false);

					if (!mIsH5Report) {
						if(isLocalUrl == false){
							if(!mIsH5Report){
								MarketHelper.reportEventH5IfNeccessary(mBrowserActivity,url,null);
								mIsH5Report = true;
							}
						}
					}
				}
			}
		}
		
		// The bundled about page always gets a share button with fixed content, no matter what the
		// flags or "is.share" say.
		if ("file:///android_asset/about.html".equals(url)) {// 关于界面
			ITitleBar titlebar = mBrowserActivity.getTitleBar();
			if (titlebar != null) {
				View titleShareBar = titlebar.getTitleShareBar();
				if (titleShareBar != null) {
					titleShareBar.setVisibility(View.VISIBLE);
					titleShareBar.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							ShareInfo info = new ShareInfo();
							info.message = "最新鲜的互联网娱乐内容，折扣优惠享不停";
							info.iconurl = "file:///android_asset/logo.png";
							info.title = "星果，趣享快乐";
							info.shareurl = "http://share.example/t.do?requestid=h5_share2";
							
							MiguShareUtil.shareContent(mBrowserActivity, info);
						}
					});
				}
			}			
		} else if (!hasshare && !migushare && mBrowserActivity != null && isShare && url != null) {
			ITitleBar titlebar = mBrowserActivity.getTitleBar();
			if (titlebar != null) {
				View titleShareBar = titlebar.getTitleShareBar();
				if (titleShareBar != null) {
					titleShareBar.setVisibility(View.VISIBLE);
					titleShareBar.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The handler does nothing unless the browser activity is a
							// FrameActivityGroup.
							if (!(mBrowserActivity instanceof FrameActivityGroup))
								return;
							
							// Defaults are the page URL, the title-bar text (or the slogan) and
							// share_desc; each is replaced by the matching non-empty value the
							// activity returns for icon, title, jump URL and description.
							final String dialogUrl = url;
							String title = "星果，趣享快乐";
							if (!TextUtils.isEmpty(titlebar.getTitleText()))
								title = titlebar.getTitleText().toString();
							
							final ShareInfo shareinfo = new ShareInfo();
							shareinfo.iconurl = "";
							shareinfo.title = title;
							shareinfo.shareurl = dialogUrl;
							shareinfo.message = mBrowserActivity.getResources().getString(R.string.share_desc);
							
							if (!TextUtils.isEmpty(mBrowserActivity.getShareIconUrl()))
								shareinfo.iconurl = mBrowserActivity.getShareIconUrl();
							if (!TextUtils.isEmpty(mBrowserActivity.getShareMsg()))
								shareinfo.title = mBrowserActivity.getShareMsg();
							if (!TextUtils.isEmpty(mBrowserActivity.getShareJumpUrl()))
								shareinfo.shareurl = mBrowserActivity.getShareJumpUrl();
							if (!TextUtils.isEmpty(mBrowserActivity.getShareDesc()))
								shareinfo.message = mBrowserActivity.getShareDesc();

							MiguShareUtil.shareContent(mBrowserActivity, shareinfo);
						}
					});
				}
			}
		}
		
		// For flagged pages the handler takes all four values from the activity group's share
		// getters as they are, including empty ones.
		if (hasshare || migushare) {
			if(mBrowserActivity != null){
				ITitleBar titleBar = mBrowserActivity.getTitleBar();
				if(titleBar != null){
					View shareBarView = titleBar.getTitleShareBar();
					if (shareBarView != null) {
						shareBarView.setVisibility(View.VISIBLE);
						shareBarView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if (!(mBrowserActivity instanceof FrameActivityGroup))
									return;
								
								FrameActivityGroup activitygroup = (FrameActivityGroup)mBrowserActivity;
								ShareInfo shareinfo = new ShareInfo();
							
								shareinfo.iconurl = activitygroup.getShareIconUrl();
								shareinfo.title = activitygroup.getShareMsg();
								shareinfo.shareurl = activitygroup.getShareJumpUrl();
								shareinfo.message = activitygroup.getShareDesc();
								
								MiguShareUtil.shareContent(mBrowserActivity, shareinfo);
							}
						});
					}
				}
			}
		}
	}
}
