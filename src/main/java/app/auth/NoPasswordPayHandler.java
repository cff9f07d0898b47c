/*
 * Updates the password-free payment settings screen from a status query reply. It holds the
 * activity only through a weak reference, so messages that arrive after the activity is collected
 * are dropped. Each handled message first dismisses the activity's progress dialog. what 1 carries
 * the reply XML; 9999 and 9998 report network and system errors and set the activity's completed
 * flag.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.SetNoPasswordPayActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class NoPasswordPayHandler extends Handler {

	/**
	 * Weak, so a pending message does not keep the activity alive; the context must be a
	 * SetNoPasswordPayActivity because handleMessage casts it.
	 */
	private WeakReference<Context> activityRef = null;

	public NoPasswordPayHandler(Context context) {
		activityRef = new WeakReference<Context>(context);
	}

	@Override
	public final void handleMessage(Message message) {
		Map<String, String> queryResult;
		String response;
		final SetNoPasswordPayActivity activity = (SetNoPasswordPayActivity) this.activityRef.get();

		if (activity != null) {
			SetNoPasswordPayActivity.getProgress(activity).dismissProgress();
			switch (message.what) {
			case 1:
				try {
					response = String.valueOf(message.obj);
					SdkLog.debugTagged("debug", response);
					queryResult = SsoUtils.parseXmlToMap(response);
					// The reply must have code 200, carry the nonce the activity sent and pass the
					// signature check before any view changes; on any failure only the switch is
					// made visible again.
					if ("200".equals(queryResult.get("code"))) {
						queryResult = SsoUtils.parseXmlToMap(response);
						if (SetNoPasswordPayActivity.getNonce(activity).equals(queryResult.get("nonce"))) {
							if (SsoUtils.verifySign(queryResult, KeyProvider.getKeyPart2())) {
								// Type 1 sets the loading flag true, sets the switch to the
								// negation of that flag, then fills and shows the limit row,
								// divider and hint.
								if ("1".equals(queryResult.get("type"))) {
									SetNoPasswordPayActivity.setLoading(activity, Boolean.valueOf(true));
									activity.switchButton.setChecked(!SetNoPasswordPayActivity.getLoading(activity));
									// An isInfinite value of "true" is stored as limit -1;
									// otherwise limitAmount is parsed with Integer.parseInt, and a
									// missing or non-numeric value throws NumberFormatException,
									// which is not among the caught exceptions.
									if ("true".equals(queryResult.get("isInfinite"))) {
										SetNoPasswordPayActivity.setLimitAmount(activity, -1);
									} else {
										SetNoPasswordPayActivity.setLimitAmount(activity,
												Integer.parseInt(queryResult.get("limitAmount")));
									}
									// Only 500, 1000, 5000, 10000 and -1 have display text; for
									// any other value, such as 2000, the amount view keeps its
									// previous text.
									switch (SetNoPasswordPayActivity.getLimitAmount(activity)) {
									case 500:
										SetNoPasswordPayActivity.getAmountView(activity)
												.setText(SsoUtils.getStringId(activity, "no_password_pay_amount_500"));
										break;
									case 1000:
										SetNoPasswordPayActivity.getAmountView(activity)
												.setText(SsoUtils.getStringId(activity, "no_password_pay_amount_1000"));
										break;
									case 5000:
										SetNoPasswordPayActivity.getAmountView(activity)
												.setText(SsoUtils.getStringId(activity, "no_password_pay_amount_5000"));
										break;
									case 10000:
										SetNoPasswordPayActivity.getAmountView(activity)
												.setText(SsoUtils.getStringId(activity, "no_password_pay_amount_10000"));
										break;
									case -1:
										SetNoPasswordPayActivity.getAmountView(activity).setText(
												SsoUtils.getStringId(activity, "no_password_pay_amount_unlimited"));
										break;
									default:
										break;
									}
									SetNoPasswordPayActivity.getLimitLayout(activity).setVisibility(View.VISIBLE);
									SetNoPasswordPayActivity.getDividerView(activity).setVisibility(View.VISIBLE);
									SetNoPasswordPayActivity.getHintView(activity).setText(
											SsoUtils.getStringId(activity, "setnopasswordpay_tv3"));
								} else if ("2".equals(queryResult.get("type"))) {
									SetNoPasswordPayActivity.setLoading(activity, Boolean.valueOf(false));
									activity.switchButton.setChecked(!SetNoPasswordPayActivity.getLoading(activity));
									SetNoPasswordPayActivity.getLimitLayout(activity).setVisibility(View.GONE);
									SetNoPasswordPayActivity.getDividerView(activity).setVisibility(View.GONE);
									SetNoPasswordPayActivity.getHintView(activity).setText(
											SsoUtils.getStringId(activity, "setnopasswordpay_tv1"));
								}
								// Every path under code 200 ends by making the switch visible,
								// including failed nonce and sign checks.
								activity.switchButton.setVisibility(View.VISIBLE);
							} else {
								activity.switchButton.setVisibility(View.VISIBLE);
							}
						} else {
							activity.switchButton.setVisibility(View.VISIBLE);
						}
					} else {
						activity.switchButton.setVisibility(View.VISIBLE);
					}
				} catch (XmlPullParserException e) {
					// Parse errors are only logged; the switch is left as it was.
					SdkLog.errorTaggedWithThrowable("SetNoPasswordPayActivity", e.getLocalizedMessage(),
							e);
				} catch (IOException e) {
					SdkLog.errorTaggedWithThrowable("SetNoPasswordPayActivity", e.getLocalizedMessage(),
							e);
				}
				break;
			// Only the error replies set the completed flag; type 1 and type 2 replies do not
			// touch it.
			case 9999:
				activity.switchButton.setVisibility(View.VISIBLE);
				Toast.makeText(activity, SsoUtils.getStringId(activity, "net_error"), Toast.LENGTH_SHORT).show();
				SetNoPasswordPayActivity.setCompleted(activity, Boolean.valueOf(true));
				break;
			case 9998:
				activity.switchButton.setVisibility(View.VISIBLE);
				Toast.makeText(activity, SsoUtils.getStringId(activity, "system_error"), Toast.LENGTH_SHORT).show();
				SetNoPasswordPayActivity.setCompleted(activity, Boolean.valueOf(true));
				break;
			default:
				break;
			}
		}
	}

}
