/*
 * Links an avatar picker dialog to the host listener whose activity starts the camera or album
 * screen.
 */
package app.auth;

public final class AvatarHolder {
    public UserManageOptionsClickListener host;

    public AvatarHolder(UserManageOptionsClickListener activity) {
        this.host = activity;
    }
}
