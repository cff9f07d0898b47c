package app.auth;

/**
 * Told when the SMS-code countdown of a screen has run out, so its resend button can come back.
 */
public interface CountdownCallback {
    void onCountdownReset();
}
