package cn.zendarel.miguhui.wapmonitor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.zendarel.miguhui.app.ThirdPartyLoginActivity;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.splash.SplashActivity;
import cn.zendarel.miguhui.util.IntentUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;

import elmero.portmonitor.SocketOrderLauncher;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;
import elmero.util.PackageUtil;
import elmero.util.Utils;

public class JumpOrderLauncher extends SocketOrderLauncher {

	private static final String TAG = "JumpOrderLauncher";

	@Override
	public void doOrder(Context context, HttpResponse response, ConcurrentHashMap<String, String> paramsMap)
			throws IllegalArgumentException, IllegalAccessException, IOException {
		String url = paramsMap.get("url");
		String src = paramsMap.get("src");
		if(Utils.isEmpty(src)){
		}
		String appname = paramsMap.get("appname");
		if(!Utils.isEmpty(appname)){
			appname = URLDecoder.decode(appname);
		}
		
		AspLog.d(TAG, "original url = " + url);
		if (!Utils.isEmpty(url)) {
			String extraurl = URLDecoder.decode(url).trim();
			AspLog.d(TAG, "after encode url = " + extraurl);
			// an outside page, named itself or in a launchbrowser link, opens only when its host is
			// on the app's white address list
			String page = extraurl.startsWith("miguhui://launchbrowser")
					? Utils.getQueryParameter(Uri.parse(extraurl), "url") : extraurl;
			if ((Utils.isHttpUrl(page) || Utils.isHttpsUrl(page))
					&& !Utils.isIn4GWhiteAddressList(context, page)) {
				return;
			}
			
			String baseActivity = PackageUtil.getBaseActivity(context, SplashActivity.class);
			//拉取的第一个界面必须是SplashActivity
			Intent intent = SplashActivity.getLaunchIntent(context, extraurl,
					ThirdPartyLoginActivity.class.getName());
			boolean islauncher = false;
			if (baseActivity != null
					&& (baseActivity.equals(SplashActivity.class.getName()) ||  baseActivity.equals(HomeActivity.class.getName()))) {
				islauncher = true;
			}
			if (islauncher == false) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle data = new Bundle();
				UniComponentInfo info = getUniComponentInfo();
				IntentUtil.setUniComponentInfo(data, info);
				intent.putExtras(data);
				context.startActivity(intent);
			} else {
				LaunchUtil launchUtil = new LaunchUtil(context);
				Bundle data = new Bundle();
				UniComponentInfo info = getUniComponentInfo();
				IntentUtil.setUniComponentInfo(data, info);
				launchUtil.launchBrowser("", extraurl, data, false);
			}
		}

	}

	protected UniComponentInfo getUniComponentInfo() {
		return new UniComponentInfo(0, "H5",
				"");
	}
}
