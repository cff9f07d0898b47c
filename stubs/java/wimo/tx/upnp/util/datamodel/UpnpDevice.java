/*
 * Stand-in for the casting SDK's (wimo UPnP) device (the SDK can't be had here): the properties read
 * from the device's description ("friendlyName", "UDN", "location", ...) and the control URL of each
 * service type it offers.
 */
package wimo.tx.upnp.util.datamodel;

import java.util.HashMap;
import java.util.Map;

public class UpnpDevice {
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final Map<String, String> controlUrls = new HashMap<String, String>();

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public String getControlUrl(String serviceType) {
        return controlUrls.get(serviceType);
    }

    public void addService(String serviceType, String controlUrl) {
        controlUrls.put(serviceType, controlUrl);
    }
}
