package app.auth;

/**
 * Answer of the pay password dialog (PasswordConfirmDialog): whether the password was confirmed.
 */
public interface PayCallback {
    void onConfirmResult(boolean confirmed);
}
