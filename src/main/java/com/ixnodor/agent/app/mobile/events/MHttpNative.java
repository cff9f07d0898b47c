package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * What the native (curl) collector saw of one request: its url and phase times.
 */
public class MHttpNative {
    public String url;
    public long dnsStartTime;
    public int dnsdur;
    public int tcpdur;
    public int ssldur;
    public int firstdur;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
