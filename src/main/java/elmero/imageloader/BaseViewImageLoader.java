package elmero.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The drawable loader for listeners that work on bitmaps: each ViewImageListener call is made
 * from the matching ViewDrawableListener call.
 */
public class BaseViewImageLoader extends BaseViewDrawableLoader {

    public interface ViewImageListener {
        /** Turns the loaded bitmap into the one shown; null shows the loaded one. */
        Bitmap onViewImagePrepare(View view, Bitmap bitmap);

        /** After a load: the bitmap shown and true, or null and false when it failed. */
        void onViewImageChanged(View view, Bitmap bitmap, boolean success);
    }

    public BaseViewImageLoader(Context context) {
        super(context);
    }

    public BaseViewImageLoader(Context context, boolean showDefaultDrawable) {
        super(context, showDefaultDrawable);
    }

    public BaseViewImageLoader(Context context, ViewImageListener listener) {
        super(context, adapt(listener));
    }

    public BaseViewImageLoader(Context context, ViewImageListener listener,
            boolean showDefaultDrawable) {
        super(context, adapt(listener), showDefaultDrawable);
    }

    private static ViewDrawableListener adapt(final ViewImageListener listener) {
        if (listener == null) {
            return null;
        }
        return new ViewDrawableListener() {
            @Override
            public Drawable onViewDrawablePrepare(View view, Drawable drawable) {
                if (!(drawable instanceof BitmapDrawable)) {
                    return drawable;
                }
                Bitmap src = ((BitmapDrawable) drawable).getBitmap();
                Bitmap out = listener.onViewImagePrepare(view, src);
                return out == null || out == src ? drawable
                        : new BitmapDrawable(view.getResources(), out);
            }

            @Override
            public void onViewDrawableChanged(View view, Drawable drawable, boolean isNewLoad) {
                Bitmap bitmap = drawable instanceof BitmapDrawable
                        ? ((BitmapDrawable) drawable).getBitmap() : null;
                listener.onViewImageChanged(view, bitmap, isNewLoad);
            }

            @Override
            public String getReferenceTag(String url) {
                return url;
            }
        };
    }
}
