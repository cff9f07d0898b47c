/*
 * Drives playback of live TV channels and of catch-up review programs, on top of the player base
 * class. A session starts from start(LiveSubCategory), startAutoPlay, start(VideoCharpter, String)
 * or createEmbededView(Intent); each fills playData and xmlData, then calls start(). start()
 * resets the flags on the UI thread and calls startInUI. That method either plays a local file or
 * authorizes the order URL through checkAuth, checkAuthInternal and orderNow. Every authorization
 * result goes through rListener, which builds the rate list and plays the returned resurl with
 * start(Uri). PlayMode, mOrderResult and mCurrentLiveSubCategory are shared by all these paths and
 * by the channel and program popups, and watched progress is saved to VideoDB and the history
 * records.
 */
package cn.zendarel.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.live.datamodule.IHandleLiveProgramItemClickListener;
import cn.zendarel.live.datamodule.IHandleLiveSubCategoryClickListener;
import cn.zendarel.live.datamodule.LiveCategory;
import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.datamodule.LiveSubCategory;
import cn.zendarel.live.datamodule.LoadLiveDataResult;
import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.live.datamodule.TimerController;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.history.datamodule.Positems;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.order.QueryOrderResult;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.rank.itemdata.VideoRankItem;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.LiveChannelController;
import cn.zendarel.miguhui.widget.LiveProgramWidget;
import cn.zendarel.miguhui.widget.UserDefCustomDialog;
import cn.zendarel.video.datamodule.PlayerInfo;
import cn.zendarel.video.datamodule.WimoInfo;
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

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.FullScreenToggle;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.video.data.Coderate;
import elmero.video.data.PlayData;
import elmero.video.data.PlayTime;
import elmero.video.db.KVData;
import elmero.video.db.VideoCharpter;
import elmero.video.db.VideoDB;
import elmero.video.db.VideoDBTool;
import elmero.video.db.VideoData;
import elmero.video.db.VideoDbParams;
import elmero.video.db.WatchedVideoData;
import elmero.video.order.UrlManager;
import elmero.video.tools.Tools;
import elmero.video.widget.DmpPlayerView;

public class LivePlayLogicController extends PlayerFactoryController {
    /**
     * PlayMode holds one of these two values. Review mode turns on seeking and switches
     * updateControlPanel, updateVolumeView and updateDefinitionButton to the regular controls.
     * checkAuth compares PlayMode with the raw value 1 rather than with the constant.
     */
    public static final int PLAYMODE_LIVING = 0;
    public static final int PLAYMODE_REVIEW = 1;
    /**
     * Channel categories shown in the channel popup. They come from LiveController's cache or from
     * a network load, and UpdateChannelCategoriesList replaces them only with a non-empty array.
     */
    private LiveCategory[] mLiveCatogerys ;
    /**
     * Program guide for the current channel. Every start path sets it to null, so the program
     * popup fetches it again for the new channel.
     */
    private ProgramItem[] mProgramItems ;
    /**
     * Channel or review entry now playing. When no entry was passed in, getSubLiveCategory creates
     * one lazily from programID and playData.
     */
    private LiveSubCategory mCurrentLiveSubCategory ;    
    private PopupWindow mPopupProgram ;  
    /**
     * Cached authorization result. While it is non-null, startInUI and startAgain skip the network
     * check and replay it through rListener. The start overloads and onComplete set it back to
     * null, so the next playback is authorized again.
     */
    private OrderResult mOrderResult ;
    private int mDtetailItemType ;
    /**
     * Shared by both popups. The channel widget and the program widget register as its listeners,
     * and dismissing the program popup stops it.
     */
    private TimerController mTimerController = new TimerController();
    /**
     * orderNow sets this before calling the order verifier. onOrderSuccess clears it together with
     * isPreview, and onOrderFail clears it alone.
     */
    public boolean isOrdering ;
    private int PlayMode = PLAYMODE_LIVING ;
    public LivePlayLogicController(Activity activity) {
        super(activity, 10);
    }

    /**
     * Item being played. Its orderurl drives authorization, and its contentid, videoname and
     * iconurl are copied into the watched-video and history records.
     */
    protected PlayData playData;
    /**
     * XML form of playData under a "root" element, written by the start overloads or read from the
     * "description" intent extra. It is stored as xmldata in watched rows, and getUserHasPlay
     * looks up history only while it is non-null.
     */
    protected String xmlData;
    /**
     * Path of a downloaded file. When createEmbededView receives a non-empty path, localPlay
     * becomes true and startInUI plays the file directly, with no authorization.
     */
    protected String localFile;
    /**
     * Built in onOrderSuccess from the result's ratelevel. It stays null until the first
     * successful authorization, and while it is null updateDefinitionButton shows rate type "3".
     */
    protected Coderate mCurrentCoderate;
    private boolean mIsCNMobileUser = true ;
    
    /**
     * Program id, taken from the sub category, from the programid query parameter of an order URL,
     * or from an intent extra. It is paired with contentid for program-guide lookups and for the
     * order URLs built on a rate change.
     */
    private String programID;
    /**
     * True while an automatically started authorization is pending. If that check fails it ends
     * quietly, without a login prompt or an order.
     */
    protected boolean isAutoPlay =false;
    protected boolean isPreview = false;
    protected boolean islogged = false;//是否登录
    /**
     * Last URL sent through checkAuth, including any review time range. The login retry in
     * checkAuthInternal and getLastPlayTime reuse it.
     */
    protected String orginalOrderUrl = null;

    /**
     * Starts a channel or review entry; a null entry is ignored. Review mode is chosen only when
     * isreview is set and programitem is non-null; an entry flagged as review but with no
     * programitem plays live.
     */
    public void start(LiveSubCategory categroy) {
        if(categroy == null){
            return;
        }
        // Created lazily so that the isLive flag below has an object to write to.
        if (wimoInfo == null) {
            wimoInfo = new WimoInfo();
        }
        if(categroy.isreview && categroy.programitem != null)
        {
            PlayMode = PLAYMODE_REVIEW ;
            setEnableSeekProgress(true);
            this.wimoInfo.isLive = false;
        }else{
            PlayMode = PLAYMODE_LIVING ;
            setEnableSeekProgress(false);
            this.wimoInfo.isLive = true;
        }
        mCurrentLiveSubCategory = categroy ;
        String contentid = categroy.contentid;
        programID = categroy.programid;
        String name = categroy.subname;
        if (playData == null) {
            playData = new PlayData();
        }

        // playData is reused, and its fields are overwritten. Because nodeid gets the program id
        // and isCollection is 1, saveLastChapterId later stores the program id as the last chapter
        // for this contentid.
        playData.item.contentid = contentid ;
        playData.item.nodeid = categroy.programid;
        playData.item.videoname = name;
        playData.item.orderurl = categroy.orderurl;
        playData.item.isCollection = 1;
        playData.item.iconurl = categroy.logourl;
        String strData = XMLObjectWriter.writeObjectAsString(playData, null,
                "root");
        // xmlData changes only when serialization yields text; otherwise the earlier XML is kept.
        if (!TextUtils.isEmpty(strData)) {
            xmlData = strData;
        }
        
        this.localPlay = false;
        this.isPreview = false;
        this.isAutoPlay = false ;
        // Clearing the cached order result forces startInUI to authorize the new channel. Clearing
        // mProgramItems makes the program popup fetch again.
        this.mOrderResult = null ;
        this.mProgramItems = null ;
        
        if (mDetailCallBack != null){
            mDetailCallBack.setDetailData(categroy.subname, playData.item.orderurl);
            mDetailCallBack.setDetailXmlData(xmlData);
            mDetailCallBack.setTransmissionField(getSubLiveCategory());
        }
       
        showVideoName() ;
        // While the horizon_net_notion view is visible, the fields are updated but start() is not
        // called, so nothing plays yet.
        if (mVC != null && mVC.get(R.id.horizon_net_notion) != null
                && mVC.get(R.id.horizon_net_notion).getVisibility() == View.VISIBLE) {
        } else {
            start();
        }
    }
    
    /**
     * Switches to a chapter of the current content. The contentid is read from playData before
     * anything else, so playData must already be set. With a detail host, the title becomes
     * content name plus chapter, e.g. "News[Part 2]". mVideoCharpter is stored so that history and
     * watched rows carry the chapter.
     */
    @Override
    public void start(VideoCharpter charpter, String imageUrl) {
        String contentid = playData.item.contentid;
        String name = charpter.charptername;
        String videoName = name ;
        if(mDetailCallBack != null){
            videoName = ((VideoData) mDetailCallBack.getDetailData()).contentname
                    + "[" + name + "]";
        }

        if (playData == null) {
            playData = new PlayData();
        }

        playData.item.contentid = contentid ;
        playData.item.nodeid = charpter.charpterid;
        playData.item.videoname = videoName;
        playData.item.orderurl = charpter.orderurl;
        playData.item.isCollection = 1;
        playData.item.iconurl = imageUrl;
        String strData = XMLObjectWriter.writeObjectAsString(playData, null,
                "root");
        if (!TextUtils.isEmpty(strData)) {
            xmlData = strData;
        }

        this.localPlay = false;
        this.isPreview = false;
        this.isAutoPlay = false ;
        this.mOrderResult = null ;
        this.mVideoCharpter = charpter;
        
        if (mDetailCallBack != null){
            mDetailCallBack.setDetailData(charpter.charptername, playData.item.orderurl);
            mDetailCallBack.setDetailXmlData(xmlData);
            mDetailCallBack.setTransmissionField(getSubLiveCategory());
        }
        
        start();
    }
    
    /**
     * Stops the current view only when both the player view and mBufferAction exist. It registers
     * the orientation listener unless the player is full screen only. The flags are reset inside
     * the posted runnable, right before startInUI, so they are cleared in the same step that
     * begins the new session.
     */
    @Override
    public void start() {
        if (null != mVideoPlayerView && null != mBufferAction) {
            mVideoPlayerView.stopPlayback();
        }

        if (!fullScreenOnly) {
            // 自动旋转
            if (null != mOrientationEventListener) {
                mOrientationEventListener.registerMe();
            }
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
     * Replays after an error or after completion. A local file is reopened if it still exists;
     * otherwise a cached order result is replayed, and if there is none orderNow is called. Any
     * exception on the local-file path is swallowed, and nothing is shown.
     */
    @Override
    public void startAgain() {
        if (this.localPlay && this.localFile != null) {
            try {
                final File f = new File(this.localFile);
                if (f.exists()) {
                    start(Uri.fromFile(f));
                    showControlPannel();
                    mVC.get(R.id.temobi_playerRelayout).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toggleControlPannel();
                                }
                            });
                    updateInfo(null);
                }
            } catch (Exception ex) {
                // nothing
            }
        } else {
            if(this.mOrderResult == null){
                orderNow();
            }else{
                Bundle data = new Bundle();
                IntentUtil.setOrderResult(data, this.mOrderResult, true);
                rListener.onOrderSuccess(data);
            }
        }
    }
    
    /**
     * Opens a URI on the UI thread. Exceptions are caught, so a failure shows an error image
     * instead of reaching the caller.
     */
    public void start(final Uri uri) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    videoPrepared = false;
                    if (mVideoPlayerView != null) {
                        // The view is reset, and a new VideoEventListener is attached for
                        // completion, error, prepared, buffering, info and seek events before the
                        // URI is set.
                        mVideoPlayerView.stopAndReset();
                        mEventListener = new VideoEventListener();
                        mVideoPlayerView.setOnCompletionListener(mEventListener);
                        mVideoPlayerView.setOnErrorListener(mEventListener);
                        mVideoPlayerView.setOnPreparedListener(mEventListener);
                        mVideoPlayerView.setBufferingUpdateListener(mEventListener);
                        mVideoPlayerView.setInfoListener(mEventListener);
                        mVideoPlayerView.setSeekListener(mEventListener);
                        ((DmpPlayerView)mVideoPlayerView).setScaleMode(MGVideoView.MGScaleMode.MG_SCALE_MODE_FILL);
                        
                        saveLastChapterId();
                        
                        // Seek priority is definitionLastPlaytime, then lastwatchedtime, then
                        // userHasPlayed. For example, with values 0, 0 and 5000 the seek is to
                        // 5000; if definitionLastPlaytime is 3000, the seek is to 3000.
                        int seekPos = lastwatchedtime > 0 ? lastwatchedtime : userHasPlayed;
                        seekPos = (definitionLastPlaytime > 0 ? definitionLastPlaytime : seekPos);
                        mVideoPlayerView.setSeekAtStart(seekPos);
                        mVideoPlayerView.setVideoURI(uri);
                        
                        // Zeroed after use, so a later call of start(Uri) does not seek back to
                        // the same point through lastwatchedtime.
                        lastwatchedtime = 0;
                        setCurrentItemState(2);
                    }
                } catch (Exception ex) {
                    // Any failure while resetting or opening the URI is logged and turned into
                    // showErrorPic(0).
                    AspLog.d(TAG, ex.getMessage());
                    showErrorPic(0);
                }
            }

        });
    }
    
    /**
     * Auto-starts from a name, icon and order URL. Playback starts only on WLAN, or when
     * isNotionSet is false, and only with a non-empty URL. Otherwise the call only clears
     * isPreview and runs onPrepareAutoPlay.
     */
    @Override
    public void startAutoPlay(String videoName, String iconUrl, String orderUrl) {
        this.isPreview = false;
        onPrepareAutoPlay();
        
        if ((NetworkManager.isWLANNetwork(mActivity) || !isNotionSet) && !TextUtils.isEmpty(orderUrl)) {
            
            createEmbededView();
            setEnableSeekProgress(false);
            
            // Resumes the last chapter saved for the contentid. For chapters [c1, c2, c3] with c3
            // saved, the index is 2 and c3's orderurl is used. A match at index 0 and no match
            // both keep the URL that was passed in.
            if(this.mChapterList != null && this.mChapterList.length > 0)
            {
                Uri uri = Uri.parse(orderUrl);
                String contentId = uri.getQueryParameter("contentid");
                VideoDB db = VideoDB.getInstance(mActivity.getApplicationContext());
                String lastPlayChapterId = db.getLastPlayChapter(contentId);
                
                int lastPlayChapterIndex = 0;
                for(int i =0; i < this.mChapterList.length; i++ )
                {
                    if(!TextUtils.isEmpty(this.mChapterList[i].charpterid) 
                            && this.mChapterList[i].charpterid.equals(lastPlayChapterId))
                    {
                        lastPlayChapterIndex = i;
                        break;
                    }
                }
                if(lastPlayChapterIndex > 0)
                {
                    orderUrl = this.mChapterList[lastPlayChapterIndex].orderurl;
                }
            }
            
            Uri uri = Uri.parse(orderUrl);
            this.programID =  uri.getQueryParameter("programid");
            // The check uses the parsed URI, and the string gets "&optype=0" only when that
            // parameter is missing. For example, "...?contentid=5&programid=9" becomes
            // "...&programid=9&optype=0".
            if (TextUtils.isEmpty(uri.getQueryParameter("optype"))) {
                orderUrl += "&optype=0";
            }
            // A fresh PlayData replaces the old one. Its contentid and nodeid come from the chosen
            // URL's query.
            this.playData = new PlayData();
            this.playData.item.contentid = uri.getQueryParameter("contentid");
            this.playData.item.nodeid = uri.getQueryParameter("programid");
            this.playData.item.orderurl = orderUrl;
            this.playData.item.iconurl = iconUrl;
            this.playData.item.videoname = videoName;

            // Marks the session as auto-started, so a failed authorization in checkAuthInternal
            // only clears this flag.
            this.isAutoPlay = true;
            this.mProgramItems = null ;
            start();
        }
    }

    /**
     * Auto-starts from an existing PlayData; null data or a null item is ignored. It follows the
     * same gate and chapter lookup, but only programID is taken from the chosen URL.
     * playData.item.orderurl stays as passed, and that is the URL startInUI authorizes.
     */
    public void startAutoPlay(PlayData playData) {
        if (playData == null || playData.item == null) {
            return;
        }
        this.playData = playData;
        this.isPreview = false;
        String orderUrl = playData.item.orderurl;
        onPrepareAutoPlay();
        
        if ((NetworkManager.isWLANNetwork(mActivity) || !isNotionSet)
                && !TextUtils.isEmpty(this.playData.item.orderurl)) {
            
            createEmbededView();
            setEnableSeekProgress(false);
            
            if(this.mChapterList != null && this.mChapterList.length > 0)
            {
                Uri uri = Uri.parse(orderUrl);
                String contentId = uri.getQueryParameter("contentid");
                VideoDB db = VideoDB.getInstance(mActivity.getApplicationContext());
                String lastPlayChapterId = db.getLastPlayChapter(contentId);
                
                int lastPlayChapterIndex = 0;
                for(int i =0; i < this.mChapterList.length; i++ )
                {
                    if(!TextUtils.isEmpty(this.mChapterList[i].charpterid) 
                            && this.mChapterList[i].charpterid.equals(lastPlayChapterId))
                    {
                        lastPlayChapterIndex = i;
                        break;
                    }
                }
                if(lastPlayChapterIndex > 0)
                {
                    orderUrl = this.mChapterList[lastPlayChapterIndex].orderurl;
                }
            }
            
            Uri uri = Uri.parse(orderUrl);
            this.programID =  uri.getQueryParameter("programid");
            if (TextUtils.isEmpty(uri.getQueryParameter("optype"))) {
                String urlWithOptype = orderUrl + "&optype=0";
            }

            this.isAutoPlay = true;
            this.mProgramItems = null ;
            start();
        }
    }

    /**
     * Shows the player view for the rank host and the detail host. For the rank host it also
     * scrolls the list to the top and sets the item state to 2.
     */
    private void updateRankOrDetail() {
        if (mRankCallBack != null) {
            setHeaderLayoutVisible(View.GONE);
            DetermineGuide();
            setPlayViewVisible(View.VISIBLE);
            mRankCallBack.setTop();
            setCurrentItemState(2);
        }
        if (mDetailCallBack != null) {
            setHeaderLayoutVisible(View.GONE);
            DetermineGuide();
            setPlayViewVisible(View.VISIBLE);
            if(mVideoCharpter != null){
            }
        }
    }
    
    /**
     * Reports an event for the live program id, records that id, then loads the order URL with the
     * default HTTP headers. The parser below decides between success and the login or order flow.
     */
    private void checkAuthInternal(String orderUrl) {
        
        String pId = Utils.getQueryParameter(Uri.parse(orderUrl), "programid");
        
        MiguEvent.Builder meb = new MiguEvent.Builder(mActivity);
        meb.setEvent(7)
        .setEventType(6)
        .setObjectId(4)
        .setObject(MiguEvent.fixgcid("live", pId));
        meb.build().report();
        setContentOrProgramId(pId);
        DataLoader.getDefault(mActivity).loadUrl(orderUrl, (String) null, MiguApplication.getDefaultHttpHeaderMaker(mActivity),
                new JsonBaseParser(mActivity) {
                    @Override
                    protected boolean parseJsonData(JsonObjectReader reader,
                            String errorMessage, boolean fromcache)
                            throws UniformErrorException {

                        // A parse exception sets the result to null, which takes the same path as
                        // a response without a resurl.
                        QueryOrderResult result = new QueryOrderResult();
                        try
                        {
                            reader.readObject(result);
                        }catch(Exception ex)
                        {
                            result = null;
                        }
                        if(result != null && !TextUtils.isEmpty(result.resurl))
                        {
                            // On success any pending auto-play ends. The fields are copied into a
                            // new OrderResult and delivered through rListener, the same way a
                            // cached result is replayed.
                            if (isAutoPlay) {
                                isAutoPlay = false;
                            }
                            OrderResult orderResult = new OrderResult();
                            orderResult.resurl = result.resurl;
                            orderResult.ratelevel = result.ratelevel;
                            orderResult.allratelevels = result.allratelevels;
                            orderResult.iteminfo = result.iteminfo;
                            orderResult.subsid = result.subsid;
                            
                            Bundle data = new Bundle();
                            IntentUtil.setOrderResult(data, orderResult, true);
                            rListener.onOrderSuccess(data);
                        }else{
                            // Failure of a user-started play. If the user is not logged in, a
                            // login is requested first; if they are logged in, the failure leads
                            // to an order through orderNow.
                            if (!isAutoPlay) {
                                if (!islogged) {
                                    isPreview = false;
                                    LoginVerifier lv = new LoginVerifier(
                                            mActivity);
                                    lv.ensureLoggedUsing(
                                            0,
                                            true, new LoginResultHandler() {
                                                @Override
                                                public void onLoggedSuccess() {
                                                    islogged = true;
                                                    // The retry uses orginalOrderUrl, which checkAuth
                                                    // set to this same URL, so any review time range is
                                                    // kept.
                                                    checkAuthInternal(orginalOrderUrl);
                                                }
            
                                                @Override
                                                public void onLoggedFail() {
                                                    islogged = false;
                                                    updateInfo(null);
                                                    stopBufferThread();
                                                    ToastUtil.showCommonToast(mActivity, "需要登录", Toast.LENGTH_SHORT);
                                                }
                                            });
                                }else{
                                    orderNow();
                                }
                            } else {
                                // A failed auto-play only clears the flag, so no login or order
                                // dialog appears.
                                isAutoPlay = false;
                            }
                        }
                        return false;
                    }
                });
    }
    
    /**
     * islogged is refreshed from the application on every call, and an empty URL does nothing. In
     * review mode, a program with playbegintime 1000 and playendtime 2000 turns the URL into
     * "...&starttime=1000&endtime=2000"; either value at 0 appends nothing.
     */
    private void checkAuth(String orderUrl){      
        if(MiguApplication.isLogged(mActivity)){
            islogged = true;
        }else{
            islogged = false;
        }
        
        
        if(!TextUtils.isEmpty(orderUrl)){
            StringBuffer strbBuffer = new StringBuffer(orderUrl);
            if (PlayMode == 1 &&   mCurrentLiveSubCategory != null ) {
                ProgramItem programItem =  mCurrentLiveSubCategory.programitem; 
                if(programItem != null && programItem.playbegintime > 0 && programItem.playendtime > 0)
                {
                    strbBuffer.append("&starttime=").append(programItem.playbegintime).append("&endtime=").append(programItem.playendtime);
                }
            }
            orginalOrderUrl = strbBuffer.toString();
            checkAuthInternal(strbBuffer.toString());
        }
    }
    
    /**
     * Resets the play counters and the left panel, then chooses the source. A local file that no
     * longer exists leads to no playback and no error image.
     */
    private void startInUI(){
      
        lastwatchedtime = 0;
        watched = 0;
        duration = 0;
        initLeftPannel();
        if (this.localPlay && this.localFile != null) {
            try {
                final File f = new File(this.localFile);
                if (f.exists()) {
                    start(Uri.fromFile(f));
                    setHeaderLayoutVisible(View.GONE);
                    DetermineGuide();
                    setPlayViewVisible(View.VISIBLE);
                    showControlPannel();
                    mVC.get(R.id.temobi_playerRelayout).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toggleControlPannel();
                                }
                            });
                    updateInfo(null);
                }
            } catch (Exception ex) {
                // nothing
            }
        } else {
            // For online play the control panel is shown first. Then either the URL is authorized
            // or the cached result is replayed, and any running buffer thread is stopped before
            // startBufferThread(1) starts a new one.
            showControlPannel();
            if(this.mOrderResult == null)
            {
                checkAuth(playData.item.orderurl);
            }else{
                Bundle data = new Bundle();
                IntentUtil.setOrderResult(data, this.mOrderResult, true);
                rListener.onOrderSuccess(data);
            }
            stopBufferThread();
            startBufferThread(1);
        }
    }

    // 鉴权订购结果处理逻辑
    private OrderResultHandler rListener = new OrderResultHandler() {
        // Handles results from checkAuthInternal, from orderNow's verifier and from cached
        // replays. A bundle without an OrderResult is handled as a failure.
        @Override
        public void onOrderSuccess(Bundle data) {
            
            OrderResult orderResult = IntentUtil.getOrderResult(data, true);
            if(orderResult == null)
            {
                onOrderFail(data);
                return;
            }
            // A successful order also ends the preview state.
            if (isOrdering) {
                isPreview = false;
                isOrdering = false;
            }
            
            hidePreviewEnd();
            OnReadyPlaying();

            mOrderResult = orderResult;
            error = false;
            completed = false;
            
            // The current rate comes from ratelevel. The list comes from allratelevels split on
            // ";" and sorted as strings: "3;1;2" becomes 1, 2, 3, and "10" would sort before "2".
            // When allratelevels is empty, the default rate list is used.
            mCurrentCoderate = new Coderate();
            mCurrentCoderate.rateType = mOrderResult.ratelevel + "";
            String allrateLevelStr = orderResult.allratelevels;
            List<Coderate> codeRateList = new ArrayList<Coderate>();
            if (!TextUtils.isEmpty(allrateLevelStr)) {
                String[] pattern = allrateLevelStr.split(";");
                for(String s : pattern){
                    Coderate rate = new Coderate();
                    rate.rateType = s;
                    codeRateList.add(rate);
                }
                Collections.sort(codeRateList, new Comparator<Coderate>() {
                    @Override
                    public int compare(Coderate lhs, Coderate rhs) {
                        return lhs.rateType.compareTo(rhs.rateType);
                    }
                });
                updateDefinitionAdapter(codeRateList);
            }else{
                updateDefinitionAdapter(VideoGlobal.getDefaultCoderate());
            }
            // The progress thread is stopped and the views are updated before the returned resurl
            // is opened through start(Uri).
            stopProgressThread();
            updateRankOrDetail();
            showVideoName();
            Uri uri = Uri.parse(mOrderResult.resurl);
            start(uri);
            
            // wimoOrderResult is created lazily and receives a copy of this result.
            if(wimoOrderResult == null)
            {
                wimoOrderResult = new OrderResult();
            }
            wimoOrderResult.copyFromOrderResult(orderResult);
            
            showControlPannelInUI();
        }

        // Clears isOrdering, stops buffering and shows the header. When the preview-end view is
        // showing, error stays false and no error image is drawn.
        @Override
        public void onOrderFail(Bundle data) {

            isOrdering = false;
            stopBufferThread();
            updateInfo(null);
            setHeaderLayoutVisible(View.VISIBLE);
            if(!isPreviewEndShow())
            {
                error = true;
                showErrorPic(1);
            }
            updatePausePlay(false);
        }
    };
    
    /**
     * A tap first closes whichever of the two popups is open. The control panel toggles only when
     * neither popup was showing.
     */
    @Override
    protected void toggleControlPannel(){
        boolean bIsShowing = false;
        if(mPopUpVPForLive != null && mPopUpVPForLive.isShowing())
        {
            mPopUpVPForLive.dismiss();
            bIsShowing = true;
        }
        if(mPopupProgram != null && mPopupProgram.isShowing())
        {
            mPopupProgram.dismiss();
            bIsShowing = true;
        }
        if(!bIsShowing)
            super.toggleControlPannel();
    }
    
    /**
     * Also hides the live control row, which the base class does not manage.
     */
    @Override
    protected void hideControlPannel(){
        super.hideControlPannel();
        mVC.get(R.id.mmLiveControlLayout).setVisibility(View.GONE);
    }

    /**
     * Review mode uses the regular definition button and live mode uses the live one. Without a
     * current rate, a rate of type "3" is shown. A contentType of 7 selects text variant 1, and
     * any other value selects variant 0. Tapping the button opens the definition dialog.
     */
    @Override
    protected void updateDefinitionButton() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = null;
 
                if(PlayMode == PLAYMODE_REVIEW)
                {
                    tv = (TextView) mVC.get(R.id.high_definition_btn);
                }else {
                    tv = (TextView) mVC.get(R.id.textview_liveHighDefinition);
                }

                tv.setEnabled(true);
                Coderate rate = getCurrentCodeRate();
                if (rate == null) {
                    rate = new Coderate();
                    rate.rateType = "3";
                    tv.setText(Tools.getRateText(rate, contentType == 7 ? 1 : 0));
                } else {
                    tv.setText(Tools.getRateText(rate, contentType == 7 ? 1 : 0));
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateDefinationDialog();
                    }
                });
            }
        });        
    }
   
    @Override
    protected void updateControlPanel() {
        super.updateControlPanel();
        // Live layout is applied only when contentType is 10. The channel and program buttons of
        // both control rows open the same two popups.
        if (contentType == 10) {
            boolean isFS = FullScreenToggle.isFull(mActivity);
            mVC.get(R.id.mmControlLayout).setVisibility(View.GONE);
            mVC.get(R.id.mmLiveControlHorizontal).setVisibility(
                    isFS == true ? View.VISIBLE : View.GONE);
            mVC.get(R.id.mmLiveFullScreenNormal).setVisibility(
                    isFS == true ? View.GONE : View.VISIBLE);
            mVC.get(R.id.mmLiveFullScreenHorizontal)
                    .setOnClickListener(OlChangeOrientation);
            mVC.get(R.id.mmLiveFullScreenNormal).setOnClickListener(
                    OlChangeOrientation);
            mVC.get(R.id.textview_changeLiveChannel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowChannelCategoryDialog();
                            }
                    });
            mVC.get(R.id.textview_liveProgram).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowProgramItemDialog();
                        }
                    });
            mVC.get(R.id.changeLiveChannel_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowChannelCategoryDialog();
                        }
                    });
            mVC.get(R.id.liveProgram_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowProgramItemDialog();
                        }
                    });
           
            
            // The program button is enabled and white only when LiveController already has a guide
            // cached for programID and this contentid; otherwise it is disabled and grey.
            if (playData != null && playData.item != null
                    && LiveController.getInstance().getProgramItemArray(programID, playData.item.contentid) != null) {
                mVC.get(R.id.textview_liveProgram).setEnabled(true);
                ((TextView)mVC.get(R.id.textview_liveProgram)).setTextColor(Color.WHITE);
            }else{
                mVC.get(R.id.textview_liveProgram).setEnabled(false);
                ((TextView)mVC.get(R.id.textview_liveProgram)).setTextColor(Color.GRAY);
            }
            
            // Leaving full screen closes the program popup.
            if (!isFS&& mPopupProgram != null) {
                mPopupProgram.dismiss();
            }

			// Review mode disables the share button and hides the live rows. In full screen the
			// progress bar stays visible, and locking hides only the control and button rows.
			if (PlayMode == PLAYMODE_REVIEW) {
				mVC.get(R.id.titleplaceholder).setEnabled(false);
				mVC.get(R.id.titleplaceholder).setClickable(false);
				((ImageView) mVC.get(R.id.titleplaceholder))
						.setImageResource(R.drawable.ic_player_share_disable);
				mVC.get(R.id.mmLiveControlLayout).setVisibility(View.GONE);
				mVC.get(R.id.mmLiveControlHorizontal).setVisibility(View.GONE);
				mVC.get(R.id.mmLiveFullScreenNormal).setVisibility(View.GONE);

				if (isFS) {
					mVC.get(R.id.mmControlLayout).setVisibility(View.GONE);
					mVC.get(R.id.button_layout).setVisibility(View.VISIBLE);
					if (locked == false) {
						mVC.get(R.id.mmControlLayout).setVisibility(View.VISIBLE);
						mVC.get(R.id.mmProgressLayout).setVisibility(
								View.VISIBLE);
						mVC.get(R.id.button_layout).setVisibility(View.VISIBLE);
					} else {
						mVC.get(R.id.mmControlLayout).setVisibility(View.GONE);
						mVC.get(R.id.mmProgressLayout).setVisibility(
								View.VISIBLE);
						mVC.get(R.id.button_layout).setVisibility(View.GONE);
					}
					mVC.get(R.id.mmProgressLayout1).setVisibility(View.GONE);
				} else {
					mVC.get(R.id.mmControlLayout).setVisibility(View.VISIBLE);
					mVC.get(R.id.button_layout).setVisibility(View.GONE);
				}

			} else if(PlayMode == PLAYMODE_LIVING){
				mVC.get(R.id.titleplaceholder).setEnabled(true);
				((ImageView) mVC.get(R.id.titleplaceholder))
						.setImageResource(R.drawable.ic_player_share);
				if (locked == false) {
					mVC.get(R.id.mmLiveControlLayout).setVisibility(
							View.VISIBLE);
				} else {
					mVC.get(R.id.mmLiveControlLayout).setVisibility(View.GONE);
				}
				mVC.get(R.id.mmControlLayout).setVisibility(View.GONE);
				mVC.get(R.id.button_layout).setVisibility(View.GONE);
				if (isFS) {
					mVC.get(R.id.mmLiveControlHorizontal).setVisibility(
							View.VISIBLE);
					mVC.get(R.id.mmLiveFullScreenNormal).setVisibility(
							View.GONE);
				} else {
					mVC.get(R.id.mmLiveControlHorizontal).setVisibility(
							View.GONE);
					mVC.get(R.id.mmLiveFullScreenNormal).setVisibility(
							View.VISIBLE);
				}
			}
            updateVolumeView();
        }
    }
    
    @Override
    protected void updateFullScreenToggle() {
       super.updateFullScreenToggle();
    }
    
    /**
     * Chooses the volume button that matches the control row in use.
     */
    @Override
    protected void updateVolumeView()
    {
        if(PlayMode == PLAYMODE_REVIEW)
        {
            updateVolumeButton((ImageButton)mVC.get(R.id.mmVolume));
        }else{
            updateVolumeButton((ImageButton)mVC.get(R.id.mmLiveVolume));
        }
    }
    
    /**
     * When the rank list has a next item, it is played automatically; otherwise the current item's
     * video data goes back to the rank host. A detail host instead gets an end screen and the
     * review-complete prompt.
     */
    @Override
    public void onComplete() {
    	if (mRankCallBack != null) {
            List currentList = mRankCallBack.getDatalist();
            int currentIndex = currentList.indexOf(mRankCallBack.getCurrentPlayingItem());
            int nextIndex = currentIndex + 1;
            // With 5 items and the current one at index 4, the next index 5 is not below 5, so
            // nothing more plays. An item not found in the list (index -1) is also skipped.
            if (currentIndex >= 0 && nextIndex < currentList.size()) {
                // 继续播放下一个
                VideoRankItem nextItem = (VideoRankItem) currentList.get(nextIndex);
                Item nextItemItem = nextItem.getPlayItem();
                mRankItem = nextItem;
                setHeaderLayoutVisible(View.GONE);
                setPlayViewVisible(View.VISIBLE);
                mRankCallBack.setCurrentPlayingItem(nextItem);
                // The cached order result is cleared, so startAutoPlay's startInUI authorizes the
                // next item.
                nextItemItem.orderurl = VideoGlobal.ensureOrderUrl(nextItemItem.orderurl);
                this.mOrderResult = null ;
                startAutoPlay(nextItemItem.name,nextItemItem.iconurl,nextItemItem.orderurl);
                return;
            }
            mRankCallBack.setVideoData(((VideoRankItem)mRankCallBack.getCurrentPlayingItem()).getVideoData());
        }
        if (mDetailCallBack != null) {
            mVC.get(R.id.video_play_end).setVisibility(View.VISIBLE);
            if (FullScreenToggle.isFull(mActivity)) {
                ((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo_static_l);
            } else {
                ((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo);
            }
            // 一秒钟后弹出回到直播的提示
            ensureHandler();
            // After 1000 ms the prompt is shown and the end view is hidden. The order result is
            // cleared immediately, so a replay must authorize again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showReviewCompleteDialog(mActivity);
                    mVC.get(R.id.video_play_end).setVisibility(View.GONE);
                }
            }, 1000);
            this.mOrderResult = null ;
            mDetailCallBack.setDetailData("", playData.item.orderurl);
        }
    }

    /**
     * Builds a new order URL for the chosen rate, with programID and the current contentid, and
     * authorizes it. It goes through checkAuth, so a review time range is appended again.
     */
    @Override
    public void onChangeCodeRate(Coderate coderate) {
        isPreview = false;
        String orderUrl = VideoGlobal.getOrderUrl(mActivity, playData.item.contentid, programID, coderate.rateType, 0, 4);
        checkAuth(orderUrl);
    }

    /**
     * Asks only when not in live mode. "No" just closes the dialog. "Yes" switches the current
     * entry back to live and restarts it.
     */
    private void showReviewCompleteDialog(final Context context) {
        
        if(this.PlayMode != PLAYMODE_LIVING)
        {
            UserDefCustomDialog.Builder dialogBuilder = new UserDefCustomDialog.Builder(context);
            dialogBuilder.setContentViewHeight(324);
            dialogBuilder.setTitle("温馨提示");
            dialogBuilder.setMessage("当前节目已结束，是否回到直播内容");
      
            DialogInterface.OnClickListener cancelDlgListener = new DialogInterface.OnClickListener() {
    
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener confirmDlgListener = new DialogInterface.OnClickListener() {
    
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LiveSubCategory subCata=getSubLiveCategory() ;
                    // Clearing isreview makes start(LiveSubCategory) choose live mode, whatever
                    // programitem holds.
                    subCata.isreview = false ;
                    PlayMode= PLAYMODE_LIVING ;
                    start(subCata);
                    dialog.dismiss();
                }
            };
            dialogBuilder.setNegativeButton("否", cancelDlgListener);
            dialogBuilder.setPositiveButton("是", confirmDlgListener);
            Dialog dlgAlert = dialogBuilder.create();
            // The dialog cannot be cancelled, so it closes only through one of the two buttons.
            dlgAlert.setCancelable(false);
            dlgAlert.show();
        }
    }
    /**
     * Builds or reuses the play view and loads state from the launching intent. With a null
     * intent, only the view is returned.
     */
    public View createEmbededView(Intent data) {
        isPreview = false;
        View embededView = (mContainer == null ? createEmbededView() : mContainer.getPlayView());
        
        setEnableSeekProgress(false);
        if (data != null) {
            this.xmlData = data.getStringExtra("description");
            this.localFile = data.getStringExtra("localFile");
            
            // An order result passed in the intent is cached, so startInUI plays it without a
            // network check.
            this.mOrderResult = (OrderResult) data.getParcelableExtra("orderresult");
            
            this.mIsCNMobileUser = data.getBooleanExtra("mIsCNMobileUser", true);
            programID = data.getStringExtra("programid");
            
            if (!TextUtils.isEmpty(this.localFile)) {
                this.localPlay = true;
            }

            if (playData == null) {
                playData = new PlayData();
            }
            // The XML description is read into playData. When it holds an order URL, that URL's
            // programid replaces the "programid" extra.
            if (!android.text.TextUtils.isEmpty(xmlData)) {
                new XMLObjectReader(xmlData).readObject(playData);
                if (playData.item != null && !TextUtils.isEmpty(playData.item.orderurl)) {
                    Uri uri = Uri.parse(playData.item.orderurl);
                    programID = uri.getQueryParameter("programid");
                }
            }
            String baseurl = elmero.uiframe.util.IntentUtil
                    .getBaseUrl(data);
            if (baseurl != null) {
                UrlManager.getInstance(
                        mActivity.getApplicationContext())
                        .setMoPPSBaseUrl(baseurl);
            }
            // The "title" extra takes precedence over the goods item's name for the displayed
            // title.
            if (playData.item != null) {
                String playTitle = data.getStringExtra("title");

                Item item = IntentUtil.getGoodsItem(data);
                if (playTitle != null) {
                    playData.item.videoname = playTitle;
                } else if (item != null) {
                    playData.item.videoname = item.name;
                }
            }
            
            showVideoName();
            if (fullScreenOnly) {
                getView(R.id.mmFullScreen).setEnabled(false);
            }
        }
        return embededView;
    }

    /**
     * Saves progress for non-live play. If both times are zero or below, nothing is written. The
     * watched row is written on a worker thread; the history record follows only when the order
     * URL has both a contentid and a programid.
     */
    private void notifyPlayedTime(final int playTime, final int totalTime) {
        if(playTime > 0 || totalTime > 0)
        {
            if (playData == null) {
                return;
            }

            final WatchedVideoData watched = new WatchedVideoData();
            final ContentValues cv = new ContentValues();
            VideoData vdata = new VideoData();
            vdata.contentid = playData.item.contentid;

            // Collection items are saved with type 1 and, when a chapter is set, with its id and
            // name.
            if (playData.item.isCollection == 1) {
                vdata.type = 1;
                if (mVideoCharpter != null) {
                    watched.chapterId = mVideoCharpter.charpterid;
                    watched.chapter = mVideoCharpter.charptername;
                    watched.lastPlayChapterId = mVideoCharpter.charpterid;
                    cv.put("lastplaychapterid", mVideoCharpter.charpterid);
                    cv.put("chapterid", mVideoCharpter.charpterid);
                    cv.put("chapter", mVideoCharpter.charptername);
                }
            }

            watched.data = vdata;
            watched.watchedtime = playTime;
            watched.video_type = vdata.type;
            cv.put("watchedtime", playTime);
            cv.put("totaltime", totalTime);

            // Local play saves the file path, and online play saves the XML description.
            if(localPlay) {
                watched.savepath = localFile;
                cv.put("savepath", localFile);
            } else {
                cv.put("xmldata", xmlData);
            }
            cv.put("contentid", playData.item.contentid);
            cv.put("contentname", playData.item.videoname);
            cv.put("downloadorderurl", playData.item.orderurl);
            cv.put("playbegintime", playData.item.starttime);
            cv.put("playendtime", playData.item.endtime);

            ThreadUtil.queueWork(new Runnable() {
                @Override
                public void run() {
                    VideoDB db = VideoDB.getInstance(mActivity.getApplicationContext());
                    // The watched row is updated when it exists; if no row was updated, it is
                    // inserted.
                    int updatedrow = db.update(watched, cv);
                    if (updatedrow <= 0) {
                        db.insert(watched);
                    }

                    // History is keyed by the token's msisdn, or by "anonymous" when there is
                    // none.
                    String userId = "";
                    TokenInfo ti = MiguApplication.getTokenInfo(mActivity);
                    if (ti != null && !TextUtils.isEmpty(ti.msisdn)) {
                        userId = ti.msisdn;
                    } else {
                        userId = "anonymous";
                    }

                    ContentValues historyValues = new ContentValues();
                    historyValues.put("userid", userId);
                    historyValues.put("lasttime",
                            System.currentTimeMillis());
                    String contentId = null;
                    String programId = null;
                    try {
                        Uri uri = Uri.parse(playData.item.orderurl);
                        contentId = Utils.getQueryParameter(uri, "contentid");
                        programId = Utils.getQueryParameter(uri, "programid");
                    } catch (Exception ex) {
                        contentId = null;
                        programId = null;
                    }
                    if(TextUtils.isEmpty(contentId))
                    {
                        return;
                    }
                    historyValues.put("contentid", contentId);
                    
                    if(TextUtils.isEmpty(programId))
                    {
                        return;
                    }
                    historyValues.put("programid", programId);
                    if (mVideoCharpter != null) {
                        if (!TextUtils.isEmpty(mVideoCharpter.charpterid)) {
                            historyValues.put("chapterid",
                                    mVideoCharpter.charpterid);
                        }
                        if (!TextUtils.isEmpty(mVideoCharpter.charptername)) {
                            historyValues.put("chaptername",
                                    mVideoCharpter.charptername);
                        }
                    }
                    if (!TextUtils.isEmpty(playData.item.videoname)) {
                        historyValues.put("name", playData.item.videoname);
                    }
                    // Negative positions or totals are left out of the history values. Both are
                    // stored as strings, and getLastPlayTime parses them back.
                    if (playTime >= 0) {
                        historyValues.put("pos", String.valueOf(playTime));
                    }
                    if (totalTime >= 0) {
                        historyValues.put("total", String.valueOf(totalTime));
                    }
                    if (!TextUtils.isEmpty(playData.item.iconurl)) {
                        historyValues.put("iconurl", playData.item.iconurl);
                    }
                    VideoDBTool.insertOrUpdateHistoryRecord(
                            mActivity, userId, contentId, programId, historyValues);
                }
            });
        }
    }
    
    /**
     * Live play writes only the watched row, with type 1, the program id and the current counters,
     * and no history record. Other play is delegated to the two-argument overload, which logs any
     * exception.
     */
    @Override
    protected void notifyPlayedTime(){
        if ( isLive(playData) ) {
            final WatchedVideoData watched = new WatchedVideoData();
            final ContentValues cv = new ContentValues();
            VideoData vdata = new VideoData();
            vdata.contentid = playData.item.contentid;
            vdata.type = 1;
            watched.data = vdata;
            watched.watchedtime = this.watched;
            watched.video_type = vdata.type;

            cv.put("watchedtime", this.watched);
            cv.put("totaltime", duration);
            cv.put("xmldata", xmlData);

            cv.put("contentid", playData.item.contentid);
            cv.put("contentname", playData.item.videoname);
            cv.put("downloadorderurl", playData.item.orderurl);
            cv.put("playbegintime", playData.item.starttime);
            cv.put("playendtime", playData.item.endtime);
            cv.put("programid", programID);

            ThreadUtil.queueWork(new Runnable() {
                @Override
                public void run() {
                    VideoDB db = VideoDB.getInstance(mActivity.getApplicationContext());
                    int updatedrow = db.update(watched, cv);
                    if (updatedrow <= 0) {
                        db.insert(watched);
                    }
                }
            });
            return ;
        }
        
        try {
            notifyPlayedTime(watched, duration);
        } catch (Exception ex) {
            AspLog.d(TAG, ex.getMessage());
        }
    }
    /**
     * Reads the saved position for an order URL from history, first under the user's id and then
     * under "anonymous". A total of "100" with pos "40" gives duration 100 and played 40. A total
     * of 0 or less, a pos below 0, a pos above the total or a parse error leaves the returned
     * PlayTime unchanged.
     */
    private PlayTime getLastPlayTime(String orderurl) {
        PlayTime time = new PlayTime();

        if (!TextUtils.isEmpty(orderurl)) {
            String itemId = "anonymous";
            TokenInfo ti = MiguApplication.getTokenInfo(mActivity);
            if (null != ti && !TextUtils.isEmpty(ti.msisdn)) {
                itemId = ti.msisdn;
            }
            String contentId = null;
            String programId = null;
            try {
                Uri uri = Uri.parse(orderurl);
                contentId = Utils.getQueryParameter(uri, "contentid");
                programId = Utils.getQueryParameter(uri, "programid");
            } catch (Exception ex) {
                contentId = null;
                programId = null;
            }

            Positems item = HistoryDBUtil.getHistoryRecord(mActivity, "video", itemId, contentId, programId);
            if (item == null && !TextUtils.isEmpty(itemId)) {
                item = HistoryDBUtil.getHistoryRecord(mActivity, "video",
                        "anonymous", contentId, programId);
            }
            if (item != null) {
                try{
                    int lastplayTime = Integer.parseInt(item.total);
                    int lastplayPosition = Integer.parseInt(item.pos);
                    if(lastplayTime <= 0 || lastplayPosition < 0 || lastplayPosition > lastplayTime)
                    {
                        return time;
                    }
                    time.duration = lastplayTime;
                    time.played = lastplayPosition;
                }catch(Exception ex){
                    // nothing here
                }
            }
        }
        return time;
    }
    
    /**
     * Sets userHasPlayed, the resume position that start(Uri) seeks to. A position within 400 of
     * the end restarts from 0: duration 10000 with played 9700 gives 10100, which is above 10000,
     * so 0 is used. mFromHistory is set only when a position above 0 remains.
     */
    @Override
    protected void getUserHasPlay() {
        if (this.localPlay && this.localFile != null) {
            PlayTime lasttime = VideoDB.getInstance(mActivity.getApplicationContext()).getPlayedByFile(this.localFile);
            userHasPlayed = lasttime.played;
            if (lasttime.duration > 0  && (lasttime.duration < lasttime.played + 400)) {
                userHasPlayed = 0;
            }
            if (userHasPlayed > 0) {
                this.mFromHistory = true;
            }
        } else {
            if (null != xmlData) {
                PlayTime lastPlayTime = getLastPlayTime(this.orginalOrderUrl);
                userHasPlayed = lastPlayTime.played;
                if (lastPlayTime.duration > 0  && (lastPlayTime.duration < lastPlayTime.played + 400)) {
                    userHasPlayed = 0;
                }else if(isPreview()){
                    userHasPlayed = 0;
                }

                if (userHasPlayed > 0) {
                    this.mFromHistory = true;
                }
            }
        }
    }
    
    @Override
    protected boolean isPreview(){
        return isPreview;
    }
    
    /**
     * Requests an order for the current item as type 10. isOrdering is set before the verifier
     * runs, and in review mode the same start and end times as checkAuth are appended. A missing
     * item or an empty URL does nothing.
     */
    @Override
    protected void orderNow() {
        OrderVerifier ov = new OrderVerifier(mActivity);
        Item item = new Item();
        item.type = 10;
        if (playData != null && playData.item != null) {
            isOrdering = true;
            if (!TextUtils.isEmpty(playData.item.orderurl)) {
                StringBuffer urlBuffer = new StringBuffer(playData.item.orderurl);
                if (PlayMode == PLAYMODE_REVIEW &&   mCurrentLiveSubCategory != null ) {
                    ProgramItem programItem =  mCurrentLiveSubCategory.programitem; 
                    if(programItem != null && programItem.playbegintime > 0 && programItem.playendtime > 0)
                    {
                        urlBuffer.append("&starttime=").append(programItem.playbegintime).append("&endtime=").append(programItem.playendtime);
                    }
                }
                item.orderurl = VideoGlobal.ensureOrderUrl(urlBuffer.toString());
                ov.ensureOrder4Using(1, item, rListener);
            }
        }
    }
    
    /**
     * Returns an empty string when there is no item to serialize.
     */
    private String getPlayXml() {
        return ((playData != null && playData.item != null) ? XMLObjectWriter
                .writeObjectAsString(playData, null, "root") : "");
    }
    
    /**
     * File name without its last extension: "clip.mp4" gives "clip", and "a.tar.gz" gives "a.tar".
     * An empty path or an exception gives "".
     */
    private String getLocalVideoName() {
        String name = "";
        if (!TextUtils.isEmpty(localFile)) {
            try {
                File file = new File(localFile);
                name = file.getName();
                int loc = name.lastIndexOf(".");
                if (loc >= 0) {
                    name = name.substring(0, loc);
                }
            } catch (Exception ex) {
                name = "";
            }
        }
        return name;
    }
    
    /**
     * The state counts as valid only when the item has a non-empty contentid.
     */
    @Override
    public boolean isPlayStateValid() {
        return (playData != null && playData.item != null && !TextUtils.isEmpty(playData.item.contentid));
    }
    
    /**
     * In full screen the name and source views are shown only for a non-empty name. Otherwise both
     * are set INVISIBLE, which keeps their layout space.
     */
    @Override
    protected void showVideoName() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = null;
                if(playData != null && playData.item != null)
                {
                    name = playData.item.videoname;
                }
               
                boolean isFull = FullScreenToggle.isFull(mActivity);
                if(isFull == true){
                    if(!TextUtils.isEmpty(name)){
                        mVC.getTextView(R.id.videoName).setVisibility(View.VISIBLE);
                        mVC.get(R.id.videoSource).setVisibility(View.VISIBLE);
                        mVC.getTextView(R.id.videoName).setText(playData.item.videoname);
                    }
                }else{
                    mVC.getTextView(R.id.videoName).setVisibility(View.INVISIBLE);
                    mVC.get(R.id.videoSource).setVisibility(View.INVISIBLE);
                }
            }
    
        });
    }
    
    /**
     * Without a stored chapter, a new one is built from the item's nodeid and orderurl; it is not
     * stored in mVideoCharpter.
     */
    @Override
    public VideoCharpter getCurrentVideoChapter() {
        
        VideoCharpter charpter ;
        if (mVideoCharpter != null) {
            charpter = mVideoCharpter;
        }else{
            charpter = new VideoCharpter();
            if(playData != null && playData.item != null)
            {
                charpter.charpterid = playData.item.nodeid;
                charpter.orderurl = playData.item.orderurl;
            }
        }
        return charpter;
    }
    
    @Override
    protected PlayData getPlayData(){
        return playData;
    }
    
    /**
     * Runs on every start(Uri) for online collection items and saves nodeid as the last chapter.
     * startAutoPlay reads it back through getLastPlayChapter.
     */
    protected void saveLastChapterId() {
        // 更新播放到的最后一集
        if (!localPlay && playData != null
                && playData.item != null
                && playData.item.isCollection == 1) {
            VideoDB db = VideoDB.getInstance(mActivity.getApplicationContext());
            db.updateLastPlayCharpterId(playData.item.contentid, playData.item.nodeid);
        }
    }
    
    @Override
    public Coderate getCurrentCodeRate(){
        return this.mCurrentCoderate;
    }
    /**
     * Returns true for every error code and takes no other action here.
     */
    @Override
    public boolean onError(int what) {
        return true;
    }

    @Override
    public boolean isVideoOrdered(){ //就直播而言，没有订购一说，这里只带表是否订购鉴权通过，中心服务器是否下发链接
        // mOrderResult is set in onOrderSuccess and cleared by the start overloads and onComplete.
        return (mOrderResult != null);
    }

    /**
     * With needRefresh set, LiveController's cached guide is used first and shown at once. An
     * empty cache, or needRefresh false, triggers a network load. A failed or empty load leaves
     * mProgramItems null, and then no dialog appears.
     */
    private void getProgramItemFromInternet( boolean needRefresh,final boolean ShowDialog)
    {
        if( playData != null && playData.item != null  )
        {
            if( needRefresh ){
                mProgramItems = LiveController.getInstance().getProgramItemArray(programID, playData.item.contentid);
                if( mProgramItems != null && mProgramItems.length > 0 )
                {
                    if(ShowDialog)
                        UpdateProgramItemDialog() ;
                    return ;
                }
            }
            mProgramItems = null ;
            
            LiveSubCategory subCata = getSubLiveCategory();
            LiveController.getInstance().doGetProgramItemFromNet(mActivity, subCata, new LiveController.ILoadLiveDataListener(){

                @Override
                public void onLoadSuccess(LoadLiveDataResult result) {
                    if( result != null )
                    {
                        UpdateProgramItemList(result.programs);
                        if(ShowDialog)
                            UpdateProgramItemDialog() ;
                    }
                }

                @Override
                public void onLoadFailure(String errormsg) {
                }} );
        }
    }

    /**
     * With needRefresh set, cached categories open the dialog at once. Otherwise, and when the
     * cache is null, categories are loaded and shown only when retcode is 1. A failure does
     * nothing.
     */
    private void getChannelCategoriesFromInternet( boolean needRefresh)
    {
        if( playData != null && playData.item != null  )
        {
            if( needRefresh ){
                mLiveCatogerys = LiveController.getLiveCategories() ;
                if( mLiveCatogerys != null )
                {
                    UpdateChannelCategoryDialog();
                    return ;
                }
            }
            LiveController.getInstance().doGetLiveCategoryFromNet(mActivity, new LiveController.ILoadLiveDataListener(){

                @Override
                public void onLoadSuccess(LoadLiveDataResult result) {
                    if( result != null && result.retcode == 1 )
                    {
                        UpdateChannelCategoriesList( result.categories);
                        UpdateChannelCategoryDialog();
                    }
                }

                @Override
                public void onLoadFailure(String errormsg) {
                }} );
        }
    }
    
    /**
     * Null or empty arrays are ignored, so the previous value stays.
     */
    public void UpdateProgramItemList( ProgramItem[] programItemArray )
    {
        if( programItemArray != null && programItemArray.length > 0 )
            this.mProgramItems = programItemArray ;
    }
    
    public void UpdateChannelCategoriesList( LiveCategory[] categories )
    {
        if( categories != null && categories.length > 0 )
            this.mLiveCatogerys = categories ;
    }
    
    /**
     * Hides the control panel, then shows the guide from the cache or after a load.
     */
    public void ShowProgramItemDialog()
    {
        hideControlPannel();
        getProgramItemFromInternet(true, true);
    }
    
    /**
     * The popup and its LiveChannelController are created once and reused. The click listener, the
     * categories and the current selection are set again on every show.
     */
    private void UpdateChannelCategoryDialog(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
                    public void run() {
                if (mLiveCatogerys != null) {
                    LiveChannelController channelCT;
                    if (mPopUpVPForLive == null) {
                        mPopUpVPForLive = new PopupWindow(mActivity);
                        // The popup is 253 dp wide and as tall as the screen. It is shown 243 dp
                        // in from the right edge of the play view.
                        mPopUpVPForLive.setWidth(Utils.dip2px(mActivity, 253));
                        mPopUpVPForLive.setHeight(mActivity.getResources().getDisplayMetrics().heightPixels);
                        mPopUpVPForLive.setBackgroundDrawable(new ColorDrawable(0));
                        mPopUpVPForLive.setFocusable(true);
                        mPopUpVPForLive.setOutsideTouchable(true);
                        mPopUpVPForLive.setClippingEnabled(false);
                        /*控制点击外部收起*/
                        mPopUpVPForLive.setTouchInterceptor(new View.OnTouchListener() {
                            
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                final int x = (int) event.getX();
                                final int y = (int) event.getY();
                    
                                // A touch down outside the popup bounds, or an ACTION_OUTSIDE
                                // event, closes the popup and consumes the event.
                                if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= mPopUpVPForLive.getWidth()) || (y < 0) || (y >= mPopUpVPForLive.getHeight()))){
                                    mPopUpVPForLive.dismiss();
                                    return true;
                                }else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                    mPopUpVPForLive.dismiss();
                                    return true;
                                }
                                return false;
                            }
                        });

                        channelCT = new LiveChannelController(mActivity);
                        channelCT.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        // The channel widget is added to the shared timer's listeners only when
                        // the popup is first created, and the timer is started then.
                        if( mTimerController != null )
                        {
                            mTimerController.AddListener(channelCT);
                            mTimerController.start();
                        }
                        mPopUpVPForLive.setContentView(channelCT);
                    }
                    else {
                        channelCT = (LiveChannelController) mPopUpVPForLive.getContentView();
                    }
                    channelCT.setIHandleLiveSubCategoryClickListener(new IHandleLiveSubCategoryClickListener(){
                        @Override
                        public void HandleLiveSubCategoryClick(LiveSubCategory category) {
                                // Choosing a channel always plays it live. The player is stopped
                                // and reset before start(), and the guide is refreshed without
                                // opening its dialog.
                                if(category != null){
                                    category.isreview = false ;
                                }
                                stopAndReset() ; 
                                resetState() ;
                                start(category) ;
                                getProgramItemFromInternet( true, false);
                        } } );
                    channelCT.SetLiveCategory(mLiveCatogerys);
                    channelCT.SetCurrentSubLiveCategory( getSubLiveCategory() , true);
                    mPopUpVPForLive.showAtLocation(getPlayView(),Gravity.NO_GRAVITY,getPlayView().getWidth() - Utils.dip2px(mActivity, 243), 0);
                }
            }
        });
    }
    
    /**
     * Creates the current entry from programID and the item's contentid when none exists. An empty
     * orderurl is filled from playData.
     */
    private LiveSubCategory getSubLiveCategory()
    {
        if (mCurrentLiveSubCategory == null) {
            mCurrentLiveSubCategory = new LiveSubCategory();
            mCurrentLiveSubCategory.programid = programID;
            if (playData != null && playData.item != null) {
                mCurrentLiveSubCategory.contentid = playData.item.contentid;
            }
        }
        if (TextUtils.isEmpty(mCurrentLiveSubCategory.orderurl) && playData != null && playData.item != null)
        {
            mCurrentLiveSubCategory.orderurl = playData.item.orderurl ;
        }
        return mCurrentLiveSubCategory; 
    }
    
    /**
     * The popup is 280 dp wide, screen high and placed flush with the play view's right edge. The
     * widget, its click listener and its timer registration are created only once. The timer
     * restarts on every show.
     */
    private void UpdateProgramItemDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
        public void run() {
                if (mProgramItems != null) {
                LiveProgramWidget lp;
                if (mPopupProgram == null) {
                    mPopupProgram = new PopupWindow(mActivity);
                    mPopupProgram.setWidth(Utils.dip2px(mActivity, 280));
                    mPopupProgram.setHeight(mActivity.getResources().getDisplayMetrics().heightPixels);
                    mPopupProgram.setBackgroundDrawable(null);
                    mPopupProgram.setClippingEnabled(false);
                    // Dismissing the program popup stops the shared timer, which the channel
                    // widget also listens to.
                    mPopupProgram.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            if( mTimerController != null )
                            {
                                mTimerController.stop();
                            }
                    }});

                    lp = new LiveProgramWidget(mActivity, LiveProgramWidget.WidgetState.fullscreen);
                    lp.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(mActivity, 280), ViewGroup.LayoutParams.MATCH_PARENT));
                    lp.setIHandleProgramItemClickListener(new IHandleLiveProgramItemClickListener() {
                            @Override
                        public void HandleLiveProgramItemClick(ProgramItem programItem) {
                            if (programItem != null) {
                                LiveSubCategory subcata = getSubLiveCategory();
                                // 回看节目
                                if (programItem.state == 1) {
                                    stopAndReset();
                                    resetState();
                                    subcata.isreview = true;
                                    subcata.programitem = programItem;
                                    start(subcata);
                                }

                                // 直播节目
                                if (programItem.state == 2) {
                                    stopAndReset();
                                    resetState();
                                    subcata.isreview = false;
                                    start(subcata);
                                }
                            }
                    }});
                    mPopupProgram.setContentView(lp);
                    if( mTimerController != null )
                    {
                        mTimerController.AddListener(lp);
                    }
                }else{
                    lp = (LiveProgramWidget) mPopupProgram.getContentView();
                }
                if( mTimerController != null )
                {
                    mTimerController.start();
                }
                // The widget shows the review or live mode and highlights the program of the
                // current entry.
                if(PlayMode == PLAYMODE_REVIEW)
                    lp.setIsReview(true);
                else 
                    lp.setIsReview(false);
                lp.setProgramItem(mProgramItems);
                lp.setSelectPeriodProgramByCurrentProgramItem(getSubLiveCategory().programitem, true);
                mPopupProgram.showAtLocation(LivePlayLogicController.this.getPlayView(),Gravity.NO_GRAVITY,getPlayView().getWidth() - Utils.dip2px(mActivity, 280), 0);
                }
            }
        });
    }
    
    /**
     * Hides the control panel, then opens the channel popup from the cache or after a load.
     */
    public void ShowChannelCategoryDialog()
    {
        hideControlPannel();
        getChannelCategoriesFromInternet(true);
    }
    
    @Override
    protected boolean isLive(PlayData playData) {
        return super.isLive(playData);
    }
    
    @Override
    public void onActivityDestroy(Activity activity) {
        super.onActivityDestroy(activity);
    }
    
    /**
     * Returns the most recently updated watched row with video_type 1, the type that
     * notifyPlayedTime writes for live and collection play. It returns null when the query finds
     * no row or throws before the first row is read.
     */
    public static WatchedVideoData getLastLivePlayedProgram(Context context) {
        ContentResolver cr = context.getContentResolver();
        final String swhere =  "video_type =?";
        final String[] playertype = new String[] {String.valueOf(1)};
        WatchedVideoData live_played = null ;
        Cursor cursor = null ;
        try {
            cursor = cr.query(
                    VideoDbParams.WATCHED_VIDEO_URI,
                    null, swhere, playertype,
                    "updatetime DESC ");
    
            if (cursor != null && cursor.moveToFirst()) {
                live_played = new WatchedVideoData();
                VideoData data = live_played.data;
                data.contentid = cursor
                        .getString(cursor
                                .getColumnIndex("contentid"));
                data.contentname = cursor
                        .getString(cursor
                                .getColumnIndex("contentname"));
                data.type = cursor
                        .getInt(cursor
                                .getColumnIndex("type"));
                data.programid = cursor
                        .getString(cursor
                                .getColumnIndex("programid"));
                data.logourl = cursor
                        .getString(cursor
                                .getColumnIndex("logourl"));
                data.cornerflag = cursor
                        .getInt(cursor
                                .getColumnIndex("cornerflag"));
                data.url = cursor
                        .getString(cursor
                                .getColumnIndex("url"));
                data.slogan = cursor
                        .getString(cursor
                                .getColumnIndex("slogan"));
                data.playcount = cursor
                        .getString(cursor
                                .getColumnIndex("playcount"));
                data.categoryid = cursor
                        .getInt(cursor
                                .getColumnIndex("categoryid"));
                data.categoryname = cursor
                        .getString(cursor
                                .getColumnIndex("categoryname"));
                data.totaltime = cursor
                        .getLong(cursor
                                .getColumnIndex("totaltime"));
                data.size = cursor
                        .getLong(cursor
                                .getColumnIndex("size"));
                data.year = cursor
                        .getInt(cursor
                                .getColumnIndex("year"));
                data.grade = cursor
                        .getInt(cursor
                                .getColumnIndex("grade"));
                data.actor = cursor
                        .getString(cursor
                                .getColumnIndex("actor"));
                String attrs = cursor
                        .getString(cursor
                                .getColumnIndex("attrs"));
                data.attrs = KVData.readKVDataSetFromString(attrs);
                data.program = cursor
                        .getString(cursor
                                .getColumnIndex("program"));
                data.playbegintime = cursor
                        .getLong(cursor
                                .getColumnIndex("playbegintime"));
                data.playendtime = cursor
                        .getLong(cursor
                                .getColumnIndex("playendtime"));
                // A stored subscribed value above 0 reads as true.
                data.subscribed = cursor
                        .getInt(cursor
                                .getColumnIndex("subscribed")) > 0;
                data.suburl = cursor
                        .getString(cursor
                                .getColumnIndex("suburl"));
                data.episodecount = cursor
                        .getInt(cursor
                                .getColumnIndex("episodecount"));
                data.description = cursor
                        .getString(cursor
                                .getColumnIndex("description"));
                data.xmldata = cursor
                        .getString(cursor
                                .getColumnIndex("xmldata"));
                data.downloadOrderUrl = cursor
                        .getString(cursor
                                .getColumnIndex("downloadorderurl"));
    
                live_played.watchedtime = cursor
                        .getLong(cursor
                                .getColumnIndex("watchedtime"));
                live_played.savepath = cursor
                        .getString(cursor
                                .getColumnIndex("savepath"));
                live_played.chapterId = cursor
                        .getString(cursor
                                .getColumnIndex("chapterid"));
                live_played.chapter = cursor
                        .getString(cursor
                                .getColumnIndex("chapter"));
                live_played.lastPlayChapterId = cursor
                        .getString(cursor
                                .getColumnIndex("lastplaychapterid"));
    
    
                live_played.updatetime = cursor
                        .getLong(cursor
                                .getColumnIndex("updatetime"));
                live_played.video_type = cursor.getInt(cursor.getColumnIndex("video_type"));
            }
        } catch (Exception ex) {
            // nothing
        } finally {
            // The cursor is closed in every case, including after an exception while reading
            // columns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return live_played;
    }
    
    /**
     * the player info
     */
    private PlayerInfo playerInfo;
    
    @Override
    protected PlayerInfo getPlayerInfo() {
        return playerInfo;
    }
    
    /**
     * getPlayerInfo returns null until this is called.
     */
    public void setPlayerInfo(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }
    
    /**
     * Created lazily in start(LiveSubCategory) when unset, which then sets its isLive flag to
     * match the chosen mode.
     */
    private WimoInfo wimoInfo;
    
    @Override
    protected WimoInfo getWimoInfo() {
        return wimoInfo;
    }

    public void setWimoInfo(WimoInfo wimoInfo) {
        this.wimoInfo = wimoInfo;
    }
}
