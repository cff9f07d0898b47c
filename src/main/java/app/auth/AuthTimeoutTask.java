package app.auth;

import java.util.TimerTask;

/**
 * Fires when a BaseAuthRequest has waited 20 s for the server. The HTTP call itself gives up at the same
 * time and the request then ends with 102220, so this only logs the timeout.
 */
final class AuthTimeoutTask extends TimerTask {
    private final BaseAuthRequest request;

    AuthTimeoutTask(BaseAuthRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        SdkLog.warn(request.getClass().getSimpleName() + " timed out");
    }
}
