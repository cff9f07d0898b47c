package com.zendarel.voiceads.utils.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zendarel.voiceads.core.AdParams;
import com.zendarel.voiceads.utils.AdLog;

/**
 * Opens an ad's landing page. The page is handed to the app's browser (ACTION_VIEW); the player
 * class and its extras, when the boot-screen ad has them, ride along as extras so the page can
 * lead back to it.
 */
public class BrowserLauncher2 {
    public static final String EXTRA_AD_UNIT = "ad_unit_id";
    public static final String EXTRA_BACK_CLASS = "ad_back_class";
    public static final String EXTRA_BACK_EXTRAS = "ad_back_extras";
    public static final String EXTRA_TITLE = "ad_title";
    public static final String EXTRA_SUBTITLE = "ad_subtitle";

    public static void open(Context context, Object view, String url, AdParams params, Object listener,
            String className, Bundle extras, String title, String subTitle) {
        launch(context, view, url, params, listener, className, extras, title, subTitle);
    }

    public static void launch(Context context, Object view, String url, AdParams params, Object listener,
            String className, Bundle extras, String title, String subTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (params != null) {
            intent.putExtra(EXTRA_AD_UNIT, params.getAdUnitId());
        }
        if (className != null) {
            intent.putExtra(EXTRA_BACK_CLASS, className);
        }
        if (extras != null) {
            intent.putExtra(EXTRA_BACK_EXTRAS, extras);
        }
        if (title != null) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        if (subTitle != null) {
            intent.putExtra(EXTRA_SUBTITLE, subTitle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdLog.warn("Ad_Android_SDK", "no browser for " + url);
        }
    }
}
