/*
 * Handles three broadcast actions for a music player: resolving a playable address for a track
 * through an order check, asking whether the current track is a favorite, and toggling the
 * favorite from the collect button. Work goes through handlers on the main looper, and their
 * results update the track's favort flag, or its URL and lyrics, before PlayLogic reacts. The
 * order callbacks read the musicBean field when they fire, so the address broadcast must have set
 * it first.
 */
package cn.zendarel.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.datamodule.CollectNetDataResultInfo;
import cn.zendarel.miguhui.collect.util.CollectDelUtilPair;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.launcher.PluginMusicLauncher;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.UserDefCustomDialog;
import cn.zendarel.music.activity.AudioBookFailDialog;

import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.db.MusicDBTool;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.CompareUtil;

public class QuestPlayMusicReceiver extends BroadcastReceiver {

	/**
	 * Track whose address is being resolved; set on each address broadcast and read later by the
	 * order callbacks.
	 */
	MusicBean musicBean;
	String contentId;
	Context mContext;
	Context mActivityContext;
	Handler mHandler = null;
	/**
	 * Lets only one collect toggle run at a time: cleared when a toggle starts and set again only
	 * by handler messages 0, 1 or 3.
	 */
	boolean isCollectFinsh = true;
	/**
	 * Kept across clicks; it is only overwritten when the clicked track's order URL carries an
	 * aiid parameter.
	 */
	private String mAiid;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context serves the long-lived work, while the original context is kept
		// separately for building dialogs.
		mContext = context.getApplicationContext();
		mActivityContext = context;
		String action = intent.getAction();

		if (CompareUtil.compareString(action, "ACTION_quest_music_address")) {
			musicBean = intent.getParcelableExtra("curMusicBean");
			AspLog.d("LOG", "contentId:" + contentId);
			// Tracks with a null or empty id are ignored; otherwise the order check is queued on a
			// main-looper handler.
			if (musicBean.getId() != null && !musicBean.getId().isEmpty()) {
				mHandler = new MyHandler(mContext.getApplicationContext().getMainLooper());
				Message message = new Message();
				message.what = 0;
				message.obj = musicBean;
				mHandler.sendMessage(message);
			}
		} else if (CompareUtil.compareString(action, "ACTION_curmusic_checkfav")) {
			MusicBean curMusic = intent.getParcelableExtra("curMusic");
			checkCurMusicFav(curMusic);
		} else if (CompareUtil.compareString(action, "ACTION_curmusic_click_collectbt")) {
			MusicBean curMusic = intent.getParcelableExtra("curMusic");
			if (curMusic.orderUrl != null && Utils.getQueryParameter(Uri.parse(curMusic.orderUrl), "aiid") != null) {
				mAiid = Utils.getQueryParameter(Uri.parse(curMusic.orderUrl), "aiid");
			}
			clickCollectBt(curMusic);
		}
	}

	private void clickCollectBt(MusicBean curMusic) {
		// A click that arrives while a toggle is still running is dropped.
		if (curMusic != null && isCollectFinsh) {
			isCollectFinsh = false;
			Handler handler = new Handler(mContext.getApplicationContext().getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					String message = "";
					MusicBean musicbeans = null;
					switch (msg.what) {
					case 0:
						message = (String) msg.obj;
						musicbeans = PlayLogic.saveMap.get(message);
						if (musicbeans != null) {
							// Flips the cached flag: "true" gives state 0 and becomes "false",
							// while null or "false" gives 1 and becomes "true".
							musicbeans.favort = getCollectState(musicbeans) == 0 ? "false" : "true";
							PlayLogic.getInstance(mContext).checkFavResult(musicbeans);
						}
						isCollectFinsh = true;
						break;
					case 1:
						// Shows the text the collect call sent, or a fixed failure text when none
						// came.
						ToastUtil.showToast(mContext, (String) (msg.obj == null ? "失败" : msg.obj));
						isCollectFinsh = true;
						break;
					case 3:
						isCollectFinsh = true;
						break;
					default:
						break;
					}
				}

			};
			// Reuses the bean cached under the same id, so repeated clicks see the flag flipped by
			// earlier toggles; a new id is cached so handler case 0 can find it.
			if (PlayLogic.saveMap.get(curMusic.getId()) != null) {
				curMusic = PlayLogic.saveMap.get(curMusic.getId());
			} else {
				PlayLogic.saveMap.put(curMusic.getId(), curMusic);
			}
			CollectDelUtilPair collectDelUtilPair = new CollectDelUtilPair(mContext, handler);
			if (curMusic != null) {
				// Type 12 items are sent under the "read" category and all others under "music".
				if (curMusic.type == 12) {
					collectDelUtilPair.cancleCollect(curMusic.getId(), "read", getCollectState(curMusic), mAiid);
				} else {
					collectDelUtilPair.cancleCollect(curMusic.getId(), "music", getCollectState(curMusic), mAiid);
				}
			}

		}
	}

	/**
	 * Maps the favort flag to the state given to the collect call: null or "false" gives 1, "true"
	 * gives 0, and any other text also gives 0.
	 */
	private int getCollectState(MusicBean info) {
		int msg = 0;
		if (info.favort == null || CompareUtil.compareString(info.favort, "false")) {
			msg = 1;
		} else if (CompareUtil.compareString(info.favort, "true")) {
			msg = 0;
		}
		return msg;
	}

	private void checkCurMusicFav(final MusicBean curMusic) {
		// Runs only for a non-null track while a user is logged in.
		if (curMusic != null && MiguApplication.isLogged(mContext)) {
			Handler handler = new Handler(mContext.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
						CollectNetDataResultInfo info = (CollectNetDataResultInfo) msg.obj;
						// Result 0 or -1 marks the track as not a favorite and 1 marks it as one;
						// other results change nothing and PlayLogic is not told.
						if (info.result == 0 || info.result == -1) {
							curMusic.favort = "false";
							PlayLogic.getInstance(mContext).checkFavResult(curMusic);
						} else if (info.result == 1) {
							curMusic.favort = "true";
							PlayLogic.getInstance(mContext).checkFavResult(curMusic);
						}
						break;
					default:
						break;
					}
				}

			};

			CollectDelUtilPair collectDelUtilPair = new CollectDelUtilPair(mContext, handler);
			if (curMusic.type == 12) {
				collectDelUtilPair.checkFavor(curMusic.getId(), "read", "", "");
			} else {
				collectDelUtilPair.checkFavor(curMusic.getId(), "music", "", "");
			}
		}
	}

	/**
	 * Builds an Item for the order check, keeping type 12 and sending any other type as 3; the id
	 * is also stored in the contentId field.
	 */
	private void setOrderVerifier(String contentId, String orderUrl, int type, boolean isOrderToast) {
		this.contentId = contentId;
		OrderVerifier orderVerifier = new OrderVerifier(mContext);
		Item songChapterItem = new Item();
		songChapterItem.contentid = contentId;
		songChapterItem.showOrderToast = isOrderToast;
		songChapterItem.type = type == 12 ? 12 : 3;
		if (orderUrl != null && !orderUrl.isEmpty()) {
			songChapterItem.orderurl = orderUrl;
		} else {
			// When the track has no order URL, one is built from the content id.
			songChapterItem.orderurl = PluginMusicLauncher.getOrderUrl(mContext, songChapterItem.contentid, "0", 0, 2);
		}

		UniComponentInfo unComponentInfo = new UniComponentInfo(-1);
		// Results arrive at rListener, which acts on the musicBean field.
		orderVerifier.ensureOrder4Playing(0, songChapterItem, rListener, unComponentInfo);
	}

	private OrderResultHandler rListener = new OrderResultHandler() {

		@Override
		public void onOrderSuccess(Bundle extras) {
			// Results are ignored unless the player's float window is showing.
			if (PlayLogic.getInstance(mContext).IsFloatWindowVisible()) {
				OrderResult resultBean = IntentUtil.getOrderResult(extras, true);
				if (resultBean == null) {
					// A success with no readable result is handled as a failure.
					onOrderFail(extras);
				} else {
					String key = MusicUtil.getCurMusicId(musicBean);
					// Clears any earlier unplayable mark for this track before it plays.
					if (PlayLogic.saveNoPlayMusic.get(key) != null) {
						PlayLogic.saveNoPlayMusic.remove(key);
					}
					String url = resultBean.resurl;
					if (musicBean.type == 12) {
						// Type 12 items take their URL from the stream list; an empty URL stops
						// here without saving or playing.
						url = MusicUtil.getPlayMusicUrl(resultBean.streamlist);
						if (TextUtils.isEmpty(url)) {
							return;
						}
						resultBean.resurl = url;
					}
					musicBean.setUrl(url);
					musicBean.setLrc(resultBean.lrc);
					// The new URL and lyrics are saved to the database before playback starts from
					// the list.
					MusicDBTool.update(mContext, musicBean);
					PlayLogic.getInstance(mContext.getApplicationContext()).playByList(musicBean);
				}
			}
		}

		@Override
		public void onOrderFail(Bundle extras) {
			Log.i("LOG", "extra_params:" + extras);
			if (PlayLogic.getInstance(mContext).IsFloatWindowVisible()) {

				OrderResult resultBean = IntentUtil.getOrderResult(extras, true);
				// For type 12, retcode 2 or -1 opens the fail dialog, 0 or 3 repeats the order
				// check with its toast on, and a null result or any other code does nothing.
				if (musicBean.type == 12) {
					if (resultBean != null) {
						if (resultBean.retcode == 2 || resultBean.retcode == -1) {
							Intent intent = AudioBookFailDialog.getIntent(mContext, musicBean);
							// NEW_TASK is needed because the activity is started from the
							// application context, not from an activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else if (resultBean.retcode == 0 || resultBean.retcode == 3) {
							setOrderVerifier(musicBean.getId(), musicBean.getOrderUrl(), musicBean.type, true);
						}
					}
				} else {
					String key = MusicUtil.getCurMusicId(musicBean);
					// Other tracks are marked unplayable and the player moves on to the next one.
					PlayLogic.saveNoPlayMusic.put(key, musicBean);
					PlayLogic.getInstance(mContext.getApplicationContext()).playNext(false);
				}

			}

		}
	};

	/**
	 * Asks whether to go on to the next chapter; cancel only closes the dialog.
	 */
	private void showFailDialog() {
		UserDefCustomDialog.Builder builder = new UserDefCustomDialog.Builder(mActivityContext);
		builder.setContentViewHeight(324);
		builder.setTitle("提示");
		builder.setMessage("播放出错，是否继续播放下一章？");

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		DialogInterface.OnClickListener nextListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Marks the current track unplayable before moving on, the same way a failed order
				// does for items that are not type 12.
				String key = MusicUtil.getCurMusicId(musicBean);
				PlayLogic.saveNoPlayMusic.put(key, musicBean);
				PlayLogic.getInstance(mContext.getApplicationContext()).playNext(true);
				dialog.dismiss();

			}
		};
		builder.setNegativeButton("取消", cancelListener);
		builder.setPositiveButton("播放下一章", nextListener);

		UserDefCustomDialog customDialog = builder.create();
		customDialog.show();
	}

	/**
	 * Runs the order check on the main looper for messages with what 0 and ignores other codes.
	 */
	public final class MyHandler extends Handler {
		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MusicBean musicBean = (MusicBean) msg.obj;

				// The order toast stays off for this automatic check.
				setOrderVerifier(musicBean.getId(), musicBean.getOrderUrl(), musicBean.type, false);

				break;
			}
		}

	}

}
