/*
 * Computes and stores, for each push type, the time of the next scheduled push. Its state lives in
 * an encrypted preferences file named after PushService, under a key prefix plus the push type
 * number. Three values are kept per type: the last computed push time, the base time it was
 * derived from, and the base time before that. getNextRefreshTime reads these with the cycle
 * length in hours, picks the start of the next cycle, adds a per-device offset taken from an
 * IMEI-like digit string, and writes the values back. saveRefreshConfig stores cycle settings
 * under the recommend type only.
 */
package cn.zendarel.miguhui.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.util.UUID;

import elmero.util.AspLog;
import elmero.util.TimeUtil;
import elmero.util.cypher.CryptSharedPreferences;

public class PushTimeUtils {
    
    private static final String TAG = PushService.class.getSimpleName();
    
    private static final String PREF_NAME = PushService.class.getName();
    
    /**
     * 刷新周期
     */
    private static final String KEY_PREFIX_CYCLE = "cycle";
    /**
     * 客户端检查更新时间间隔
     */
    private static final String KEY_PREFIX_CLIENT_UPDATE_CYCLE = "client_update_cycle";
    private static final String KEY_PREFIX_CYCLE_UNIT = "cycleunit";
    /**
     * 上次更新时间
     */
    private static final String KEY_PREFIX_REFRESH_TIME = "refresh_time";
    /**
     * 上次更新时间对应的时间基准
     */
    private static final String KEY_PREFIX_REFRESH_BASE_TIME = "refresh_base_time";
    private static final String KEY_PREFIX_PREVIOUS_REFRESH_BASE_TIME = "prev_refresh_base_time";
    
    /** 闹铃刷新的默认的间隔时间,单位：小时 */
    private static final int DEFAULT_REFRESH_TIME = 3;
    /** 闪屏刷新的默认的间隔时间,单位：小时 */
    private static final int SPLASH_DEFAULT_REFRESH_TIME = 24;
    
    /**
     * 获取下次更新时间
     *
     * @param cxt
     * @param sIMEI
     * @param pushType
     *            see {@link PushService#PUSH_TYPE_RECOMMEND}
     * @return
     */
    public static long getNextRefreshTime(Context cxt, String sIMEI, int pushType) {
        // Returns -1 if the calculation throws. A cycle of 0, for example, makes BigInteger.mod in
        // getRanMillisecond throw ArithmeticException.
        long nextRefreshTime = -1;
        try {
            nextRefreshTime = getNextRefreshTime(cxt, sIMEI, pushType, false);
        } catch (Exception e) {
            AspLog.e(TAG, "getNextRefreshTime", e);
        }
        return nextRefreshTime;
    }

    /**
     * 获取下次更新时间
     *
     * @param cxt
     * @param sIMEI
     * @param pushType
     *            see {@link PushService#PUSH_TYPE_RECOMMEND}
     * @param regNewPush
     *            true 计算下次时间前置基准时间
     * @return
     */
    public static long getNextRefreshTime(Context cxt, String sIMEI, int pushType, boolean regNewPush) {
        // Locals: nextRefreshBaseTime starts as the stored base time and nextRefreshTime as the
        // stored push time. prevRefreshBaseTime starts as now and becomes the start of the new
        // cycle.
        long nextRefreshBaseTime = getLastRefreshBaseTime(cxt, pushType);
        long nextRefreshTime = getLastRefreshTime(cxt, pushType);
        long prevRefreshBaseTime = System.currentTimeMillis();
        int cycleHour = getRefreshCycle(cxt, pushType);
        getRefreshCycleUnit(cxt, pushType);
        boolean lastRefreshTimeInCycleHour = isLastRefreshTimeInCycleHour(nextRefreshTime, prevRefreshBaseTime, cycleHour);
        
        // The stored time is reused only when no new push is being registered and it is still
        // ahead of now by at most one cycle; every other case recomputes.
        if (!(!regNewPush && nextRefreshTime > prevRefreshBaseTime && lastRefreshTimeInCycleHour)) {
            if (regNewPush && nextRefreshTime > prevRefreshBaseTime && lastRefreshTimeInCycleHour) {
                // With a new push and the stored time still ahead, the base falls back to the base
                // before the last one, so the same cycle start is worked out again.
                nextRefreshBaseTime = getPreviousRefreshBaseTime(cxt, pushType);
            } else if (!lastRefreshTimeInCycleHour) {
                // The stored time is more than a cycle ahead, as after the clock is set back, so
                // base + cycle is set to exactly now.
                nextRefreshBaseTime = prevRefreshBaseTime - cycleHour * 3600L * 1000;
            }
            // The cycle starts at base + cycle when that lies after now, and otherwise at now.
            // With a 3-hour cycle, stored base 10:00, stored time 11:20, now 12:00 and regNewPush
            // false: 11:20 is past, so the time is recomputed. The base stays 10:00, and 13:00 is
            // after 12:00, so the cycle starts at 13:00.
            if (nextRefreshBaseTime > 0 && prevRefreshBaseTime - (nextRefreshBaseTime + cycleHour * 3600L * 1000) < 3600 * 1000) {
                long nextRefreshBaseTime2 = nextRefreshBaseTime + cycleHour * 3600L * 1000;
                if (nextRefreshBaseTime2 > prevRefreshBaseTime)
                    prevRefreshBaseTime = nextRefreshBaseTime2;
            }
            // The offset is below one cycle. Continuing the example, an offset of 1h40m40.1s gives
            // a push at 14:40:40.1.
            nextRefreshTime = prevRefreshBaseTime + getRanMillisecond(sIMEI, cycleHour);
            // The order is new push time, new cycle start (saved as the base time), then the old
            // base (saved as the previous base time).
            saveLastRefreshTime(cxt, nextRefreshTime, prevRefreshBaseTime, nextRefreshBaseTime, pushType);
            AspLog.d(TAG, String.format("getNextRefreshTime 2 calculatePushTime --%s nextRefreshTime=%s, nextRefreshBaseTime=%s, prevRefreshBaseTime=%s, cycleHour=%d",
                    PushService.getPushTypeDesc(pushType), TimeUtil.formatDate(nextRefreshTime), TimeUtil.formatDate(prevRefreshBaseTime), TimeUtil.formatDate(nextRefreshBaseTime),
                    cycleHour));
        } else {
            AspLog.d(TAG, String.format(" getNextRefreshTime 1 calculatePushTime --%s lastRefreshTime=%s, lastRefreshBaseTime=%s, cycleHour=%d",
                    PushService.getPushTypeDesc(pushType), TimeUtil.formatDate(nextRefreshTime), TimeUtil.formatDate(nextRefreshBaseTime), cycleHour));
        }
        
        return nextRefreshTime;
    }
    
    /**
     * 生成随机的数字串代替手机IMEI号
     *
     * @return
     */
    private static String genImei() {
        UUID uuid = UUID.randomUUID();
        // Concatenates the absolute values of the UUID's two halves into a random digit string.
        return String.valueOf(Math.abs(uuid.getMostSignificantBits())) + String.valueOf(Math.abs(uuid.getLeastSignificantBits()));
    }
    
    /**
     * 由IMEI取模计算出本周期内此次闹铃的随机毫秒数
     *
     * @param sIMEI
     * @return
     */
    private static long getRanMillisecond(String sIMEI, int cycleHour) {
        // 1h = 60Min = 3600Sec = 3600000MS
        long ranMillisecond = 0;
        // An empty or non-digit string is swapped for a random one, so that device's offset
        // changes on every call.
        if (sIMEI == null || sIMEI.length() < 1 || !sIMEI.matches("\\d+")) {
            if (sIMEI != null)
                AspLog.d(TAG, "getRanMillisecond--sIMEI=" + sIMEI);
            sIMEI = genImei();
        }
        BigInteger imei = new BigInteger(sIMEI);

        // The hour comes from the digit string mod the cycle, the minute from mod 60, and the
        // milliseconds from mod 1000, with the minute value reused as seconds. For "100" and a
        // 3-hour cycle: hour 1, minute 40, ms 100, giving 3600000 + 2400000 + 40000 + 100 =
        // 6040100 ms.
        int ranHour = imei.mod(new BigInteger(String.valueOf(cycleHour))).intValue();
        if (ranHour >= 0 && ranHour < cycleHour) {
            int ranMinute = imei.mod(new BigInteger("60")).intValue();
            ranMillisecond = ranMinute * 60 * 1000 + (ranHour * 3600 * 1000);
            ranMillisecond = ranMillisecond + ranMinute * 1000 + imei.mod(new BigInteger("1000")).intValue();
        }
        // A zero or out-of-range offset is replaced by a random one in [0, cycle] hours.
        if (ranMillisecond < 1 || ranMillisecond >= cycleHour * 3600 * 1000) {
            AspLog.d(TAG, "getRanMillisecond--ret=" + ranMillisecond);
            ranMillisecond = Math.round(Math.random() * cycleHour * 3600 * 1000);
        }
        return ranMillisecond;
    }
    
    /**
     * False only when the stored time lies more than one cycle after the reference time; a stored
     * time at or before it counts as in the cycle.
     */
    private static boolean isLastRefreshTimeInCycleHour(long nextRefreshTime, long prevRefreshTime, int cycleHour) {
        boolean ret = true;
        if (nextRefreshTime > prevRefreshTime) {
            ret = nextRefreshTime <= prevRefreshTime + cycleHour * 3600L * 1000;
            if (!ret) {
                AspLog.d(TAG, "isLastRefreshTimeInCycleHour--ret==false,user adjust the time backwards!");
            }
        }
        return ret;
    }
    
    // 保存下一次更新时间
    public static void saveLastRefreshTime(Context cxt, long nextRefreshTime, long nextRefreshBaseTime, long prevRefreshBaseTime, int pushType) {
        try {
            SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(cxt, PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(KEY_PREFIX_REFRESH_TIME + getPushTypeSuffix(pushType), nextRefreshTime);
            editor.putLong(KEY_PREFIX_REFRESH_BASE_TIME + getPushTypeSuffix(pushType), nextRefreshBaseTime);
            editor.putLong(KEY_PREFIX_PREVIOUS_REFRESH_BASE_TIME + getPushTypeSuffix(pushType), prevRefreshBaseTime);
            // commit writes synchronously, so the values are stored before the method returns.
            editor.commit();
        } catch (Exception e) {
            AspLog.e(TAG, "saveLastRefreshTime", e);
        }
    }

    // 上一次更新时间所使用的的基础时间
    static long getLastRefreshBaseTime(Context cxt, int pushType) {
        SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(cxt, PREF_NAME, Context.MODE_PRIVATE);
        long lastRefreshBaseTime = prefs.getLong(KEY_PREFIX_REFRESH_BASE_TIME + getPushTypeSuffix(pushType), 0);
        // Falls back to the previous base time when the current one is 0 or missing.
        if (lastRefreshBaseTime == 0)
            lastRefreshBaseTime = prefs.getLong(KEY_PREFIX_PREVIOUS_REFRESH_BASE_TIME + getPushTypeSuffix(pushType), 0);
        return lastRefreshBaseTime;
    }
    
    static void resetLastRefreshBaseTime(Context cxt, int... pushTypes) {
        try {
            SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(cxt, PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < pushTypes.length; i++) {
                // The previous base key is not cleared, so after a reset getLastRefreshBaseTime
                // returns the previous base.
                editor.putLong(KEY_PREFIX_REFRESH_BASE_TIME + getPushTypeSuffix(pushTypes[i]), 0);
                editor.putLong(KEY_PREFIX_REFRESH_TIME + getPushTypeSuffix(pushTypes[i]), 0);
            }
            editor.commit();
        } catch (Exception e) {
            AspLog.e(TAG, "resetLastRefreshBaseTime", e);
        }
    }

    // 上一次更新时间
    private static long getLastRefreshTime(Context cxt, int pushType) {
        SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(cxt, PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_PREFIX_REFRESH_TIME + getPushTypeSuffix(pushType), 0);
    }
    
    private static long getPreviousRefreshBaseTime(Context cxt, int pushType) {
        SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(cxt, PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_PREFIX_PREVIOUS_REFRESH_BASE_TIME + getPushTypeSuffix(pushType), 0);
    }
    
    private static int getRefreshCycle(Context cxt, int pushType) {
        return getCycleTime(cxt, pushType);
    }
    
    private static int getRefreshCycleUnit(Context cxt, int pushType) {
        return getCycleTime(cxt, pushType);
    }
    
    public static void saveRefreshConfig(Context cxt, int cycle, int clientUpdateCycle, int cycleUnit) {
        try {
            SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(cxt, PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // All three settings go under the recommend suffix; other types keep their defaults in
            // getCycleTime.
            editor.putInt(KEY_PREFIX_CYCLE + getPushTypeSuffix(PushService.PUSH_TYPE_RECOMMEND), cycle);
            editor.putInt(KEY_PREFIX_CLIENT_UPDATE_CYCLE + getPushTypeSuffix(PushService.PUSH_TYPE_RECOMMEND), clientUpdateCycle);
            editor.putInt(KEY_PREFIX_CYCLE_UNIT + getPushTypeSuffix(PushService.PUSH_TYPE_RECOMMEND), cycleUnit);
            editor.commit();
        } catch (Exception e) {
            AspLog.w(TAG, "saveRefreshConfig", e);
        }
    }
    
    public static int getCycleTime(Context cxt, int pushType) {
        int defValue = 0;
        // The key is "cycle" plus the type number. Recommend defaults to 3 hours, splash to 24,
        // and any other type to 0.
        String key = KEY_PREFIX_CYCLE + getPushTypeSuffix(pushType);
        switch (pushType) {
        case PushService.PUSH_TYPE_RECOMMEND:
            defValue = DEFAULT_REFRESH_TIME;
            break;
        case PushService.PUSH_TYPE_SPLASH:
            defValue = SPLASH_DEFAULT_REFRESH_TIME;
            break;
        }
        SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(cxt, PREF_NAME, Context.MODE_PRIVATE);
        int cycleTime = prefs.getInt(key, defValue);
        AspLog.d(TAG, "PushTimeUtils::getCycleTime key=" + key + " time=" + cycleTime);
        return cycleTime;
    }
    
    @SuppressWarnings("unused")
    private static int getCycleTimeUnit(Context cxt, int pushType) {
        int defValue = 0;
        String key = KEY_PREFIX_CYCLE_UNIT + getPushTypeSuffix(pushType);
        switch (pushType) {
        case PushService.PUSH_TYPE_RECOMMEND:
            defValue = 0;
            break;
        case PushService.PUSH_TYPE_SPLASH:
            defValue = 0;
            break;
        }
        SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(cxt, PREF_NAME, Context.MODE_PRIVATE);
        int cycleTimeUnit = prefs.getInt(key, defValue);
        AspLog.d(TAG, "PushTimeUtils::getCycleTimeUnit key=" + key + " time=" + cycleTimeUnit);
        return cycleTimeUnit;
    }
    
    private static String getPushTypeSuffix(int pushType) {
        // The suffix is the type number in decimal, so recommend's cycle key is "cycle1".
        return String.valueOf(pushType + PushService.PUSH_TYPE_BASE);
    }
    
}
