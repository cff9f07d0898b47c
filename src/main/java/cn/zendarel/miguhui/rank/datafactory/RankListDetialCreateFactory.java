/*
 * Turns each page of a rank-list JSON response into list rows. It picks game, music, book or comic
 * rows by item type and adds one banner or game header for the first recognised item. For music
 * lists it also runs a small player bar. readItems parses a page, fills mItemContainer and
 * listMusicRankItems, and posts view work to the UI thread; once music rows appear,
 * setMusicHeadItemData may auto-play, shows the bar and starts a one-second polling loop that
 * repaints it from the shared MusicStauts and PlayLogic singletons. The prev, play and next
 * buttons, the seek bar and the end-of-track callback all act on curPlayMusicPosition, which is
 * resynced from the player before each step, and onActivityDestroy stops polling, network
 * listening and list playback.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.rank.datamodule.RankData;
import cn.zendarel.miguhui.rank.itemdata.BookRankItemData;
import cn.zendarel.miguhui.rank.itemdata.ComicRankItemData;
import cn.zendarel.miguhui.rank.itemdata.GameRankListHeaderItem;
import cn.zendarel.miguhui.rank.itemdata.GameRankListItem;
import cn.zendarel.miguhui.rank.itemdata.MusicRankItemData1;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UIDelayDisplay;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.RoundDrawableListener;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.inter.MusicPlayEndInter;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.music.util.TimeUtil;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.AbstractListItemData.OnToggleListener;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.NetworkManager;
import elmero.util.NetworkManager.NetworkChangedNotifier;
import elmero.util.NetworkManager.NetworkConnectivityListener;

/**
 * Also acts as the click listener for the back and player buttons and as the seek bar listener, so
 * the instance that builds the rows also drives the playback controls.
 */
public class RankListDetialCreateFactory extends AbstractJsonListDataFactory
        implements View.OnClickListener, OnSeekBarChangeListener {

    protected UIDelayDisplay mUIDelayDisplay; // UI加载自动延时
    RankData data;
    View imagebutton_back;
    TextView title;
    BannerAdsListItem it;
    ImageView mongolia_layer_iv;
    Animation animation;
    LinearLayout linearlayout;
    ImageView rank_music_iv;
    /**
     * Hint that the network listener in initMusicView shows on mobile data and hides on Wi-Fi.
     */
    TextView net_chang_tv;
    RankData rankData;
    ViewDrawableLoader vdl = null;
    /** 音乐控件 */
    private ImageButton rank_imageView_pre, rank_imageView_play,
            rank_imageView_next;
    private TextView rank_textView_title, rank_textView_intro, rank_time_tv;
    private SeekBar seekber_palyline;
    /**
     * Index into listMusicRankItems of the track the player bar treats as current;
     * getCurMusicPosition resyncs it from the player before prev, next and play act, and
     * updateListMusic reads it to pick the highlighted row and cover image.
     */
    private int curPlayMusicPosition = 0;
    /**
     * Set to true by updateUI once the player's current track is found in this list; nothing in
     * this class sets it back to false, and playMusic() uses it to choose between starting the
     * first track and toggling.
     */
    private boolean isCurListMusic = false;
    private String curMusicId = null;
    View act_music_include = null;
    private ArrayList<Item> mItemContainer = new ArrayList<Item>();// 缓存加载的所有的数据
    
    /**
     * Values of Item.type that readItems switches on; only 2, 3, 5, 7 and 8 produce rows, and
     * items of any other type, including 1, 4, 6 and 9, get none.
     */
    private static final int RANK_TYPE1 = 1;
    private static final int RANK_TYPE2 = 2;//游戏
    private static final int RANK_TYPE3 = 3;//音乐
    private static final int RANK_TYPE4 = 4;
    private static final int RANK_TYPE5 = 5;//小说
    private static final int RANK_TYPE6 = 6;
    private static final int RANK_TYPE7 = 7;//漫画
    private static final int RANK_TYPE8 = 8;//阅读
    private static final int RANK_TYPE9 = 9;

    public RankListDetialCreateFactory(Activity caller) {
        super(caller);
    }

    /**
     * Forwards the existing rows to the base factory; none of this class's own state is set up
     * until onActivityCreate.
     */
    public RankListDetialCreateFactory(Activity caller,
            Collection<AbstractListItemData> listDataOriginal) {
        super(caller, listDataOriginal);
    }

    /**
     * Creates the loaders, the shared toggle listener, the empty music list and the network
     * listener. readItems appends music entries to listMusicRankItems and initView starts the
     * network listener, so this has to run before both.
     */
    private void initData() {
        mImageLoader = new ViewDrawableLoader(mCallerActivity);
        mUIDelayDisplay = new UIDelayDisplay();
        mOnToggleListener = AbstractListItemData.getDefaultOnToggleListener(); // 设置默认Toggle监听
        listMusicRankItems = new ArrayList<Item>();
        mNetworkConnectivityListener = new NetworkConnectivityListener(mCallerActivity);
        // Second loader wraps drawables with RoundDrawableListener(100, 100); only the music rows
        // get it, while mImageLoader serves the other rows, the headers and the player cover.
        vdl = new ViewDrawableLoader(mCallerActivity,
                new RoundDrawableListener(100, 100));
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Order matters: initView registers mNetworkConnectivityListener, which initData creates.
        initData();
        initView();
    }

    private void initView() {
        // The found view is cast to ImageButton, so the layout's imagebutton_back has to be one.
        imagebutton_back = (ImageButton) mCallerActivity
                .findViewById(R.id.imagebutton_back);
        imagebutton_back.setOnClickListener(this);
        title = (TextView) mCallerActivity.findViewById(R.id.title);

        // 音乐初始化
        initMusicView();
    }

    /** 初始化音乐View */
    private void initMusicView() {
        // Every player-bar view is looked up here, though the bar stays hidden until
        // setMusicHeadItemData makes act_music_include visible for a music list.
        act_music_include = mCallerActivity.findViewById(R.id.act_music_include);
        rank_imageView_pre = (ImageButton) mCallerActivity
                .findViewById(R.id.rank_imageView_pre);
        rank_imageView_play = (ImageButton) mCallerActivity
                .findViewById(R.id.rank_imageView_play);
        rank_imageView_next = (ImageButton) mCallerActivity
                .findViewById(R.id.rank_imageView_next);
        rank_textView_title = (TextView) mCallerActivity
                .findViewById(R.id.rank_textView_title);
        rank_textView_intro = (TextView) mCallerActivity
                .findViewById(R.id.rank_textView_intro);
        rank_music_iv = (ImageView) mCallerActivity
                .findViewById(R.id.rank_music_iv);
        net_chang_tv = (TextView) mCallerActivity
                .findViewById(R.id.net_chang_tv);
        // Listening starts for every list type, music or not, and stops only in onActivityDestroy.
        mNetworkConnectivityListener.startListening();
        mNetworkConnectivityListener.registerHandler(mHandler,
                new NetworkChangedNotifier() {

                    @Override
                    public void onNetworkChanged(
                            NetworkConnectivityListener listener,
                            NetworkInfo networkInfo) {
                        AspLog.d("LOG",
                                "paramNetworkInfo.getType():"
                                        + networkInfo.getType()
                                        + ",paramNetworkInfo.getTypeName():"
                                        + networkInfo.getTypeName());
                        // Only Wi-Fi and mobile types change the hint: Wi-Fi hides net_chang_tv,
                        // mobile shows it, and any other type leaves it as it was.
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            net_chang_tv.setVisibility(View.GONE);
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            net_chang_tv.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnyDataConnectionChanged(
                            NetworkConnectivityListener listener,
                            int dataState) {
                    }
                });

        rank_time_tv = (TextView) mCallerActivity
                .findViewById(R.id.rank_time_tv);
        seekber_palyline = (SeekBar) mCallerActivity
                .findViewById(R.id.seekber_palyline);
        // The factory receives seek events; only drags by the user act on them, see
        // onProgressChanged.
        seekber_palyline.setOnSeekBarChangeListener(this);
        mongolia_layer_iv = (ImageView) mCallerActivity
                .findViewById(R.id.mongolia_layer_iv);
        rank_imageView_pre.setOnClickListener(this);
        rank_imageView_play.setOnClickListener(this);
        rank_imageView_next.setOnClickListener(this);
    }

    /**
     * Called through the handler about once a second while polling runs. It reads the shared
     * player state and repaints the bar only when the current track belongs to this list;
     * otherwise it just shows the play icon. Exceptions are printed and swallowed so they do not
     * escape into the handler.
     */
    private void updateUI() {
        try {
            MusicStauts instance = MusicStauts
                    .getInstance(mCallerActivity.getApplicationContext());
            MusicBean cur = instance.getCurMusic();
            // isListMusicId returns the id when it is in the list and an empty string otherwise,
            // so an empty result means the track was started from somewhere else.
            String isListMusicId = cur != null ? isListMusicId(cur.getId()) : "";
            if (cur != null && !isListMusicId.isEmpty()) {
                isCurListMusic = true;
                rank_textView_title.setText(cur.getName());
                rank_textView_intro.setText(cur.getSinger());
                if (instance.getPlayerStatus() == PlayerStatus.Playing) {
                    rank_imageView_play
                            .setImageResource(R.drawable.music_player_pause);
                } else {
                    rank_imageView_play
                            .setImageResource(R.drawable.music_player_play);
                }
                // The position is only queried while playing or paused; in any other state the bar
                // and time text show zero.
                int curpos = 0;
                if (instance.getPlayerStatus() == PlayerStatus.Playing
                        || instance.getPlayerStatus() == PlayerStatus.Pausing)
                    curpos = PlayLogic.getInstance(
                            mCallerActivity.getApplicationContext()).getCurPos();

                int durition = instance.getCurMusic().getDuration();
                // Progress is scaled to 0–1000: curpos 30000 of durition 120000 gives 30000 /
                // 120000 * 1000 = 250, a quarter of the bar. The cast to double keeps the fraction
                // from being truncated to 0 before the multiply.
                seekber_palyline
                        .setProgress((int) ((double) curpos / durition * 1000));
                seekber_palyline.setMax(1000);
                rank_time_tv.setText(TimeUtil.formatMMSS(curpos) + "/"
                        + TimeUtil.formatMMSS(durition));
            } else {
                rank_imageView_play
                        .setImageResource(R.drawable.music_player_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 是否是当前列表的id
    public String isListMusicId(String contentid) {
        // Linear scan with CompareUtil.compareString that stops at the first match and returns the
        // argument itself. It returns the empty string when the list is null, empty or has no
        // match.
        String isExistId = "";
        if (listMusicRankItems != null && listMusicRankItems.size() > 0)
            for (Item md : listMusicRankItems) {
                if (CompareUtil.compareString(md.contentid, contentid)) {
                    isExistId = contentid;
                    break;
                }
            }
        return isExistId;
    }

    /**
     * Sets curPlayMusicPosition to the 0-based index of musicId in listMusicRankItems, using the
     * player's current track id when musicId is empty. The loop has no break, so with duplicate
     * ids the last match wins: for a list [a, b, a] and id a the result is 2. If nothing matches,
     * or the player has no current track, curPlayMusicPosition keeps its old value.
     */
    public void getCurMusicPosition(String musicId) {
        if (listMusicRankItems != null && listMusicRankItems.size() > 0) {
            MusicStauts instance1 = MusicStauts
                    .getInstance(mCallerActivity.getApplicationContext());
            MusicBean cur = instance1.getCurMusic();
            if (cur != null) {
                if (musicId.isEmpty()) {
                    musicId = cur.getId();
                }
                int index = 0;
                for (Item md : listMusicRankItems) {
                    index++;
                    if (CompareUtil.compareString(md.contentid, musicId)) {
                        curPlayMusicPosition = index - 1;
                    }
                }
            }

        }
    }

    /**
     * Starts playback by launching the music plugin through LaunchUtil with a reduced copy of the
     * item (id, name, slogan, author) and intent_type 2. It then re-registers the end-of-track
     * listener on the PlayLogic singleton and updates the bar text. The row highlight and cover
     * come from curPlayMusicPosition, not from item, so a caller must set that index first if the
     * two are to agree.
     */
    public void playMusic(Item item) {//播放音乐
        Bundle bundle = new Bundle();
        Item NeedItem = new Item();
        NeedItem.contentid = item.contentid;
        NeedItem.name = item.name;
        NeedItem.slogan = item.slogan;
        NeedItem.author = item.author;
        bundle.putInt("intent_type", 2);
        LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
        IntentUtil.setGoodsItem(bundle, NeedItem);
        IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
        launchUtil.launchBrowser(item.name, "miguhui://pluginmusic", bundle,
                false);
        PlayLogic instance2 = PlayLogic.getInstance(mCallerActivity.getApplicationContext());
        instance2.setMusicPlayEndInter(mMusicPlayEndInter);
        curMusicId = item.contentid;
        rank_textView_title.setText(item.name);
        rank_textView_intro.setText(item.author);
        updateListMusic();
        mongoliaLayerAnimation(true);
    }

    /**
     * Flags only the row at curPlayMusicPosition as playing, clears the flag on every other row,
     * loads that row's icon into the cover view, then asks the activity to redraw the list. The
     * cast requires the caller activity to be a ListBrowserActivity, and the redraw happens even
     * when the music list is empty.
     */
    private void updateListMusic() {
        if (listMusicRankItems != null && listMusicRankItems.size() > 0) {
            for (int i = 0; i < listMusicRankItems.size(); i++) {
                if (i == curPlayMusicPosition) {
                    listMusicRankItems.get(i).isPlayMusic = true;
                } else {
                    listMusicRankItems.get(i).isPlayMusic = false;
                }
            }
            Utils.displayNetworkImage(rank_music_iv, mImageLoader,
                    R.drawable.music_player_bg,
                    listMusicRankItems.get(curPlayMusicPosition).iconurl, null);
        }
        ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
    }

    /**
     * The visibility checks make repeated calls harmless: showing starts only when the overlay is
     * GONE and hiding only when it is VISIBLE, so a second show or hide in a row does nothing.
     */
    private void mongoliaLayerAnimation(boolean show) {
        if (show) {
            if (mongolia_layer_iv.getVisibility() == View.GONE) {
                mongolia_layer_iv.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(mCallerActivity,
                        R.anim.push_up);
                mongolia_layer_iv.setAnimation(animation);
                // setFillAfter keeps the overlay at the end position of push_up instead of
                // snapping back.
                animation.setFillAfter(true);
                animation.start();
            }
        } else {
            if (mongolia_layer_iv.getVisibility() == View.VISIBLE) {
                animation = AnimationUtils.loadAnimation(mCallerActivity,
                        R.anim.push_down);
                mongolia_layer_iv.setAnimation(animation);
                animation.start();
                animation.setFillAfter(true);
                // The view stays VISIBLE while push_down runs; animationListener sets it to GONE
                // at the end, and that is what lets the next show pass its GONE check.
                animation.setAnimationListener(animationListener);
            }
        }
    }

    /**
     * Shared by every hide animation; only onAnimationEnd does any work.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mongolia_layer_iv.setVisibility(View.GONE);
        }
    };

    /**
     * Resyncs the index from the player first, so next moves on from the real current track even
     * if tracks changed elsewhere. At the last index nothing happens, and the toast appears only
     * when the music list is null or empty. playMusicEnd also calls this, so playback advances
     * through the list and stops after its last entry.
     */
    private void nextMusic() {
        if (listMusicRankItems != null && listMusicRankItems.size() > 0) {
            getCurMusicPosition("");
            if (curPlayMusicPosition < listMusicRankItems.size() - 1) {
                curPlayMusicPosition = curPlayMusicPosition + 1;
                setPlayCurMusic();
            }
        } else {
            ToastUtil.showCommonToast(mCallerActivity, "已经是当前最后一首", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Mirror of nextMusic: steps back one index unless it is already 0, and shows the toast only
     * when the music list is null or empty.
     */
    private void preMusic() {
        if (listMusicRankItems != null && listMusicRankItems.size() > 0) {
            getCurMusicPosition("");
            if (curPlayMusicPosition != 0) {
                curPlayMusicPosition = curPlayMusicPosition - 1;
                setPlayCurMusic();
            }
        } else {
            ToastUtil.showCommonToast(mCallerActivity, "已经是当前第一首", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handles the play button. After resyncing the index and re-registering the end listener, it
     * starts the indexed track only when the index is 0 and updateUI has not yet seen a track of
     * this list playing. Every other case goes to stopMusic, which either plays the indexed track
     * or toggles play and pause.
     */
    private void playMusic() {
        if (listMusicRankItems != null && listMusicRankItems.size() > 0) {
            getCurMusicPosition("");
            PlayLogic instance = PlayLogic.getInstance(mCallerActivity
                    .getApplicationContext());
            instance.setMusicPlayEndInter(mMusicPlayEndInter);
            if (curPlayMusicPosition == 0) {
                if (!isCurListMusic) {
                    setPlayCurMusic();
                } else {
                    stopMusic();
                }
            } else {
                stopMusic();
            }
        }
    }

    /**
     * Any exception from the lookup or from playback, such as an index outside the list, is
     * printed and swallowed.
     */
    private void setPlayCurMusic() {
        try {
            playMusic(listMusicRankItems.get(curPlayMusicPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name this toggles. When nothing is current, or the current track is not in this
     * list, it plays the item at curPlayMusicPosition; otherwise it flips the player with
     * playOrPause. The icon is chosen from the status before the flip, so a track that was Playing
     * ends with the play icon and the overlay hidden. The list must be non-empty, because the
     * first branch indexes into it.
     */
    private void stopMusic() {
        MusicStauts instance = MusicStauts
                .getInstance(mCallerActivity.getApplicationContext());
        MusicBean cur = instance.getCurMusic();
        if (cur == null || isListMusicId(cur.getId()).isEmpty()) {
            playMusic(listMusicRankItems.get(curPlayMusicPosition));
        } else {
            if (instance.getPlayerStatus() == PlayerStatus.Playing) {
                PlayLogic.getInstance(
                        mCallerActivity.getApplicationContext()).playOrPause();
                rank_imageView_play
                        .setImageResource(R.drawable.music_player_play);
                mongoliaLayerAnimation(false);
            } else {
                PlayLogic.getInstance(
                        mCallerActivity.getApplicationContext()).playOrPause();
                rank_imageView_play
                        .setImageResource(R.drawable.music_player_pause);
                mongoliaLayerAnimation(true);
            }
        }
    }

    /**
     * Chooses what to auto-play when the music header is set up. With no current track, or one
     * that is not in this list, the first list item is played. A current track that is in the list
     * is restarted only if the player is Pausing, IDLE or Buffering; one already Playing is left
     * alone. Like getCurMusicPosition, the search keeps the last matching item.
     */
    private void playAutoMusic() {
        try {
            MusicStauts instance2 = MusicStauts
                    .getInstance(mCallerActivity.getApplicationContext());
            MusicBean cur = instance2.getCurMusic();
            Item md = null;
            if (cur != null) { // 存在当前正在播放的音乐
                if(listMusicRankItems != null && listMusicRankItems.size()>0){
                	for (Item musicData : listMusicRankItems) {
                        if (CompareUtil.compareString(musicData.contentid, cur.getId())) {
                            md = musicData;
                        }
                    }
                    if (md == null) {
                        runMainPlayMusic(listMusicRankItems.get(0));
                    } else {
                        if (instance2.getPlayerStatus() == PlayerStatus.Pausing
                                || instance2.getPlayerStatus() == PlayerStatus.IDLE
                                || instance2.getPlayerStatus() == PlayerStatus.Buffering) {
                            runMainPlayMusic(md);
                        }
                    }
                }
            } else {
                if(listMusicRankItems != null && listMusicRankItems.size()>0){
                	runMainPlayMusic(listMusicRankItems.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs playMusic on the UI thread because it touches views; Activity.runOnUiThread runs it at
     * once when the caller is already on that thread.
     */
    private void runMainPlayMusic(final Item mmd) {
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playMusic(mmd);
            }
        });
    }

    /**
     * Pauses the player when the screen goes away, but only when the current track appears in this
     * list and is Playing, so music started elsewhere keeps going. curId counts the matches and
     * only serves as a found flag.
     */
    public void onStopMusic() {
        try {
            MusicStauts instance = MusicStauts
                    .getInstance(mCallerActivity.getApplicationContext());
            MusicBean cur = instance.getCurMusic();
            int curId = 0;
            if (cur != null) { // 存在当前正在播放的音乐
                if(listMusicRankItems != null && listMusicRankItems.size()>0){
                	for (Item musicData : listMusicRankItems) {
                        if (CompareUtil.compareString(musicData.contentid, cur.getId())) {
                            curId = curId + 1;
                        }
                    }
                    if (curId != 0 && instance.getPlayerStatus() == PlayerStatus.Playing) {
                        PlayLogic.getInstance(mCallerActivity.getApplicationContext())
                                .playOrPause();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WAIT_TIME is the polling period in milliseconds, as passed to postDelayed.
     */
    private static final int UPDATE_VIEW = 0;
    private static final int WAIT_TIME = 1000;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIEW:
                    updateUI();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Polling loop: each run queues one UI update and reposts itself after WAIT_TIME, so the bar
     * refreshes about once a second until onActivityDestroy removes the callback.
     * setMusicHeadItemData starts it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                mHandler.sendEmptyMessage(UPDATE_VIEW);
                mHandler.postDelayed(this, WAIT_TIME);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    NetworkConnectivityListener mNetworkConnectivityListener;
    /**
     * Music items in load order across pages, holding only entries with a non-empty contentid; all
     * prev, next and position logic indexes into this list. It is created in initData.
     */
    List<Item> listMusicRankItems = null;
    private OnToggleListener mOnToggleListener;

    /**
     * Parses one page into RankData, keeps its PageInfo for getPageInfo, and turns each item into
     * a row by type. View work, the title and the music header, is posted with runOnUiThread
     * rather than done inline.
     */
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {
        rankData = new RankData();
        reader.readObject(rankData);
        mPageInfo = rankData.pageInfo;
        List<AbstractListItemData> result = new ArrayList<AbstractListItemData>(
                200);
        if (reader != null) {
            // The title is taken only from the first page.
            if (rankData.pageInfo != null && rankData.pageInfo.curPage == 1) {
                mCallerActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        title.setText(rankData.title);
                    }
                });
            }
            if (rankData.items != null && rankData.items.length > 0) {
                int position = 1;
                boolean postMusicHeader = false;
                Item[] items = rankData.items;
                for (Item md : items) {
                    mItemContainer.add(md);
                    // mItemContainer keeps every item of every page, so itemPosition is the index
                    // in the whole list: with 20 items on page 1, the first item of page 2 gets
                    // 20.
                    int itemPosition = mItemContainer.size() - 1;
                    switch (md.type) {
                        case RANK_TYPE2://游戏
                            // typeCount is shared by all types and only goes from 0 to 1, so a
                            // header is tried once, for the first recognised item the factory
                            // reads. If that item is not on page 1, the header helpers add nothing
                            // and no header appears later.
                            if (typeCount == 0) {
                                setGameHeadItemData(result);
                                typeCount++;
                            }
                            GameRankListItem mGameRankListItem = new GameRankListItem(
                                    mCallerActivity, mImageLoader, null, md);
                            mGameRankListItem.setUIDelayDisplay(mUIDelayDisplay);
                            result.add(mGameRankListItem);
                            break;
                        case RANK_TYPE3://音乐
                            if (typeCount == 0) {
                                // The music header touches views and starts playback, so it is
                                // posted to the UI thread once this page has been read.
                                postMusicHeader = true;
                                typeCount++;
                            }
                            // Music items without a content id get no row and stay out of
                            // listMusicRankItems, so indexes in that list count only entries that
                            // have an id.
                            if (md.contentid != null && !md.contentid.isEmpty()) {
                                result.add(new MusicRankItemData1(
                                        mCallerActivity, md, vdl, mOnToggleListener,
                                        this));
                                listMusicRankItems.add(md);
                            }
                            break;
                        case RANK_TYPE5://小说
                            if (typeCount == 0) {
                                setBookHeadItemData(result);
                                typeCount++;
                            }
                            result.add(new BookRankItemData(
                                    mCallerActivity, md, itemPosition,false,mImageLoader));
                            break;
                        case RANK_TYPE7://漫画
                        // Comic and reading items share one row class, built with true where book
                        // rows pass false.
                        case RANK_TYPE8://阅读
                        	if (typeCount == 0) {
                                setBookHeadItemData(result);
                                typeCount++;
                            }
                            result.add(new ComicRankItemData(
                                    mCallerActivity, md, itemPosition, Boolean.valueOf(true), mImageLoader));
                            break;
                        // Other types get no row, but they are already in mItemContainer and so
                        // still shift later itemPosition values.
                        default:
                            break;
                    }
                    position++;
                }
                // Posted after the loop so setMusicHeadItemData sees this page's music items in
                // listMusicRankItems.
                if (postMusicHeader) {
                    mCallerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMusicHeadItemData();
                        }
                    });
                }
            }
            // The end-of-list hint is added only when the page has no page info or the list has
            // exactly one page.
            if ((rankData.pageInfo == null
                    || (rankData.pageInfo != null && rankData.pageInfo.totalPage == 1))) {
                result.add(new ListDownToBottomHintItem(mCallerActivity));
            }
        }
        return result;
    }

    /**
     * On page 1, adds a banner built from picurls and jumpurls. If either array is null, it adds a
     * one-entry banner whose picture and jump strings are both empty, so the header slot is still
     * present.
     */
    private void setBookHeadItemData(List<AbstractListItemData> result) {
        if (rankData.pageInfo != null && rankData.pageInfo.curPage == 1) {
            if (rankData.picurls != null && rankData.jumpurls != null) {
                addAdvView(rankData.picurls, rankData.jumpurls, result);
            } else {
                String[] string = {""};
                addAdvView(string, string, result);
            }
        }
    }

    /**
     * Adds a game header on page 1 from only the first picture and jump URL; index 0 is read, so
     * both arrays must be non-empty as well as non-null. Nothing is added otherwise.
     */
    private void setGameHeadItemData(List<AbstractListItemData> result) {
        if (rankData.pageInfo != null && rankData.pageInfo.curPage == 1) {
            if (rankData.picurls != null && rankData.jumpurls != null) {
                result.add(new GameRankListHeaderItem(mCallerActivity,
                        mImageLoader, null, rankData.picurls[0],
                        rankData.jumpurls[0]));
            }
        }
    }

    int typeCount = 0;
    private PageInfo mPageInfo;

    /**
     * Runs on the UI thread once a page holding the first music item has been read. Auto-play
     * happens only on page 1 with WLAN and a logged-in user. After that, polling starts, the
     * player bar is shown and the highlighted row is resynced with the player.
     */
    private void setMusicHeadItemData() {
        if (mPageInfo != null && mPageInfo.curPage == 1) {
            // 自动播放音乐
            if (NetworkManager.isWLANNetwork(mCallerActivity)
                    && MiguApplication.isLogged(mCallerActivity)) {
                playAutoMusic();
            }
        }
        mHandler.postDelayed(runnable, WAIT_TIME);
        act_music_include.setVisibility(View.VISIBLE);
        getCurMusicPosition("");
        updateListMusic();
    }

    /**
     * Builds one image item per picture, pairing picurls[i] with jumpurls[i], so jumpurls must be
     * at least as long as picurls. The banner is added even when there are no pictures, and it is
     * also kept in the field it.
     */
    private void addAdvView(String[] picurls, String[] jumpurls,
            List<AbstractListItemData> result) {
        List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
        if (picurls != null && picurls.length > 0) {
            int index = 0;
            for (String ss : picurls) {
                ImageViewListItem mImageViewListItem = new ImageViewListItem(
                        mCallerActivity, ss, R.drawable.banner_default,
                        jumpurls[index], null, mImageLoader,
                        ScaleType.CENTER_CROP, true);
                list.add(mImageViewListItem);
                index++;
            }
        }
        it = new BannerAdsListItem(mCallerActivity, list);
        it.setHeightWidthRation(0.5f);
        result.add(it);
    }

    /**
     * Returns the PageInfo of the most recently read page; it is null before the first read or
     * when that page carried none.
     */
    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }
    private ViewDrawableLoader mImageLoader;

    /**
     * Routes the back button and the three player buttons; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebutton_back:
                mCallerActivity.finish();
                break;
            case R.id.rank_imageView_pre:
                preMusic();
                break;
            case R.id.rank_imageView_play:
                playMusic();
                break;
            case R.id.rank_imageView_next:
                nextMusic();
                break;
        }
    }

    /**
     * Registered on the PlayLogic singleton by the play paths and cleared in onActivityDestroy.
     * When a track ends, it advances with nextMusic.
     */
    MusicPlayEndInter mMusicPlayEndInter = new MusicPlayEndInter() {

        @Override
        public void playMusicEnd() {
            nextMusic();
        }

        @Override
        public void musicNotiChange(String string, int model) {
            // Model 4 resyncs the index from the given id and redraws the list, 2 toggles playback
            // only when that id belongs to this list, 1 steps back and 3 steps forward; any other
            // value is ignored.
            switch (model) {
                case 4:
                    getCurMusicPosition(string);
                    updateListMusic();
                    break;
                case 2:
                    if (!string.isEmpty()
                            && !isListMusicId(string).isEmpty()) {
                        stopMusic();
                    }
                    break;
                case 1:
                    preMusic();
                    break;
                case 3:
                    nextMusic();
                    break;
            }
        }
    };

    @Override
    public void onActivityDestroy() {
        // The listener on the shared PlayLogic is cleared first so a finishing track can no longer
        // call into this screen. Then polling and network listening stop, and onStopMusic pauses
        // list music last.
        PlayLogic instance = PlayLogic.getInstance(mCallerActivity.getApplicationContext());
        instance.setMusicPlayEndInter(null);
        if (mHandler != null && runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        if (mNetworkConnectivityListener != null) {
            mNetworkConnectivityListener.unregisterHandler(mHandler);
            mNetworkConnectivityListener.stopListening();
        }
        onStopMusic();
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user seek. The setProgress calls in updateUI arrive with fromUser
		// false, so polling never feeds back into a seek. The raw bar value, on the 0–1000 scale
		// set in updateUI, goes to jumpToPlay.
		if(fromUser){
		    PlayLogic.getInstance(mCallerActivity).jumpToPlay(progress);
		}
	}

	/**
	 * Nothing happens when a drag starts or ends; seeking already happens continuously in
	 * onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
