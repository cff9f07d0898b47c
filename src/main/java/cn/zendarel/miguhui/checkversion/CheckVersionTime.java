/*
 * Decides whether an upgrade prompt should be shown for a version reported by the server, and
 * remembers when the user last dismissed one. getInstance hands out one shared instance.
 * saveCheckVersionPreferences and getCheckVersionPreferences write and read a dismiss time and a
 * version name in the encrypted "check_version_preference" store. isDialogUpgrad weighs that
 * stored record against the version's status, download URL and interval to choose between
 * prompting and staying quiet.
 */
package cn.zendarel.miguhui.checkversion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Date;

import elmero.util.AspLog;
import elmero.util.Utils;
import elmero.util.cypher.CryptSharedPreferences;

public class CheckVersionTime {
    Context mContext;
    private static final String CHECK_VERSION = "check_version_preference";
    /**
     * Created lazily by getInstance, so the Context of the first caller is kept for every later
     * caller.
     */
    public static CheckVersionTime mInstance = null;
    /**
     * Status codes compared against VersionInfo.status: 1 suppresses the prompt outright and 3
     * forces it on every check.
     */
    private static final int NOUPGRADE = 1;
    private static final int MUSTUPGRADE = 3;
    
    public static CheckVersionTime getInstance(Context ct){
        synchronized (CheckVersionTime.class) {
            if(mInstance == null){
                mInstance = new CheckVersionTime(ct);
            }
            return mInstance;
        }
    }
    
    public CheckVersionTime(Context ct){
        this.mContext = ct;
    }
    
    public void saveCheckVersionPreferences(UpgrateCheckInfo info)
    {
        int mode = Utils.getMODE_MULTI_PROCESS();
        SharedPreferences preferences = CryptSharedPreferences.getSharedPreferences(
        		mContext.getApplicationContext(), CHECK_VERSION, mode);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("opentime", info.getOpentime());
        editor.putString("version", info.getVersion());
        editor.commit();
    }
    /**
     * Before anything has been saved, the result carries opentime 0 and an empty version, which
     * differs from any non-empty versionname and so leads to a prompt.
     */
    public UpgrateCheckInfo getCheckVersionPreferences()
    {
	    int mode = Utils.getMODE_MULTI_PROCESS();
	    UpgrateCheckInfo info = new UpgrateCheckInfo();
	    SharedPreferences usersSharedPreference = CryptSharedPreferences.getSharedPreferences(
	    		mContext.getApplicationContext(), CHECK_VERSION, mode);
	    long opentime = usersSharedPreference.getLong("opentime", 0);
	    String version = usersSharedPreference.getString("version", "");
	    info.setOpentime(opentime);
	    info.setVersion(version);
	    return info;
    }
    
    /**
     * Rules are applied in order: status 1 or an empty download URL means no prompt, and status 3
     * means a prompt. Otherwise a version other than the stored one prompts, while the same
     * version prompts only once the interval has elapsed since the last dismissal.
     */
    public boolean isDialogUpgrad(VersionInfo info)
    {
     boolean isUpgrade = true;
     if(info.status == NOUPGRADE || TextUtils.isEmpty(info.downloadurl)){
         isUpgrade = false;
     }else if(info.status == MUSTUPGRADE){
         isUpgrade = true;
     }else{
         UpgrateCheckInfo uInfo = getCheckVersionPreferences();
         if(!uInfo.getVersion().equals(info.versionname))
         {
             isUpgrade = true;
         }else
         {
             long lastTime = uInfo.getOpentime();// 一次检测版本时间
             long currentTime = System.currentTimeMillis();// 当前时间
             // With interval 3, this gives 3*24*60*60*1000 = 259,200,000 ms. The 24L makes the
             // product a long, so large intervals cannot overflow int. With interval 0 it is 0, so
             // any non-negative elapsed time prompts.
             long dayTime = info.interval * 24L * 60 * 60 * 1000;
             AspLog.d("LOG", "lastTime:"+new Date(lastTime));
             AspLog.d("LOG", "currentTime:"+new Date(currentTime));
             AspLog.d("LOG", "currentTime-lastTime:"+(currentTime-lastTime)+",dayTime:"+dayTime);
             if ((currentTime - lastTime) >= dayTime) {
                 isUpgrade = true;
             } else if((currentTime - lastTime) < 0){
                 isUpgrade = true; 
             }else{
                 isUpgrade = false;
             }
         }
     }
     return isUpgrade;
    }

}
