/*
 * Sends the user either to their customized channel list or to the label selection page, depending
 * on CustomizatonUtil.getIsNeedShowCustomList. Each branch builds its own PPS request uri through
 * UriBuilder from a list of query pairs. That uri is used both as the list browser's url and as
 * its content url, together with a branch-specific data factory and layout. The custom list branch
 * also sets a title and a loading fill type, while the label branch uses NoTitleBar. Caller extras
 * are merged last in both branches.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.customization.datafactory.CustomizationListCreateFactroy;
import cn.zendarel.miguhui.customization.datafactory.GetCustomizationLabelCreateFactroy;
import cn.zendarel.miguhui.customization.util.CustomizatonUtil;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

public class GetCustomizationLabelLauncher extends BrowserLauncher.AbsLauncher{

	public GetCustomizationLabelLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle,boolean fullscreen) {
		
		Uri.parse(url);
		
		Intent intent = new Intent();
		/* 判断是否跳转到专属频道列表页面 START */
		boolean isCustom = CustomizatonUtil.getIsNeedShowCustomList(mContext);
		if (isCustom) {
			// The custom list request carries the request id, a device id from Utils.getUUID sent
			// under the key imei, and the msisdn from the current token info.
			ArrayList<NameValuePair> queryList = new ArrayList<NameValuePair>();
			queryList.add(new BasicNameValuePair("requestid", CUSTOMIZATION_URL));
			queryList.add(new BasicNameValuePair("imei", Utils.getUUID(mContext.getApplicationContext())));
			queryList.add(new BasicNameValuePair("msisdn", MiguApplication.getTokenInfo(mContext).msisdn));
			// Paging values are sent as strings: pagerows 15 and lineRows 3.
			queryList.add(new BasicNameValuePair("pagerows", "15"));
			queryList.add(new BasicNameValuePair("lineRows", "3"));
			// Passing a zero-length array to toArray yields a correctly typed array of every pair
			// in the list, which buildPPSUri accepts as its query.
			String location = UriBuilder.buildPPSUri(mContext, queryList.toArray(new BasicNameValuePair[0])).toString();
			
			intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, location, CustomizationListCreateFactroy.class.getName(), null);
			IntentUtil.setLayoutID(intent, R.layout.migu_customlization_list_layout);
			// The built uri is stored again as the content url, in addition to being the list url
			// given to getLaunchMeIntent.
			IntentUtil.setContentUrl(intent, location);
			IntentUtil.setTitleText(intent, "我的专属频道");
			// Loading fill type 1 is the same value the filtered game category list uses.
			IntentUtil.setListIndLoadingFillType(intent,1);//listview加载界面
			if (bundle != null) {
				intent.putExtras(bundle);
			}
		}else {
			/* 判断是否跳转到专属频道列表页面 END */
			ArrayList<NameValuePair> queryList = new ArrayList<NameValuePair>();
			// The label list request sends only its request id, with no device, user or paging
			// values.
			queryList.add(new BasicNameValuePair("requestid", LABEL_LIST));
			String location = UriBuilder.buildPPSUri(mContext, queryList.toArray(new BasicNameValuePair[0])).toString();
			
			intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, location, GetCustomizationLabelCreateFactroy.class.getName(), null);
			IntentUtil.setLayoutID(intent, R.layout.migu_customlization_label_layout);
			IntentUtil.setContentUrl(intent, location);
			// The label page replaces the standard title bar with NoTitleBar and sets no title
			// text.
			IntentUtil.setTitleBarClass(intent, NoTitleBar.class);//使用自定义的titlebar
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			/* 跳转到标签选择页面 END */
		}
		return intent;
	}
	
	/**
	 * These are the requestid values that select the custom channel list and the label list data.
	 */
	private static final String CUSTOMIZATION_URL = "customization_data_list_v1";
	private static final String LABEL_LIST = "label_list_v1";
}
