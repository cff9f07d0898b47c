/*
 * Applies check results to the user-check activity, held weakly, and ignores messages once it is
 * gone or finishing. Message 0 opens the upgrade activity with the account, phone, upgrade type
 * and nickname as extras. Message 1 shows the error text if present. Any other code only dismisses
 * loading.
 */
package app.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cmcc.migusso.sdk.activity.AbcUpgradeActivity;
import com.cmcc.migusso.sdk.activity.AbcUserCheckActivity;

import java.lang.ref.WeakReference;

public final class UserCheckHandler extends Handler {

	private WeakReference<AbcUserCheckActivity> activityRef;

	public UserCheckHandler(AbcUserCheckActivity activity) {
		this.activityRef = new WeakReference<AbcUserCheckActivity>(activity);
	}

	@Override
    public void handleMessage(Message msg) {
		AbcUserCheckActivity activity = this.activityRef.get();
        
        if (activity == null || activity.isFinishing()) {
            SdkLog.debugTagged("AbcUserCheckActivity", "is null or finished");
            return;
        }

		activity.dismissLoading();

        switch (msg.what) {
            case 0:
                Intent intent = new Intent();
                intent.setClass(activity, AbcUpgradeActivity.class);
				intent.putExtra("ABC_ACCOUNT", AbcUserCheckActivity.getUserName(activity));
				intent.putExtra("TARGET_PHONE", AbcUserCheckActivity.getPhone(activity));
				intent.putExtra("upgradeType", AbcUserCheckActivity.getUpgradeType(activity));
				intent.putExtra("nickName", AbcUserCheckActivity.getNickName(activity));

                // Only an obj that prints as "0" sets NEEDSETPWD to false. A null obj or any other
                // value sets it to true.
                if (msg.obj != null && "0".equals(String.valueOf(msg.obj))) {
                    intent.putExtra("NEEDSETPWD", false);
                } else {
                    intent.putExtra("NEEDSETPWD", true);
                }

				// Request code 35 identifies this launch when the upgrade activity's result comes
				// back.
				activity.startActivityForResult(intent, 35);
                break;
            case 1:
                if (msg.obj != null) {
					AbcUserCheckActivity.setProgressDialog(activity, new MessageDialog(activity, String.valueOf(msg.obj)));
					AbcUserCheckActivity.getProgressDialog(activity).show();
                }
                break;
        }
    }
}
