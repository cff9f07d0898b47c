/*
 * Puts a tapped suggestion's text into the login name field and closes both suggestion popups. It
 * then moves focus and the soft keyboard to the password field.
 */
package app.auth;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cmcc.migusso.sdk.activity.LoginActivity;

final class EmailSuggestClickListener implements View.OnClickListener {
    private EmailSuggestAdapter adapter;

    EmailSuggestClickListener(EmailSuggestAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View view) {
        // The flag is set before setText so that LoginAccountInputWatcher sees it, clears it, and
        // does not reopen the autocomplete list for this change made in code.
        LoginActivity.setAutoFillFlag(adapter.activity, true);
        LoginActivity.getUsernameEdit(adapter.activity).setText(((TextView) view).getText());
        LoginActivity.hideAutoComplete(adapter.activity);
        LoginActivity.hideHistoryPopup(adapter.activity);
        LoginActivity.getPasswordEdit(adapter.activity).requestFocus();
        InputMethodManager imm = (InputMethodManager) adapter.activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(LoginActivity.getPasswordEdit(adapter.activity), 0);
    }
}
