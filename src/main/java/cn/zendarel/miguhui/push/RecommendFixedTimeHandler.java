/*
 * Computes when the fixed-time marketing alarm should fire next and, during that computation,
 * shows the stored recommendations that are due now; onPush itself does nothing. Items without a
 * time-of-day rule are due at start_time, and items with a rule are due daily at that time from
 * start_time on. The earliest future due time becomes the alarm, or CALENDAR_EMPTY when none
 * remains.
 */
package cn.zendarel.miguhui.push;

import android.content.Context;

import cn.zendarel.miguhui.push.db.PushDBTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @see PushAlarmHandler
 */
public class RecommendFixedTimeHandler extends PushAlarmHandler {

    private static final String TAG = "RecommendFixedTimeHandler";
    /**
     * Five minutes in milliseconds; a due time within this distance of now counts as now.
     */
    private final long TOLERANCE = 5 * 60 * 1000;

    @Override
    Calendar calculatePushTime(boolean firstTimeCall) {
        return calcPushTimeFromDb(firstTimeCall);
    }

    @Override
    void onPush() {
        // Nothing
    }

    @Override
    String getPushAlarmName() {
        return "定时营销";
    }

    RecommendFixedTimeHandler(int id) {
        super(id);
    }

    private Calendar calcPushTimeFromDb(boolean firstTimeCall) {

        long minFixedTime = Long.MAX_VALUE;
        Calendar result = CALENDAR_EMPTY;
        final Context ctx = getPushService();

        long now = System.currentTimeMillis();
        final List<RecommendData> list = PushDBTool
                .getLastNotVisitedRecommendsFixedTime(getPushService(), now, TOLERANCE);
        if (list != null && !list.isEmpty()) {
            for (RecommendData r : list) {
                Date fixedtime = r.getDispRule();
                if (fixedtime == null) {
                    // Without a daily time the item is shown once its start is at most five
                    // minutes ahead; otherwise its start competes for the next alarm.
                    if (r.start_time <= now + TOLERANCE) {
                        show(ctx, r);
                    } else if (r.start_time < minFixedTime) {
                        minFixedTime = r.start_time;
                    }
                    continue;
                }

                if (r.end_time < now - TOLERANCE) {
                    continue;
                }

                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, fixedtime.getHours());
                cal.set(Calendar.MINUTE, fixedtime.getMinutes());
                cal.set(Calendar.SECOND, fixedtime.getSeconds());
                cal.set(Calendar.MILLISECOND, 0);

                // Moves the daily time forward 24 hours at a time until it is no earlier than five
                // minutes before start_time and later than five minutes ago. For example with rule
                // 08:00:00 at 10:00 today, 08:00 today is before 09:55, so it becomes 08:00
                // tomorrow, 22 hours away, and is kept as an alarm candidate rather than shown.
                while (cal.getTimeInMillis() < r.start_time - TOLERANCE
                        || cal.getTimeInMillis() <= now - TOLERANCE) {
                    cal.add(Calendar.HOUR, 24);
                }

                if (Math.abs(cal.getTimeInMillis() - now) <= TOLERANCE) {
                    show(ctx, r);
                } else if (cal.getTimeInMillis() < minFixedTime) {
                    minFixedTime = cal.getTimeInMillis();
                }
            }
        }

        if(minFixedTime != Long.MAX_VALUE){
            result = Calendar.getInstance();
            result.setTimeInMillis(minFixedTime);
        }

        return result;

    }

    private void show(Context ctx, RecommendData r) {
        List<RecommendData> list = new ArrayList<RecommendData>(1);
        list.add(r);
        RecommendUI.showRecommends(ctx, list);
    }

}
