/*
 * A step that fetches a registration code. execute sends the authenticate request, and the parser
 * checks the RegCode header against the RspDigest header by computing the digest locally. On a
 * match it stores the code in encrypted preferences and on the shared BookAuthCodeInfo, reports
 * 1100 to the parent and advances the flow named by the content id. Any other failure reports 1101
 * after up to three retries.
 */
package cn.zendarel.reader.actionflow;

import android.content.SharedPreferences;
import android.util.Log;

import cn.zendarel.reader.netdata.DataActionInfo;
import cn.zendarel.reader.netdata.DataActionManager;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.util.AspLog;
import elmero.util.cypher.CryptSharedPreferences;

import reader.framework.loader.ReaderHttpHead;

public class GetAuthenticateCodeAction extends Action {

    /**
     * Counts re-sent requests. It is reset to 0 on success and after the last retry, so a later
     * run starts fresh.
     */
    private int retryCount = 0;

    @Override
    public void execute(Action lastAction, ActionData data) {
        super.execute(lastAction, data);

        DataActionManager actionMgr = DataActionManager.getInstance(mContext);

        DataActionInfo actionInfo = actionMgr.getActionGetAuthenticate();

        // The request is sent with no body, and its result is handled in
        // AuthenticateCodeParser.doParse.
        DataLoader.getDefault(mContext).loadUrl(actionInfo.mUrl, (String) null, new ReaderHttpHead(actionInfo.mHeaderlist),
                new AuthenticateCodeParser());
    }

    /**
     * Passes results straight to the step before this one; a step with no parent drops them.
     */
    public void response(ActionData data) {
        if(mParentAction!=null){
            mParentAction.response(data);
        }
    }

    final class AuthenticateCodeParser extends AbstractDataParser {
        @Override
        public final void doParse(String url, HttpResponse response, InputStream content, String encoding) {
            // A null response is reported with the failure code and skips the retry. Only success
            // advances the flow.
            int retCode = 1100;
            String errorReason = null;

            if (response != null) {
                StatusLine statusLine = response.getStatusLine();

                if (content != null && statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {

                    String regCode = "";

                    Header header = response.getFirstHeader("RegCode");

                    if (null != header) {
                        regCode = header.getValue();
                    }

                    String rspDigest = "";

                    header = response.getFirstHeader("RspDigest");

                    if (null != header) {
                        rspDigest = header.getValue();
                    }

                    String localRspDigest = "";

                    // The expected digest is computed over the received code followed by the inner
                    // password, and the RspDigest header must equal it for the code to be
                    // accepted.
                    localRspDigest = DataActionManager.getRspDigest(regCode + DataActionManager.InnerPassword);

                    if (rspDigest.equals(localRspDigest)) {
                        SharedPreferences.Editor editor = CryptSharedPreferences
                                .getDefaultSharedPreferences(GetAuthenticateCodeAction.this.mContext).edit();
                        editor.putString("regcode", regCode);
                        // commit writes to the preferences before the parent is told 1100 and
                        // before the next step runs.
                        editor.commit();
                        
                        mBookAuthCodeInfo.regcode = regCode;
                        retryCount = 0;
                        mActionData.put(ActionData.RETURNMSG_KEY, 1100);
                        response(mActionData);
                        // The flow is registered under the content id, so this runs the step that
                        // was registered after this one.
                        nextAction(mBookAuthCodeInfo.contentid, GetAuthenticateCodeAction.this);
                        return;
                    } else {

                        // Setting a reason as well as the code sends a digest mismatch down the
                        // retry path below.
                        retCode = 1101;
                        errorReason = "invalid response digest, rspDigest is not localRspDigest.";
                    }
                } else {

                    if (statusLine != null) {
                        int statusCode = statusLine.getStatusCode();
                        errorReason = "Http Status=" + statusCode + ", ReasonPhrase=" + statusLine.getReasonPhrase();
                        setError(statusCode, statusLine.getReasonPhrase(), Log.getStackTraceString(new Exception("xml")));
                    } else {
                        errorReason = "InputStream is null or Http StatusLine is null";
                    }

                    retCode = 1101;
                    AspLog.w("GetAuthenticateCodeAction", "doParse fail,url=" + url + ",reason=" + errorReason);

                }

            } else {
                // no network, not to retry
                retCode = 1101;
            }

            // A request that sets a reason is retried. Retry count example: the first three
            // failures re-run execute with retryCount at 1, 2 and 3. The fourth failure resets it
            // to 0 and falls through to report 1101, so at most four requests are sent.
            if (errorReason != null && 1100 != retCode) {
                if (retryCount < 3) {
                    retryCount++;
                    // Re-running execute keeps the same parent and ActionData and sends a new
                    // request.
                    execute(mParentAction, mActionData);
                    return;
                }
                retryCount = 0;
            }

            mActionData.put(ActionData.RETURNMSG_KEY, retCode);

            response(mActionData);
        }
    }

}
