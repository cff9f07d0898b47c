/*
 * Resolves a video's play URL by requesting a base URL with caller-supplied headers and taking the
 * redirect target as the answer. setRequest supplies the headers and the URL that startOrder
 * sends. The result listener then gets 0 when getPlayUrl holds a non-empty redirect, or -2 when
 * the redirect is empty or loading fails.
 */
package cn.zendarel.video.transaction;

import android.content.Context;
import android.text.TextUtils;

import cn.zendarel.miguhui.order.KV;

import org.apache.http.HttpResponse;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.video.order.OrderTool;

public class GetVideoPlayurlHandler extends OrderTool {

    public static String EXTRA_PLAYURL = "video.playurl";
    private KV[] mKvs;
    private String mPlayUrl;

    public GetVideoPlayurlHandler(Context context) {
        super(context);
    }

    public void setRequest(KV[] kvs, String baseUrl) {
        mKvs = kvs;
        setUrl(baseUrl);
    }

    @Override
    public void startOrder() {
        GetVideoPlayHeaderMaker headerMaker = new GetVideoPlayHeaderMaker(mKvs);

        DataLoader.getDefault(mContext).loadUrl(mUrl, (String) null, headerMaker,
                new GetVideoPlayurlParser());
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    @Override
    public void cancelOrder() {
        // Listeners are cleared before the loader cancel, so a callback that still arrives reports
        // nothing.
        mProgressListener = null;
        mResultListener = null;
        DataLoader.getDefault(mContext).cancel(mUrl, (String) null);
    }

    private class GetVideoPlayurlParser extends AbstractDataParser {

        @Override
        protected boolean onRedirectRequested(int statuCode, String baseUrl, String redirectUrl,
                HttpResponse response) {
            // The redirect location is stored even when it is empty, but an empty one is reported
            // as -2.
            mPlayUrl = redirectUrl;
            if (mResultListener != null) {
                if (!TextUtils.isEmpty(mPlayUrl)) {
                    mResultListener.onOrderResult(0, GetVideoPlayurlHandler.this);
                } else {
                    mResultListener.onOrderResult(-2, GetVideoPlayurlHandler.this);
                }
            }
            return false;
        }

        @Override
        public void setError(int errorcode, String baseUrl, String errorMessage) {
            // After the base error handling runs, any load error reports -2 and leaves mPlayUrl
            // untouched.
            super.setError(errorcode, baseUrl, errorMessage);
            if (mResultListener != null) {
                mResultListener.onOrderResult(-2, GetVideoPlayurlHandler.this);
            }
        }
    }
}
