/*
 * A rank-list row for a cartoon item, with inline play, pause and resume buttons that drive a
 * shared player shown at the top of the screen. The row's playback state lives in mPlayState, so
 * updateView can show the right button after the row is recycled. The CartoonRankDataFactory given
 * through setCartoonRankDataFactory tracks the current playing item and owns the player
 * controller. Starting one row stops the previously playing row, resets the controller and marks
 * this row as current. Pause and resume programmatically click the player's own play/pause
 * control, and a tap elsewhere on the row opens detailurl in the in-app browser.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.rank.datafactory.CartoonRankDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.itemdata.AbstractVideoItemData;

import com.android.xml.stream.XMLObjectWriter;

import elmero.cartoon.data.PlayData;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class CartoonRankItem extends AbstractVideoItemData { 
	/**
	 * Each of the three states maps to exactly one visible button in updateView: stopped shows
	 * play, paused shows resume, and playing shows pause.
	 */
	public static final int NOW_IS_STOPPED = 0;
	public static final int NOW_IS_PAUSED = 1;
	public static final int NOW_IS_PLAYING = 2;
	/**
	 * PlayState is a marker annotation for int fields and parameters that hold one of the three
	 * states. It declares no members, and nothing in this class checks it.
	 */
	public @interface PlayState {

	}
	/**
	 * Starts as stopped. It changes only through the button handlers and setPlayState, never
	 * through binding alone.
	 */
	@PlayState
	private int mPlayState = NOW_IS_STOPPED;
	private Item mCartoonData;
	private int mRankRow;
	private boolean mIsFromRankIndex;

	/**
	 * Built by playCartoonAtTop and returned by getCartoonDetail. It stays null until play has
	 * been pressed on this row.
	 */
	private CartoonDetail mCartoonDetail;
	/**
	 * This must be set before the play button is pressed, because the play handler uses it without
	 * a null check.
	 */
	private CartoonRankDataFactory mCartoonRankDataFactory;
	
	public CartoonRankItem(Activity activity, Item videoData, int rankRow,
		 boolean isFromRankIndex, IViewDrawableLoader bitMapLoader) {
		super(activity,bitMapLoader);
		this.mCartoonData = videoData;
		// rankRow arrives zero-based, so rankRow 0 is stored as 1 and gets the first medal.
		mRankRow = rankRow + 1;
		  mIsFromRankIndex=isFromRankIndex;
	}

	@Override
	protected String getLogoUrl() {
		return mCartoonData.iconurl;
	}

	@Override
	public Item getPlayItem() {
		return mCartoonData;
	}

	@Override
	public View getView(int position, ViewGroup container) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		View v = inflater.inflate(R.layout.cartoon_rank_item, container, false);
		updateView(v, position, container);
		return v;
	}

	@Override
	public void updateView(View v, int position, ViewGroup container) {
		RecycledImageView logo = (RecycledImageView) v.findViewById(R.id.logo);

		TextView name = (TextView) v.findViewById(R.id.rank_name);

		RecycledImageView conner=(RecycledImageView)v.findViewById(R.id.conner);

		TextView txtIntroduce =(TextView)v.findViewById(R.id.textview_introduce);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LaunchUtil mLaunchUtil = new LaunchUtil(mCallerActivity);
				Item itemdata = getPlayItem();
				Bundle params = new Bundle();
				// The browser launch passes the icon url and the component info in the bundle, and
				// uses the item name as the page title.
				params.putString("iconurl", itemdata.iconurl);
				IntentUtil.setUniComponentInfo(params, getUniComponentInfo());
				mLaunchUtil.launchBrowser(itemdata.name, itemdata.detailurl,
						params, false);

			}
		});
		conner.setVisibility(View.GONE);
			// Rows 1 to 3 show their medal in the corner image, and every other row hides it.
			if (mRankRow <=3) {
				conner.setVisibility(View.VISIBLE);
				if (mRankRow==1) conner.setImageResource(R.drawable.rank_1	);
				if (mRankRow==2) conner.setImageResource(R.drawable.rank_2	);
				if (mRankRow==3) conner.setImageResource(R.drawable.rank_3	);
			} else {
				conner.setVisibility(View.GONE);
		}
		
		// Rank-index mode shrinks the cover to 64 by 80 dp, converted to pixels.
		if(mIsFromRankIndex){
			ViewGroup.LayoutParams params=logo.getLayoutParams();
			params.width=Utils.dip2px(mCallerActivity, 64);
			params.height=Utils.dip2px(mCallerActivity, 80);
			logo.setLayoutParams(params);
		}
		
		// The title is capped at 8 characters by CutStr.
		name.setText(CutStr(mCartoonData.name, 8));
		txtIntroduce.setText( mCartoonData.slogan);
		
		// The three buttons share one spot, and exactly one of them is shown for the stored state.
		final View btnPlay = v.findViewById(R.id.play_start);
		final View btnPause = v.findViewById(R.id.play_pause);
		final View btnsecond = v.findViewById(R.id.play_resume);
		//恢复状态
		if (mPlayState == NOW_IS_STOPPED) {
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
			btnsecond.setVisibility(View.GONE);
		} else if (mPlayState == NOW_IS_PAUSED) {
			btnPlay.setVisibility(View.GONE);
			btnPause.setVisibility(View.GONE);
			btnsecond.setVisibility(View.VISIBLE);
		} else if (mPlayState == NOW_IS_PLAYING) {
			btnPlay.setVisibility(View.GONE);
			btnPause.setVisibility(View.VISIBLE);
			btnsecond.setVisibility(View.GONE);
		}

		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before this row takes over, the previously playing row is set back to stopped
				// and the activity is asked to redraw it, so its button returns to play. The cast
				// requires the hosting activity to be a ListBrowserActivity.
				CartoonRankItem cartoonRankItem = mCartoonRankDataFactory.getCurrentPlayingItem();
				ListBrowserActivity activity = (ListBrowserActivity)mCallerActivity;
				if (cartoonRankItem != null) {
					cartoonRankItem.setPlayState(NOW_IS_STOPPED);
					activity.notifyDataChanged(cartoonRankItem);
				}

				// The controller is stopped and reset before the new content is bound, so the new
				// cartoon starts from a fresh player state.
				mCartoonRankDataFactory.getController().stopAndReset();
				mCartoonRankDataFactory.getController().resetState();

				mCartoonRankDataFactory.setCurrentPlayingItem(CartoonRankItem.this);
				mCartoonRankDataFactory.getController().setRankItem(CartoonRankItem.this);
				
				playCartoonAtTop(mCartoonRankDataFactory,mCartoonData);

				// The state and buttons switch to playing as soon as the open call returns,
				// without waiting for any playback feedback from the player.
				mPlayState = NOW_IS_PLAYING;
				btnPlay.setVisibility(View.GONE);
				btnPause.setVisibility(View.VISIBLE);
				btnsecond.setVisibility(View.GONE);

				mCartoonRankDataFactory.setCurrentPlayingItem(CartoonRankItem.this);
				mCartoonRankDataFactory.getController().setRankItem(CartoonRankItem.this);
			}
		});
		
		btnsecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCartoonRankDataFactory != null) {
					mCartoonRankDataFactory.setCurrentPlayingItem(CartoonRankItem.this);
					// Resume and pause both click the same control on the top player, and the
					// player's own state decides what that click does. This row's mPlayState is
					// set only from which button was pressed.
					toggleVideoAtTop(mCartoonRankDataFactory);
				}

				mPlayState = NOW_IS_PLAYING;
				btnPlay.setVisibility(View.GONE);
				btnPause.setVisibility(View.VISIBLE);
				btnsecond.setVisibility(View.GONE);

				mCartoonRankDataFactory.setCurrentPlayingItem(CartoonRankItem.this);
				mCartoonRankDataFactory.getController().setRankItem(CartoonRankItem.this);
			}
		});
		
		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCartoonRankDataFactory != null) {
					mCartoonRankDataFactory.setCurrentPlayingItem(CartoonRankItem.this);
					toggleVideoAtTop(mCartoonRankDataFactory);
				}

				mPlayState = NOW_IS_PAUSED;
				btnPlay.setVisibility(View.GONE);
				btnPause.setVisibility(View.GONE);
				btnsecond.setVisibility(View.VISIBLE);
				
				mCartoonRankDataFactory.setCurrentPlayingItem(CartoonRankItem.this);
				mCartoonRankDataFactory.getController().setRankItem(CartoonRankItem.this);
			}
		});

		showLog(logo);
	}

	private void showLog(ImageView logo) {
		if (logo != null) {
			if(Utils.isUrlString(mCartoonData.iconurl)) {
				// A url icon is reloaded only when the view is not already tied to that url. Any
				// other value, including null, gets the default image directly. Both paths clear
				// the background.
				if(!ViewImageLoader.isMyViewBitmap(logo, mCartoonData.iconurl)) {
					logo.setImageResource(R.drawable.icon_video_default);
					logo.setBackgroundResource(0);
					Utils.displayNetworkImage(logo, mBitmapLoader, 
							R.drawable.img_default, mCartoonData.iconurl, null);
				}
			} else {
				logo.setImageResource(R.drawable.img_default);
				logo.setBackgroundResource(0);
			}
		}
	}
	
	/**
	 * CutStr returns "" for null and returns the name unchanged up to len characters. A longer
	 * name is cut to its first len chars plus an ellipsis; for example, ("ABCDEFGHIJ", 8) gives
	 * "ABCDEFGH…". Lengths are counted in UTF-16 units.
	 */
	public static String CutStr(String name, int len) {
		String strTitle = "";
		if (name != null) {
			if (name.length() > len)
				strTitle = name.substring(0, len) + "…";
			else
				strTitle = name;
		}
		return strTitle;
	}
	
    /**
     * 使用顶部播放器播放动漫
     */
    private void playCartoonAtTop(CartoonRankDataFactory cartoonRankDataFactory, Item item) {
    	// Nothing happens when the factory or item is null, so mCartoonDetail keeps whatever value
    	// it had before.
    	if (cartoonRankDataFactory != null && item != null) {
    		mCartoonDetail = new CartoonDetail();
    		PlayData playData = new PlayData();
    		playData.item = new PlayData.PlayDataItem();
    		// Each chained assignment writes the same value into both the PlayData item and
    		// mCartoonDetail.
    		mCartoonDetail.contentid = playData.item.contentCode = item.contentid;
    		mCartoonDetail.orderurl = playData.item.orderurl = item.orderurl;
    		mCartoonDetail.contentname = playData.item.name = item.name;
    		// The serialized XML, with root element "root", is the only thing passed to
    		// openCartoon.
    		mCartoonDetail.xmldata = XMLObjectWriter.writeObjectAsString(playData, null, "root");
    		mCartoonDetail.type = 0;
    		cartoonRankDataFactory.openCartoon(mCartoonDetail.xmldata,mCallerActivity,null);
    	}
    }
    
    private void toggleVideoAtTop(CartoonRankDataFactory cartoonRankDataFactory) {
    	if (cartoonRankDataFactory != null) {
    		// The play/pause view is looked up in the view cache of the controller's container and
    		// clicked programmatically.
    		View v = cartoonRankDataFactory.getController().getContainer().getViewCache().get(R.id.mmPlayOrPauseLayout1);
    		v.performClick();
    	}
    }
    
    /**
     * setPlayState only stores the state. The caller must trigger a redraw, as the play handler
     * does with notifyDataChanged, before the buttons change.
     */
    public void setPlayState(@PlayState int playState){
    	mPlayState = playState;
    }
    
    @PlayState
    public int getPlayState(){
    	return mPlayState;
    }
	
	public CartoonRankDataFactory getCartoonRankDataFactory() {
		return mCartoonRankDataFactory;
	}

	public void setCartoonRankDataFactory(CartoonRankDataFactory cartoonRankDataFactory) {
		this.mCartoonRankDataFactory = cartoonRankDataFactory;
	}
	
	public CartoonDetail getCartoonDetail(){
		return mCartoonDetail;
	}
}
