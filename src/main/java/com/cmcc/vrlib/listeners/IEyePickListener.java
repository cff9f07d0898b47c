/*
 * Notified when eye picking hits a hotspot, along with a millisecond value.
 */
package com.cmcc.vrlib.listeners;

import com.cmcc.vrlib.component.IHotspot;

public interface IEyePickListener {
    void onHotspotHit(IHotspot hitHotspot, long passMillis);
}
