/*
 * Backs a song-list detail screen built from one JSON response. readItems turns it into a head
 * item, an interaction bar, a play-all item, one row per song with a non-empty content id, and
 * then either a bottom spacer or an empty-list placeholder. It also keeps the parsed songs in
 * `items`. onActivityCreate must run first: it looks up views, reads the list id from the intent's
 * "url" extra, and registers for player updates and download progress. onActivityDestroy removes
 * those registrations. Scrolling fades the title bar and shows a floating praise/collect/cache bar
 * whose clicks go to the interaction item. Callbacks from SongListUtils and the download receiver
 * remove deleted songs, recompute the head cover and mark finished downloads on matching rows.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.UniversalInteractionItem;
import cn.zendarel.miguhui.widget.UniversalInteractionItemBean;
import cn.zendarel.music.datamodule.MusicNetInfo;
import cn.zendarel.music.datamodule.MusicPlayListDetailInfo;
import cn.zendarel.music.datamodule.SongListDataResportInfo;
import cn.zendarel.music.datamodule.SongMenuData;
import cn.zendarel.music.inter.SongListResportInterFace;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.music.itemdata.MusicPlayListDetailHeadItem;
import cn.zendarel.music.itemdata.MusicPlayListDetailListItem;
import cn.zendarel.music.itemdata.NoSongListItemData;
import cn.zendarel.music.itemdata.SequencePlayMusicItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.music.util.Blur;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.CompareUtil;
import elmero.util.ThreadUtil;

/***
 * 用户歌单详情
 * 
 */
public class MusicPlayListDetailDataFactory extends AbstractJsonListDataFactory
        implements View.OnClickListener,SongListResportInterFace,SongListUtils.SongMenuDataEditChangeListener,DownloadProgressStdReceiver.UpdateProgressListener {
    /**
     * Floating bar with praise, collect and cache controls, shown once the header has scrolled
     * under the title bar; its children are looked up in initFloatView.
     */
    View float_top_view;
    ImageView praise_image, collect_iv, cacheimage;
    TextView collect_tv, praise_tv, cache_tv, button_line_tv;
    View ll_praise, collect_image_view, viewLine, view_line_first, cache;
    /**
     * Spacer placed right after the interaction item in readItems; created in initView.
     */
    SpaceItem spaceItem;
    ImageButton imagebutton_back, imagebutton_edit,shareicon;
    TextView title;
    ListView mListView;
    /**
     * Added after the last song row only when the list has songs; removeItemsData takes it out
     * again when the last song is removed.
     */
    AbstractListItemData musicFloatBottomSpaceItem;

    /**
     * Value of the "contentid" query parameter of the launch URL; used to filter SongMenuData
     * change events and as the shared content id.
     */
    String contentId;
    SongListUtils mSongListUtils;
     /**
      * Songs from the last response, as a mutable list; null until readItems finds songs.
      * removeItemsData shrinks it, and downloadClick, itemClick and updateHeadImageUrl read it.
      */
     List<Item> items ;
    ImageView titlebar_bg;
    UniversalInteractionItemBean mItemDetailBean;

    /**
     * Play-all row; its item array is reset from `items` whenever songs are removed.
     */
    SequencePlayMusicItem sqPlayMusicItem;
    //加载数据
    MusicPlayListDetailInfo musicPlayListDetailInfo;
    /**
     * Head item rebuilt on each readItems; its cover URL is the value updateHeadImageUrl compares
     * against.
     */
    MusicPlayListDetailHeadItem musicPlayListDetailHeadItem;
    /**
     * Interaction bar built in initData; the floating bar forwards its praise, collect and cache
     * clicks here.
     */
    UniversalInteractionItem musicPlayListDetailInteraction;

    private DownloadProgressStdReceiver mDownloadProgressReceiver = null;
    /**
     * Registered with UILogic in onActivityCreate and removed in onActivityDestroy; every message,
     * whatever it holds, only triggers refreshUI. The no-argument Handler binds to the looper of
     * the thread that creates the factory.
     */
    Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshUI();
        }
    };
	
    public MusicPlayListDetailDataFactory(Activity activity) {
        super(activity);
        init();
    }

    public MusicPlayListDetailDataFactory(Activity activity, Collection<AbstractListItemData> c) {
        super(activity, c);
        init();
    }
    /**
     * Empty; both constructors call it.
     */
    private void init() {
    }

    /**
     * All view lookups happen here, so fields such as praise_tv, collect_iv and title stay null
     * until this runs. The download receiver is registered last and unregistered in
     * onActivityDestroy.
     */
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        initFloatView();
        initData();
        initView();
        UILogic.getInstance().addHandler(UIHandler);
        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
    }

	private void initView() {
		// Spacer of height 10 drawn in the line background colour.
		spaceItem=new SpaceItem(mCallerActivity, null, 10,false);
		spaceItem.setBackgroudColor(mCallerActivity.getResources().getColor(R.color.line_bg_color));
        mListView = (ListView) mCallerActivity.findViewById(android.R.id.list);
        // The list view is the only lookup here with a null check; every other view below must
        // exist in the layout.
        if(mListView!=null){
            mListView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
            mListView.setVerticalScrollBarEnabled(false);
        }
        title = (TextView) mCallerActivity.findViewById(R.id.title);
        // Stays hidden until setTitleViewState fills in the list name.
        title.setVisibility(View.GONE);
        title.setTextColor(0xffffffff);
        
        imagebutton_back = (ImageButton) mCallerActivity.findViewById(R.id.imagebutton_back);
        imagebutton_back.setOnClickListener(this);
        imagebutton_edit = (ImageButton) mCallerActivity.findViewById(R.id.imagebutton_edit);
        // Stays hidden until setTitleViewState sees that the list belongs to the user.
        imagebutton_edit.setVisibility(View.GONE);
        imagebutton_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                LaunchUtil laun = new LaunchUtil(mCallerActivity);
                Bundle bundle = new Bundle();
                // Copies this page's component info into the bundle before the edit page is
                // launched.
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                laun.launchBrowser("编辑歌单详情", "miguhui://editsongmenu", bundle, true);
				
			}
		});
        titlebar_bg = (ImageView) mCallerActivity.findViewById(R.id.titlebar_bg);
        // White backdrop whose alpha setTitleViewAlpha drives; at alpha 0 the header image shows
        // through.
        titlebar_bg.setBackgroundColor(Color.WHITE);
        
        button_line_tv = (TextView) mCallerActivity.findViewById(R.id.button_line_tv);
        shareicon = (ImageButton) mCallerActivity.findViewById(R.id.shareicon);
        shareicon.setVisibility(View.VISIBLE);
        shareicon.setOnClickListener(this);
	}
	
    /**
     * Requires the launch intent to carry extras; a missing "url" key falls back to an empty
     * string before parsing.
     */
    private void initData(){
        Intent intent = mCallerActivity.getIntent();
        Bundle extra = intent.getExtras();
        String urlString = extra.getString("url", "");
        Uri uri = Uri.parse(urlString);
        contentId=Utils.getQueryParameter(uri, "contentid");
        
        mSongListUtils=SongListUtils.getInstance(this);
        mSongListUtils.registerSongMenuDataEditChangeListener(this);
        
        mItemDetailBean=new UniversalInteractionItemBean();
        mItemDetailBean.contentId=contentId;
        mItemDetailBean.isNeedDispalyPraiseIcon=true;
        mItemDetailBean.isNeedDisplayCollectIcon=true;
        mItemDetailBean.isNeedDisplayDownloadIcon=true;
        // itemType 11 and collectType "songmenu" match the values onClick passes to the share
        // call.
        mItemDetailBean.itemType=11;//songmenu
        mItemDetailBean.collectType="songmenu";
        musicPlayListDetailInteraction=new UniversalInteractionItem(mCallerActivity, mItemDetailBean);
        musicPlayListDetailInteraction.setPageFactory(this);
    }

    /**
     * Reports a page-stay event using the base class's resume and pause times; the object id is
     * set only when a content id has been loaded.
     */
    @Override
	public void onActivityPause() {
		super.onActivityPause();
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
                .setTarget(106)
                .setEvent(4)
                .setStartTime(__act_resume_time)
                .setEndTime(__act_pause_time);
        if (musicPlayListDetailInfo != null && musicPlayListDetailInfo.info != null 
                && !TextUtils.isEmpty(musicPlayListDetailInfo.info.contentid)) {
            builder.setObject(musicPlayListDetailInfo.info.contentid);
        }
        MiguEvent event = builder.build();
        event.report();
    }
    public void sendFloatWindownState(String sendstr) {
        Intent canclefloatwindow = new Intent();
        canclefloatwindow.setAction(sendstr);
        mCallerActivity.sendBroadcast(canclefloatwindow);
    }

    private void initFloatView() {
        float_top_view = mCallerActivity.findViewById(R.id.float_top_view);
        viewLine = mCallerActivity.findViewById(R.id.view_line);
        view_line_first = float_top_view.findViewById(R.id.view_line_first);
        // The first divider inside the floating bar is always hidden on this screen.
        view_line_first.setVisibility(View.GONE);
        praise_image = (ImageView) float_top_view.findViewById(R.id.praise_image);
        ll_praise = float_top_view.findViewById(R.id.ll_praise);
        ll_praise.setOnClickListener(this);
        praise_tv = (TextView) float_top_view.findViewById(R.id.praise_text);
        praise_image.setImageResource(R.drawable.ic_praise);
        collect_iv = (ImageView) float_top_view.findViewById(R.id.collect_iv);
        collect_image_view = float_top_view.findViewById(R.id.collect_image_view);
        collect_image_view.setOnClickListener(this);
        collect_tv = (TextView) float_top_view.findViewById(R.id.collect_tv);
        collect_iv.setImageResource(R.drawable.ic_collection);

        cacheimage = (ImageView) float_top_view.findViewById(R.id.cacheimage);
        cache_tv = (TextView) float_top_view.findViewById(R.id.cachetext);
        cache = float_top_view.findViewById(R.id.cache);
        cache.setOnClickListener(this);
    }

    public void updateCollectState(boolean iscollectState) {
        // Switches icon and label together between the collected and not-collected looks.
        collect_iv.setImageResource(iscollectState ? R.drawable.ic_collect_select: R.drawable.ic_collection);
        collect_tv.setText(iscollectState ? "已收藏" : "收藏");
    }

    public void updateZambiaState(boolean isZambiaState, long count) {
        praise_image.setImageResource(isZambiaState ? R.drawable.ic_praise_select: R.drawable.ic_praise);
        // Shows the count when non-zero, otherwise the default label; for example, a count of 12
        // shows "12".
        praise_tv.setText(count != 0 ? count + "" : "赞");
    }

    /**
     * Redraws the whole list on every player update; the cast requires the host activity to be a
     * ListBrowserActivity.
     */
    private void refreshUI() {
        MusicStauts mMusicStauts = MusicStauts.getInstance(mCallerActivity.getApplicationContext());
        switch (mMusicStauts.getPlayerStatus()) {
        case Playing:
            ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
            break;
        default:
            ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

	/**
	 * When any row other than the header is first, the bar is fully opaque and the floating bar
	 * shows. Otherwise alpha is the header's scroll offset over titlerange, the header height
	 * minus the title bar height. Example: header 600, title bar 120, so titlerange is 480; header
	 * y of -239 gives top -238 and alpha 238/480 ≈ 0.50.
	 */
	@Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
    	mCallerActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
	            View cm = mListView.getChildAt(0);
	            if (firstVisibleItem != 0) {
	                setTitleViewAlpha(1.0f);
	                float_top_view.setVisibility(View.VISIBLE);
	                viewLine.setVisibility(View.VISIBLE);
	                button_line_tv.setVisibility(View.VISIBLE);
	            } else {
		            // With no laid-out child, nothing changes on this callback.
		            if (cm != null) { 
	                    float titlerange = cm.getHeight() - titlebar_bg.getHeight();
	                    float top = cm.getY();
	                    // The +1 means the header must scroll one pixel past titlerange before the
	                    // floating bar appears: y -480 gives 479 < 480, while y -481 gives 480. If
	                    // the header is no taller than the title bar, titlerange is zero or less
	                    // and the bar always shows.
	                    top = top + 1;
		                if (Math.abs(top) >= titlerange) {
		                	setTitleViewAlpha(1.0f);
		    				float_top_view.setVisibility(View.VISIBLE);
		    				button_line_tv.setVisibility(View.VISIBLE);
		    				viewLine.setVisibility(View.VISIBLE);
		                 } else {
		                	 float_top_view.setVisibility(View.GONE);
		                	 button_line_tv.setVisibility(View.GONE);
		                	 viewLine.setVisibility(View.GONE);
		              	     float top_value=Math.abs(top/titlerange);
		                	 setTitleViewAlpha(top_value);
		                 }
		            }
	            }
		   }});    
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
    /**
     * Clamps the value to [0, 1]. From 0.5 up it uses dark icons and black title text; below 0.5
     * it uses light icons and white text. The share icon takes its disabled variant whenever
     * songmenuStatus is non-zero.
     */
    public void setTitleViewAlpha(float titlealpha){
		if(titlealpha >= 1.0F){
			titlealpha = 1.0F;
		}else if(titlealpha <= 0.0F){
			titlealpha = 0.0f;
		}
		
        if (titlealpha >= 0.5) {
        	imagebutton_back.setImageResource(R.drawable.back);
        	imagebutton_edit.setImageResource(R.drawable.music_playlist_detail_edit_out_icon);
        	title.setTextColor(Color.BLACK);
        	shareicon.setImageResource(songmenuStatus==0? R.drawable.uif_title_share_icon:R.drawable.ic_share_pink_disable);
        } else {
        	imagebutton_back.setImageResource(R.drawable.ic_player_back);
        	imagebutton_edit.setImageResource(R.drawable.music_playlist_detail_edit_icon);
        	title.setTextColor(Color.WHITE);
        	shareicon.setImageResource(songmenuStatus==0?R.drawable.music_mian_shar_icon:R.drawable.ic_share_white_disable);
        }
        titlebar_bg.setAlpha(titlealpha);
    }
	/**
	 * Status from the last setTitleViewState; 0 enables sharing, and any other value disables the
	 * share button and selects the disabled share icons.
	 */
	int songmenuStatus=0;
	 /**
	  * Posted to the UI thread because readItems and onSongMenuDataChange both call it. A null
	  * name is shown as the text "null" because of the string concatenation.
	  */
	 private void setTitleViewState(final SongMenuData songMenuData) {
        mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				title.setVisibility(View.VISIBLE);
				title.setText(songMenuData.contentname+"");
				if(songMenuData.ismine==true){
					imagebutton_edit.setVisibility(View.VISIBLE);
				}else{
					imagebutton_edit.setVisibility(View.GONE);
				}
				songmenuStatus=songMenuData.status;	
				// Always picks the light share icon variant; the next setTitleViewAlpha call
				// switches it to match the current alpha.
				shareicon.setImageResource(songMenuData.status==0?R.drawable.music_mian_shar_icon:R.drawable.ic_share_white_disable);
				shareicon.setEnabled(songMenuData.status==0?true:false);
			}
		});
	}

	/**
	 * Skipped once the activity is finishing; otherwise the bitmap becomes the title bar
	 * background on the UI thread.
	 */
	public void updateTitleViewBg(final Bitmap bitmap) {
		if(!mCallerActivity.isFinishing()){
	        mCallerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
	                titlebar_bg.setBackgroundDrawable(drawable);
				}
			});
		}
	}

    /**
     * Returns the top-left quarter of a BitmapDrawable's bitmap, for example 400×300 from an
     * 800×600 image; a null drawable gives null, and any other drawable type fails the cast.
     */
    private  Bitmap setResizeBitmap(Drawable drawable){
        Bitmap bitmap = null;
        if (drawable == null) {
            return bitmap;
        }
        Bitmap fullBitmap = ((BitmapDrawable) drawable).getBitmap();
         return Bitmap.createBitmap(fullBitmap, 0, 0, fullBitmap.getWidth() / 2, fullBitmap.getHeight() / 2);
	}
    /**
     * Blurs with radius 25 on a ThreadUtil worker and hands the result to updateTitleViewBg. The
     * finishing check is repeated inside the task because the activity can finish while the task
     * waits in the queue; a null bitmap does nothing.
     */
    private void blurEffect(final Bitmap bm) {
        if (bm != null) {
            ThreadUtil.queueWork(new Runnable() {

				@Override
				public void run() {
					if (!mCallerActivity.isFinishing()) {
						Bitmap bit = Blur.fastblur(mCallerActivity, bm,25);
						updateTitleViewBg(bit);
					}
				}
            });
        }
    }

    /**
     * Undoes the registrations made in onActivityCreate and initData before the base teardown
     * runs.
     */
    @Override
    public void onActivityDestroy() {
        UILogic.getInstance().removeHandler(UIHandler);
        SongListUtils.getInstance().removeSongMenuDataEditChangeListener(this);
        if (musicPlayListDetailHeadItem != null) {
        	musicPlayListDetailHeadItem.onGetFailure();
        }
        SongListUtils.getInstance().removeSongListResportInterface(this);
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        super.onActivityDestroy();
    }

    /**
     * Parse errors are caught and printed, so a bad body keeps whatever fields were read before
     * the error. When info is null the returned list is empty and no view state changes.
     */
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {
        musicPlayListDetailInfo = new MusicPlayListDetailInfo();
        List<AbstractListItemData> listAbstractListItemDatas = new ArrayList<AbstractListItemData>();
        try {
            reader.readObject(musicPlayListDetailInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (musicPlayListDetailInfo.info != null) {
            // Fills in a zero total from the song array, so 0 with seven songs becomes 7.
            if (musicPlayListDetailInfo.info.totalcount==0 &&
            		musicPlayListDetailInfo.items!=null && musicPlayListDetailInfo.items.length>0 ){
            	musicPlayListDetailInfo.info.totalcount=musicPlayListDetailInfo.items.length;
            }
            SongListUtils.getInstance().saveSongMenuData(musicPlayListDetailInfo.info);
            // An empty cover falls back to the first song with a non-empty icon URL, or "" if
            // there is none.
            if (TextUtils.isEmpty(musicPlayListDetailInfo.info.logourl)) {
            	musicPlayListDetailInfo.info.logourl = getItemIconUrl(MusicUtil
                        .songDataToItem(musicPlayListDetailInfo.items)); 
            }
            musicPlayListDetailHeadItem = new MusicPlayListDetailHeadItem(mCallerActivity,musicPlayListDetailInfo.info);
            musicPlayListDetailHeadItem.setHeadCoverUrl(musicPlayListDetailInfo.info.logourl);
            listAbstractListItemDatas.add(musicPlayListDetailHeadItem);
            setTitleViewState(musicPlayListDetailInfo.info);

            musicPlayListDetailInteraction.isMine(musicPlayListDetailInfo.info.ismine);
            musicPlayListDetailInteraction.setPraiseCount((int)musicPlayListDetailInfo.info.upcount);
            if(musicPlayListDetailInfo.items==null || musicPlayListDetailInfo.items.length<=0){
            	musicPlayListDetailInteraction.isListEmpty(true);
            }

            // Floating bar updates are posted to the UI thread. For the user's own list, collect
            // is greyed out and disabled, and an empty list also disables the cache control.
            mCallerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    praise_tv.setText((int)musicPlayListDetailInfo.info.upcount != 0 ? "" + (int)musicPlayListDetailInfo.info.upcount
                            : "赞");
                    if (musicPlayListDetailInfo.info.ismine == true) {
                        collect_iv.setImageResource(R.drawable.ic_collection_disable);
                        collect_tv.setText("收藏");
                        collect_tv.setTextColor(mCallerActivity.getResources().getColor(R.color.playlistmusic_no_play_color));
                        collect_image_view.setEnabled(false);
                    }
                    if(musicPlayListDetailInfo.items==null || musicPlayListDetailInfo.items.length<=0){
                    	setDownloadState(false);
                    }
				}
			});
            listAbstractListItemDatas.add(musicPlayListDetailInteraction);
            listAbstractListItemDatas.add(spaceItem);
            if (musicPlayListDetailInfo.items != null	&& musicPlayListDetailInfo.items.length > 0) {
                Item[] songItems = MusicUtil.songDataToItem(musicPlayListDetailInfo.items);
                items =  MusicUtil.arrayToList(songItems);
                sqPlayMusicItem = new SequencePlayMusicItem(mCallerActivity,songItems);
                sqPlayMusicItem.setPlayListId(musicPlayListDetailInfo.info.contentid);
                sqPlayMusicItem.setAddToMusicSongListState(true, musicPlayListDetailInfo.info.ismine);
                sqPlayMusicItem.setTitleName(musicPlayListDetailInfo.info.contentname);
                sqPlayMusicItem.setSongMenuData(musicPlayListDetailInfo.info);
                listAbstractListItemDatas.add(sqPlayMusicItem);
                // i counts only rows actually added; the divider is hidden on the row where that
                // count equals the response's song count minus one, for example the fifth row of
                // five songs.
                int i = 0;
                for (Item item : items) {
                    if (!TextUtils.isEmpty(item.contentid)) {
                        MusicPlayListDetailListItem musicItem = new MusicPlayListDetailListItem(mCallerActivity, item);
                        musicItem.setAbsDataFactory(this);
                        musicItem.setIsmine(musicPlayListDetailInfo.info.ismine);
                        listAbstractListItemDatas.add(musicItem);
                        if (i == musicPlayListDetailInfo.items.length - 1) {
                            musicItem.isVisibleLine(false);
                        }
                        i++;
                    }
                }

                musicFloatBottomSpaceItem = new MusicFloatBottomItem()
                        .getMusicFloatBottomItem(mCallerActivity);
                listAbstractListItemDatas.add(musicFloatBottomSpaceItem);
            }else{
            	listAbstractListItemDatas.add(new NoSongListItemData(mCallerActivity));
            }
        }
        return listAbstractListItemDatas;
    }
    
    /**
     * Gives the cache control the no-download icon and grey text regardless of the flag; only the
     * enabled state follows the argument, and both callers here pass false.
     */
    private void setDownloadState(boolean istrue){
	        cacheimage.setImageResource(R.drawable.nodown);
		    cache.setEnabled(istrue);
	        cache_tv.setTextColor(0xffc4c4c4);
    }

    /**
     * Returns the first non-empty icon URL in array order; a null or empty array, or one with no
     * usable icon, gives "".
     */
    private String getItemIconUrl(Item[] items) {
        String iconurl = "";
        if (items == null || items.length == 0) {
            return iconurl;
        }
        for (Item item : items) {
            if (item != null && !TextUtils.isEmpty(item.iconurl)) {
                return item.iconurl;
            }
        }
        return iconurl;
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }

    /**
     * Copies `items` into a fresh ArrayList, the type the download screen's launch intent takes;
     * does nothing when no songs are loaded.
     */
    public void downloadClick(){
		if(items!=null&&items.size()>0){
			List<Item> receivedItems=new ArrayList<Item>();
			for(Item item:items){
				receivedItems.add(item);
			}
            Intent intent = MusicPlayListDetailDowloadFactory.getLaunchIntent(
        		mCallerActivity, (ArrayList<Item>) receivedItems, musicPlayListDetailInfo.info.contentname);
                mCallerActivity.startActivity(intent);
		}
    }

    /**
     * Starts sequential playback at curItem over the current song array on a ThreadUtil worker,
     * not on the caller's thread.
     */
    public void itemClick(final Item curItem) {
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                MusicUtil.sequencePlayMusic(mCallerActivity, curItem, MusicUtil.listToArray(items));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Floating bar clicks pass the same view on to the interaction item, which tells them
        // apart by the view itself.
        switch (v.getId()) {
        case R.id.imagebutton_back:
            mCallerActivity.finish();
            break;
        case R.id.shareicon:
            // Requires the host activity to be a FrameActivityGroup; the share icon, title and
            // link all come from it, with type values matching the bean built in initData.
            FrameActivityGroup activity = (FrameActivityGroup) mCallerActivity;
            ShareInfo shareinfo = new ShareInfo();
            shareinfo.iconurl = activity.getShareIconUrl();
            shareinfo.title = activity.getShareMsg();
            shareinfo.shareurl = activity.getShareJumpUrl();
            MiguShareUtil.shareContent(mCallerActivity, shareinfo, contentId, "songmenu", 11, "");
            break;
			
		case R.id.collect_image_view:
			if(musicPlayListDetailInteraction!=null){
				musicPlayListDetailInteraction.onClick(v);
			}
			break;
		case R.id.ll_praise:
			if(musicPlayListDetailInteraction!=null){
				musicPlayListDetailInteraction.onClick(v);
			}
			break;
        case R.id.cache:
        	if(musicPlayListDetailInteraction!=null){
        		musicPlayListDetailInteraction.onClick(v);
        	}
            break;
        default:
            break;
        }
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Only result code 100 with an "item" extra is handled; the returned song's content id
	    // goes to SongListUtils for this list, with operation argument 1.
	    if (resultCode == 100 && data != null) {
			Item item = data.getParcelableExtra("item");
			if(item!=null && mSongListUtils!=null){
				mSongListUtils.AddOrDelToMusicSongList(mCallerActivity, musicPlayListDetailInfo.info,1,item.contentid, "");
			}
	    }  
	}
	
	
	/**
	 * Among the song-list report callbacks, only addMusicToSongListResport acts; creation,
	 * deletion and edit reports are ignored here.
	 */
	@Override
	public void createSongListResport(SongListDataResportInfo data) {
	}
	@Override
	public void delUserSongListResport(SongListDataResportInfo data) {
	}
	/**
	 * Acts only on successful reports (code 0, transmissiontype 1) for this list's content id.
	 * songs is a comma-separated id list, e.g. "a,b" gives two ids. Rows leave the adapter before
	 * `items` is pruned, and the cover is recomputed last because it compares the original song
	 * array against the pruned list.
	 */
	@Override
	public void addMusicToSongListResport(SongListDataResportInfo data) {
		if(musicPlayListDetailInfo!=null && musicPlayListDetailInfo.info!=null && data!=null && 
				data.innerext!=null && data.innerext.data!=null && !mCallerActivity.isFinishing()){
			if(CompareUtil.compareString(musicPlayListDetailInfo.info.contentid, data.innerext.data.contentid)){
				if(data.code==0 && data.innerext.transmissiontype==1 ){
					String[] removeItems=spliteSongsId(data.innerext.songs);
					remoItemView(removeItems);
					removeItemsData(removeItems);
					updateHeadImageUrl();
				}
			}
		}
	}
		
	/**
	 * Changes the cover only when it equals the logo of some song in the original response and no
	 * remaining song has that icon. Example: the cover is song A's logo, A is removed and B
	 * remains with icon X, so the cover becomes X; listeners are then notified through
	 * SongListUtils.
	 */
	private void updateHeadImageUrl() {
		if(musicPlayListDetailInfo!=null && musicPlayListDetailInfo.info!=null
				&& musicPlayListDetailHeadItem!=null){
			String logourl=musicPlayListDetailHeadItem.getHeadCoverUrl();
			if(!TextUtils.isEmpty(logourl)){
				// With songs remaining, the cover is recomputed as below; with none left, the head
				// cover and info.logourl are cleared and listeners are notified.
				if(items!=null && items.size()>0 ){
					//***check if any data remove***//
					boolean isremove=false;
					// musicPlayListDetailInfo.items is never pruned, so this only checks whether
					// the cover came from one of the response's songs.
					for (MusicNetInfo musicNetInfo : musicPlayListDetailInfo.items) {
						if(!TextUtils.isEmpty(musicNetInfo.logourl) &&
								CompareUtil.compareString(musicNetInfo.logourl, logourl)){
							//*find a remove data*//
							isremove=true;
						}
					}
					if(isremove){
						//*check if remain data have logourl data*//
						for (Item item : items) {
							if(!TextUtils.isEmpty(item.iconurl) && 
									CompareUtil.compareString(item.iconurl, logourl)){
								isremove=false;
								break;
							}
						}
					}
					if(isremove){
						Item[] songItems = MusicUtil.listToArray(items);
						String newLogoUrl=getItemIconUrl(songItems);
						musicPlayListDetailHeadItem.setHeadCoverUrl(newLogoUrl);
						((ListBrowserActivity)mCallerActivity).notifyDataChanged(musicPlayListDetailHeadItem);        
						if(musicPlayListDetailInfo!=null && musicPlayListDetailInfo.info!=null){
							musicPlayListDetailInfo.info.logourl=newLogoUrl;
							SongListUtils.getInstance().notifyAll(musicPlayListDetailInfo.info);
						}	
					}
				}else{
					//*already empty.head logourl empty*//
					musicPlayListDetailHeadItem.setHeadCoverUrl("");
                    ((ListBrowserActivity)mCallerActivity).notifyDataChanged(musicPlayListDetailHeadItem);
					if(musicPlayListDetailInfo!=null && musicPlayListDetailInfo.info!=null){
						musicPlayListDetailInfo.info.logourl="";
						SongListUtils.getInstance().notifyAll(musicPlayListDetailInfo.info);
					}	
				}
			}
		}
	}
	
	/**
	 * Matches are collected first and removed with removeAll, so the list is never changed while
	 * it is being iterated. When the list becomes empty, the cache control is disabled and the
	 * spacer and play-all rows are replaced by a placeholder. The interaction item is redrawn in
	 * every case.
	 */
	private void removeItemsData(String[] removeItems) {
		List<Item> datas=new ArrayList<Item>();
		for (Item item : items) {
			for (String songid : removeItems) {
				if(CompareUtil.compareString(songid, item.contentid)){
					datas.add(item);
				}
			}
		}
		items.removeAll(datas);
		sqPlayMusicItem.setItems(MusicUtil.listToArray(items));
    	if(items==null || items.size()<=0){
    		musicPlayListDetailInteraction.isListEmpty(true);
    		setDownloadState(false);
    		if(musicFloatBottomSpaceItem!=null && sqPlayMusicItem!=null){
                ((ListBrowserActivity)mCallerActivity).removeListItem(musicFloatBottomSpaceItem);
                ((ListBrowserActivity)mCallerActivity).removeListItem(sqPlayMusicItem);
            	// The adapter count after both removals, so the placeholder is appended at the end
            	// of the list.
            	int index=((ListBrowserActivity)mCallerActivity).getListAdapter().getCount();
                ((ListBrowserActivity)mCallerActivity).addListItem(new NoSongListItemData(mCallerActivity),index);
    		}
    	}
        ((ListBrowserActivity) mCallerActivity).notifyDataChanged(musicPlayListDetailInteraction);
	}

	private void remoItemView(String[] removeItems) {
		if(removeItems!=null && removeItems.length>0){
			for (String id : removeItems) {
				delItemView(id);
			}
		}
	}
	private String[] spliteSongsId(String songs){
		return songs.split(",");
	}
	/**
	 * Scans the adapter for the first song row with this id, removes it and stops, so each id
	 * removes at most one row.
	 */
	private void delItemView(String songid) {
        ListAdapter listAdapter = ((ListBrowserActivity) mCallerActivity).getListAdapter();
        if (listAdapter != null) {
            AbstractListItemData listItem;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                Object object = listAdapter.getItem(i);
                if (object!=null && object instanceof AbstractListItemData) {
                    listItem = (AbstractListItemData) object;
                    if (listItem instanceof MusicPlayListDetailListItem) {
                        String contentId=((MusicPlayListDetailListItem) listItem).getItemId();
                        if(!TextUtils.isEmpty(contentId) && 
                        		CompareUtil.compareString(contentId, songid)){
                            ((ListBrowserActivity)mCallerActivity).removeListItem(listItem);
                            return;
                        }
                    }
                }
            }
        }
	}
	
	@Override
	public void RespondEditSongMenu(SongListDataResportInfo data) {
	}
	
	/**
	 * Reacts only to changes for this page's list. info is replaced with the result of
	 * SongMenuData.copySongMenuData, so readItems must already have created
	 * musicPlayListDetailInfo. The title bar and head item are then refreshed.
	 */
	@Override
	public void onSongMenuDataChange(SongMenuData songMenuData) {
		if(songMenuData!=null && CompareUtil.compareString(contentId, songMenuData.contentid)){
			musicPlayListDetailInfo.info=SongMenuData.copySongMenuData(songMenuData);
			SongListUtils.getInstance().updateEditSongMenuData(mCallerActivity, songMenuData);
			setTitleViewState(songMenuData);
			if(musicPlayListDetailHeadItem!=null){
				musicPlayListDetailHeadItem.setScorllViewState();
			}
		}
	}

    @Override
    public void updateProgress(DownloadProgressData data) {
        // Only finished downloads are handled, and only once songs are loaded.
        if(data.mItemState==DownloadField.END && items!=null && items.size()>0){
            updateItemDownloadState(data);
        }
    }

    /**
     * Takes the "contentid" parameter from the order URL and redraws just the first matching song
     * row; an order without that parameter changes nothing.
     */
    private void updateItemDownloadState(DownloadProgressData data) {
        Uri uri = Uri.parse(data.mOrderUrl);
        String downloadMusicId = Utils.getQueryParameter(uri, "contentid");
        if(!TextUtils.isEmpty(downloadMusicId)){
            ListAdapter listAdapter = ((ListBrowserActivity) mCallerActivity).getListAdapter();
            if (listAdapter != null) {
                AbstractListItemData listItem;
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    Object object = listAdapter.getItem(i);
                    if (object!=null && object instanceof AbstractListItemData) {
                        listItem = (AbstractListItemData) object;
                        if (listItem instanceof MusicPlayListDetailListItem) {
                            String contentId=((MusicPlayListDetailListItem) listItem).getItemId();
                            if(!TextUtils.isEmpty(contentId) && 
                                    CompareUtil.compareString(downloadMusicId,contentId)){
                                ((MusicPlayListDetailListItem)listItem).setMusicDownloadState();
                                ((ListBrowserActivity)mCallerActivity).notifyDataChanged(listItem);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
