/*
 * Base for the cartoon order tools: it holds one progress listener and one result listener.
 * Subclasses report through notifyProgress and notifyResult, which first record the code in
 * p_state or r_state and then forward it to the listener if one is set. The state therefore keeps
 * changing even after a subclass clears its listeners.
 */
package elmero.cartoon.order;

import android.content.Context;

import elmero.video.order.OrderTool;

public abstract class OrderToolBase extends OrderTool {
    protected static final int P_IDLE = -1;
    protected static final int R_UNKNOWN = 1;
    
    /**
     * Start at P_IDLE (-1) and R_UNKNOWN (1) until the first notification.
     */
    protected int p_state = P_IDLE;
    protected int r_state = R_UNKNOWN;
    
    protected OrderProgressListener mProgressListener;
    protected OrderResultListener mResultListener;
    
    public OrderToolBase(Context context) {
        super(context);
    }

    @Override
    public void setOrderProgressListener(OrderProgressListener listener) {
        mProgressListener = listener;
    }
    
    @Override
    public void setOrderResultListener(OrderResultListener listener) {
        mResultListener = listener;
    }
    
    /**
     * The listener receives this tool as well as the code, so one listener can serve several
     * tools.
     */
    protected void notifyProgress(int state) {
        p_state = state;
        if (mProgressListener != null) {
            mProgressListener.onOrderProgress(state, this);
        }
    }
    
    protected void notifyResult(int result) {
        r_state = result;
        if (mResultListener != null) {
            mResultListener.onOrderResult(result, this);
        }
    }
    
}
