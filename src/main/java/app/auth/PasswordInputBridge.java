/*
 * Forwards a completed grid password to a new PasswordVerifier for the dialog's passid and hands
 * the result to a VerifyResultCallback; clearing the input does nothing.
 */
package app.auth;

final class PasswordInputBridge implements PasswordInputListener {
    private PasswordConfirmDialog dialog;

    PasswordInputBridge(PasswordConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPasswordComplete(String input) {
        // A fresh verifier per completed entry gives each attempt its own nonce, callback and
        // handler.
        PasswordVerifier pv = new PasswordVerifier(dialog.context, dialog.passid, input);
        pv.verifyPassword(new VerifyResultCallback(dialog));
    }

    @Override
    public final void onPasswordCleared() {

    }
}
