/*
 * An OrderToolBase subclass that declares progress and result codes for a play-completion notice;
 * its constructor passes only the context up, startOrder has an empty body, and cancelOrder
 * detaches both listeners.
 */
package elmero.cartoon.order;

import android.content.Context;

public class OTPlayComplete extends OrderToolBase {
    public static final int P_finishPlayNotify_start=0;
    public static final int R_Fail_finishPlayNotify=-1;

    public static final int P_finishPlayNotify_finish=1;
    public static final int R_OK=0;




    public OTPlayComplete(Context context,String contentCode,String episode) {
        super(context);
    }
    
    public void startOrder() {
        
    }
    
    public void cancelOrder() {
        mProgressListener = null;
        mResultListener = null;
    }

    
}
