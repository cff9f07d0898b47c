/*
 * Closes the avatar picker and opens the system image picker over external image media. The host
 * activity gets the chosen image back through onActivityResult with request code 0.
 */
package app.auth;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

final class AlbumClickListener implements View.OnClickListener {
    private AvatarPickerDialog dialog;

    AlbumClickListener(AvatarPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The picker starts only when a holder has been attached; with none, a tap just dismisses
        // the dialog.
        if (dialog.holder != null) {
            AvatarHolder avatarHolder = dialog.holder;
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            avatarHolder.host.activity.startActivityForResult(pickIntent, 0);
        }
    }
}
