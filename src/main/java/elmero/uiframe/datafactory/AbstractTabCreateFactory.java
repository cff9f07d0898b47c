/*
 * Base factory for a tabbed host activity, given the TabBrowserActivity that owns the tabs.
 * Lifecycle hooks record timestamps, and the other hooks are defaults for subclasses to override.
 * Refresh is passed on to the activity currently shown in a tab. Activity starts and results go
 * through the host, and results are set on the activity returned by Utils.getRootActivity.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import elmero.proguard.IProguard;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivity;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.util.Utils;

public class AbstractTabCreateFactory implements IProguard.ProtectConstructs {
    
    protected String TAG = "";

    /**
     * @param caller  the caller of this adapter
     */
    protected AbstractTabCreateFactory(TabBrowserActivity caller) {
        super();
        // getClass() gives the concrete subclass, so the log tag names the real factory.
        TAG = getClass().getSimpleName();
        mCallerActivity = caller;
    }
    
    public void onActivityCreate(Bundle savedinstancestate) {
        __act_create_time = System.currentTimeMillis();
    }

    /**
     * Runs after onActivityCreate and is empty by default, so subclasses can do setup that needs
     * the created host.
     */
    public void onActivityPostCreate(Bundle savedinstancestate) {
    }
    
    public void onActivityResume() {
        __act_resume_time = System.currentTimeMillis();
    }

    public void onActivityPause() {
        __act_pause_time = System.currentTimeMillis();
    }

    public void onActivityDestroy() {
        __act_destroy_time = System.currentTimeMillis();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
    
    public void onNetworkAvailable(NetworkInfo info) {
        // By default, regaining the network only hides the host's loading indicator.
        mCallerActivity.hideLoadingIndicator();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False means the key was not consumed, leaving it to the host.
        return false;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    
    public void doRefresh(boolean userRequest) {
        // Only the tab's current activity is refreshed, and only when it is a FrameActivity;
        // otherwise the call does nothing.
        Activity activity = mCallerActivity.getCurrentActivity();
        if (activity != null && activity instanceof FrameActivity) {
            ((FrameActivity)activity).doRefresh();
        }        
    }
    
    public Bundle saveInstanceState() {
        // Null means nothing was saved.
        return null;
    }

    public void startActivity(Intent intent) {
        mCallerActivity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mCallerActivity.startActivityForResult(intent, requestCode);
    }
    
    public final void setResult(int resultCode)
    {
        // The result is set on the activity Utils.getRootActivity returns for the host, not on
        // mCallerActivity directly.
        Utils.getRootActivity(mCallerActivity).setResult(resultCode);
    }
    
    public final void setResult(int resultCode, Intent data)
    {
        Utils.getRootActivity(mCallerActivity).setResult(resultCode, data);
    }
    
    public UniComponentInfo getUniComponentInfo() {
        return __uni_component_info;
    }

    public void setUniComponentInfo(UniComponentInfo info) {
        this.__uni_component_info = info;
    }

    /**
     * call back the caller activity
     */
    protected TabBrowserActivity mCallerActivity = null;

    /**
     * Milliseconds from System.currentTimeMillis; each stays 0 until its lifecycle hook runs.
     */
    protected long __act_create_time = 0L;
    protected long __act_destroy_time = 0L;
    protected long __act_pause_time = 0;
    protected long __act_resume_time = 0;
    /** se定位信息 */
    protected UniComponentInfo __uni_component_info = new UniComponentInfo();
}
