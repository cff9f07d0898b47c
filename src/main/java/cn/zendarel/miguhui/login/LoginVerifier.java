/*
 * Settles whether the user is logged in for a caller and starts a login when needed.
 * ensureLoggedUsing answers at once when the authenticator already reports a login. Otherwise it
 * registers a broadcast receiver, stamps both result intents with a fresh id and passes them to
 * the authenticator as PendingIntents. The receiver unregisters itself on the first broadcast,
 * rechecks the login state and calls the handler only when the id matches the latest request.
 * While a login is already in progress, only a toast is shown.
 */
package cn.zendarel.miguhui.login;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.zendarel.miguhui.app.MiguApplication;

import elmero.uiframe.authen.AbstractAuthenticator;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;

public class LoginVerifier {

	private static final String TAG = "LoginVerifier";
	protected Context mContext;
	private AbstractAuthenticator mAuthenticator;
	private AuthenResultReceiver mAuthenResultReceiver;

	public LoginVerifier(Context context) {
		mContext = context;
	}

	/**
	 * Creates the authenticator lazily. The receiver copies mAuthenticator from its owner, so this
	 * must run before the receiver is built, as ensureLoggedUsing does.
	 */
	private AbstractAuthenticator getAuthenticator() {
		if (mAuthenticator == null) {
			mAuthenticator = new UserAuthenticator(mContext);
		}
		return mAuthenticator;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (mAuthenResultReceiver != null) {
			try {
				mContext.unregisterReceiver(mAuthenResultReceiver);
			} catch (Exception e) {
				AspLog.w(TAG, "LoginVerifier finalize met error:reason=" + e);
			}
			mAuthenResultReceiver = null;
		}
	}

	public void ensureLoggedUsing(int usertype, boolean isExplicit,
			LoginResultHandler loginResultHandler) {
		AbstractAuthenticator auth = getAuthenticator();
		if (auth == null) {
			loginResultHandler.onLoggedFail();
			return;
		}
		if (auth.isLogged(usertype)) {
			loginResultHandler.onLoggedSuccess();
		} else {
			// While a login is already running, no second request is started and the user sees a
			// toast instead.
			if (!MiguApplication.getTokenInfo(mContext).isLogging()) {
				// One receiver is reused across calls. A repeated call only swaps in the newest
				// handler, so the earlier handler is not called.
				if (mAuthenResultReceiver == null) {
					mAuthenResultReceiver = new AuthenResultReceiver(this,
							loginResultHandler);
					IntentFilter filter = new IntentFilter(
							"elmero.authen.result.logged");
					filter.addAction("elmero.authen.result.notlogged");
					mContext.registerReceiver(mAuthenResultReceiver, filter);
				} else {
					mAuthenResultReceiver
							.setLoginResultHandler(loginResultHandler);
				}

				// The current time serves as the request id. It goes into both intents and into
				// the receiver, and onReceive ignores broadcasts that carry another id.
				long magic_id = System.currentTimeMillis();
				mAuthenResultReceiver.setMagicId(magic_id);

				Intent logged_i = new Intent(
						"elmero.authen.result.logged");
				// setPackage limits delivery of both broadcasts to this app's own package.
				logged_i.setPackage(mContext.getPackageName());
				logged_i.putExtra("user.type", usertype);
				logged_i.putExtra("magicid", magic_id);

				Intent notlogged_i = new Intent(
						"elmero.authen.result.notlogged");
				notlogged_i.setPackage(mContext.getPackageName());
				notlogged_i.putExtra("user.type", usertype);
				notlogged_i.putExtra("magicid", magic_id);

				// Request codes 8001 and 8002 keep the two PendingIntents distinct.
				// FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same code,
				// so the newest magic id is the one delivered.
				auth.tryLogin(
						usertype,
						isExplicit,
						PendingIntent.getBroadcast(mContext, 8001, logged_i,
								PendingIntent.FLAG_UPDATE_CURRENT),
						PendingIntent.getBroadcast(mContext, 8002, notlogged_i,
								PendingIntent.FLAG_UPDATE_CURRENT));
			} else {
				ToastUtil.showToast(mContext, "正在登录中...请稍候");
			}
		}
	}

	/**
	 * Receives the login result broadcast. It keeps its owner so it can unregister itself and
	 * clear the owner's field, which lets the next ensureLoggedUsing call register afresh.
	 */
	private static class AuthenResultReceiver extends BroadcastReceiver {

		private LoginVerifier mOwner;
		private LoginResultHandler mLoginResultHandler;
		long mMagicId;
		private AbstractAuthenticator mAuthenticator;

		AuthenResultReceiver(LoginVerifier owner, LoginResultHandler loginResultHandler) {
			mOwner = owner;
			mLoginResultHandler = loginResultHandler;
			// Takes the owner's authenticator as it stands at construction time.
			mAuthenticator = owner.mAuthenticator;
			// This initial id is replaced by setMagicId before any login request is sent.
			mMagicId = System.currentTimeMillis();
		}

		private void setLoginResultHandler(LoginResultHandler loginResultHandler) {
			mLoginResultHandler = loginResultHandler;
		}

		private void setMagicId(long magicId) {
			mMagicId = magicId;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || mLoginResultHandler == null) {
				return;
			}
			Context ownerContext = mOwner.mContext;
			// Unregistering happens before the id check, so any one broadcast ends this receiver's
			// registration.
			if (mOwner.mAuthenResultReceiver != null) {
				try {
					ownerContext.unregisterReceiver(mOwner.mAuthenResultReceiver);
				} catch (Exception e) {
					AspLog.w(TAG, "unregisterReceiver in AuthenResultReceiver called fail,reason="
							+ e);
				}
				mOwner.mAuthenResultReceiver = null;
			}

			String action = intent.getAction();
			int usertype = intent.getIntExtra("user.type",
					-1);
			long magic_id = intent.getLongExtra("magicid",
					-1);
			AspLog.v(TAG, "AuthenResult onReceiver: action=" + action
					+ ",usertype=" + usertype + ",magic_id=" + magic_id
					+ ",origmagic=" + mMagicId);
			// The outcome comes from isLogged, not from which action arrived. Missing extras
			// default to -1, which a time-based id does not equal.
			if (magic_id == mMagicId) {// 能够保证当前是我请求的
				if (mAuthenticator.isLogged(usertype)) {
					mLoginResultHandler.onLoggedSuccess();
				} else {
					mLoginResultHandler.onLoggedFail();
				}
			}
		}
	}
}
