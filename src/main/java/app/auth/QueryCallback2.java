package app.auth;

/**
 * Answer of a pay password check (PasswordVerifier): right, or wrong with the server's code and message.
 */
public interface QueryCallback2 {
    void onPasswordVerified();

    void onPasswordFailed(int errCode, String errMsg);
}
