package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonFields;

/**
 * An ajax call of a web page.
 */
public class MWebViewAjaxEvent {
    public String request_id;
    public String target_name;
    public String link_url;
    public String domain;
    public String uri;
    public String eve_type;
    public String req_url;
    public String req_method;
    public String code_text;
    public long timestamp;
    public long req_time;
    public long req_size;
    public long firstbyte_time;
    public long lastbyte_time;
    public long cb_start_time;
    public long cb_end_time;
    public long res_time;
    public long rep_size;
    public long timeout;
    public boolean is_asyn;
    public int rep_code;
    public int is_err;

    @Override
    public String toString() {
        return JsonFields.toJson(this);
    }
}
