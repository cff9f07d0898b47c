package elmero.appicon.badge.impl;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import elmero.appicon.badge.AppIconBadge;

public class AdwLauncherBadge extends AppIconBadge {

	public AdwLauncherBadge(Context context) {
		super(context);
	}

	@Override
	protected void setBadge(int badgecount) {
		Intent intent = new Intent("org.adw.launcher.counter.SEND");
		intent.putExtra("PNAME", mContext.getPackageName());
		intent.putExtra("CNAME", getEntryActivityName());
		intent.putExtra("COUNT", badgecount);
		mContext.sendBroadcast(intent);
	}

	@Override
	protected List<String> getSupportLaunchers() {
		return Arrays.asList(
				"org.adw.launcher",
				"org.adwfreak.launcher"
				);
	}
}
