/*
 * Requests the user's flow coin balance, logging in first if needed. It reports either the coin
 * amount or an error message to a listener, which must not be null.
 */
package cn.zendarel.miguhui.common.business;

import android.content.Context;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.business.result.QueryFlowResult;
import cn.zendarel.miguhui.common.business.result.Result;

public class QueryFlowCoinHandler extends RequestHandler {
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_OK = 0;
    public static final String RequestID = "queryflowcoin_v1";
    private FlowCoinListener mListener;

    public interface FlowCoinListener {
        void onFailure(String message);

        void onGetFlowCoin(float coins);
    }

    public void handleResult(Result result) {
        // The shared sentinel results, for a failed login or an unreadable reply, carry no
        // message, so the listener gets an empty string.
        if (result == Result.LOGIN_ERROR || result == Result.SERVER_ERROR) {
            this.mListener.onFailure("");
            return;
        }
        QueryFlowResult qResult = (QueryFlowResult) result;
        // retcode 0 delivers the coins. Any other code fails with the server's message, or with a
        // stock error string when that message is empty.
        switch (qResult.retcode) {
            case RESULT_OK:
                this.mListener.onGetFlowCoin(qResult.coins);
                return;
            default:
                String message = TextUtils.isEmpty(qResult.errormessage) ? this.context.getString(R.string.error_update_nick_server_error) : qResult.errorMessage;
                this.mListener.onFailure(message);
                return;
        }
    }

    public QueryFlowCoinHandler(Context context, FlowCoinListener listener) {
        super(context, QueryFlowResult.class, RequestID);
        this.mListener = listener;
    }

    public void getFlowCoin() {
        doRequest(true, null);
    }
}
