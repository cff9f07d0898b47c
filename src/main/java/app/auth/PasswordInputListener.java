package app.auth;

/**
 * Listener of a GridPasswordView: the password is complete, or it was cleared.
 */
public interface PasswordInputListener {
    void onPasswordComplete(String input);

    void onPasswordCleared();
}
