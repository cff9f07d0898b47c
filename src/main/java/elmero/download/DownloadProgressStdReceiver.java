/*
 * Receives the app's download-progress broadcasts, rebuilds each one as a DownloadProgressData,
 * and hands the accepted ones to an UpdateProgressListener on the main thread. An instance is
 * added with registerMe and removed with unregisterMe. Both of these swallow any exception, so
 * registering or unregistering twice fails silently. A progress is delivered when its download
 * type equals this receiver's type. An item whose state is END or DELETED is delivered whatever
 * its type.
 */
package elmero.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import elmero.download.db.DownloadField;
import elmero.download.util.IntentUtil;
import elmero.util.AspLog;

/**
 * 下载所有进度通知的广播接收者
 * 
 */
public class DownloadProgressStdReceiver extends BroadcastReceiver {
	/**
	 * Gets each accepted progress, always from a Runnable posted to the context's main looper.
	 */
	public interface UpdateProgressListener {
		/**
		 * 更新下载任务进度的回调接口
		 * 
		 * @param downloadProgress
		 *            下载进度数据
		 */
		public abstract void updateProgress(
				DownloadProgressData downloadProgress);
	}

	/**
	 * 过滤自己的下载进度通知的接口
	 */
	public interface DownloadProgressMatcher {
		/**
		 * 处理我的下载进展通告
		 * 
		 * @param downloadProgress
		 *            下载进度数据
		 * @return true：我的进度通知； false：非我的进度通知；
		 */
		public abstract boolean handleMyDownloadProgress(
				DownloadProgressData downloadProgress);
	}

	/**
	 * 对 DownloadProgressStdReceiver 进行注册
	 * 
	 * @param context
	 *            Context
	 * @param receiver
	 *            BroadcastReceiver
	 */
	public static void registerMe(Context context,
			DownloadProgressStdReceiver receiver) {
		// The action comes from IntentUtil for this context, and onReceive checks the same value,
		// so only intents carrying it reach the listener.
		IntentFilter filter = new IntentFilter(IntentUtil.getDOWNLOAD_PROGRESS_ACTION(context));
		try {
			context.registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
	}

	/**
	 * 对 DownloadProgressStdReceiver 解除注册
	 * 
	 * @param context
	 *            Context
	 * @param receiver
	 *            BroadcastReceiver
	 */
	public static void unregisterMe(Context context,
			DownloadProgressStdReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 我的下载进度通知的处理实例
	 */
	private UpdateProgressListener listener;

	/**
	 * 下载类型
	 */
	private int downType = 0;

	/**
	 * 构造函数
	 * 
	 * @param listener
	 *            我的下载进度通知的处理实例
	 */
	public DownloadProgressStdReceiver(UpdateProgressListener listener) {
		// The download type defaults to 0.
		this(listener, 0);
	}

	/**
	 * 构造函数
	 * 
	 * @param listener
	 *            我的下载进度通知的处理实例
	 * @param downType
	 *            下载类型
	 */
	public DownloadProgressStdReceiver(UpdateProgressListener listener,
									   int downType) {
		this.listener = listener;
		this.downType = downType;
	}

	/**
	 * 每当有 intent 送过来的时候，做匹配。如果符合条件，就在主线程交给监听者处理
	 */
	public void onReceive(Context context, Intent intent) {
		String broadcastAction = IntentUtil.getDOWNLOAD_PROGRESS_ACTION(context);
		// Null intents, other actions and receivers built without a listener are dropped before
		// any parsing.
		if (intent != null && broadcastAction.equals(intent.getAction())
				&& listener != null) {
			final DownloadProgressData data = new DownloadProgressData();
			data.updateFromIntent(intent);
			// Example: a receiver with downType 2 gets type-1 items only when their state is END
			// or DELETED, so finished or removed tasks reach every receiver.
			if (data.mDownType == downType
					|| data.mItemState == DownloadField.END
					|| data.mItemState == DownloadField.DELETED) {
				// A new Handler is made for each intent. data is final, so the posted Runnable
				// still holds the parsed progress when it runs later.
				Handler handler = new Handler(context.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public final void run() {
						if (AspLog.isPrintLog) {
							AspLog.i("DownloadProgressStdReceiver",
									"DownloadProgress= " + data);
						}
						listener.updateProgress(data);
					}
				});
			}
		}
	}
}
