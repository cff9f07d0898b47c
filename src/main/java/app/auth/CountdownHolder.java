package app.auth;

import android.widget.Button;

/**
 * The 60-second countdown of an SMS code button; the callback hears when it has run out.
 */
public final class CountdownHolder {
    public Button countdownButton;
    public CountDownButtonTimer timer;
    public CountdownCallback callback;

    public CountdownHolder(Button countdownButton, String buttonText) {
        this.countdownButton = countdownButton;
        this.timer = new CountDownButtonTimer(this, countdownButton, buttonText);
    }
}
