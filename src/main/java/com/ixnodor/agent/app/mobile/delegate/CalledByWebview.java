/*
 * Receives JSON strings reported from a web page and turns them into tracking records for clicks,
 * ajax calls, script errors, and navigation and resource timing. Each of the four entry methods
 * does nothing unless MobileDispatcher's server config exists and has isOpenWebview set. When it
 * is set, the method logs the raw data and hands it to the matching handler. Every handler runs
 * replaceData, parses the JSON, builds event objects and stores their string form through
 * MobileDispatcher.dbinsert, with a table name for each kind. Parse failures are caught and logged
 * inside each handler, so no exception reaches the caller. The requestid field is written by
 * handleResource and kept between calls on the same instance.
 */
package com.ixnodor.agent.app.mobile.delegate;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MH5ErrorEvent;
import com.ixnodor.agent.app.mobile.events.MH5ResourceTimingEvent;
import com.ixnodor.agent.app.mobile.events.MUserEvent;
import com.ixnodor.agent.app.mobile.events.MWebViewAjaxEvent;
import com.ixnodor.agent.app.mobile.events.MWebViewResourceEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CalledByWebview {
    /**
     * Id from the last navigation timing that handleResource parsed fully. It starts null, is
     * replaced on each such parse and is not cleared anywhere here.
     */
    public String requestid       = null;

    /**
     * Name copied into sender_name of click events and into target_name of ajax, error and
     * resource records. It stays empty when the no-argument constructor is used.
     */
    public String className   = "";

    public CalledByWebview()  {
    }
    /**
     * Stores the given name for every record this instance builds, so a null here carries through
     * to those fields.
     */
    public CalledByWebview(String cn) {
        super();
        className   = cn;
    }

    /**
     * Click report entry point. The config check must pass before anything is logged or parsed, so
     * with webview monitoring off the data is dropped without a trace.
     */
    public void send(final String data) {
        if(MobileDispatcher.mServerConfig!=null && MobileDispatcher.mServerConfig.isOpenWebview) {
            CLog.i("[IXNODOR]","WebView onClick --------- JS Callback Data:" + data);
            handleonClick(data);
        }
    }

    /**
     * Ajax report entry point, gated by the same config check as send.
     */
    public void ajaxsend(final String data) {
        if(MobileDispatcher.mServerConfig!=null && MobileDispatcher.mServerConfig.isOpenWebview) {
            CLog.i("[IXNODOR]","WebView Ajax ---------- JS Callback Data:" + data);
            handleAjax(data);
        }
    }

    /**
     * Page timing report entry point. handleResource is reached only when webview monitoring is
     * on.
     */
    public void ressend(final String data) {
        if(MobileDispatcher.mServerConfig!=null && MobileDispatcher.mServerConfig.isOpenWebview) {
            CLog.i("[IXNODOR]","WebView Resource -------- JS Callback Data : " + data);
            handleResource(data);
        }
    }

    /**
     * Script error report entry point, gated the same way as the other three.
     */
    public void errsend(final String data){
        if(MobileDispatcher.mServerConfig!=null && MobileDispatcher.mServerConfig.isOpenWebview) {
            CLog.i("[IXNODOR]", "WebView Error ----------- JS Callback Data : " + data);
            handleError(data);
        }
    }

    /**
     * Builds one web_click user event from a JSON object whose payload holds linkText and linkUrl.
     * It stores the event and also makes it MUserEvent.globalUserEvent. A missing payload, or
     * input that is not a JSON object, ends in the outer catch with nothing stored.
     */
    public void handleonClick(String data) {
        try {
            data = replaceData(data);
            JSONTokener jsonParser = new JSONTokener(data);
            // nothing read yet, so the next value is the top-level JSONObject
            JSONObject person                   = (JSONObject) jsonParser.nextValue();
            JSONObject payload                  = person.getJSONObject("payload");

            String linkText                         = null;
            String linkUrl                          = null;
            // Both values are read in one try. If linkText is missing, the exception skips linkUrl
            // too and both stay null, which the defaults below turn into "web_click" and "N".
            try{
                linkText                            = payload.getString("linkText");
                linkUrl                             = payload.getString("linkUrl");
            }catch(Exception e){
                CLog.e("[IXNODOR]", e.getMessage());
            }
            // Newlines are flattened to spaces in both values, so "Sign\nin" becomes "Sign in".
            if(linkText!=null){
                linkText = linkText.replace('\n',' ');
            }
            if(linkUrl!=null){
                linkUrl = linkUrl.replace('\n',' ');
            }
            MUserEvent me                       = new MUserEvent();
            me.event_type                       = "web_click";
            me.event_type_raw                   = "web_click";
            me.timestamp                        = IxnodorTimer.getIxnodorTimeMilli();
            me.action_name                      = "web_click";
            me.action_name_raw                  = "web_click";
            // With linkText "Home", the tile is "Home" and the tag is "web_Home". With no text,
            // both fall back to "web_click", while action_tile_raw keeps the null.
            me.action_tile                      = linkText==null?"web_click":linkText;
            me.action_tile_raw                  = linkText;
            me.event_tag                        = linkText ==null?"web_click":"web_"+linkText;

            me.event_tag_raw                    = me.event_tag;
            me.sender_name                      = this.className;
            me.sender_name_raw                  = "";
            me.superview_name                   = "";
            me.superview_name_raw               = me.superview_name;
            // The target is named after the activity current when the click is handled, or "N"
            // when MobileDispatcher has none.
            me.target_name                      = MobileDispatcher.currentActivity==null?"N":MobileDispatcher.currentActivity.getClass().getName();
            me.target_name_raw                  = me.target_name;
            me.link_url                         = linkUrl==null? "N" :linkUrl;
            me.link_url_raw                     = me.link_url;
            // The row is written before globalUserEvent is replaced. An exception from toString or
            // dbinsert therefore leaves the previous global event in place.
            MobileDispatcher.dbinsert(me.toString(),"nest_event_tracking");
            MUserEvent.globalUserEvent          = me;
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]","WebView onClick Error : " + e.getMessage());
        }
    }

    /**
     * Stores one nest_ajax_tracking row per element of payload.events, but only when the top-level
     * type is exactly "ixnodor_monitor_ajax". Any other type, or a missing events array, stores
     * nothing.
     */
    public void handleAjax(String data) {
        //{"type":"ixnodor_monitor_ajax","payload":{"url":"https://www.baidu.com","domain":"www.baidu.com","uri":"","events":[{"eve_type":"ajax_xhr","req_url":"https://www.baidu.com/home/other/material/json/mumian-search-wrapper","req_method":"POST","is_asyn":true,"req_time":1516343520748,"req_size":0,"res_time":1516343525264,"rep_code":200,"rep_size":302860,"timeout":0,"is_err":0}]}}
        try{
            data                    = replaceData(data);
            JSONObject ajaxjson     = new JSONObject(data);

            if(!ajaxjson.isNull("type")){
                // isNull is true both for an absent key and for JSON null, so type is read only
                // when a real value is present.
                String type         = ajaxjson.optString("type",null);
                if(type!=null && type.equals("ixnodor_monitor_ajax")){
                    // A missing or non-object payload throws here and lands in the outer catch, so
                    // no rows are stored.
                    JSONObject payload  = ajaxjson.getJSONObject("payload");

                    String url  = payload.optString("url","");
                    String domain = payload.optString("domain","");
                    String uri      = payload.optString("uri","");

                    //if not bind domain, used client domain.
                    if(domain.equals("") && !url.equals("")){
                        domain = url;
                    }
                    if(!payload.isNull("events")) {
                        JSONArray eventsArr = payload.getJSONArray("events");
                        if (eventsArr.length() > 0) {
                            for(int i=0;i<eventsArr.length();i++){
                                // Each element has its own try. One malformed element is logged
                                // and skipped while the remaining ones are still stored.
                                try {
                                    JSONObject event = eventsArr.getJSONObject(i);

                                    MWebViewAjaxEvent wae   = new MWebViewAjaxEvent();
                                    // Each ajax row gets a fresh id. It does not share the page id
                                    // held in requestid.
                                    wae.request_id          = StringUtil.getUniqueID();
                                    wae.target_name         = this.className;
                                    wae.link_url            = url;
                                    wae.domain              = domain;
                                    wae.uri                 = uri;
                                    // timestamp is the moment the report is handled here. The
                                    // req_time to res_time fields come from the page instead.
                                    wae.timestamp           = IxnodorTimer.getIxnodorTimeMilli();
                                    wae.eve_type            = event.optString("eve_type", "");
                                    //when xhr,the req_ulr as link_ulr, when fetch the req_url is real request
                                    wae.req_url             = event.optString("req_url", "");
                                    wae.req_method          = event.optString("req_method","");
                                    wae.is_asyn             = event.optBoolean("is_asyn",false);
                                    // Page-side times default to 0 when absent and then pass
                                    // through IxnodorTimer.getIxnodorTimeMilli(long), as the
                                    // navigation timing fields do.
                                    wae.req_time            = IxnodorTimer.getIxnodorTimeMilli(event.optLong("req_time",0));
                                    wae.req_size            = event.optLong("req_size",0);
                                    wae.firstbyte_time      = IxnodorTimer.getIxnodorTimeMilli(event.optLong("firstbyte_time",0));
                                    wae.lastbyte_time       = IxnodorTimer.getIxnodorTimeMilli(event.optLong("lastbyte_time",0));
                                    wae.cb_start_time       = IxnodorTimer.getIxnodorTimeMilli(event.optLong("cb_start_time",0));
                                    wae.cb_end_time         = IxnodorTimer.getIxnodorTimeMilli(event.optLong("cb_end_time",0));
                                    wae.res_time            = IxnodorTimer.getIxnodorTimeMilli(event.optLong("res_time",0));
                                    // Numeric fields default to 0 and is_asyn defaults to false
                                    // when the key is missing or cannot be converted.
                                    wae.rep_code            = event.optInt("rep_code",0);
                                    wae.code_text           = event.optString("code_text","");
                                    wae.rep_size            = event.optLong("rep_size",0);
                                    wae.timeout             = event.optLong("timeout",0);
                                    wae.is_err              = event.optInt("is_err",0);

                                    MobileDispatcher.dbinsert(wae.toString(),"nest_ajax_tracking");
                                }catch (Exception e){
                                    e.printStackTrace();
                                    CLog.e("[IXNODOR]","WebView Ajax Parse Events Error : " + e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception exp) {
            exp.printStackTrace();
            CLog.e("[IXNODOR]","WebView Ajax Parse Error : " + exp.getMessage());
        }
    }

    /**
     * Bundles every entry of payload.error_list that parses into one MWebViewResourceEvent. It
     * stores that event as a single nest_resource_tracking row in its toErrorString form.
     */
    public void handleError(String data) {
        //{"type":"ixnodor_monitor","payload":{"url":"https://www.baidu.com","domain":"www.baidu.com","uri":"","error_list":[{"time":1516343521494,"url":"www.baidu.com","msg":"Uncaught TypeError: $ is not a function","line":91,"column":9,"type":"Uncaught TypeError","stack":"object"}]}}
        try{
            data                    = replaceData(data);
            JSONObject errjson      = new JSONObject(data);

            if(!errjson.isNull("type")){
                String type         = errjson.optString("type",null);
                // handleResource accepts the same type value. Which handler runs therefore depends
                // on the entry method the page calls, not on the data.
                if(type!=null && type.equals("ixnodor_monitor")){
                    JSONObject payload          = errjson.getJSONObject("payload");
                    String url                  = payload.optString("url","");
                    String domain               = payload.optString("domain","");
                    String uri                  = payload.optString("uri","");

                    //if not bind domain, used client domain.
                    if(domain.equals("") && !url.equals("")){
                        domain = url;
                    }

                    if(!payload.isNull("error_list")){
                        JSONArray errorlist             = payload.getJSONArray("error_list");

                        if(errorlist.length()>0){
                            // The container's request_id is fresh for each report, and each error
                            // inside carries its own fresh id. Neither ties to the requestid of
                            // the page timing.
                            MWebViewResourceEvent mre   = new MWebViewResourceEvent();
                            mre.request_id              = StringUtil.getUniqueID();//webview errors use new request id
                            mre.target_name             = this.className;
                            mre.timestamp               = IxnodorTimer.getIxnodorTimeMilli();
                            mre.link_url                = url;
                            mre.domain                  = domain;
                            mre.uri                     = uri;

                            // Counts only entries actually added. An entry that fails to parse is
                            // logged and left out, and if every entry fails, nothing is stored
                            // even though the list was not empty.
                            int error_count             = 0;
                            for(int i=0;i<errorlist.length();i++){
                                try {
                                    JSONObject err              = errorlist.getJSONObject(i);
                                    MH5ErrorEvent mee           = new MH5ErrorEvent();
                                    mee.request_id              = StringUtil.getUniqueID();//each webview error has a id
                                    // Each error's time goes through
                                    // IxnodorTimer.getIxnodorTimeMilli. line and column default to
                                    // 0 when missing.
                                    mee.time                    = IxnodorTimer.getIxnodorTimeMilli(err.optLong("time",0));
                                    mee.url                     = err.optString("url","");
                                    mee.msg                     = err.optString("msg","");
                                    mee.line                    = err.optLong("line",0);
                                    mee.column                  = err.optLong("column",0);
                                    mee.type                    = err.optString("type","");
                                    mee.stack                   = err.optString("stack","");
                                    mre.error_list.add(mee.toString());
                                    error_count++;
                                }catch(Exception e){
                                    e.printStackTrace();
                                    CLog.e("[IXNODOR]","WebView Parse Error info : " + e.getMessage());
                                }
                            }
                            if(error_count>0){
                                MobileDispatcher.dbinsert(mre.toErrorString(),"nest_resource_tracking");
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception exp) {
            exp.printStackTrace();
            CLog.e("[IXNODOR]","WebView Error info : " + exp.getMessage());
        }
    }

    /**
     * Turns one timing report into at most one nest_resource_tracking row, holding navigation
     * timing fields and a list of resource entries. It also renews the requestid field when
     * navigation timing parses. Unlike the other handlers, it stores nothing when domain is empty
     * and does not fall back to url.
     */
    public void handleResource(String data) {
        //{"type":"ixnodor_monitor","payload":{"url":"https://www.baidu.com","domain":"www.baidu.com","uri":"","navigationTiming":{"pageTime":1516343521474,"navigationStart":1516343519610,"redirectStart":0,"redirectEnd":0,"fetchStart":1516343519610,"domainLookupStart":1516343519610,"domainLookupEnd":1516343519610,"connectStart":1516343519610,"connectEnd":1516343519610,"secureConnectionStart":1516343519610,"requestStart":1516343519711,"responseStart":1516343520703,"resopnseEnd":0,"unloadEventStart":1516343520814,"unloadEventEnd":1516343520814,"domLoading":1516343520720,"domInteractive":1516343521084,"domContentLoadedEventStart":1516343521084,"domContentLoadedEventEnd":1516343521118,"domComplete":1516343521446,"loadEventStart":1516343521446,"loadEventEnd":1516343521457},"resourceTiming":[{"connectStart":4441.5990000000065,"connectEnd":4441.5990000000065,"domainLookupStart":4441.5990000000065,"domainLookupEnd":4441.5990000000065,"duration":3501.177999999999,"entryType":"resource","fetchStart":4441.5990000000065,"initiatorType":"","name":"https://www.baidu.com/img/baidu_resultlogo@2_4a32298a.png","redirectStart":0,"redirectEnd":0,"requestStart":4441.5990000000065,"responseEnd":7942.777,"responseStart":6755.439000000001,"secureConnectionStart":0,"startTime":4441.5990000000065},{"connectStart":20948.767000000007,"connectEnd":20948.767000000007,"domainLookupStart":20948.767000000007,"domainLookupEnd":20948.767000000007,"duration":82.3300000027391,"entryType":"resource","fetchStart":20948.767000000007,"initiatorType":"","name":"https://www.baidu.com//static/superman/img/logo/baidu_logo.png","redirectStart":0,"redirectEnd":0,"requestStart":20948.767000000007,"responseEnd":21031.097000000744,"responseStart":20991.276000000373,"secureConnectionStart":0,"startTime":20948.767000000007},{"connectStart":21164.27200000002,"connectEnd":21164.27200000002,"domainLookupStart":21164.27200000002,"domainLookupEnd":21164.27200000002,"duration":6.404000000853068,"entryType":"resource","fetchStart":21164.27200000002,"initiatorType":"","name":"https://www.baidu.com//static/superman/img/top/newsdh3_a91cd2d.png","redirectStart":0,"redirectEnd":0,"requestStart":21164.27200000002,"responseEnd":21170.67600000087,"responseStart":21167.836000000087,"secureConnectionStart":0,"startTime":21164.27200000002}]}}
        try{
            data                = replaceData(data);
            JSONObject resjson  = new JSONObject(data);

            if(!resjson.isNull("type")){
                String type     = resjson.optString("type",null);
                if(type!=null && type.equals("ixnodor_monitor")){
                    JSONObject payload      = resjson.getJSONObject("payload");
                    String url              = payload.optString("url","");
                    String domain           = payload.optString("domain","");
                    String uri              = payload.optString("uri","");

                    //if not bind domain, not record
                    if(!domain.equals("")){
                        // mre is filled by both the navigation block and the resource loop. The
                        // counts below decide which of its string forms is stored.
                        MWebViewResourceEvent mre       = new MWebViewResourceEvent();
                        int nav_item_insert_count      = 0;

                        // nav_item_insert_count becomes 1 only for a non-empty navigationTiming
                        // object that parses fully. Any exception resets it to 0, so the
                        // navigation form is not stored for this report.
                        if(!payload.isNull("navigationTiming")){
                            try{
                                JSONObject nav                              = payload.getJSONObject("navigationTiming");
                                if(nav.length()>0){
                                    nav_item_insert_count++;
                                    // Every navigation time defaults to 0 when absent and is
                                    // converted with IxnodorTimer.getIxnodorTimeMilli. The
                                    // comparisons below act on the converted values.
                                    mre.pageTime                            = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("pageTime",0));
                                    mre.navigationStart                     = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("navigationStart",0));
                                    mre.redirectStart                       = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("redirectStart",0));
                                    mre.redirectEnd                         = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("redirectEnd",0));
                                    mre.fetchStart                          = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("fetchStart",0));
                                    mre.domainLookupStart                   = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("domainLookupStart",0));
                                    mre.domainLookupEnd                     = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("domainLookupEnd",0));
                                    mre.connectStart                        = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("connectStart",0));
                                    mre.connectEnd                          = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("connectEnd",0));
                                    mre.secureConnectionStart               = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("secureConnectionStart",0));
                                    mre.requestStart                        = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("requestStart",0));
                                    mre.responseStart                       = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("responseStart",0));
                                    mre.responseEnd                         = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("resopnseEnd",0));
                                    mre.unloadEventStart                    = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("unloadEventStart",0));
                                    mre.unloadEventEnd                      = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("unloadEventEnd",0));
                                    mre.domLoading                          = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("domLoading",0));
                                    mre.domInteractive                      = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("domInteractive",0));
                                    mre.domContentLoadedEventStart          = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("domContentLoadedEventStart",0));
                                    mre.domContentLoadedEventEnd            = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("domContentLoadedEventEnd",0));
                                    mre.domComplete                         = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("domComplete",0));
                                    mre.loadEventStart                      = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("loadEventStart",0));
                                    mre.loadEventEnd                        = IxnodorTimer.getIxnodorTimeMilli(nav.optLong("loadEventEnd",0));

                                    // A zero responseEnd is filled from the first DOM milestone,
                                    // checked in order, that is later than responseStart. For
                                    // example, responseStart 1000, domLoading 900 and
                                    // domInteractive 1200 give responseEnd 1200. If no milestone
                                    // is later, responseEnd stays 0.
                                    if(mre.responseEnd==0 && mre.responseStart!=0){
                                        //选择合适的endtime，后面做时间补齐时不会把end补成大于start的时间。
                                        if(mre.domLoading>mre.responseStart){
                                            mre.responseEnd = mre.domLoading;
                                        }else if(mre.domInteractive>mre.responseStart){
                                            mre.responseEnd = mre.domInteractive;
                                        }else if(mre.domContentLoadedEventStart>mre.responseStart){
                                            mre.responseEnd = mre.domContentLoadedEventStart;
                                        }else if(mre.domContentLoadedEventEnd>mre.responseStart){
                                            mre.responseEnd = mre.domContentLoadedEventEnd;
                                        }else if(mre.domComplete>mre.responseStart){
                                            mre.responseEnd = mre.domComplete;
                                        }
                                    }
                                    // A missing domContentLoadedEventEnd takes domComplete, which
                                    // may itself be 0.
                                    if(mre.domContentLoadedEventEnd==0 ){
                                        mre.domContentLoadedEventEnd = mre.domComplete;
                                    }

                                    // Set only after every navigation field is read. A report that
                                    // throws above keeps the previous id.
                                    requestid                   = StringUtil.getUniqueID();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                CLog.e("[IXNODOR]","WebView Resource Parse NavigationTiming Error : " + e.getMessage());
                                nav_item_insert_count      = 0;
                            }
                        }

                        // Counts resource entries added to mre.resource_time. Negative durations
                        // and filtered names are skipped without counting.
                        int res_item_insert_count              = 0;
                        if(!payload.isNull("resourceTiming")){
                            try{
                                JSONArray resarr    = payload.getJSONArray("resourceTiming");
                                if(resarr.length()>0){
                                    for(int i=0;i<resarr.length();i++){
                                        try{
                                            JSONObject res              = resarr.getJSONObject(i);
                                            MH5ResourceTimingEvent me   = new MH5ResourceTimingEvent();
                                            //webview resource use the nav id ,to bind ajax/ nav/en different events
                                            me.connectStart             = res.optLong("connectStart",0);
                                            me.connectEnd               = res.optLong("connectEnd",0);
                                            me.domainLookupStart        = res.optLong("domainLookupStart",0);
                                            me.domainLookupEnd          = res.optLong("domainLookupEnd",0);
                                            me.duration                 = res.optLong("duration",0);
                                            // The entry is dropped before its remaining fields are
                                            // read. Because duration is already truncated toward
                                            // zero, -0.5 becomes 0 and the entry is kept.
                                            if(me.duration<0)continue;
                                            me.entryType                = res.optString("entryType","");
                                            me.fetchStart               = res.optLong("fetchStart",0);
                                            me.initiatorType            = res.optString("initiatorType","");
                                            me.name                     = res.optString("name","");
                                            //筛掉监控js文件自己本身
                                            if(checkName(me.name)){
                                                continue;
                                            }
                                            me.redirectStart            = res.optLong("redirectStart",0);
                                            me.redirectEnd              = res.optLong("redirectEnd",0);
                                            me.requestStart             = res.optLong("requestStart",0);
                                            me.responseStart            = res.optLong("responseStart",0);
                                            me.responseEnd              = res.optLong("responseEnd",0);
                                            me.secureConnectionStart    = res.optLong("secureConnectionStart",0);
                                            me.startTime                = res.optLong("startTime",0);

                                            // Only the string form of the entry is kept. A failure
                                            // in a later entry does not remove it.
                                            mre.resource_time.add(me.toString());
                                            res_item_insert_count++;
                                        }catch(Exception e){
                                            e.printStackTrace();
                                            CLog.e("[IXNODOR]","WebView Resource Parse ResourceTiming Error : " + e.getMessage());
                                        }
                                    }
                                }
                            }catch(Exception e){
                                // This path is reached when resourceTiming is present but is not
                                // an array. The report then counts as having no resources.
                                e.printStackTrace();
                                res_item_insert_count = 0;
                            }
                        }

                        //insert navigation timing if present, otherwise resource timing only
                        if(nav_item_insert_count>0){
                            // requestid was set earlier in this same call, since the navigation
                            // count is positive only after that assignment.
                            mre.request_id                  = (requestid==null? StringUtil.getUniqueID():requestid);//暂时使用同一个request id，做所有webview相关事件的关联
                            mre.timestamp                   = IxnodorTimer.getIxnodorTimeMilli();
                            mre.target_name                 = this.className;
                            mre.link_url                    = url;
                            mre.domain                      = domain;
                            mre.uri                         = uri;

                            // The navigation form is written with toString. The resource-only
                            // branch below uses toResourceTimingString instead.
                            MobileDispatcher.dbinsert(mre.toString(),"nest_resource_tracking");
                        }else if(res_item_insert_count>0){
                            // Without navigation timing, the id is whatever an earlier report on
                            // this instance left in requestid. If there is none, a fresh id is
                            // used, and that fresh id is not saved back.
                            mre.request_id                  = (requestid==null? StringUtil.getUniqueID():requestid);//暂时使用同一个request id，做所有webview相关事件的关联
                            mre.timestamp                   = IxnodorTimer.getIxnodorTimeMilli();
                            mre.target_name                 = this.className;
                            mre.link_url                    = url;
                            mre.domain                      = domain;
                            mre.uri                         = uri;

                            MobileDispatcher.dbinsert(mre.toResourceTimingString(),"nest_resource_tracking");
                        }
                    }
                }
            }
            return;
        } catch (Exception exp) {
            exp.printStackTrace();
            CLog.e("[IXNODOR]","WebView Resource Parse Error : " + exp.getMessage());
        }
    }
    /**
     * Replaces each two-character sequence of backslash and n with "<br>" before parsing, so a
     * JSON newline escape in "a\nb" parses to "a<br>b" rather than a line break. Null becomes an
     * empty string, which each caller's parser rejects into its catch.
     */
    private String replaceData(String data){
        return data==null?"":data.replace("\\n","<br>");
    }
    private boolean checkName(String name){
        boolean filterjs = false;
        if(name!=null&&!name.equals("")){
            // The suffix test is case-sensitive, so a file name in different case is not filtered.
            if(name.endsWith("Event4Android.js")){
                filterjs        = true;
            }
        }else{
            filterjs = true;
        }
        return filterjs;
    }
}
