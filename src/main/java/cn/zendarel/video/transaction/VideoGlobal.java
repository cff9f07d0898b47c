/*
 * Static helpers for video ordering: default code-rate lists, and builders that create or rewrite
 * PPS order URLs. The two default lists are built lazily and then shared. getOrderUrl and
 * getVrOrderUrl compose a fresh order query. ensureOrderUrl and the two orderurlToDownloadurl
 * methods take an existing order URL apart and rebuild it with a new optype, and optionally a new
 * ratelevel. The two lists are the only state kept.
 */
package cn.zendarel.video.transaction;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

import elmero.util.UriBuilder;
import elmero.video.data.Coderate;

public class VideoGlobal {
    /**
     * Each list is created on the first getter call, and the same list object is returned on every
     * later call, so a caller that changes the list changes it for all later callers.
     */
    private static List<Coderate> DEFAULT_CODERATES = null;
    private static List<Coderate> DEFAULT_VR_CODERATES = null;

    public static List<Coderate> getDefaultCoderate() {
        // Only rateType is set on each Coderate, and callers see the rates in the order they are
        // added here.
        if (DEFAULT_CODERATES == null) {
            DEFAULT_CODERATES = new ArrayList<Coderate>();
            Coderate rate = new Coderate();
            rate.rateType = "0";
            DEFAULT_CODERATES.add(rate);

            rate = new Coderate();
            rate.rateType = "2";
            DEFAULT_CODERATES.add(rate);

            rate = new Coderate();
            rate.rateType = "3";
            DEFAULT_CODERATES.add(rate);

            rate = new Coderate();
            rate.rateType = "4";
            DEFAULT_CODERATES.add(rate);
        }
        return DEFAULT_CODERATES;
    }
    
    public static List<Coderate> getDefaultVRCoderate() {
        // Same lazy pattern with three VR rate types, kept in the order 87, 86, 88.
        if (DEFAULT_VR_CODERATES == null) {
            DEFAULT_VR_CODERATES = new ArrayList<Coderate>();
            Coderate rate = new Coderate();
            rate.rateType = "87";
            DEFAULT_VR_CODERATES.add(rate);

            rate = new Coderate();
            rate.rateType = "86";
            DEFAULT_VR_CODERATES.add(rate);

            rate = new Coderate();
            rate.rateType = "88";
            DEFAULT_VR_CODERATES.add(rate);
        }
        return DEFAULT_VR_CODERATES;
    }

    /**
     * Builds a queryorder_v1 URL on the PPS base address. Empty ids and an empty ratelevel are
     * left out, while optype, type and a tid from Utils.getOrderNumber are always added. Example:
     * contentid "c1", empty programid, ratelevel "2", optype 0 and type 1 give
     * requestid=queryorder_v1, contentid=c1, ratelevel=2, optype=0, type=1 and tid.
     */
    public static String getOrderUrl(Context context, String contentid,
            String programid, String ratelevel, int optype, int type) {
        
        String baseUrl = MiguApplication.getServiceAddress(context).getPPSBaseAddress();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("requestid", "queryorder_v1"));
        if (!TextUtils.isEmpty(contentid)) {
            params.add(new BasicNameValuePair("contentid", contentid));
        }
        if (!TextUtils.isEmpty(programid)) {
            params.add(new BasicNameValuePair("programid", programid));
        }
        if (!TextUtils.isEmpty(ratelevel)) {
            params.add(new BasicNameValuePair("ratelevel", ratelevel));
        }
        params.add(new BasicNameValuePair("optype", String.valueOf(optype)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        // tid is fetched on every call rather than stored.
        params.add(new BasicNameValuePair("tid", Utils.getOrderNumber()));
        return UriBuilder.buildUri(baseUrl, params).toString();
    }
    
    /**
     * Same parameter rules as getOrderUrl, with requestid videostraight in place of queryorder_v1.
     */
    public static String getVrOrderUrl(Context context, String contentid,
            String programid, String ratelevel, int optype, int type) {
        String baseUrl = MiguApplication.getServiceAddress(context).getPPSBaseAddress();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("requestid", "videostraight"));
        if (!TextUtils.isEmpty(contentid)) {
            params.add(new BasicNameValuePair("contentid", contentid));
        }
        if (!TextUtils.isEmpty(programid)) {
            params.add(new BasicNameValuePair("programid", programid));
        }
        if (!TextUtils.isEmpty(ratelevel)) {
            params.add(new BasicNameValuePair("ratelevel", ratelevel));
        }
        params.add(new BasicNameValuePair("optype", String.valueOf(optype)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("tid", Utils.getOrderNumber()));
        return UriBuilder.buildUri(baseUrl, params).toString();
    }
    
    /**
     * Null or empty input is returned unchanged. Otherwise the query is cut off, every parameter
     * except optype is kept, and optype=0 is appended last. Example: base?a=1&optype=1 becomes
     * base with a=1 then optype=0, and a URL with no query just gains optype=0.
     */
    public static String ensureOrderUrl(String orderurl) {
        if (!TextUtils.isEmpty(orderurl)) {
            Uri orderuri = Uri.parse(orderurl);
            Set<String> paramNames = orderuri.getQueryParameterNames();
            int index = orderurl.indexOf("?");
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (index != -1 && paramNames.size() > 0) {
                orderurl = orderurl.substring(0, index);

                for (String paramName : paramNames) {
                    if (!"optype".equals(paramName)) {
                        // getQueryParameter returns the first value for a name, so a name repeated
                        // in the query keeps only its first value.
                        params.add(new BasicNameValuePair(paramName,
                                orderuri.getQueryParameter(paramName)));
                    }
                }
            }
            params.add(new BasicNameValuePair("optype",
                    "0"));
            orderurl = UriBuilder.buildUri(orderurl, params).toString();
        }
        return orderurl;
    }
    
    /**
     * Same rewrite as ensureOrderUrl but sets optype=1; for example, base?a=1&optype=0 gives a=1
     * then optype=1.
     */
    public static String orderurlToDownloadurl(String orderurl) {
        if (!TextUtils.isEmpty(orderurl)) {
            Uri orderuri = Uri.parse(orderurl);
            Set<String> paramNames = orderuri.getQueryParameterNames();
            int index = orderurl.indexOf("?");
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (index != -1 && paramNames.size() > 0) {
                orderurl = orderurl.substring(0, index);

                for (String paramName : paramNames) {
                    if (!"optype".equals(paramName)) {
                        params.add(new BasicNameValuePair(paramName,
                                orderuri.getQueryParameter(paramName)));
                    }
                }

            }
            params.add(new BasicNameValuePair("optype",
                    "1"));
            orderurl = UriBuilder.buildUri(orderurl, params).toString();
        }
        return orderurl;
    }
    
    /**
     * Like the one-argument form, but also replaces any ratelevel with the given number, added
     * before optype=1. Example: base?a=1&ratelevel=2 with ratelevel 3 gives a=1, ratelevel=3,
     * optype=1.
     */
    public static String orderurlToDownloadurl(String orderurl, int ratelevel) {
        if (!TextUtils.isEmpty(orderurl)) {
            Uri orderuri = Uri.parse(orderurl);
            Set<String> paramNames = orderuri.getQueryParameterNames();
            int index = orderurl.indexOf("?");
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (index != -1 && paramNames.size() > 0) {
                orderurl = orderurl.substring(0, index);

                for (String paramName : paramNames) {
                    if (!"optype".equals(paramName) && !"ratelevel".equals(paramName)) {
                        params.add(new BasicNameValuePair(paramName,
                                orderuri.getQueryParameter(paramName)));
                    }
                }

            }
            params.add(new BasicNameValuePair("ratelevel", String.valueOf(ratelevel)));
            params.add(new BasicNameValuePair("optype", "1"));
            orderurl = UriBuilder.buildUri(orderurl, params).toString();
        }
        return orderurl;
    }
}
