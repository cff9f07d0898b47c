/*
 * A step that authenticates the client and learns the user id. execute posts an XML
 * Authenticate4Req that carries the client hash. UserIdParser reads the reply, sets the user id
 * and copies phone and user id onto the shared BookAuthCodeInfo. If the phone, user id and reg
 * code stored in encrypted preferences already match, it reports 1000 without advancing. Otherwise
 * it reports 1000 and advances the flow. Failures report 1001, 1002 or 1003, and some parse errors
 * are retried up to three times.
 */
package cn.zendarel.reader.actionflow;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zendarel.reader.datamodule.AuthenticateRsp;
import cn.zendarel.reader.netdata.DataActionInfo;
import cn.zendarel.reader.netdata.DataActionManager;
import cn.zendarel.reader.netdata.DataBaseManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.XMLBaseParser;
import elmero.util.AspLog;
import elmero.util.cypher.CryptSharedPreferences;

import reader.framework.loader.ReaderHttpHead;

public class GetUserIdAction extends Action {

    /**
     * Counts re-sent requests. It is reset whenever a result is finally reported.
     */
    private int retryCount = 0;

    @Override
    public void execute(Action lastAction, ActionData data) {

        super.execute(lastAction, data);

        // A null hash skips the request and reports 1002.
        String clientHashStr = DataActionManager.getVertifyStr();

        if (null != clientHashStr) {

            String catalogTimeStamp = "2012-11-04 15:00:00";

            DataActionManager actionMgr = DataActionManager.getInstance(mContext);

            DataActionInfo actionInfo = actionMgr.getActionAuthenticate();

            StringBuffer contentBuffer = new StringBuffer();

            contentBuffer.append("<?xml version='1.0' encoding='UTF-8'?>");
            contentBuffer.append("<Request>");

            contentBuffer.append("<Authenticate4Req>");
            contentBuffer.append("<clientHash>").append(clientHashStr).append("</clientHash>");
            contentBuffer.append("<catalogTimestamp>").append(catalogTimeStamp).append("</catalogTimestamp>");
            // The catalog list and system bookmarks are requested as false.
            contentBuffer.append("<cataloglist>").append(false).append("</cataloglist>");
            contentBuffer.append("<systembookmark>").append(false).append("</systembookmark>");

            contentBuffer.append("</Authenticate4Req>");

            contentBuffer.append("</Request>");

            try {

                // The XML body is sent as UTF-8, and the reply is handled by UserIdParser.
                DataLoader.getDefault(mContext).loadUrl(actionInfo.mUrl, new StringEntity(contentBuffer.toString(), "UTF-8"),
                        new ReaderHttpHead(actionInfo.mHeaderlist), new UserIdParser(mContext));

            } catch (java.nio.charset.UnsupportedCharsetException e) {
                AspLog.e(GetUserIdAction.class.getSimpleName(), "UnsupportedEncodingException", e);
                // data is the same object as mActionData after super.execute. This failure reports
                // 1001 and is not retried.
                data.put(ActionData.RETURNMSG_KEY, 1001);
                response(data);
                return;
            }
        } else {
            data.put(ActionData.RETURNMSG_KEY, 1002);
            response(data);
        }
    }

    public void response(ActionData data) {
        if (mParentAction != null) {
            mParentAction.response(data);
        }
    }

    final class UserIdParser extends XMLBaseParser {

        /**
         * Kept only so the retry log can name the request.
         */
        private String url = "";

        public UserIdParser(Context context) {
            super(context);
        }

        @Override
        public final void doParse(String url, HttpResponse response, InputStream content, String encoding) {
            this.url = url;
            super.doParse(url, response, content, encoding);
        }

        @Override
        protected final boolean parseXMLData(String content, String errorInfo, boolean formServer) {
            // Stays 1003 when content is null or the reply fails, so those paths report 1003.
            int retCode = 1003;
            String errorReason = errorInfo;
            int errorCode = getErrorCode();

            if (content != null) {
                // A nonzero error code or non-empty error text counts as failure even when content
                // arrived.
                if (errorCode != 0 || (null != errorReason && !errorReason.equals(""))) {
                    retCode = 1003;
                } else {
                    try {
                        AuthenticateRsp authRsp = DataBaseManager.getInstance(GetUserIdAction.this.mContext)
                                .explainGetAuthenticateRsp(content);
                        if (null != authRsp.userinfo) {
                            // User_ID is static and is updated only when the reply carries
                            // userinfo; otherwise the previous value stays.
                            DataActionManager.User_ID = authRsp.userinfo.userID;
                        }

                        SharedPreferences prefs = CryptSharedPreferences.getDefaultSharedPreferences(GetUserIdAction.this.mContext);
                        String phoneDB = prefs.getString("phone", "");
                        String useridDB = prefs.getString("userid", "");
                        String regcodeDB = prefs.getString("regcode", "");

                        mBookAuthCodeInfo.phone = DataActionManager.X_Up_Calling_Line_ID;
                        mBookAuthCodeInfo.userid = DataActionManager.User_ID;

                        // All three must hold: same phone, same user id, and a non-empty stored
                        // reg code. Then 1000 is reported below without advancing the flow, or
                        // 1003 if the parser was cancelled.
                        if ((DataActionManager.X_Up_Calling_Line_ID.equals(phoneDB)) && useridDB.equals(DataActionManager.User_ID)
                                && !regcodeDB.equals("")) {

                            if (mBeCancel) {
                                // Zeroing mRespCode sends the report through the first branch
                                // below, which never retries.
                                mRespCode = 0;
                                retCode = 1003;
                            } else {
                                retCode = 1000;
                            }
                        } else {

                            // A mismatch reports 1000 and advances the flow to the next registered
                            // step. Returning true skips the report below.
                            retryCount = 0;

                            mActionData.put(ActionData.RETURNMSG_KEY, 1000);
                            response(mActionData);
                            nextAction(mBookAuthCodeInfo.contentid, GetUserIdAction.this);
                            return true;
                        }
                    } catch (Exception e) {
                        // When no code was set, an exception gets -300, so the negative-code retry
                        // rule below applies.
                        if (errorCode == 0)
                            errorCode = -300;
                        errorReason = e.toString();
                        retCode = 1003;
                    }
                }
            }

            // When mRespCode is 0, the result is reported once and not retried.
            if (mRespCode == 0) {
                mActionData.put(ActionData.RETURNMSG_KEY, retCode);
                response(mActionData);
                errorReason = null;
            } else {
                // A retry needs a non-empty reason, a negative error code and a result other than
                // 1000. Example: an exception gives -300, three retries follow, and the fourth
                // failure reports 1003.
                if (!"".equals(errorReason) && null != errorReason && errorCode < 0 && retCode != 1000) {
                    if (retryCount < 3) {
                        retryCount++;
                        AspLog.w("GetUserIdAction", "parseXMLData fail,try again." + "url=" + url + "reason=" + errorReason);
                        // A retry re-posts the request and reports nothing for this attempt.
                        execute(mParentAction, mActionData);
                    } else {
                        retryCount = 0;
                        mActionData.put(ActionData.RETURNMSG_KEY, retCode);
                        response(mActionData);
                    }
                } else {
                    retryCount = 0;
                    mActionData.put(ActionData.RETURNMSG_KEY, retCode);
                    response(mActionData);
                }

                errorReason = null;
            }

            // Both branches above clear errorReason, so this returns false; only the advancing
            // path returns true.
            return (errorReason != null);
        }
    }
}
