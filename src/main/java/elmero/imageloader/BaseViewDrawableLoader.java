package elmero.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.net.URL;

import elmero.loader.dataloader.IHttpHeaderMaker;

/**
 * Loads images through BitmapLoader (memory of the url cache, then the server) and sets them into
 * views on the main thread. The view's tag holds the url it waits for, so a view that was
 * re-bound to another url meanwhile ignores the older result. While a list flings, loads wait in
 * a FlingDrawableLoader. Where no image comes (no url, or the load fails) and the view shows
 * nothing yet, a plain placeholder is shown.
 */
public class BaseViewDrawableLoader implements IViewDrawableLoader {

    public interface ViewDrawableListener {
        /** Turns the loaded drawable into the one shown; null shows the loaded one. */
        Drawable onViewDrawablePrepare(View view, Drawable drawable);

        /** After a load: the drawable shown and true, or null and false when it failed. */
        void onViewDrawableChanged(View view, Drawable drawable, boolean isNewLoad);

        /** A tag naming the prepared image of url; null means the url itself. */
        String getReferenceTag(String url);
    }

    /** Light grey, the plain placeholder. */
    static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

    protected Context mContext;
    protected ViewDrawableListener mListener;
    protected boolean mShowDefaultDrawable;
    private String mBaseUrl;
    private final Handler mHandler;
    private final FlingDrawableLoader mFlingLoader;

    public BaseViewDrawableLoader(Context context) {
        this(context, null, true);
    }

    public BaseViewDrawableLoader(Context context, boolean showDefaultDrawable) {
        this(context, null, showDefaultDrawable);
    }

    public BaseViewDrawableLoader(Context context, ViewDrawableListener listener) {
        this(context, listener, true);
    }

    public BaseViewDrawableLoader(Context context, ViewDrawableListener listener,
            boolean showDefaultDrawable) {
        mContext = context;
        mListener = listener;
        mShowDefaultDrawable = showDefaultDrawable;
        mHandler = new Handler(Looper.getMainLooper());
        mFlingLoader = new FlingDrawableLoader(this, mHandler);
    }

    @Override
    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    @Override
    public void startImageLoader(View view, String url, IHttpHeaderMaker headerMaker,
            boolean cacheable) {
        load(view, url, headerMaker, cacheable, false);
    }

    @Override
    public void startBackgroundImageLoader(View view, String url, IHttpHeaderMaker headerMaker,
            boolean cacheable) {
        load(view, url, headerMaker, cacheable, true);
    }

    /** Drops the loads of view waiting for a fling to end, unless view still waits for url. */
    public void stopFlingView(View view, boolean background, String url) {
        mFlingLoader.stopFlingView(view, background, url);
    }

    private void load(final View view, String url, IHttpHeaderMaker headerMaker,
            boolean cacheable, final boolean background) {
        if (view == null) {
            return;
        }
        final String absUrl = makeAbsoluteUrl(url, getBaseUrl());
        if (TextUtils.isEmpty(absUrl)) {
            view.setTag(null);
            showPlaceholder(view, background);
            return;
        }
        view.setTag(absUrl);
        showPlaceholder(view, background);
        if (FlingObserver.getInstance().isFling()) {
            mFlingLoader.startImageLoader(view, absUrl, headerMaker, cacheable, background);
            return;
        }
        mFlingLoader.stopFlingView(view, background, null);

        BitmapLoader.Size size = null;
        if (mListener instanceof ListViewDrawableListener) {
            ListViewDrawableListener l = (ListViewDrawableListener) mListener;
            if (l.mMaxWidth > 0 && l.mMaxHeight > 0) {
                size = new BitmapLoader.Size(l.mMaxWidth, l.mMaxHeight);
            }
        }
        BitmapLoader.getInstance(mContext).startLoaderFromCacheOrServer(headerMaker, absUrl,
                new BitmapLoader.BitmapEventListener() {
                    @Override
                    public void onBitmapLoadBegin(String url) {
                    }

                    @Override
                    public void onBitmapLoadSuccess(String url, final Bitmap bitmap,
                            final Drawable drawable) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoaded(view, absUrl, bitmap, drawable, background);
                            }
                        });
                    }

                    @Override
                    public void onBitmapLoadFail(String url, String reason) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onFailed(view, absUrl, background);
                            }
                        });
                    }
                }, size, cacheable);
    }

    /**
     * True when view shows, or is loading, the image of url (the url the loader set it to; a
     * relative url matches the end of it).
     */
    public static boolean isMyViewBitmap(ImageView view, String url) {
        if (view == null || TextUtils.isEmpty(url) || !(view.getTag() instanceof String)) {
            return false;
        }
        String tag = (String) view.getTag();
        return tag.equals(url.trim()) || (!url.contains("://") && tag.endsWith(url.trim()));
    }

    private void onLoaded(View view, String url, Bitmap bitmap, Drawable drawable,
            boolean background) {
        if (!url.equals(view.getTag())) {
            return;
        }
        Drawable shown = drawable != null ? drawable
                : new BitmapDrawable(view.getResources(), bitmap);
        if (mListener != null) {
            Drawable prepared = mListener.onViewDrawablePrepare(view, shown);
            if (prepared != null) {
                shown = prepared;
            }
        }
        setDrawable(view, shown, background);
        if (shown instanceof Animatable) {
            ((Animatable) shown).start();
        }
        if (mListener != null) {
            mListener.onViewDrawableChanged(view, shown, true);
        }
    }

    private void onFailed(View view, String url, boolean background) {
        if (!url.equals(view.getTag())) {
            return;
        }
        view.setTag(null);
        showPlaceholder(view, background);
        if (mListener != null) {
            mListener.onViewDrawableChanged(view, null, false);
        }
    }

    /** Shows the placeholder where the view has no image (or background) of its own. */
    private void showPlaceholder(View view, boolean background) {
        if (!mShowDefaultDrawable) {
            return;
        }
        Drawable current = background ? view.getBackground()
                : (view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground());
        if (current == null) {
            setDrawable(view, new ColorDrawable(PLACEHOLDER_COLOR), background);
        }
    }

    @SuppressWarnings("deprecation")
    private static void setDrawable(View view, Drawable drawable, boolean background) {
        if (!background && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    static String makeAbsoluteUrl(String url, String baseUrl) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        if (url.contains("://") || TextUtils.isEmpty(baseUrl)) {
            return url;
        }
        try {
            return new URL(new URL(baseUrl), url).toString();
        } catch (Exception e) {
            return url;
        }
    }
}
