/*
 * Sends a new nickname to the server and reports the outcome to an OnUpdateNickName listener.
 * updateNick trims the input and shows a toast when it is empty. Otherwise it asks LoginVerifier
 * to confirm login, then posts a form-encoded newnick field to the PPS base address with
 * requestid=updatenick. UpdateNickParser reads the reply into an UpdateNickResult and calls onSuc
 * or onFailure depending on retcode. The trimmed name is kept in a field between the request and
 * the reply, so a later call overwrites the name that an earlier reply would report.
 */
package cn.zendarel.miguhui.common.business;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.uiframe.util.ToastUtil;
import elmero.util.UriBuilder;

/**
 * <p>
 * Title: request change nickname<br>
 * Description: <br>
 */
@Deprecated
public class UpdateNickHandler {
    /**
     * result of update nick
     */
    public class UpdateNickResult extends UniformErrorResponse {
        /**
         * Values of retcode: only STATUS_SUC reaches onSuc, and every other value goes to
         * onFailure with that code.
         */
        public static final int STATUS_SUC = 0;
        public static final int STATUS_FAILURE_SEVER_ERROR = 1;
        public static final int STATUS_FAILURE_EXIST = 2;
        public static final int STATUS_FAILURE_LONG_LENGTH = 3;
        /**
         * Starts at 1, so when the reader is null or reading throws, the listener still gets
         * onFailure(1, errormsg) with errormsg left null.
         */
        public int retcode = STATUS_FAILURE_SEVER_ERROR;
        public String errormsg;
    }

    /**
     * Callbacks are invoked from the parser; onSuc receives the trimmed name that was sent, not a
     * value read from the response.
     */
    public interface OnUpdateNickName {
        void onSuc(String nickName);

        void onFailure(int statusCode, String reason);
    }

    /** request id */
    public static final String EditNickRequestID = "updatenick";
    private Context mContext;
    /** result listener */
    private OnUpdateNickName mListener;
    /** new name */
    private String newNick;

    /**
     * The listener may be null, in which case the parser drops the result without calling
     * anything.
     */
    public UpdateNickHandler(Context context, OnUpdateNickName listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Sends the trimmed nickname to the server once the user is logged in.
     * @param newNick
     */
    public void updateNick(String newNick) {
        // Stored on the instance because the parser later passes it to onSuc. A null argument
        // throws NullPointerException here.
        this.newNick = newNick.trim();
        // Whitespace-only input, such as three spaces, trims to an empty string, so only the toast
        // is shown and nothing is sent.
        if (TextUtils.isEmpty(this.newNick)) {
            ToastUtil.showCommonToast(mContext,
                    R.string.error_update_nick_empty, Toast.LENGTH_SHORT);
        } else {
            LoginVerifier loginVerifier = new LoginVerifier(mContext);
            // The request is built only inside onLoggedSuccess, so no network call happens unless
            // login is confirmed.
            loginVerifier.ensureLoggedUsing(0, true, new LoginResultHandler() {

                @Override
                public void onLoggedSuccess() {
                    List<BasicNameValuePair> postListData = new ArrayList<BasicNameValuePair>();
                    postListData.add(new BasicNameValuePair("newnick", UpdateNickHandler.this.newNick));
                    UrlEncodedFormEntity postEntity = null;
                    try {
                        // If the encoding is rejected, postEntity stays null and is still handed
                        // to the loader.
                        postEntity = new UrlEncodedFormEntity(postListData, HTTP.UTF_8);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    DataLoader loader = DataLoader.getDefault(mContext);
                    String baseUrl = MiguApplication.getServiceAddress(mContext).getPPSBaseAddress();
                    List<BasicNameValuePair> getListData = new ArrayList<BasicNameValuePair>();
                    getListData.add(new BasicNameValuePair("requestid", EditNickRequestID));
                    // The request id goes in the query string and the nickname goes in the form
                    // body; UpdateNickParser handles the response.
                    loader.loadUrl(UriBuilder.buildUri(baseUrl, getListData).toString(), postEntity,
                            new DefaultHttpHeaderMaker(mContext), new UpdateNickParser(mContext));
                }

                @Override
                public void onLoggedFail() {
                    ToastUtil.showCommonToast(mContext, "登录后才能评论", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * result parser
     */
    private final class UpdateNickParser extends JsonBaseParser {
        public UpdateNickParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String statusCode, boolean isDiskCache)
                throws UniformErrorException {
            UpdateNickResult result = new UpdateNickResult();
            if (reader != null) {
                try {
                    reader.readObject (result);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mListener != null) {
                switch (result.retcode) {
                case UpdateNickResult.STATUS_SUC:
                    mListener.onSuc(newNick);
                    break;
                default:
                    mListener.onFailure(result.retcode, result.errormsg);
                    break;
                }
            }
            // Returns false on every path; the outcome is reported only through the listener.
            return false;
        }
    }
}
