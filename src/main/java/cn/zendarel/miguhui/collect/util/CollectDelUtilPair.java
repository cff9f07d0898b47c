/*
 * Sends favourite requests to the service and reports each outcome to the caller's Handler as a
 * message whose what is one of the four constants below. A request can mark or unmark one item,
 * unmark a batch, or check whether an item is marked. cancleCollect first records its arguments in
 * fields, then sends the request, reports that a login is in progress, or starts a login whose
 * success replays the same call from those fields. The inner parsers read that shared state, where
 * state picks the bus event and toast that follow a success.
 */
package cn.zendarel.miguhui.collect.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.datamodule.CollectBusEvent;
import cn.zendarel.miguhui.collect.datamodule.CollectNetDataResultInfo;
import cn.zendarel.miguhui.collect.datamodule.Items;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonObjectWriter;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;

import elmero.eventbus.EventBus;
import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.CompareUtil;

public class CollectDelUtilPair {
    /**
     * Handler codes: SUCCESS carries the content id, which is null for a batch. FAILURE carries
     * the server's error message or no object at all. CHECK_RESULT carries the parsed
     * CollectNetDataResultInfo, and NOT_LOGGED_IN has no object.
     */
    public static final int HANDLER_MESSAGE_SUCCESS = 0;
    public static final int HANDLER_MESSAGE_FAILURE = 1;
    public static final int HANDLER_MESSAGE_CHECK_RESULT = 2;
    public static final int HANDLER_MESSAGE_NOT_LOGGED_IN = 3;
    private static final String batchRequestId = "unmarkfavors_v1";
    private static final String checkfavorId = "checkfavor_v1";
    private static final String requestId = "markfavor_v1";
    /**
     * mAiid, favortype, state and contentId hold the last cancleCollect arguments, so the login
     * callback can repeat the call and the parser can choose its follow-up.
     */
    private String mAiid;
    PauseOrResumeVideo mPauseOrResumeVideo;
    private String favortype = null;
    /**
     * Stays -1 until cancleCollect runs. Only 0 and 1 trigger an event and toast after a
     * successful reply.
     */
    private int state = -1;
    private String contentId = null;
    /**
     * Appended only to single video and live requests; it is set through setProgramid.
     */
    String programid = null;
    Context mContext;
    private Handler mHandler;

    /**
     * Called with false right after a login is started, and with true when that login succeeds or
     * fails.
     */
    public interface PauseOrResumeVideo {
        void onControlPauseOrResume(boolean z);
    }

    /**
     * Parses replies to single and batch favourite changes; for a batch, contentId and favortype
     * are null.
     */
    final class CollectDelDataParser extends JsonBaseParser {
        Context context;
        String contentId;
        String favortype;

        public CollectDelDataParser(Context context, String contentId, String favortype) {
            super(context);
            this.context = context;
            this.contentId = contentId;
            this.favortype = favortype;
        }

        public void doParse(String url, HttpResponse httpResponse, InputStream is, String localName) {
            super.doParse(url, httpResponse, is, localName);
        }

        protected boolean parseJsonData(JsonObjectReader reader, String url, boolean from_local) throws UniformErrorException {
            CollectNetDataResultInfo resultInfo = new CollectNetDataResultInfo();
            try {
                reader.readObject(resultInfo);
                // Result 0 counts as success, and a reply whose errorcode is A104501 takes the
                // same path.
                if (resultInfo.result == 0 || CompareUtil.compareString(resultInfo.errorcode, "A104501")) {
                    if (CollectDelUtilPair.this.mHandler != null) {
                        Message message = new Message();
                        message.obj = this.contentId;
                        message.what = HANDLER_MESSAGE_SUCCESS;
                        CollectDelUtilPair.this.mHandler.sendMessage(message);
                        // State 0 means the item was removed: bus listeners are told, and the
                        // cached favourites list for this type is dropped. State 1 means the item
                        // was added, and no cache entry is dropped then.
                        if (CollectDelUtilPair.this.state == 0) {
                            CollectBusEvent busEvent = new CollectBusEvent();
                            busEvent.collectstate = 0;
                            busEvent.contentid = this.contentId;
                            EventBus.postEvent(busEvent);
                            ToastUtil.showCommonToast(CollectDelUtilPair.this.mContext, "已取消收藏", 1000);
                            CollectDelUtilPair.this.cancleCachedUrl(this.favortype, CollectDelUtilPair.this.mContext);
                        } else if (CollectDelUtilPair.this.state == 1) {
                            CollectBusEvent busEvent = new CollectBusEvent();
                            busEvent.collectstate = 1;
                            busEvent.contentid = this.contentId;
                            EventBus.postEvent(busEvent);
                            ToastUtil.showCommonToast(CollectDelUtilPair.this.mContext, "收藏成功", 1000);
                        }
                    }
                } else if (CollectDelUtilPair.this.mHandler != null) {
                    Message message = new Message();
                    message.obj = resultInfo.errormessage;
                    message.what = HANDLER_MESSAGE_FAILURE;
                    CollectDelUtilPair.this.mHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (CollectDelUtilPair.this.mHandler != null) {
                    CollectDelUtilPair.this.mHandler.sendEmptyMessage(HANDLER_MESSAGE_FAILURE);
                }
            }
            return false;
        }
    }

    /**
     * Parses the checkFavor reply and copies in the content, chapter and program ids, so the
     * receiver knows which item the answer is for.
     */
    final class CheckFavorDataParser extends JsonBaseParser {
        String contentId;
        Context context;
        String charpterid;
        String programid;

        public CheckFavorDataParser(Context context, String contentId, String charpterid, String programid) {
            super(context);
            this.contentId = contentId;
            this.context = context;
            this.charpterid = charpterid;
            this.programid = programid;
        }

        protected boolean parseJsonData(JsonObjectReader reader, String url, boolean from_local) throws UniformErrorException {
            CollectNetDataResultInfo resultInfo = new CollectNetDataResultInfo();
            try {
                reader.readObject(resultInfo);
                resultInfo.contentId = this.contentId;
                resultInfo.charpterid = this.charpterid;
                resultInfo.programid = this.programid;
                CollectDelUtilPair.this.setResultMessag(resultInfo);
            } catch (Exception e) {
                e.printStackTrace();
                resultInfo.contentId = this.contentId;
                CollectDelUtilPair.this.setResultMessag(resultInfo);
            }
            return false;
        }
    }

    public CollectDelUtilPair(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void setmPauseOrResumeVideo(PauseOrResumeVideo mPauseOrResumeVideo) {
        this.mPauseOrResumeVideo = mPauseOrResumeVideo;
    }

    /**
     * Serialises the Items as JSON and posts it as the body of an unmarkfavors_v1 request. The
     * parser gets no content id or type, so its success message has a null obj and no cached list
     * is dropped. Errors while building the request are only logged.
     */
    public void batchCancleCollect(Items userfavorcontent) {
        try {
            String strJson = JsonObjectWriter.writeObjectAsString(userfavorcontent);
            String url = MiguApplication.getServiceAddress(this.mContext).getPPSBaseAddress() + "?requestid=" + batchRequestId;
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(strJson.getBytes());
            DataLoader.getDefault(this.mContext).loadUrl(url, byteArrayEntity, MiguApplication.getDefaultHttpHeaderMaker(this.mContext), new CollectDelDataParser(this.mContext, null, null));
            AspLog.d("LOG", "strJson:" + strJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setstate is sent as status and later picks the follow-up: 0 unmarks and 1 marks. The
     * arguments are stored before the login check, so a successful login can call this method
     * again with them.
     */
    public void cancleCollect(String contentid, String type, int setstate, String aiid) {
        try {
            this.contentId = contentid;
            this.favortype = type;
            this.state = setstate;
            this.mAiid = aiid;
            // While a login is still in progress, nothing is sent: the user is asked to wait and
            // the Handler gets NOT_LOGGED_IN.
            if (MiguApplication.getTokenInfo(this.mContext).isLogging()) {
                ToastUtil.showCommonToast(this.mContext, "正在登录...请稍候", 1000);
                this.mHandler.sendEmptyMessage(HANDLER_MESSAGE_NOT_LOGGED_IN);
            } else if (MiguApplication.isLogged(this.mContext)) {
                String url = MiguApplication.getServiceAddress(this.mContext).getPPSBaseAddress() + "?requestid=" + requestId;
                // Example: type read, contentid 42, setstate 1 and aiid a1 give
                // ...?requestid=markfavor_v1&favortype=read&contentid=42&status=1&aiid=a1. The
                // values are appended without URL encoding.
                String finalUrl = url + "&favortype=" + type + "&contentid=" + contentid + "&status=" + setstate + "&aiid=" + this.mAiid;
                // Only video and live requests carry programid, which must be set beforehand
                // through setProgramid.
                if (type.equals("video") || type.equals("live")) {
                    finalUrl = finalUrl + "&programid=" + this.programid;
                }
                DataLoader.getDefault(this.mContext).loadUrl(finalUrl, (String) null, MiguApplication.getDefaultHttpHeaderMaker(this.mContext), (AbstractDataParser) new CollectDelDataParser(this.mContext, contentid, type));
            } else {
                goLoginer(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgramid(String programid) {
        this.programid = programid;
    }

    /**
     * Starts the login flow. Success repeats cancleCollect with the stored arguments, which then
     * finds the user logged in; failure reports NOT_LOGGED_IN. The video is paused here and
     * resumed on either outcome.
     */
    private void goLoginer(int msgType) {
        new LoginVerifier(this.mContext).ensureLoggedUsing(msgType, true, new LoginResultHandler() {
            public void onLoggedSuccess() {
                if (CollectDelUtilPair.this.mPauseOrResumeVideo != null) {
                    CollectDelUtilPair.this.mPauseOrResumeVideo.onControlPauseOrResume(true);
                }
                CollectDelUtilPair.this.cancleCollect(CollectDelUtilPair.this.contentId, CollectDelUtilPair.this.favortype, CollectDelUtilPair.this.state, CollectDelUtilPair.this.mAiid);
            }

            public void onLoggedFail() {
                if (CollectDelUtilPair.this.mPauseOrResumeVideo != null) {
                    CollectDelUtilPair.this.mPauseOrResumeVideo.onControlPauseOrResume(true);
                }
                CollectDelUtilPair.this.mHandler.sendEmptyMessage(HANDLER_MESSAGE_NOT_LOGGED_IN);
            }
        });
        if (this.mPauseOrResumeVideo != null) {
            this.mPauseOrResumeVideo.onControlPauseOrResume(false);
        }
    }

    /**
     * Drops the cached response stored under the getfavor_v1 list URL for this favourite type. A
     * null type, as from a batch request, does nothing.
     */
    private void cancleCachedUrl(String favortype, Context context) {
        if (favortype != null) {
            String url = MiguApplication.getServiceAddress(context).getPPSBaseAddress() + "?";
            url = url + "requestid=getfavor_v1&favortype=" + favortype;
            DataLoader.getCachedUrlManager(context).delCache(url);
        }
    }

    /**
     * Asks whether an item is a favourite. No login check is made here, and the answer arrives as
     * a CHECK_RESULT message.
     */
    public void checkFavor(String contentid, String type, String charpterid, String programid) {
        try {
            String url = MiguApplication.getServiceAddress(this.mContext).getPPSBaseAddress() + "?requestid=" + checkfavorId;
            String finalUrl = url + "&type=" + type + "&contentid=" + contentid + "&charpterid=" + charpterid + "&programid=" + programid;
            DataLoader.getDefault(this.mContext).loadUrl(finalUrl, (String) null, MiguApplication.getDefaultHttpHeaderMaker(this.mContext), (AbstractDataParser) new CheckFavorDataParser(this.mContext, contentid, charpterid, programid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a check result for the Handler and does nothing when there is no Handler.
     */
    private void setResultMessag(CollectNetDataResultInfo resultInfo) {
        if (this.mHandler != null) {
            Message message = new Message();
            message.what = HANDLER_MESSAGE_CHECK_RESULT;
            message.obj = resultInfo;
            this.mHandler.sendMessage(message);
        }
    }
}
