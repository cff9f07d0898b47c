/*
 * Fits the base view drawable loader to this app. When a caller passes no header maker, foreground
 * and background loads both fall back to one lazily created DefaultImgHeaderMaker. The base url
 * comes from the PPS base address in the app's service address config.
 */
package cn.zendarel.miguhui.loader;

import android.content.Context;
import android.view.View;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.config.ServiceAddress;

import elmero.imageloader.BaseViewDrawableLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;

public class ViewDrawableLoader extends BaseViewDrawableLoader {
	/**
	 * Created the first time either start method needs it, then reused by both for the life of
	 * this instance.
	 */
	private IHttpHeaderMaker mDefaultHeaderMaker;
	
	public ViewDrawableLoader(Context context) {
		super(context);
	}
	
	public ViewDrawableLoader(Context context, boolean showDefaultDrawable) {
		super(context, showDefaultDrawable);
	}
	
	public ViewDrawableLoader(Context context, BaseViewDrawableLoader.ViewDrawableListener viewDrawableListener) {
		super(context, viewDrawableListener);
	}
	
	public ViewDrawableLoader(Context context, BaseViewDrawableLoader.ViewDrawableListener viewDrawableListener, boolean showDefaultDrawable) {
		super(context, viewDrawableListener, showDefaultDrawable);
	}

	@Override
	public void startImageLoader(View v, String picUrl, IHttpHeaderMaker maker, boolean background) {
		// A non-null maker from the caller is passed through unchanged and does not create the
		// default.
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
		// When the application returns no service address, the base url is null.
		return sm != null ? sm.getPPSBaseAddress() : null; 
	}
	
	@Override
	public void startBackgroundImageLoader(View v, String url, IHttpHeaderMaker maker, boolean readAsBytes) {
		// Same fallback as startImageLoader, so the two load paths share one default header maker.
		if (maker == null) {
			if (mDefaultHeaderMaker == null) {
				mDefaultHeaderMaker = new DefaultImgHeaderMaker(mContext);
			}
			maker = mDefaultHeaderMaker;
		}
		super.startBackgroundImageLoader(v, url, maker, readAsBytes);
	}
	
}
