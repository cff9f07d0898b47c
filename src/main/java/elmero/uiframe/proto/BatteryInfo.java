package elmero.uiframe.proto;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * The battery state of an ACTION_BATTERY_CHANGED broadcast: level in percent and charge status.
 * Silent downloads pause when the level drops below a threshold while discharging, and resume
 * once charging or back at the threshold.
 */
public class BatteryInfo {
    public int level = 100;
    public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public void fromIntent(Intent intent) {
        int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (raw >= 0 && scale > 0) {
            level = raw * 100 / scale;
        }
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    public void copyFrom(BatteryInfo other) {
        level = other.level;
        status = other.status;
    }

    private boolean isLow(int threshold) {
        return level < threshold && status == BatteryManager.BATTERY_STATUS_DISCHARGING;
    }

    /** True when this state was low and the new one no longer is. */
    public boolean checkToResumeDownload(BatteryInfo newInfo, int threshold) {
        return isLow(threshold) && !newInfo.isLow(threshold);
    }

    /** True when this state was not low and the new one is. */
    public boolean checkToPauseDownload(BatteryInfo newInfo, int threshold) {
        return !isLow(threshold) && newInfo.isLow(threshold);
    }

    @Override
    public String toString() {
        return "BatteryInfo(level=" + level + ",status=" + status + ")";
    }
}
