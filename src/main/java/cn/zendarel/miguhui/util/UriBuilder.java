package cn.zendarel.miguhui.util;

import android.content.Context;
import android.net.Uri;

import cn.zendarel.miguhui.app.MiguApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UriBuilder extends elmero.util.UriBuilder {

    protected UriBuilder() {
    }

    public static Uri buildPPSUri(Context context, List<? extends NameValuePair> params) {
        return buildUri(MiguApplication.getServiceAddress(context).getPPSBaseAddress(), params);
    }

    public static Uri buildPPSUri(Context context, BasicNameValuePair... params) {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (BasicNameValuePair nvp : params) {
            list.add(nvp);
        }
        return buildPPSUri(context, list);
    }
}
