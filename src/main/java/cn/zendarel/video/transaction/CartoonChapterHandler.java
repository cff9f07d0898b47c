/*
 * Requests a cartoon table of contents through the parent chapter handler; only the request URL
 * differs from the parent's.
 */
package cn.zendarel.video.transaction;

import android.content.Context;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.UriBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CartoonChapterHandler  extends VideoChapterHandler {

    
    public CartoonChapterHandler(Context context, String cid) {
        super(context, cid);
    }
    
    /**
     * This runs from the parent constructor after mContentId is set, and sends the id under
     * contentid with requestid cartoontoc_v1 instead of the parent's parentId key.
     */
    protected void genRequestUrl() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("requestid", "cartoontoc_v1"));
        params.add(new BasicNameValuePair("contentid", mContentId));
        mUrl = UriBuilder.buildUri(
                MiguApplication.getServiceAddress(mContext).getPPSBaseAddress(), params).toString();
    }
}
