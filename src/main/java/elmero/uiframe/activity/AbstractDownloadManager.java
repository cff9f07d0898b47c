/*
 * Abstract download manager whose concrete class is named in the application's meta-data and
 * created by reflection.
 */
package elmero.uiframe.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import elmero.proguard.IProguard;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

public abstract class AbstractDownloadManager implements IProguard.ProtectClassAndConstruct {
    public Context mContext;

    protected AbstractDownloadManager(Context context) {        
        // Keeps the application context so the manager does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    abstract public void startDownload(String url, String name, String params, String apkname, long filesize);

    public static AbstractDownloadManager getInstance(Context context) {
    	Bundle metaData = Utils.getMetaData(context);
    	String downloadManagerClass = null;
    	if(metaData!=null){
    		downloadManagerClass =  metaData.getString("download.manager.class");
    	}
    	if (!TextUtils.isEmpty(downloadManagerClass)) {
            // Calls the named class's static getInstance(Context). A missing key, an empty name,
            // or a result that is not an AbstractDownloadManager all yield null.
            Object downloadManager = ReflectHelper.callStaticMethod(downloadManagerClass, "getInstance", new Class[]{Context.class}, new Object[]{context});
            if (downloadManager instanceof AbstractDownloadManager) {
            	return (AbstractDownloadManager)downloadManager;
            }
        }
    	return null;
    }
}
