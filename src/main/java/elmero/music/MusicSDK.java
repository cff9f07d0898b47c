/*
 * Converts a MusicBean to and from Intent extras and Bundles, using one fixed set of string keys,
 * and passes initialization on to MusicDbParams. The Bundle written by getMusicBean2Bundle uses
 * the same keys that both readers expect. A renamed key must therefore change in all three methods
 * at once, or that field silently comes back as null, 0 or false.
 */
package elmero.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import elmero.music.bean.MusicBean;
import elmero.music.db.MusicDbParams;

public class MusicSDK {

	// 初始化
	public static void init(Context context) {
		// SDKLib.init calls this after ResSDK has loaded the resource ids.
		MusicDbParams.initURI(context);
	}

	/**
	 * Returns null for a null intent or a missing or empty "url" extra, so callers must handle
	 * null.
	 */
	public static MusicBean getMusicBeanFromIntent(Intent intent) {
		MusicBean bean = null;
		if (null != intent) {
			String url = intent.getStringExtra("url");
			// TextUtils.isEmpty treats null and "" alike, so an intent carrying every other field
			// but no url still yields null.
			if (!TextUtils.isEmpty(url)) {
				bean = new MusicBean();
				bean.setUrl(intent.getStringExtra("url"));
				bean.setId(intent.getStringExtra("id"));
				bean.setSinger(intent.getStringExtra("singer"));
				bean.setName(intent.getStringExtra("name"));
				bean.setPic(intent.getStringExtra("pic"));
				bean.setSize(intent.getStringExtra("size"));
				// Missing numeric extras fall back to 0; for example, an intent without "duration"
				// gives a bean with duration 0.
				bean.setDuration(intent.getIntExtra("duration", 0));
				bean.setLrc(intent.getStringExtra("lrc"));
				bean.setUpdateTime(intent.getLongExtra("updateTime", 0));
				bean.setBackup1(intent.getStringExtra("backup1"));
				bean.setBackup2(intent.getStringExtra("backup2"));
				bean.setBackup3(intent.getStringExtra("backup3"));

				// These fields are assigned directly rather than through setters.
				bean.downloadMusicUrl = intent.getStringExtra("downloadMusicUrl");
				bean.downloadRingtoneUrl = intent.getStringExtra("downloadRingtoneUrl");
				bean.setRingtoneUrl = intent.getStringExtra("setRingtoneUrl");
				bean.sharetext = intent.getStringExtra("sharetext");
				bean.fav = intent.getStringExtra("fav");
				
				bean.orderUrl = intent.getStringExtra("orderUrl");
				bean.supportType = intent.getIntExtra("supportType", 0);
				
				bean.setUserid(intent.getStringExtra("userid"));
				bean.setPlayListId(intent.getStringExtra("playListId"));
				bean.setType(intent.getIntExtra("type", 0));
				
				bean.setChapterName(intent.getStringExtra("chapterName"));
				bean.setChapterId(intent.getStringExtra("chapterId"));
				bean.setCurDuration(intent.getIntExtra("curDuration", 0));
				bean.setDetailUrl(intent.getStringExtra("detailUrl"));
				bean.setFreeType(intent.getIntExtra("freeType", 0));
				// The key "NeedLoadVolumn" is case-sensitive and must match the spelling used by
				// getMusicBean2Bundle.
				bean.setNeedLoadVolumn(intent.getBooleanExtra("NeedLoadVolumn", false));
			}
		}

		return bean;
	}

	/**
	 * Reads the same keys from the intent's extras Bundle. It returns null when there are no
	 * extras or when "url" is null or empty.
	 */
	public static MusicBean getMusicBeanFromIntentBundle(Intent intent) {
		MusicBean bean = null;
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			String url = bundle.getString("url");
			if (!TextUtils.isEmpty(url)) {
				bean = new MusicBean();
				bean.setUrl(bundle.getString("url"));
				bean.setId(bundle.getString("id"));
				bean.setSinger(bundle.getString("singer"));
				bean.setName(bundle.getString("name"));
				bean.setPic(bundle.getString("pic"));
				bean.setSize(bundle.getString("size"));
				bean.setDuration(bundle.getInt("duration", 0));
				bean.setLrc(bundle.getString("lrc"));
				bean.setOrderUrl(bundle.getString("orderUrl"));
				// Bundle.getInt without a default returns 0 for an absent key, the same result as
				// the explicit defaults elsewhere.
				bean.setSupportType(bundle.getInt("supportType"));

				bean.setUpdateTime(bundle.getLong("updateTime", 0));
				bean.setBackup1(bundle.getString("backup1"));
				bean.setBackup2(bundle.getString("backup2"));
				bean.setBackup3(bundle.getString("backup3"));

				bean.downloadMusicUrl = bundle.getString("downloadMusicUrl");
				bean.downloadRingtoneUrl = bundle.getString("downloadRingtoneUrl");
				bean.setRingtoneUrl = bundle.getString("setRingtoneUrl");
				bean.sharetext = bundle.getString("sharetext");
				bean.fav = bundle.getString("fav");

				bean.setUserid(bundle.getString("userid"));
				bean.setPlayListId(bundle.getString("playListId"));
				bean.setType(bundle.getInt("type", 0));
				
				bean.setChapterName(bundle.getString("chapterName"));
				bean.setChapterId(bundle.getString("chapterId"));
				bean.setCurDuration(bundle.getInt("curDuration", 0));
				bean.setDetailUrl(bundle.getString("detailUrl"));
				bean.setFreeType(bundle.getInt("freeType"));
				bean.setNeedLoadVolumn(bundle.getBoolean("NeedLoadVolumn", false));
			}
		}
		return bean;
	}

	/**
	 * Writes every key the two readers look for, so the result can be attached with putExtras and
	 * read back. A null bean gives an empty Bundle, which the readers then turn into null because
	 * "url" is absent.
	 */
	public static Bundle getMusicBean2Bundle(MusicBean bean) {
		Bundle bundle = new Bundle();
		if (null != bean) {
			// A null or empty url is stored as is, so reading this Bundle back yields a null bean
			// even if the other fields are set.
			bundle.putString("url", bean.getUrl());
			bundle.putString("id", bean.getId());
			bundle.putString("singer", bean.getSinger());
			bundle.putString("name", bean.getName());
			bundle.putString("pic", bean.getPic());
			bundle.putString("size", bean.getSize());
			bundle.putInt("duration", bean.getDuration());
			bundle.putString("lrc", bean.getLrc());
			bundle.putLong("updateTime", bean.getUpdateTime());
			bundle.putString("backup1", bean.getBackup1());
			bundle.putString("backup2", bean.getBackup2());
			bundle.putString("backup3", bean.getBackup3());
			bundle.putString("orderUrl", bean.getOrderUrl());
			bundle.putInt("supportType", bean.getSupportType());

			bundle.putString("downloadMusicUrl", bean.downloadMusicUrl);
			bundle.putString("downloadRingtoneUrl", bean.downloadRingtoneUrl);
			bundle.putString("setRingtoneUrl", bean.setRingtoneUrl);
			bundle.putString("sharetext", bean.sharetext);
			bundle.putString("fav", bean.fav);

			bundle.putString("userid", bean.getUserid());
			bundle.putString("playListId", bean.getPlayListId());
			bundle.putInt("type", bean.getType());
			
			bundle.putString("chapterName", bean.getChapterName());
			bundle.putString("chapterId", bean.getChapterId());
			bundle.putInt("curDuration", bean.getCurDuration());
			bundle.putString("detailUrl", bean.getDetailUrl());
			bundle.putInt("freeType", bean.getFreeType());
			bundle.putBoolean("NeedLoadVolumn", bean.isNeedLoadVolumn());
		}
		return bundle;
	}
}
