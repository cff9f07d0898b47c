package com.zendarel.voiceads.core;

/**
 * Where ad requests go. The ad server is the ad stand-in of the content stand-in server on this
 * machine; the system property "voiceads.api" (or the fields, set before a request) points it
 * elsewhere.
 */
public class ApiConfig {
    public static String API_URL = System.getProperty("voiceads.api",
            "http://127.0.0.1:18080/t.do?requestid=voiceads");
    /** Boot-screen requests use the same service. */
    public static String REQ_URL = API_URL;
}
