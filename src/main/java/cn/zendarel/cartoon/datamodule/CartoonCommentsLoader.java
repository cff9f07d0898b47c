/*
 * Fetches comments over HTTP through the shared data loader and parses the JSON reply into a
 * Comments object for a listener. startLoader records the URL and starts the request with this
 * parser as the callback. parseJsonData then fills Comments; on a null reader it reissues the same
 * URL, up to three times, unless the response code was 200. The listener is called on every parse
 * pass that is not cancelled, including passes that trigger a retry, with either the data or the
 * error reason and code.
 */
package cn.zendarel.cartoon.datamodule;

import android.content.Context;
import android.util.Log;

import cn.zendarel.miguhui.common.datamodule.Comments;

import com.android.json.stream.JsonObjectReader;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;

public class CartoonCommentsLoader extends JsonBaseParser {

    public static interface CommentsLoadEventListener {
        public void onLoadCompleted(Comments responseData, String strErrCode, int iNetcode);
    }

    Context mContext;
    String mContentUrl;
    /**
     * Counts retries and is never reset, so one loader instance retries at most three times in
     * total across all startLoader calls.
     */
    int mFailCount = 0;
    CommentsLoadEventListener mCommentsLoadEventListener;

    public CartoonCommentsLoader(Context context, CommentsLoadEventListener commentsLoadEventListener) {
        super(context);
        this.mContext = context;
        this.mCommentsLoadEventListener = commentsLoadEventListener;
    }

    public void startLoader(String contentUrl) {
        AspLog.v(TAG, "CartoonCommentsLoader url = " + contentUrl);
        AspLog.v(TAG, "CartoonChaptersLoader url = " + contentUrl);
        DataLoader loader = DataLoader.getDefault(mContext);
        DefaultHttpHeaderMaker headerMaker = new DefaultHttpHeaderMaker(mContext);
        // Kept so that parseJsonData can reissue the same request on failure.
        mContentUrl = contentUrl;
        loader.loadUrl(contentUrl, (String) null, headerMaker, this);
    }

    @Override
    protected boolean parseJsonData(JsonObjectReader jsonReader, String strErrorReason,
            boolean bCacheData) throws UniformErrorException {
        Comments comments = null;
        try {
            if (jsonReader != null) {
                comments = new Comments();
                jsonReader.readObject(comments);
            } else {
                // No retry after a 200 response or once three retries are spent; failures at
                // counts 0, 1 and 2 each retry, so four requests are made in all.
                if (mRespCode == 200 || mFailCount >= 3) {
                    AspLog.w(TAG, "CartoonCommentsLoader fail,reason=" + strErrorReason);
                } else {
                    mFailCount++;
                    AspLog.w(TAG, "CartoonCommentsLoader fail,reason=" + strErrorReason + ",failcount=" + mFailCount);
                    startLoader(mContentUrl);
                }
            }
        } catch (Exception e) {
            AspLog.w(TAG, "CartoonCommentsLoader fail,exception=" + e);
            // Exceptions raised while reading are recorded through setError with code -99 instead
            // of propagating.
            setError(-99, e.getMessage(), Log.getStackTraceString(e));
        }
        // mBeCancel, inherited from the parent, suppresses the callback.
        if (mCommentsLoadEventListener != null && !mBeCancel) {
            if (comments != null) {
                mCommentsLoadEventListener.onLoadCompleted(comments, null, 0);
            } else {
                mCommentsLoadEventListener.onLoadCompleted(null, strErrorReason, getErrorCode());
            }
        }
        // True only when at least one comment item was parsed.
        return comments != null && comments.items != null && comments.items.length > 0;
    }
}
