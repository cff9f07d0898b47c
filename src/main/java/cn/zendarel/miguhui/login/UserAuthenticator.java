/*
 * Authenticator that ignores the user type when checking login and relies on the application-wide
 * login state. It starts a login by launching LoginActivity with the success and failure
 * PendingIntents it is given, and it also passes the user type as an extra.
 */
package cn.zendarel.miguhui.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.zendarel.miguhui.app.MiguApplication;

import elmero.uiframe.authen.AbstractAuthenticator;

public class UserAuthenticator extends AbstractAuthenticator {
	public UserAuthenticator(Context c) {
		super(c);
	}

	@Override
	public boolean isLogged(int usertype) {
		return MiguApplication.isLogged(mContext);
	}

	@Override
	public void tryLogin(int usertype, boolean isExplicitWant,
			PendingIntent logged_pi, PendingIntent loggedfailed_pi) {
		Intent intent = LoginActivity.getLaunchMeIntent(mContext, logged_pi,
				loggedfailed_pi);
		intent.putExtra("user.type", usertype);
		// NEW_TASK lets a non-Activity context start the activity. With an Activity context, the
		// user type doubles as the request code.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (mContext instanceof Activity) {
			((Activity) mContext).startActivityForResult(intent, usertype);
		} else {
			mContext.startActivity(intent);
		}
	}

}
