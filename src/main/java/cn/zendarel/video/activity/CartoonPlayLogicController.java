/*
 * Plays cartoon video in an embedded player view. It builds a PlayData item from intent extras, a
 * rank or detail callback, or an auto-play order URL, then runs an order request whose result
 * reaches rListener. rListener turns "type>>url" entries into sorted code rates, picks the one
 * matching playedDefinition and hands the URL to start(String). start(String) seeks to a resume
 * point read from CartoonDB. Played positions go back to CartoonDB and to a history table on a
 * worker thread. On completion the controller moves to the next rank item or the next chapter in
 * mChapterList after short end-screen delays.
 */
package cn.zendarel.video.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.order.QueryOrderResult;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.rank.itemdata.CartoonRankItem;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.tasksystem.ManagerTaskUpload;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskReturnCodeInfo;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.datamodule.PlayerInfo;
import cn.zendarel.video.datamodule.WimoInfo;
import cn.zendarel.video.transaction.CartoonChapterHandler;
import cn.zendarel.video.transaction.VideoGlobal;

import com.android.json.stream.JsonObjectReader;
import com.android.xml.stream.XMLObjectReader;
import com.android.xml.stream.XMLObjectWriter;
import com.ixvevik.player.view.MGVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elmero.cartoon.data.PlayData;
import elmero.cartoon.data.PlayedData;
import elmero.cartoon.db.CartoonDB;
import elmero.cartoon.db.CartoonDBTool;
import elmero.cartoon.order.Definition;
import elmero.cartoon.order.UrlManager;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.FullScreenToggle;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.video.data.Coderate;
import elmero.video.db.VideoCharpter;
import elmero.video.order.OrderTool;
import elmero.video.tools.DefinitionAdapter;
import elmero.video.widget.CartoonView;

public class CartoonPlayLogicController extends PlayerFactoryController {
    /**
     * Holds either the stored XML from the intent, a chapter, or the database, or playData
     * serialized with root element "root". getUserHasPlay treats a non-null value as the sign to
     * look up a network resume position.
     */
    protected String xmlData;
    /**
     * Path taken from the "localFile" extra. When localPlay is true and this is non-null, the
     * start paths play the file directly and skip ordering.
     */
    protected String localFile;
    /**
     * The item being played. It is replaced wholesale on a chapter switch and on auto-play.
     * Several methods, such as getUserHasPlay and onChangeCodeRate, dereference playData.item
     * without a null check, so it must be set before playback starts.
     */
    protected PlayData playData;
    private boolean mIsCNMobileUser = true;
    /**
     * Set by startAutoPlay just before it calls start(), so the next startInUI loads the order URL
     * directly instead of going through OrderVerifier.
     */
    private boolean isAutoPlay = false;

    /**
     * Rebuilt on every getCurrentCodeRate call, so it only mirrors playedDefinition at that
     * moment.
     */
    private Coderate mCurrentCoderate;

    /**
     * Becomes true only when a chapter request succeeds. Until then every network startInUI sends
     * a new CartoonChapterHandler request, so a failed request is retried on the next start.
     */
    private boolean hasRequestChapter = false;
    /**
     * Receives the chapter-list result; 0 means success. A failed cast, a null handler or null
     * content all fall through to updateVideoChapterAdapter(null), exactly like a non-zero result.
     */
    private OrderTool.OrderResultListener rCollectionListener = new OrderTool.OrderResultListener() {
        @Override
        public void onOrderResult(int result, OrderTool orderTool) {
            if (result == 0) {
                hasRequestChapter = true;
                try {
                    CartoonChapterHandler mHandler = (CartoonChapterHandler) orderTool;
                    if (mHandler != null && mHandler.getListContent() != null) {
                        setChapterList(mHandler.getListContent().items);
                    } else {
                        updateVideoChapterAdapter(null);
                    }
                } catch (Exception e) {
                    updateVideoChapterAdapter(null);
                }
            } else {
                updateVideoChapterAdapter(null);
            }
        }
    };

    private WimoInfo wimoInfo;
    private PlayerInfo playerInfo;

    /**
     * Passes the constant 7 to PlayerFactoryController; the Items built for order requests below
     * also carry type 7.
     */
    public CartoonPlayLogicController(Activity activity) {
        super(activity, 7);
    }

    /**
     * The rate type currently chosen, starting at 3. Each successful order overwrites it with the
     * result's ratelevel, and checkPlayedDefiniton replaces it with the first listed type when
     * that level is missing.
     */
    private int playedDefinition = 3;

    /**
     * Resumes without resetting counters. An existing local file plays at once, and a missing file
     * does nothing; exceptions are swallowed. A cached mOrderResult is replayed through rListener
     * as if newly ordered, and a fresh order is made only when no result is cached.
     */
    @Override
    public void startAgain() {

        if (localPlay && localFile != null) {
            try {
                File file = new File(localFile);
                if (file.exists()) {
                    start(localFile);
                    showControlPannel();

                    // Tapping the player area toggles the control panel; the listener is
                    // reattached on each restart.
                    mVC.get(R.id.temobi_playerRelayout).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    toggleControlPannel();
                                }
                            });
                    updateInfo(null);
                }
            } catch (Exception e) {
            }
        } else {
            if (mOrderResult == null) {
                orderNow();
            } else {
                Bundle bundle = new Bundle();
                IntentUtil.setOrderResult(bundle, mOrderResult, true);
                rListener.onOrderSuccess(bundle);
            }
        }
    }

    /**
     * Stops and resets the view on the calling thread first. The state flags are cleared inside
     * the UI runnable, right before startInUI reads them.
     */
    @Override
    public void start() {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.stopPlayback();
            mVideoPlayerView.resetParams();
        }

        // The orientation listener is registered only when the player is not locked to full
        // screen.
        if (!fullScreenOnly && mOrientationEventListener != null) {
            mOrientationEventListener.registerMe();
        }
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                error = false;
                completed = false;
                mUserPaused = false;
                videoPlaying = false;

                startInUI();
            }
        });
    }

    /**
     * Clears the in-memory position counters so that the resume point comes from the database. It
     * then either plays the local file or starts the order flow. For network play it also fires
     * the chapter-list request, which runs independently of the order result.
     */
    private void startInUI() {
        // start(String) prefers a positive lastwatchedtime over the database position, so a
        // leftover value would seek to the previous item's time.
        lastwatchedtime = 0;
        watched = 0;
        duration = 0;
        initLeftPannel();
        if (localPlay && localFile != null) {
            try {
                File file = new File(localFile);
                if (file.exists()) {
                    start(localFile);
                    showControlPannel();

                    //layer 1 先隐藏
                    setHeaderLayoutVisible(View.GONE);

                    //layer 5 开始开启 点播
                    DetermineGuide();

                    //layer 4 播放viewLayout
                    setPlayViewVisible(View.VISIBLE);

                    mVC.get(R.id.temobi_playerRelayout).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    toggleControlPannel();
                                }
                            });
                    updateInfo(null);
                }
            } catch (Exception e) {
            }
        } else {

            showControlPannel();

            mVC.get(R.id.temobi_playerRelayout).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            toggleControlPannel();
                        }
                    });
            updateFullScreenToggle();

            // Stops any running buffer thread before starting a new one, so repeated starts do not
            // stack threads.
            stopBufferThread();
            startBufferThread(1);

            // With no cached order, the contentid query parameter is read from the order URL. For
            // example, "...?contentid=123&x=1" gives "123". That id is used both for
            // setContentOrProgramId and as the event object.
            if (mOrderResult == null) {
                Uri uri = Uri.parse(playData.item.orderurl);
                String contentId = Utils.getQueryParameter(uri, "contentid");
                setContentOrProgramId(contentId);
                // Reports a statistics event whose object is fixgcid("cartoon", contentId); the
                // numeric codes are passed through as given.
                MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
                builder.setEvent(7).setEventType(4)
                        .setObjectId(4)
                        .setObject(MiguEvent.fixgcid("cartoon", contentId));
                builder.build().report();

                // The auto-play flag is used up once. This path loads the order URL directly.
                // onOrderSuccess runs only when allresurls is non-empty; otherwise onOrderFail
                // runs.
                if (isAutoPlay) {
                    isAutoPlay = false;
                    DataLoader loader = DataLoader.getDefault(mActivity);
                    loader.loadUrl(playData.item.orderurl, (String) null, MiguApplication.getDefaultHttpHeaderMaker(mActivity), new JsonBaseParser(mActivity) {

                        @Override
                        protected boolean parseJsonData(JsonObjectReader reader, String errorMessage, boolean localData) throws UniformErrorException {
                            QueryOrderResult qResult = new QueryOrderResult();
                            try {
                                reader.readObject(qResult);
                            } catch (Exception e) {
                                // A parse failure becomes null, so it takes the same onOrderFail
                                // path as an empty allresurls.
                                qResult = null;
                            }
                            if (qResult != null && qResult.allresurls != null && qResult.allresurls.length > 0) {
                                OrderResult result = new OrderResult();
                                result.allresurls = qResult.allresurls;
                                result.ratelevel = qResult.ratelevel;
                                result.iteminfo = qResult.iteminfo;
                                result.subsid = qResult.subsid;
                                Bundle bundle = new Bundle();
                                IntentUtil.setOrderResult(bundle, result, true);
                                rListener.onOrderSuccess(bundle);
                            } else {
                                rListener.onOrderFail(null);
                            }
                            return false;
                        }
                    });
                } else {
                    // Normal path. The order URL is normalized by VideoGlobal.ensureOrderUrl, and
                    // the result arrives in rListener. If playData or its item is null, no order
                    // starts and neither rListener method is called.
                    OrderVerifier ov = new OrderVerifier(mActivity);
                    Item item = new Item();
                    item.type = 7;
                    if (playData != null && playData.item != null) {
                        item.orderurl = VideoGlobal.ensureOrderUrl(playData.item.orderurl);
                        ov.ensureOrder4Using(1, item, rListener);
                    }
                }
            } else {
                // A cached result is wrapped in a bundle and replayed through rListener, so cached
                // and fresh orders share the same start logic.
                Bundle bundle = new Bundle();
                IntentUtil.setOrderResult(bundle, mOrderResult, true);
                rListener.onOrderSuccess(bundle);
            }
        }

        // The chapter list is requested only for network play and only until one request has
        // succeeded.
        if (!localPlay && playData != null && playData.item != null) {
            if (!hasRequestChapter) {
                CartoonChapterHandler mChapterHandler = new CartoonChapterHandler(mActivity, playData.item.contentCode);
                mChapterHandler.setOrderResultListener(rCollectionListener);
                mChapterHandler.startOrder();
            }
        }
    }

    /**
     * Maps rate types 0 to 3 to display labels. Any other value, negative ones included, yields an
     * empty string, which then becomes both the Definition name and the Coderate rateCode.
     */
    public String getRateName(int rateType) {
        String rateName = "";
        if (rateType == 0) {
            rateName = "标清";
        } else if (rateType == 1) {
            rateName = "高清";
        } else if (rateType == 2) {
            rateName = "超清";
        } else if (rateType == 3) {
            rateName = "蓝光";
        }
        return rateName;
    }

    /**
     * Called after each successful order to refresh playData and xmlData from the active callback.
     * If both callbacks are set, both blocks run and the detail block's values win because it runs
     * last. The rank block keeps existing playData fields and overwrites only name, code, URL and
     * icon.
     */
    private void updateRankOrDetail() {
        if (mRankCallBack != null) {
            //layer 1 先隐藏
            setHeaderLayoutVisible(View.GONE);

            //layer 5 开始开启 点播
            DetermineGuide();

            //layer 4 播放viewLayout
            setPlayViewVisible(View.VISIBLE);

            mRankCallBack.setTop();
            setCurrentItemState(2);
            // The code below writes to playData.item immediately, so it relies on a new PlayData
            // creating its item.
            if (playData == null) {
                playData = new PlayData();
            }
            Item tmpItem = mRankCallBack.getCurrentPlayingItem().getPlayItem();
            playData.item.name = mRankCallBack.getTitle();
            playData.item.contentCode = tmpItem.contentid;
            playData.item.orderurl = tmpItem.orderurl;
            playData.item.iconurl = tmpItem.iconurl;
            // Serializing here gives xmlData a value, so getUserHasPlay's network branch can look
            // up the resume point for this item.
            xmlData = XMLObjectWriter.writeObjectAsString(playData, null, "root");
        }

        if (mDetailCallBack != null) {
            //layer 1 先隐藏
            setHeaderLayoutVisible(View.GONE);

            //layer 5 开始开启 点播
            DetermineGuide();

            //layer 4 播放viewLayout
            setPlayViewVisible(View.VISIBLE);

            // With a chapter selected, the display name becomes "content[chapter]", for example
            // "Show[Ep 3]". xmlData is taken from the chapter's stored XML rather than being
            // re-serialized.
            if (mVideoCharpter != null) {
                String playerName = mVideoCharpter.charptername;
                String iconurl = null;
                if (mDetailCallBack != null) {
                    CartoonDetail cartoon = (CartoonDetail) mDetailCallBack.getDetailData();
                    playerName = cartoon.contentname + "[" + playerName + "]";
                    iconurl = cartoon.logourl;
                }
                if (playData == null) {
                    playData = new PlayData();
                }
                playData.item.name = playerName;
                playData.item.chapterId = mVideoCharpter.charpterid;
                playData.item.contentCode = mVideoCharpter.contentId;
                playData.item.orderurl = mVideoCharpter.orderurl;
                playData.item.iconurl = iconurl;
                xmlData = mVideoCharpter.xmlData;
            } else {
                // Without a chapter, the detail data is used only when it has a non-empty content
                // id; otherwise playData and xmlData stay as they are.
                CartoonDetail cartoon = (CartoonDetail) mDetailCallBack.getDetailData();
                if (cartoon != null && !TextUtils.isEmpty(cartoon.contentid)) {
                    if (playData == null) {
                        playData = new PlayData();
                    }
                    playData.item.name = cartoon.contentname;
                    playData.item.contentCode = cartoon.contentid;
                    playData.item.orderurl = cartoon.orderurl;
                    playData.item.iconurl = cartoon.logourl;
                    xmlData = XMLObjectWriter.writeObjectAsString(playData, null, "root");
                }
            }
        }
    }

    /**
     * The last successful order result. While it is non-null, isVideoOrdered returns true and the
     * start paths reuse it instead of ordering again. It is cleared on chapter and item switches
     * and when no playable URL is found.
     */
    private OrderResult mOrderResult;

    /**
     * Returns the URL of the Coderate whose rateType equals playedDefinition. If none matches, it
     * falls back to the first entry and updates playedDefinition to match. For example, types
     * "0","1","2" with playedDefinition 3 give playedDefinition 0 and the "0" URL. A null or empty
     * list returns null. rateType must parse as an int; rListener builds it from ints.
     */
    private String checkPlayedDefiniton(List<Coderate> rateList) {
        String definitionUrl = null;
        if (rateList != null && rateList.size() > 0) {
            boolean finded = false;
            for (Coderate tmpCoderate : rateList) {
                if (Integer.parseInt(tmpCoderate.rateType) == playedDefinition) {
                    definitionUrl = tmpCoderate.orderurl;
                    finded = true;
                    break;
                }
            }
            if (!finded) {
                playedDefinition = Integer.parseInt(rateList.get(0).rateType);
                definitionUrl = rateList.get(0).orderurl;
            }
            return definitionUrl;
        }

        return definitionUrl;
    }

    /**
     * The shared success path for every order route: initial, cached, auto-play, orderNow and
     * code-rate change. A null result in the bundle is treated as failure.
     */
    private OrderResultHandler rListener = new OrderResultHandler() {
        @Override
        public void onOrderSuccess(Bundle bundle) {
            OrderResult result = IntentUtil.getOrderResult(bundle, true);
            if (result == null) {
                onOrderFail(bundle);
                return;
            }

            String[] allUrls = result.allresurls;
            List<Coderate> rateList = new ArrayList<Coderate>();

            if (allUrls != null) {
                for (String tmpUrl : allUrls) {
                    if (!TextUtils.isEmpty(tmpUrl) && tmpUrl.indexOf(">>") != -1) {
                        String[] definitions = tmpUrl.split(">>");
                        Definition definition = new Definition();
                        definition.type = Integer.parseInt(definitions[0]);
                        definition.url = definitions[1];
                        definition.name = getRateName(definition.type);
                        Coderate tmpCoderate = new Coderate();
                        tmpCoderate.rateType = "" + definition.type;
                        tmpCoderate.rateCode = getRateName(definition.type);
                        tmpCoderate.orderurl = definition.url;

                        rateList.add(tmpCoderate);
                    }
                }
            }

            // start to play;
            String startPlayUrl = null;
            // mOrderResult is stored before the UI steps. playedDefinition is reset to the
            // server's ratelevel, so checkPlayedDefiniton below looks for that level first.
            mOrderResult = result;
            final int ratelevel = mOrderResult.ratelevel;
            playedDefinition = ratelevel;
            OnReadyPlaying();

            // 对RATE TYPE 进行排序
            Collections.sort(rateList, new Comparator<Coderate>() {
                @Override
                public int compare(Coderate lhs, Coderate rhs) {
                    return lhs.rateType.compareTo(rhs.rateType);
                }
            });
            // rateList was just sorted by comparing rateType strings. For single-digit types this
            // matches numeric order, but "10" would sort before "2". The first entry is the
            // fallback checkPlayedDefiniton uses.
            updateDefinitionAdapter(rateList);
            error = false;
            completed = false;
            updateRankOrDetail();
            notifyPlayedTime();
            stopProgressThread();
            showVideoName();

            // 检查当前已经打开的清晰度在返回的数据是不是存在.
            startPlayUrl = checkPlayedDefiniton(rateList);
            // URLs are tried in order: the matching definition URL, then resurl. If both are
            // empty, the cached result is dropped so that the next startAgain orders again.
            if (TextUtils.isEmpty(startPlayUrl)) {
                startPlayUrl = mOrderResult.resurl;
            }
            if (TextUtils.isEmpty(startPlayUrl)) {
                mOrderResult = null;
                onOrderFail(bundle);
                return;
            }
            String prefix = "file://";
            if (startPlayUrl.startsWith(prefix)) {
                startPlayUrl = "http://" + startPlayUrl.substring(prefix.length());
            }

            start(startPlayUrl);

            // wimoOrderResult is created lazily and refilled from each new result, so it always
            // mirrors the latest successful order.
            if (wimoOrderResult == null) {
                wimoOrderResult = new OrderResult();
            }
            wimoOrderResult.copyFromOrderResult(mOrderResult);
            showControlPannelInUI();
            // The task upload runs only for a logged-in token, and its callback just logs a
            // non-null reply.
            TokenInfo tokenInfo = MiguApplication.getTokenInfo(mActivity);
            if (tokenInfo.isLogged()) {
                ManagerTaskUpload.UploadTask(mActivity, 4, new ManagerTaskUpload.ManagerTaskLoaderCallback() {

                    @Override
                    public void onReturnData(TaskReturnCodeInfo taskCodeInfo) {
                        if (taskCodeInfo != null) {
                            AspLog.d("CartoonPlayLogicController", "retinfo=" + taskCodeInfo);
                        }
                    }
                });
            }
        }

        // Marks the error, stops buffering and shows the header layer again. mOrderResult is left
        // as it is; the missing-URL case clears it before calling here.
        @Override
        public void onOrderFail(Bundle bundle) {
            error = true;
            stopBufferThread();
            updateInfo(null);
            setHeaderLayoutVisible(View.VISIBLE);
        }
    };

    /**
     * Parses the same "type>>url" format into Definitions for the download control. Failure is
     * ignored, and a null result simply lands in that empty onOrderFail.
     */
    private OrderResultHandler dListener = new OrderResultHandler() {
        @Override
        public void onOrderSuccess(Bundle bundle) {
            OrderResult result = IntentUtil.getOrderResult(bundle, true);
            if (result == null) {
                onOrderFail(bundle);
                return;
            }
            String[] allUrls = result.allresurls;
            List<Definition> dList = new ArrayList<Definition>();

            if (allUrls != null) {
                for (String tmpUrl : allUrls) {
                    if (!TextUtils.isEmpty(tmpUrl) && tmpUrl.indexOf(">>") != -1) {
                        String[] definitions = tmpUrl.split(">>");
                        Definition definition = new Definition();
                        definition.type = Integer.parseInt(definitions[0]);
                        definition.url = definitions[1];
                        definition.name = getRateName(definition.type);

                        dList.add(definition);
                    }
                }
            }

            updateDownloadButton(dList);
        }

        @Override
        public void onOrderFail(Bundle bundle) {
        }
    };

    /**
     * Seek position computed by start(String): lastwatchedtime as is, or userHasPlayed seconds
     * times 1000.
     */
    int playtime = 0;

    /**
     * Acts only on a non-empty list. On the UI thread it builds a click handler that downloads the
     * tagged Definition's URL, using the current playData serialized as XML, then shows a toast
     * and the control panel for 5 seconds.
     */
    private void updateDownloadButton(final List<Definition> dList) {
        if (dList != null && dList.size() > 0) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!isLive(playData)) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object tag = v.getTag();
                                if (tag != null && tag instanceof Definition) {
                                    Definition item = (Definition) tag;
                                    String url = item.url;
                                    if (!TextUtils.isEmpty(url)) {
                                        String xmlData = XMLObjectWriter.writeObjectAsString(playData, null, "root");
                                        startDownload(url, playData.item.name, xmlData);
                                    }
                                    String successText = mActivity.getString(R.string.player_download_success);
                                    ToastUtil.showCommonToast(mActivity, successText, Toast.LENGTH_LONG);
                                }
                                showControlPannelAndDisappear(5 * 1000);
                            }
                        };

                        // The adapter is built from VideoGlobal's default code rates, not from
                        // dList, and is marked with a Coderate holding only playedDefinition as
                        // its rateType.
                        List<Coderate> rList = VideoGlobal.getDefaultCoderate();
                        Coderate c = new Coderate();
                        c.rateType = String.valueOf(playedDefinition);
                        DefinitionAdapter adapter = new DefinitionAdapter(mActivity, rList, listener);
                        adapter.setCurrentCoderate(c);
                    }
                }
            });
        }
    }

    /**
     * The name is shown only in full screen and only when it is non-empty. Outside full screen it
     * is hidden. In full screen with an empty name the view's visibility is left unchanged.
     */
    @Override
    protected void showVideoName() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String mVideoName = null;
                if (playData != null && playData.item != null) {
                    mVideoName = playData.item.name;
                }
                TextView mTv = mVC.getTextView(R.id.videoName);
                if (FullScreenToggle.isFull(mActivity)) {
                    if (!TextUtils.isEmpty(mVideoName)) {
                        mTv.setVisibility(View.VISIBLE);
                        mTv.setText(playData.item.name);
                        mTv.requestFocus();
                    }
                } else {
                    mTv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Runs on the UI thread. It installs one fresh VideoEventListener for all six player callbacks
     * and forces fill scaling, which requires the view to be a CartoonView. It then sets the start
     * seek and the URI. Any exception is logged and shows error picture 0 instead of playing.
     */
    public void start(final String videoURI) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    videoPrepared = false;
                    if (mVideoPlayerView != null) {
                        mEventListener = new VideoEventListener();
                        mVideoPlayerView.setOnCompletionListener(mEventListener);
                        mVideoPlayerView.setOnErrorListener(mEventListener);
                        mVideoPlayerView.setOnPreparedListener(mEventListener);
                        mVideoPlayerView.setBufferingUpdateListener(mEventListener);
                        mVideoPlayerView.setInfoListener(mEventListener);
                        mVideoPlayerView.setSeekListener(mEventListener);

                        ((CartoonView) mVideoPlayerView).setScaleMode(MGVideoView.MGScaleMode.MG_SCALE_MODE_FILL);

                        getUserHasPlay();
                        // 对上次观看的位置进行定位

                        playtime = lastwatchedtime > 0 ? lastwatchedtime : userHasPlayed * 1000;

                        //如果用户有需要, 则播放需要的时间, 否则还是播放正常的时间
                        if (definitionLastPlaytime > 0) {
                            playtime = definitionLastPlaytime;
                        }

                        // Seek priority: a positive lastwatchedtime first, then userHasPlayed
                        // times 1000, and definitionLastPlaytime overrides both when positive. For
                        // example, lastwatchedtime 0 and userHasPlayed 95 give 95000; a
                        // definitionLastPlaytime of 120000 then gives 120000. lastwatchedtime is
                        // zeroed after use so that the next start reads the database.
                        mVideoPlayerView.setSeekAtStart(playtime);
                        mVideoPlayerView.setVideoURI(getVideoPath(videoURI));
                        setCurrentItemState(2);
                        // 重置内存中的清晰度对视频播放的影响
                        lastwatchedtime = 0;
                    }
                } catch (Exception e) {
                    AspLog.d(PlayerController.TAG, e.getMessage());
                    showErrorPic(0);
                }
            }
        });
    }

    /**
     * Sets userHasPlayed in seconds from the stored played record. Local play looks the record up
     * by file; network play does so only when xmlData is non-null, using content code and chapter.
     * If neither branch applies, the value stays 0. A valid numeric pageNum above 0 replaces the
     * result, and playData.item must be non-null.
     */
    @Override
    protected void getUserHasPlay() {
        userHasPlayed = 0;

        int pageNum = 0;
        //动漫播放的时候, 有可能会有pageNum这个界面
        if (!TextUtils.isEmpty(playData.item.pageNum)) {
            try {
                pageNum = Integer.parseInt(playData.item.pageNum);
            } catch (Exception e) {
                AspLog.d(TAG, "pageNum not valid");
            }
        }

        if (localPlay && localFile != null) {
            CartoonDB db = CartoonDB.getInstance(mActivity.getApplicationContext());
            PlayedData data = db.queryPlayedCartoonByLocalFile(localFile);

            if (data != null) {
                // Watched milliseconds become whole seconds. A record within 4 seconds of its end
                // counts as finished. For example, total 600000 and watched 597000 give 600000 <
                // 601000, so userHasPlayed is 0.
                userHasPlayed = (int) (data.watched / 1000);
                //如果时长与播放时长差别很小, 则认为已经播放完成, 再次播放时从头开始
                if (data.total > 0 && data.total < data.watched + 4 * 1000) {
                    userHasPlayed = 0;
                }
            } else {
                userHasPlayed = 0;
            }
        } else if (xmlData != null) {
            CartoonDB db = CartoonDB.getInstance(mActivity.getApplicationContext());
            PlayedData data = db.queryPlayedCartoon(playData.item.contentCode, playData.item.chapterId, 0);
            if (data != null) {
                userHasPlayed = (int) (data.watched / 1000);
                //如果时长与播放时长差别很小, 则认为已经播放完成, 再次播放时从头开始
                if (data.total > 0 && data.total < data.watched + 4 * 1000) {
                    userHasPlayed = 0;
                }
            } else {
                userHasPlayed = 0;
            }
        }
        //如果漫画上次阅读的页码大于0， 那么播放的时候，使用该页码
        if (pageNum > 0) {
            // A pageNum that is not numeric was logged and left at 0, so it never overrides the
            // database value.
            userHasPlayed = pageNum;
        }
    }

    @Override
    protected boolean isPreview() {
        return false;
    }

    /**
     * Same order request as startInUI's normal path, except that the detail callback may adjust
     * the Item before it is sent.
     */
    @Override
    protected void orderNow() {
        OrderVerifier ov = new OrderVerifier(mActivity);
        Item item = new Item();
        item.type = 7;
        if (playData != null && playData.item != null) {
            item.orderurl = VideoGlobal.ensureOrderUrl(playData.item.orderurl);
            if (mDetailCallBack != null) {
                mDetailCallBack.OverrideOrderParameterIfNeed(item);
            }
            ov.ensureOrder4Using(1, item, rListener);
        }
    }

    @Override
    public boolean isVideoOrdered() {
        return (mOrderResult != null);
    }

    /**
     * Saves the current position under the old item first. It then builds a fresh PlayData that
     * copies content code, chapter and type from the old one. If the new XML is empty, the old
     * xmlData is kept. The method forces network play, clears the cached order and remembers the
     * chapter. Playback starts only when the network-notice view is absent or hidden; otherwise
     * the state is prepared but nothing plays.
     */
    @Override
    public void start(VideoCharpter mVideoCharpter, String iconurl) {
        notifyPlayedTime();
        String playerName = null;
        playerName = mVideoCharpter.charptername;
        if (mDetailCallBack != null) {
            CartoonDetail cartoon = (CartoonDetail) mDetailCallBack.getDetailData();
            playerName = cartoon.contentname + "[" + playerName + "]";
        }
        PlayData data = new PlayData();
        data.item.contentCode = playData.item.contentCode;
        data.item.chapterId = mVideoCharpter.charpterid;
        data.item.name = playerName;
        data.item.chapter = playData.item.chapter;
        data.item.pageNum = "";     //切换章节时清空pageNum
        data.item.type = playData.item.type;

        data.item.orderurl = mVideoCharpter.orderurl;
        data.item.iconurl = iconurl;

        playData = data;

        // The new serialization makes getUserHasPlay find this chapter's stored position when it
        // starts.
        String newXmlData = XMLObjectWriter.writeObjectAsString(playData, null, "root");
        if (!TextUtils.isEmpty(newXmlData)) {
            xmlData = newXmlData;
        }
        localPlay = false;
        mOrderResult = null;
        this.mVideoCharpter = mVideoCharpter;
        if (mDetailCallBack != null) {
            mDetailCallBack.setDetailData(mVideoCharpter.charptername, playData.item.orderurl);
        }

        if (mVC == null || mVC.get(R.id.horizon_net_notion) == null
                || mVC.get(R.id.horizon_net_notion).getVisibility() != View.VISIBLE) {
            start();
        }
    }

    /**
     * Proceeds only on WLAN or when the network notice is not set, and only with a non-empty URL.
     * A missing optype is appended: for example, "...?contentid=5" becomes
     * "...?contentid=5&optype=0". contentid and charpterid are read from the URL as it was before
     * that append.
     */
    @Override
    public void startAutoPlay(final String name, final String iconurl, String orderUrl) {
        onPrepareAutoPlay();
        boolean isWlan = NetworkManager.isWLANNetwork(mActivity);
        if ((isWlan || !isNotionSet) && !TextUtils.isEmpty(orderUrl)) {
            createEmbededView();

            Uri uri = Uri.parse(orderUrl);
            String optype = uri.getQueryParameter("optype");
            if (TextUtils.isEmpty(optype)) {
                orderUrl = orderUrl + "&optype=0";
            }

            playData = new PlayData();
            playData.item.contentCode = uri.getQueryParameter("contentid");
            playData.item.chapterId = uri.getQueryParameter("charpterid");
            playData.item.orderurl = orderUrl;
            playData.item.iconurl = iconurl;
            playData.item.name = name;

            isAutoPlay = true;
            start();
        }
    }

    /**
     * In rank mode it auto-plays the next list item. If the current item is the last or is not
     * found, it shows that item's detail instead. In detail mode it shows the end view, hides it
     * after 1 second, and starts the next chapter 200 ms later. On the last chapter it shows or
     * loads the guess-like panel after 1 second.
     */
    @Override
    public void onComplete() {
        if (mRankCallBack != null) {
            List dataList = mRankCallBack.getDatalist();
            int index = dataList.indexOf(mRankCallBack.getCurrentPlayingItem());
            int nIndex = index + 1;
            // indexOf returns -1 when the current item is not in the list, which leads to the
            // detail branch.
            if (index >= 0 && nIndex < dataList.size()) {
                CartoonRankItem videoSet = (CartoonRankItem) dataList.get(nIndex);
                Item playItem = videoSet.getPlayItem();
                mRankItem = videoSet;

                //layer 1 先隐藏
                setHeaderLayoutVisible(View.GONE);

                //layer 5 开始开启 点播
                DetermineGuide();

                //layer 4 播放viewLayout
                setPlayViewVisible(View.VISIBLE);

                mRankCallBack.setCurrentPlayingItem(videoSet);
                playItem.orderurl = VideoGlobal.ensureOrderUrl(playItem.orderurl);
                mOrderResult = null;
                startAutoPlay(playItem.name, playItem.iconurl, playItem.orderurl);
                return;
            } else {
                CartoonRankItem videoSet = (CartoonRankItem) mRankCallBack.getCurrentPlayingItem();
                mRankCallBack.setVideoData(videoSet.getCartoonDetail());
            }
        }

        if (mDetailCallBack != null) {
            if (playData != null && playData.item != null) {
                // 未找到当前章节时按第一章处理
                int chapterIndex = 0;
                // Example: with chapters [A, B, C], a current chapter B gives index 1 and plays C
                // next. An unknown or empty chapter id gives index 0 and plays B.
                int chapterCount = mChapterList.length;
                if (!TextUtils.isEmpty(playData.item.chapterId)) {
                    for (int i = 0; i < mChapterList.length; i++) {
                        if (!TextUtils.isEmpty(mChapterList[i].charpterid) &&
                                mChapterList[i].charpterid.equals(playData.item.chapterId)) {
                            chapterIndex = i;
                            break;
                        }
                    }
                }
                // On the last chapter, index + 1 equals the count, so the end-of-series branch
                // runs instead of switching.
                if (chapterIndex >= 0 && chapterIndex + 1 < chapterCount) {
                    final VideoCharpter chapterData = mChapterList[chapterIndex + 1];

                    mVC.get(R.id.video_play_end).setVisibility(View.VISIBLE);
                    if (FullScreenToggle.isFull(mActivity)) {
                        ((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo_static_l);
                    } else {
                        ((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo);
                    }
                    ensureHandler();
                    // The two delays run in sequence, 1000 ms to hide the end view and then 200
                    // ms, before start(chapterData, null), which saves the finished chapter's
                    // position first.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mVC.get(R.id.video_play_end).setVisibility(View.GONE);
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (chapterData != null) {
                                        //layer 1 先隐藏
                                        setHeaderLayoutVisible(View.GONE);

                                        //layer 4 播放viewLayout
                                        setPlayViewVisible(View.VISIBLE);

                                        mOrderResult = null;
                                        start(chapterData, null);
                                    }
                                }
                            }, 200);
                        }
                    }, 1000);
                } else {
                    mVC.get(R.id.video_play_end).setVisibility(View.VISIBLE);
                    if (FullScreenToggle.isFull(mActivity)) {
                        ((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo_static_l);
                    } else {
                        ((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo);
                    }
                    ensureHandler();
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            // Cached recommendation items are shown directly only in full screen;
                            // otherwise they are fetched by the current order URL.
                            if (customizaitionInfo != null && customizaitionInfo.items.length > 0 && FullScreenToggle.isFull(mActivity)) {
                                mVC.get(R.id.guess_like).setVisibility(View.VISIBLE);
                            } else {
                                getGuessLikeData(playData.item.orderurl);
                            }
                            mVC.get(R.id.video_play_end).setVisibility(View.GONE);
                        }
                    }, 1000);
                }
                // The detail callback is updated at once with the finished item's name and URL,
                // before any delayed chapter switch runs.
                mDetailCallBack.setDetailData(playData.item.name, playData.item.orderurl);
            }
        }
    }

    /**
     * Builds an order URL for the same content with the chosen rateType and no chapter, passing
     * the numbers 0 and 5 through unchanged. Success goes through rListener, which resets
     * playedDefinition to the returned ratelevel.
     */
    @Override
    public void onChangeCodeRate(Coderate currentCoderates) {
        OrderVerifier ov = new OrderVerifier(mActivity);
        Item item = new Item();
        item.orderurl = VideoGlobal.getOrderUrl(mActivity,
                playData.item.contentCode, null, currentCoderates.rateType, 0,
                5);
        ov.ensureOrder4Using(1, item, rListener);
    }

    /**
     * Returns the remembered chapter when there is one. Otherwise it synthesizes a chapter from
     * playData, but if the order URL has no "charpterid" it returns mChapterList[0] instead.
     */
    @Override
    public VideoCharpter getCurrentVideoChapter() {
        VideoCharpter chapterItem = null;
        if (this.mVideoCharpter != null) {
            chapterItem = this.mVideoCharpter;
        } else {
            chapterItem = new VideoCharpter();
            if (playData != null && playData.item != null) {
                chapterItem.charpterid = playData.item.chapterId;
                chapterItem.orderurl = playData.item.orderurl;
                if (!TextUtils.isEmpty(playData.item.orderurl)
                        && !playData.item.orderurl.contains("charpterid")) {
                    chapterItem = mChapterList[0];
                }
            }
        }
        return chapterItem;
    }

    /**
     * Each call returns a new Coderate carrying only rateType; the other fields are left unset.
     */
    @Override
    public Coderate getCurrentCodeRate() {
        mCurrentCoderate = new Coderate();
        mCurrentCoderate.rateType = "" + playedDefinition;
        return mCurrentCoderate;
    }

    /**
     * isLive always returns false here, so the position is always saved. Exceptions from the save
     * are logged and not rethrown.
     */
    @Override
    public void notifyPlayedTime() {
        // 只有回放和本地文件才保存播放位置
        if (!isLive(playData)) {
            try {
                notifyPlayedTime(watched, duration);
            } catch (Exception e) {
                AspLog.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns false for every input, playData included.
     */
    private boolean isLive(PlayData playData) {
        return false;
    }

    /**
     * Playback state counts as valid only when the current item has a non-empty content code.
     */
    @Override
    protected boolean isPlayStateValid() {
        return (playData != null && playData.item != null && !TextUtils.isEmpty(playData.item.contentCode));
    }

    /**
     * Returns null; this controller keeps its state in the elmero.cartoon PlayData field instead.
     */
    @Override
    protected elmero.video.data.PlayData getPlayData() {
        return null;
    }

    /**
     * Reads the one-shot intent extras. localPlay is set to true only when localFile is non-empty
     * and is never cleared here. An existing container's play view is reused rather than creating
     * a new one. Local play hides the definition button. For the display name, the "title" extra
     * wins over the goods item's name.
     */
    public View createEmbededView(Intent intent) {
        if (intent != null) {
            // 接收一次性传递参数
            xmlData = intent.getStringExtra("description");
            localFile = intent.getStringExtra("localFile");
            mOrderResult = (OrderResult) intent.getParcelableExtra("orderresult");
            mIsCNMobileUser = intent.getBooleanExtra("mIsCNMobileUser", true);
            if (!TextUtils.isEmpty(localFile)) {
                localPlay = true;
            }
        }

        View view = null;
        if (null == mContainer) {
            view = createEmbededView();
        } else {
            view = mContainer.getPlayView();
        }

        if (localPlay) {
            mVC.get(R.id.high_definition_btn).setVisibility(View.GONE);
        }

        if (intent != null) {
            // The previous item's position is saved before playData is replaced, so it is stored
            // under the old item.
            if (watched > 0) {
                notifyPlayedTime();
            }
            playData = new PlayData();
            if (!TextUtils.isEmpty(xmlData)) {
                new XMLObjectReader(xmlData).readObject(playData);

                if (!localPlay && !TextUtils.isEmpty(playData.item.chapterId)) {
                    CartoonDB db = CartoonDB.getInstance(mActivity.getApplicationContext());
                    String lastChapterId = db.getLastPlayChapter(playData.item.contentCode);
                    // When the database's last chapter differs, playback switches to it and takes
                    // its stored XML: chapterId changes inside playData, and so does the chapter
                    // (charpterid) that the order URL asks for.
                    if (!TextUtils.isEmpty(lastChapterId) && !lastChapterId.equals(playData.item.chapterId)) {
                        // 使用上次播放的章节
                        playData.item.chapterId = lastChapterId;
                        if (playData.item.orderurl != null) {
                            // Only the first charpterid parameter is replaced. For example,
                            // "...?contentid=1&charpterid=7&x=2" with last chapter "9" becomes
                            // "...?contentid=1&charpterid=9&x=2". A URL without that parameter
                            // stays unchanged.
                            playData.item.orderurl = playData.item.orderurl.replaceFirst("([?&]charpterid=)[^&#]*",
                                    "$1" + Uri.encode(lastChapterId));
                        }
                        xmlData = db.getCartoonXML(playData.item.contentCode, false);
                    }
                }
            }

            // A base URL found in the intent is stored in the UrlManager singleton for later URL
            // building.
            String baseUrl = elmero.uiframe.util.IntentUtil.getBaseUrl(intent);
            if (baseUrl != null) {
                UrlManager urlManager = UrlManager.getInstance(mActivity.getApplicationContext());
                urlManager.setMoPPSBaseUrl(baseUrl);
            }
            if (playData.item != null) {
                String name = intent.getStringExtra("title");
                Item tempItem = IntentUtil.getGoodsItem(intent);
                if (name != null) {
                    playData.item.name = name;
                } else if (tempItem != null) {
                    playData.item.name = tempItem.name;
                }
            }
            if (playData.item != null && !TextUtils.isEmpty(playData.item.name)) {
                showVideoName();
            }

            // When playback is full-screen only, the full-screen toggle is disabled.
            if (fullScreenOnly) {
                View fullScreenBtn = getView(R.id.mmFullScreen);
                fullScreenBtn.setEnabled(false);
            }
        }
        return view;
    }

    /**
     * Does nothing when both values are 0. The database work runs off the UI thread: it updates
     * the played record first and inserts one only when no row changed. The item is captured at
     * call time.
     */
    private void notifyPlayedTime(final int watched, final int duration) {
        // The item is captured now. played_type 1 marks a local record and also stores the file
        // path, which getUserHasPlay later looks up; played_type 0 marks a network record.
        if ((watched > 0 || duration > 0)) {
            final PlayedData data = new PlayedData();
            final ContentValues values = new ContentValues();
            data.data = playData.item;
            data.watched = watched;
            data.total = duration;
            values.put("watched", data.watched);
            values.put("total", data.total);
            if (localPlay) {
                data.localFile = localFile;
                data.played_type = 1;
            } else {
                data.played_type = 0;
            }

            // Runs later on a worker thread, so playData may have changed by then; data.data still
            // points at the captured item.
            ThreadUtil.queueWork(new Runnable() {
                public void run() {
                    CartoonDB db = CartoonDB.getInstance(mActivity.getApplicationContext());
                    if (db.updatePlayedCartoon(data, values) <= 0) {
                        db.insertPlayedCartoon(data);
                    }

                    //记录播放历史
                    TokenInfo tokeninfo = MiguApplication.getTokenInfo(mActivity);
                    // The history owner is the token's msisdn, or "anonymous" when there is no
                    // token or msisdn.
                    String userid = null;
                    if (tokeninfo != null && !TextUtils.isEmpty(tokeninfo.msisdn)) {
                        userid = tokeninfo.msisdn;
                    } else {
                        userid = "anonymous";
                    }

                    ContentValues cv = new ContentValues();
                    cv.put("userid", userid);
                    cv.put("lasttime", System.currentTimeMillis());

                    String queryChapterid = null;
                    String contentcode = null;

                    try {
                        // A parse failure leaves both URL-derived values null, so only the item's
                        // own fields can supply them.
                        Uri contentUri = Uri.parse(data.data.orderurl);
                        contentcode = Utils.getQueryParameter(contentUri, "contentid");
                        queryChapterid = Utils.getQueryParameter(contentUri, "charpterid");
                    } catch (Exception e) {
                    }
                    // The content id comes from the item first, then from the order URL. If
                    // neither has one, the history record is skipped, though the played record is
                    // already written.
                    if (!TextUtils.isEmpty(data.data.contentCode)) {
                        contentcode = data.data.contentCode;
                        cv.put("contentid", contentcode);
                    } else if (!TextUtils.isEmpty(contentcode)) {
                        cv.put("contentid", contentcode);
                    } else {
                        return;
                    }

                    // The chapter id comes from the item first, then from the URL's charpterid. If
                    // neither has one, the record is written without a chapter.
                    if (!TextUtils.isEmpty(data.data.chapterId)) {
                        cv.put("chapterid", data.data.chapterId);
                    } else if (!TextUtils.isEmpty(queryChapterid)) {
                        cv.put("chapterid", queryChapterid);
                    }

                    if (!TextUtils.isEmpty(data.data.chapter)) {
                        cv.put("chaptername", data.data.chapter);
                    }

                    if (!TextUtils.isEmpty(data.data.name)) {
                        cv.put("name", data.data.name);
                    }

                    // pos and total are stored as strings. Negative values are left out, while 0
                    // is written.
                    if (watched >= 0) {
                        cv.put("pos", String.valueOf(watched));
                    }

                    if (duration >= 0) {
                        cv.put("total", String.valueOf(duration));
                    }
                    if (!TextUtils.isEmpty(data.data.iconurl)) {
                        cv.put("iconurl", data.data.iconurl);
                    }

                    // Inserts or updates the history record for this user and content id.
                    CartoonDBTool.insertOrUpdateHistoryRecord(mActivity, userid, contentcode, cv);
                }
            });
        }
    }

    public Uri getVideoPath(String videoURI) {
        if (videoURI != null && videoURI.startsWith("/")) {
            File file = new File(videoURI);
            return Uri.fromFile(file);
        }
        return Uri.parse(videoURI);
    }

    /**
     * Returns true for every error code.
     */
    @Override
    public boolean onError(int errorCode) {
        return true;
    }

    /**
     * Returns whatever setPlayerInfo last stored, or null if it was never called.
     */
    @Override
    protected PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    public void setPlayerInfo(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    /**
     * Returns whatever setWimoInfo last stored, or null if it was never called.
     */
    @Override
    protected WimoInfo getWimoInfo() {
        return wimoInfo;
    }

    public void setWimoInfo(WimoInfo wimoInfo) {
        this.wimoInfo = wimoInfo;
    }

    private boolean canBeDownload;
    private int mDtetailItemType;
}
