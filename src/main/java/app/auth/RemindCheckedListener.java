/*
 * Tracks the dialog's "never remind" checkbox. It records the state in neverRemindChecked for
 * RemindConfirmListener and swaps the button image, tinting the checked drawable with the dialog's
 * theme color.
 */
package app.auth;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.CompoundButton;

final class RemindCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private SmsRemindDialog dialog;

    RemindCheckedListener(SmsRemindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            dialog.neverRemindChecked = true;
            // DrawableCompat.wrap lets the tint apply on older API levels too, and
            // ColorStateList.valueOf uses the theme color for every state.
            Drawable wrappedDrawable = DrawableCompat.wrap(dialog.checkedDrawable);
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(dialog.themeColor));
            dialog.neverRemindCheckBox.setButtonDrawable(wrappedDrawable);
        } else {
            dialog.neverRemindChecked = false;
            dialog.neverRemindCheckBox.setButtonDrawable(dialog.uncheckedDrawable);
        }
    }
}
