package elmero.uiframe.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;

import elmero.util.AspLog;
import elmero.util.PackageUtil;
import elmero.util.ReflectHelper;

/**
 * notification点击启动 启动的App所在的Task如果已经存在 会再压一个同App层
 * 进行屏蔽处理(热销除外)
 *
 */

public class NotificationProxyService extends IntentService {

    /** the extra key for  the intent*/
    public static final String KEY_TARGET_INTENT = "target.intent";

    /** the extra key for  the pendingIntent*/
    public static final String KEY_TARGET_PINTENT = "target.pintent";

    /** the extra key for type*/
    public static final String KEY_TARGET_TYPE = "target.type";

    /**type for activity*/
    public static final int TYPE_ACTIVITY = 2;

    /**type for broadcast*/
    public static final int TYPE_BROADCAST = 3;

    /**type for service*/
    public static final int TYPE_SERVICE = 1;

    /**the extra key for whether the home page must run*/
    public static final String HOMEPAGE_MUST_RUN = "homepage.must.run";

    /**
     * constructor
     */
    public NotificationProxyService(){
        super("NotiProxy");
    }

    /**
     * @param name String
     */
    public NotificationProxyService(String name) {
        super(name);
    }

    /**
     * return the intent that to lauch NotificationProxyService for pending intent;
     * @param context Context
     * @param pendingIntent PendingIntent
     * @return intent Intent
     */
    public static Intent getLaunchMeIntent(Context context, PendingIntent pendingIntent){
        Intent intent = new Intent(context,NotificationProxyService.class);
        if(pendingIntent != null){
            intent.putExtra(KEY_TARGET_PINTENT, pendingIntent);
        }
        return intent;
    }

    /**
     * return the intent that to lauch NotificationProxyService for target intent;
     * @param context Context
     * @param targetIntent Intent
     * @param type TYPE_ACTIVITY,TYPE_BROADCAST or TYPE_SERVICE
     * @return intent Intent
     */
    public static Intent getLaunchMeIntent(Context context, Intent targetIntent, int type){
        return getLaunchMeIntent(context, targetIntent, type, false);
    }

    /**
     * return the intent that to lauch NotificationProxyService for target intent;
     * @param context Context
     * @param targetIntent Intent
     * @param type TYPE_ACTIVITY,TYPE_BROADCAST or TYPE_SERVICE
     * @param isHomePageMustRun boolean
     * @return intent Intent
     */
    public static Intent getLaunchMeIntent(Context context, Intent targetIntent, int type, boolean isHomePageMustRun){
        Intent intent = new Intent(context,NotificationProxyService.class);
        if(targetIntent != null){
            intent.putExtra(KEY_TARGET_INTENT, targetIntent);
        }
        intent.putExtra(KEY_TARGET_TYPE, type);
        intent.putExtra(HOMEPAGE_MUST_RUN, isHomePageMustRun);
        return intent;
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent extraIntent) {
        if(extraIntent != null){
            try {
                PendingIntent pendingIntent =  extraIntent.getParcelableExtra(KEY_TARGET_PINTENT);
                //run pendingIntent as it exists.
                if(pendingIntent != null){
                    pendingIntent.send();
                } else{ //handle the intent extra key here
                    Intent targetIntent = (Intent)extraIntent.getParcelableExtra(KEY_TARGET_INTENT);
                    int type = extraIntent.getIntExtra(KEY_TARGET_TYPE, -1);
                    boolean needCheckIfIsHotSale = extraIntent.getBooleanExtra(HOMEPAGE_MUST_RUN, false);

                    Class HomeActivity = null;
                    try {
                        HomeActivity = Class.forName("cn.zendarel.miguhui.home.HomeActivity");
                    }catch (Exception e){}
                    if(!needCheckIfIsHotSale || HomeActivity == null){
                        startIntent(targetIntent, type);
                        AspLog.i("NotificationProxyService","onHandleIntent intent="+targetIntent+" start it with no check.");

                    } else{
                        String baseActivity = PackageUtil.getBaseActivity(this, HomeActivity);
                        AspLog.d("NotificationProxyService", "onHandleIntent baseActivity = " + baseActivity);

                        // 获取热销ACTIVITY的intent
                        Intent intent = (Intent) ReflectHelper.callStaticMethod("cn.zendarel.miguhui.home.HomeActivity", "getLaunchFromMeIntent", new Class[]{Context.class, Intent.class}, new Object[]{this, targetIntent});

                        if(baseActivity != null && baseActivity.equals(HomeActivity.getName())){
                            // 查询能处理目标intent的ACTIVITY
                            List<ResolveInfo> appList = NotificationProxyService.this.getPackageManager().queryIntentActivities(targetIntent, 0);
                            // 查询当前ACTIVITY
                            String currentActivity = null;
                            try {
                                currentActivity = PackageUtil.getTopActivity(this, this.getClass());
                            }catch (Exception e){}

                            boolean isContinue = true;
                            if (appList != null && appList.size() != 0 && currentActivity != null)
                            {
                                Iterator<ResolveInfo> iterator = appList.iterator();
                                while (iterator.hasNext()){
                                    ResolveInfo info = iterator.next();
                                    if (currentActivity.equals(info.activityInfo.name)){
                                        isContinue = false;
                                        break;
                                    }
                                }

                                if (!isContinue){
                                    AspLog.i("NotificationProxyService", "onHandleIntent intent=" + targetIntent+" it has already run!");
                                    targetIntent.getFlags();
                                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startIntent(targetIntent, type);
                                }
                            }
                            if (isContinue) {
                                startIntent(targetIntent, type);
                                AspLog.i("NotificationProxyService", "onHandleIntent intent=" + targetIntent+" start it not from HotSaleActivity");
                            }
                        }
                        else {
                            PackageUtil.startActivityInService(NotificationProxyService.this, intent, type);
                            AspLog.i("NotificationProxyService","onHandleIntent intent="+targetIntent+" start it from HotSaleActivity");
                        }
                    }
                }
            } catch (Exception e) {
                AspLog.e("NotificationProxyService", "call pendingIntent.send() error,reason="+e);
            }
        }
    }

    /**
     * start activity,service or send broadcast accordint to type.
     * @param targetIntent Intent
     * @param type int
     */
    protected void startIntent(Intent targetIntent, int type){
        if(targetIntent != null){
            if(type == TYPE_SERVICE){
                startService(targetIntent);
            } else if (type == TYPE_ACTIVITY){
                startActivity(targetIntent);
            } else if(type == TYPE_BROADCAST){
                sendBroadcast(targetIntent);
            }
        }
    }
}
