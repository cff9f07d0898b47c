/*
 * Adds the user's identity headers from the stored token on top of the generic headers: phone
 * number, pass id and mt, each only when non-empty. When the request has no URI and the user is
 * logged in, it also adds a channel header and two AES-encrypted values. Any exception from that
 * step is swallowed, so the headers added before it stay.
 */
package cn.zendarel.miguhui.app;

import android.content.Context;
import android.text.TextUtils;

import cn.zendarel.miguhui.proto.TokenInfo;

import org.apache.http.client.methods.HttpRequestBase;

import elmero.util.CypherUtil;

/**
 * 默认HTTP头
 *
 */
public class DefaultHttpHeaderMaker extends GenericHeaderMaker {

    private static final String TAG = "DEFHEADERMK";

    public DefaultHttpHeaderMaker(Context context) {
        super(context);
    }

    @Override
    public void makeHeader(HttpRequestBase request, boolean isGZipping) {
        // Generic headers come first; the ones below are appended after them.
        super.makeHeader(request, isGZipping);
        // With no token info, only the generic headers are sent.
        TokenInfo ti = MiguApplication.getTokenInfo(mContext);
        if (ti != null) {
            // A null field becomes an empty string so the check below skips it; the number is sent
            // under two header names.
            String msisdn = ti.msisdn != null ? ti.msisdn : "";
            if(!TextUtils.isEmpty(msisdn)){
                request.addHeader("phone", msisdn);
                request.addHeader("X-Up-Calling-Line-ID", msisdn);
            }
            // Unlike the generic headers, these are added without removing earlier copies, so a
            // second call on the same request duplicates them.
            String passid = ti.passid != null ? ti.passid : "";
            if(!TextUtils.isEmpty(passid)){
                request.addHeader("pid", passid);
            }
            String mt = ti.mt != null ? ti.mt : "";
            if(!TextUtils.isEmpty(mt)){
                request.addHeader("mt", mt);
            }
            //请求地址为空且已登录时才增加对应的请求头
            try {
                if (null == request.getURI()){
                    if(ti.isLogged()){
                        request.addHeader("mgqschannel","5");
                        request.addHeader("mgqsappid", CypherUtil.encryptWithAES("APP_ID_PLACEHOLDER","AES_KEY_PLACEHOLDER"));
                        request.addHeader("miguphone",CypherUtil.encryptWithAES(ti.msisdn,"AES_KEY_PLACEHOLDER"));
                    }
                }
            }catch (Exception ex){

            }
        }
    }
}
