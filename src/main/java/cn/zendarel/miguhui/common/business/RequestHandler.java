/*
 * Base class for simple calls to the service address. A subclass supplies a request id and a
 * Result class, calls doRequest, and receives the outcome in handleResult. doRequest can run a
 * login first; doRequestInternal then turns the JSON params into a UTF-8 form body, puts the
 * request id in the query string and starts the load. RequestHandlerParser creates a fresh result
 * by reflection, fills it from the reply and hands it on. Failures arrive as the shared
 * Result.LOGIN_ERROR or Result.SERVER_ERROR objects instead of the subclass type.
 */
package cn.zendarel.miguhui.common.business;

import android.content.Context;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.business.result.Result;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ToastUtil;
import elmero.util.UriBuilder;

public abstract class RequestHandler {
    protected Context context;
    /**
     * Must be instantiable through newInstance, meaning it needs an accessible no-argument
     * constructor; otherwise every reply is treated as a server error.
     */
    private Class<Result> resultClass;
    private String requestID;

    private final class RequestHandlerParser extends JsonBaseParser {
        public RequestHandlerParser(Context context) {
            super(context);
        }

        /**
         * If the reader is null or the JSON cannot be read, the result keeps its default field
         * values and is still passed to handleResult as if it were valid.
         */
        protected boolean parseJsonData(JsonObjectReader reader, String url, boolean from_local) throws UniformErrorException {
            Result result = null;
            try {
                result = RequestHandler.this.resultClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (reader != null) {
                try {
                    reader.readObject(result);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only a failed instantiation reaches here: the user sees a toast and the subclass
            // gets SERVER_ERROR.
            if (result == null) {
                ToastUtil.showCommonToast(RequestHandler.this.context, R.string.error_update_nick_server_error, Toast.LENGTH_SHORT);
                RequestHandler.this.handleResult(Result.SERVER_ERROR);
            } else {
                RequestHandler.this.handleResult(result);
            }
            return false;
        }
    }

    public abstract void handleResult(Result result);

    public RequestHandler(Context context, Class resultClass, String requestID) {
        this.context = context;
        this.resultClass = resultClass;
        this.requestID = requestID;
    }

    /**
     * The request starts at once when needLogin is false or the user is already logged in.
     * Otherwise a login runs first: success sends the request, while failure calls handleResult
     * with LOGIN_ERROR and then shows a toast.
     */
    public void doRequest(boolean needLogin, final JSONObject params) {
        if (!needLogin || MiguApplication.isLogged(this.context)) {
            doRequestInternal(params);
        } else {
            new LoginVerifier(this.context).ensureLoggedUsing(0, true, new LoginResultHandler() {
                public void onLoggedSuccess() {
                    RequestHandler.this.doRequestInternal(params);
                }

                public void onLoggedFail() {
                    RequestHandler.this.handleResult(Result.LOGIN_ERROR);
                    ToastUtil.showCommonToast(RequestHandler.this.context, "需要登录", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Each key of params becomes a form field holding its getString value, so {"page":2} becomes
     * page=2. A JSONException stops the copy but keeps the fields already added.
     */
    private void doRequestInternal(JSONObject params) {
        UrlEncodedFormEntity entity = null;
        List<BasicNameValuePair> mParmas = new ArrayList<>();
        if (params != null) {
            try {
                Iterator<String> iter = params.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    mParmas.add(new BasicNameValuePair(key, params.getString(key)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            entity = new UrlEncodedFormEntity(mParmas, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DataLoader dataLoader = DataLoader.getDefault(this.context);
        String url = MiguApplication.getServiceAddress(this.context).getPPSBaseAddress();
        List<BasicNameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("requestid", this.requestID));
        url = UriBuilder.buildUri(url, postParams).toString();
        // The hot keyword request is sent with no body at all, and any params are dropped.
        if (this.requestID.equals("search_home_keyword_v1")) {
            entity = null;
        }
        dataLoader.loadUrl(url, entity, new DefaultHttpHeaderMaker(this.context), new RequestHandlerParser(this.context));
    }
}
