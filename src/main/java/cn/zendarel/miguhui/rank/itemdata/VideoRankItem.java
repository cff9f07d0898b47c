/*
 * Shows one video ranking row with inline start, pause and resume controls. The constructor's row
 * number is made 1-based and picks a badge for the top three, and mPlayState decides which control
 * updateView shows. Playback runs through a VideoRankDataFactory that must be set before any
 * control is pressed. Start stops the item the factory marks as playing, records this item,
 * serialises its content to PlayData XML and opens it; pause and resume forward a click to the
 * player's own play/pause control. Tapping videotab opens the detail URL in the browser.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.rank.datafactory.VideoRankDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.itemdata.AbstractVideoItemData;

import com.android.xml.stream.XMLObjectWriter;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.ViewCache;
import elmero.video.data.PlayData;
import elmero.video.db.VideoData;

public class VideoRankItem extends AbstractVideoItemData {

	public static final int NOW_IS_STOPPED = 0;
	public static final int NOW_IS_PAUSED = 1;
	public static final int NOW_IS_PLAYING = 2;

	/**
	 * An empty annotation with no members or meta-annotations: it marks the NOW_IS_* values but
	 * the compiler checks nothing.
	 */
	public @interface PlayState {
	}

	@PlayState
	private int mPlayState = NOW_IS_STOPPED;
	private Item mVideoData;
	private VideoData mVideo;
	public ViewCache mViewCache;
	private int mRankRow;
	private VideoRankDataFactory mVideoRankDataFactory;

	public VideoRankItem(Activity callActivity, Item videoData,
			int rankRow, IViewDrawableLoader bitmapLoader) {
		super(callActivity, bitmapLoader);
		mVideoData = videoData;
		// Stored 1-based, so adapter rows 0, 1 and 2 become ranks 1 to 3 and get badges; every
		// later row hides the badge.
		mRankRow = rankRow + 1;
	}

	@Override
	public Item getPlayItem() {
		return mVideoData;
	}

	@Override
	public View getView(int positionInAdapter, ViewGroup parentView) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		View view = inflater.inflate(R.layout.migu_video_rank_item,
				parentView, false);
		updateView(view, positionInAdapter, parentView);
		return view;
	}

	@Override
	public void updateView(View view, int positionInAdapter,
			ViewGroup parentView) {
		View videoTab = view.findViewById(R.id.videotab);
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		TextView title = (TextView) view.findViewById(R.id.name);
		TextView count = (TextView) view.findViewById(R.id.count);
		View containerCount = view.findViewById(R.id.countcontainer);
		view.findViewById(R.id.play);

		ImageView rankTop = (ImageView) view.findViewById(R.id.top_mark);
		TextView actor = (TextView) view.findViewById(R.id.actor);
		View containerActor = view.findViewById(R.id.actorcontainer);
		TextView slogan = (TextView) view.findViewById(R.id.slogan);
		TextView slogan2 = (TextView) view.findViewById(R.id.slogan2);

		if (videoTab != null) {
			videoTab.setOnClickListener(this);
		}
		if (rankTop != null) {
			if (mRankRow <= 3) {
				rankTop.setVisibility(View.VISIBLE);
				if (mRankRow == 1) {
					rankTop.setImageResource(R.drawable.rank_1);
				}
				if (mRankRow == 2) {
					rankTop.setImageResource(R.drawable.rank_2);
				}
				if (mRankRow == 3) {
					rankTop.setImageResource(R.drawable.rank_3);
				}
			} else {
				rankTop.setVisibility(View.GONE);
			}
		}

		final View playStart = view.findViewById(R.id.play_start);
		final View playPause = view.findViewById(R.id.play_pause);
		final View playResume = view.findViewById(R.id.play_resume);
		// A value outside the three constants leaves the controls as they are.
		if (mPlayState == NOW_IS_STOPPED) {
			playStart.setVisibility(View.VISIBLE);
			playPause.setVisibility(View.GONE);
			playResume.setVisibility(View.GONE);
		} else if (mPlayState == NOW_IS_PAUSED) {
			playStart.setVisibility(View.GONE);
			playPause.setVisibility(View.GONE);
			playResume.setVisibility(View.VISIBLE);
		} else if (mPlayState == NOW_IS_PLAYING) {
			playStart.setVisibility(View.GONE);
			playPause.setVisibility(View.VISIBLE);
			playResume.setVisibility(View.GONE);
		}

		playStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start hands playback over: the previously playing item is set to stopped and
				// redrawn through the activity, which must be a ListBrowserActivity for the cast
				// below.
				VideoRankItem prevItem = mVideoRankDataFactory
						.getCurrentPlayingItem();
				ListBrowserActivity activity = (ListBrowserActivity) mCallerActivity;
				if (prevItem != null) {
					prevItem.setPlayState(NOW_IS_STOPPED);
					activity.notifyDataChanged(prevItem);
				}
				mVideoRankDataFactory.getController().stopAndReset();
				mVideoRankDataFactory.getController().resetState();
				mVideoRankDataFactory.setCurrentPlayingItem(VideoRankItem.this);
				mVideoRankDataFactory.getController().setRankItem(
						VideoRankItem.this);
				// The controls switch to pause right after the open call returns, not when the
				// player reports that playback began.
				playVideoAtTop(mVideoRankDataFactory, mVideoData);
				mPlayState = NOW_IS_PLAYING;
				playStart.setVisibility(View.GONE);
				playPause.setVisibility(View.VISIBLE);
				playResume.setVisibility(View.GONE);
				mVideoRankDataFactory
						.setCurrentPlayingItem(VideoRankItem.this);
				mVideoRankDataFactory.getController().setRankItem(
						VideoRankItem.this);
			}
		});

		playResume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mVideoRankDataFactory != null) {
					mVideoRankDataFactory
							.setCurrentPlayingItem(VideoRankItem.this);
					// Resume and pause both simulate a click on the player's play/pause control,
					// so mPlayState is set here directly and is never read back from the player.
					toggleVideoAtTop(mVideoRankDataFactory);
				}
				mPlayState = NOW_IS_PLAYING;
				playStart.setVisibility(View.GONE);
				playPause.setVisibility(View.VISIBLE);
				playResume.setVisibility(View.GONE);
				mVideoRankDataFactory
						.setCurrentPlayingItem(VideoRankItem.this);
				mVideoRankDataFactory.getController().setRankItem(
						VideoRankItem.this);
			}
		});
		playPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoRankDataFactory != null) {
					mVideoRankDataFactory
							.setCurrentPlayingItem(VideoRankItem.this);
					toggleVideoAtTop(mVideoRankDataFactory);
				}
				mPlayState = NOW_IS_PAUSED;
				playStart.setVisibility(View.GONE);
				playPause.setVisibility(View.GONE);
				playResume.setVisibility(View.VISIBLE);
				mVideoRankDataFactory
						.setCurrentPlayingItem(VideoRankItem.this);
				mVideoRankDataFactory.getController().setRankItem(
						VideoRankItem.this);
			}
		});
		Utils.displayNetworkImage(logo, mBitmapLoader, R.drawable.img_default,
				getLogoUrl(), null);

		if (mVideoData != null && title != null) {
			if (TextUtils.isEmpty(mVideoData.name)) {
				title.setVisibility(View.GONE);
			} else {
				title.setVisibility(View.VISIBLE);
				title.setText(mVideoData.name);
			}
		}
		// When there is no author, slogan2 takes the actor container's place; the block below does
		// the same with slogan when there is no count.
		if (mVideoData != null && containerActor != null) {
			if (!TextUtils.isEmpty(mVideoData.author)) {
				containerActor.setVisibility(View.VISIBLE);
				if (actor != null) {
					actor.setVisibility(View.VISIBLE);
					actor.setText(mVideoData.author);
				}
				if (slogan2 != null) {
					slogan2.setVisibility(View.GONE);
				}
			} else {
				containerActor.setVisibility(View.GONE);
				if (slogan2 != null) {
					slogan2.setVisibility(View.VISIBLE);
					slogan2.setText(mVideoData.slogan2);
				}
			}
		}

		if (mVideoData != null && containerCount != null) {
			if (!TextUtils.isEmpty(mVideoData.count)) {
				containerCount.setVisibility(View.VISIBLE);
				if (count != null) {
					count.setVisibility(View.VISIBLE);
					count.setText(mVideoData.count);
				}
				if (slogan != null) {
					slogan.setVisibility(View.GONE);
				}
			} else {
				containerCount.setVisibility(View.GONE);
				if (slogan != null) {
					slogan.setVisibility(View.VISIBLE);
					slogan.setText(mVideoData.slogan);
				}
			}
		}
		// With no item data, both containers end up hidden.
		if (mVideoData == null) {
			if (containerCount != null) {
				containerCount.setVisibility(View.GONE);
			}
			if (containerActor != null) {
				containerActor.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected String getLogoUrl() {
		return mVideoData.iconurl;
	}

	@Override
	public void onClick(View view) {
		// Only the videotab view is handled here, and it is the only view updateView gives this
		// listener.
		if (view.getId() == R.id.videotab) {
			LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
			Item itemData = getPlayItem();
			String url = itemData.detailurl;
			Bundle data = new Bundle();
			// The icon URL travels in the launch bundle under the "iconurl" key next to the
			// component info.
			data.putString("iconurl", itemData.iconurl);
			IntentUtil.setUniComponentInfo(data, getUniComponentInfo());

			launchUtil.launchBrowser(itemData.name, url, data, false);

		}
	}

	/**
	 * Does nothing if the factory or item is null. Otherwise it builds PlayData carrying
	 * contentid, orderurl and the name as videoname, writes it as XML under a root element named
	 * "root", keeps the same fields in mVideo, and has the factory open the XML under its title.
	 */
	private void playVideoAtTop(VideoRankDataFactory dataFactory, Item itemData) {
		if (dataFactory != null && itemData != null) {
			PlayData data = new PlayData();
			data.item = new PlayData.PlayItem();
			mVideo = new VideoData();
			mVideo.contentid = data.item.contentid = itemData.contentid;
			mVideo.orderurl = data.item.orderurl = itemData.orderurl;
			mVideo.contentname = data.item.videoname = itemData.name;
			mVideo.xmldata = XMLObjectWriter.writeObjectAsString(data, null, "root");
			mVideo.type = 0;
			dataFactory.openVideo(mVideo.xmldata, mCallerActivity, null,
					dataFactory.getTitle());
		}
	}

	/**
	 * Looks up R.id.mmPlayOrPauseLayout1 in the controller container's ViewCache and calls
	 * performClick, letting the player's own handler switch between playing and paused.
	 */
	private void toggleVideoAtTop(VideoRankDataFactory dataFactory2) {
		if (dataFactory2 != null) {
			dataFactory2.getController().getContainer().getViewCache()
					.get(R.id.mmPlayOrPauseLayout1).performClick();
		}
	}

	public void setPlayState(@PlayState int playState) {
		mPlayState = playState;
	}

	public int getPlayState() {
		return mPlayState;
	}

	public VideoRankDataFactory getVideoRankDataFactory() {
		return mVideoRankDataFactory;
	}

	public void setVideoRankDataFactory(
			VideoRankDataFactory videoRankDataFactory) {
		this.mVideoRankDataFactory = videoRankDataFactory;
	}

	/**
	 * Returns null until start has been pressed once, since only playVideoAtTop assigns mVideo.
	 */
	public VideoData getVideoData() {
		return mVideo;
	}
}
