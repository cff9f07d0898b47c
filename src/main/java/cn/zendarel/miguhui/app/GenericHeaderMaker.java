/*
 * Supplies the headers common to every request and picks an HTTP proxy from the current network
 * type. makeHeader removes each device and channel header before adding it, so repeated calls on
 * one request leave one value each, then appends the bearer type. getProxy returns a host for
 * WAP-style networks or a configured system proxy, and null for a direct connection.
 */
package cn.zendarel.miguhui.app;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import cn.zendarel.miguhui.util.Utils;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.util.NetworkManager;

/**
 * 通用HTTP头
 *
 */
public class GenericHeaderMaker implements IHttpHeaderMaker {

    private static final String TAG = "GenericHeaderMaker";
    protected Context mContext;

    public GenericHeaderMaker(Context context) {
        mContext = context;
    }

    @Override
    public void makeHeader(HttpRequestBase request,boolean isGZipping) {
        // A null request is ignored entirely.
        if (request != null) {
            // Without a context the device and channel headers are skipped, but the bearer type is
            // still looked up with the null context.
            if(mContext != null){
                request.removeHeaders("cid");
                request.addHeader("cid", Utils.getSaleChannel(mContext));
                request.removeHeaders("iid");
                request.addHeader("iid", Utils.getUUID(mContext));
                request.removeHeaders("cid2");
                request.addHeader("cid2", Utils.getPromoteChannel(mContext));
                request.removeHeaders("cid3");
                request.addHeader("cid3", Utils.getPackageChannel(mContext));
                request.removeHeaders("did");
                request.addHeader("did", Utils.getVirtualDeviceInfo(mContext));
                request.removeHeaders("appname");
                request.addHeader("appname",MiguApplication.getAppName());
                request.removeHeaders("ua");
                request.addHeader("ua", MiguApplication.getUA(mContext));
            }
            String bearerType = NetworkManager.getCurrentNetworkClassName(mContext);
            // Added without first removing old copies, so calling makeHeader twice on one request
            // gives two bearer headers.
            if (!TextUtils.isEmpty(bearerType)) {
                request.addHeader("X-Up-Bearer-Type", bearerType);
            }
        }
    }

    /**
     * 用于获取代理
     */
    @Override
    public HttpHost getProxy(String url) {
        HttpHost proxy = null;
        if(NetworkManager.isCMWAPNetwork(mContext)){
            proxy= new HttpHost("10.0.0.172", 80);
        }else if(NetworkManager.isWLANNetwork(mContext)||NetworkManager.isChinaMobileNet(mContext)){
            proxy =  null;
        }else {
            String rhost = Proxy.getHost(mContext);
            int rport = Proxy.getPort(mContext);
            // The system proxy is used only with both a host and a positive port. Example: host
            // set but port -1 falls through to the WAP check, and any other network ends with
            // null.
            if (rhost != null && rport > 0) {
                proxy = new HttpHost(rhost, rport);
            } else {
                if (NetworkManager.isOtherWAPNetwork(mContext)) {
                    proxy = new HttpHost("10.0.0.172", 80);
                }
            }
        }

        return proxy;
    }
}
