/*
 * Launch entry point. Until the agreement is signed it shows MiitAgreeDialog; once signed, or on
 * confirm, start() brings up the download service, the playback address, push and stats, and
 * reports event 99. It then forwards either to HomeActivity for a deep link or to the index page,
 * and finishes. getLaunchIntent builds intents whose extras start() reads back.
 */
package cn.zendarel.miguhui.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.push.PushServiceUtils;
import cn.zendarel.miguhui.statistics.AspireStatSdk;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.MittUtil;

import elmero.download.DownloadManager;
import elmero.music.core.PlayLogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.util.LaunchUtil;

public class SplashActivity extends ActivityV11 implements
		MiitAgreeDialog.OnChoiceListener {
	public static final String shareprefrence_ad = "ad";
	public static final String ad_info = "ad_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Until the user has agreed, the agreement dialog asks first; agreeing signs and starts
		// the app (onConfirm), declining finishes (onCancel).
		if (!MittUtil.isContractSigned(this)) {
			new MiitAgreeDialog(this, this).show();
		} else {
			start();
		}
	}

	/**
	 * Startup services are brought up before any screen is launched, and this activity always
	 * finishes at the end.
	 */
	private void start() {
		DownloadManager.startService(this);
		Context ctx = getApplicationContext();
		// The PPS base address from the service configuration is passed to the PlayLogic
		// singleton. The MusicStauts result is discarded, so only the initialisation inside
		// getInstance matters here.
		String ppsAddr = MiguApplication.getServiceAddress(this)
				.getPPSBaseAddress();
		PlayLogic.getInstance(ctx).setServiceAddres(ppsAddr);
		MusicStauts.getInstance(ctx);
		// 启动push服务
		PushServiceUtils.notifyClientStart(this);
		// The client-start notice always goes out, but the Baidu push service starts only when it
		// is enabled.
		if (PushServiceUtils.isBaiduPushEnabled(this)) {
			PushServiceUtils.startBaiduPushService(this);
		}
		AspireStatSdk.startStatSDK(getApplicationContext());
		// This static flag is set before any launch so that whichever HomeActivity appears next
		// reads true.
		HomeActivity.IsNeedAutoLogin = true;
		MiguEvent.Builder builder = new MiguEvent.Builder(getApplicationContext());
		builder.setEvent(99);
		builder.build().report();
		Intent intent = getIntent();
		Bundle params = null;
		if (intent != null) {
			String url = intent.getStringExtra("tagurl");
			String curClassName = intent.getStringExtra("curclassname");
			params = intent.getExtras();
			if (!TextUtils.isEmpty(url)
					&& !"miguhui://index".equalsIgnoreCase(url)) {
				Intent startIntent = HomeActivity.getLaunchIntent(this, url,
						curClassName);
				// setFlags replaces any flags already on the intent, leaving only CLEAR_TOP.
				startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (params != null) {
					startIntent.putExtras(params);
				}
				this.startActivity(startIntent);
				this.finish();
				return;
			}
		}
		// The fallback is the index page, carrying the incoming extras, or null when there is no
		// intent.
		LaunchUtil launchUrl = new LaunchUtil(this);
		launchUrl.launchBrowser("", "miguhui://index", params, false);
		finish();
	}

	/**
	 * NEW_TASK lets callers start this from contexts that are not activities; the two extra keys
	 * match the ones start() reads.
	 */
	public static Intent getLaunchIntent(Context context, String url,
			String curClass) {
		Intent startIntent = new Intent(context, SplashActivity.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIntent.putExtra("tagurl", url);
		startIntent.putExtra("curclassname", curClass);
		return startIntent;
	}

	@Override
	public void onConfirm() {
		// The contract is signed before start() so that later launches skip the dialog.
		MittUtil.signContract(this);
		start();
	}

	@Override
	public void onCancel() {
		// Declining finishes the activity without starting any of the services.
		finish();
	}
}
