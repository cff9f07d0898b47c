/*
 * Full-width sheet anchored to the bottom of the screen that offers two avatar sources. onCreate
 * inflates the layout by resource name and attaches CameraClickListener and AlbumClickListener.
 * Each listener dismisses the sheet and starts an activity through holder. Callers must set holder
 * before a choice is tapped, otherwise a tap only closes the sheet. Back and outside taps also
 * close it.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public final class AvatarPickerDialog extends Dialog {
    private LinearLayout cameraItem;
    private LinearLayout albumItem;
    private Context context;
    /**
     * Both click listeners read this field; the constructor leaves it null, so whoever shows the
     * dialog must assign it.
     */
    public AvatarHolder holder;

    public AvatarPickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "sso_dialog_modify_avatar"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Ids are resolved by name at runtime through SsoUtils, so the layout must define views
        // with exactly these names.
        cameraItem = (LinearLayout) findViewById(SsoUtils.getIdResId(context, "ll_sso_avatar_from_camera"));
        albumItem = (LinearLayout) findViewById(SsoUtils.getIdResId(context, "ll_sso_avatar_from_album"));
        cameraItem.setOnClickListener(new CameraClickListener(this));
        albumItem.setOnClickListener(new AlbumClickListener(this));
    }
}
