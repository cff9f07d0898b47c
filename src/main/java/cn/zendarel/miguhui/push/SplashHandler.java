/*
 * Refreshes the stored splash-screen entries as one type of push alarm. onPush asks
 * SplashInfoLoader for the current list, and the loader answers through the SplashInfoListener
 * methods. On success the stored splashes are cleared; each entry with a picture whose end time
 * has not passed is saved as not yet loaded and gets a screen-sized bitmap download.
 * onBitmapLoadSuccess then marks that entry loaded by its url. Both the success and failure
 * callbacks tell the push callback the run is finished; bitmap results come in separately and may
 * arrive after that.
 */
package cn.zendarel.miguhui.push;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.push.db.PushDBTool;

import java.util.Calendar;
import java.util.List;

import elmero.imageloader.BitmapLoader;
import elmero.util.AspLog;

public class SplashHandler extends SimplePushAlarmHandler implements
        SplashInfoLoader.SplashInfoListener, BitmapLoader.BitmapEventListener
{

    private static final String TAG = "SplashHandler";

    SplashHandler(int pushType)
    {
        super(pushType);
    }

    @Override
    String getPushAlarmName()
    {
        return "闪屏";
    }

    @Override
    void onPush()
    {
        execPush();
    }

    private void execPush()
    {
        SplashInfoLoader.querySplashInfo(getPushService(), this);
    }

    @Override
    Calendar calculatePushTime(boolean futureWith)
    {
        // The first alarm fires 3 seconds from now; later ones follow the schedule from the base
        // class.
        if (!futureWith)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, 3);
            return calendar;
        }
        return super.calculatePushTime(futureWith);
    }

    @Override
    public void onLoadBegin(String id)
    {
        AspLog.d(TAG, "onLoadBegin");
    }

    @Override
    public void onLoadSuccesss(String id, List<SplashInfo> datas, boolean isLimitAction)
    {
        AspLog.d(TAG, "onLoadSuccesss");
        Context context = getPushService();

        if (datas != null && datas.size() > 0)
        {
            BitmapLoader loader = BitmapLoader.getInstance(context.getApplicationContext());
            Resources resources = context.getResources();
            BitmapLoader.Size size = new BitmapLoader.Size(resources.getDisplayMetrics().widthPixels,
                    resources.getDisplayMetrics().heightPixels);
            // Deleting before the loop replaces the stored list with the new one; a null or empty
            // result also clears it.
            PushDBTool.delSplash(context);

            for (SplashInfo splash : datas)
            {
                AspLog.d(TAG, "SplashInfo:" + splash.id + "," + splash.picurl + "," + splash.jumpurl
                        + "," + splash.showbutton + "," + splash.buttontext + "," + splash.starttime
                        + "," + splash.endtime);
                if (splash.picurl != null)
                {
                    // expires is the time left until the entry ends. An entry that has already
                    // ended is skipped and not stored. The cache lifetime is that time plus 10
                    // seconds, so an entry ending in 60000 ms is cached for 70000 ms.
                    long expires = splash.endtime - System.currentTimeMillis();
                    if (expires >= 0)
                    {
                        String key = splash.picurl;
                        loader.startLoaderFromCacheOrServer(MiguApplication.getDefaultHttpHeaderMaker(context),
                                key, this, size, true, expires + 10 * 1000L);
                        // Saved with a false state; it turns true only when the bitmap load for
                        // this picurl succeeds.
                        PushDBTool.insertSplash(context, splash, false);
                    }
                }
            }
        } else
        {
            PushDBTool.delSplash(context);
        }

        IPushCallBack callBack = getPushCallBack();
        if (callBack != null)
        {
            callBack.onPushFinished(this);
        }
    }

    @Override
    public void onLoadFail(String id, String errorMessage)
    {
        AspLog.d(TAG, "onLoadFail");
        IPushCallBack callBack = getPushCallBack();
        if (callBack != null)
        {
            callBack.onPushFinished(this);
        }
    }

    @Override
    public void onBitmapLoadBegin(String url)
    {
        AspLog.d(TAG, "onBitmapLoadBegin");
    }

    @Override
    public void onBitmapLoadSuccess(String url, Bitmap picBitmap, Drawable picDrawable)
    {
        AspLog.d(TAG, "onBitmapLoadSuccess");
        // url is the picurl given as the load key, which is how the right stored entry is found.
        PushDBTool.updateSplashState(getPushService(), url, true);
    }

    @Override
    public void onBitmapLoadFail(String url, String errorMessage)
    {
        // A failed load leaves the entry in its not-loaded state.
        AspLog.d(TAG, "onBitmapLoadFail");
    }

}
