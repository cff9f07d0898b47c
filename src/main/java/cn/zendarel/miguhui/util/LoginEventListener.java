/*
 * Refreshes an activity when the login-success broadcast arrives: ListBrowserActivity instances
 * get doRefreshBackground, and other activities get doRefresh. registerMe and unregisterMe use the
 * hasRegister flag so repeated calls do not register twice or unregister an unregistered receiver.
 * Exceptions from either call are swallowed.
 */
package cn.zendarel.miguhui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;

/**
 * 类名             : LoginEventListener <br>
 * 功能描述       :  登陆成功后刷新listview的监听 <br>
 */
public class LoginEventListener {
    
    public static final String ACTION_LOGIN = "cn.zendarel.miguhui.login.suc";
    private TitleBarActivity mActivity;
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {   
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_LOGIN.equals(intent.getAction())) {
                // Skipping a finishing activity avoids refreshing UI that is being torn down.
                if (mActivity != null && !mActivity.isFinishing()) {
                    if (mActivity instanceof ListBrowserActivity) {
                        ((ListBrowserActivity) mActivity).doRefreshBackground();
                    } else {
                        mActivity.doRefresh();
                    }
                }
            }
        }
    
    };
    
    public LoginEventListener(TitleBarActivity activity) {
        mActivity = activity;
    }
    
    private boolean hasRegister = false;
    
    public void registerMe() {
        try {
            if (!hasRegister) {
                hasRegister = true;
                // The receiver is bound to this activity's context, so unregisterMe should be
                // called before the activity is destroyed.
                mActivity.registerReceiver(loginReceiver, new IntentFilter(ACTION_LOGIN));
            }
        } catch (Exception e) {
            
        }
        
    }

    public void unregisterMe() {
        try {
            if (hasRegister) {
                mActivity.unregisterReceiver(loginReceiver);
                // The flag is cleared only after a successful unregister.
                hasRegister = false;
            }
        } catch (Exception e) {

        }
       
    }
}
