package elmero.appicon.badge.impl;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import elmero.appicon.badge.AppIconBadge;

/**
 * Used when no known launcher is the home app: sends the common BADGE_COUNT_UPDATE broadcast,
 * which launchers that support no other protocol may take.
 */
public class DefaultBadge extends AppIconBadge {

	public DefaultBadge(Context context) {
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
		return Collections.emptyList();
	}
}
