package elmero.appicon.badge.impl;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import java.util.Arrays;
import java.util.List;

import elmero.appicon.badge.AppIconBadge;

public class HtcLauncherBadge extends AppIconBadge {

	public HtcLauncherBadge(Context context) {
		super(context);
	}

	@Override
	protected void setBadge(int badgecount) {
		Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
		intent.putExtra("com.htc.launcher.extra.COMPONENT", new ComponentName(mContext.getPackageName(), getEntryActivityName()).flattenToShortString());
		intent.putExtra("com.htc.launcher.extra.COUNT", badgecount);
		mContext.sendBroadcast(intent);

		Intent count = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
		count.putExtra("packagename", mContext.getPackageName());
		count.putExtra("count", badgecount);
		mContext.sendBroadcast(count);
	}

	@Override
	protected List<String> getSupportLaunchers() {
		return Arrays.asList(
				"com.htc.launcher"
				);
	}
}
