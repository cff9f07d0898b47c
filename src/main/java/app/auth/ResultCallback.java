package app.auth;

/**
 * Answer of a pay SDK setting request (SetPasswordRequest, FreeLimitRequest): done, or not.
 */
public interface ResultCallback {
    void onSuccess();

    void onFailure();
}
