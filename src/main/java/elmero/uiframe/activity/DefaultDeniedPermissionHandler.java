package elmero.uiframe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import elmero.uiframe.R;

/**
 * Receives the result of PermissionsGrantActivity.grantPermissions: the permissions granted and
 * the ones denied. For permissions the system no longer asks for, showRequestedPermissionsHint
 * tells the user what they are for and offers the app's settings page.
 */
public abstract class DefaultDeniedPermissionHandler {
    private final Activity mActivity;

    public DefaultDeniedPermissionHandler(Activity activity) {
        mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

    public abstract void onPermissionsResult(String[] grantedPermissions, String[] deniedPermissions);

    public void showRequestedPermissionsHint(String[] permissions, int positiveTextId, int negativeTextId) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDialogChoice(which);
            }
        };
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.remind)
                .setMessage(AppPermissionsFunctionDescript.formatAppPermissionsInfo(mActivity, permissions))
                .setPositiveButton(positiveTextId, listener)
                .setNegativeButton(negativeTextId, listener)
                .show();
    }

    /** The button chosen in the hint dialog (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
    protected void onDialogChoice(int which) {
    }

    /** Opens the system's settings page of this app, where the permissions can be granted. */
    public void showMyApplicationInfo() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(intent);
    }
}
