/*
 * Loads the chapter list of a video collection from the PPS service as an OrderTool order. The
 * constructor stores the content id and builds mUrl through genRequestUrl, which subclasses
 * override. startOrder sends the request, and the parser fills videocollection, rewrites each
 * chapter's orderurl and reports through the progress and result listeners. Progress is 0 at the
 * start and 1 once the reply is parsed. The result is 0 when chapters arrived or -2 otherwise,
 * after which getListContent and getErrorReason hold the outcome.
 */
package cn.zendarel.video.transaction;

import android.content.Context;

import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.video.datamodule.VideoCollection;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.video.db.VideoCharpter;
import elmero.video.order.OrderTool;

public class VideoChapterHandler extends OrderTool {

    /**
     * Set only when parsing ends in failure, from the parser's errorMessage.
     */
    private String mErrorReason;

    private VideoCollection videocollection;
    /**
     * These hold the last progress and result codes sent, and are -1 until the first notification.
     */
    private int P_STATE = -1;
    private int R_STATE = -1;
    protected String mContentId;

    public VideoChapterHandler(Context context, String cid) {
        super(context);
        mContentId = cid;
        // Because this runs from the constructor, an override sees mContentId but not fields of
        // its own subclass.
        genRequestUrl();

    }

    protected void genRequestUrl() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("requestid", "videotoc_v1"));
        params.add(new BasicNameValuePair("parentId", mContentId));
        mUrl = UriBuilder.buildUri(
                MiguApplication.getServiceAddress(mContext).getPPSBaseAddress(), params).toString();
    }

    @Override
    public void startOrder() {
        getCollection();
    }

    @Override
    public void cancelOrder() {
        mProgressListener = null;
        mResultListener = null;
        // Listeners are dropped before the loader cancel, so a late reply reports nothing.
        DataLoader.getDefault(mContext).cancel(mUrl, (String) null);
    }

    public VideoCollection getListContent() {
        return videocollection;
    }

    public String getErrorReason() {
        return mErrorReason;
    }

    private void notifyProgress(int state) {
        P_STATE = state;
        if (mProgressListener != null) {
            mProgressListener.onOrderProgress(state, this);
        }
    }

    private void notifyResult(int result) {
        R_STATE = result;
        if (mResultListener != null) {
            mResultListener.onOrderResult(result, this);
        }
    }

    private void getCollection() {
        // Progress 0 marks the start. If loadUrl throws at once, progress 1 and result -2 follow
        // here instead of from the parser.
        notifyProgress(0);

        try {
            DataLoader.getDefault(mContext).loadUrl(
                    mUrl,
                    (String) null,
                    new DefaultHttpHeaderMaker(mContext),
                    new GetCollectionParser(mContext));
            
        } catch (Exception e) {
            e.printStackTrace();
            notifyProgress(1);
            notifyResult(-2);
        }

    }

    /**
     * parse json data
     */
    private class GetCollectionParser extends JsonBaseParser {

        public GetCollectionParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String errorMessage, boolean localData)
                throws UniformErrorException {
            // Progress 1 is sent before the reply is checked, so listeners see it on both success
            // and failure.
            notifyProgress(1);

            if (reader != null) {
                videocollection = new VideoCollection();
                // Read errors are only printed; a partly filled or empty collection then fails the
                // items check below.
                try {
                    reader.readObject(videocollection);
                } catch (IOException e) {
                    
                    e.printStackTrace();
                } catch (Exception e) {
                    
                    e.printStackTrace();
                }
            }

            // With a null reader, videocollection keeps its earlier value, which is null on the
            // first load.
            if (videocollection == null || videocollection.items == null
                    || videocollection.items.length <= 0 )
            {
                // The error reason is the errorMessage argument.
                mErrorReason = errorMessage;
                notifyResult(-2);
            } else {
                // Each chapter's orderurl is rewritten to carry optype=0 before success is
                // reported, so getListContent hands out the rewritten URLs.
                for (VideoCharpter item : videocollection.items) {
                    item.orderurl = VideoGlobal.ensureOrderUrl(item.orderurl);
                }
                notifyResult(0);
            }

            return false;
        }
    }
}
