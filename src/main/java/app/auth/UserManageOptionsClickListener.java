/*
 * Click handler that opens the avatar picker. It prepares the activity's dialog state, creates a
 * new picker and stores it on the activity, then attaches a holder built from this listener and
 * shows the picker.
 */
package app.auth;

import android.view.View;

import com.cmcc.migusso.sdk.activity.UserManageActivity;

public final class UserManageOptionsClickListener implements View.OnClickListener {

    public final UserManageActivity activity;
    
    public UserManageOptionsClickListener(UserManageActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        UserManageActivity.prepareDialog(activity);
        UserManageActivity.setAvatarDialog(activity, new AvatarPickerDialog(activity.context));
        // The holder is attached before show, so it is in place when the dialog appears.
        UserManageActivity.getAvatarDialog(activity).holder = new AvatarHolder(this);
        UserManageActivity.getAvatarDialog(activity).show();
    }
    
}
