/*
 * Handles VIEW or MAIN intents whose URI uses the app's custom scheme, with the screen locked to
 * portrait. When PackageUtil.getBaseActivity names SplashActivity or HomeActivity, the URL opens
 * through LaunchUtil.launchBrowser. Otherwise it is forwarded to SplashActivity in a new task with
 * clear-top. The activity finishes itself in onCreate on every path, so it shows no content of its
 * own.
 */
package cn.zendarel.miguhui.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.splash.SplashActivity;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.uiframe.baseactivity.FrameActivity;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.PackageUtil;

public class ThirdPartyLoginActivity extends FrameActivity {
	View v;
	int mOrientation;
	Intent intent;
	private Bundle mSavedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		intent = getIntent();
		mSavedInstanceState = savedInstanceState;
		mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setRequestedOrientation(mOrientation);
		// Only a link in the app's scheme is routed; anything else falls straight through to
		// finish().
		if (isCSLaunch() &&!isFinishing()) {
			handleAfterConfigSuccess();
		}
		// Called before super.onCreate and without any condition, so the activity closes right
		// after creation whatever was routed.
		finish();
		super.onCreate(savedInstanceState);
	}

	/**
	 * True only for VIEW or MAIN with non-null data whose scheme matches; a missing URI returns
	 * false.
	 */
	private boolean isCSLaunch() {
		String action = intent.getAction();

		if (Intent.ACTION_VIEW.equals(action)
				|| Intent.ACTION_MAIN.equals(action)) {
			Uri data = intent.getData();
			if (data != null && "miguhui".equals(data.getScheme())) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A recreated instance, one with saved state, finishes again here.
		if (mSavedInstanceState != null) {
			finish();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Attached to both the browser launch and the Splash forward, marking the request as coming
	 * from an H5 source.
	 */
	@Override
	public UniComponentInfo getUniComponentInfo() {
		return new UniComponentInfo(0, "H5", "");
	};

	private void handleAfterConfigSuccess() {
		Intent incoming = getIntent();
		String action = incoming.getAction();

		if (Intent.ACTION_VIEW.equals(action)
				|| Intent.ACTION_MAIN.equals(action)) {

			Uri data = incoming.getData();
			String url = data.toString();
			String scheme = data.getScheme();
			if (data == null) {
				finish();
			} else {
				// The name compared below decides between opening the URL in place and restarting
				// through SplashActivity.
				String Activity = PackageUtil.getBaseActivity(this,
						SplashActivity.class);
				Intent foward2Splash = SplashActivity.getLaunchIntent(this,
						url, ThirdPartyLoginActivity.class.getName());
				if (Activity != null
						&& (Activity.equals(SplashActivity.class.getName()) || Activity
								.equals(HomeActivity.class.getName()))) {

					if ("miguhui".equals(scheme)) {
						// An empty URL opens nothing.
						if (!Utils.isEmpty(url)) {
							LaunchUtil lu = new LaunchUtil(this);
							Bundle b = new Bundle();
							IntentUtil.setUniComponentInfo(b, getUniComponentInfo());
							lu.launchBrowser("", url, b, false);
							finish();
						}
					} else {
						finish();
					}
				} else {
					// Used when the base activity is neither Splash nor Home: the URL goes to
					// SplashActivity with this class name as its source, in a new task with
					// clear-top, carrying the same component info.
					foward2Splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					foward2Splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle b = new Bundle();
					IntentUtil.setUniComponentInfo(b, getUniComponentInfo());
					foward2Splash.putExtras(b);
					startActivity(foward2Splash);
				}
			}
		}
	}

}
