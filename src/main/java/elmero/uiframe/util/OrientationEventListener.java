/*
 * Turns accelerometer readings into a coarse screen orientation and tells an OrientationListener
 * when it changes. registerMe starts sensor delivery and unregisterMe stops it. Each reading goes
 * through onSensorChanged, which keeps the last orientation in a field and calls the listener only
 * when it changes. The listener runs on the main thread: directly when the sensor callback already
 * runs there, otherwise by posting this Runnable to a main-looper Handler, whose run reports the
 * stored value.
 */
package elmero.uiframe.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import elmero.util.ReflectHelper;

public class OrientationEventListener implements SensorEventListener, Runnable {
    
    /**
     * These defaults are kept when the reflective lookup below finds no Integer field on
     * ActivityInfo.
     */
    public static int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 1;
    public static int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 0;


    static {
        // Use the platform's values when the fields can be read via reflection
        Object v = ReflectHelper.getStaticFieldValue(ActivityInfo.class, "SCREEN_ORIENTATION_REVERSE_PORTRAIT");
        if (v != null && v instanceof Integer) {
            SCREEN_ORIENTATION_REVERSE_PORTRAIT = (Integer) v;
        }
        v = ReflectHelper.getStaticFieldValue(ActivityInfo.class, "SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
        if (v != null && v instanceof Integer) {
            SCREEN_ORIENTATION_REVERSE_LANDSCAPE = (Integer) v;
        }
    }

    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }

    private int orientation = 0;
    private Context context;
    private OrientationListener orientationListener;

    private Sensor sensor;
    private Handler handler = null;
    private SensorManager sensorManager = null;

    /**
     * The starting orientation comes from the current configuration. getDefaultSensor returns null
     * on a device without an accelerometer, and registerMe and unregisterMe then do nothing.
     */
    public OrientationEventListener(Context context, OrientationListener orientationListener) {
        this.context = context;
        orientation = this.context.getResources().getConfiguration().orientation;
        this.orientationListener = orientationListener;

        handler = new Handler(this.context.getMainLooper());
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void registerMe() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    public void unregisterMe() {
        if (sensor != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @SuppressWarnings("null")
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null)
            return;
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        int gravity_orientation;

        final int TILT_RATIO = 4;

        final int RIGHT_ANGLE = 90;

        int curOrientation = RIGHT_ANGLE;

        // Only derive a new orientation when the device is not lying flat
        if ((x * x + y * y) * TILT_RATIO >= z * z) {
            // Angle in degrees with 0 when upright, brought into 0..359 by the loops. E.g. x=0,
            // y=-9.8 gives atan2(9.8, 0)=90 and 90-90=0, while x=-9.8, y=0 gives 90-180=-90, which
            // becomes 270.
            curOrientation = RIGHT_ANGLE - Math.round((float) Math.atan2(-y, x) * (180f / (float) Math.PI));
            while (curOrientation >= 360) {
                curOrientation -= 360;
            }
            while (curOrientation < 0) {
                curOrientation += 360;
            }
            // Adding 45 shifts each sector so that the division below rounds to the nearest
            // quarter turn: 0 becomes 45 and maps to 0 (portrait), 270 becomes 315 and maps to 270
            // (landscape), and inputs from 315 up reach 360..404 and wrap to 0 through % 360.
            curOrientation += TILT_RATIO * 45 / TILT_RATIO; /* 四舍五入转整数 */

            switch (curOrientation / RIGHT_ANGLE * RIGHT_ANGLE % 360) {
            case 0:
                gravity_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 90:
                gravity_orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case 180:
                gravity_orientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case 270:
                gravity_orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            default:
                gravity_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            }
        } else {
            // In near-flat readings, where z squared exceeds four times the horizontal part, the
            // previous orientation is kept, so no change is reported.
            gravity_orientation = orientation;
        }

        // The listener is called only when the quarter turn differs from the stored one, so
        // repeated readings within the same sector stay silent.
        if (orientation != gravity_orientation) {
            orientation = gravity_orientation;
            if (orientationListener != null) {
                // Compares the current thread with the main looper's thread. Off that thread, run
                // is posted instead, and it reads the field only when it runs, so it reports the
                // latest value rather than this one.
                if (Thread.currentThread().getId() == handler.getLooper().getThread().getId())
                    orientationListener.onOrientationChanged(gravity_orientation);
                else
                    handler.post(this);
            }
        }

    }

    /**
     * Runs on the main thread through handler.post; orientationListener is non-null here because a
     * post happens only after that check.
     */
    @Override
    public void run() {
        orientationListener.onOrientationChanged(orientation);
    }

    /**
     * Accuracy changes are ignored; the method exists only to satisfy SensorEventListener.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
