/*
 * Handles clicks on the picture code on the phone pay screen. It asks the screen for a new picture
 * code when a network is available, and otherwise shows a short network error toast.
 */
package app.auth;

import android.view.View;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PhonePayActivity;

public final class GraphCodeClickListener implements View.OnClickListener {

    /**
     * 支付界面
     */
    private PhonePayActivity activity;

    public GraphCodeClickListener(PhonePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SsoUtils.isNetworkAvailable(PhonePayActivity.getContext(this.activity))) {
            PhonePayActivity.refreshPicCode(this.activity);
        } else {
            // makeText receives a resource id here, so the toast text comes from the string
            // resource named error_network.
            Toast.makeText(this.activity,
                    SsoUtils.getStringId(PhonePayActivity.getContext(this.activity),
                            "error_network"),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
