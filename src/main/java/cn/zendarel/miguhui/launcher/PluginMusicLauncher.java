/*
 * Turns a launch request into music playback. launchMe reads either a URL's query parameters or an
 * extras Bundle into the shared musicBean field, then does one of three things: resumes the
 * current track, plays a local path directly, or asks OrderVerifier for a playable address.
 * rListener receives the order outcome and passes the resolved URL to playMusicPlugin, which hands
 * the bean to PlayLogic and records the MainMusicActivity intent. setIntent clears the static
 * isInsertEnd flag before ordering; the order callbacks, the insert callback and the next-chapter
 * button set it again. One static receiver pauses playback when audio becomes noisy.
 */
package cn.zendarel.miguhui.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.datamodule.HeadSetPlugEvent;
import cn.zendarel.miguhui.musicmain.MainMusicActivity;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.widget.UserDefCustomDialog;
import cn.zendarel.music.activity.AudioBookFailDialog;
import cn.zendarel.music.activity.MusicNewbieGuideActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import elmero.download.OrderUrl;
import elmero.eventbus.EventBus;
import elmero.music.MusicSDK;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.db.MusicDBTool;
import elmero.music.inter.MusicInsertInter;
import elmero.music.param.MusicStauts;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.UriBuilder;
import elmero.util.Utils;

public class PluginMusicLauncher extends BrowserLauncher.AbsLauncher {

    /**
     * Query parameter names that setIntentUrl reads from a launch URL; CONTENTID is also searched
     * for inside an incoming order URL.
     */
    public final static String NAME = "name";
    public final static String ORDERURL = "orderurl";
    public final static String CONTENTID = "contentid";
    public final static String ICONURL = "iconurl";
    public final static String SINGER = "singer";
    public final static String ANCHOR = "anchor";

    // 判断当前界面是否存在悬浮框控件。
    public final static String APPEAR_FLOAT_WINDOWN_VIEW = "appear_float_windown_view";
    /**
     * Value of the appear_float_windown_view extra that suppresses the float window; setIntent
     * treats any other value as a request to show it, including the default 0 when the extra is
     * absent.
     */
    public final static int NO_FLOAT_WINDOWN_VIEW = 1;
    /**
     * Static, so every launcher instance shares it.
     */
    public static boolean isInsertEnd = true;// 是否入库成功
    public final static int SETMUSIC_LCY = 100;

    public static final String INTENT_TYPE = "intent_type";
    public static final int INTENT_TYPE_MAIN = 1;
    public static final int INTENT_TYPE_PLUGIN = 2;

    Context mContext = null;
    String localFile = "";

    /**
     * Static and overwritten by each constructor; the static getOrderUrl reads it, so order URLs
     * use the base of the most recently constructed launcher.
     */
    static String baseurl = "";
    /**
     * Callbacks open MainMusicActivity only when this equals INTENT_TYPE_MAIN; it starts as
     * INTENT_TYPE_PLUGIN.
     */
    private int getIntentType = INTENT_TYPE_PLUGIN;

    private int appearFloatWindownView = NO_FLOAT_WINDOWN_VIEW;
    /**
     * The track being launched. setIntent or setIntentUrl fill it and may replace it with a saved
     * or database copy, and rListener and playMusicPlugin later read and change this same object.
     */
    MusicBean musicBean = new MusicBean();
    /**
     * Passed as the type parameter of every order URL built in this class.
     */
    final static int MUSIC_TYPE = 2;
    /**
     * Read from PlayLogic in launchMe before setIntent runs, so the newbie guide can receive it as
     * an extra.
     */
    float floatWindowYValue = 0;
    private Context mActivityContext;
    /**
     * True when setIntent found the item in the saved music list; onOrderSuccess then leaves the
     * database insert to the player.
     */
    boolean isSaveCurMusic = false;

    public PluginMusicLauncher(Context context) {
        super(context);
        // The application context serves long-lived uses such as PlayLogic and NEW_TASK starts.
        // The caller's context is kept separately for the dialog.
        mContext = context.getApplicationContext();
        baseurl = MiguApplication.getServiceAddress(mContext).getPPSBaseAddress();
        mActivityContext = context;
        // Every construction calls this, but the static flag lets only the first one register.
        registerHeadsetPlugReceiver();
    }

    @Override
    public void launchMe(String requestId, String realUrl, Bundle extras, boolean newTask) {
        if (realUrl != null && !realUrl.isEmpty()) {
            setIntentUrl(realUrl);
        } else if (extras != null) {
            floatWindowYValue = PlayLogic.getInstance(mContext).getFloadWindowYValue();
            setIntent(extras);
        }
    }

    /**
     * Builds an Item from the URL's contentid, name, singer, orderurl and iconurl parameters,
     * copies it into musicBean and always goes through the order check, without looking for a
     * local file or comparing with the current track.
     */
    private void setIntentUrl(String realUrl) {
        Item item = new Item();
        Uri uri = Uri.parse(realUrl);
        item.contentid = Utils.getQueryParameter(uri, CONTENTID);
        item.name = Utils.getQueryParameter(uri, NAME);
        item.author = Utils.getQueryParameter(uri, SINGER);
        String orderurl = Utils.getQueryParameter(uri, ORDERURL);
        if (!TextUtils.isEmpty(orderurl)) {
            // A supplied order URL is kept only if its text contains both contentid and type; for
            // example, a link lacking type is replaced by a freshly built queryorder URL for the
            // same content id.
            if (orderurl.contains(CONTENTID) && orderurl.contains("type")) {
                item.orderurl = orderurl;
            } else {
                item.orderurl = URLDecoder.decode(getOrderUrl(mContext,
                        item.contentid, "0", 0, MUSIC_TYPE));
            }
        } else {
            item.orderurl = URLDecoder.decode(getOrderUrl(mContext, item.contentid,
                    "0", 0, MUSIC_TYPE));
        }
        item.iconurl = URLDecoder.decode(Utils.getQueryParameter(uri, ICONURL));
        
        musicBean.setName(item.name);
        musicBean.setSinger(item.author);
        musicBean.setId(item.contentid);
        musicBean.setPic(item.iconurl);
        musicBean.setOrderUrl(item.orderurl);
        setOrderVerifier(item);
        PlayLogic.getInstance(mContext.getApplicationContext()).forceFloatWindownView();
    }

    private void setIntent(Bundle extras) {
        if (extras != null) {
            Item saveItem = IntentUtil.getGoodsItem(extras);
            boolean needLoadVolumn = extras.getBoolean("NeedLoadVolumn", false);
            localFile = extras.getString("localPath");
            appearFloatWindownView = extras.getInt("appear_float_windown_view", 0);
            if (appearFloatWindownView != NO_FLOAT_WINDOWN_VIEW) {
                // Posted to the main looper, so the guide or float window is shown on the UI
                // thread; when setIntent itself runs on that thread, the message is handled after
                // setIntent returns.
                Handler mHandler = new Handler(mContext.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // On the first play the newbie guide opens instead of the float window and
                        // receives the window's Y position.
                        if (MusicUtil.isFristPlayMusic(mContext)) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, MusicNewbieGuideActivity.class);
                            intent.putExtra("floatWindowYValue", floatWindowYValue);
                            // NEW_TASK is required because mContext is the application context,
                            // not an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            PlayLogic.getInstance(mContext.getApplicationContext())
                                    .forceFloatWindownView();
                            PlayLogic.getInstance(mContext.getApplicationContext())
                                    .showFloatWindonView();
                        }
                    }
                };
                mHandler.sendEmptyMessage(0);
            }
            // 记录上次播放的音乐
            MusicBean curMusic = MusicStauts.getInstance(mContext.getApplicationContext())
                    .getCurMusic();
            // An empty or missing order URL is built here, so the comparison with the current
            // track and the order request both have one.
            if (saveItem.orderurl == null || saveItem.orderurl.equals("")) {
                saveItem.orderurl = getOrderUrl(mContext, saveItem.contentid, "0", 0, MUSIC_TYPE);
            }
            int type = 0;
            String singer = saveItem.author;
            // Audio books show the anchor as singer when one is set, otherwise the author, and are
            // tagged type 12, which the order callbacks test for.
            if (saveItem.type == Item.TYPE_AUDIO_BOOK) {
                if (TextUtils.isEmpty(saveItem.anchor)) {
                    singer = saveItem.author;
                } else {
                    singer = saveItem.anchor;
                }
                type = 12;
            }

            musicBean.setName(saveItem.name);
            musicBean.setId(saveItem.contentid);
            musicBean.setSinger(singer);
            musicBean.setPic(saveItem.iconurl);
            musicBean.setOrderUrl(saveItem.orderurl);
            musicBean.setType(type);

            musicBean.setChapterName(saveItem.slogan);// 有声书 章节名
            musicBean.setChapterId(saveItem.charpterid);
            int supportType = MusicUtil.saveMusicSupportType(saveItem.supportbest,
                    saveItem.support320k, saveItem.supportdoby);
            musicBean.setSupportType(supportType);
            // A matching entry in the saved list replaces the bean just filled, keeping its stored
            // fields, and isSaveCurMusic records the match.
            MusicBean curPlayMusicBean = MusicUtil.getCurMusicList(mContext, saveItem);
            if (curPlayMusicBean == null) {
                isSaveCurMusic = false;
            } else {
                musicBean = curPlayMusicBean;
                isSaveCurMusic = true;
            }
            int curDuration = 0;
            // Audio books resume from the position stored for the chosen bean.
            if (saveItem.type == Item.TYPE_AUDIO_BOOK) {
                curDuration = MusicUtil.getCurMusicDuration(mContext, musicBean);
                musicBean.setCurDuration(curDuration);// 有声书播放的时间
                musicBean.setNeedLoadVolumn(needLoadVolumn);
            }

            // The request counts as the current track when the content ids match and
            // OrderUrl.compareEqual accepts the two order URLs; it is then resumed or left running
            // rather than ordered again.
            if (saveItem == null
                    || (curMusic != null
                            && CompareUtil.compareString(curMusic.getId(), saveItem.contentid) && OrderUrl
                            .compareEqual(curMusic.getOrderUrl(), saveItem.orderurl))) {
                if (curMusic != null) {
                    // If not playing: restore the service address if PlayLogic has none, set the
                    // saved audio-book position and toggle playback. If already playing: only open
                    // the main screen for INTENT_TYPE_MAIN.
                    if (MusicStauts.getInstance(mContext.getApplicationContext())
                            .getPlayerStatus() != MusicStauts.PlayerStatus.Playing) {
                        if (PlayLogic.getInstance(mContext.getApplicationContext())
                                .getServiceAddres() == null) {
                            PlayLogic.getInstance(mContext.getApplicationContext())
                                    .setServiceAddres(baseurl);
                        }
                        MusicStauts.getInstance(mContext.getApplicationContext()).getCurMusic()
                                .setCurDuration(curDuration);// 有声书播放的时间

                        PlayLogic.getInstance(mContext.getApplicationContext()).playOrPause();

                        PlayLogic.getInstance(mContext.getApplicationContext())
                                .setLuncherIntent(
                                        getLaunchIntentMusicMain(mContext, extras));

                        if (getIntentType == INTENT_TYPE_MAIN) {
                            mContext.startActivity(getLaunchIntentMusicMain(mContext, extras));
                        }
                    } else {
                        if (getIntentType == INTENT_TYPE_MAIN) {
                            mContext.startActivity(getLaunchIntentMusicMain(mContext, extras));
                        }
                    }
                }
            } else {
                // A null path means the track must be ordered from the server; a path means it
                // plays directly without an order check.
                String playPath = PlayLogic.getInstance(mContext.getApplicationContext())
                        .loacPathUrl(musicBean);
                if (playPath == null) {
                    AspLog.d("LOG","isInsertEnd:" + isInsertEnd);
                    isInsertEnd = false;
                    // Set as current before the order is answered, so the callbacks work on the
                    // same bean.
                    MusicStauts.getInstance(mContext.getApplicationContext()).setCurMusic(
                            musicBean);
                    setOrderVerifier(saveItem);
                } else {
                    // A database record for the local track, when found, replaces musicBean so its
                    // stored fields are kept.
                    MusicBean local = PlayLogic.getInstance(mContext.getApplicationContext())
                            .checkLocalMusicIsDb(musicBean);
                    if (local != null) {
                        musicBean = local;
                    }
                    MusicStauts.getInstance(mContext.getApplicationContext()).setCurMusic(
                            musicBean);
                    playMusicPlugin(playPath);

                    // A track that now plays is removed from PlayLogic.saveNoPlayMusic, where
                    // onOrderFail and the next-chapter button record failed tracks.
                    String musicId = MusicUtil.getCurMusicId(musicBean);
                    if (PlayLogic.saveNoPlayMusic.get(musicId) != null) {
                        PlayLogic.saveNoPlayMusic.remove(musicId);
                    }
                }
            }

        }
    }

    /**
     * Registered once on the application context. ACTION_AUDIO_BECOMING_NOISY fires when output is about
     * to move to the speaker, such as on headset unplug.
     */
    private void registerHeadsetPlugReceiver() {
        if (headsetPlugRegistered) {
            return;
        }
        headsetPlugRegistered = true;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mContext.registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * Static, so registration is shared by all instances instead of repeating per launcher.
     */
    private static boolean headsetPlugRegistered = false;

    /**
     * Static, so it keeps no reference to a launcher and uses the broadcast's own context.
     */
    private static BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                // 找不到对应的扬声器的音频输出，发出声音
                MusicStauts musicStauts = MusicStauts.getInstance(context);
                // 是否在播音乐，如果不是，则不理。
                if (musicStauts.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
                    PlayLogic.getInstance(context.getApplicationContext()).playOrPause();
                }
                // Posted for every noisy broadcast, whether or not playback was paused.
                EventBus.postEvent(new HeadSetPlugEvent());
            }
        }
    };

    /**
     * Starts the order check for item with rListener as the callback, then stops the current
     * playback.
     */
    private void setOrderVerifier(Item item) {
        OrderVerifier orderVerifier = new OrderVerifier(mContext);
        // Only null is replaced here; setIntent has already replaced empty order URLs as well.
        if (item.orderurl == null) {
            item.orderurl = getOrderUrl(mContext, item.contentid, "0", 0, MUSIC_TYPE);
        }
        UniComponentInfo contentInfo = new UniComponentInfo(-1);
        orderVerifier.ensureOrder4Playing(0, item, rListener, contentInfo);
        PlayLogic.getInstance(mContext).stop();
    }

    /** 处理播音乐错误信息的回调 */
    private OrderResultHandler rListener = new OrderResultHandler() {

        @Override
        public void onOrderSuccess(Bundle extra_params) {
            OrderResult orderResult = IntentUtil.getOrderResult(extra_params, true);
            isInsertEnd = true;// 是否入库成功
           
            // A success bundle from which no OrderResult can be read is handled as a failure.
            if (orderResult == null) {
                onOrderFail(extra_params);
            } else {
                
                String musicId = MusicUtil.getCurMusicId(musicBean);
                if (PlayLogic.saveNoPlayMusic.get(musicId) != null) {
                    PlayLogic.saveNoPlayMusic.remove(musicId);
                }
                musicBean.setLrc(orderResult.lrc);
                MusicStauts musicStauts = MusicStauts.getInstance(mContext
                        .getApplicationContext());
                // 如果是云声存在的音乐，这个保存任务交给播放程序做
                if (!isSaveCurMusic && musicStauts.getCurMusic() != null
                        && musicStauts.getCurMusic().getUpdateTime() != 0) {
                    // Example: if the current track is stamped 1000, the new bean gets 1001 and is
                    // inserted with 1001, so the two stay distinct.
                    musicBean.setUpdateTime(musicStauts.getCurMusic().getUpdateTime() + 1); // 同一秒内多首的处理
                    MusicDBTool.insert(mContext, musicBean,
                            musicStauts.getCurMusic().getUpdateTime() + 1);
                }
                musicStauts.setCurMusic(musicBean);

                // A bean still stamped 0 takes the stamp of its saved-list entry with the same id
                // and order URL, if there is one.
                if (musicBean.getUpdateTime() == 0) {
                    MusicBean local = MusicUtil.getCurMusicList(mContext, musicBean.getId(),
                            musicBean.getOrderUrl());
                    if (local != null) {
                        musicBean.setUpdateTime(local.getUpdateTime());
                        musicStauts.setCurMusic(musicBean);
                    }
                }
                // Audio books (type 12 from setIntent) play the address picked from the stream
                // list; if none is found, the method returns without playing.
                if (musicBean.type == 12) {
                    String playPath = MusicUtil.getPlayMusicUrl(orderResult.streamlist);
                    if (TextUtils.isEmpty(playPath)) {
                        return;
                    }
                    orderResult.resurl = playPath;
                }
                playMusicPlugin(orderResult.resurl);
            }
        };

        @Override
        public void onOrderFail(Bundle extra_params) {
            Log.i("LOG", "extra_params:" + extra_params);
            isInsertEnd = true;// 是否入库成功
            OrderResult orderResult = IntentUtil.getOrderResult(extra_params, true);
            // Audio books show AudioBookFailDialog only for retcode 2 or -1; other audio-book
            // failures do nothing more.
            if (musicBean.type == 12) {
                if (orderResult != null
                        && (orderResult.retcode == 2 || orderResult.retcode == -1)) {
                    Intent intent = AudioBookFailDialog.getIntent(mContext, musicBean);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            } else {
                // Other tracks become current, are recorded in saveNoPlayMusic, and PlayLogic is
                // told playNext(false).
                MusicStauts.getInstance(mContext.getApplicationContext()).setCurMusic(musicBean);
                String musicId = MusicUtil.getCurMusicId(musicBean);
                PlayLogic.saveNoPlayMusic.put(musicId, musicBean);
                PlayLogic.getInstance(mContext.getApplicationContext()).playNext(false);
            }
        };

    };

    /**
     * playMusicPlugin registers this with PlayLogic; on success it sets isInsertEnd and, for
     * INTENT_TYPE_MAIN, opens the main screen without extras.
     */
    MusicInsertInter mMusicInsertInter = new MusicInsertInter() {

        @Override
        public void insertSuccess() {
            isInsertEnd = true;// 是否入库成功
            if (getIntentType == INTENT_TYPE_MAIN) {
                mContext.startActivity(getLaunchIntentMusicMain(mContext, null));
            }
        }
    };

    @Override
    public Intent getLaunchIntent(String requestId, String realUrl, Bundle extras,
            boolean newTask) {
        return getLaunchIntentMusicMain(mContext, extras);
    }

    private Intent getLaunchIntentMusicMain(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainMusicActivity.class);
        // NEW_TASK lets the intent start from the application context that callers pass.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Builds a queryorder_v1 request on the static baseurl from contentid, type and a fresh tid
     * from getOrderNumber; anchor and musicSupportType do not enter the URL.
     */
    public static String getOrderUrl(Context context, String contentId, String anchor,
            int musicSupportType, int type) {
        List<NameValuePair> mm = new ArrayList<NameValuePair>();
        mm.add(new BasicNameValuePair("requestid", "queryorder_v1"));
        mm.add(new BasicNameValuePair("contentid", contentId));
        mm.add(new BasicNameValuePair("type", "" + type));
        mm.add(new BasicNameValuePair("tid", cn.zendarel.miguhui.util.Utils.getOrderNumber()));
        return UriBuilder.buildUri(baseurl, mm).toString();
    }

    /**
     * Sets the play URL and user id on musicBean and packs the bean into an intent through
     * MusicSDK. It then registers the insert callback and service address with PlayLogic before
     * starting playback, and finally stores the MainMusicActivity intent built from the same
     * bundle.
     */
    private void playMusicPlugin(String playPath) {
        Intent intent = new Intent();
        musicBean.setUrl(playPath);
        TokenInfo info = MiguApplication.getTokenInfo(mContext);
        // Without a token or phone number the track plays under the user id anonymous.
        if (info != null && !TextUtils.isEmpty(info.msisdn)) {
            musicBean.setUserid(info.msisdn);
        } else {
            musicBean.setUserid("anonymous");
        }
        Bundle bundle = MusicSDK.getMusicBean2Bundle(musicBean);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Registered before playPluginMusic, so the insert result reaches this instance.
        PlayLogic.getInstance(mContext.getApplicationContext()).setMusicInsertInter(
                mMusicInsertInter);
        PlayLogic.getInstance(mContext.getApplicationContext()).setServiceAddres(baseurl);
        PlayLogic.getInstance(mContext.getApplicationContext()).playPluginMusic(intent);

        PlayLogic.getInstance(mContext.getApplicationContext()).setLuncherIntent(
                getLaunchIntentMusicMain(mContext, bundle));
    }

    /**
     * Built on mActivityContext, because a dialog needs an activity context rather than the
     * application one. The positive button records the track as unplayable and calls
     * playNext(true).
     */
    private void showFailDialog() {
        UserDefCustomDialog.Builder builder = new UserDefCustomDialog.Builder(mActivityContext);
        builder.setContentViewHeight(324);
        builder.setTitle("提示");
        builder.setMessage("播放出错，是否继续播放下一章？");

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isInsertEnd = true;// 是否入库成功

                MusicStauts.getInstance(mContext.getApplicationContext()).setCurMusic(musicBean);
                String musicId = MusicUtil.getCurMusicId(musicBean);
                PlayLogic.saveNoPlayMusic.put(musicId, musicBean);
                PlayLogic.getInstance(mContext.getApplicationContext()).playNext(true);
                dialog.dismiss();
            }
        };
        builder.setNegativeButton("取消", negativeListener);
        builder.setPositiveButton("播放下一章", positiveListener);
        builder.create().show();
    }

}
