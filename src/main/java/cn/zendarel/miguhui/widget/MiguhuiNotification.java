/*
 * Builds a notification whose content view is a custom RemoteViews layout instead of the platform
 * one. setLatestEventInfo parses the title and text as HTML. It then fills the custom layout with
 * the texts, the launcher icon and an HH:mm time. The background comes from a device color table
 * or from a platform drawable found by reflection. In system-UI mode it keeps the platform layout
 * and swaps only its icon. A failure while building the custom layout falls back to the platform
 * layout. Both constructors call init, which picks the background field name for the SDK level.
 */
package cn.zendarel.miguhui.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.UAReader;

import java.text.SimpleDateFormat;

import elmero.util.AspLog;
import elmero.util.ReflectHelper;

public class MiguhuiNotification extends Notification {
    
    private static final String TAG = "MGNotification";
    private static final SimpleDateFormat SDF = new SimpleDateFormat("HH:mm");
    /**
     * Lowercase fragments matched against the device UA string; a match lets specialColorsFromUA
     * load a color table.
     */
    private static final String[] USE_SYSTEMUI_OF_DEVICES = { "bird-t9609" };
    private static final String SYS_NOTIFY_BG_DEFAULT = "notification_bg";
    private static final String SYS_NOTIFY_BG_V21 = "notification_bg_low";

    protected String mNotificationBg = SYS_NOTIFY_BG_DEFAULT;
    private boolean mUseSystemUI = false;
    protected String[] mBackgroundImageUrls = new String[] { "", "" };

    public MiguhuiNotification() {
        init();
    }

    public MiguhuiNotification(int icon, CharSequence tickerText, long when) {
        super(icon, tickerText, when);
        init();
    }

    protected void init() {
        // Chooses which field name of the platform drawable class is looked up when no device
        // color table applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNotificationBg = SYS_NOTIFY_BG_V21;
        } else {
            mNotificationBg = SYS_NOTIFY_BG_DEFAULT;
        }
    }

    public void setUseSystemUI(boolean use) {
        mUseSystemUI = use;
    }

    public boolean isUseSystemUI() {
        return mUseSystemUI;
    }

    public void setBackgroudImageUrls(String[] urls) {
        // Logged only when exactly two entries are given; any array, null included, is stored as
        // is.
        if (urls != null && urls.length == 2) {
            AspLog.d(TAG, "urls[0] = " + urls[0] + ", urls[1] = " + urls[1]);
        }
        mBackgroundImageUrls = urls;
    }

    @Override
    public void setLatestEventInfo(Context context, CharSequence contentTitle, CharSequence contentText,
            PendingIntent contentIntent) {
        AspLog.d(TAG, "notifycation title = " + contentTitle + ", text = " + contentText);

        // Parsed once, so the custom layout and every fallback to the platform layout get the same
        // styled text.
        Spanned title = Html.fromHtml(contentTitle.toString());
        Spanned text = Html.fromHtml(contentText.toString());
        if (!mUseSystemUI) {
            try {
                contentView = new RemoteViews(context.getPackageName(), R.layout.migu_notification);

                if (!TextUtils.isEmpty(contentTitle)) {
                    contentView.setTextViewText(R.id.push_title, title);
                }

                if (!TextUtils.isEmpty(contentText)) {
                    contentView.setTextViewText(R.id.push_content, text);
                }

                int[] specialColors = specialColorsFromUA(context);
                // A table with fewer than three entries, or none, falls through to the reflected
                // platform background.
                if (specialColors != null && specialColors.length >= 3) {
                    AspLog.d(TAG, "specialColors  = " + specialColors[0] + ", " + specialColors[1] + ", "
                            + specialColors[2]);
                    contentView.setInt(R.id.migu_notification_layout, "setBackgroundColor", specialColors[0]);
                    contentView.setTextColor(R.id.push_title, specialColors[1]);
                    contentView.setTextColor(R.id.push_content, specialColors[2]);

                } else if (ReflectHelper.classSupported("com.android.internal.R$drawable")) {
                    Object value;
                    value = ReflectHelper.getStaticFieldValue("com.android.internal.R$drawable", mNotificationBg);
                    AspLog.d(TAG, "sys_notification_bg id = " + value);

                    if (value != null) {
                        // The field value is cast to an int resource id, and only positive ids are
                        // applied; a missing or zero id leaves the layout's own background.
                        int rid = (Integer) value;
                        if (rid > 0) {
                            contentView.setInt(R.id.migu_notification_layout, "setBackgroundResource", rid);
                        }
                    }

                }

                // The launcher drawable is cast to BitmapDrawable; any other drawable type throws,
                // lands in the catch below and yields the platform layout.
                Bitmap icon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();

                contentView.setImageViewBitmap(R.id.push_icon, icon);
                // A zero or negative when shows no time; otherwise, for example, 9:05 pm in the
                // default time zone formats as 21:05.
                if (when > 0) {
                    String time = SDF.format(when);
                    if (!TextUtils.isEmpty(time)) {
                        contentView.setTextViewText(R.id.when, time);
                    }
                }

                this.contentIntent = contentIntent;
            } catch (Exception e) {
                AspLog.e(TAG, "error", e);
                super.setLatestEventInfo(context, title, text, contentIntent);
            }
        } else if (ReflectHelper.classSupported("com.android.internal.R")) {
            // super fills contentView with the platform layout first; the reflected internal id
            // for the icon then gets the launcher image. If that lookup throws, the platform
            // layout stays as super built it.
            super.setLatestEventInfo(context, title, text, contentIntent);
            try {
                int rid = (Integer) ReflectHelper.getStaticFieldValue("com.android.internal.R$id", "icon");
                contentView.setImageViewResource(rid, R.drawable.ic_launcher);
                this.contentIntent = contentIntent;
            } catch (Exception e) {
                AspLog.e(TAG, "error", e);
            }
        } else {
            super.setLatestEventInfo(context, title, text, contentIntent);
        }
    }

    // 颜色数组，顺序：背景、标题、内容
    protected int[] specialColorsFromUA(Context context) {
        String deviceUa = UAReader.getUA(context);
        // A null UA becomes empty, which matches no listed device, so the method returns null.
        deviceUa = deviceUa == null ? "" : deviceUa.toLowerCase();

        AspLog.d(TAG, "deviceUa = " + deviceUa);
        int[] specialColors = null;

        // Every listed fragment is checked, but only the one named inside has a color table, and a
        // later match would overwrite an earlier one.
        for (String systemUiDevice : USE_SYSTEMUI_OF_DEVICES) {
            if (deviceUa.contains(systemUiDevice)) {

                if (deviceUa.contains("bird-t9609")) {
                    specialColors = context.getResources().getIntArray(R.array.bird_t9609_notification_colors);
                }
            }
        }

        return specialColors;
    }
}
