/*
 * Stand-in for the casting SDK's (wimo UPnP) LastChange element (the SDK can't be had here): its
 * name and attributes (e.g. Volume with channel and val).
 */
package wimo.tx.upnp.util.datamodel;

import java.util.Map;

public class UpnpEventElement {
    private final String name;
    private final Map<String, String> elements;

    public UpnpEventElement(String name, Map<String, String> elements) {
        this.name = name;
        this.elements = elements;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getElements() {
        return elements;
    }
}
