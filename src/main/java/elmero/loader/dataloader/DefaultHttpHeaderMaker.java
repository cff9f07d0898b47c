/*
 * Header maker that delegates to an implementation class picked at runtime. The class name comes
 * from the launching Activity's intent via IntentUtil, or if that is empty, from the application
 * meta-data key "http.header.maker.class". The class is built by reflection with a Context
 * constructor and kept only if it implements IHttpHeaderMaker. With no delegate, makeHeader adds
 * nothing and getProxy returns null.
 */
package elmero.loader.dataloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.util.IntentUtil;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

/**
 * 缺省HTTP服务构造器
 *
 */
public class DefaultHttpHeaderMaker implements IHttpHeaderMaker {

    protected Context mContext = null;
    private IHttpHeaderMaker headerMaker = null;

    public DefaultHttpHeaderMaker(Context context) {
        // The application context is kept so the maker does not hold on to an Activity.
        mContext = context.getApplicationContext();
        
        Intent intent = null;
        if(context instanceof android.app.Activity){
        	Activity activity = (android.app.Activity) context;
        	intent = activity.getIntent();
        }
        
        String httpHeaderMakerClass = null;
        if(intent != null){
            httpHeaderMakerClass = IntentUtil.getHttpHeaderMaker(intent);
        }
        
        if(TextUtils.isEmpty(httpHeaderMakerClass)){
	        Bundle metaData = Utils.getMetaData(mContext);
	        if(metaData != null){
	            httpHeaderMakerClass = metaData.getString("http.header.maker.class");
	        }
        }

        if(!TextUtils.isEmpty(httpHeaderMakerClass)){
            // The original context, possibly an Activity, is passed to the delegate, not mContext.
            Object object = ReflectHelper.newInstance(httpHeaderMakerClass, new Class[]{Context.class}, new Object[]{context});
            if(object instanceof IHttpHeaderMaker){
                headerMaker = (IHttpHeaderMaker)object;
            }
        }
    }

    @Override
    public void makeHeader(HttpRequestBase req, boolean usewap) {
    	if(headerMaker != null){
    		headerMaker.makeHeader(req, usewap);
    	}
    }

    @Override
    public HttpHost getProxy(String url) {
    	return headerMaker!=null?headerMaker.getProxy(url):null;
    }

}
