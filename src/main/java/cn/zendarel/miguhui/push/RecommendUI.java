/*
 * Turns recommendations into system notifications. showRecommends picks, per item, a large-image,
 * normal-image or text notification; image variants first load the picture through PushImageLoader
 * and build the notification only in the load-success callback, so a failed load shows nothing.
 * showRecomendNotify re-reads the item from the push database, marks it visited, builds the
 * notification with a launch intent routed through the notification proxy service, posts it and
 * reports a statistics event. Dialog items and items without an id are skipped.
 */
package cn.zendarel.miguhui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguNotificationProxyService;
import cn.zendarel.miguhui.loader.PushImageLoader;
import cn.zendarel.miguhui.push.db.PushDBTool;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.LargePicNotification;
import cn.zendarel.miguhui.widget.MiguhuiNotification;
import cn.zendarel.miguhui.widget.SmallPicNotification;

import java.util.List;

import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;
import elmero.util.NotificationIDCreator;

/**
 * @see RecommendHandler
 */
public class RecommendUI {
    private static final String TAG = "RecommendUI";

    public static void showRecommends(Context ctx, List<RecommendData> rList) {
        NotificationManager nm = null;
        for (RecommendData r : rList) {
            AspLog.d(TAG,
                    "id = " + r.id +
                            ", url = " + r.url +
                            ", logo_url = " + r.logo_url +
                            ", bgpic_url = " + r.bgpic_url +
                            ", largebgpic_url = " + r.largebgpic_url +
                            "title = " + r.title +
                            ",desc = " + r.desc +
                            ",start_time = " + r.start_time +
                            ",end_time = " + r.end_time +
                            ",disp_type = " + r.disp_type +
                            ",disp_rule = " + r.disp_rule +
                            ",refresh_time = " + r.refresh_time +
                            ",client_update_refresh_time = " + r.client_update_refresh_time +
                            ",refreshunit = " + r.refreshunit);
            if (r == null || TextUtils.isEmpty(r.id)) {
                continue;
            }
            if (r.disp_type == RecommendData.DISP_TYPE_DIALOG) {
                continue;
            }

            // Only type 1 leads to a notification; other disp_type values are ignored. The large
            // image needs an http URL and Android 4.1 or later; otherwise an http background
            // picture is tried, otherwise a text notification is built at once.
            if (r.disp_type == RecommendData.DISP_TYPE_NOTIFY) {
                // The NotificationManager is fetched on the first notification item and reused for
                // the rest of the list.
                if (nm == null) {
                    nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                if (!TextUtils.isEmpty(r.largebgpic_url) && Utils.isHttpUrl(r.largebgpic_url)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    showNotifyPushImge(ctx, r, 2, nm);
                } else if (!TextUtils.isEmpty(r.bgpic_url) && Utils.isHttpUrl(r.bgpic_url)) {
                    showNotifyPushImge(ctx, r, 1, nm);
                } else {
                    showRecomendNotify(ctx, r, nm);
                }
            }
        }
    }

    // picSize: 2 为大图, 1 为普通图
    private static void showNotifyPushImge(Context ctx, RecommendData r, int picSize, NotificationManager nm) {
        // picSize 2 keeps the large URL only on Android 4.1 or later with a non-empty large URL;
        // otherwise bgpic_url is fetched and picSize drops to 1 so the listener gets the size
        // actually loaded.
        String pushPicUrl = r.bgpic_url;
        if (picSize == 2
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                && !TextUtils.isEmpty(r.largebgpic_url)) {
            pushPicUrl = r.largebgpic_url;
        } else {
            pushPicUrl = r.bgpic_url;
            picSize = 1;
        }
        final PushImageLoader picLoader = new PushImageLoader(ctx, pushPicUrl, picSize,
                new LoadPushImageListener(ctx, r, picSize, nm));
        picLoader.loadpic();
    }

    /**
     * Carries the item and NotificationManager across the asynchronous picture load; on failure
     * nothing is called, so the stored item is not marked visited.
     */
    private static class LoadPushImageListener implements PushImageLoader.LoadPicListener {

        private Context mContext;
        private RecommendData mPushRecommend;
        private int mImageSizeType;
        private NotificationManager mNotifyManager;

        public LoadPushImageListener(Context context, RecommendData pushRecommend, int imageSize,
                                     NotificationManager nm) {
            mContext = context;
            mPushRecommend = pushRecommend;
            mImageSizeType = imageSize;
            mNotifyManager = nm;
        }

        @Override
        public void onloadPicSuccess() {
            RecommendUI.showRecomendNotify(mContext, mPushRecommend, mNotifyManager);
        }

        @Override
        public void onloadPicFail() {
        }
    }

    private static void showRecomendNotify(Context ctx, RecommendData r, NotificationManager nm) {
        // Locks on the TAG string constant, shared by every caller, so the visited check and the
        // visited update below cannot interleave between threads and one item is not posted twice.
        synchronized (TAG) {
            if (r == null || TextUtils.isEmpty(r.id)) {
                return;
            }
            // The stored copy decides: nothing is shown unless the database holds a record with
            // this id that is not yet visited.
            List<RecommendData> rList = PushDBTool.getRecommendsById(ctx, r.id);
            if (rList != null && rList.size() > 0) {
                RecommendData oneRecommend = rList.get(0);
                if (oneRecommend != null && !TextUtils.isEmpty(oneRecommend.id) && !oneRecommend.visited) {
                    // The item is marked visited before the notification is built, so the early
                    // returns below, when no notification type applies or no launch intent is
                    // produced, still leave it visited and it is not offered again.
                    PushDBTool.setRecommendVisited(ctx, r.id);
                    MiguhuiNotification n = null;
                    String title = r.title;
                    String desc = r.desc;
                    if (!TextUtils.isEmpty(r.largebgpic_url) && Utils.isHttpUrl(r.largebgpic_url)
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        AspLog.d(TAG, "showRecomendNotify--large image!");
                        n = new LargePicNotification(R.drawable.ic_launcher, title,
                                System.currentTimeMillis());
                        // Both image URLs are passed, normal first, for either picture variant.
                        n.setBackgroudImageUrls(new String[] {
                                r.bgpic_url, r.largebgpic_url
                        });
                    } else if (!TextUtils.isEmpty(r.bgpic_url) && Utils.isHttpUrl(r.bgpic_url)) {
                        AspLog.d(TAG, "showRecomendNotify--normal image!");
                        n = new SmallPicNotification(R.drawable.ic_launcher, title,
                                System.currentTimeMillis());
                        n.setBackgroudImageUrls(new String[] {
                                r.bgpic_url, r.largebgpic_url
                        });
                    } else if (!TextUtils.isEmpty(r.title) || !TextUtils.isEmpty(r.desc)) {
                        AspLog.d(TAG, "showRecomendNotify--text!");
                        n = new MiguhuiNotification(R.drawable.ic_launcher, title,
                                System.currentTimeMillis());
                    }

                    if (n == null) {
                        return;
                    }
                    // Plays only the default sound, and FLAG_AUTO_CANCEL removes the notification
                    // when it is tapped.
                    n.defaults = Notification.DEFAULT_SOUND;
                    n.flags |= Notification.FLAG_AUTO_CANCEL;
                    Intent i = new LaunchUtil(ctx).getLaunchIntent(r.title, r.url, null, false);
                    if (i == null) {
                        return;
                    }
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    i.putExtra("noti.id", r.id);
                    i.putExtra("target.url", r.url);

                    // The launch intent, carrying the item id and target url as extras, goes to
                    // the proxy service's intent builder, and the pending intent below starts that
                    // service.
                    Intent pi = MiguNotificationProxyService.getLaunchMeIntent(ctx, i, 2);

                    // The notification id is also the PendingIntent request code, so with
                    // FLAG_UPDATE_CURRENT each notification keeps its own pending intent rather
                    // than overwriting another's extras, as long as the generated ids differ.
                    int notifyID = NotificationIDCreator.generateNotificationID(
                            NotificationIDCreator.NTCLS_RECOMMEND,
                            System.currentTimeMillis());
                    PendingIntent activity = PendingIntent.getService(ctx, notifyID, pi,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    n.setLatestEventInfo(ctx, title, desc, activity);

                    nm.notify(notifyID, n);

                    // Reports the display as a statistics event with the item id as object and its
                    // url as target.
                    MiguEvent.Builder b = new MiguEvent.Builder(ctx);
                    b.setEvent(16)
                            .setEventType(0)
                            .setObject(r.id)
                            .setTarget(r.url);
                    b.build().report();
                }
            }
        }
    }
}
