package com.cmcc.vrlib.listeners;

import com.cmcc.vrlib.common.Ray;
import com.cmcc.vrlib.component.IHotspot;

/**
 * Unlike IEyePickListener, this passes the Ray that hit the hotspot instead of a duration.
 */
public interface ITouchPickListener {

    /**
     * Callback invoked when a hotspot is hit
     *
     * @param hotspot The hotspot that was hit
     */
    void onHotspotHit(IHotspot hotspot, Ray ray);
}
