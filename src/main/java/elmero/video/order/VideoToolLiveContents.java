/*
 * Fetches the live programme list for one collection id. startOrder posts an XML request built
 * from ReqLive through the shared DataLoader. The inner LivesParser reads the RespLive reply,
 * keeps entries that carry a programid in lives, and reports progress and an outcome code to the
 * registered listeners. Listeners receive P_getLive_start, then P_getLive_finish, then a result
 * code; an exception while building or sending the request sends finish and R_getLive_fail at
 * once. Listeners should be set before startOrder, since notifications to a null listener are
 * dropped.
 */
package elmero.video.order;

import android.content.Context;
import android.text.TextUtils;

import com.android.xml.stream.XMLObjectReader;
import com.android.xml.stream.XMLObjectWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.XMLObjectParser;
import elmero.util.AspLog;
import elmero.video.data.Live;
import elmero.video.data.ReqLive;
import elmero.video.data.RespLive;

public class VideoToolLiveContents extends OrderTool {

    private ReqLive request;

    /**
     * Holds the last parsed reply; it is replaced on each parser callback.
     */
    private RespLive response;

    private OrderProgressListener progressListener;

    private OrderResultListener resultListener;

    /**
     * 媒资ID
     */
    protected String mCollectionId;

    /**
     * 直播节目列表
     */
    private List<Live> lives = new ArrayList<Live>();

    /**
     * 执行进度状态码
     */
    public static final int P_IDLE = -1;
    public static final int P_getLive_start = 0;
    public static final int P_getLive_finish = 1;

    /**
     * 执行结果
     */
    public static final int R_OK = 0;
    public static final int R_UNKNOWN = -1;
    public static final int R_getLive_fail = -2;

    public VideoToolLiveContents(Context context, String collectionId) {
        super(context);
        mCollectionId = collectionId;
    }

    public void startOrder() {

        notifyProgress(P_getLive_start);
        try {
            request = new ReqLive();
            request.nodeid = mCollectionId;
            // The request is serialised with root element "request"; the resulting string is both
            // logged and used as the POST body.
            String content = XMLObjectWriter.writeObjectAsString(request, "", "request");
            if (content != null) {
                AspLog.d(TAG, "getLive postdata: " + content);
            }
            StringEntity entity = new StringEntity(content);
            String url = UrlManager.getInstance(mContext).getLive();

            DataLoader loader = DataLoader.getDefault(mContext);
            // Asks the loader to cancel any load matching this url and body before a new one is
            // issued.
            loader.cancel(url, entity);
            loader.loadUrl(url, entity, new VideoHttpHeaderMaker(mContext),
                                new LivesParser(mContext));

        } catch (Exception e) {
            // Any exception from serialising, building the entity or starting the load ends the
            // order right away, with finish sent before R_getLive_fail.
            e.printStackTrace();
            notifyProgress(P_getLive_finish);
            notifyResult(R_getLive_fail);
        }
    }

    /**
     * Only drops the listeners and does not call DataLoader.cancel, so a reply that still arrives
     * is parsed into lives but reported to no one.
     */
    public void cancelOrder() {
        progressListener = null;
        resultListener = null;
    }

    /**
     * 获取所有的列表
     */
    public List<Live> getListContent() {
        // Returns the list itself, not a copy, so callers see entries the parser adds later.
        return lives;
    }

    /**
     * 获取现在时间前的列表
     */
    public List<Live> getListContentBeforeNow() {
        // Keeps lives whose starttime is strictly earlier than now, comparing yyyyMMddHHmmss
        // strings lexically; that matches time order only when starttime uses the same fixed-width
        // digit pattern. Entries with an empty start or end time are skipped, and endtime is never
        // compared, so a programme that has already ended is still included.
        List<Live> result = new ArrayList<Live>();
        SimpleDateFormat formatter = new SimpleDateFormat (
            "yyyyMMddHHmmss");
        Date curDate =  new Date(System.currentTimeMillis());// 获取当前时间
        String currenttime = formatter.format(curDate);
        AspLog.d(TAG, "currenttime " + currenttime);
        for (int i = 0; i < lives.size(); i++) {
            Live live = lives.get(i);
            if (live != null) {
                if (TextUtils.isEmpty(live.starttime)
                    || TextUtils.isEmpty(live.endtime)) {
                    continue;
                }
                // A starttime equal to the current second leaves compare at 0 and is excluded; the
                // isEmpty check above already rules out null.
                int compare = 0;
                if (live.starttime != null && currenttime != null) {
                    compare = live.starttime.compareTo(currenttime);
                }
                if (compare < 0) {
                    result.add(live);
                }
            }
        }
        return result;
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

    /**
     * Callback handed to DataLoader; it writes into the outer instance's response and lives
     * fields.
     */
    final class LivesParser extends XMLObjectParser {

        public LivesParser(Context context) {
            super(context);
        }

        protected final boolean parseXMLData(XMLObjectReader stream,
                                             String charset, boolean isFromCache) {

            // Finish is reported before parsing, so listeners get it even when the stream is null
            // or the reply is rejected.
            notifyProgress(P_getLive_finish);
            if (stream != null) {
                response = new RespLive();
                stream.readObject(response);

                // Only messageCode "000000" is accepted; any other code, or an empty live array,
                // leaves lives unchanged.
                if ("000000".equals(response.messageCode)) {
                    if (response.lives != null && response.lives.live != null
                            && response.lives.live.length > 0) {
                        for (Live live : response.lives.live) {
                            if (live == null || TextUtils.isEmpty(live.programid)) {
                                continue;
                            }
                            // Entries are appended, and nothing in this class empties lives, so a
                            // second reply adds to the first.
                            lives.add(live);
                        }
                    }
                }
            }

            // The outcome is judged on the whole list, so it depends on entries already stored as
            // well as on this reply.
            if (lives.size() > 0) {
                notifyResult(R_OK);
            } else {
                notifyResult(R_getLive_fail);
            }
            return false;
        }

    }
}
