/*
 * Runs the marketing push: when the alarm fires it tells the callback the push started and
 * requests recommendations, acting as the loader's listener. On success each received item gets
 * its start and end times normalised, is dropped if its window is inverted, may update the stored
 * refresh interval, and is inserted into the push database. Then the unvisited stored items are
 * read back, filtered and shown on the handler thread, and the callback is told the push finished.
 * A load failure reaches the callback as onPushFail.
 */
package cn.zendarel.miguhui.push;

import android.content.Context;

import cn.zendarel.miguhui.push.db.PushDBTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import elmero.util.AspLog;

/**
 * @see SimplePushAlarmHandler
 */
public class RecommendHandler extends SimplePushAlarmHandler implements RecommendDataLoader.RecommendDataListener {

    private static final String TAG = "RecommendHandler";

    /**
     * Read only in onLoadSuccesss; while true, display and the finish callback follow every
     * successful load.
     */
    private boolean mEnableRecommend = true;

    /**
     * Five minutes in milliseconds, used as slack around now, start and end when deciding what has
     * started or ended.
     */
    private final long TOLERANCE = 5 * 60 * 1000;

    RecommendHandler(int pushId) {
        super(pushId);
    }

    @Override
    String getPushAlarmName() {
        return "营销推送";
    }

    @Override
    void onPush() {
        IPushCallBack callback = getPushCallBack();
        if (callback != null) {
            callback.onPushStart(this);
        }
        execPush();
    }

    private void execPush() {
        RecommendDataLoader.queryRecommendData(getPushService(), this);
    }

    @Override
    public void onLoadBegin(String url) {
        AspLog.d(TAG, "onLoadBegin");
    }

    @Override
    public void onLoadSuccesss(String url, List<RecommendData> datas, boolean bCachedData) {
        AspLog.d(TAG, "onLoadSuccesss");

        final PushService pushservice = getPushService();
        long now = System.currentTimeMillis();
        if (datas != null && !datas.isEmpty()) {

            for (RecommendData r : datas) {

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
                                ",refreshunit = " + r.refreshunit
                        );

                // 如果有每天定时设置，则重新设置start_time
                Date fixedTime = r.getDispRule();
                // With a daily time, start_time becomes its next occurrence no more than five
                // minutes in the past. For example with rule 20:00:00, at 20:03 the start stays
                // 20:00 today, while at 20:10 it moves to 20:00 tomorrow. A missing end then
                // equals that start.
                if (fixedTime != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, fixedTime.getHours());
                    cal.set(Calendar.MINUTE, fixedTime.getMinutes());
                    cal.set(Calendar.SECOND, fixedTime.getSeconds());
                    cal.set(Calendar.MILLISECOND, 0);

                    while (cal.getTimeInMillis() <= now - TOLERANCE) {
                        cal.add(Calendar.HOUR, 24);
                    }
                    // 把计划推送时间设为start_time
                    r.start_time = cal.getTimeInMillis();
                    if (r.end_time <= 0) {
                        r.end_time = r.start_time;
                    }
                } else {
                    /*
                     * 如果没有固定时间，start和end如果只有1个，那就修正另一个
                     */
                    if (r.start_time <= 0) {
                        // A start or end of zero or less counts as unset and is replaced by now.
                        r.start_time = now;
                    }
                    // A future start with no end gets end set to now, which is before the start,
                    // so such an item is dropped by the check below.
                    if (r.end_time <= 0) {
                        r.end_time = now;
                    }
                }

                // 有效性判断

                if (r.end_time < r.start_time) {
                    // Items whose end precedes their start are never stored.
                    continue;
                }

                // 刷新时间有变化时保存刷新配置
                if ((r.refresh_time > 0)
                        && (r.refresh_time != PushTimeUtils.getCycleTime(pushservice, 1))) {
                    // Refresh settings are saved only when a positive refresh_time differs from
                    // the current cycle time, so unchanged values are not written on every load.
                    PushTimeUtils.saveRefreshConfig(
                            pushservice, r.refresh_time, r.client_update_refresh_time,
                            r.refreshunit);
                }
                // Storing each item is what makes it visible to displayRecommends and to the
                // fixed-time handler, which both read from the database rather than from this
                // list.
                PushDBTool.insertRecommend(pushservice, r, false);
            }
        }

        if (mEnableRecommend) {
            displayRecommends(true, true, null, false);

            IPushCallBack callback = getPushCallBack();
            if (callback != null) {
                callback.onPushFinished(this);
            }
        }
    }

    @Override
    public void onLoadFail(String url, String errMsg) {
        IPushCallBack callback = getPushCallBack();
        if (callback != null) {
            callback.onPushFail(this, errMsg);
        }
    }

    /**
     * Reads the unvisited stored items for the current time and tolerance, filters them through
     * removeNotDisp, and posts the rest to RecommendUI through handlerPost.
     */
    private void displayRecommends(boolean bShowOnNotification, boolean bAddAlarm,
                                   String notReachLargeImgAlarmName, boolean bNotReachLargeImg) {

        final Context ctx = getPushService();

        long now = System.currentTimeMillis();
        List<RecommendData> rds = PushDBTool.getNotVisitedRecommends(ctx, now, TOLERANCE);

        if (rds != null && !rds.isEmpty()) {
            rds = removeNotDisp(rds, now);

            if (rds != null && !rds.isEmpty()) {
                final List<RecommendData> list = rds;
                handlerPost(new Runnable() {
                    @Override
                    public void run() {
                        RecommendUI.showRecommends(ctx, list);
                    }
                });
            }
        }
    }

    /**
     * Sorts the list in place by ascending start_time and returns the same list, so the
     * earliest-starting items are handled first.
     */
    private List<RecommendData> sort(List<RecommendData> list) {
        Collections.sort(list, new Comparator<RecommendData>() {
            @Override
            public int compare(RecommendData lhs, RecommendData rhs) {
                if (rhs.start_time < lhs.start_time) {
                    return 1;
                }
                if (rhs.start_time > lhs.start_time) {
                    return -1;
                }
                return 0;
            }
        });
        return list;
    }

    /**
     * @see RecommendFixedTimeHandler
     */
    private List<RecommendData> removeNotDisp(List<RecommendData> rds, long now) {

        // Keeps only items that are not dialogs, have started, have not ended and have no daily
        // time; everything else is collected in notDisp and removed at the end. An item not yet
        // started, or one with a daily time, requests a push alarm through PushService, at most
        // once per call thanks to hasNextAlarm.
        final PushService s = getPushService();
        rds = sort(rds);
        boolean hasNextAlarm = false;
        List<RecommendData> notDisp = new ArrayList<RecommendData>(rds.size());
        for (RecommendData r : rds) {
            if (r.disp_type == RecommendData.DISP_TYPE_DIALOG) {
                notDisp.add(r);
                continue;
            }

            // An end of zero or less is treated as open-ended.
            if (r.end_time > 0 && r.end_time <= now - TOLERANCE) { // 已经结束
                notDisp.add(r);
                continue;
            }

            if (r.start_time >= now + TOLERANCE) { // 未开始
                notDisp.add(r);
                if (!hasNextAlarm) {
                    PushService.addPushAlarm(s, 2, null);
                    hasNextAlarm = true;
                }
                continue;
            }

            // 检查定时推送时间
            Date fixedTime = r.getDispRule();

            if (fixedTime == null) {
                continue;
            }

            if (!hasNextAlarm) {
                hasNextAlarm = true;

                PushService.addPushAlarm(s, 2, null);
            }
            notDisp.add(r);
        }
        // removeAll compares with equals, which RecommendData does not override, so items are
        // matched by instance.
        rds.removeAll(notDisp);
        return rds;
    }

}
