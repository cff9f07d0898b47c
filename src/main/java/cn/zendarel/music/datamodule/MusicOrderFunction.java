/*
 * Turns a track's details into download or play requests, and answers player-status questions for
 * screens. musicDownLoad builds an Item and opens MusicDownloadActivity. setDownloadMusic and
 * addPlayMusicList pass an Item to OrderVerifier and store the track fields on the instance.
 * orderResultHandler later copies those fields, plus the order's resource url and lyrics, into a
 * MusicBean that is saved to the music database. One shared instance is reached through
 * getInstatnce, so the stored fields belong to the latest request.
 */
package cn.zendarel.music.datamodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.launcher.PluginMusicLauncher;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.music.activity.MusicDownloadActivity;

import elmero.music.bean.MusicBean;
import elmero.music.db.MusicDBTool;
import elmero.music.param.MusicStauts;
import elmero.proguard.IProguard;
import elmero.uiframe.util.ToastUtil;
import elmero.util.CompareUtil;
import elmero.util.ThreadUtil;

public class MusicOrderFunction implements IProguard.ProtectMembers {
	static final int MUSIC_TYPE = 0x2;

	/**
	 * Quality levels, where higher is better. saveMusicSupportType picks one, and
	 * getMusicSupportType compares against it.
	 */
	public static final int RATELEVEL0 = 0;
	public static final int RATELEVEL1 = 1;
	public static final int RATELEVEL2 = 2;
	public static final int RATELEVEL3 = 3;

	/**
	 * The Activity of the last getInstatnce(context) call, so downloads start from the screen
	 * that asked for them. The no-argument getter leaves it as it is, null until then.
	 */
	private static MusicOrderFunction mInstance = null;
	public Activity mContext;

	/**
	 * Track fields kept between sending an order request and orderResultHandler building the
	 * MusicBean. Every new request overwrites them.
	 */
	public String contentId;
	public String name;
	public String singerName;
	public String picUrl;
	public String orderUrl;
	public int supportType;

	/**
	 * Creates the shared instance once under the class lock; later calls reuse it.
	 */
	public static MusicOrderFunction getInstatnce(Activity context) {
		synchronized (MusicOrderFunction.class) {
			if (mInstance == null) {
				mInstance = new MusicOrderFunction(context);
			}
			mInstance.mContext = context;
			return mInstance;
		}
	}

	public static MusicOrderFunction getInstatnce() {
		synchronized (MusicOrderFunction.class) {
			if (mInstance == null) {
				mInstance = new MusicOrderFunction();
			}
			return mInstance;
		}
	}

	public MusicOrderFunction() {
	}

	public MusicOrderFunction(Activity context) {
		mContext = context;
	}

	/**
	 * Builds a download Item and asks PluginMusicLauncher for an order url only when none is
	 * given. It then opens MusicDownloadActivity for a result with request code 100, so mContext
	 * must already be set.
	 */
	public void musicDownLoad(String contentid, String name, String author,
			String iconurl, String orderurl, boolean supportbest,
			boolean support320k, boolean supportdoby) {
		Item source = new Item();

		if(orderurl != null) {
			source.orderurl = orderurl;
		} else {
			source.orderurl = PluginMusicLauncher.getOrderUrl(mContext, contentid, "0", 1, MUSIC_TYPE);
		}
		
		source.contentid = contentid;
		source.name = name;
		source.author = author;
		source.datasize = 0;
		source.type = 3;

		source.contentid = contentid;
		source.iconurl = iconurl;
		source.supportbest = supportbest;
		source.support320k = support320k;
		source.supportdoby = supportdoby;

		Intent intent = new Intent(mContext, MusicDownloadActivity.class);
		intent.putExtra("item", source);
		mContext.startActivityForResult(intent, 100);
	}

	/**
	 * Starts the download order check, then stores the track fields and their quality level for
	 * orderResultHandler.
	 */
	public void setDownloadMusic(Item source) {
		new OrderVerifier(mContext).ensureOrder4Downloading(0, source,
				orderResultHandler);

		contentId = source.contentid;
		name = source.name;
		singerName = source.author;
		picUrl = source.iconurl;
		this.supportType = saveMusicSupportType(source.supportbest,
				source.support320k, source.supportdoby);
		orderUrl = source.orderurl;
		
	}

	/**
	 * True when the stored level is at least the one asked for. With level 2, asking for 1 gives
	 * true and asking for 3 gives false.
	 */
	public boolean getMusicSupportType(int supportType, int type) {

		return supportType >= type;
	}

	/**
	 * Picks one level, with best ranked over 320k and 320k over doby. For example, support320k and
	 * supportdoby both true give RATELEVEL2.
	 */
	public int saveMusicSupportType(boolean supportbest, boolean support320k,
			boolean supportdoby) {

		int supportType = RATELEVEL0;

		if (supportbest)
			supportType = RATELEVEL3;
		else if (support320k)
			supportType = RATELEVEL2;
		else if (supportdoby)
			supportType = RATELEVEL1;
		else
			supportType = RATELEVEL0;

		return supportType;

	}

	/**
	 * Like musicDownLoad, but for using a track. It passes 0 instead of 1 as getOrderUrl's fourth
	 * argument, hands the Item to ensureOrder4Using, and keeps singername and picurl only on the
	 * instance.
	 */
	public void addPlayMusicList(String contentid, String name,
			String singername, String picurl, String orderurl,
			int supporttype) {

		Item source = new Item();
		if(orderurl != null) {
			source.orderurl = orderurl;
		} else {
			source.orderurl = PluginMusicLauncher.getOrderUrl(mContext, contentid, "0", 0, MUSIC_TYPE);
		}
		source.name = name;
		source.datasize = 0;
		source.type = 4;

		source.contentid = contentid;
		new OrderVerifier(mContext).ensureOrder4Using(1, source,
				orderResultHandler);

		this.contentId = contentid;
		this.name = name;
		this.singerName = singername;
		this.picUrl = picurl;
		this.supportType = supporttype;

		this.orderUrl = source.orderurl;
	}

	/**
	 * Shared by both order paths. It reads the instance fields, not the request's Item.
	 */
	OrderResultHandler orderResultHandler = new OrderResultHandler() {
		@Override
		public void onOrderSuccess(Bundle bundle) {
			// A missing order result is handled as a failure and shows the failure toast.
			OrderResult result = IntentUtil.getOrderResult(bundle, true);
			if (result == null) {
				onOrderFail(bundle);
				return;
			}

			final MusicBean musicBean = new MusicBean();
			musicBean.setId(contentId);
			musicBean.setName(name);
			musicBean.setUrl(result.resurl);
			musicBean.setSinger(singerName);
			musicBean.setPic(picUrl);
			musicBean.setLrc(result.lrc);
			musicBean.setSupportType(supportType);
			musicBean.setOrderUrl(orderUrl);

			// The insert runs on a worker queue, and the success toast shows at once without
			// waiting for it.
			ThreadUtil.queueWork(new Runnable() {
				@Override
				public void run() {
					MusicDBTool.insert(mContext, musicBean);
				}
			});
			ToastUtil.showToast(mContext, "添加成功");
		}

		@Override
		public void onOrderFail(Bundle bundle) {
			ToastUtil.showToast(mContext, "添加失败");
		}
	};

	/**
	 * @param id
	 * @return true 存在歌曲播放列表，false 没有歌曲播放列表
	 */
	public boolean isExistMusicList(String id, Context context) {
		boolean isExist = false;
		// True only when the current track's id matches and the player is playing or paused. Any
		// exception from the status lookup yields false.
		try {
			MusicStauts musicStatus = MusicStauts.getInstance(context);
			MusicBean musicBeanTemp = musicStatus.getCurMusic();
			if (musicBeanTemp != null
					&& CompareUtil.compareString(musicBeanTemp.getId(), id)
					&& getCurMusicStatic(musicStatus)) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;

	}
	
	/**
	 * Stricter than isExistMusicList: the track must match and be playing, so a paused match gives
	 * false.
	 */
	public boolean isPlaying(String id, Context context) {
		boolean isPlaying = false;
		try {
			MusicStauts musicStatus = MusicStauts.getInstance(context);
			MusicBean musicBeanTemp = musicStatus.getCurMusic();
			if (musicBeanTemp != null
					&& CompareUtil.compareString(musicBeanTemp.getId(), id)
					&& (musicStatus.getPlayerStatus() == MusicStauts.PlayerStatus.Playing)) {
				isPlaying = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPlaying;
	}
	
	/**
	 * Matches by the current track's play-list id instead of its track id, with the same
	 * playing-or-paused rule.
	 */
	public boolean isExistMusicSongMenuList(String playListId, Context context) {
		boolean isExistSongList = false;
		try {
			MusicStauts musicStatus = MusicStauts.getInstance(context);
			MusicBean musicBeanTemp = musicStatus.getCurMusic();
			if (musicBeanTemp != null
					&& CompareUtil.compareString(musicBeanTemp.getPlayListId(), playListId)
					&& getCurMusicStatic(musicStatus)) {
				isExistSongList = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExistSongList;

	}


	/**
	 * Also requires the current track's order url to match, so the same id under another url gives
	 * false.
	 */
	public boolean isExistMusicList(String id, String orderUrl, Context context) {
		boolean isExist = false;
		try {
			MusicStauts musicStatus = MusicStauts.getInstance(context);
			MusicBean musicBeanTemp = musicStatus.getCurMusic();
			if (musicBeanTemp != null
					&& CompareUtil.compareString(musicBeanTemp.getId(), id) && CompareUtil.compareString(musicBeanTemp.getOrderUrl(), orderUrl)
					&& getCurMusicStatic(musicStatus)) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;

	}

	/**
	 * Playing and Pausing count as active; every other status is inactive.
	 */
	private boolean getCurMusicStatic(MusicStauts musicStatus) {
		boolean isPlaying = false;
		switch (musicStatus.getPlayerStatus()) {
		case Playing:
		case Pausing:
			isPlaying = true;
			break;
		default:
			isPlaying = false;
			break;
		}
		return isPlaying;
	}
}
