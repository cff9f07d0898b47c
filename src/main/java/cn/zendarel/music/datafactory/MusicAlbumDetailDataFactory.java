/*
 * Supplies the rows of a music album detail screen. readItems parses each JSON page into a
 * GetMusicAlbumDetailInfo, merges its songs into the accumulated data, and turns them into an
 * album header row, one row per song and, when appropriate, an end-of-list hint. The inner
 * MusicAlbumDetailHead binds the cover, name, singer and description, and can expand a long
 * description into an overlay that covers the list while list touches are swallowed. Playback goes
 * through MusicUtil, with the merged song list as the queue. A handler registered with UILogic on
 * activity creation, and cleared on destroy, refreshes the list whenever it receives a message.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.GetMusicAlbumDetailInfo;
import cn.zendarel.music.datamodule.MusicAlbumInfo;
import cn.zendarel.music.datamodule.MusicNetInfo;
import cn.zendarel.music.datamodule.MusicOrderFunction;
import cn.zendarel.music.itemdata.MusicAlbumItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.widget.OnDragViewScrollListener;
import elmero.uiframe.widget.ScrollViewGroup;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.ThreadUtil;
import elmero.util.UIUtil;

/**
 * The caller activity must be a ListBrowserActivity, because setup casts it to reach the list view
 * and refreshUI casts it to notify data changes.
 */
public class MusicAlbumDetailDataFactory extends AbstractJsonListDataFactory implements
        OnDragViewScrollListener, View.OnClickListener{

    ListView mListView;

    /**
     * Songs from every page read so far. readItems replaces this on the first page and appends to
     * it on later pages; insertSQL, checkCurMusicList, playMusic and the header's play button all
     * read its items.
     */
    GetMusicAlbumDetailInfo data;

    /**
     * Overlay that shows the full album description; setShirkVisible positions it through
     * initShrink, and the collapse listeners hide it again.
     */
    View shrink_up_lanyout_view;

    /**
     * Page info of the most recently parsed page, returned by getPageInfo.
     */
    PageInfo mPageInfo;

    private AbstractListItemData.OnToggleListener mOnToggleListener;

    ScrollViewGroup mScrollViewGroup;

    TextView mTitleView;

    TextView detail_textview;

    /**
     * Set in onLayout to half the gap between a 50dp bar and the measured title height.
     */
    float mTitleCenterX;

    ImageView album_detial_shrink_bt;

    ImageView play_music_icon;

    View music_detail_linearlayout;

    View intro_view;

    View list_null_data_view;

    View album_detail1_layout;

    View album_detail2_layout;

    /**
     * Rounded-corner image loader built in initData and shared by every song row and the header
     * cover.
     */
    ViewDrawableLoader vdl = null;

    public MusicAlbumDetailDataFactory(Activity callerActivity) {
        super(callerActivity);
        initData(callerActivity);
    }

    /**
     * Same setup as the single-argument constructor, but the raw caches collection is handed to
     * the superclass.
     */
    @SuppressWarnings("rawtypes")
    public MusicAlbumDetailDataFactory(Activity callerActivity, Collection caches) {
        super(callerActivity, caches);
        initData(callerActivity);
    }

    /**
     * Uses mCallerActivity rather than its parameter. Icons are 80dp square: at density 3.0, 3.0 *
     * 160 / 2 = 240 px per side, with corners from round_rect_corner_normal.
     */
    public void initData(Activity callerActivity){
        int iconSize = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 160.0F / 2.0F);
        int cornerRadius = (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);
        vdl=new ViewDrawableLoader(mCallerActivity,new RoundRectDrawableListener(iconSize,iconSize,cornerRadius));
        mOnToggleListener = AbstractListItemData.getDefaultOnToggleListener();
        mListView = ((ListBrowserActivity) mCallerActivity).getListView();
        // Lets the list ignore drags while the description overlay is open; see onTouchListener
        // and isScroll.
        mListView.setOnTouchListener(onTouchListener);
    }

    public AbstractListItemData.OnToggleListener getOnToggleListener() {
        return mOnToggleListener;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        try{
            View ui_top_view=mCallerActivity.findViewById(R.id.ui_top_view);
            ui_top_view.setOnClickListener(this);
            ui_top_view.findViewById(R.id.imagebutton_back).setVisibility(View.VISIBLE);
            ui_top_view.findViewById(R.id.imagebutton_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallerActivity.finish();
                }
            });
            //             添加noData的view
            list_null_data_view = mCallerActivity.findViewById(R.id.list_null_data_view);
            TextView no_WifiDate_tv = (TextView) list_null_data_view.findViewById(R.id.act_list_null_tv);
            // This text appears only when readItems produces no rows and makes list_null_data_view
            // visible.
            no_WifiDate_tv.setText("暂无歌曲信息");
            
            mTitleView = (TextView) ui_top_view.findViewById(R.id.title);
            Intent intent = mCallerActivity.getIntent();
            // Default title, used when there is no intent. If the intent yields an empty title,
            // the check below leaves the layout's own title text in place.
            String title = "音乐";
            if (intent != null) {
                title = IntentUtil.getTitleText(intent);
            }
            if (mTitleView != null && !TextUtils.isEmpty(title)) {
                mTitleView.setText(title);
            }
            detail_textview = (TextView) mCallerActivity.findViewById(R.id.detail_textview);
            shrink_up_lanyout_view = mCallerActivity.findViewById(R.id.shrink_up_lanyout_view);
            shrink_up_lanyout_view.setOnClickListener(this);
            resetListView();
            // From here on, any message UILogic sends to UIHandler refreshes the list;
            // onActivityDestroy clears this registration.
            UILogic.getInstance().setMusicRankHandler(UIHandler);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Ignores the message contents: every message leads to refreshUI.
     */
    Handler UIHandler = new Handler(){

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshUI();
        };

    };
    /**
     * 描述：音乐库顶层，刷新listview状态
     */
    private void refreshUI() {
        // Reads the shared player status. Every branch, including the default, asks the list to
        // redraw, so rows such as play indicators are rebuilt whatever the status is.
        MusicStauts ms = MusicStauts.getInstance(mCallerActivity.getApplicationContext());
        MusicStauts.PlayerStatus status = ms.getPlayerStatus();
        switch (status) {
            case Playing:
                ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
                break;
            case Pausing:
            case IDLE:
                ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
                break;
            default:
                ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
                break;
        }
    }

    /**
     * Opens the description overlay: it is placed at y = point and given height -
     * my_miguhui_item_height as its height. It does nothing when album is null.
     */
    private void initShrink(View shirkbottom, MusicAlbumInfo album,float point,float height ) {
        if (album != null) {
            shirkbottom.setVisibility(View.VISIBLE);
            shirkbottom.setY(point);
            mCallerActivity.getWindowManager().getDefaultDisplay().getHeight();
            int paddingtop = (int) mCallerActivity.getResources().getDimension(R.dimen.my_miguhui_item_height);
            shirkbottom.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (height - paddingtop)));

            TextView pagetextView_intro = (TextView) shirkbottom.findViewById(R.id.pagetextView_intro);
            pagetextView_intro.setText("" + album.description);
            // A large line cap, so the overlay shows the whole description rather than the clipped
            // version in the header.
            pagetextView_intro.setMaxLines(1000);

            ImageView album_detial_shrink_bt = (ImageView) shirkbottom.findViewById(R.id.album_detial_shrink_bt);
            album_detial_shrink_bt.setImageResource(R.drawable.album_detail_shirk_bottom_up);
            // The button and the text collapse the overlay in the same way: scrolling is
            // re-enabled, the header intro and detail text reappear, and the song rows below the
            // header become visible again.
            album_detial_shrink_bt.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    isScroll = true;
                    shrink_up_lanyout_view.setVisibility(View.GONE);
                    mListView.getChildAt(0).findViewById(R.id.intro_view).setVisibility(View.VISIBLE);
                    detail_textview.setVisibility(View.VISIBLE);
                    setVisibleListItem(true);
                }
            });

            pagetextView_intro.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    isScroll = true;
                    shrink_up_lanyout_view.setVisibility(View.GONE);
                    mListView.getChildAt(0).findViewById(R.id.intro_view).setVisibility(View.VISIBLE);
                    detail_textview.setVisibility(View.VISIBLE);
                    setVisibleListItem(true);
                }
            });
        }
    }

    /**
     * Fills a two-line info block. The header's first block and the overlay are labelled album
     * name / singer, and any other block is labelled release time / publisher. The two values go
     * in the same order.
     */
    private void initView(View layout, String album, String singer) {
        TextView grade_level_tv = (TextView) layout.findViewById(R.id.album_detail1_title_tv);
        TextView grade_level = (TextView) layout.findViewById(R.id.album_detail1_title);
        TextView groupby_tv = (TextView) layout.findViewById(R.id.album_detail2_title_tv);
        TextView groupby = (TextView) layout.findViewById(R.id.album_detail2_title);
        if (layout == album_detail1_layout || layout == shrink_up_lanyout_view) {
            grade_level_tv.setText("专辑名称 : ");
            groupby_tv.setText("歌手 : ");
        } else {
            grade_level_tv.setText("发行时间 : ");
            groupby_tv.setText("发行公司 : ");
        }
        grade_level.setText(album);
        groupby.setText(singer);
    }

    /**
     * Styles the activity's android.R.id.list: background colour, the uif_divider drawable, and no
     * divider above footers.
     */
    private void resetListView() {
        ListView list_main = (ListView) mCallerActivity.findViewById(android.R.id.list);
        list_main.setBackgroundColor(0xf4f4f4);
        list_main.setDivider(mCallerActivity.getResources().getDrawable(R.drawable.uif_divider));
        list_main.setFooterDividersEnabled(false);
    }

    /**
     * 描述：读取数据，创建item数据
     * 
     * @param reader
     * @return
     * @throws java.io.IOException
     * @throws UniformErrorException
     */
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException,Exception {

        // Each call parses one page. Every row returned comes from this page only, while this.data
        // keeps the running total across pages.
        final GetMusicAlbumDetailInfo pageData = new GetMusicAlbumDetailInfo();
        reader.readObject(pageData);
        // The first page, a page without page info, or the very first call replaces the stored
        // data. For example, reading page 1 with 20 songs and then page 2 with 20 songs leaves
        // data.items holding 40 songs.
        if (this.data == null || pageData.pageInfo == null || pageData.pageInfo.curPage == 1) {
            this.data = pageData;
        } else if (this.data.items == null) {
            this.data.items = pageData.items;
        } else if (pageData.items != null) {
            this.data.items.addAll(pageData.items);
        }

        mPageInfo = pageData.pageInfo;
        List<AbstractListItemData> results = new ArrayList<AbstractListItemData>();
        // The album header goes in only on page 1, only when detail info exists, and only when
        // that page has at least one song.
        if (mPageInfo != null && pageData.detail != null && mPageInfo.curPage == 1) {
            if (pageData.items != null && pageData.items.size() > 0) {
                MusicAlbumDetailHead header = new MusicAlbumDetailHead(pageData.detail);
                results.add(header);
            }
        }
        if(pageData.items !=null && pageData.items.size()>0){
            for(int i=0;i<pageData.items.size();i++){
                // Songs with a null or empty contentid get no row, but they stay in data.items and
                // so still appear in play queues.
                if(pageData.items.get(i).contentid !=null && !pageData.items.get(i).contentid.equals("")){
                    results.add(new MusicAlbumItemData(mCallerActivity,pageData.items.get(i),vdl,this));
                }
            }
        }
        // The bottom hint is added when the server sends no paging info or reports a single page
        // in total.
        if (pageData.pageInfo == null||(pageData.pageInfo != null&& pageData.pageInfo.totalPage == 1)) {
            results.add(new ListDownToBottomHintItem(mCallerActivity));
        }
        // When nothing was produced, a single null entry is returned and the empty-data view is
        // shown. runOnUiThread keeps that view change on the UI thread whichever thread parses.
        if(results!=null&&results.size()==0){
            results.add(null);
            mCallerActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    list_null_data_view.setVisibility(View.VISIBLE);
                }
            });
        }
        // Wires the share icon only when the page carries share info and the icon exists in the
        // layout, then reveals the icon on the UI thread.
        if (null != pageData.shareinfo) {
            final View vShare = mCallerActivity.findViewById(R.id.shareicon);
            if (vShare != null) {
                // Fills in a default share text from resources when the server sends none.
                if (Utils.isEmpty(pageData.shareinfo.message)) {
                    pageData.shareinfo.message = mCallerActivity.getString(R.string.share_desc);
                }
                    vShare.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MiguEvent.Builder eventBuilder = new MiguEvent.Builder(mCallerActivity);
                            // Records a statistics event with fixed event, page and object ids
                            // before the share dialog opens.
                            eventBuilder.setEvent(3).setPageId(104).setObjectId(6);
                            MiguEvent miguEvent = eventBuilder.build();
                            miguEvent.report();
                            MiguShareUtil.shareContent(mCallerActivity, pageData.shareinfo, "", "music", 4, "");
                        }
                    });
                mCallerActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        vShare.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        return results;
    }

    @Override
    public void onScoll(int scrollheight) {
        AspLog.d(TAG, "scrollheight = " + scrollheight);
    }

    @Override
    public void onLayout(int height) {
        // The reserved height is the laid-out height minus 50dp. For example, 1200 px at density
        // 3.0 gives 1200 - 150 = 1050.
        mScrollViewGroup.setReservedHeight(height - UIUtil.dip2px(mCallerActivity, 50));
        mTitleCenterX = (UIUtil.dip2px(mCallerActivity, 50) - mTitleView.getMeasuredHeight()) / 2.0F;
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    ImageView album_music_small_icon = null;

    public void onClick(View view) {
        int id = view.getId();
    }

    /**
     * Returning true consumes the touch. While isScroll is false the list therefore receives no
     * touches and stays put under the overlay.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return !isScroll;
        }
    };

    /**
     * False only while the description overlay is open: setShirkVisible clears it and the
     * overlay's collapse listeners set it again.
     */
    boolean isScroll = true;

    TextView pagetextView_intro = null;

    /**
     * Starts at child 1, so the first visible child (the header when the list is at the top) is
     * never hidden. Hiding also sets the divider alpha to 0.
     */
    private void setVisibleListItem(boolean visible) {
        for (int i = 1; i < mListView.getChildCount(); i++) {
            if (visible) {
                mListView.getChildAt(i).setVisibility(View.VISIBLE);
                mListView.getDivider().setAlpha(1);
            } else {
                mListView.getChildAt(i).setVisibility(View.INVISIBLE);
                mListView.getDivider().setAlpha(0);
            }
        }
    }

    /**
     * Turns every stored song into a MusicBean, with the support type computed from its three
     * quality flags. The database insert runs on a ThreadUtil worker and only happens when at
     * least one song exists.
     */
    private void insertSQL() {
        final List<MusicBean> listBeans = new ArrayList<MusicBean>();
        if (data != null && data.items != null && data.items.size() > 0) {
            for (MusicNetInfo musicNetInfo : data.items) {
                MusicBean bean = new MusicBean();
                bean.setId(musicNetInfo.contentid);
                bean.setName(musicNetInfo.contentname);
                bean.setSinger(musicNetInfo.singername);
                bean.setPic(musicNetInfo.logourl);
                bean.setOrderUrl(musicNetInfo.orderurl);
                int status = MusicOrderFunction.getInstatnce(mCallerActivity).saveMusicSupportType(
                        musicNetInfo.supportbest,
                        musicNetInfo.support320k,
                        musicNetInfo.supportdoby);
                bean.setSupportType(status);
                listBeans.add(bean);
            }
        }
        if (listBeans.size() > 0) {
            ThreadUtil.queueWork(new Runnable() {
                @Override
                public void run() {
                    PlayLogic.getInstance(mCallerActivity.getApplicationContext()).insertListSql(listBeans);
                }
            });
        }
    }

    /**
     * Counts the stored songs whose contentid matches the current track. With no current track, or
     * no match, the first stored song is played. If the current track is in this album and the
     * player is paused or idle, playback is toggled; while it is playing nothing happens.
     */
    private void checkCurMusicList() {
        int i = 0;
        try {
            MusicStauts ms = MusicStauts.getInstance(mCallerActivity.getApplicationContext());
            MusicBean curMusic = ms.getCurMusic();
            if (curMusic != null) {
                if (data != null && data.items != null && data.items.size() > 0) {
                    for (MusicNetInfo item : data.items) {
                        if (CompareUtil.compareString(item.contentid, curMusic.getId())) {
                            i++;
                        }
                    }
                    if (i == 0) {
                        // Here i is 0, so this always plays the album's first song.
                        playMusic(data.items.get(i));
                    } else {
                        if (ms.getPlayerStatus() == MusicStauts.PlayerStatus.Pausing
                                || ms.getPlayerStatus() == MusicStauts.PlayerStatus.IDLE) {
                            PlayLogic.getInstance(mCallerActivity.getApplicationContext()).playOrPause();
                        }
                    }
                }
            } else {
                if (data != null && data.items != null && data.items.size() > 0) {
                    playMusic(data.items.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：播放音乐
     * 
     * @param musicinfo
     */
    public void playMusic(final MusicNetInfo musicinfo) {
        // Conversion and the play call run on a worker thread. If MusicUtil reports the song as
        // part of the current play list, it is played directly; otherwise the whole stored album
        // is queued in order, starting from this song.
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                Item musicItem = musicNetInfoToItm(musicinfo);
                if(MusicUtil.checkCurMusicList(mCallerActivity, musicItem)){
                    MusicUtil.playMusic(mCallerActivity, musicItem);
                }else{
                    MusicUtil.sequencePlayMusic(mCallerActivity, musicItem, toArrayItems(data.items));
                }
            }
        });
    }
    
    /**
     * 描述：将MusicNetInfo转化为Item
     * 
     * @param musicinfos
     * @return
     */
    private Item[] toArrayItems(final List<MusicNetInfo> musicinfos) {
        // The result has the same length and order as the list. The list must not be null, since
        // its size is read first.
        Item[] musicItems = new Item[musicinfos.size()];
        for (int i = 0; i < musicinfos.size(); i++) {
            musicItems[i] = musicNetInfoToItm(musicinfos.get(i));
        }
        return musicItems;
    }
    
    /**
     * 描述：MusicNetINfo to Item
     * 
     * @param musicinfo
     * @return
     */
    private Item musicNetInfoToItm(final MusicNetInfo musicinfo) {
        // Copies only the name, id, singer, order URL and the three quality flags; every other
        // Item field is left at its default.
        Item item = new Item();
        item.name = musicinfo.contentname;
        item.contentid = musicinfo.contentid;
        item.author = musicinfo.singername;
        item.orderurl = musicinfo.orderurl;
        item.supportbest = musicinfo.supportbest;
        item.support320k = musicinfo.support320k;
        item.supportdoby = musicinfo.supportdoby;
        return item;
    }

    /**
     * 描述：按给定文字、字号和最大宽度测量TextView的高度
     */
    public int measureTextViewHeight(TextView mTextView, String value,
            int initSize, int width) {
        // Changes the TextView's text and size as a side effect. The width is capped at the given
        // value and the height is unspecified, so the result is the wrapped height of the text in
        // pixels.
        mTextView.setText(value);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, initSize);
        mTextView.measure(View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        return mTextView.getMeasuredHeight();
    }
    /**
     * Pixel size of sp_14, set by the header constructor and used to estimate how many lines the
     * description takes.
     */
    private int fontSize=0;
    /**
     * The album header row. Each bind repoints the outer view fields at this row's views, which
     * the overlay and click logic then use.
     */
    public class MusicAlbumDetailHead extends AbstractListItemData implements View.OnClickListener {
        MusicAlbumInfo album;
        boolean isShrink = false;
        int count;

        public MusicAlbumDetailHead(MusicAlbumInfo album) {
            super();
            this.album = album;
            fontSize = (int) mCallerActivity.getResources().getDimension(R.dimen.sp_14);
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            // Inflates a fresh view on every call and binds it at once; no convertView is reused.
            View view = LayoutInflater.from(mCallerActivity)
                    .inflate(R.layout.migu_act_item_musicintroinfo, parent, false);
            updateView(view, position, parent);
            return view;
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent) {
            // These outer fields always refer to the most recently bound header view.
            play_music_icon = ((ImageView) view.findViewById(R.id.play_music_icon));
            play_music_icon.setOnClickListener(this);
            music_detail_linearlayout = view.findViewById(R.id.music_detail_linearlayout);
            album_detial_shrink_bt = ((ImageView) view.findViewById(R.id.album_detial_shrink_bt));
            album_detial_shrink_bt.setOnClickListener(this);
            intro_view = view.findViewById(R.id.intro_view);
            album_music_small_icon = ((ImageView) view.findViewById(R.id.album_music_small_icon));
            pagetextView_intro = ((TextView) view.findViewById(R.id.pagetextView_intro));
            pagetextView_intro.setText("");
            pagetextView_intro.setOnClickListener(this);
            
            album_detail1_layout = view.findViewById(R.id.album_detail1_layout);// 专辑名称、歌手
            album_detail2_layout = view.findViewById(R.id.album_detail2_layout);// 发行时间、发行公司
            // Only the album name and singer block is shown; the release time and publisher block
            // stays hidden.
            album_detail2_layout.setVisibility(View.GONE);
            // Clears the labels first, and initData then fills them with the real album name and
            // singer.
            initView(album_detail1_layout, "", "");
            initData();

        }

        private void initData() {
            // Shown when the album has no description, and measured like any other intro text.
            String intro = "暂无";
            if (!TextUtils.isEmpty(album.description)) {
                intro = album.description;
            }
            int introLine=0;
            int screenW = mCallerActivity.getWindowManager().getDefaultDisplay().getWidth();
            int paddingW = (int)mCallerActivity.getResources().getDimension(R.dimen.my_miguhui_item_height)
                    +(int)mCallerActivity.getResources().getDimension(R.dimen.item_right_padding);
            introLine = measureTextViewHeight(pagetextView_intro, intro, fontSize, screenW);
            // Estimates the line count as measured height divided by font size. For example, a 170
            // px height with a 42 px font gives 4 lines, which is more than 2, so the expand
            // button is shown.
            int tvLine=introLine/fontSize;
            AspLog.d("LOG", "introLine:"+introLine+",fontSize:"+fontSize+",tvLine:"+tvLine);
            if (tvLine != 0 && tvLine > 2 ) {
                album_detial_shrink_bt.setVisibility(View.VISIBLE);
                isShrink = true;
            } else if(tvLine == 2){
                // For exactly two lines, integer division estimates how many characters fit. For
                // example, with screenW 1080, paddingW 200 and a 42 px font, 880 / 42 = 20 per
                // line, times 2 is 40, so an intro of 40 or more characters can be expanded.
                int count = (int) Math.ceil((screenW-paddingW) / fontSize* tvLine);
                if(intro.length() >= count){
                    isShrink = true;
                    album_detial_shrink_bt.setVisibility(View.VISIBLE);
                }else{
                    album_detial_shrink_bt.setVisibility(View.GONE);
                    isShrink = false;
                }
            }else{
                album_detial_shrink_bt.setVisibility(View.GONE);
                isShrink = false;
            }
            initView(album_detail1_layout, album.contentname + "", album.singername + "");
            String cover=album.logourl;
            // Skips the network load when the icon already shows this cover URL, which avoids
            // reloading it on every rebind.
            if (album_music_small_icon != null && cover != null
                    && !ViewDrawableLoader.isMyViewBitmap(album_music_small_icon, cover)) {
                Utils.displayNetworkImage(album_music_small_icon,
                                vdl,
                                R.drawable.default_214x214,
                                cover,
                                null);
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                // Plays the album in order from its first stored song, with the whole stored list
                // as the queue. Nothing happens when the list is empty.
                case R.id.play_music_icon:
                  //播放音乐
                    Item[] musicItems=toArrayItems(data.items);
                    if(musicItems.length>0){
                        MusicUtil.sequencePlayMusic(mCallerActivity, musicItems[0], musicItems);
                    }

                    break;
                case R.id.album_detial_shrink_bt:
                    setShirkVisible();
                    break;
                case R.id.pagetextView_intro:
                    setShirkVisible();
                    break;
            }
        }

        /**
         * Opens the overlay only for a non-empty description judged long enough by initData. For
         * example, if the screen height is 1920, the header bottom 900 and the intro height 200,
         * the overlay starts at y = 700 with a requested height of 1920 - 900 + 200 = 1220 before
         * initShrink subtracts the item height.
         */
        private void setShirkVisible() {
            if (!TextUtils.isEmpty(album.description) && isShrink) {
                if (mListView != null) {
                    if (mListView.getChildCount() > 0) {
                        // Locks list scrolling first, so the rows hidden behind the overlay cannot
                        // be dragged back into view.
                        isScroll = false;
                        int height = mListView.getChildAt(0).getBottom();
                        View shirk_view = mListView.getChildAt(0).findViewById(R.id.intro_view);
                        int introHeight = shirk_view.getHeight();
                        int paddingtop = mCallerActivity.getWindowManager().getDefaultDisplay()
                                .getHeight();
                        int measureHeight = paddingtop - height + introHeight;
                        AspLog.d("LOG", "height:" + height +",introHeight:"+ introHeight);
                        initShrink(shrink_up_lanyout_view, album, height - introHeight, measureHeight);
                        // The header's own intro and the detail text are hidden, so only the
                        // overlay copy of the description is visible.
                        mListView.getChildAt(0).findViewById(R.id.intro_view)
                                .setVisibility(View.INVISIBLE);
                        detail_textview.setVisibility(View.INVISIBLE);
                        setVisibleListItem(false);
                    }
                }

            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Unregisters UIHandler, so later UILogic messages no longer reach this factory.
        UILogic.getInstance().setMusicRankHandler(null);

    }

}
