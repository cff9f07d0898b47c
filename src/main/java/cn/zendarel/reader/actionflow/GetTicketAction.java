/*
 * A step that downloads the ticket certificate for the content id held in the ActionData. The
 * parser unwraps a gzip or WMLC body, writes the bytes to a .cer file in the book's folder, saves
 * the whole BookAuthCodeInfo as JSON beside it, and stores phone, reg code and user id in an
 * encrypted preferences file. On success it reports 1200 to the parent and advances the flow named
 * by the content id. Every other outcome reports 1201, after up to three retries when a non-empty
 * error reason was recorded.
 */
package cn.zendarel.reader.actionflow;

import android.content.SharedPreferences;
import android.util.Log;

import cn.zendarel.reader.netdata.DataActionInfo;
import cn.zendarel.reader.netdata.DataActionManager;
import cn.zendarel.reader.util.ReaderUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.kxml2.wap.wml.WmlcInputStream;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.util.AspLog;
import elmero.util.Utils;
import elmero.util.cypher.CryptSharedPreferences;

import reader.framework.loader.ReaderHttpHead;

public class GetTicketAction extends Action {
    
    /**
     * Counts re-sent requests. It is reset on success and after the final retry.
     */
    private int retryCount = 0;

    @Override
    public void execute(Action lastAction, ActionData data) {
        super.execute(lastAction, data);

        // The content id taken from the data selects the ticket request.
        String contentId = (String) data.get(ActionData.CONTENTID_KEY);

        DataActionManager actionMgr = DataActionManager.getInstance(mContext);

        DataActionInfo actionInfo = actionMgr.getActionGetTicket(contentId);

        TicketParser parser = new TicketParser();

        // Sent with no body; the reply is handled in TicketParser.doParse.
        DataLoader.getDefault(mContext).loadUrl(actionInfo.mUrl, (String) null, new ReaderHttpHead(actionInfo.mHeaderlist), parser);
    }

    public void response(ActionData data) {
        if(mParentAction!=null){
            mParentAction.response(data);
        }
    }

    final class TicketParser extends AbstractDataParser {
        @Override
        public final void doParse(String url, HttpResponse response, InputStream content, String encoding) {
            String errorReason = null;

            if (response != null) {
                StatusLine statusLine = response.getStatusLine();

                if (content != null && statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {

                    // in starts as the raw stream and may be replaced by a decoding wrapper. The
                    // finally block closes whichever stream in refers to at that point.
                    InputStream in = content;

                    try {
                        response.getFirstHeader("result-code");

                        Header header = response.getFirstHeader("Content-Encoding");

                        String contentCoding = "";

                        if (null != header) {
                            contentCoding = header.getValue();
                        }

                        header = response.getFirstHeader("Content-Type");

                        String contentType = "";

                        if (null != header) {
                            contentType = header.getValue();
                        }

                        // Content-Encoding is checked first, so a gzip body is unzipped even when
                        // its type is WMLC. lastIndexOf >= 0 is a plain substring test, so a value
                        // such as "x-gzip" also matches.
                        if (contentCoding.lastIndexOf("gzip") >= 0) {
                            try {
                                in = new GZIPInputStream(content);
                            } catch (IOException e) {
                                // A non-null message leaves in as the raw stream and skips reading
                                // the body.
                                errorReason = e.getMessage();
                            }
                        } else if (contentType.lastIndexOf("application/vnd.wap.wmlc") >= 0) {
                            try {
                                in = new WmlcInputStream(content);
                            } catch (Exception eh) {
                                errorReason = eh.getMessage();
                            }
                        } else {
                            in = content;
                        }

                        if (errorReason == null) {
                            byte[] bytes = ReaderUtil.getInputStreamBytes(in);

                            // A null or empty read counts as a failure and takes the retry path.
                            if (bytes != null && bytes.length > 0) {

                                // 保存证书
                                String cerName = "ticketfile_" + mBookAuthCodeInfo.contentid + ".cer";

                                // Example: content id 42 gives ticketfile_42.cer. filepath is
                                // joined by plain concatenation, so it needs its own trailing
                                // separator for the file to land inside that folder.
                                Utils.saveBytesToFile(bytes, new File(mBookAuthCodeInfo.filepath + cerName));
                                
                                // Set before the JSON save, so the saved record names the
                                // certificate file.
                                mBookAuthCodeInfo.codefilename = cerName;
                                
                                AspLog.d("GetAuthenticateCodeAction", "mBookAuthCodeInfo is " + mBookAuthCodeInfo.bookfilename + ", "
                                        + mBookAuthCodeInfo.codefilename + ", " + mBookAuthCodeInfo.contentid + ", "
                                        + mBookAuthCodeInfo.filepath + ", " + mBookAuthCodeInfo.phone + ", "
                                        + mBookAuthCodeInfo.userid);

                                // Example: content id 42 gives regcode_42.json in the same folder.
                                String dataName = "regcode_" + mBookAuthCodeInfo.contentid + ".json";

                                File dataFile = new File(mBookAuthCodeInfo.filepath + dataName);

                                // The same BookAuthCodeInfo travels in the ActionData, so values
                                // that earlier steps set on it, such as regcode, are part of this
                                // snapshot.
                                Utils.saveJsonToFile(mBookAuthCodeInfo, dataFile);

                                String spName = "com.aspire.mm.readplugin.userid";
                                
                                SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(GetTicketAction.this.mContext, spName,0);
                                

                                retryCount = 0;

                                sp.getString("phone", "");

                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("phone", mBookAuthCodeInfo.phone);
                                editor.putString("regcode", mBookAuthCodeInfo.regcode);
                                editor.putString("userid", mBookAuthCodeInfo.userid);
                                // commit writes the values before the parent hears 1200 and before
                                // the next step runs.
                                editor.commit();

                                mActionData.put(ActionData.RETURNMSG_KEY, 1200);

                                response(mActionData);

                                // Advances the flow registered under the content id to the step
                                // after this one; the early return skips the failure report below.
                                nextAction(mBookAuthCodeInfo.contentid, GetTicketAction.this);

                                return;
                            } else {
                                errorReason = "Read from InputStream fail(no data)";
                            }
                        }
                    } finally {
                        // Runs on both the success return and the failure path, so the stream is
                        // closed either way.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                AspLog.e("GetAuthenticateCodeAction", "close IOException", e);
                            }
                        }
                    }

                } else {

                    if (statusLine != null) {
                        int statusCode = statusLine.getStatusCode();
                        errorReason = "Http Status=" + statusCode + ", ReasonPhrase=" + statusLine.getReasonPhrase();
                        setError(statusCode, statusLine.getReasonPhrase(), Log.getStackTraceString(new Exception("xml")));
                    } else {
                        errorReason = "InputStream is null or Http StatusLine is null";
                    }

                    AspLog.w("GetAuthenticateCodeAction", "doParse fail,url=" + url + ",reason=" + errorReason);
                }

                // Falls back to the parser's own error string when no reason was set. An empty
                // string there means no retry.
                if (errorReason == null) {
                    errorReason = getErrorString();
                }
            } else {
                // no network, not to retry
                errorReason = null;
            }

            // Example: the first three failures with a reason re-run execute with retryCount at 1,
            // 2 and 3. The fourth resets it to 0 and reports 1201. A null response has no reason,
            // so it reports 1201 at once.
            if (errorReason != null && !"".equals(errorReason)) {
                if (retryCount < 3) {
                    retryCount++;
                    execute(mParentAction, mActionData);
                    return;
                }
                retryCount = 0;
            }
            // Every path that does not succeed ends here with 1201.
            mActionData.put(ActionData.RETURNMSG_KEY, 1201);
            response(mActionData);
        }
    }
}
