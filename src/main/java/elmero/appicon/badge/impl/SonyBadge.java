package elmero.appicon.badge.impl;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import elmero.appicon.badge.AppIconBadge;

public class SonyBadge extends AppIconBadge {

	public SonyBadge(Context context) {
		super(context);
	}

	@Override
	protected void setBadge(int badgecount) {
		Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
		intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", mContext.getPackageName());
		intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", getEntryActivityName());
		intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgecount));
		intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", badgecount > 0);
		mContext.sendBroadcast(intent);
	}

	@Override
	protected List<String> getSupportLaunchers() {
		return Arrays.asList(
				"com.sonyericsson.home",
				"com.sonymobile.home"
				);
	}
}
