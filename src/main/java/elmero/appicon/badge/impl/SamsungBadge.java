package elmero.appicon.badge.impl;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import elmero.appicon.badge.AppIconBadge;

public class SamsungBadge extends AppIconBadge {

	public SamsungBadge(Context context) {
		super(context);
	}

	@Override
	protected void setBadge(int badgecount) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", badgecount);
		intent.putExtra("badge_count_package_name", mContext.getPackageName());
		intent.putExtra("badge_count_class_name", getEntryActivityName());
		mContext.sendBroadcast(intent);
	}

	@Override
	protected List<String> getSupportLaunchers() {
		return Arrays.asList(
				"com.sec.android.app.launcher",
				"com.sec.android.app.twlauncher"
				);
	}
}
