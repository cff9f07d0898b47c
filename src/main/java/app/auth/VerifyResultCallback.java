/*
 * Applies a password check result to PasswordConfirmDialog. On success it sets confirmed, reports
 * true through the dialog's PayCallback and dismisses the dialog. On failure it clears the grid,
 * shows a CountdownDialog and reports false, leaving the dialog open for another try.
 */
package app.auth;

final class VerifyResultCallback implements QueryCallback2 {
    private PasswordConfirmDialog dialog;

    VerifyResultCallback(PasswordConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPasswordVerified() {
        dialog.confirmed = true;
        dialog.callback.onConfirmResult(dialog.confirmed);
        dialog.dismiss();
    }

    @Override
    public final void onPasswordFailed(int errcode, String errdesc) {
        dialog.passwordView.clearPassword();

        // Code 9102 shows the localized confirm_passworddialog_error string instead of errdesc.
        if (errcode == 9102) {
            new CountdownDialog(dialog.context, dialog.context.getString(SsoUtils.getStringId(dialog.context, "confirm_passworddialog_error"))).display();
        } else {
            new CountdownDialog(dialog.context, errdesc).display();
        }

        dialog.confirmed = false;
        dialog.callback.onConfirmResult(dialog.confirmed);
    }
}
