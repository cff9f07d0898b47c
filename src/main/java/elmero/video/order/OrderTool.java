/*
 * Base for an order operation: a caller sets a URL and the two listeners, then calls startOrder or
 * cancelOrder, which subclasses implement. Each listener callback takes an int code and the tool
 * itself, matching the R_ result and P_ progress constants declared here.
 */
package elmero.video.order;

import android.content.Context;

public abstract class OrderTool {
	// 结果状态
	public static final int R_UNKNOWN = -1;
	public static final int R_OK = 0;
	/**
	 * Kept distinct from R_UNKNOWN (-1), so a caller can tell an unknown result from a failure.
	 */
	public static final int R_FAIL = -2;
	// 流程进度状态
	public static final int P_IDLE = -1;
	public static final int P_START = 0;
	public static final int P_FINISH = 1;

	protected static final String TAG = OrderTool.class.getSimpleName();
	public Context mContext;
	protected String mUrl;
	protected OrderProgressListener mProgressListener;
	protected OrderResultListener mResultListener;

	public OrderTool(Context ctx) {
		mContext = ctx;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setOrderProgressListener(OrderProgressListener listener) {
		mProgressListener = listener;
	}

	public void setOrderResultListener(OrderResultListener listener) {
		mResultListener = listener;
	}

	public abstract void startOrder();
	public abstract void cancelOrder();
	
	public interface OrderResultListener {
		/**
		 * Passing the tool lets one listener serve several orders and tell them apart.
		 */
		public void onOrderResult(int resultCode, OrderTool orderTool);
	}

	public interface OrderProgressListener {
		public void onOrderProgress(int progressCode, OrderTool orderTool);
	}
	
}
