/*
 * Base for browser launchers: subclasses decide how a URL opens, while the shared code classifies
 * relative paths. It also builds an Intent for an external browser, falling back to
 * WapBrowserActivity.
 */
package elmero.uiframe.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import elmero.proguard.IProguard;
import elmero.util.Utils;

public abstract class AbstractBrowserLauncher implements IProguard.ProtectClassAndMembers {

    protected final String TAG = getClass().getSimpleName();
    
    protected Context mContext;
    
    public AbstractBrowserLauncher(Context context) {
        mContext = context;
    }
    
    /**
     * 空地址也视为相对路径
     */
    protected boolean isRelativePath(String url){
    	boolean bIsRelative = true;
        
        if(!TextUtils.isEmpty(url)){
        	url = url.trim();
        	if(!url.startsWith("/") && !url.startsWith("../") && !url.startsWith("./")){
        		bIsRelative = false;
        	}
        }
        
        return bIsRelative;
    }
    
    protected String buildAbsolutePath(String path) {
        // The default returns the path unchanged; subclasses can override it to resolve the path.
        return path;
    }
    
    public abstract Intent getLaunchIntent(String action, String url, Bundle extra, boolean returnResult);

    public abstract boolean needOpenWithSysBrowser(final String data);

    public abstract boolean canLaunchWithClient(String url);

    public abstract void launchBrowser(String url, String title, Bundle extra, boolean returnResult);
    
    /**
     * 获取下载后的提示界面
     * @return
     */
    public Intent getDownloadNotificationIntent(){
    	// The default is null; subclasses may override it to supply the screen shown after a
    	// download.
    	return null;
    }

    /**
     * 获取调系统浏览器的Intent
     * @param data
     */
    public Intent getSysBrowserIntent(String data,Bundle extra) {
    	Intent intent;
    	try {
        	// The browser component comes from Utils.queryBrowserComp. When none is found, or
        	// anything in this block throws, the in-app WapBrowserActivity intent is used instead,
        	// with NEW_TASK set on either path.
        	ComponentName cn = Utils.queryBrowserComp(mContext);
            if (cn != null) {                
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(cn);
                intent.setData(Uri.parse(data));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = WapBrowserActivity.getLaunchMeIntent(mContext, data, null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } catch (Exception e) {
            intent = WapBrowserActivity.getLaunchMeIntent(mContext, data, null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    	
    	return intent;
    }
    
    /**
     * 使用系统浏览器打开网址
     * @param data
     */
    public void launchWithSystemBrowser(String data,Bundle extra) {
    	Intent intent = getSysBrowserIntent(data,extra);
        mContext.startActivity(intent);
    }
}
