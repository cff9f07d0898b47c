package app.auth;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a nickname to letters (any script), digits, '_' and '-'; other characters typed or pasted
 * are dropped.
 */
public final class NickNameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean allowed = Character.isLetterOrDigit(c) || c == '_' || c == '-';
            if (!allowed && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (allowed && kept != null) {
                kept.append(c);
            }
        }
        return kept;
    }
}
