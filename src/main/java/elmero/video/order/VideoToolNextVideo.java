/*
 * Asks the server for the next video after a given content within a node. startOrder serialises a
 * ReqNextVideo carrying the content and node ids and posts it through DataLoader, and
 * NextVideoParser reads the RespNextVideo reply into contentId and contentName. Listeners receive
 * P_getVideo_start, then P_getVideo_finish, then R_OK or R_getVideo_fail; an exception before the
 * load starts sends finish and failure straight away. getNodeId returns the node id given to the
 * constructor, not anything from the reply.
 */
package elmero.video.order;

import android.content.Context;
import android.text.TextUtils;

import com.android.xml.stream.XMLObjectReader;
import com.android.xml.stream.XMLObjectWriter;

import org.apache.http.entity.StringEntity;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.XMLObjectParser;
import elmero.util.AspLog;
import elmero.video.data.ReqNextVideo;
import elmero.video.data.RespNextVideo;

public class VideoToolNextVideo extends OrderTool {

    private ReqNextVideo request;

    private RespNextVideo response;

    private OrderProgressListener progressListener;

    private OrderResultListener resultListener;

    /**
     * Id of the current content sent in the request; the reply's next content goes to contentId
     * below.
     */
    protected String mContentId;

    protected String mNodeId;

    /**
     * Set only by a successful reply with a non-empty contentId, and null until then.
     */
    private String contentId;
    
    private String contentName;

    /**
     * 执行进度状态码
     */
    public static final int P_IDLE = -1;
    public static final int P_getVideo_start = 0;
    public static final int P_getVideo_finish = 1;

    /**
     * 执行结果
     */
    public static final int R_OK = 0;
    public static final int R_UNKNOWN = -1;
    public static final int R_getVideo_fail = -2;

    public VideoToolNextVideo(Context context, String contentId, String nodeId) {
        super(context);
        mContentId = contentId;
        mNodeId = nodeId;
    }

    public void startOrder() {

        notifyProgress(P_getVideo_start);
        try {
            request = new ReqNextVideo();
            request.contentId = mContentId;
            request.nodeId = mNodeId;
            String content = XMLObjectWriter.writeObjectAsString(request, "", "request");
            if (content != null) {
                AspLog.d(TAG, "getVideo postdata: " + content);
            }
            StringEntity entity = new StringEntity(content);
            String url = UrlManager.getInstance(mContext).getVideo();

            DataLoader loader = DataLoader.getDefault(mContext);
            // Asks the loader to cancel a load with the same url and body before issuing this one.
            loader.cancel(url, entity);
            loader.loadUrl(url, entity, new VideoHttpHeaderMaker(mContext),
                                new NextVideoParser(mContext));

        } catch (Exception e) {
            // Any failure while serialising or starting the load ends the order here with finish
            // and then R_getVideo_fail.
            e.printStackTrace();
            notifyProgress(P_getVideo_finish);
            notifyResult(R_getVideo_fail);
        }
    }

    /**
     * Only clears the listeners; the load is not cancelled, so a late reply can still fill
     * contentId and contentName.
     */
    public void cancelOrder() {
        progressListener = null;
        resultListener = null;
    }

    @Override
    public void setOrderProgressListener(OrderProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setOrderResultListener(OrderResultListener listener) {
        resultListener = listener;
    }

    private void notifyProgress(int ps) {
        if (progressListener != null) {
            progressListener.onOrderProgress(ps, this);
        }
    }

    private void notifyResult(int rt) {
        if (resultListener != null) {
            resultListener.onOrderResult(rt, this);
        }
    }

    final class NextVideoParser extends XMLObjectParser {

        public NextVideoParser(Context context) {
            super(context);
        }

        protected final boolean parseXMLData(XMLObjectReader stream,
                                             String charset, boolean isFromCache) {

            // Finish is sent before the outcome, including when stream is null.
            notifyProgress(P_getVideo_finish);
            if (stream != null) {
                response = new RespNextVideo();
                stream.readObject(response);

                if ("000000".equals(response.messageCode)) {
                    // contentName is copied only together with a non-empty contentId; a "000000"
                    // reply without a contentId leaves both fields as they were.
                    if (!TextUtils.isEmpty(response.contentId)) {
                        contentId = response.contentId;
                        contentName = response.contentName;
                    }
                }
            }

            // Success is judged on the stored field, so a value kept from an earlier reply also
            // yields R_OK.
            if (!TextUtils.isEmpty(contentId)) {
                notifyResult(R_OK);
            } else {
                notifyResult(R_getVideo_fail);
            }
            return false;
        }

    }

    public String getContentId() {
        return contentId;
    }

    public String getNodeId() {
        return mNodeId;
    }
    
    public String getContentName(){
        return contentName;
    }
}
