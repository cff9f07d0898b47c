/*
 * Stand-in for the casting SDK's (wimo UPnP) action request (the SDK can't be had here): one UPnP
 * action for the service of the device named by its UDN, with its arguments in order.
 */
package wimo.tx.upnp.util.affair;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpnpActionRequest {
    private final String actionName;
    private final String serviceType;
    private final String udn;
    private final Map<String, String> arguments = new LinkedHashMap<String, String>();

    public UpnpActionRequest(String actionName, String serviceType, String udn) {
        this.actionName = actionName;
        this.serviceType = serviceType;
        this.udn = udn;
    }

    public void addActionArgument(String name, String value) {
        arguments.put(name, value);
    }

    public String getActionName() {
        return actionName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getUDN() {
        return udn;
    }

    public Map<String, String> getActionArgumentList() {
        return arguments;
    }
}
