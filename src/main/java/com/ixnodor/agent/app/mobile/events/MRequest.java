package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * One HTTP request of the app (requests).
 */
public class MRequest {
    public String url;
    public String domain;
    public String httpMethod;
    public String ixnodor_request_info;
    public String request_trace;
    public String request_id;
    public String http_body;
    public String error_code;
    public String error_type;
    public String event_tag_raw;
    public long execute_time;
    public long first_packet_time;
    public int response_time;
    public int receive;
    public int send;
    public int is_error;
    public int dnsDuration;
    public int tcpDuration;
    public int sslDuration;
    public boolean done;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
