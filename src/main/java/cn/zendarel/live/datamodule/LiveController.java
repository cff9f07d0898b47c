/*
 * Manages live TV program schedules and the user's program subscriptions through a lazily created
 * singleton, with most of its maps and flags held in static fields. initialController must run
 * first. It starts a 30-second timer and reads subscriptions from PushDBTool. Then, on a worker
 * thread, it loads the same-day program cache file and asks the network for categories and
 * programs when that cache is incomplete. The inner JsonBaseParser subclasses receive network
 * responses: they store categories in mLiveCatogerys, store program arrays in mHashmapProgram
 * under a combined id key, and queue a serialized copy of that map to the cache file. Each timer
 * tick reloads subscriptions, recomputes every loaded program's numeric state and pushes listened
 * items to registered listeners.
 */
package cn.zendarel.live.datamodule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.Toast;

import cn.zendarel.live.datafactory.LiveDetailDataFactory;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datafactory.CommonDialogDataFactory;
import cn.zendarel.miguhui.common.datamodule.CommonDialogData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.push.LiveProgramData;
import cn.zendarel.miguhui.push.PushServiceUtils;
import cn.zendarel.miguhui.push.db.PushDBTool;
import cn.zendarel.miguhui.util.FileUtil;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.json.stream.JsonObjectReader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import elmero.eventbus.EventBus;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ToastUtil;
import elmero.util.StorageSelector;
import elmero.util.ThreadUtil;
import elmero.util.cypher.CryptSharedPreferences;

/**
 * Instance fields hold the context, subscription list and listener lists, while program and
 * category data live in static fields shared by every caller of getInstance.
 */
public class LiveController {

	/**
	 * Name of the encrypted preference store; the next four strings are keys inside it.
	 */
	private static String LiveData = "live";
	private static String liveProgramTime = "live_programtime";
	/**
	 * Key set to true after a full program load and to false when the cache is stale or empty;
	 * loadLiveDataFromNetIfNeed reads it to choose a full network reload.
	 */
	private static String liveIsGetAllProgram = "live_isgetallprogram";
	private static String liveIsFirstSubscribe = "live_isfirstsubscribe";
	private static String permissionIsFirstShow = "permission_isfirstshow";

	/**
	 * Program arrays keyed by buildProgramHashKey; this is the map written to and read from the
	 * cache file.
	 */
	private static HashMap<String, ProgramItem[]> mHashmapProgram = new HashMap<String, ProgramItem[]>();

	private static LiveController mInstance;

	private static LiveCategory[] mLiveCatogerys;

	private static String CacheProgramFileName = "liveprogram.config";
	/**
	 * Assigned only on the first getInstance call, from the storage cache directory.
	 */
	private static String CacheProgramFilePath;
	/**
	 * Set by addProgramItemArray whenever an array is stored, and cleared only after the cache
	 * file has been written without an exception.
	 */
	private static boolean NeedStoreProgram;

	/**
	 * Two minutes; a program that starts within this window gets state 5 from getProgramItemState.
	 */
	public static long NotifyInterval = 2 * 60 * 1000;

	/**
	 * Subscription limit; SubscribeLiveProgram refuses a new subscription when the stored count
	 * equals this value.
	 */
	public static int MAX_PROGRAM_COUNT = 30;
	/**
	 * While true, getUser returns "" so every subscription is read and written under the same
	 * empty user value.
	 */
	private static boolean IgnoreUser = true;

	// 如果第一次使用不是通过网络互动获取的数据，则不进行远程更新
	private static boolean IsUsingLocal = false;

	/**
	 * False after a same-day cache load, so later saves keep the cache file's original day stamp
	 * instead of overwriting it.
	 */
	private static boolean NeedStoreTime = true;

	private ArrayList<LiveProgramData> mSubscribedLiveProgram;
	private Context mApplicationContext;

	public static final String REQUEST_GETALLPROGRAMITEMS = "liveprogramlist_all_v1";
	private LiveDetailDataFactory mCurrentLiveDetailDataFactory;

	private String mCurrentLiveCategoryName;

	private TimerController mTimeController;

	/**
	 * Items the UI has registered for per-tick state updates; duplicates are allowed.
	 */
	private ArrayList<ProgramItem> mProgramItemListening = new ArrayList<ProgramItem>();
	/**
	 * Every loaded program item whose state the timer refreshes; writers and the timer synchronize
	 * on this list itself.
	 */
	private ArrayList<ProgramItem> mProgramDataNow = new ArrayList<ProgramItem>();
	private ArrayList<ILiveProgramStateChangeListener> mProgramListeners = new ArrayList<LiveController.ILiveProgramStateChangeListener>();

	/**
	 * True selects one batch request for all programs; false sends one request per subcategory.
	 */
	public static boolean IsBatchingGetProgram = true;

	private LiveController() {

	}

	/**
	 * Creates the instance on first call and derives the cache file path at the same moment, so
	 * the path exists before any cache read or write.
	 */
	public static LiveController getInstance() {
		if (mInstance == null) {
			mInstance = new LiveController();
			CacheProgramFilePath = StorageSelector.getInstance()
					.getCacheDirectory() + File.separator + CacheProgramFileName;
		}
		return mInstance;
	}

	/**
	 * Maps field by field; a null item yields null rather than an empty record.
	 */
	public static LiveProgramData copyToLiveProgramData(ProgramItem item) {
		LiveProgramData data = item == null ? null : new LiveProgramData();
		if (data != null) {
			data.programid = item.programid;
			data.contentid = item.contentid;
			data.starttime = item.playbegintime;
			data.endtime = item.playendtime;
			data.programname = item.program;
			data.iconurl = item.logourl;
			data.jumpurl = item.detailurl;
		}
		return data;
	}

	/**
	 * Takes programid and contentid from the detail URL query, for example
	 * "...?programid=7&contentid=9" gives "7" and "9"; a missing parameter becomes null, and a
	 * null item or empty detail URL returns null.
	 */
	public static ProgramItem copyItemToProgramItem(Item item) {
		ProgramItem pi = null;
		if (item != null && !TextUtils.isEmpty(item.detailurl)) {

			Uri detailurl = Uri.parse(item.detailurl);
			String programid = detailurl.getQueryParameter("programid");
			String contentid = detailurl.getQueryParameter("contentid");

			pi = new ProgramItem();
			pi.programid = programid;
			pi.contentid = contentid;
			pi.playbegintime = item.playbegintime;
			pi.playendtime = item.playendtime;
			pi.program = item.name;
			pi.logourl = item.iconurl;
			pi.detailurl = item.detailurl;
		}

		return pi;
	}

	/**
	 * Inverse of copyToLiveProgramData; null input returns null.
	 */
	public static ProgramItem copyToProgramItem(LiveProgramData data) {
		ProgramItem item = null;
		if (data != null) {
			item = new ProgramItem();
			item.programid = data.programid;
			item.contentid = data.contentid;
			item.playbegintime = data.starttime;
			item.playendtime = data.endtime;
			item.program = data.programname;
			item.logourl = data.iconurl;
			item.detailurl = data.jumpurl;
		}

		return item;
	}

	/**
	 * Null until a category response has been parsed, or until GetAllProgramItemData has been
	 * given categories.
	 */
	public static LiveCategory[] getLiveCategories() {
		return mLiveCatogerys;
	}

	/**
	 * Invoked once per listened item on each timer tick, after that item's state has been
	 * recomputed.
	 */
	public interface ILiveProgramStateChangeListener {
		void handleLiveProgramStateChange(ProgramItem liveitem);
	}

	/**
	 * 获取当前登陆用户的MSISDN号
	 * 
	 * @return
	 */
	public String getUser(Context context) {
		// Also caches the application context, as most public methods here do.
		mApplicationContext = context.getApplicationContext();
		String user = "";
		if (IgnoreUser) {
			user = "";
		} else {
			TokenInfo tokenInfo = MiguApplication.getTokenInfo(context);
			if (tokenInfo.isLogged()) {
				user = tokenInfo.msisdn;
			} else {
				user = "";
			}
		}
		return user;
	}

	public void initialController(final Context context) {
		mApplicationContext = context.getApplicationContext();
		mTimeController = new TimerController();
		// The timer fires every 30 seconds; each tick runs mTimerListener.onUpdating.
		mTimeController.setDelayedTime(30 * 1000);
		mTimeController.AddListener(mTimerListener);
		mTimeController.start();
		// The cast relies on PushDBTool returning an ArrayList.
		mSubscribedLiveProgram = (ArrayList<LiveProgramData>) PushDBTool
				.getLiveSubscribeListSortByStartTime(context, getUser(context));

		// The cache file read and the network decision run off the calling thread.
		ThreadUtil.queueWork(new Runnable() {

			public void run() {
				getProgramItemFromLocal(context);
				// A non-empty cache gets its states computed and its items added to
				// mProgramDataNow, and marks IsUsingLocal so a complete cache can skip the full
				// reload.
				if (mHashmapProgram != null
						&& mHashmapProgram.entrySet().size() > 0) {
					updateAllProgramItemState(context, true);
					IsUsingLocal = true;
				} else {
					// 获取不到电视直播缓存不完整，说明，必须进行网络获取。标记该标志
					CryptSharedPreferences.getSharedPreferences(context,
							LiveData, Context.MODE_MULTI_PROCESS).edit()
							.putBoolean(liveIsGetAllProgram, false).commit();
				}
				// Passing false means a full reload happens only if the cache was not used or is
				// flagged incomplete; otherwise only missing categories are fetched.
				loadLiveDataFromNetIfNeed(context, false);
			}
		});
	}

	TimerListener mTimerListener = new TimerListener() {

		// Order matters: subscriptions are reloaded first so that the state of future programs (3
		// or 4) reflects the database.
		public void onUpdating(TimerController controller) {
			// 通知预约数据是否发生变化
			notifySubscribeDataChange(mApplicationContext);
			// 检查预约节目的状态是否发生变化
			if (mProgramDataNow != null && mProgramDataNow.size() > 0) {
				synchronized (mProgramDataNow) {
					for (ProgramItem item : mProgramDataNow) {
						if (item != null) {
							item.state = getProgramItemState(item);
						}
					}
				}
			}

			// 通知预约节目状态发生变化
			notifyListeningLiveProgram();
		}

		public void onRemove(TimerController controller) {
		}

		public void onEnter(TimerController controller) {
		}
	};

	/**
	 * A match needs equal programid, contentid, start time and end time; an item or record with a
	 * null id never matches, so it counts as not subscribed.
	 */
	public boolean checkIsSubscribed(ProgramItem item) {
		boolean isSubscribed = false;
		if (item == null) {
			isSubscribed = false;
		} else {

			if (mSubscribedLiveProgram != null
					&& mSubscribedLiveProgram.size() > 0) {
				for (LiveProgramData mydata : mSubscribedLiveProgram) {
					if (mydata != null && mydata.programid != null
							&& mydata.contentid != null
							&& item.programid != null && item.contentid != null
							&& mydata.programid.equals(item.programid)
							&& mydata.contentid.equals(item.contentid)
							&& mydata.starttime == item.playbegintime
							&& mydata.endtime == item.playendtime) {
						isSubscribed = true;
						break;
					}
				}
			}
		}
		return isSubscribed;
	}

	public void registerLiveStateChangeListener(
			ILiveProgramStateChangeListener listener) {
		if (listener != null) {
			mProgramListeners.add(listener);
		}
	}

	public void unregisterLiveStateChangeListener(
			ILiveProgramStateChangeListener listener) {
		if (listener != null) {
			mProgramListeners.remove(listener);
		}
	}

	/**
	 * Reloads the cached subscription list that checkIsSubscribed and getProgramItemState consult;
	 * a null context leaves the list unchanged.
	 */
	private void notifySubscribeDataChange(Context context) {
		// 其余的消息接收由于都是在自己页面中实现的。这里不进行显示
		if (context != null) {
			mApplicationContext = context.getApplicationContext();
			mSubscribedLiveProgram = (ArrayList<LiveProgramData>) PushDBTool
					.getLiveSubscribeListSortByStartTime(context,
							getUser(mApplicationContext));
		}
	}

	public void notifySubscribeProgramStateChange(Context context,
			ProgramItem programitem) {
		mApplicationContext = context.getApplicationContext();
		// The context must be a ListBrowserActivity or this cast throws; each adapter row
		// implementing ISubscribeResultListener decides whether it needs a refresh.
		ListBrowserActivity act = (ListBrowserActivity) context;
		ListAdapter adapter = act.getListAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		if (count >= 1) {
			for (int i = 0; i < count; i++) {
				Object data = adapter.getItem(i);
				if (data instanceof ISubscribeResultListener) {
					boolean isNeedUpdate = ((ISubscribeResultListener) data)
							.needUpdate(programitem);
					if (isNeedUpdate) {
						act.notifyDataChanged((AbstractListItemData) data);
					}
				}
			}
		}
	}

	/**
	 * Plain list add, so registering the same item twice notifies listeners twice; unregister
	 * removes one occurrence.
	 */
	public void registerListeningLiveProgram(ProgramItem item) {
		mProgramItemListening.add(item);
	}

	public void unregisterListeningLiveProgram(ProgramItem item) {
		mProgramItemListening.remove(item);
	}

	/**
	 * For each listened item the state is recomputed and then every registered listener is called
	 * with it.
	 */
	public void notifyListeningLiveProgram() {
		for (ProgramItem item : mProgramItemListening) {
			if (item != null) {
				item.state = getProgramItemState(item);
				for (ILiveProgramStateChangeListener listener : mProgramListeners) {
					if (listener != null) {
						listener.handleLiveProgramStateChange(item);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the subscription was stored; the two refusal paths open a dialog
	 * instead and return false.
	 */
	public boolean SubscribeLiveProgram(Context context, ProgramItem programitem) {
		mApplicationContext = context.getApplicationContext();
		boolean isSuccess = false;
		if (programitem == null) {
			return isSuccess;
		}
		// 同一时间点，只允许预约1个节目
		ArrayList<LiveProgramData> datas = (ArrayList<LiveProgramData>) PushDBTool
				.getLiveSubscribeByStartTime(context, programitem.playbegintime,
						getUser(context));
		// Only one subscription is allowed per start time; a clash shows a type-2 dialog that
		// carries the new program as livedata.
		if (datas.size() > 0) {
			CommonDialogData data = new CommonDialogData();
			data.title = "温馨提示";
			data.content = "同一时间只能预约1个节目，是否取消之前的预约";
			data.positiveButtonText = "是";
			data.negativeButtonText = "否";
			data.livedata = copyToLiveProgramData(programitem);
			data.Type = 2;
			Intent intent = CommonDialogDataFactory.getIntent(context, data);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
			isSuccess = false;
		} else if (PushDBTool.getLiveSubscribeCount(context, getUser(context)) == MAX_PROGRAM_COUNT) {
			CommonDialogData data = new CommonDialogData();
			data.title = "温馨提示";
			data.content = "预约节目已经达到上限，看完再来吧";
			data.positiveButtonText = "我知道了";
			data.livedata = copyToLiveProgramData(programitem);
			Intent intent = CommonDialogDataFactory.getIntent(context, data);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
			isSuccess = false;
		} else {
			// State 3 is the same value getProgramItemState returns for a subscribed program that
			// is more than NotifyInterval away from its start.
			programitem.state = 3;
			PushDBTool.insertOrUpdateLiveSubscribe(context,
					copyToLiveProgramData(programitem), getUser(context));
			// 发送预约事件
			LiveEvent event = new LiveEvent();
			event.programitem = programitem;
			event.eventtype = LiveEvent.EVENTTYPE_SUBSCRIBE;
			event.retcode = 1;
			EventBus.postEvent(event);
			// Refreshes the cached list so that the next state computation sees the new
			// subscription.
			notifySubscribeDataChange(context);

			// 通知push service预约数据已改变
			PushServiceUtils.notifyLiveSubscribe(context);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Null input does nothing; otherwise the item gets state 4, its record is deleted, the cache
	 * is refreshed, an unsubscribe event is posted and the push service is notified.
	 */
	public void UnSubscribeLiveProgram(Context context, ProgramItem programitem) {
		mApplicationContext = context.getApplicationContext();
		if (programitem != null) {
			programitem.state = 4;
			PushDBTool.delLiveSubscribe(context,
					copyToLiveProgramData(programitem), getUser(context));
			notifySubscribeDataChange(context);

			// 发送取消预约事件
			LiveEvent event = new LiveEvent();
			event.programitem = programitem;
			event.eventtype = LiveEvent.EVENTTYPE_UNSUBSCRIBE;
			event.retcode = 1;
			EventBus.postEvent(event);

			// 通知push service预约数据已改变
			PushServiceUtils.notifyLiveSubscribe(context);
		}
	}

	/**
	 * Defaults to true until setFirstSubscribed writes false.
	 */
	public boolean getIsFirstSubscribe(Context context) {
		return CryptSharedPreferences.getSharedPreferences(context, LiveData,
				Context.MODE_MULTI_PROCESS).getBoolean(liveIsFirstSubscribe,
				true);
	}

	public void setFirstSubscribed(Context context) {
		mApplicationContext = context.getApplicationContext();
		CryptSharedPreferences
				.getSharedPreferences(context, LiveData,
						Context.MODE_MULTI_PROCESS).edit()
				.putBoolean(liveIsFirstSubscribe, false).commit();
	}

	/**
	 * Defaults to true until setFirstShowPermissionDialog writes false.
	 */
	public boolean getIsFirstShowPermissionDialog(Context context) {
		return CryptSharedPreferences.getSharedPreferences(context, LiveData,
				Context.MODE_MULTI_PROCESS).getBoolean(permissionIsFirstShow,
				true);
	}

	public void setFirstShowPermissionDialog(Context context) {
		mApplicationContext = context.getApplicationContext();
		CryptSharedPreferences
				.getSharedPreferences(context, LiveData,
						Context.MODE_MULTI_PROCESS).edit()
				.putBoolean(permissionIsFirstShow, false).commit();
	}

	public void doGetLiveCategoryFromNet(Context context,
			final ILoadLiveDataListener listener) {
		mApplicationContext = context.getApplicationContext();

		// Programs are requested after the categories only when no program data is loaded yet.
		boolean needProgramItems = mHashmapProgram == null
				|| mHashmapProgram.entrySet().size() == 0;
		String url = UriBuilder.buildPPSUri(context,
				new BasicNameValuePair[] { new BasicNameValuePair("requestid", "livecategorys_v1") })
				.toString();
		DataLoader.getDefault(context).loadUrl(url, (String) null,
				MiguApplication.getDefaultHttpHeaderMaker(context),
				new MyLiveCategoryJsonBaseParser(context, listener,
						needProgramItems));
	}

	/**
	 * Same category request, but programs are always loaded after it is parsed.
	 */
	public void doGetLiveCategoryAndProgramFromNet(Context context,
			final ILoadLiveDataListener listener) {
		mApplicationContext = context.getApplicationContext();
		String url = UriBuilder.buildPPSUri(context,
				new BasicNameValuePair[] { new BasicNameValuePair("requestid", "livecategorys_v1") })
				.toString();
		DataLoader
				.getDefault(context)
				.loadUrl(
						url,
						(String) null,
						MiguApplication.getDefaultHttpHeaderMaker(context),
						new MyLiveCategoryJsonBaseParser(context, listener,
								true));

	}

	public void doGetProgramItemFromNet(Context context,
			LiveSubCategory category, final ILoadLiveDataListener listener) {
		mApplicationContext = context.getApplicationContext();
		// category must be non-null; the ids are appended with + "", so a null id is sent as the
		// text "null".
		String url = UriBuilder.buildPPSUri(context,
				new BasicNameValuePair[] {
						new BasicNameValuePair("requestid", "liveprogramlist_v1"),
						new BasicNameValuePair("contentid", category.contentid + ""),
						new BasicNameValuePair("programid", category.programid + "") })
				.toString();
		DataLoader.getDefault(context).loadUrl(url, (String) null,
				MiguApplication.getDefaultHttpHeaderMaker(context),
				new MyProgramItemJsonBaseParser(context, category, listener));
	}

	/**
	 * Results go to ProgramItemAllJsonBaseParser, which replaces the whole program map.
	 */
	public void doGetAllProgramItems(Context context,
			final ILoadLiveDataListener listener) {
		mApplicationContext = context.getApplicationContext();

		String url = UriBuilder.buildPPSUri(context,
				new BasicNameValuePair[] { new BasicNameValuePair("requestid", REQUEST_GETALLPROGRAMITEMS) })
				.toString();
		DataLoader.getDefault(context).loadUrl(url, (String) null,
				MiguApplication.getDefaultHttpHeaderMaker(context),
				new ProgramItemAllJsonBaseParser(context, listener));
	}

	/**
	 * Stamps each item with the channel ids and its current state, appends it to mProgramDataNow
	 * and stores the array under the combined key; only the batch parser clears mProgramDataNow
	 * first, so per-channel loads append.
	 */
	private void addProgramItemArray(String programid, String contetnid,
			ProgramItem[] items) {
		if (mHashmapProgram == null) {
			mHashmapProgram = new HashMap<String, ProgramItem[]>();
		}

		NeedStoreProgram = true;
		synchronized (mProgramDataNow) {
			if (items != null) {
				for (ProgramItem item : items) {
					if (item != null) {
						item.programid = programid;
						item.contentid = contetnid;
						item.state = getProgramItemState(item);
						mProgramDataNow.add(item);
					}
				}
			}
		}

		mHashmapProgram.put(buildProgramHashKey(programid, contetnid), items);
	}

	public void setLiveCategoryName(String name) {
		mCurrentLiveCategoryName = name;
	}

	public String getLiveCategoryName() {
		return mCurrentLiveCategoryName;
	}

	/**
	 * Returns null when nothing is stored for the pair.
	 */
	public ProgramItem[] getProgramItemArray(String programid, String contentid) {
		if (mHashmapProgram != null) {
			ProgramItem[] programs = mHashmapProgram
					.get(buildProgramHashKey(programid, contentid));
			return programs;
		}

		return null;
	}

	/**
	 * Uses strict bounds: with begin 1000 and end 2000, a current time of 1500 returns the item,
	 * but exactly 1000 or 2000 does not.
	 */
	public ProgramItem getCurrentPlayingProgramItem(String programid,
			String contentid) {
		ProgramItem[] items = getProgramItemArray(programid, contentid);
		if (items != null) {
			for (int index = 0; index < items.length; index++) {
				if (System.currentTimeMillis() > items[index].playbegintime
						&& System.currentTimeMillis() < items[index].playendtime) {
					return items[index];
				}
			}
		}

		return null;
	}

	public void setCurrentLiveDetailFactory(LiveDetailDataFactory factory) {
		mCurrentLiveDetailDataFactory = factory;
	}

	public LiveDetailDataFactory getCurrentLiveDetailFactory() {
		return mCurrentLiveDetailDataFactory;
	}

	public void removeCurrentLiveController() {
		mCurrentLiveDetailDataFactory = null;
	}

	/**
	 * Drops the timer's working list and then writes the program map and day stamp to local
	 * storage.
	 */
	public void onExit(Context context) {
		// 清空当前数据
		mProgramDataNow.clear();
		mProgramDataNow = new ArrayList<ProgramItem>();
		saveProgramItemToLocal(context);
	}

	/**
	 * 需不需要从网络获取直播数据
	 * 
	 * @param context
	 * @param needProgramItems
	 */
	private void loadLiveDataFromNetIfNeed(final Context context,
			boolean needProgramItems) {
		mApplicationContext = context.getApplicationContext();

		// 必须之前的本地数据完整
		boolean needSaveGetAllProgram = CryptSharedPreferences
				.getSharedPreferences(context, LiveData,
						Context.MODE_MULTI_PROCESS).getBoolean(
						liveIsGetAllProgram, false);

		// 如果标记了，从网络获取，或者，本地数据提取缓存数据不完整，或者缓存时间过期。重新获取
		if (needProgramItems || !IsUsingLocal || !needSaveGetAllProgram) {
			// A full reload happens when one is requested, when no cache was used, or when the
			// stored flag says the last full load is incomplete.
			doGetLiveCategoryAndProgramFromNet(context, null);
		} else {
			// Otherwise categories are fetched only if none are loaded, keeping the cached
			// programs.
			if (mLiveCatogerys == null) {
				doGetLiveCategoryFromNet(context, null);
			}
		}
	}

	/**
	 * Reloads subscriptions first so that states 3 and 4 reflect the database, and restores each
	 * item's ids from its map key because cached items get their ids from the key.
	 */
	private void updateAllProgramItemState(Context context,
			boolean addtoDisplay) {
		mApplicationContext = context.getApplicationContext();
		mSubscribedLiveProgram = (ArrayList<LiveProgramData>) PushDBTool
				.getLiveSubscribeListSortByStartTime(context, getUser(context));
		if (mHashmapProgram != null && mHashmapProgram.entrySet().size() > 0) {
			for (Map.Entry<String, ProgramItem[]> entry : mHashmapProgram
					.entrySet()) {
				if (entry != null) {
					String key = entry.getKey();
					ProgramItem[] items = entry.getValue();
					String[] programs = getProgramFromHashKey(key);
					if (programs != null && programs.length == 2) {
						for (ProgramItem item : items) {
							if (item != null) {
								item.programid = programs[0];
								item.contentid = programs[1];
								item.state = getProgramItemState(item);
								if (addtoDisplay) {
									synchronized (mProgramDataNow) {
										mProgramDataNow.add(item);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Worked example with NotifyInterval 120000, start 1000000 and end 2000000: now 1500000 gives
	 * 2; now 2500000 gives 1; now 900000 is at or after 880000, so it gives 5; now 500000 gives 3
	 * if subscribed, else 4; a start or end of 0 or less gives -1.
	 */
	private int getProgramItemState(ProgramItem item) {

		int status = -1;

		if (item != null) {
			long starttime = item.playbegintime;
			long endtime = item.playendtime;
			long ms = System.currentTimeMillis();

			if (starttime > 0 && endtime > 0) {

				if (ms >= starttime && ms <= endtime) {
					status = 2;
				} else if (ms > endtime) {
					status = 1;
				} else if (ms < starttime
						&& ms >= starttime - NotifyInterval) {
					status = 5;
				} else {

					if (checkIsSubscribed(item)) {
						status = 3;
					} else {
						status = 4;
					}
				}
			}
		}

		return status;
	}

	/**
	 * A null array returns without changes; otherwise it stores the categories and sends one
	 * program request per subcategory.
	 */
	private void GetAllProgramItemData(Context context,
			LiveCategory[] categorys, boolean needAllData) {

		if (categorys == null) {
			return;
		}

		mApplicationContext = context.getApplicationContext();
		mLiveCatogerys = categorys;
		if (mLiveCatogerys != null) {
			for (int cateindex = 0; cateindex < mLiveCatogerys.length; cateindex++) {

				LiveCategory category = mLiveCatogerys[cateindex];
				if (category.subitems != null) {
					for (int subindex = 0; subindex < category.subitems.length; subindex++) {
						doGetProgramItemFromNet(context,
								category.subitems[subindex], null);
					}
				}
			}
		}
	}

	/**
	 * Parses the category response, keeps categories that have subcategories, reports them to the
	 * optional listener and optionally chains program loading.
	 */
	public class MyLiveCategoryJsonBaseParser extends JsonBaseParser {

		private ILoadLiveDataListener mListener;
		private Context mContext;
		private boolean mNeedLoadProgramItem;

		public MyLiveCategoryJsonBaseParser(Context context,
				ILoadLiveDataListener listener, boolean needLoadProgramItem) {
			super(context);
			mContext = context;
			mListener = listener;
			mNeedLoadProgramItem = needLoadProgramItem;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonreader,
				String errorMessage, boolean fromCache)
				throws UniformErrorException {

			LiveCategoriesData data = new LiveCategoriesData();

			if (jsonreader != null) {

				try {

					jsonreader.readObject(data);

				}

				catch (Exception e) {
					// On a read failure a toast is shown and data becomes null, so nothing is
					// stored and the listener receives no call.
					data = null;
					ToastUtil.showCommonToast(mContext, "获取数据失败", Toast.LENGTH_SHORT);
				}

				// 移除没有二级栏目的分类
				ArrayList<LiveCategory> categrorys = new ArrayList<LiveCategory>();
				if (data != null && data.items != null && data.items.length > 0) {
					for (LiveCategory category : data.items) {
						if (category.subitems != null
								&& category.subitems.length > 0) {
							categrorys.add(category);
						}
					}

					mLiveCatogerys = categrorys
							.toArray(new LiveCategory[categrorys.size()]);
					if (mLiveCatogerys != null) {
						if (mListener != null) {
							LoadLiveDataResult result = new LoadLiveDataResult();
							result.loadtype = 0;
							result.retcode = 1;
							result.categories = mLiveCatogerys;
							mListener.onLoadSuccess(result);
						}
					} else {
						if (mListener != null) {
							mListener.onLoadFailure("加载失败");
						}
					}

					// In batch mode one request for all programs is sent; otherwise the
					// complete-load flag is written before the per-subcategory requests are
					// issued.
					if (mNeedLoadProgramItem && mLiveCatogerys != null) {
						if (IsBatchingGetProgram) {
							doGetAllProgramItems(mContext, null);
						} else {
							CryptSharedPreferences
									.getSharedPreferences(mContext, LiveData,
											Context.MODE_MULTI_PROCESS).edit()
									.putBoolean(liveIsGetAllProgram, true).commit();
							for (int cateindex = 0; cateindex < mLiveCatogerys.length; cateindex++) {

								LiveCategory category = mLiveCatogerys[cateindex];
								if (category.subitems != null) {
									for (int subindex = 0; subindex < category.subitems.length; subindex++) {
										LiveSubCategory subcate = category.subitems[subindex];
										doGetProgramItemFromNet(mContext, subcate,
												null);
									}
								}
							}
						}
					}
				}
			}

			// Every path returns false.
			return false;
		}
	}

	/**
	 * Parses the batch response of all channels' programs and rebuilds the whole program map from
	 * it.
	 */
	public class ProgramItemAllJsonBaseParser extends JsonBaseParser {

		private ILoadLiveDataListener mListener;
		private Context mContext;

		public ProgramItemAllJsonBaseParser(Context context,
				ILoadLiveDataListener listener) {
			super(context);
			mContext = context;
			mListener = listener;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonreader,
				String errorMessage, boolean fromCache)
				throws UniformErrorException {
			WholeProgramItems data = new WholeProgramItems();
			if (jsonreader != null) {
				try {
					jsonreader.readObject(data);
					if (data.items != null && data.items.length > 0) {

						LoadLiveDataResult res = new LoadLiveDataResult();
						res.loadtype = 2;
						res.retcode = 1;
						res.channelprograms = data.items;
						if (mListener != null) {
							mListener.onLoadSuccess(res);
						}

						// The listener receives the raw result first; the map and the timer list
						// are then cleared and rebuilt from this response.
						if (mHashmapProgram != null) {
							mHashmapProgram.clear();
						}

						if (mProgramDataNow != null) {
							mProgramDataNow.clear();
						}

						for (int i = 0; i < data.items.length; i++) {
							ChannelProgramsItem item = data.items[i];
							if (item.programs != null
									&& !TextUtils.isEmpty(item.programid)
									&& !TextUtils.isEmpty(item.contentid)) {
								// Logo and detail URL are filled in only if categories are already
								// loaded; otherwise the items keep whatever the response carried.
								LiveSubCategory category = LiveController
										.getInstance().getWholeLiveSubcategory(
												item.programid, item.contentid);
								for (ProgramItem pi : item.programs) {
									if (pi != null) {
										pi.programid = item.programid;
										pi.contentid = item.contentid;
										if (category != null) {
											pi.logourl = category.logourl;
											pi.detailurl = category.detailurl;
										}
									}
								}
								// Channels with null programs or an empty id are skipped and never
								// stored.
								addProgramItemArray(item.programid,
										item.contentid, item.programs);
							}
						}

						SharedPreferences sp = CryptSharedPreferences
								.getSharedPreferences(mContext, LiveData,
										Context.MODE_MULTI_PROCESS);
						sp.edit().putBoolean(liveIsGetAllProgram, true)
								.commit();
						// The day stamp is written only when no same-day cache supplied the data.
						if (NeedStoreTime) {
							sp.edit()
									.putLong(liveProgramTime,
											System.currentTimeMillis()).commit();
							NeedStoreTime = false;
						}
						if (NeedStoreProgram) {
							// The cache file is written on a worker thread; a failure leaves
							// NeedStoreProgram true so a later save can retry.
							ThreadUtil.queueWork(new Runnable() {
								public void run() {
									try {
										ProgramIndexContainer container = new ProgramIndexContainer();
										container.items = createProgramIndexFromHash();
										FileUtil.saveObject(container,
												CacheProgramFilePath);
										NeedStoreProgram = false;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					} else {
						// 返回数据为空
						if (mListener != null) {
							mListener.onLoadFailure("no data");
						}
					}
				} catch (Exception e) {
					// Any exception in this block, including one thrown by the listener, is
					// reported as "no data".
					if (mListener != null) {
						mListener.onLoadFailure("no data");
					}
				}
			}
			return false;
		}
	}

	/**
	 * Parses one channel's program list and attaches the subcategory's ids, logo and detail URL to
	 * every item.
	 */
	public class MyProgramItemJsonBaseParser extends JsonBaseParser {

		public LiveSubCategory mSubCategroy;
		private ILoadLiveDataListener mListener;

		public MyProgramItemJsonBaseParser(Context context,
				LiveSubCategory category, ILoadLiveDataListener listener) {
			super(context);
			mSubCategroy = category;
			mListener = listener;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonreader,
				String errorMessage, boolean fromCache)
				throws UniformErrorException {

			ProgramItemsData data = new ProgramItemsData();
			if (jsonreader != null) {
				try {
					jsonreader.readObject(data);
					if (data.programs != null) {

						if (mListener != null) {
							LoadLiveDataResult res = new LoadLiveDataResult();
							res.loadtype = 1;
							res.retcode = 1;
							res.programs = data.programs;
							mListener.onLoadSuccess(res);
						}

						// A subcategory without a logo is swapped for the matching full entry from
						// the loaded categories, when one is found.
						if (TextUtils.isEmpty(mSubCategroy.logourl)) {
							LiveSubCategory category = getWholeLiveSubcategory(
									mSubCategroy.programid,
									mSubCategroy.contentid);
							if (category != null) {
								mSubCategroy = category;
							}
						}
						for (ProgramItem item : data.programs) {
							if (item != null) {
								item.programid = mSubCategroy.programid;
								item.contentid = mSubCategroy.contentid;
								item.logourl = mSubCategroy.logourl;
								item.detailurl = mSubCategroy.detailurl;
							}
						}
						addProgramItemArray(mSubCategroy.programid,
								mSubCategroy.contentid, data.programs);

					} else {
						// 返回数据为空
						if (mListener != null) {
							mListener.onLoadFailure("no data");
						}
					}
				} catch (Exception e) {
					if (mListener != null) {
						mListener.onLoadFailure("no data");
					}
				}
			}
			return false;
		}
	}

	public interface ILoadLiveDataListener {
		public void onLoadSuccess(LoadLiveDataResult result);

		public void onLoadFailure(String retDesc);
	}

	/**
	 * Example: programid "7" and contentid "9" give "programid7_contentid9".
	 */
	private String buildProgramHashKey(String programid, String contetnid) {
		StringBuffer stringbuilder = new StringBuffer();
		stringbuilder.append("programid").append(programid).append("_")// split
				.append("contentid").append(contetnid);
		return stringbuilder.toString();
	}

	/**
	 * Reverses buildProgramHashKey by splitting on "_" and stripping the 9-character prefix from
	 * each part, so "programid7_contentid9" gives ["7", "9"]; if an id contains "_", the split
	 * yields more than two parts, the array comes back unstripped, and updateAllProgramItemState
	 * skips that entry.
	 */
	private String[] getProgramFromHashKey(String key) {
		String[] programs = null;
		if (TextUtils.isEmpty(key)) {
			return programs;
		}

		programs = key.split("_", -1);
		if (programs != null && programs.length == 2) {
			int index = 0;
			for (String item : programs) {
				if (!TextUtils.isEmpty(item)) {
					if (programs[index].startsWith("programid")) {
						programs[index] = programs[index].substring(9,
								programs[index].length());
					}

					if (programs[index].startsWith("contentid")) {
						programs[index] = programs[index].substring(9,
								programs[index].length());
					}
				}

				index++;
			}
		}

		return programs;
	}

	/**
	 * Turns each map entry into a ProgramIndex for serialization; returns null when the map is
	 * null.
	 */
	private ProgramIndex[] createProgramIndexFromHash() {
		if (mHashmapProgram == null) {
			return null;
		} else {
			ArrayList<ProgramIndex> items = new ArrayList<ProgramIndex>();
			for (Map.Entry<String, ProgramItem[]> entry : mHashmapProgram
					.entrySet()) {
				ProgramIndex index = new ProgramIndex();
				index.key = entry.getKey();
				index.programs = entry.getValue();
				items.add(index);
			}

			return items.toArray(new ProgramIndex[items.size()]);
		}
	}

	/**
	 * A null or empty container yields null rather than an empty map; a repeated key keeps its
	 * last entry.
	 */
	private HashMap<String, ProgramItem[]> getHashFromPrefrence(
			ProgramIndexContainer container) {
		HashMap<String, ProgramItem[]> listMap = new HashMap<String, ProgramItem[]>();
		if (container == null || container.items == null
				|| container.items.length == 0) {
			listMap = null;
		} else {
			for (int i = 0; i < container.items.length; i++) {
				listMap.put(container.items[i].key, container.items[i].programs);
			}
		}
		return listMap;
	}

	/**
	 * Loads the cache file only if the stored day stamp falls within the current date, and returns
	 * the resulting static map.
	 */
	private HashMap<String, ProgramItem[]> getProgramItemFromLocal(
			final Context context) {
		mApplicationContext = context.getApplicationContext();
		SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(
				context, LiveData, Context.MODE_MULTI_PROCESS);
		Long saveTime = sp.getLong(liveProgramTime, 0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String dateString = simpleDateFormat.format(new Date());
		// The bounds reuse today's "yyyy-MM-dd" prefix with the first and last second of the day.
		String upperDate = dateString.substring(0, 10) + " 23:59:59";
		String downDate = dateString.substring(0, 10) + " 00:00:00";
		boolean isInSameDay = false;
		try {
			long upper = simpleDateFormat.parse(upperDate).getTime();
			long down = simpleDateFormat.parse(downDate).getTime();
			// Strict comparisons, so a stamp of exactly either bound counts as a different day.
			if (saveTime < upper && saveTime > down)
				isInSameDay = true;
			else
				isInSameDay = false;
		} catch (ParseException e) {
			isInSameDay = false;
		}

		if (isInSameDay) {
			try {
				ProgramIndexContainer container = new ProgramIndexContainer();
				container = (ProgramIndexContainer) FileUtil
						.readObject(CacheProgramFilePath);
				// A read failure is only printed, leaving the map as it was; on success
				// NeedStoreTime is cleared so the original stamp is kept.
				mHashmapProgram = getHashFromPrefrence(container);
				NeedStoreTime = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A stale stamp clears the map, requests a fresh day stamp and marks the full load as
			// incomplete.
			mHashmapProgram.clear();
			NeedStoreTime = true;
			CryptSharedPreferences.getSharedPreferences(context, LiveData,
					Context.MODE_MULTI_PROCESS).edit()
					.putBoolean(liveIsGetAllProgram, false).commit();
		}
		return mHashmapProgram;
	}

	private void saveProgramItemToLocal(Context context) {
		mApplicationContext = context.getApplicationContext();
		// Nothing is written when no programs are loaded.
		if (mHashmapProgram == null || mHashmapProgram.size() == 0)
			return;

		SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(
				context, LiveData, Context.MODE_MULTI_PROCESS);
		if (NeedStoreTime) {
			sp.edit().putLong(liveProgramTime, System.currentTimeMillis())
					.commit();
		}

		NeedStoreTime = false;

		if (NeedStoreProgram) {
			// As in the batch parser, the file write runs on a worker thread and clears
			// NeedStoreProgram only on success.
			ThreadUtil.queueWork(new Runnable() {
				public void run() {
					try {
						ProgramIndexContainer container = new ProgramIndexContainer();
						container.items = createProgramIndexFromHash();
						FileUtil.saveObject(container, CacheProgramFilePath);
						NeedStoreProgram = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Compares ids ignoring case and returns the first matching subcategory; empty ids or unloaded
	 * categories return null.
	 */
	public LiveSubCategory getWholeLiveSubcategory(String programid,
			String contentid) {

		if (TextUtils.isEmpty(programid) || TextUtils.isEmpty(contentid)) {
			return null;
		}

		if (mLiveCatogerys != null) {
			for (LiveCategory parent : mLiveCatogerys) {
				if (parent != null && parent.subitems != null
						&& parent.subitems.length > 0) {
					for (LiveSubCategory subcategory : parent.subitems) {
						if (programid
								.equalsIgnoreCase(subcategory.programid)
								&& contentid
										.equalsIgnoreCase(subcategory.contentid)) {
							return subcategory;
						}
					}
				}
			}

		}

		return null;
	}
}
