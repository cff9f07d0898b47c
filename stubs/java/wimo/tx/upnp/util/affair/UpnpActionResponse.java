/*
 * Stand-in for the casting SDK's (wimo UPnP) action answer (the SDK can't be had here): the action's
 * name and the output arguments the device returned, plus "UDN", the device that answered.
 */
package wimo.tx.upnp.util.affair;

import java.util.Map;

public class UpnpActionResponse {
    private final String actionName;
    private final Map<String, String> arguments;

    public UpnpActionResponse(String actionName, Map<String, String> arguments) {
        this.actionName = actionName;
        this.arguments = arguments;
    }

    public String getResponseActionName() {
        return actionName;
    }

    public Map<String, String> getResponseActionArgumentList() {
        return arguments;
    }
}
