package elmero.uiframe.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import elmero.uiframe.activity.AbstractBrowserLauncher;
import elmero.uiframe.activity.WapBrowserActivity;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

/**
 * Opens links for the framework. The app names its AbstractBrowserLauncher in the manifest
 * meta-data "browser.launcher.class" (a constructor taking a Context); every call goes to it.
 * Without one, http links open in WapBrowserActivity and nothing else can be launched.
 */
public class LaunchUtil {
    private static final String TAG = "LaunchUtil";

    private final Context mContext;
    private final AbstractBrowserLauncher mLauncher;

    public LaunchUtil(Context context) {
        mContext = context;
        mLauncher = createLauncher(context);
    }

    private static AbstractBrowserLauncher createLauncher(Context context) {
        Bundle metaData = Utils.getMetaData(context);
        String className = metaData != null ? metaData.getString("browser.launcher.class") : null;
        if (!TextUtils.isEmpty(className)) {
            Object launcher = ReflectHelper.newInstance(className, new Class[]{Context.class}, new Object[]{context});
            if (launcher instanceof AbstractBrowserLauncher) {
                return (AbstractBrowserLauncher) launcher;
            }
            AspLog.e(TAG, "browser launcher " + className + " is no AbstractBrowserLauncher");
        }
        return null;
    }

    public void launchBrowser(String title, String url, Bundle extras, boolean needLogin) {
        if (mLauncher != null) {
            mLauncher.launchBrowser(title, url, extras, needLogin);
        } else if (Utils.isHttpUrl(url)) {
            Intent intent = WapBrowserActivity.getLaunchMeIntent(mContext, url, extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            AspLog.e(TAG, "launchBrowser fail, no launcher for url=" + url);
        }
    }

    public Intent getLaunchIntent(String title, String url, Bundle extras, boolean needLogin) {
        if (mLauncher != null) {
            return mLauncher.getLaunchIntent(title, url, extras, needLogin);
        }
        if (Utils.isHttpUrl(url)) {
            return WapBrowserActivity.getLaunchMeIntent(mContext, url, extras);
        }
        return null;
    }

    public boolean canLaunchWithClient(String url) {
        return mLauncher != null && mLauncher.canLaunchWithClient(url);
    }

    public boolean needOpenWithSysBrowser(String url) {
        return mLauncher != null && mLauncher.needOpenWithSysBrowser(url);
    }

    public void launchWithSystemBrowser(String url, Bundle extras) {
        if (mLauncher != null) {
            mLauncher.launchWithSystemBrowser(url, extras);
        } else {
            Intent intent = WapBrowserActivity.getLaunchMeIntent(mContext, url, extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    public Intent getDownloadNotificationIntent() {
        return mLauncher != null ? mLauncher.getDownloadNotificationIntent() : null;
    }
}
