/*
 * Closes the avatar picker. When UserManageActivity.checkPermission returns true for CAMERA, it
 * starts the image capture intent with request code 1 and has the photo written to the URI from
 * getCameraOutputUri. If starting the capture throws, it logs the error and shows a toast asking
 * the user to enable the camera permission.
 */
package app.auth;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.cmcc.migusso.sdk.activity.UserManageActivity;

final class CameraClickListener implements View.OnClickListener {
    private AvatarPickerDialog dialog;

    CameraClickListener(AvatarPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog.holder != null) {
            AvatarHolder avatarHolder = dialog.holder;
            // When checkPermission returns false, the tap only dismisses the sheet.
            if (UserManageActivity.checkPermission(
                    avatarHolder.host.activity,
                    avatarHolder.host.activity.context,
                    Manifest.permission.CAMERA)) {
                try {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, UserManageActivity.getCameraOutputUri(avatarHolder.host.activity));
                    avatarHolder.host.activity.startActivityForResult(cameraIntent, 1);
                } catch (Exception e) {
                    SdkLog.debug("permission CAMERA not granted");
                    avatarHolder.host.activity.showToast("请开启相机权限");
                }
            }
        }
    }
}
