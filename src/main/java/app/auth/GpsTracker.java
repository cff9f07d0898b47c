/*
 * Looks up the device's position once, during construction, and stores it in the public location
 * field. fetchLocation registers this object for GPS updates and takes the last known GPS fix. The
 * network provider is tried the same way only when GPS gave no fix. stopUpdates then unregisters
 * the listener and quits the current thread's Looper, which the constructor prepared. While
 * registered, onLocationChanged replaces location with any non-null fix; the other callbacks only
 * log.
 */
package app.auth;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public final class GpsTracker implements LocationListener {
    private Context context;
    private LocationManager locationManager;
    public Location location;

    /**
     * Must be called on a thread that has no Looper yet, because Looper.prepare throws if one
     * exists. All work happens inside the constructor, so location holds its result once the
     * constructor returns.
     */
    public GpsTracker(Context context) {
        this.context = context;
        // 为当前线程准备 Looper，stopUpdates 中会退出它
        Looper.prepare();
        fetchLocation();
    }

    /**
     * 获取当前位置，优先使用 GPS.
     */
    private Location fetchLocation() {

        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled && locationManager != null) {
                SdkLog.debug("GPS location Enabled");
                // Zero minimum time and distance ask for every update; the listener is removed
                // again in stopUpdates before fetchLocation returns.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        0, 0f, (LocationListener) this);
                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // The network provider is only a fallback, used when GPS is off or had no last known
            // fix. For example, if GPS is enabled but has never fixed, location is still null
            // here, so the network's last fix is used.
            if (isNetworkEnabled && locationManager != null && location == null) {
                SdkLog.debug("Network location Enabled");
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0f, (LocationListener) this);
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);

        } finally {
            // 无论是否出错都停止更新并返回当前位置
            stopUpdates();
            return location;
        }
    }

    /**
     * Unregisters this listener and quits the calling thread's Looper; if no LocationManager was
     * obtained, neither step runs.
     */
    private void stopUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(GpsTracker.this);
            Looper.myLooper().quit();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so an earlier position is kept.
        if (location != null) {
            this.location = location;
            SdkLog.debug("Latitude:" + location.getLatitude() + ", Longitude:"
                    + location.getLongitude());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

        SdkLog.debugTagged("Latitude", "disabled");
    }

    @Override
    public void onProviderEnabled(String provider) {

        SdkLog.debugTagged("Latitude", "enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        SdkLog.debugTagged("Latitude", "status");
    }
}
