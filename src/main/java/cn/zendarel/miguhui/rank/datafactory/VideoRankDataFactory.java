/*
 * Turns paged JSON for a ranked video list into list rows and drives a video player embedded above
 * the list. Each readItems call parses one page into mRankData: page 1 gets a banner row, every
 * video gets a VideoRankItem, and the last page gets a bottom row. mDatalist keeps the video items
 * from all pages so the player callbacks can find and select them. The player controller comes
 * from setController or addPlayView, and openVideo, play and setTop do nothing without it.
 * onActivityCreate must run first, since readItems and setCurrentPlayingItem use the views it
 * looks up.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.rank.datamodule.RankData;
import cn.zendarel.miguhui.rank.itemdata.VideoRankItem;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.video.activity.PlayerController;
import cn.zendarel.video.activity.PlayerFactoryController;
import cn.zendarel.video.activity.VideoPlayLogicController;
import cn.zendarel.video.itemdata.AbstractVideoItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.uiframe.util.FullScreenToggle;
import elmero.util.UIUtil;
import elmero.video.db.VideoData;

public class VideoRankDataFactory extends AbstractJsonListDataFactory implements PlayerFactoryController.RankCallBack,View.OnClickListener{
	private static boolean notShow = true;
	private int headLayoutVisible = View.VISIBLE;
	/**
	 * Page number of the last page read, updated at the end of each readItems call.
	 */
	private int mCurrentPage = 1;
	private RelativeLayout headercontainer;

	/**
	 * Registered on the controller in addPlayView.
	 */
	private PlayerController.OnControlPannelShowListener mOnShowL = new PlayerController.OnControlPannelShowListener() {
		
		@Override
		public void onShow(boolean show,boolean land) {
			if ((!land) && (headLayoutVisible == View.GONE)) {
				return;
			}
		}

	};

	public VideoRankDataFactory(Activity caller, Collection dataIds) {
		super(caller, dataIds);
	}

	private RankData mRankData;
	private String mTitle = "";

	/**
	 * Loads rank item thumbnails into 100dp by 100dp rounded rectangles, with the corner radius
	 * taken from a dimension resource.
	 */
	@SuppressWarnings("deprecation")
	IViewDrawableLoader mBitmapLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(cn.zendarel.miguhui.util.Utils
			.dip2px(mCallerActivity, 100), cn.zendarel.miguhui.util.Utils
			.dip2px(mCallerActivity, 100), (int) mCallerActivity
			.getResources().getDimension(R.dimen.round_rect_corner_normal)));

	/**
	 * Loads banner images with no extra shaping.
	 */
	IViewDrawableLoader mDrawableNormal = new ViewDrawableLoader(
			mCallerActivity);

	/**
	 * Created on the first parsed page and kept across later pages; setTop and
	 * setCurrentPlayingItem index into it.
	 */
	private List<VideoRankItem> mDatalist;

	/**
	 * Parses one page and returns its rows in display order: banner (page 1 only), then one item
	 * per video, then the bottom row on the last page.
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
		if (reader != null) {
			mRankData = new RankData();
			// A parse failure is swallowed, so the partly filled RankData is still used below.
			try {
				reader.readObject(mRankData);
			} catch (Exception e) {

			}
			if (mRankData != null) {

				mTitle = mRankData.title;
				// The TextView is updated on the UI thread; title must already have been found by
				// onActivityCreate.
				mCallerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						title.setText(mTitle);
					}
				});

				// Runs only for the first page read, when the first picture URL is stored in
				// mPicUrl.
				if (mDatalist == null) {
					mDatalist = new ArrayList<VideoRankItem>();
					if (mRankData.picurls != null
							&& mRankData.picurls.length > 0)
						mPicUrl = mRankData.picurls[0];
				}

				// The banner is added only when the response says it is page 1.
				if (mRankData.pageInfo != null && mRankData.pageInfo.curPage == 1) {
					if (mRankData.picurls != null) {
						addAdvView(mRankData.picurls, mRankData.jumpurls, list);
					}
				}
				if (getPageInfo() != null && getPageInfo().curPage <= mCurrentPage)
					;
				if (mRankData.items != null) {
					for (int i = 0; i < mRankData.items.length; i++) {
						int size = mDatalist.size();
						// The running size of mDatalist is passed as the item's position, so
						// numbering continues across pages: after a first page of 10 items, the
						// second page starts at 10.
						VideoRankItem item = new VideoRankItem(mCallerActivity,
								mRankData.items[i],
								size, mBitmapLoader);
						item.setVideoRankDataFactory(this);
						list.add(item);
						mDatalist.add(item);

					}
				}
				if (getPageInfo() != null)
					mCurrentPage = getPageInfo().curPage;
			}
			// The bottom row is added when there is no page info or the current page equals the
			// total. For example, curPage 3 with totalPage 3 adds it, and curPage 2 of 3 does not.
			if ((mRankData.pageInfo == null)
					|| ((mRankData.pageInfo != null) && (mRankData.pageInfo.totalPage == mRankData.pageInfo.curPage))) {
				MusicFloatBottomItem bottom = new MusicFloatBottomItem();
				list.add(bottom.getMusicFloatBottomItem(mCallerActivity));
			}
		}
		return list;
	}

	/**
	 * Returns no hint item; readItems adds its own bottom row on the last page.
	 */
	@Override
	public ListDownToBottomHintItem createBottomHint() {
		return null;
	}

	/**
	 * Wraps image URLs in one banner row. With no jump URLs, an all-null array of the same length
	 * stands in, so jumpurls[i] stays in range. Only the URL at index 0 becomes an image item, so
	 * the banner holds at most one image.
	 */
	private void addAdvView(String[] advbitmap, String[] jumpurls,
			List<AbstractListItemData> advList) {
		List<AbstractListItemData> data = new ArrayList<AbstractListItemData>();

		if (advbitmap != null && advbitmap.length > 0 && jumpurls == null) {
			jumpurls = new String[advbitmap.length];
		}

		int i = 0;
		for (String url : advbitmap) {
			if (i == 0) {
				data.add(new ImageViewListItem(mCallerActivity, url,
						R.drawable.default_720_452, jumpurls[i], null, mDrawableNormal,
						ImageView.ScaleType.FIT_XY, true));
			}
			i++;
		}
		BannerAdsListItem adv = new BannerAdsListItem(mCallerActivity, data);
		adv.setHeightWidthRation(0.3611111f);
		advList.add(adv);
	}

	/**
	 * Returns null until a page has been parsed.
	 */
	@Override
	public PageInfo getPageInfo() {
		return mRankData != null ? mRankData.pageInfo : null;
	}

	private String mPicUrl;

	/**
	 * Turns off the list's scroll bar and overscroll, hides the player container until playback
	 * starts, and makes the back image finish the activity through onClick.
	 */
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		ListView view = ((ListView) mCallerActivity.findViewById(android.R.id.list));
		view.setVerticalScrollBarEnabled(false);
		mListView = view;
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);

		
		headercontainer = (RelativeLayout)mCallerActivity.findViewById(R.id.videoplayer);
		headercontainer.setVisibility(View.GONE);
		
		playback = (ImageView)mCallerActivity.findViewById(R.id.playBack);
		playback.setOnClickListener(this);
		
		title = (TextView)mCallerActivity.findViewById(R.id.videoName);
	}

	/**
	 * Passes the destroy on to the player controller if one exists.
	 */
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (mController != null) {
			mController.onActivityDestroy(mCallerActivity);
		}
	}

	private VideoPlayLogicController mController;
	
	/**
	 * Hides the header, shows the play view, then builds the player from an intent. The intent
	 * carries videoId as "description", and adds "title" and "localFile" only when they are
	 * non-empty. Does nothing without a controller.
	 */
	public void openVideo(String videoId,final Activity activity, final String path,String videoName) {
		if (mController != null) {
			mController
					.setHeaderLayoutVisible(View.GONE);
			mController.DetermineGuide();
			mController.setPlayViewVisible(View.VISIBLE);
			Intent intent = new Intent();
			intent.putExtra("description",videoId);
			if (!TextUtils.isEmpty(videoName)) {
				intent.putExtra("title", videoName);
			}
			if (!TextUtils.isEmpty(path)) {
				intent.putExtra("localFile", path);
			}
			mController.createEmbededView(intent);
			mController.start();
		}
	}

	/**
	 * Creates the controller on first use and registers this factory as its rank callback. The
	 * player view is placed full width and 240dp high in the videoplayer container.
	 */
	private void addPlayView() {
		if (mController == null) {
			mController = new VideoPlayLogicController(mCallerActivity);
			mController.onActivityCreate(mCallerActivity);
			
			mController.setRankCallBack(this);
		}
		mController.setOnPannelShowListener(mOnShowL);
		Intent intent = new Intent();
		intent.putExtra("description", "");

		RelativeLayout headercontainer = (RelativeLayout) mCallerActivity
				.findViewById(R.id.videoplayer);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
				UIUtil.dip2px(mCallerActivity, 240));
		View playview = mController.createEmbededView(intent);
		// On completion the watchnow button, if present, goes back to the play label and the
		// header is shown again. A pause or resume switches the label to match.
		mController
				.setOnCompletionListener(new PlayerController.OnMMCompletionListener() {

					@Override
					public void OnCompletion(PlayerController what) {
						Button btn = (Button) mCallerActivity
								.findViewById(R.id.watchnow);
						if (btn != null) {
							btn.setText(R.string.player_button_play);
						}
						mController
								.setHeaderLayoutVisible(View.VISIBLE);
					}

					@Override
					public void onPausePlay(boolean isPlay) {
						Button btn = (Button) mCallerActivity
								.findViewById(R.id.watchnow);
						if (btn != null) {
							if (isPlay) {
								btn.setText(R.string.player_button_pause);
							} else
								btn.setText(R.string.player_button_play);
						}
					}
				});
		// Removes the view first so a view already in this container is not added a second time.
		headercontainer.removeViewInLayout(playview);
		headercontainer.addView(playview, params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In full screen, Back resets the orientation to unspecified through the controller and is
		// consumed; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCallerActivity != null) {

			if (FullScreenToggle.isFull(mCallerActivity)) {
				if (mController != null)
					mController
							.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();

	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();

	}

	private VideoRankItem mCurrentPlayingVideoItem;

	@Override
	public VideoRankItem getCurrentPlayingItem() {
		return mCurrentPlayingVideoItem;
	}

	/**
	 * Stores the item and scrolls the list to its index in mDatalist.
	 */
	@Override
	public void setCurrentPlayingItem(AbstractVideoItemData item) {
		mCurrentPlayingVideoItem = (VideoRankItem) item;

		int position = mDatalist.indexOf(mCurrentPlayingVideoItem);

		mListView.setSelection(position);

	}

	/**
	 * Runs only when the loaded video data has type 0 and a controller exists. setTop picks the
	 * first item if the controller has none. Playback uses the data's xmldata as the video id and
	 * the page title. The playing item is then set to state 2 and the activity, which must be a
	 * ListBrowserActivity, redraws it.
	 */
	@Override
	public void play() {
		if((mVideoData != null)&&(mVideoData.type == 0)){
			if( mController!=null){
				mController
				.setHeaderLayoutVisible(View.GONE);
				mController.DetermineGuide();
				mController.setPlayViewVisible(View.VISIBLE);
				
				setTop();
				
				openVideo(mVideoData.xmldata,mCallerActivity,null,mTitle);
				
				if(mCurrentPlayingVideoItem!=null){
					mCurrentPlayingVideoItem.setPlayState(2);
					ListBrowserActivity mainActivity = (ListBrowserActivity) mCallerActivity;
					mainActivity.notifyDataChanged(mCurrentPlayingVideoItem);
				}
			}
		}
	}

	@Override
	public List getDatalist() {
		return mDatalist;
	}

	public VideoPlayLogicController getController() {
		return mController;
	}

	public void setController(VideoPlayLogicController controller) {
		this.mController = controller;
	}

	public ListView getListView() {
		return mListView;
	}

	
	/**
	 * Makes the first loaded item the current one only when the controller has no rank item yet,
	 * so a later call keeps an existing choice.
	 */
	@Override
	public void setTop() {
		if( (mDatalist!=null)&&(mController!=null)&&(mController.getRankItem()==null)){
			mCurrentPlayingVideoItem = mDatalist.get(0);
			mController.setRankItem(mCurrentPlayingVideoItem);
		}
		
	}
	
	private ListView mListView;
	private TextView title;
	private ImageView playImage,playback;
	private TextView playText;
	private RelativeLayout logoview;
	
	@Override
	public String getTitle() {
		return mTitle;
	}
	
	private VideoData mVideoData;
	/**
	 * Keeps the response as VideoData for play to read; the response must actually be a VideoData.
	 */
	@Override
	public void setVideoData(UniformErrorResponse response) {
		mVideoData =  (VideoData) response;
	}

	/**
	 * Only the back image is handled, and it closes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playBack:
			mCallerActivity.finish();
			break;
		default:
			break;
		}
	}


}
