/*
 * Sends song-list change requests to the PPS service and passes the parsed responses to registered
 * listeners, all through one lazily created shared instance. Create, delete, add/remove songs and
 * edit each build a UTF-8 form POST through DataLoader. Each request carries a SongListDataParser
 * tagged with its request id and a TransmissionExt describing the operation; the parser attaches
 * that ext to the response and dispatches by request id. For add/remove and edit, the expected new
 * menu state is stored in mDesireSongMenuData before sending. On a zero response code, if that
 * state differs from mCurrentSongMenuData, it is pushed to edit-change listeners and saved as
 * current. A separate path resolves a song-menu URL and either plays the locally stored list or
 * fetches the menu's tracks and starts sequential playback on the main looper.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ListAdapter;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.music.datamodule.CreateSongListInfo;
import cn.zendarel.music.datamodule.MusicOrderFunction;
import cn.zendarel.music.datamodule.MusicPlayListDetailInfo;
import cn.zendarel.music.datamodule.SongListDataResportInfo;
import cn.zendarel.music.datamodule.SongMenuData;
import cn.zendarel.music.inter.SongListResportInterFace;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.db.MusicDBTool;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.CompareUtil;

@SuppressWarnings("deprecation")
public class SongListUtils {

	/**
	 * Callback that receives the new menu state after an add/remove or edit response with code 0
	 * whose expected state differs from the saved one; it is called from notifyAll.
	 */
	public interface SongMenuDataEditChangeListener {

		public void onSongMenuDataChange(SongMenuData data);

	}

	/**
	 * Edit-change listeners, each held at most once; notifyAll calls them in registration order.
	 */
	private ArrayList<SongMenuDataEditChangeListener> mListeners = new ArrayList<SongListUtils.SongMenuDataEditChangeListener>();

	/**
	 * Request ids sent as the requestid query parameter; SongListDataParser compares its stored id
	 * against these same constants to choose which callback to fire.
	 */
	public static final String DELUSERSONGLIST_REQUESTID = "delsongmenu_v1";
	public static final String ADDTOMUSICSONGLIST_REQUESTID = "addsong2menu_v1";
	public static final String CREATESONGLIST_REQUESTID = "newsongmenu_v1";
	public static final String EDITSONGMENU_REQUESTID = "editsongmenu_v1";

	/**
	 * Operation codes stored in TransmissionExt.transmissiontype; 0 and 1 are also the optype
	 * values AddOrDelToMusicSongList posts to the server.
	 */
	public static final int TransmissionType_ADDTOSONGLIST = 0;
	public static final int TransmissionType_DELSONGLISTMUSIC = 1;
	public static final int TransmissionType_CREATESONGMENU = 2;
	public static final int TransmissionType_DELETESONGMENU = 3;
	public static final int TransmissionType_EDITSONGMENU = 4;

	/**
	 * Request context carried from the sending method to its response; the parser sets it as
	 * innerext on the parsed report, so listeners can tell which operation and inputs produced it.
	 * Each sender fills only the fields its operation uses.
	 */
	public class TransmissionExt {
		public int transmissiontype;
		public String[] contentids;
		public String songs;
		public String aiids;
		public SongMenuData data;

	}

	/**
	 * Response listeners for all four request types; registration rejects null and duplicates.
	 */
	private ArrayList<SongListResportInterFace> mSongInterfaces = new ArrayList<SongListResportInterFace>();
	/**
	 * Menu state last stored by saveSongMenuData or notifyAll; edit requests start from a copy of
	 * it, and responses compare the expected state against it.
	 */
	private SongMenuData mCurrentSongMenuData;
	/**
	 * Expected menu state after an add/remove or edit request; it is written when the request is
	 * sent and read by the parser when either kind of response arrives.
	 */
	private SongMenuData mDesireSongMenuData;
	private static SongListUtils mInstance;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static SongListUtils getInstance() {
		if (mInstance == null) {
			mInstance = new SongListUtils();
		}
		return mInstance;
	}

	/**
	 * Same as getInstance() but also registers the listener; registerSongListResportInterface
	 * ignores a null or already registered listener.
	 */
	public static SongListUtils getInstance(SongListResportInterFace listener) {
		if (mInstance == null) {
			mInstance = new SongListUtils();
		}
		mInstance.registerSongListResportInterface(listener);
		return mInstance;
	}

	public void registerSongListResportInterface(SongListResportInterFace listener) {
		if (listener != null && !mSongInterfaces.contains(listener)) {
			mSongInterfaces.add(listener);
		}
	}

	public void removeSongListResportInterface(SongListResportInterFace listener) {
		if (listener != null) {
			mSongInterfaces.remove(listener);
		}
	}

	public void saveSongMenuData(SongMenuData data) {
		mCurrentSongMenuData = data;
	}

	public SongMenuData getSongMenuData() {
		return mCurrentSongMenuData;
	}

	public void registerSongMenuDataEditChangeListener(SongMenuDataEditChangeListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeSongMenuDataEditChangeListener(SongMenuDataEditChangeListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Posts a create request whose owner and display fields come from info; a null info sends
	 * nothing. Every response listener's createSongListResport receives the report, with ext.data
	 * holding the SongMenuData copied from info.
	 */
	public void createSongList(Context context, CreateSongListInfo info) {
		if (info != null) {
			SongMenuData data = info.copyToSongMenuData();

			TransmissionExt ext = new TransmissionExt();
			ext.transmissiontype = TransmissionType_CREATESONGMENU;
			ext.data = data;
			try {
				String pPSBaseAddress = MiguApplication.getServiceAddress(context).getPPSBaseAddress() + "?requestid="
						+ CREATESONGLIST_REQUESTID;
				List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
				// The request id travels in the URI query, while the fields go in the form body.
				Uri uri = UriBuilder.buildPPSUri(context,
						new BasicNameValuePair("requestid", CREATESONGLIST_REQUESTID));
				postData.add(new BasicNameValuePair("passid", info.passid));
				postData.add(new BasicNameValuePair("nickname", info.nickname));
				postData.add(new BasicNameValuePair("userlogo", info.userlogo));
				postData.add(new BasicNameValuePair("name", info.name));
				postData.add(new BasicNameValuePair("desc", info.desc));
				postData.add(new BasicNameValuePair("coverid", info.coverid));
				postData.add(new BasicNameValuePair("coverurl", info.coverurl));

				UrlEncodedFormEntity formentity = new UrlEncodedFormEntity(postData, "UTF-8");
				DataLoader.getDefault(context).loadUrl(uri.toString(), formentity,
						MiguApplication.getDefaultHttpHeaderMaker(context),
						new SongListDataParser(context, CREATESONGLIST_REQUESTID, ext));
			} catch (Exception e) {
				// Failures while building the entity or starting the load are only logged, and no
				// listener is called.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts a delete request with one repeated contentids field per id, e.g. {"a","b"} becomes
	 * contentids=a&contentids=b. A null or empty array sends nothing.
	 */
	public void delUserSongList(Context context, String[] contentids) {
		if (contentids == null || contentids.length == 0) {
			return;
		}
		TransmissionExt ext = new TransmissionExt();
		ext.transmissiontype = TransmissionType_DELETESONGMENU;
		ext.contentids = contentids;
		try {
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			Uri uri = UriBuilder.buildPPSUri(context,
					new BasicNameValuePair("requestid", DELUSERSONGLIST_REQUESTID));
			for (String contentid : contentids) {
				postData.add(new BasicNameValuePair("contentids", contentid));
			}
			UrlEncodedFormEntity formentity = new UrlEncodedFormEntity(postData, "UTF-8");
			DataLoader.getDefault(context).loadUrl(uri.toString(), formentity,
					MiguApplication.getDefaultHttpHeaderMaker(context),
					new SongListDataParser(context, DELUSERSONGLIST_REQUESTID, ext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param songMenuData
	 *            当前的歌单数据(null拦截)
	 * @param optype
	 *            0 添加 1 删除
	 * @param songs
	 *            添加的歌曲id
	 */
	public void AddOrDelToMusicSongList(Context context, SongMenuData songMenuData, int optype, String songs,
			String aiids) {
		// A null menu, an empty menu id or an empty songs string returns before any state changes,
		// so mDesireSongMenuData keeps its earlier value.
		if (songMenuData == null || TextUtils.isEmpty(songMenuData.contentid) || TextUtils.isEmpty(songs)) {
			return;
		}

		// Limit -1 keeps trailing empty entries, so "a,b," counts as 3 songs in the totalcount
		// adjustment below.
		String[] songids = songs.split(",", -1);
		if (songids == null || songids.length == 0) {
			return;
		}

		// Works on a copy so the caller's menu is left untouched. The copy's totalcount moves by
		// the number of ids: for a menu of 10 songs and songs "a,b", an add gives 12 and a delete
		// gives 8. Any other optype leaves it unchanged.
		mDesireSongMenuData = SongMenuData.copySongMenuData(songMenuData);

		if (optype == TransmissionType_ADDTOSONGLIST) {
			mDesireSongMenuData.totalcount = mDesireSongMenuData.totalcount + songids.length;
		}

		if (optype == TransmissionType_DELSONGLISTMUSIC) {
			mDesireSongMenuData.totalcount = mDesireSongMenuData.totalcount - songids.length;
		}

		try {
			// Any optype other than 0 or 1 leaves transmissiontype at its default of 0.
			TransmissionExt ext = new TransmissionExt();
			if (optype == 0)
				ext.transmissiontype = TransmissionType_ADDTOSONGLIST;
			if (optype == 1)
				ext.transmissiontype = TransmissionType_DELSONGLISTMUSIC;

			// ext.data keeps the menu as it was before the change, separate from the adjusted
			// expected copy.
			ext.data = SongMenuData.copySongMenuData(songMenuData);
			ext.songs = songs;
			ext.aiids = aiids;

			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			Uri uri = UriBuilder.buildPPSUri(context,
					new BasicNameValuePair("requestid", ADDTOMUSICSONGLIST_REQUESTID));
			postData.add(new BasicNameValuePair("optype", String.valueOf(optype)));
			postData.add(new BasicNameValuePair("songs", songs));
			postData.add(new BasicNameValuePair("contentid", songMenuData.contentid));

			// aiids is optional and is posted only when non-empty.
			if (!TextUtils.isEmpty(aiids)) {
				postData.add(new BasicNameValuePair("aiids", aiids));
			}

			UrlEncodedFormEntity formentity = new UrlEncodedFormEntity(postData, "UTF-8");
			DataLoader.getDefault(context).loadUrl(uri.toString(), formentity,
					MiguApplication.getDefaultHttpHeaderMaker(context),
					new SongListDataParser(context, ADDTOMUSICSONGLIST_REQUESTID, ext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts an edit of a menu's name, description and cover, recording the expected result for the
	 * parser to compare once the response arrives.
	 */
	public void postEditSongmenuInfo(Context context, String contentid, String contentname, String description,
			String coverid, String logourl) {
		try {
			TransmissionExt ext = new TransmissionExt();
			ext.transmissiontype = TransmissionType_EDITSONGMENU;

			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			Uri uri = UriBuilder.buildPPSUri(context,
					new BasicNameValuePair("requestid", EDITSONGMENU_REQUESTID));
			postData.add(new BasicNameValuePair("contentid", contentid));
			postData.add(new BasicNameValuePair("name", contentname));
			postData.add(new BasicNameValuePair("desc", description));
			postData.add(new BasicNameValuePair("coverid", coverid));
			postData.add(new BasicNameValuePair("coverurl", logourl));

			// The expected state derives from the saved current menu, so saveSongMenuData should
			// hold the menu being edited. Otherwise the parser's non-null check on
			// mCurrentSongMenuData fails and no edit-change notification follows the response.
			mDesireSongMenuData = SongMenuData.copySongMenuData(mCurrentSongMenuData);

			if (mDesireSongMenuData != null) {
				mDesireSongMenuData.contentid = contentid;
				mDesireSongMenuData.contentname = contentname;
				mDesireSongMenuData.description = description;
				mDesireSongMenuData.logourl = logourl;
			}

			UrlEncodedFormEntity formentity = new UrlEncodedFormEntity(postData, "UTF-8");
			DataLoader.getDefault(context).loadUrl(uri.toString(), formentity,
					MiguApplication.getDefaultHttpHeaderMaker(context),
					new SongListDataParser(context, EDITSONGMENU_REQUESTID, ext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pushes the state to every edit-change listener and then saves it as the current menu; null
	 * is ignored. This method overloads Object.notifyAll, so the inner parser must call it through
	 * SongListUtils.this: an unqualified call would resolve to the parser's own inherited
	 * notifyAll.
	 */
	public void notifyAll(SongMenuData songMenuData) {
		if (songMenuData != null) {
			for (int i = 0; i < mListeners.size(); i++) {
				mListeners.get(i).onSongMenuDataChange(songMenuData);
			}
			saveSongMenuData(songMenuData);
		}
	}

	/**
	 * Parses each song-list response into a SongListDataResportInfo and routes it by the request
	 * id it was created with.
	 */
	private class SongListDataParser extends JsonBaseParser {
		String requestId;
		TransmissionExt mExt;

		public SongListDataParser(Context context, String requestId, TransmissionExt ext) {
			super(context);
			this.requestId = requestId;
			mExt = ext;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader reader, String contentItem, boolean isSaveCache)
				throws UniformErrorException {
			SongListDataResportInfo songListDataResportInfo = new SongListDataResportInfo();
			try {
				reader.readObject(songListDataResportInfo);

				if (songListDataResportInfo != null) {
					songListDataResportInfo.innerext = mExt;
				}

				// Only add/remove and edit responses can change the shown menu. For them,
				// edit-change listeners run first, and only when the server code is 0 and the
				// expected state differs from the saved one; the response listeners run afterwards
				// in every case.
				if (CompareUtil.compareString(requestId, CREATESONGLIST_REQUESTID)) {
					for (SongListResportInterFace listener : mSongInterfaces) {
						listener.createSongListResport(songListDataResportInfo);
					}
				} else if (CompareUtil.compareString(requestId, ADDTOMUSICSONGLIST_REQUESTID)) {
					// 修改当前界面的歌单信息
					if (mDesireSongMenuData != null && mCurrentSongMenuData != null
							&& !mDesireSongMenuData.IsEqual(mCurrentSongMenuData)) {
						if (songListDataResportInfo.code == 0) {
							SongListUtils.this.notifyAll(mDesireSongMenuData);
						}
					}
					for (SongListResportInterFace listener : mSongInterfaces) {
						listener.addMusicToSongListResport(songListDataResportInfo);
					}
				} else if (CompareUtil.compareString(requestId, DELUSERSONGLIST_REQUESTID)) {
					for (SongListResportInterFace listener : mSongInterfaces) {
						listener.delUserSongListResport(songListDataResportInfo);
					}
				} else if (CompareUtil.compareString(requestId, EDITSONGMENU_REQUESTID)) {
					// 编辑当前歌单，并且判断编辑前的歌单和变化后的歌单是否相等，不相等的时候
					if (mDesireSongMenuData != null && mCurrentSongMenuData != null
							&& !mDesireSongMenuData.IsEqual(mCurrentSongMenuData)) {
						if (songListDataResportInfo.code == 0) {
							SongListUtils.this.notifyAll(mDesireSongMenuData);
						}
					}
					for (SongListResportInterFace listener : mSongInterfaces) {
						listener.RespondEditSongMenu(songListDataResportInfo);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns true whether or not parsing and dispatch succeeded; errors are only logged.
			return true;
		}

	}

	/**
	 * Parses a menu's track list. When both info and at least one item are present, it posts a
	 * task to a Handler on the main looper that starts sequential playback from the first item.
	 */
	private class SongMenuMusicListDataParser extends JsonBaseParser {
		Context mContext;

		public SongMenuMusicListDataParser(Context context) {
			super(context);
			mContext = context.getApplicationContext();
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader reader, String contentItem, boolean isSaveCache)
				throws UniformErrorException {
			try {
				// Clears songmenuUrl as soon as a response arrives, so the same menu URL can be
				// requested again; getSongMenuMusicList skips a URL only while it equals this
				// field.
				songmenuUrl = "";
				final MusicPlayListDetailInfo musicPlayListDetailInfo = new MusicPlayListDetailInfo();
				reader.readObject(musicPlayListDetailInfo);
				if (musicPlayListDetailInfo.info != null && musicPlayListDetailInfo.items != null
						&& musicPlayListDetailInfo.items.length > 0) {
					final Item[] items = MusicUtil.songDataToItem(musicPlayListDetailInfo.items);
					Handler mainHandler = new Handler(mContext.getMainLooper());

					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							MusicUtil.sequencePlayMusic(mContext, items[0], items, musicPlayListDetailInfo.info.contentid);
						}
					});
				}
			} catch (Exception e) {
				songmenuUrl = "";
				e.printStackTrace();
			}
			return true;
		}

	}

	/**
	 * Plays the first song of the locally stored list, used when the requested menu already exists
	 * locally; failures are only logged.
	 */
	private void setPlayMusic(Context context) {
		try {
			List<MusicBean> songs = MusicDBTool.getList(context);
			if (songs != null && songs.size() > 0) {
				PlayLogic.getInstance(context).playByList(songs.get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * URL of the track-list request in flight, or empty; used to drop a repeated request and to
	 * cancel the previous load.
	 */
	String songmenuUrl = "";

	/**
	 * Starts playback for a song-menu URL. If MusicOrderFunction reports that the menu named by
	 * the contentid query parameter exists, the local list is played. Otherwise the tracks are
	 * fetched: a call for the URL already in flight is ignored, and a different pending load is
	 * cancelled first.
	 */
	public void getSongMenuMusicList(Context context, String url) {
		String requestUrl = getRequestUrl(context, url);
		if (requestUrl != null) {
			// contentid is read from the caller's URL, not from the rewritten request URL.
			Uri uri = Uri.parse(url);
			String contentid = Utils.getQueryParameter(uri, "contentid");
			if (MusicOrderFunction.getInstatnce().isExistMusicSongMenuList(contentid, context)) {
				setPlayMusic(context);
			} else {

				if (CompareUtil.compareString(songmenuUrl, requestUrl)) {
					return;
				}

				if (!TextUtils.isEmpty(songmenuUrl)) {
					DataLoader.getDefault(context).cancel(songmenuUrl, (HttpEntity) null);
				}

				songmenuUrl = requestUrl;
				DataLoader.getDefault(context).loadUrl(requestUrl.toString(), (HttpEntity) null,
						MiguApplication.getDefaultHttpHeaderMaker(context), new SongMenuMusicListDataParser(context));
			}
		}
	}

	private String getRequestUrl(Context context, String url) {
		if (url == null) {
			return null;
		}

		String serviceUrl = MiguApplication.getServiceAddress(context).getPPSBaseAddress();
		if (!url.contains("://")) {
			if (!url.startsWith("/")) {
				return null;
			} else {
				int pos = serviceUrl.lastIndexOf('/');
				if (pos > 1 && serviceUrl.charAt(pos - 1) != '/') {
					serviceUrl = serviceUrl.substring(0, pos);
				}

				url = serviceUrl + url;
			}
		}

		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String query = uri.getQuery();
		if ("miguhui".equals(scheme) && !TextUtils.isEmpty(query)) {
			return serviceUrl + "?" + query;
		}
		return null;
	}

	/**
	 * Implemented by list item data that can recognise a given menu; returning true asks
	 * updateEditSongMenuData to refresh that item.
	 */
	public interface EditSongMenuDataMatcher {

		public boolean handleSongMenuDataMatch(SongMenuData data);

	}

	/**
	 * Walks every adapter item of a ListBrowserActivity and refreshes each item whose matcher
	 * returns true. Any other context, a missing adapter or an empty list does nothing. Matching
	 * items are cast to AbstractListItemData for notifyDataChanged, so they must also be of that
	 * type.
	 */
	public void updateEditSongMenuData(Context context, SongMenuData songMenuData) {
		if (context instanceof ListBrowserActivity) {
			ListBrowserActivity activity = (ListBrowserActivity) context;

			ListAdapter listAdapter = activity.getListAdapter();
			if (listAdapter == null) {
				return;
			}

			int itemCount = listAdapter.getCount();
			if (itemCount < 1) {
				return;
			}

			for (int i = 0; i < itemCount; i++) {
				Object item = listAdapter.getItem(i);

				if (item instanceof EditSongMenuDataMatcher) {
					EditSongMenuDataMatcher matcher = ((EditSongMenuDataMatcher) item);

					if (matcher.handleSongMenuDataMatch(songMenuData)) {
						activity.notifyDataChanged((AbstractListItemData) item);
					}
				}
			}

		}
	}

}
