/*
 * Image loader whose real work can be done by a class named in the app's metadata. Each
 * constructor sets up the base class, then reflectively creates that class with the same argument
 * list. If the result is a BaseViewImageLoader, it becomes the delegate that each overridden
 * method forwards to. Otherwise the inherited behaviour runs, and getBaseUrl returns null. With no
 * metadata, the nested DefaultImageLoader is created, which only reports a null base URL.
 */
package elmero.uiframe.loader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import elmero.imageloader.BaseViewImageLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

public class ViewImageLoader extends BaseViewImageLoader {

    /**
     * Stays null when creation fails or the object is of another type; each override tests it on
     * every call.
     */
    private BaseViewImageLoader delegate = null;

    public ViewImageLoader(Context context, ViewImageListener listener,
            boolean disableIconResourceManager) {
        super(context, listener, disableIconResourceManager);
        // The Class array must match a constructor of the named class exactly, with Boolean.TYPE
        // standing for a primitive boolean parameter.
        Object object = ReflectHelper.newInstance(getLoaderClassName(),
                new Class[] {
                        Context.class, ViewImageListener.class, Boolean.TYPE
                }, new Object[] {
                        context, listener, disableIconResourceManager
                });
        // The instanceof test alone already rules out null; any rejected object leaves delegate
        // null.
        if (object != null && object instanceof BaseViewImageLoader) {
            delegate = (BaseViewImageLoader) object;
        }
    }

    public ViewImageLoader(Context context, ViewImageListener listener) {
        super(context, listener);
        Object object = ReflectHelper.newInstance(getLoaderClassName(),
                new Class[] {
                        Context.class, ViewImageListener.class
                }, new Object[] {
                        context, listener
                });
        if (object != null && object instanceof BaseViewImageLoader) {
            delegate = (BaseViewImageLoader) object;
        }
    }

    public ViewImageLoader(Context context, boolean disableIconResourceManager) {
        super(context, disableIconResourceManager);
        Object object = ReflectHelper.newInstance(getLoaderClassName(),
                new Class[] {
                        Context.class, Boolean.TYPE
                }, new Object[] {
                        context, disableIconResourceManager
                });
        if (object != null && object instanceof BaseViewImageLoader) {
            delegate = (BaseViewImageLoader) object;
        }
    }

    public ViewImageLoader(Context context) {
        super(context);
        Object object = ReflectHelper.newInstance(getLoaderClassName(),
                new Class[] {
                    Context.class
                }, new Object[] {
                    context
                });
        if (object != null && object instanceof BaseViewImageLoader) {
            delegate = (BaseViewImageLoader) object;
        }
    }
    
    @Override
    public String getBaseUrl() {
        if (delegate != null) {
            return delegate.getBaseUrl();
        }

        return null;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        // With a delegate the value lives only there, so a later getBaseUrl reads the same value
        // back.
        if (delegate != null) {
            delegate.setBaseUrl(baseUrl);
        } else {
            super.setBaseUrl(baseUrl);
        }
    }
    
    @Override
    public void stopFlingView(View callbackView, boolean isAnimation, String drawableKey) {
        if (delegate != null) {
            delegate.stopFlingView(callbackView, isAnimation, drawableKey);
        } else {
            super.stopFlingView(callbackView, isAnimation, drawableKey);
        }
    }

    @Override
    public void startImageLoader(View callbackView, String url, IHttpHeaderMaker headerMaker,
            boolean isAnimation) {
        if (delegate != null) {
            delegate.startImageLoader(callbackView, url, headerMaker, isAnimation);
        } else {
            super.startImageLoader(callbackView, url, headerMaker, isAnimation);
        }
    }

    @Override
    public void startBackgroundImageLoader(View callbackView, String url,
            IHttpHeaderMaker headerMaker, boolean isAnimation) {
        if (delegate != null) {
            delegate.startBackgroundImageLoader(callbackView, url, headerMaker, isAnimation);
        } else {
            super.startBackgroundImageLoader(callbackView, url, headerMaker, isAnimation);
        }
    }

    private String getLoaderClassName() {
        // Without metadata the name is "elmero.uiframe.loader.ViewImageLoader$DefaultImageLoader";
        // metadata lacking "view.img.loader.class" makes Bundle.getString return null instead.
        String clz = DefaultImageLoader.class.getName();
        Bundle metaData = Utils.getMetaData(mContext);
        if (metaData != null) {
            clz = metaData.getString("view.img.loader.class");
        }

        return clz;
    }
    
    /**
     * Offers all four constructor signatures so each reflective call above finds a match.
     */
    static class DefaultImageLoader extends BaseViewImageLoader {

        public DefaultImageLoader(Context context, ViewImageListener listener,
                boolean disableIconResourceManager) {
            super(context, listener, disableIconResourceManager);
        }

        public DefaultImageLoader(Context context, ViewImageListener listener) {
            super(context, listener);
        }

        public DefaultImageLoader(Context context, boolean disableIconResourceManager) {
            super(context, disableIconResourceManager);
        }

        public DefaultImageLoader(Context context) {
            super(context);
        }

        @Override
        public String getBaseUrl() {
            return null;
        }
    }
}
