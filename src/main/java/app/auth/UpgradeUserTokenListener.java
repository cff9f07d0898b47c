/*
 * Turns the reply to an upgrade request into a message for the upgrade activity's handler. A null
 * reply or any resultCode other than 102000 posts 20 with an error text and the code in arg1, and
 * 102000 posts 21. Nothing is posted when the activity has no handler.
 */
package app.auth;

import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * token监听
 * 
 */
public final class UpgradeUserTokenListener implements TokenListener {
    
	private UpgradeUserActivity activity;
    
    public UpgradeUserTokenListener(UpgradeUserActivity activity){
    	this.activity = activity;
    }

    @Override
    public final void onGetTokenComplete(JSONObject response) {
        // A null reply uses a fixed failure text and leaves arg1 at 0.
        if(response == null){
            Message msg = Message.obtain();
            msg.what = 20;
            msg.obj = new String("升级失败");
            if(UpgradeUserActivity.getHandler(activity) != null) {
            	UpgradeUserActivity.getHandler(activity).sendMessage(msg);
            }
        }else{
            // A missing resultCode defaults to -1, which is treated as a failure.
            int resultCode = response.optInt("resultCode", -1);
            if (resultCode != 102000) {
                Message msg = Message.obtain();
                msg.what = 20;
                msg.arg1 = resultCode;

                // A known message for the code takes priority; for example, an unmapped code
                // passes the server's resultString on as the text.
                String errorString = UpgradeUserActivity.getErrorMessage(resultCode);
                if (TextUtils.isEmpty(errorString)) {
                    msg.obj = response.optString("resultString");
                } else {
                    msg.obj = errorString;
                }
                if(UpgradeUserActivity.getHandler(activity) != null) {
                	UpgradeUserActivity.getHandler(activity).sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 21;
                if(UpgradeUserActivity.getHandler(activity) != null) {
                	UpgradeUserActivity.getHandler(activity).sendMessage(msg);
                }
            }
        }
    }
    
}
