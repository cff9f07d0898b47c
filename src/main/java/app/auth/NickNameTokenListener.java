/*
 * Receives the nickname-change response and passes it, with the activity taken from the owning
 * click listener, to handleNickNameResult. It reads the owner's package-private activity field, so
 * both classes must stay in the same package.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.ChangeNickNameActivity;
import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * 昵称修改返回监听器.
 */
final class NickNameTokenListener implements TokenListener {
    private ChangeNickNameClickListener owner;

    /**
     * 昵称修改监听器.
     * 
     * @param owner
     *            所属的对象
     */
    NickNameTokenListener(ChangeNickNameClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onGetTokenComplete(JSONObject result) {
        // The activity is looked up when the response arrives, through the owner listener that
        // sent the request.
        ChangeNickNameActivity.handleNickNameResult(owner.activity, result);
    }
}
