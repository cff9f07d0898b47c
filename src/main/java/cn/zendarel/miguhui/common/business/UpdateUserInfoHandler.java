/*
 * Sends a user info update through RequestHandler and reports the result to an OnUpdateUserInfo
 * listener. request builds a JSON body with the session id plus whichever of nickname and head
 * image are non-empty, remembers the nickname, and calls doRequest. handleResult receives either a
 * sentinel Result or an UpdateUserInfoResult. Sentinels and non-zero retcodes become onFailure,
 * while retcode 0 becomes onSuc with the remembered nickname and the server's head image URL.
 */
package cn.zendarel.miguhui.common.business;

import android.content.Context;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.business.result.Result;
import cn.zendarel.miguhui.common.business.result.UpdateUserInfoResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoHandler extends RequestHandler {
    public interface OnUpdateUserInfo {
        void onSuc(String nickname, String headimg);

        void onFailure(int errorCode, String errorMsg);
    }

    /** request id */
    public static final String RequestID = "updateuserinfo";
    private OnUpdateUserInfo mListener;
    public String nickName;

    @Override
    public void handleResult(Result result) {
        // Identity check against the shared sentinels; both become onFailure with
        // Integer.MIN_VALUE and an empty message.
        if (result == Result.LOGIN_ERROR || result == Result.SERVER_ERROR) {
            if (mListener != null) {
                mListener.onFailure(Integer.MIN_VALUE, "");
            }
        } else {
            // Any other result is treated as the UpdateUserInfoResult class passed to the
            // constructor; a different type would throw ClassCastException.
            UpdateUserInfoResult nickResult = (UpdateUserInfoResult) result;
            if (nickResult.retcode == UpdateUserInfoResult.STATUS_SUC) {
                if (mListener != null) {
                    mListener.onSuc(nickName, nickResult.headimageurl);
                }
            } else {
                if (mListener != null) {
                    // An empty server message is replaced by a localized error string.
                    mListener.onFailure(nickResult.retcode, TextUtils.isEmpty(nickResult.errormsg) ? context
                            .getString(R.string.error_update_nick_server_error) : nickResult.errormsg);
                }
            }
        }
    }

    public void request(String usessionid, String nickname, String headimage) {
        // Kept for handleResult, because the success callback reports this name rather than one
        // read from the response.
        this.nickName = nickname;
        try {
            JSONObject json = new JSONObject();
            json.put("usessionid", usessionid);
            // Empty or null nickname and headimage are left out of the JSON, so one call can
            // update just one of them.
            if (!TextUtils.isEmpty(nickname)) {
                json.put("nickname", nickname);
            }
            if (!TextUtils.isEmpty(headimage)) {
                json.put("headimage", headimage);
            }
            doRequest(true, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UpdateUserInfoHandler(Context context, OnUpdateUserInfo listener) {
        super(context, UpdateUserInfoResult.class, RequestID);
        this.mListener = listener;
    }
}
