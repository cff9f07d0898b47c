/*
 * Sixty-second countdown on a button. Each tick puts the remaining seconds in front of the button
 * text. When the countdown finishes, it re-enables the button, restores the text and notifies the
 * holder's callback if one is set.
 */
package app.auth;

import android.os.CountDownTimer;
import android.widget.Button;

final class CountDownButtonTimer extends CountDownTimer
{	
	private Button button;
	private String buttonText;
	private CountdownHolder helper;
	
	CountDownButtonTimer(CountdownHolder helper, Button button, String buttonText)
	{
		super (60000L, 990L);
		this.helper = helper;
		this.button = button;
		this.buttonText = buttonText;
	}
	
	@Override
	public final void onFinish()
	{
		button.setEnabled(true);
		button.setText(buttonText);
		if (helper.callback != null)
		{
			helper.callback.onCountdownReset();
		}
	}
	
	@Override
	public final void onTick(long millisUntilFinished)
	{
		// Adding 15 ms before dividing keeps a value just under a whole second from losing a
		// digit. For example, 58990 ms becomes 59005 / 1000 = 59.
		button.setText((millisUntilFinished + 15L) / 1000L + buttonText);
		SdkLog.debugTagged("CountDownButtonHelper", "time = " + millisUntilFinished + " text = " + (millisUntilFinished + 15L) / 1000L);
	}
}
