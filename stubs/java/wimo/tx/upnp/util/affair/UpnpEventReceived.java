/*
 * Stand-in for the casting SDK's (wimo UPnP) plain event (the SDK can't be had here): state
 * variables and their values.
 */
package wimo.tx.upnp.util.affair;

import java.util.Map;

public class UpnpEventReceived {
    private final Map<String, String> values;

    public UpnpEventReceived(Map<String, String> values) {
        this.values = values;
    }

    public Map<String, String> getEventValueList() {
        return values;
    }
}
