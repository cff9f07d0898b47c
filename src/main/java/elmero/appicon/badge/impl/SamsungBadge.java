package elmero.appicon.badge.impl;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/** Sends DefaultBadge's BADGE_COUNT_UPDATE broadcast, for its own launchers. */
public class SamsungBadge extends DefaultBadge {

	public SamsungBadge(Context context) {
		super(context);
	}

	@Override
	protected List<String> getSupportLaunchers() {
		return Arrays.asList(
				"com.sec.android.app.launcher",
				"com.sec.android.app.twlauncher"
				);
	}
}
