package elmero.appicon.badge.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import elmero.util.AspLog;
import java.util.Arrays;
import java.util.List;

import elmero.appicon.badge.AppIconBadge;

public class HuaweiLauncherBadge extends AppIconBadge {

	public HuaweiLauncherBadge(Context context) {
		super(context);
	}

	@Override
	protected void setBadge(int badgecount) {
		// The launcher takes the count through its badge provider call.
		Bundle extra = new Bundle();
		extra.putString("package", mContext.getPackageName());
		extra.putString("class", getEntryActivityName());
		extra.putInt("badgenumber", badgecount);
		try {
			mContext.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
					"change_badge", null, extra);
		} catch (Exception e) {
			AspLog.w(TAG, "setBadge fail, reason=" + e);
		}
	}

	@Override
	protected List<String> getSupportLaunchers() {
		return Arrays.asList(
				"com.huawei.android.launcher"
				);
	}
}
