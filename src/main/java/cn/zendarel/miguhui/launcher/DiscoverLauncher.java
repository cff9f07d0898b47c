package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.RequestID;
import cn.zendarel.miguhui.util.Utils;

public class DiscoverLauncher extends BrowserLauncher.AbsLauncher {

	public DiscoverLauncher(Context context) {
		super(context);
	}

	/**
	 * miguhui://discover opens the discovery channel's index; a link without a requestid asks for
	 * the discovery index request.
	 */
	@Override
	public Intent getLaunchIntent(String title, String url, Bundle extras, boolean needLogin) {
		String target = url;
		if (TextUtils.isEmpty(target)) {
			target = MiguApplication.getServiceAddress(mContext).getPPSBaseAddress();
		}
		if (TextUtils.isEmpty(Utils.getQueryParameter(Uri.parse(target), BrowserLauncher.REQUESTID))) {
			target = Uri.parse(target).buildUpon()
					.appendQueryParameter(BrowserLauncher.REQUESTID, RequestID.RequestID_DiscoveryIndex)
					.build().toString();
		}
		return new DiscoveryIndexLauncher(mContext).getLaunchIntent(title, target, extras, needLogin);
	}
}
