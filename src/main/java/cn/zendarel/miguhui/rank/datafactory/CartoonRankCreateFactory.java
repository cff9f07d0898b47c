/*
 * Builds a ranked list of cartoons from a JSON response and drives an embedded video player shown
 * above that list. readItems parses a RankData page, wraps each entry as a CartoonRankItemData
 * wired to actionListener, and on page 1 passes the first row to SetPlay. SetPlay rebuilds
 * cartoonData, including an XML play description, and starts playback through openCartoon on WLAN;
 * on other networks it shows a hint instead. onActivityCreate must run first, because it looks up
 * the views and creates mController, which the other methods dereference. A connectivity receiver
 * registered there tracks preNetworkType and pauses playback when the device moves onto a mobile
 * network.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.rank.datamodule.RankData;
import cn.zendarel.miguhui.rank.itemdata.CartoonRankItemData;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.activity.CartoonPlayLogicController;
import cn.zendarel.video.activity.PlayerController;

import com.android.json.stream.JsonObjectReader;
import com.android.xml.stream.XMLObjectWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.cartoon.data.PlayData;
import elmero.imageloader.IViewDrawableLoader;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.FullScreenToggle;
import elmero.uiframe.util.ToastUtil;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.util.UIUtil;

@Deprecated
public class CartoonRankCreateFactory extends AbstractJsonListDataFactory {
	/**
	 * Created in the constructor; images are scaled into a 100dp by 100dp rounded rectangle using
	 * the normal corner radius.
	 */
	IViewDrawableLoader mDrawableLoader = null;
	/**
	 * Static, so it is shared by every instance: the off-WLAN hint in readItems is shown on the
	 * first such load in the process and hidden on later ones.
	 */
	private static boolean notShow = true;
	private RankData cartoonInfos;
	private RelativeLayout logoLayout;
	private RelativeLayout cartoonPlayLayout;
	private TextView playText;
	private CartoonPlayLogicController mController;
	private ImageView playController;

	private CartoonDetail cartoonData;

	private ImageView logo;

	/**
	 * The row most recently handed to SetPlay; actionListener compares it by reference to decide
	 * between switching rows and toggling pause.
	 */
	private CartoonRankItemData currentPlayItem;

	/**
	 * Holds the last observed network as TypeNone, TypeWifi or TypeMobile; networkChangeReceiver
	 * compares it with the current network to detect a move onto mobile.
	 */
	private int preNetworkType;
	private static final int TypeNone = -1;
	private static final int TypeWifi = 0;
	private static final int TypeMobile = 1;

	public CartoonRankCreateFactory(Activity callerActivity, Collection prevResult) {
		super(callerActivity, prevResult);
		mDrawableLoader = new ViewDrawableLoader(callerActivity, new RoundRectDrawableListener(
				Utils.dip2px(callerActivity, 100), Utils.dip2px(callerActivity, 100), (int) callerActivity.getResources()
						.getDimension(R.dimen.round_rect_corner_normal)));
	}

	public CartoonRankCreateFactory(Activity callerActivity) {
		this(callerActivity, null);
	}

	/**
	 * Keeps the logo bar in step with the player's control panel: hidden while the panel is
	 * hidden, visible otherwise; isCreate is not consulted.
	 */
	private PlayerController.OnControlPannelShowListener mOnShowL = new PlayerController.OnControlPannelShowListener() {
		@Override
		public void onShow(boolean isCreate, boolean isHide) {
			if (isHide) {
				if (logoLayout != null) {
					logoLayout.setVisibility(View.GONE);
				}
			} else {

				if (logoLayout != null) {
					logoLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * A tap on a different row switches playback to it. A tap on the current row toggles pause
	 * through the controller's own pause listener, copies the resulting playing state into the row
	 * and redraws only that row.
	 */
	CartoonRankItemData.OnActionListener actionListener = new CartoonRankItemData.OnActionListener() {
		@Override
		public void play(CartoonRankItemData actionItem) {
			if (currentPlayItem != actionItem) {
				SetPlay(actionItem);
			} else {
				mController.getOnPausePlayListener().onClick(null);
				actionItem.setPlaying(mController.isPlaying());
				((ListBrowserActivity) mCallerActivity).notifyDataChanged(currentPlayItem);
			}
		}

	};

	/**
	 * Views are looked up before initVideoLayout because it adds the player to cartoonPlayLayout
	 * and binds the play view's click handler.
	 */
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		logoLayout = (RelativeLayout) mCallerActivity.findViewById(R.id.logobar);
		playController = (ImageView) mCallerActivity.findViewById(R.id.play);
		playText = (TextView) mCallerActivity.findViewById(R.id.text);
		logo = (ImageView) mCallerActivity.findViewById(R.id.logo);
		cartoonPlayLayout = (RelativeLayout) mCallerActivity.findViewById(R.id.videoplayer);
		ImageButton upbtn = (ImageButton) mCallerActivity.findViewById(R.id.back);
		if (upbtn != null) {
			upbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallerActivity != null) {
						mCallerActivity.finish();
					}
				}
			});
		}

		initView();
		initVideoLayout();
		
		// Unregistered in onActivityDestroy, so each create is paired with exactly one unregister.
		mCallerActivity.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void initView() {
		if (mCallerActivity instanceof ListBrowserActivity) {
			ListBrowserActivity activity = (ListBrowserActivity) mCallerActivity;
			ListView listView = activity.getListView();
			// Applied only when the host is a ListBrowserActivity; the divider height reuses the
			// chart_histogram_width dimension.
			listView.setDividerHeight((int) mCallerActivity.getResources().getDimension(R.dimen.chart_histogram_width));
		}
	}

	@Override
	public void onActivityResume() {
		// On every resume, asks the shared PlayLogic instance to clear its float window view.
		PlayLogic.getInstance(mCallerActivity.getApplicationContext()).clearFloatWindonView();
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader in) throws UniformErrorException, IOException,
			Exception {
		// Each call parses into a fresh RankData, replacing the page held from the previous call.
		cartoonInfos = new RankData();
		in.readObject(cartoonInfos);

		ArrayList<AbstractListItemData> list = new ArrayList<AbstractListItemData>();

		if (cartoonInfos.items != null) {
			for (int i = 0; i < cartoonInfos.items.length; ++i) {
				Item cartoon = cartoonInfos.items[i];
				// Runs only for the first entry, and only while no cartoonData exists yet, so
				// later pages do not replace the cartoon chosen on the first load.
				if (i == 0 && cartoonData == null) {

					cartoonData = new CartoonDetail();
					PlayData playData = new PlayData();
					playData.item = new PlayData.PlayDataItem();

					cartoonData.contentid = playData.item.contentCode = cartoonInfos.items[i].contentid;
					cartoonData.orderurl = playData.item.orderurl = cartoonInfos.items[i].orderurl;
					cartoonData.contentname = playData.item.name = cartoonInfos.items[i].name;
					// The play description is the PlayData object serialized as XML under a "root"
					// element; openCartoon passes it on as the intent's description.
					cartoonData.xmldata = XMLObjectWriter.writeObjectAsString(playData, null, "root");
					cartoonData.type = 0;
					cartoonData.logourl = cartoonInfos.items[i].iconurl;

					// On WLAN, autoplay starts immediately if the controller exists; on other
					// networks only preNetworkType and the hint's visibility change.
					if (NetworkManager.isWLANNetwork(mCallerActivity)) {
						preNetworkType = TypeWifi;
						playText.setVisibility(View.GONE);
						if (mController != null && cartoonData != null) {
							mController.startAutoPlay(cartoonData.contentname, cartoonData.logourl, cartoonData.orderurl);
							ThreadUtil.queueWork(new Runnable() {
								@Override
								public void run() {
								}
							});
						}
					} else {
						if (NetworkManager.isMobileNetwork(mCallerActivity)) {
							preNetworkType = TypeMobile;
						} else {
							preNetworkType = TypeNone;
						}
						if (notShow) {
							notShow = false;
							playText.setVisibility(View.VISIBLE);
						} else {
							playText.setVisibility(View.GONE);
						}
					}
				}
				list.add(new CartoonRankItemData(mCallerActivity, cartoon, mDrawableLoader, actionListener));
			}
		}

		// Appends the end-of-list hint when there is no page info or only one page; for example,
		// totalPage 3 adds no hint, totalPage 1 does.
		if (cartoonInfos.pageInfo == null
				|| (cartoonInfos.pageInfo != null && cartoonInfos.pageInfo.totalPage == 1)) {
			list.add(new ListDownToBottomHintItem(mCallerActivity));
		}
		// Index 0 is safe to cast because a non-empty items array puts its first
		// CartoonRankItemData at the head of the list, ahead of any hint item.
		if (cartoonInfos.pageInfo != null && cartoonInfos.pageInfo.curPage == 1
				&& cartoonInfos.items != null && cartoonInfos.items.length > 0) {
			CartoonRankItemData cartoon = (CartoonRankItemData) list.get(0);
			SetPlay(cartoon);
		}
		return list;
	}

	/**
	 * Posts the change to the UI thread, so it can be called from any thread; a null logoLayout is
	 * ignored.
	 */
	public void setHeaderLayoutVisible(final int visible) {
		mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void run() {
				if (logoLayout != null) {
					logoLayout.setVisibility(visible);
				}
			}

		});
	}

	/**
	 * Needs mController, which initVideoLayout creates during onActivityCreate.
	 */
	public void setPlayViewVisible(final int visible) {
		mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mController.getPlayView().setVisibility(visible);
			}
		});

	}

	public void openCartoon(String dataDescription, Activity context, String localPath) {

		Intent intent = new Intent();
		intent.putExtra("description", dataDescription);

		String chapterName = null;
		if (!TextUtils.isEmpty(localPath)) {
			if (localPath.startsWith("chaptername://")) {
				chapterName = localPath.split("chaptername://")[0];
			} else {
				intent.putExtra("localFile", localPath);
			}
		}

		if (chapterName == null) {
			intent.putExtra("chaptername", cartoonData.contentname);
		}

		mController.createEmbededView(intent);
		mController.start();
	}

	/**
	 * Creates the controller only once, then embeds a player view built from an empty description
	 * and keeps it hidden until something plays.
	 */
	private void initVideoLayout() {

		if (mController == null) {
			mController = new CartoonPlayLogicController(mCallerActivity);
			mController.onActivityCreate(mCallerActivity);
		}

		mController.setOnPannelShowListener(mOnShowL);

		Intent intent = new Intent();
		intent.putExtra("description", "");
		// The player fills the width and is 240dp tall.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, UIUtil.dip2px(mCallerActivity, 240));
		// The play view starts the cartoon currently held in cartoonData; clicks are ignored until
		// readItems or SetPlay has set it.
		mCallerActivity.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cartoonData != null) {
					setHeaderLayoutVisible(View.GONE);
					setPlayViewVisible(View.VISIBLE);
					openCartoon(cartoonData.xmldata, mCallerActivity, null);
					ThreadUtil.queueWork(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		});

		View view = mController.createEmbededView(intent);
		view.setVisibility(View.GONE);
		// On completion, the watch-now button reverts to "play" and the logo bar returns; pause
		// events switch the button text between pause and play.
		mController.setOnCompletionListener(new PlayerController.OnMMCompletionListener() {

			@Override
			public void OnCompletion(PlayerController pc) {
				Button watchNowButton = (Button) mCallerActivity.findViewById(R.id.watchnow);
				if (watchNowButton != null) {
					watchNowButton.setText(R.string.player_button_play);

				}
				setHeaderLayoutVisible(View.VISIBLE);
			}

			@Override
			public void onPausePlay(boolean isPausePlay) {
				Button watchNowButton = (Button) mCallerActivity.findViewById(R.id.watchnow);
				if (watchNowButton != null) {
					if (isPausePlay) {
						watchNowButton.setText(R.string.player_button_pause);
					} else {
						watchNowButton.setText(R.string.player_button_play);
					}

				}
			}
		});
		// If the view already sits in cartoonPlayLayout, removing it first avoids the
		// IllegalStateException that addView throws for a child that already has a parent.
		cartoonPlayLayout.removeViewInLayout(view);
		cartoonPlayLayout.addView(view, layoutParam);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back in full screen leaves full screen through changeOrientation(-1) and consumes the
		// key; any other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCallerActivity != null && FullScreenToggle.isFull(mCallerActivity)) {
			mController.changeOrientation(-1);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Records the row as current, rebuilds cartoonData and its XML description from the row's
	 * Item, and shows its icon in the logo view, falling back to the default icon. On WLAN it
	 * hides the header and starts playback; otherwise it shows the net_change_font hint.
	 */
	public void SetPlay(CartoonRankItemData actionItem) {
		if (currentPlayItem != null) {
		}

		Item cartoon = actionItem.mCartoonData;
		currentPlayItem = actionItem;
		cartoonData = new CartoonDetail();
		PlayData playData = new PlayData();
		playData.item = new PlayData.PlayDataItem();

		cartoonData.contentid = playData.item.contentCode = cartoon.contentid;
		cartoonData.orderurl = playData.item.orderurl = cartoon.orderurl;
		cartoonData.contentname = playData.item.name = cartoon.name;
		cartoonData.xmldata = XMLObjectWriter.writeObjectAsString(playData, null, "root");
		cartoonData.type = 0;
		cartoonData.logourl = cartoon.iconurl;

		Utils.displayNetworkImage(logo, mDrawableLoader, R.drawable.mix2icon_default, cartoonData.logourl, null);
		if (NetworkManager.isWLANNetwork(mCallerActivity)) {
			setHeaderLayoutVisible(View.GONE);
			playText.setVisibility(View.GONE);
			setPlayViewVisible(View.VISIBLE);
			openCartoon(cartoonData.xmldata, mCallerActivity, null);
			ThreadUtil.queueWork(new Runnable() {
				@Override
				public void run() {
				}
			});
		} else {
			playText.setText(R.string.net_change_font);
			playText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityDestroy() {
		// The superclass runs first, then the controller is released, then the receiver registered
		// in onActivityCreate is removed.
		super.onActivityDestroy();

		if (mController != null) {
			mController.onActivityDestroy(mCallerActivity);
		}
		mCallerActivity.unregisterReceiver(networkChangeReceiver);
	}
	
	/**
	 * Only a move from a non-mobile state onto mobile pauses a playing video and shows a toast.
	 * For example, Wifi to Mobile pauses, while a second Mobile event reaches the later branch and
	 * just keeps TypeMobile.
	 */
	private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (preNetworkType != TypeMobile && NetworkManager.isMobileNetwork(mCallerActivity)) {
					preNetworkType = TypeMobile;

					if (mController != null && mController.isPlaying()) {
						ToastUtil.showCommonToast(mCallerActivity, R.string.play_in_mobile_network,
								Toast.LENGTH_SHORT);
						mController.pauseVideo();
					}
				} else if (NetworkManager.isWLANNetwork(mCallerActivity)) {
					preNetworkType = TypeWifi;
				} else if (NetworkManager.isMobileNetwork(mCallerActivity)) {
					preNetworkType = TypeMobile;
				} else {
					preNetworkType = TypeNone;
				}
			}
		}
	};
}
