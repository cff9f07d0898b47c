/*
 * Reads and changes a track's favourite state, and queues a track for download. Favourite state is
 * cached in PlayLogic.saveMap, keyed by content id. A check goes to the network only when the map
 * has no entry. Each result is stored back into the map and also posted to the handler given to
 * the constructor. setCollectState sends one change at a time; its handler clears the busy flag
 * when the request ends.
 */
package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.datamodule.CollectNetDataResultInfo;
import cn.zendarel.miguhui.collect.util.CollectDelUtilPair;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.uiframe.util.ToastUtil;

public class MusicMoreUtils {
	/**
	 * True while a favourite change is pending; further setCollectState calls are ignored until a
	 * reply message clears it.
	 */
	private boolean isPostData = false;
	private Handler mHandler;
	/**
	 * Sent in arg1, not in what, of messages posted to the constructor's handler.
	 */
	public static final int CHECKFAVOR = 0;

	public MusicMoreUtils(Handler handler) {
		mHandler = handler;

	}

	/**
	 * 获得收藏状态
	 */
	public void checkCurMusicFavor(Context context, Item mItem) {
		// Does nothing when the user is not logged in or the item is null.
		if (MiguApplication.isLogged(context) && mItem != null) {
			if (PlayLogic.saveMap.get(mItem.contentid) == null) {
				// Replies are handled on the main thread; this local handler shadows the mHandler
				// field.
				Handler mHandler = new Handler(context.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// 获取收藏状态的完成后回调的handler
						case CollectDelUtilPair.HANDLER_MESSAGE_CHECK_RESULT:
							CollectNetDataResultInfo info = (CollectNetDataResultInfo) msg.obj;
							// A result of 0 or -1 is stored as not favoured and 1 as favoured; any
							// other result caches nothing and posts nothing.
							if (info.result == 0
									|| info.result == -1) {
								MusicBean bean = new MusicBean();
								bean.setId(info.contentId);
								bean.favort = "false";
								PlayLogic.saveMap.put(info.contentId, bean);
								setCollectViewState(info.contentId, 0);
							} else if (info.result == 1) {
								MusicBean bean = new MusicBean();
								bean.setId(info.contentId);
								bean.favort = "true";
								PlayLogic.saveMap.put(info.contentId, bean);
								setCollectViewState(info.contentId, 1);
							}
							break;
						}
					}
				};

				CollectDelUtilPair collectUtil = new CollectDelUtilPair(
						context, mHandler);
				collectUtil.checkFavor(mItem.contentid,
						"music", "", "");

			} else {
				// On a cache hit, the stored "true" or "false" is turned into 1 or 0 with no
				// network call.
				MusicBean info = PlayLogic.saveMap.get(mItem.contentid);
				setCollectViewState(info.getId(),
						"true".equals(info.favort) ? 1 : 0);
			}

		}

	}

	

	/**
	 * 添加下载队列
	 */
	public void downloadCurMusic(Activity context, Item mItem) {
		// The item's supportdoby flag is passed as the 2k option; arguments go in the order best,
		// 320k, 2k.
		boolean support2k = mItem.supportdoby;

		boolean support320k = mItem.support320k;
		boolean supportbest = mItem.supportbest;
		MusicOrderFunction.getInstatnce(context).musicDownLoad(
				mItem.contentid, mItem.name, mItem.author,
				mItem.iconurl, mItem.orderurl, supportbest,
				support320k, support2k);

	}

	private void setCollectViewState(String contentid, int result) {
		if (mHandler != null) {
			// what stays 0 and obj holds the boxed 0 or 1; the content id is not put in the
			// message.
			Message msg = new Message();
			msg.arg1 = CHECKFAVOR;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 设置收藏状态
	 */
	public void setCollectState(final Context mContext,
			final int collectState, final Item item, String extendInfo) {
		if (!isPostData) {
			isPostData = true;
			// Built with no looper argument, so it binds to the looper of the calling thread,
			// which must have one.
			Handler mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case CollectDelUtilPair.HANDLER_MESSAGE_SUCCESS:
						isPostData = false;
						String cont_able = (String) msg.obj;
						// State is updated only if the returned id has a map entry; then 0 posts
						// 0, and any other collectState posts 1 and stores "true".
						if (PlayLogic.saveMap.get(cont_able) != null) {
							setCollectViewState(cont_able,
									collectState == 0 ? 0 : 1);
							PlayLogic.saveMap.get(cont_able).favort = collectState == 0 ? "false"
									: "true";
						}
						break;

					case CollectDelUtilPair.HANDLER_MESSAGE_FAILURE:
						isPostData = false;
						// Shows the server's text, or "失败" when the message carries none.
						String res = msg.obj == null ? "失败" : (String) msg.obj;
						ToastUtil.showToast(mContext, res);
						break;

					case CollectDelUtilPair.HANDLER_MESSAGE_NOT_LOGGED_IN:
						isPostData = false;
						break;

					}

				}

			};
			// Seeds a "false" entry so the success branch can find and update it.
			if (PlayLogic.saveMap.get(item.contentid) == null) {
				MusicBean bean = new MusicBean();
				bean.setId(item.contentid);
				bean.favort = "false";
				PlayLogic.saveMap.put(bean.getId(), bean);
			}

			CollectDelUtilPair delUtil = new CollectDelUtilPair(mContext,
					mHandler);
			// 收藏状态的变更
			delUtil.cancleCollect(item.contentid,
					"music", collectState, extendInfo);

		}

	}

}
