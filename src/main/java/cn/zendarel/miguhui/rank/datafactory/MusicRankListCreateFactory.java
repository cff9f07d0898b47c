/*
 * Drives a music chart screen: it parses each page of chart JSON into list rows, a top banner on
 * page one and a bottom spacer on the last page, and keeps a flat list of playable items whose
 * indexes double as play positions. Playback goes through the shared PlayLogic and MusicStauts
 * singletons, and a track is started by launching the plugin music URL with the item in a bundle.
 * A one-second repeating runnable posts UPDATE_VIEW to mHandler to refresh the title, progress bar
 * and times. UILogic pushes player changes to UIHandler, which swaps the play/pause icon and
 * schedules a list refresh. onActivityCreate must run initView before the timer and handlers touch
 * views, and onActivityDestroy undoes the timer, the network listener and both callback
 * registrations.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.rank.datamodule.RankData;
import cn.zendarel.miguhui.rank.itemdata.MusicRankItemData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomSpaceItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.inter.MusicPlayEndInter;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.music.util.TimeUtil;
import elmero.music.widget.lyric.LyricView;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.datafactory.AbstractListItemCreator;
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
 * List data factory for the chart page that also owns the player bar views and handles their
 * clicks through onClick.
 */
public class MusicRankListCreateFactory extends AbstractJsonListDataFactory implements OnClickListener {
     View imagebutton_back;
     TextView title;
     ImageView mongolia_layer_iv;
     LinearLayout linearlayout;
     /** 蒙古包音乐图标 **/
     ImageView rank_music_iv;
     private LyricView lyricView;
     private TextView rank_time_tv;
     private TextView rank_cout_time_tv;
     /**
     * 下一首
     */
     private ImageButton rank_imageView_next;
     /**
     * 上一首
     */
     private ImageButton rank_imageView_pre;
     /**
     * 播放
     */
     private ImageButton rank_imageView_play;
     /**
     * 音乐名称
     */
     private TextView rank_textView_title;
     /**
     * 音乐简介
     */
     private TextView rank_textView_intro;
     TextView lyrictv;
     private SeekBar seekber_palyline;

     /**
      * Playable items from every page loaded so far, in display order; an item's index here is the
      * position passed to MusicRankItemData and used as curPlayMusicPosition.
      */
     List<Item> listMusicRankItems;
     /**
      * Period in milliseconds of the repeating runnable that refreshes the player bar.
      */
     private static final int WAIT_TIME = 1000;
     /**
      * What codes for mHandler; UPDATE_VIEW is posted each tick by runnable, UPDATE_LIST_MUSIC by
      * refreshUI and STOP_MUSIC by onStopMusic.
      */
     private final static int UPDATE_VIEW =0;
     private final static int UPDATE_LIST_MUSIC =110;
     private final static int STOP_MUSIC =111;
     TextView net_chang_tv;
     Animation animation;

    /**
     * Index into listMusicRankItems of the track treated as current; getCurMusicPosition resyncs
     * it from the player, and nextMusic and preMusic move it by one.
     */
    private int curPlayMusicPosition = 0;
    /**
     * Set to true by updateUI once the player's current track is found in this chart.
     */
    private boolean isCurListMusic = false;
    /**
     * Content id of the last item started through playMusic(Item).
     */
    private String curMusicId = null;
    /**
     * Thumbnail size suffix that updateListMusic strips from icon URLs before requesting the large
     * cover.
     */
    String endWithStr = "?100x100";
     /**
      * Loader for list row images, drawn with rounded corners at 100 by 100.
      */
     IViewDrawableLoader vdl = null;
     /**
      * Loader handed to each MusicRankItemData for the play-state image.
      */
     ViewDrawableLoader cdlMusicPlay = null;
     /**
      * Loader shared by the page-one banner image and the large cover in rank_music_iv.
      */
     ViewDrawableLoader bigRankMusicImageView = null;
     /**
      * Reports network type changes to mHandler; started in initView and stopped in
      * onActivityDestroy.
      */
     NetworkManager.NetworkConnectivityListener mNetworkConnectivityListener;

    /**
     * Creator that supplies no initial rows, so every row comes from readItems.
     */
    public static class MyListItemCreator extends AbstractListItemCreator {
        public MyListItemCreator(Activity caller) {
            super(caller);
        }

        @Override
        public Collection createListItems() {
            return new ArrayList<Item>();
        }
    }

    private OnToggleListener mOnToggleListener;
    RankData data;
    private PageInfo mPageInfo;

    /**
     * Both constructors run initData after super, which relies on mCallerActivity having been set
     * by the superclass.
     */
    public MusicRankListCreateFactory(Activity caller) {
        super(caller);
        initData(caller);
    }

    public MusicRankListCreateFactory(Activity caller, Collection items) {
        super(caller, items);
        initData(caller);
    }

    /**
     * Builds the shared loaders and the network listener, and tunes the list view when the host is
     * a ListBrowserActivity; other hosts keep their list defaults.
     */
    @SuppressLint("NewApi")
    public void initData(Activity caller) {
        mOnToggleListener = AbstractListItemData.getDefaultOnToggleListener();
        listMusicRankItems=new ArrayList<Item>();
        mNetworkConnectivityListener = new NetworkManager.NetworkConnectivityListener(mCallerActivity);
        vdl= new ViewDrawableLoader(caller,
                new RoundRectDrawableListener(100, 100, (int) mCallerActivity.getResources()
                        .getDimension(R.dimen.round_rect_corner_normal)));
        // 音乐播放
        cdlMusicPlay = new ViewDrawableLoader(caller);
       // 蒙古包图标
        bigRankMusicImageView = new ViewDrawableLoader(caller);
        if (mCallerActivity instanceof ListBrowserActivity) {
            ListView listview = ((ListBrowserActivity)mCallerActivity).getListView();
            // 没有下划线
            listview.setFooterDividersEnabled(false);
            // 去掉滑动到顶部和底部的阴影
            listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // 去掉滑动条
            listview.setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * initView runs before the timer is posted and before UIHandler is registered, because both
     * paths write to the views it looks up.
     */
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        initView();
        //定时器，更新音乐播放
        mHandler.postDelayed(runnable, WAIT_TIME);
        UILogic.getInstance().setMusicRankHandler(UIHandler);
    }

    /**
     * Parses one page of chart data into rows; the flat item list grows across pages, so each
     * row's position continues from the previous page.
     */
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader urp) throws UniformErrorException,
            IOException, Exception {
        data = new RankData();
        urp.readObject(data);
        mPageInfo = data.pageInfo;
        List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
        // 装载列表数据
        if (data.items != null && data.items.length > 0) {
            //首页加载蒙古包图片
            if (data.pageInfo != null && data.pageInfo.curPage == 1 && data.picurls != null) {
                // The banner is added only for page one and only when picture URLs exist, so it
                // always sits above the first chart row.
                addAdvView(data.picurls, data.jumpurls, list);
            }
            for (int i = 0; i < data.items.length; i++) {
                // Position is taken before the add, so the row gets its own index; an item with a
                // null or empty contentid is skipped and does not use up a position.
                int postion=listMusicRankItems.size();
                if (data.items[i].contentid!=null&&!data.items[i].contentid.isEmpty()) {
                    list.add(new MusicRankItemData(mCallerActivity, data.items[i], data.items,
                            vdl,cdlMusicPlay, mOnToggleListener, this,postion));
                    listMusicRankItems.add(data.items[i]);
                }
            }
        }
        // Because && binds tighter than ||, this reads as: no page info, or the current page
        // equals the total; either way the spacer closes the list.
        if (data.pageInfo == null || data.pageInfo != null && data.pageInfo.curPage == data.pageInfo.totalPage) {
            final MusicFloatBottomSpaceItem item = new MusicFloatBottomSpaceItem(mCallerActivity);
            item.setViewBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
            list.add(item);
        }
        // On page one the first playable item is flagged for auto-play; the title is set through
        // runOnUiThread so the view is touched on the UI thread whatever thread runs readItems.
        if (mPageInfo != null) {
            if (mPageInfo.curPage == 1) {
                if (!listMusicRankItems.isEmpty()) {
                    listMusicRankItems.get(0).isAutoPlay=true;
                }
                mCallerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(data.title);
                    }
                });
            }
        }
        return list;
    }

    /**
     * Returning null leaves the list without a bottom hint row; the spacer from readItems ends the
     * list instead.
     */
    @Override
    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }

    /**
     * Builds the banner from the picture URLs, but only the first URL becomes an image; a missing
     * jump URL array is replaced with one of nulls of equal length so jumpUrls[i] stays in range.
     */
    private void addAdvView ( final String[] picUrls, String[] jumpUrls,
            List<AbstractListItemData> array) {
        List<AbstractListItemData> picurlsList = new ArrayList<AbstractListItemData>();
        if (picUrls != null && picUrls.length > 0) {
            if (jumpUrls == null) {
                jumpUrls = new String[picUrls.length];
            }
            int i = 0;
            for (final String str : picUrls) {
                if (i == 0) {
                    picurlsList.add(new ImageViewListItem(mCallerActivity, str,
                            R.drawable.default_720_452,
                            jumpUrls[i], null, bigRankMusicImageView,
                            ImageView.ScaleType.FIT_XY, true));

                }
                i++;
            }
        }
        // The banner item is added even when no URL produced an image, in which case it wraps an
        // empty list.
        BannerAdsListItem adsListItem = new BannerAdsListItem(mCallerActivity, picurlsList);
        // Fixed height-to-width ratio for the banner image.
        adsListItem.setHeightWidthRation(0.3611111f);
        array.add(adsListItem);
    }

    /**
     * 自动播放
     */
    private void playAutoMusic() {
        // Picks what to auto-play: with no current track, item 0; with a current track not in this
        // chart, item 0; with one in the chart, that item, but only if the player is pausing, idle
        // or buffering. Any exception is printed and swallowed.
        try {
            MusicStauts musicStauts=MusicStauts.getInstance( mCallerActivity.getApplicationContext() );
            MusicBean curBicBean=musicStauts.getCurMusic();
            if (curBicBean!=null) {
                if (listMusicRankItems != null&& listMusicRankItems.size()>0) {
                    Item findItem=null;
                    // The loop does not break, so with duplicate content ids the last match wins.
                    for (Item item : listMusicRankItems) {
                        if (CompareUtil.compareString(item.contentid, curBicBean.getId())) {
                            findItem=item;
                        }
                    }
                    if (findItem==null) {
                            runMainPlayMusic( listMusicRankItems.get(0) );
                    }else {
                        //判断是否是停止或者播放
                        if (musicStauts.getPlayerStatus()==PlayerStatus.Pausing || musicStauts.getPlayerStatus()==PlayerStatus.IDLE
                                || musicStauts.getPlayerStatus()==PlayerStatus.Buffering) {
                            runMainPlayMusic( findItem );
                        }
                    }
                }
            }else {
                if (listMusicRankItems != null&& listMusicRankItems.size()>0) {
                    runMainPlayMusic( listMusicRankItems.get(0) );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始播放音乐
     * @param musicRankItem  要播放的音乐
     */
    private void runMainPlayMusic(final Item musicRankItem) {
        // Posts playMusic to the UI thread because it writes to views and launches an intent.
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               playMusic(musicRankItem);
            }
        });
    }

    /**
     * Looks up every player-bar view and wires the click, seek and network listeners; the view
     * fields stay null until this runs.
     */
    private void initView() {
        rank_imageView_pre = (ImageButton) mCallerActivity.findViewById(R.id.rank_imageView_pre);
        rank_imageView_play = (ImageButton) mCallerActivity.findViewById(R.id.rank_imageView_play);
        rank_imageView_next = (ImageButton) mCallerActivity.findViewById(R.id.rank_imageView_next);
        rank_textView_title = (TextView) mCallerActivity.findViewById(R.id.rank_textView_title);
        rank_textView_intro = (TextView) mCallerActivity.findViewById(R.id.rank_textView_intro);
        rank_music_iv=(ImageView) mCallerActivity.findViewById(R.id.rank_music_iv);
        net_chang_tv = (TextView) mCallerActivity.findViewById(R.id.net_chang_tv);
        lyricView = (LyricView) mCallerActivity.findViewById(R.id.rank_lyricveiw);
        lyrictv = (TextView) mCallerActivity.findViewById(R.id.lyrictv);
        lyrictv.setOnClickListener(this);

        mNetworkConnectivityListener.startListening();
        // Callbacks are delivered through mHandler, so they arrive on the thread that owns that
        // handler.
        mNetworkConnectivityListener.registerHandler(mHandler, new NetworkChangedNotifier() {
            @Override
            public void onNetworkChanged(NetworkConnectivityListener listener, NetworkInfo networkInfo) {
                AspLog.d("LOG", "paramNetworkInfo.getType():"+networkInfo.getType()+
                        ",paramNetworkInfo.getTypeName():"+networkInfo.getTypeName());
                // Once Wi-Fi has been seen, later moves to mobile show a toast instead of the
                // banner text.
                if (networkInfo.getType()==ConnectivityManager.TYPE_WIFI) {
                    net_chang_tv.setVisibility(View.GONE);
                    isAppearToask=true;

                }else if (networkInfo.getType()==ConnectivityManager.TYPE_MOBILE) {
                    if (!isAppearToask) {
                        net_chang_tv.setVisibility(View.VISIBLE);
                    }else {
                        // Toast text is built from the nonetplaymusic string resource.
                        ToastUtil.showToast(mCallerActivity, ""+mCallerActivity.getString(R.string.nonetplaymusic));
                    }
                }
            }
            @Override
            public void onAnyDataConnectionChanged(NetworkConnectivityListener listener,
                    int state) {
            }
        });

        rank_time_tv = (TextView)mCallerActivity.findViewById(R.id.rank_time_tv);
        rank_cout_time_tv = (TextView)mCallerActivity.findViewById(R.id.rank_cout_time_tv);
        seekber_palyline = (SeekBar)mCallerActivity.findViewById(R.id.seekber_palyline);
        imagebutton_back =  mCallerActivity.findViewById(R.id.imagebutton_back);
        imagebutton_back.setOnClickListener(this);
        title = (TextView) mCallerActivity.findViewById(R.id.title);
        mongolia_layer_iv = (ImageView) mCallerActivity.findViewById(R.id.mongolia_layer_iv);

        seekber_palyline.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        // The bar is scaled to 0..1000; updateUI maps elapsed over duration onto this range and
        // SeekBarChangeEvent passes the raw 0..1000 value to jumpToPlay.
        seekber_palyline.setMax(1000);
        rank_imageView_pre.setOnClickListener(this);
        rank_imageView_play.setOnClickListener(this);
        rank_imageView_next.setOnClickListener(this);
    }

    /**
     * 设置歌词
     */
    private void setLyricView() {
        MusicBean  bean = MusicStauts.getInstance(mCallerActivity.getApplicationContext()).getCurMusic();
        if (bean != null) {
            lyricView.setLrc(bean.getLrc());
            if (bean.getLrc() != null && !bean.getLrc().isEmpty()) {
                lyricView.setVisibility(View.VISIBLE);
                net_chang_tv.setVisibility(View.GONE);
                lyrictv.setBackgroundResource(R.drawable.music_player_lyrics_bg);
            }
        }
    }

    /**
     * Exposes the page info from the most recent readItems call so the base factory can tell
     * whether more pages remain.
     */
    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    /**
     * Dispatches the back, lyrics toggle, previous, play/pause and next buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebutton_back:
                mCallerActivity.finish();
                break;
            case R.id.lyrictv:
                // Toggles the lyrics: hiding swaps the button background, showing reloads the
                // lyrics through setLyricView.
                if (lyricView.getVisibility()==View.VISIBLE) {
                    lyrictv.setBackgroundResource(R.drawable.music_player_lyrics_bg1);
                    lyricView.setVisibility(View.GONE);
                }else {
                    lyricView.setVisibility(View.VISIBLE);
                    setLyricView();
                }
                break;
            case R.id.rank_imageView_pre:
                preMusic();
                break;
            case R.id.rank_imageView_play:
                PlayerStatus playerStatus = MusicStauts.getInstance(mCallerActivity.getApplicationContext()).getPlayerStatus();
                // While the player is requesting, buffering or in an error state the press only
                // shows a wait toast; any other status goes to playMusic and hides the network
                // banner.
                switch (playerStatus) {
                    case Buffering:
                    case Requesting:
                    case DataErro:
                    case NetError:
                        ToastUtil.showToast( mCallerActivity, "数据正在加载，请稍等" );
                        break;
                    default:
                        playMusic();
                        net_chang_tv.setVisibility(View.GONE);
                        break;
                }
                break;
            case R.id.rank_imageView_next:
                nextMusic();
                break;
        }
    }


    /**
     * Hides the overlay when the push-down animation ends; without this the view would stay
     * VISIBLE, since fill-after only holds the last animated frame.
     */
    AnimationListener animationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            mongolia_layer_iv.setVisibility( View.GONE );
        }
    };

    /**
     * 显示或隐藏蒙层
     * @param flag true 显示，false 隐藏
     */
    private void mongoliaLayerAnimation(boolean flag) {
        if (flag) {
            if (mongolia_layer_iv.getVisibility() == View.GONE) {
                mongolia_layer_iv.setVisibility( View.VISIBLE );
                animation = AnimationUtils.loadAnimation( mCallerActivity, R.anim.push_up );
                mongolia_layer_iv.setAnimation( animation );
                animation.setFillAfter( true );
                animation.start();
            }
        }else {
            if (mongolia_layer_iv.getVisibility() == View.VISIBLE) {
                animation = AnimationUtils.loadAnimation( mCallerActivity, R.anim.push_down );
                mongolia_layer_iv.setAnimation( animation );
                animation.start();
                animation.setFillAfter( true );
                animation.setAnimationListener( animationListener );
            }
        }
    }

    /**
     * 下一首
     *
     *
     */
    private void nextMusic() {
        // Resyncs the position from the player's current track, then advances; at the last index
        // nothing is played.
        if (listMusicRankItems!=null&& listMusicRankItems.size()>0) {
            getCurMusicPosition( "" );
            if (curPlayMusicPosition<listMusicRankItems.size()-1) {
                curPlayMusicPosition++;
                setPlayCurMusic();
            }
        }else {
            ToastUtil.showCommonToast( mCallerActivity, "已经是当前最后一首", 0 );
        }
    }

    /**
     *
     * 上一首
     */
    private void preMusic() {
        // Resyncs the position from the player's current track, then steps back; at index 0
        // nothing is played.
        if ( listMusicRankItems != null && listMusicRankItems.size() > 0) {
            getCurMusicPosition( "" );
            if(curPlayMusicPosition != 0){
                curPlayMusicPosition--;
                setPlayCurMusic();
            }

        } else {
            ToastUtil.showCommonToast( mCallerActivity, "已经是当前第一首", 0 );
        }
    }

    /**
     * 播放音乐
     */
    private void playMusic() {
        if (listMusicRankItems!=null&& listMusicRankItems.size()>0) {
            // The end/notification callback is registered again on each press so track-end events
            // reach this factory.
            PlayLogic.getInstance(mCallerActivity.getApplicationContext())
                    .setMusicPlayEndInter(mMusicPlayEndInter);
            //判断是否在播第一首
            if (curPlayMusicPosition == 0) {
                MusicStauts musicStauts=MusicStauts.getInstance( mCallerActivity.getApplicationContext() );
                //判断是否在播自动播放的音乐
                if (musicStauts.getPlayerStatus()==PlayerStatus.Playing || musicStauts.getPlayerStatus()==PlayerStatus.Pausing) {
                    stopMusic();
                }else {
                    setPlayCurMusic();
                }
            }else {
                stopMusic();
            }
        }

    }

     /**
      * Plays the item at curPlayMusicPosition; an out-of-range index throws, and the exception is
      * printed rather than propagated.
      */
     private void setPlayCurMusic() {
        try {
            playMusic(listMusicRankItems.get( curPlayMusicPosition ));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name this toggles play and pause for a track from this chart, swapping the icon
     * and overlay to match; if the player's track is not from this chart, the item at
     * curPlayMusicPosition is started instead.
     */
    private void stopMusic() {
        MusicStauts musicStauts=MusicStauts.getInstance( mCallerActivity.getApplicationContext() );
        MusicBean curMusicBean=musicStauts.getCurMusic();
        if (curMusicBean!=null && !isListMusicId(curMusicBean.getId()).isEmpty()) {
            if (musicStauts.getPlayerStatus()==PlayerStatus.Playing) {
                PlayLogic.getInstance( mCallerActivity.getApplicationContext() ).playOrPause();
                rank_imageView_play.setImageResource(R.drawable.music_player_play);
                mongoliaLayerAnimation(false);
            }else {
                PlayLogic.getInstance( mCallerActivity.getApplicationContext() ).playOrPause();
                rank_imageView_play.setImageResource(R.drawable.music_player_pause);
                mongoliaLayerAnimation(true);
            }
        }else {
            playMusic(listMusicRankItems.get( curPlayMusicPosition ));
        }

    }


    /**
     * 验证音乐是否在列表中
     * @param musicID 音乐ID
     * @return 在列表中返回该ID，否则返回空字符串
     */
     public String isListMusicId(String musicID) {
        if (listMusicRankItems!=null && listMusicRankItems.size()>0) {
            for (Item item : listMusicRankItems) {
                if (CompareUtil.compareString(item.contentid, musicID))
                {
                    return musicID;
                }
            }
        }
        return "";
    }

    /**
     * Finds the index of curMusicId, or of the player's current track when an empty string is
     * passed, e.g. a match on the third item sets the position to 2; with no match the position is
     * left unchanged, and with duplicates the last match wins.
     */
    public void getCurMusicPosition(String curMusicId) {
        if (listMusicRankItems!=null && listMusicRankItems.size()>0) {
            MusicBean musicBean=MusicStauts.getInstance( mCallerActivity.getApplicationContext() ).getCurMusic();
            if (musicBean!=null) {
                if (curMusicId.isEmpty()) {
                    curMusicId=musicBean.getId();
                }
                int i=0;
                for (Item item : listMusicRankItems) {
                    i++;
                    if (CompareUtil.compareString(item.contentid, curMusicId)) {
                        curPlayMusicPosition=i-1;
                    }
                }
            }
        }

    }

    /**
     * Starts a track by launching the plugin music URL with intent_type 1, the item and the
     * component info in the bundle, then updates the bar text, row flags, cover and overlay.
     */
    public void playMusic(Item musicRankItem) {
        Bundle bundle = new Bundle();
        bundle.putInt( "intent_type", 1 );
        LaunchUtil util = new LaunchUtil(mCallerActivity);
        String url = "miguhui://pluginmusic";
        IntentUtil.setGoodsItem( bundle, musicRankItem );
        IntentUtil.setUniComponentInfo( bundle, getUniComponentInfo() );
        util.launchBrowser( musicRankItem.name, url, bundle, false );
        PlayLogic.getInstance(mCallerActivity.getApplicationContext()).setMusicPlayEndInter(mMusicPlayEndInter);
        curMusicId=musicRankItem.contentid;
        rank_textView_title.setText(musicRankItem.name);
        rank_textView_intro.setText(musicRankItem.author);
        net_chang_tv.setVisibility(View.GONE);
        // updateListMusic marks the row at curPlayMusicPosition, not musicRankItem, so callers set
        // that index before calling here.
        updateListMusic();
        mongoliaLayerAnimation(true);
    }

    /**
     * 更新是否正在播放音乐列表
     */
    private void updateListMusic() {
        if ( listMusicRankItems != null && listMusicRankItems.size() > 0) {
            for (int i = 0; i < listMusicRankItems.size(); i++) {
                if (i == curPlayMusicPosition) {
                    listMusicRankItems.get(i).isPlayMusic = true;
                }else {
                    listMusicRankItems.get(i).isPlayMusic = false;
                }
            }
            // Example: an icon URL ending in cover.jpg?100x100 loses the suffix and becomes
            // cover.jpg?500x500; a URL without the suffix just gets ?500x500 appended.
            String imageUrl = listMusicRankItems.get(curPlayMusicPosition).iconurl;
            if (imageUrl.endsWith(endWithStr)) {
                imageUrl = imageUrl.substring(0, imageUrl.length() - endWithStr.length());
            }
            imageUrl+="?"+500+"x"+500;
            Utils.displayNetworkImage(rank_music_iv,
                    bigRankMusicImageView,
                    R.drawable.music_player_bg, imageUrl, null);
        }
    }

    /**
     * Registered with UILogic in onActivityCreate; every message, whatever its code, triggers
     * refreshUI.
     */
    @SuppressLint("HandlerLeak")
    Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshUI();
        }
    };

    /**
     * Handles the factory's own message codes and also receives network-change callbacks; code 100
     * reloads the lyrics.
     */
    Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LIST_MUSIC: //更新列表音乐
                    ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
                    break;
                case STOP_MUSIC:
                    PlayLogic.getInstance(mCallerActivity.getApplicationContext()).stop();
                    break;
                case UPDATE_VIEW:
                    updateUI();
                    break;
                case 100:
                    setLyricView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sets the play/pause icon from the player status and schedules a list redraw: 100 ms for
     * buffering and other states, 250 ms while playing; buffering also reloads the lyrics at once.
     */
    private void refreshUI() {
        MusicStauts musicStauts=MusicStauts.getInstance( mCallerActivity.getApplicationContext() );
        switch (musicStauts.getPlayerStatus()) {
            case Buffering:
                mHandler.sendEmptyMessageDelayed(UPDATE_LIST_MUSIC, 100);
                rank_imageView_play.setImageResource(R.drawable.music_player_play);
                mHandler.sendEmptyMessage( 100 );
                break;
            case Playing:
                rank_imageView_play.setImageResource(R.drawable.music_player_pause);
                mHandler.sendEmptyMessageDelayed(UPDATE_LIST_MUSIC, 250);
                break;
            default:
                mHandler.sendEmptyMessageDelayed(UPDATE_LIST_MUSIC, 100);
                rank_imageView_play.setImageResource(R.drawable.music_player_play);
                break;
        }
    }

    /**
     * Posts UPDATE_VIEW and reschedules itself every WAIT_TIME, so it ticks until
     * onActivityDestroy removes it.
     */
    Runnable runnable= new Runnable() {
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

     /**
      * Refreshes title, singer, progress and times only when the player's current track belongs to
      * this chart; otherwise just shows the play icon.
      */
     private void updateUI() {
        try {
            MusicStauts musicStauts=MusicStauts.getInstance( mCallerActivity.getApplicationContext() );
            MusicBean curMusicBean=musicStauts.getCurMusic();
            String listMusicId=curMusicBean!=null ? isListMusicId(curMusicBean.getId()) : "";
            if (curMusicBean!=null && !listMusicId.isEmpty()) {
                isCurListMusic=true;
                rank_textView_title.setText(curMusicBean.getName());
                rank_textView_intro.setText(curMusicBean.getSinger());
                int progress =0;// 普通进度条
                if (musicStauts.getPlayerStatus()==PlayerStatus.Playing
                        || musicStauts.getPlayerStatus()==PlayerStatus.Pausing) {
                    // Elapsed position is read only while playing or pausing; in other states the
                    // bar shows zero.
                    progress=PlayLogic.getInstance(mCallerActivity.getApplicationContext()).getCurPos();
                }
                int maxProgress  = musicStauts.getCurMusic().getDuration();// 普通进度条
                // Example: elapsed 30 of duration 120 gives 30 / 120 * 1000 = 250 on the 0..1000
                // bar; a zero duration gives an infinite ratio, and the int cast clamps it to
                // Integer.MAX_VALUE.
                seekber_palyline.setProgress((int) ((double)progress / (double)maxProgress * 1000));
                seekber_palyline.setMax(1000);
                rank_time_tv.setText(TimeUtil.formatHHMMSS( progress )+"/");
                rank_cout_time_tv.setText(TimeUtil.formatHHMMSS(maxProgress));
            }else {
                rank_imageView_play.setImageResource(R.drawable.music_player_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback from PlayLogic: a finished track advances to the next one, and notification actions
     * map to previous, pause toggle, next, or a resync to musicID.
     */
    MusicPlayEndInter mMusicPlayEndInter=new MusicPlayEndInter() {
        @SuppressLint("NewApi")
        @Override
        public void playMusicEnd() {
            nextMusic();
        }
        @SuppressLint("NewApi")
        @Override
        public void musicNotiChange(String musicID, int action) {
            switch (action) {
                case 1:// 点击上一首
                    preMusic();
                    break;
                case 2:// 点击暂停
                    // The pause toggle applies only when the notification's track belongs to this
                    // chart.
                    if (!musicID.isEmpty()) {
                        if (!isListMusicId( musicID ).isEmpty()) {
                            stopMusic();
                        }
                    }
                    break;
                case 3: // 点击下一首
                    nextMusic();
                    break;
                case 4:
                    // Resyncs the position to the given id and then refreshes the row flags and
                    // cover; if the id is not in the chart, the flags follow the old position.
                    getCurMusicPosition( musicID );
                    updateListMusic();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears the play-end callback and the UILogic handler so the player does not call into this
     * factory after destroy, stops the timer and releases the network listener.
     */
    @Override
    public void onActivityDestroy() {
        PlayLogic.getInstance(mCallerActivity.getApplicationContext()).setMusicPlayEndInter(null);
        if (mHandler != null && runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        if (mNetworkConnectivityListener != null) {
            mNetworkConnectivityListener.unregisterHandler(mHandler);
            mNetworkConnectivityListener.stopListening();
        }
        UILogic.getInstance().setMusicRankHandler(null);
    }

    /**
     * When the player's current track belongs to this chart, pauses it if playing and then sends
     * STOP_MUSIC so the full stop runs 250 ms later on mHandler.
     */
    public void onStopMusic(){
        try {
            MusicStauts musicStauts=MusicStauts.getInstance( mCallerActivity.getApplicationContext() );
            MusicBean curMusicBean=musicStauts.getCurMusic();
            if (curMusicBean!=null) {
                if (listMusicRankItems != null && listMusicRankItems.size()>0) {
                    int i=0;
                    // i counts matches only to test membership; any non-zero count means the track
                    // is in the chart.
                    for (Item item : listMusicRankItems) {
                        if (CompareUtil.compareString(item.contentid, curMusicBean.getId()))
                        {
                            i++;
                        }
                    }
                    if (i != 0) {
                        if (musicStauts.getPlayerStatus()==PlayerStatus.Playing) {
                            PlayLogic.getInstance( mCallerActivity.getApplicationContext() ).playOrPause();
                        }
                        mHandler.sendEmptyMessageDelayed(STOP_MUSIC, 250);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    /**
     * Seeks only on user drags; the 0..1000 bar value is passed straight to jumpToPlay.
     */
    class SeekBarChangeEvent implements android.widget.SeekBar.OnSeekBarChangeListener {
        float progress;
        /**
         * MediaPlayer is fetched once, when the listener is created in initView.
         */
        MediaPlayer mediaPlayer =PlayLogic.getInstance(mCallerActivity.getApplicationContext()).getMediaPlayer();

        @Override
        public void onProgressChanged(SeekBar seekBar, int position,
                boolean fromUser) {
            if (fromUser) {
                PlayLogic.getInstance( mCallerActivity ).jumpToPlay( position );
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
    /**
     * Becomes true after the first Wi-Fi notice and stays true, which switches later
     * mobile-network notices from the banner text to a toast.
     */
    private boolean isAppearToask = false;//用来控制网络是否改变过
}
