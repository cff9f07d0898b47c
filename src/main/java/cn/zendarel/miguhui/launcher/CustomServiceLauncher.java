package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.config.QPlusConstants;
import cn.zendarel.miguhui.proto.TokenInfo;

import com.weldazo.cssdk.main.ICSAPI;
import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.qplus.api.CSAPIImpl;

import elmero.util.AspLog;

/**
 * The customer-service centre (miguhui://customservice): sets up the customer-service SDK for the
 * logged-in user (by phone number; the SDK gives the device's id to a user with none) and opens its
 * chat screen with the app's service group (QPlusConstants.GroupID). Returns null when the SDK can't
 * be set up.
 */
public class CustomServiceLauncher extends BrowserLauncher.AbsLauncher {
	private static final String TAG = "CustomServiceLauncher";

	public CustomServiceLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String url, Bundle extras, boolean needLogin) {
		TokenInfo token = MiguApplication.getTokenInfo(mContext);
		String username = token != null && token.isLogged() ? token.msisdn : null;
		ICSAPI api = new CSAPIImpl();
		try {
			api.init(mContext, username);
		} catch (Exception e) {
			AspLog.e(TAG, "customer service init failed: " + e.getMessage());
			return null;
		}
		Intent intent = new Intent(mContext, ClientChatActivity.class);
		intent.putExtra("GroupId", (long) QPlusConstants.GroupID);
		return intent;
	}
}
