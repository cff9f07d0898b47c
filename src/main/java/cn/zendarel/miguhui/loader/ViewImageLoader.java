/*
 * Fits the base view image loader to this app in the same way the drawable loader does. Missing
 * header makers become a single lazily built DefaultImgHeaderMaker. The base url is the PPS base
 * address from the app's service address config, or null without one.
 */
package cn.zendarel.miguhui.loader;

import android.content.Context;
import android.view.View;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.config.ServiceAddress;

import elmero.imageloader.BaseViewImageLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;

public class ViewImageLoader extends BaseViewImageLoader {
	/**
	 * Built only when a load arrives without a maker, then kept and shared by both start methods.
	 */
	private IHttpHeaderMaker mDefaultHeaderMaker;

	public ViewImageLoader(Context context) {
		super(context);
	}
	
	public ViewImageLoader(Context context, boolean showDefaultDrawable) {
		super(context, showDefaultDrawable);
	}
	
	public ViewImageLoader(Context context, BaseViewImageLoader.ViewImageListener viewImageListener) {
		super(context, viewImageListener);
	}
	
	public ViewImageLoader(Context context, BaseViewImageLoader.ViewImageListener viewImageListener, boolean showDefaultDrawable) {
		super(context, viewImageListener, showDefaultDrawable);
	}

	@Override
	public void startImageLoader(View v, String picUrl, IHttpHeaderMaker maker, boolean background) {
		// A caller-supplied maker always takes precedence; only null triggers the default.
		if (maker == null) {
			if (mDefaultHeaderMaker == null) {
				mDefaultHeaderMaker = new DefaultImgHeaderMaker(mContext);
			}
			maker = mDefaultHeaderMaker;
		}
		super.startImageLoader(v, picUrl, maker, background);
	};

	@Override
	public String getBaseUrl() {
		ServiceAddress sm = MiguApplication.getServiceAddress(mContext);
		// A null service address gives a null base url instead of an exception.
		return sm != null ? sm.getPPSBaseAddress() : null; 
	}
	
	@Override
	public void startBackgroundImageLoader(View v, String url, IHttpHeaderMaker maker, boolean readAsBytes) {
		// Background loads use the same default header maker, so image requests from either path
		// send the android User-Agent.
		if (maker == null) {
			if (mDefaultHeaderMaker == null) {
				mDefaultHeaderMaker = new DefaultImgHeaderMaker(mContext);
			}
			maker = mDefaultHeaderMaker;
		}
		super.startBackgroundImageLoader(v, url, maker, readAsBytes);
	}
}
