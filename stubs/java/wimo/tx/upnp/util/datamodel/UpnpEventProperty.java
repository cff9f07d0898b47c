/*
 * Stand-in for the casting SDK's (wimo UPnP) event property (the SDK can't be had here): a state
 * variable, its value, and for LastChange the elements it holds.
 */
package wimo.tx.upnp.util.datamodel;

import java.util.List;

public class UpnpEventProperty {
    private final String variableName;
    private final String variableValue;
    private final List<UpnpEventElement> properties;

    public UpnpEventProperty(String variableName, String variableValue, List<UpnpEventElement> properties) {
        this.variableName = variableName;
        this.variableValue = variableValue;
        this.properties = properties;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getVariableValue() {
        return variableValue;
    }

    public List<UpnpEventElement> getProperties() {
        return properties;
    }
}
