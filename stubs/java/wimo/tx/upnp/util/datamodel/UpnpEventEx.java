/*
 * Stand-in for the casting SDK's (wimo UPnP) event of one device (the SDK can't be had here): the
 * device's UDN, the event's namespace and its properties.
 */
package wimo.tx.upnp.util.datamodel;

import java.util.List;

public class UpnpEventEx {
    private final String udn;
    private final String nameSpace;
    private final List<UpnpEventProperty> properties;

    public UpnpEventEx(String udn, String nameSpace, List<UpnpEventProperty> properties) {
        this.udn = udn;
        this.nameSpace = nameSpace;
        this.properties = properties;
    }

    public String getUDN() {
        return udn;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public List<UpnpEventProperty> getEventPropertyList() {
        return properties;
    }
}
