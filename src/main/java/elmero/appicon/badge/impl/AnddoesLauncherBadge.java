/*
 * Sends the badge count to the launcher package listed below as a COUNTER_CHANGED broadcast,
 * naming this app's package and entry activity so the launcher can find the matching icon.
 */
package elmero.appicon.badge.impl;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import elmero.appicon.badge.AppIconBadge;

public class AnddoesLauncherBadge extends AppIconBadge {

	public AnddoesLauncherBadge(Context context) {
		super(context);
	}

	@Override
	protected void setBadge(int badgecount) {
		Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
		intent.putExtra("package", mContext.getPackageName());
		intent.putExtra("count", badgecount);
		// The class extra can be an empty string when getEntryActivityName finds no component.
		intent.putExtra("class",getEntryActivityName());
		mContext.sendBroadcast(intent);
	}

	@Override
	protected List<String> getSupportLaunchers() {
		return Arrays.asList(
				"com.anddoes.launcher"
				);
	}


}
