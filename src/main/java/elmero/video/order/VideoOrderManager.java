/*
 * Process-wide queue that runs order tools on demand: addOrder queues a tool once, and each start
 * call moves the oldest pending tool to the running list and starts it. clear drops pending tools
 * and cancels running ones, and all three guard both lists with the shared lock.
 */
package elmero.video.order;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VideoOrderManager {
	public static final String TAG = VideoOrderManager.class.getSimpleName();
	protected Context mContext;
	protected static VideoOrderManager mInstance;
	private static Object lock = new Object(); 
	private List<OrderTool> pendingOrders = new ArrayList<OrderTool>();
	private List<OrderTool> runningOrders = new ArrayList<OrderTool>();

	protected VideoOrderManager(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public static VideoOrderManager getInstance(Context ctx) {
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new VideoOrderManager(ctx);
			}
		}

		return mInstance;
	}

	public void addOrder(OrderTool tool) {
		synchronized (lock) {
			// Duplicates are found with equals, but a tool already running can still be queued
			// again.
			if (!pendingOrders.contains(tool)) {
				pendingOrders.add(tool);
			}
		}

	}

	public void start() {
		synchronized (lock) {
			if (pendingOrders.size() > 0) {
				OrderTool tool = pendingOrders.remove(0);
				runningOrders.add(tool);
				// startOrder is called while the lock is held, and the tool stays in runningOrders
				// until clear.
				tool.startOrder();
			}
		}
	}

	public void clear() {
		synchronized (lock) {
			pendingOrders.clear();
			for (int i = 0; i < runningOrders.size(); i++) {
				runningOrders.get(i).cancelOrder();
			}
			runningOrders.clear();
		}
	}
}
