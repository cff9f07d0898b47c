/*
 * Keeps the subscribed and unsubscribed flash-sale records in memory, stores subscriptions through
 * PushDBTool, and tells registered listeners whenever their state may have changed. Subscribing or
 * unsubscribing writes to the database, reloads the subscribed list from it and notifies the push
 * service. A broadcast with ACTION_SALE_DATA_NOTIFY triggers the same reload. Unsubscribed records
 * live only in memory. A background Looper thread wakes at the nearest start time among the
 * records not yet notified and refreshes their state. init stores the application context,
 * registers the receiver, loads subscribed data and starts the thread, while destroy unregisters
 * the receiver, stops the thread and drops the singleton; two first-time flags are kept in the
 * "sale" preferences file, and jump URLs for video (6) and reading (5) content are built and
 * parsed.
 */
package cn.zendarel.miguhui.subscribe.datamodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.push.PushServiceUtils;
import cn.zendarel.miguhui.push.SaleData;
import cn.zendarel.miguhui.push.db.PushDBTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import elmero.util.AspLog;
import elmero.util.cypher.CryptSharedPreferences;

/**
 * 秒杀管理类，通过管理主数据集合来处理模块数据。<br>
 * 仅提供了取消订阅、订阅、获取秒杀数据、生成秒杀数据的jumpurl等方法
 */
public class SalesPromotionController {

	private static String TAG = "scareBuying";

	private static SalesPromotionController mInstance;

	/**
	 * 保存秒杀标识位的文件名
	 */
	private static String sale = "sale";
	
	/**
	 * 保存第一次设置订阅标识的key
	 */
	private static String saleIsFirstSubscribe = "sale_isfirstsubscribe";

	/**
	 * 保存是否第一次弹出权限框
	 */
	private static String permissionIsFirstShow = "permission_isfirstshow";
	
	/**
	 * 刷新已订阅秒杀数据的广播Action
	 */
	public static String ACTION_SALE_DATA_NOTIFY = "action.sale.data.notify";

	/**
	 * When true, getUser returns an empty string without reading login info, so every PushDBTool
	 * call in this class receives an empty user.
	 */
	private static boolean IgnoreUser = true;

	/**
	 * Static, so it survives destroy resetting mInstance; destroy sets it back to true so the next
	 * ensureBroadcast builds and registers a fresh receiver.
	 */
	private static boolean needBroadcastReigster = true;

	/**
	 * 订阅提醒系统广播对象
	 */
	private static SaleNotifyBroadCast mSaleNotifyBroadCast;

	/**
	 * 应用上下文
	 */
	private static Context mApplicationContext;

	/**
	 * 已订阅秒杀数据
	 */
	private ArrayList<SaleData> mSubscribedSaleDatas = new ArrayList<SaleData>();

	/**
	 * 未订阅秒杀数据
	 */
	private ArrayList<SaleData> mUnSubscribedSaleDatas = new ArrayList<SaleData>();

	/**
	 * notifySaleStateChange calls listeners in the order they were added; adding the same listener
	 * twice means it is called twice.
	 */
	private ArrayList<ISaleStateChangeListener> mSaleListeners = new ArrayList<ISaleStateChangeListener>();

	/**
	 * 计算当前时间与秒杀开始时间的差值的线程
	 */
	private CaculateTimeThread mThread;

	/**
	 * The background thread's task: run refreshes unsubscribed data, and the handler then calls
	 * caculateNextTime to choose the delay before running it again.
	 */
	private CaculateTimeRunnable runnable = new CaculateTimeRunnable() {

		@Override
		public void run() {

			notifyUnSubscribedSalesData(mApplicationContext);
		}

		@Override
		public long caculateNextTime() {
			long result = 0;
			long currentTimeMillis = System.currentTimeMillis();
			ArrayList<SaleData> query = new ArrayList<SaleData>();

			// Only records whose state has not changed yet (isnotified false) take part; they are
			// copied under the list lock so the scan below runs without holding it.
			if (mUnSubscribedSaleDatas != null && mUnSubscribedSaleDatas.size() > 0) {
				synchronized (mUnSubscribedSaleDatas) {
					for (int i = 0; i < mUnSubscribedSaleDatas.size(); i++) {
						SaleData data = mUnSubscribedSaleDatas.get(i);
						if (data != null && !data.isnotified) {
							query.add(data);
						}
					}
				}

			}

			// With nothing pending, the delay falls back to Integer.MAX_VALUE ms, about 24.8 days;
			// registering or removing data calls refresh, which brings the next run forward.
			result = Integer.MAX_VALUE;
			if (query != null && query.size() > 0) {
				for (int i = 0; i < query.size(); i++) {
					SaleData data = query.get(i);
					if (data != null) {
						long nextTime = 0;
						// The start time is truncated to whole seconds, e.g. starttime 90,750 with
						// now 60,000 gives 90,000 − 60,000 = 30,000 ms; starts already passed
						// (nextTime ≤ 0) are skipped and the smallest positive gap wins.
						long startTime = data.starttime / 1000 * 1000;
						nextTime = startTime - currentTimeMillis;
						if (nextTime > 0 && result > nextTime) {
							result = nextTime;
						}
					}

				}
			}

			return result;
		}
	};

	private SalesPromotionController() {
	}

	/**
	 * Creates the instance lazily; after destroy clears mInstance, the next call builds a new
	 * controller with empty lists, no listeners and no thread.
	 */
	public static SalesPromotionController getInstance() {
		if (null == mInstance) {
			mInstance = new SalesPromotionController();
		}
		return mInstance;
	}

	/**
	 * 初始化秒杀数据，创建线程
	 * 
	 * @param ctx
	 */
	public void init(Context ctx) {
		if (ctx != null) {
			// Stores the application context, which lives as long as the process, rather than the
			// caller's context, because the field is static.
			this.mApplicationContext = ctx.getApplicationContext();
			ensureBroadcast(ctx);
			notifySubscribedSalesData(ctx);
			ensureCaculateThread();
		}

	}

	/**
	 * 创建线程，并设置初始任务
	 */
	private void ensureCaculateThread() {
		if (mThread == null) {
			// The null check lets repeated init and register calls share one thread; destroy
			// clears mThread, so a later call starts a new one.
			mThread = new CaculateTimeThread(runnable);
			mThread.start();
		}
	}

	/**
	 * 从数据库重新读取已订阅数据，更新其秒杀状态并通知监听器
	 * 
	 * @param ctx
	 */
	public void notifySubscribedSalesData(Context ctx) {
		// Runs when either context is present, but the database read uses the stored application
		// context; the whole list is replaced by a fresh load ordered by start time.
		if (ctx != null || mApplicationContext != null) {
			mSubscribedSaleDatas = (ArrayList<SaleData>) PushDBTool.getSaleDataListSortByStartTime(
					mApplicationContext, getUser(mApplicationContext));
			if (mSubscribedSaleDatas != null) {
				for (int i = 0; i < mSubscribedSaleDatas.size(); i++) {
					SaleData data = mSubscribedSaleDatas.get(i);
					if (data != null) {
						data.updateSaleType();
					}
				}
			}
			// Listeners are notified even when the load returned null.
			notifySaleStateChange();
		}
	}

	/**
	 * 更新未订阅数据的秒杀状态，只修改内存中的数据，不更新数据库<br>
	 * 状态发生变化的数据标记为已通知，然后通知监听器
	 * 
	 * @param ctx
	 */
	public void notifyUnSubscribedSalesData(Context ctx) {
		if (ctx != null || mApplicationContext != null) {

			if (mUnSubscribedSaleDatas != null) {
				synchronized (mUnSubscribedSaleDatas) {
					for (int i = 0; i < mUnSubscribedSaleDatas.size(); i++) {
						SaleData data = mUnSubscribedSaleDatas.get(i);
						if (data != null) {
							// saletype is compared before and after updateSaleType; a change sets
							// isnotified, which removes the record from later caculateNextTime
							// scans so the thread stops waking for it.
							int tempSaletype = data.saletype;
							data.updateSaleType();
							if (tempSaletype != data.saletype) {
								data.isnotified = true;
							}
						}
					}
				}

			}
			notifySaleStateChange();
		}
	}

	/**
	 * 销毁类,停止线程，解除广播
	 */
	public void destroy(Context context) {
		if (context != null) {
			mApplicationContext = context.getApplicationContext();
			if (mSaleNotifyBroadCast != null) {
				// The receiver is unregistered before the reference is dropped, and the flag is
				// reset so a later ensureBroadcast registers again.
				mSaleNotifyBroadCast.unregisterMe(mApplicationContext);
				mSaleNotifyBroadCast = null;
				needBroadcastReigster = true;
			}
			if (mThread != null) {
				// finish clears pending callbacks and quits the thread's Looper, which lets its
				// run method return.
				mThread.finish();
				mThread = null;
			}
			// Static fields such as mApplicationContext keep their values; only the instance, with
			// its lists and listeners, is dropped.
			mInstance = null;
		}
	}

	/**
	 * 判断是否为第一次弹出订阅权限Dialog
	 * 
	 * @param context
	 * @return
	 */
	public boolean getIsFirstShowPermissionDialog(Context context) {
		// Defaults to true while the key has never been written, so this stays true until
		// setFirstShowPermissionDialog stores false.
		boolean result = CryptSharedPreferences.getSharedPreferences(context, sale, Context.MODE_MULTI_PROCESS)
				.getBoolean(permissionIsFirstShow, true);
		return result;
	}

	/**
	 * 记录已请求过权限的标志位
	 * 
	 * @param context
	 */
	public void setFirstShowPermissionDialog(Context context) {
		mApplicationContext = context.getApplicationContext();
		CryptSharedPreferences.getSharedPreferences(context, sale, Context.MODE_MULTI_PROCESS).edit()
				.putBoolean(permissionIsFirstShow, false).commit();
	}

	/**
	 * 判断是否为第一次订阅
	 * 
	 * @param context
	 * @return
	 */
	public boolean getIsFirstSubscribe(Context context) {

		boolean result = false;
		// A null context yields false, unlike the stored default of true.
		if (context == null) {
			return result;
		}
		mApplicationContext = context.getApplicationContext();
		result = CryptSharedPreferences.getSharedPreferences(context, sale, Context.MODE_MULTI_PROCESS)
				.getBoolean(saleIsFirstSubscribe, true);
		return result;
	}

	/**
	 * 设置已经订阅，保存首次订阅的标识位
	 * 
	 * @param context
	 */
	public void setFirstSubscribed(Context context) {
		if (context == null) {
			return;
		}
		mApplicationContext = context.getApplicationContext();
		CryptSharedPreferences.getSharedPreferences(context, sale, Context.MODE_MULTI_PROCESS).edit()
				.putBoolean(saleIsFirstSubscribe, false).commit();
	}

	/**
	 * 订阅秒杀数据，订阅成功后从未订阅列表中移除
	 * 
	 * @param context
	 * @param data
	 * @return
	 */
	public boolean subscribeSaleDataSpecial(Context context, SaleData data) {
		boolean result = false;
		result = subscribeSaleDataNormal(context, data);
		// The record leaves the unsubscribed list only if the normal subscribe succeeded, which
		// needs both a non-null context and non-null data.
		if (!result) {
			return result;
		}
		unregisterUnSubscribedSaleData(data);
		return result;
	}

	/**
	 * 订阅秒杀数据，写入数据库并刷新已订阅数据
	 * 
	 * @param context
	 * @param data
	 * @return
	 */
	public boolean subscribeSaleDataNormal(Context context, SaleData data) {
		boolean result = false;
		if (context == null) {
			return false;
		} else {
			mApplicationContext = context.getApplicationContext();
			ensureBroadcast(context);
			if (data != null) {
				// saletype is set to 1 and updateSaleType is called before the write, so the
				// stored row carries the new type; the list is then reloaded from the database so
				// memory matches storage, and the push service is told.
				data.saletype = 1;
				data.updateSaleType();
				PushDBTool.insertOrUpdateSaleData(mApplicationContext, data, getUser(context));
				notifySubscribedSalesData(context);
				PushServiceUtils.notifySaleSubscribe(context);
				result = true;
			}
		}
		return result;
	}

	/**
	 * 取消订阅，删除数据库中的内容，并通知推送服务
	 * 
	 * @param context
	 * @param data
	 */
	public void UnSunbscibeSaleDataNormal(Context context, SaleData data) {
		if (context == null) {
			return;
		} else {
			mApplicationContext = context.getApplicationContext();
			ensureBroadcast(context);
			if (data != null) {
				// Mirrors subscribing: type 0, the row is deleted, the list is reloaded and the
				// push service is notified.
				data.saletype = 0;
				data.updateSaleType();
				PushDBTool.delSaleData(context, data, getUser(context));
				notifySubscribedSalesData(context);
				PushServiceUtils.notifySaleSubscribe(context);
			}
		}
	}

	/**
	 * 取消订阅，并把被取消订阅的数据加入到未订阅列表中
	 * 
	 * @param context
	 * @param data
	 */
	public void UnSubscribeSaleDataSpecial(Context context, SaleData data) {
		UnSunbscibeSaleDataNormal(context, data);
		// After a successful unsubscribe the reloaded list no longer contains the record, so the
		// subscription check inside registerUnSubscribedSaleData lets it back into the
		// unsubscribed list.
		registerUnSubscribedSaleData(data);
	}

	public String getUser(Context context) {
		String user = "";
		if (context == null) {
			return user;
		}

		mApplicationContext = context.getApplicationContext();
		// The msisdn lookup below applies only when IgnoreUser is false.
		if (IgnoreUser) {
			return user;
		}

		TokenInfo tokeninfo = MiguApplication.getTokenInfo(mApplicationContext);
		if (tokeninfo.isLogged()) {
			user = tokeninfo.msisdn;
		}

		return user;
	}

	/**
	 * 通知秒杀数据订阅状态发生了改变
	 */
	public void notifySaleStateChange() {
		if (mSaleListeners != null && mSaleListeners.size() > 0) {
			// Callbacks run on whichever thread caused the change, including the background Looper
			// thread during a timed refresh; the size check happens before the lock is taken.
			synchronized (mSaleListeners) {
				for (int i = 0; i < mSaleListeners.size(); i++) {
					ISaleStateChangeListener tempListener = mSaleListeners.get(i);
					if (tempListener != null) {
						tempListener.onSaleStateChangeListener();
					}
				}
			}
		}
	}

	/**
	 * 注册未订阅数据
	 * 
	 * @param data
	 */
	public void registerUnSubscribedSaleData(SaleData data) {
		// If the subscribed list is empty, this check loads it using the stored application
		// context. Duplicates are not checked, so registering the same record twice keeps two
		// entries.
		boolean isSubscirbed = checkIsSubscirbed(mApplicationContext, data);
		if (data != null && !isSubscirbed) {
			synchronized (mUnSubscribedSaleDatas) {
				mUnSubscribedSaleDatas.add(data);
			}
			ensureCaculateThread();
			// refresh drops any pending run and posts the task at once, so the wake-up time is
			// recomputed with the new record; if the handler does not exist yet, the thread's
			// initial 10 ms post covers it.
			mThread.refresh();
		}
	}

	/**
	 * 忽略未订阅数据
	 * 
	 * @param data
	 */
	public void unregisterUnSubscribedSaleData(SaleData data) {
		if (data != null) {
			synchronized (mUnSubscribedSaleDatas) {
				// ArrayList.remove takes out only the first element equal to data, so one of two
				// duplicate registrations stays.
				mUnSubscribedSaleDatas.remove(data);
			}
			ensureCaculateThread();
			mThread.refresh();
		}
	}

	/**
	 * 判断当前的秒杀数据是否已经订阅
	 * 
	 * @param data
	 * @return
	 */
	public boolean checkIsSubscirbed(Context context, SaleData data) {
		if (data == null) {
			return false;
		}

		if (mSubscribedSaleDatas == null || mSubscribedSaleDatas.size() == 0) {
			// An empty list is treated as not yet loaded and read from the database; the result
			// replaces the in-memory list.
			mSubscribedSaleDatas = (ArrayList<SaleData>) PushDBTool.getSaleDataListSortByStartTime(context,
					getUser(context));

		}

		if (mSubscribedSaleDatas != null && mSubscribedSaleDatas.size() > 0) {
			// Matching uses data.equals(subData) rather than object identity.
			int size = mSubscribedSaleDatas.size();
			synchronized (mSubscribedSaleDatas) {
				for (int i = 0; i < size; i++) {
					SaleData subData = mSubscribedSaleDatas.get(i);
					if (subData != null && data.equals(subData)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * 注册秒杀数据状态监听器
	 * 
	 * @param listener
	 */
	public void registerSaleStateChangeListener(ISaleStateChangeListener listener) {
		if (mSaleListeners == null) {
			mSaleListeners = new ArrayList<ISaleStateChangeListener>();
		}

		if (listener != null) {
			synchronized (mSaleListeners) {
				mSaleListeners.add(listener);
			}
		}
	}

	/**
	 * 移除秒杀数据状态监听器
	 * 
	 * @param listener
	 */
	public void unregisterSaleStateChangeListener(ISaleStateChangeListener listener) {

		if (mSaleListeners != null) {
			synchronized (mSaleListeners) {
				mSaleListeners.remove(listener);
			}
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param context
	 */
	public void notifyBroadcast(Context context) {
		if (context != null) {
			Intent intent = new Intent(ACTION_SALE_DATA_NOTIFY);
			// Receivers registered for this action, including SaleNotifyBroadCast, reload
			// subscribed data from the database.
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 保证广播的创建和重新注册
	 * 
	 * @param context
	 */
	private void ensureBroadcast(Context context) {
		if (context == null) {
			return;
		}

		this.mApplicationContext = context.getApplicationContext();
		// A new receiver is built whenever registration is needed; unregisterMe is called first
		// and its exception is swallowed, because this fresh receiver was never registered.
		if (mSaleNotifyBroadCast == null || needBroadcastReigster) {
			mSaleNotifyBroadCast = new SaleNotifyBroadCast();
			mSaleNotifyBroadCast.unregisterMe(mApplicationContext);
			mSaleNotifyBroadCast.registerMe(mApplicationContext);
			needBroadcastReigster = false;
		}

	}

	private interface CaculateTimeRunnable extends Runnable {
		public long caculateNextTime();
	}

	/**
	 * 带有Looper的线程，按最近一个未通知的秒杀开始时间定时刷新未订阅数据的状态
	 */
	private class CaculateTimeThread extends Thread {
		private CaculateTimeHandler mHandler;
		private CaculateTimeRunnable mRunnable;

		private CaculateTimeThread(CaculateTimeRunnable runnable) {
			this.mRunnable = runnable;
		}

		@Override
		public void run() {
			// Looper.prepare must come before the Handler is created so that the Handler binds to
			// this thread; the task first runs 10 ms after the thread starts.
			Looper.prepare();
			mHandler = new CaculateTimeHandler();
			if (mRunnable != null) {
				mHandler.postDelayed(mRunnable, 10);
			}
			Looper.loop();
		}

		private class CaculateTimeHandler extends Handler {
			@Override
			public void dispatchMessage(Message msg) {
				// After each message runs, the handler reposts the same callback, so the task
				// keeps itself scheduled without an external timer.
				super.dispatchMessage(msg);
				if (AspLog.isPrintLog) {
					SimpleDateFormat sdfWithTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					String dateWithTime = sdfWithTime.format(new Date(System.currentTimeMillis()));
					AspLog.d(TAG, "notify time：" + dateWithTime);
				}
				caculateNextTimePost(msg);
			}

			public void caculateNextTimePost(Message msg) {
				if (msg != null) {
					Runnable callback = msg.getCallback();
					// Only callbacks of type CaculateTimeRunnable are rescheduled; other messages
					// run once.
					if (callback != null && callback instanceof CaculateTimeRunnable) {
						CaculateTimeRunnable runnable = (CaculateTimeRunnable) callback;
						long nextTime = runnable.caculateNextTime();

						// 设置下次轮询的新任务
						postDelayed(callback, nextTime);
						if (AspLog.isPrintLog) {
							SimpleDateFormat sdfWithTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
							String dateWithTime = sdfWithTime.format(new Date(System.currentTimeMillis() + nextTime));
							AspLog.d(TAG, "next push time：" + dateWithTime + "  next push interval:" + nextTime);

						}
					}
				}
			}
		}

		public void setTask(CaculateTimeRunnable runnable) {
			if (mHandler != null) {
				// removeCallbacksAndMessages(null) clears every pending post, so the queue then
				// holds only the task just posted; refresh does the same with the runnable given
				// at construction.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.post(runnable);
			}
		}

		public void refresh() {
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler.post(mRunnable);
			}
		}

		public void finish() {
			if (this.mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
			}
			try {
				// 退出本线程的Looper，而不是调用方线程的
				mHandler.getLooper().quit();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 秒杀广播
	 */
	public class SaleNotifyBroadCast extends BroadcastReceiver {
		public void registerMe(Context context) {
			try {
				context.registerReceiver(this, new IntentFilter(ACTION_SALE_DATA_NOTIFY));
			} catch (Exception e) {
			}
		}

		public void unregisterMe(Context context) {
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case; getInstance creates a new controller if
			// destroy has cleared the old one, and that controller reloads the subscribed data.
			if (ACTION_SALE_DATA_NOTIFY.equalsIgnoreCase(intent.getAction())) {
				SalesPromotionController.getInstance().notifySubscribedSalesData(context);
			}
		}

	}

	/**
	 * 秒杀数据数据状态监听器
	 */
	public interface ISaleStateChangeListener {
		public void onSaleStateChangeListener();
	}

	/**
	 * 将对象中，具有空对象的清理出来。
	 * 
	 * @param datas
	 * @return
	 */
	public static ArrayList<SaleData> TrimEmptySaleData(ArrayList<SaleData> datas) {
		ArrayList<SaleData> result = null;

		// Null or empty input returns null rather than an empty list; otherwise null elements are
		// dropped and order is kept.
		if (datas == null || datas.size() == 0) {
			return result;
		}

		result = new ArrayList<SaleData>();

		for (int i = 0; i < datas.size(); i++) {
			SaleData data = datas.get(i);
			if (data != null) {
				result.add(data);
			}
		}

		return result;
	}

	/**
	 * 将对象中，具有空对象的清理出来。存入ArrayList对象中
	 * 
	 * @param datas
	 * @return
	 */
	public static ArrayList<SaleData> TrimEmptySaleData(SaleData[] datas) {
		ArrayList<SaleData> result = null;

		// Same rule for arrays, e.g. {a, null, b} becomes [a, b].
		if (datas == null || datas.length == 0) {
			return result;
		}

		result = new ArrayList<SaleData>();

		for (int i = 0; i < datas.length; i++) {
			SaleData data = datas[i];
			if (data != null) {
				result.add(data);
			}
		}
		return result;
	}
	
	/**
	 * 根据contenttype，生成sale数据的跳转url
	 * 
	 * @param contentType
	 *            （6：视频内容，5：阅读内容）
	 * @param programid
	 *            节目ID
	 * @param contentid
	 *            内容ID
	 * @return 不合法时返回空串
	 */
	public static String buildSaleJumpUrl(int contentType, String programid,
			String contentid) {
		String result = "";
		if (TextUtils.isEmpty(programid) && TextUtils.isEmpty(contentid)) {
			return result;
		}

		switch (contentType) {
		case 6: {
			result = "miguhui://videodetail?requestid=videodetail_v1&contentid="
					+ contentid + "&programid=" + programid;
		}
			break;
		case 5: {
			result = "miguhui://bookdetail?requestid=bookdetail_v2&contentid="
					+ contentid;
		}
			break;
		default: {
			result = "";
		}
			break;
		}
		return result;
	}

	/**
	 * 从jumpurl获取对用的ContentType
	 * 
	 * @param jumpurl
	 * @return
	 */
	public static int parseContentTypeFromJumpUrl(String jumpurl) {
		int result = -1;
		if (TextUtils.isEmpty(jumpurl)) {
			return result;
		}
		// Reverses buildSaleJumpUrl by matching the URL prefix text: video URLs give 6, book URLs
		// give 5, and anything else gives -1.
		if (jumpurl.contains("miguhui://videodetail")) {
			result = 6;
		} else if (jumpurl.contains("miguhui://bookdetail")) {
			result = 5;
		}
		return result;
	}

	/**
	 * 判断contenttype是否合法
	 * 
	 * @param contentType
	 *            合法为 6（视频）和 5（阅读）
	 * @return
	 */
	public static boolean validateSaleContentType(int contentType) {
		// Accepts exactly the two types that buildSaleJumpUrl turns into URLs.
		if (contentType == 6
				|| contentType == 5) {
			return true;
		}

		return false;
	}
}
