/*
 * Stand-in for the casting SDK's (wimo UPnP) listener types (the SDK can't be had here): what the
 * ControlPoint stand-in tells its user about devices, action answers and events.
 */
package wimo.tx.upnp.util.dao;

import wimo.tx.upnp.util.affair.UpnpActionResponse;
import wimo.tx.upnp.util.affair.UpnpEventReceived;
import wimo.tx.upnp.util.datamodel.UpnpDevice;
import wimo.tx.upnp.util.datamodel.UpnpEventEx;

public interface TransformAction {
    interface onResponseActionListener {
        void onEvent(UpnpActionResponse response);
    }

    interface onNewDeviceListener {
        void onEvent(UpnpDevice device);
    }

    interface onDelDeviceListener {
        void onEvent(String deviceUDN);
    }

    interface onReceiveEventListener {
        void onEvent(UpnpEventReceived eventReceived);
    }

    interface onUpnpEventExListener {
        void onEvent(UpnpEventEx eventDataEx);
    }
}
