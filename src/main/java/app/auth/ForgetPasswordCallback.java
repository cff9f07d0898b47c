/*
 * Restores the resend label on the first step of password recovery when its countdown ends, and
 * offers a small encrypted key-value store. Keys are hashed with MD5 and values are encrypted with
 * AES-CBC before they reach a private SharedPreferences file. readConfig must therefore be given
 * the same plain key that writeConfig was given.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcc.migupaysdk.activity.ForgetPasswordStepOneActivity;

public final class ForgetPasswordCallback implements CountdownCallback {
	private ForgetPasswordStepOneActivity activity;

	ForgetPasswordCallback(ForgetPasswordStepOneActivity activity) {
		this.activity = activity;
	}

	/**
	 * 倒计时重置。
	 */
	@Override
	public final void onCountdownReset() {
		ForgetPasswordStepOneActivity.getResendView(activity).setText(SsoUtils.getStringId(activity,
				"forget_passwordstepone_reget"));
	}

	/**
	 * Both static methods lock the class, so a read never runs in the middle of a write in this
	 * process. Returns null when the key is absent; if decryption throws, the stored encrypted
	 * text is returned unchanged.
	 */
	public static synchronized String readConfig(Context context, String key) {
		String hashedKey;
		SharedPreferences mSharedPreferences;
		String result = null;
		mSharedPreferences = context.getSharedPreferences("miguSsoConfig", Context.MODE_PRIVATE);
		hashedKey = StringUtils.md5(key);
		result = mSharedPreferences.getString(hashedKey, null);
		if (result != null && !result.equals(null)) {
			try {
				result = SsoUtils.aesCbcDecrypt(result, KeyProvider.getKeyPart1());
			} catch (Exception e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
		}
		return result;
	}
	public static synchronized void writeConfig(Context context, String key, String value) {
		SharedPreferences.Editor mSharedPreferencesEditor;
		SharedPreferences mSharedPreferences;
		mSharedPreferences = context.getSharedPreferences("miguSsoConfig", Context.MODE_PRIVATE);
		mSharedPreferencesEditor = mSharedPreferences.edit();
		try {
			// If hashing or encryption throws, nothing is put, and apply commits an empty edit
			// that leaves any old value in place.
			key = StringUtils.md5(key);
			value = SsoUtils.aesCbcEncrypt(value, KeyProvider.getKeyPart1());
			mSharedPreferencesEditor.putString(key, value);
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		mSharedPreferencesEditor.apply();
	}
}
