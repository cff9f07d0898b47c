package elmero.loader.util;

import android.text.TextUtils;
import android.widget.ImageView;

import elmero.imageloader.IViewDrawableLoader;

/**
 * Helpers of the loader for the screens.
 */
public class Utils {

    /**
     * Shows defRid (unless -1) in view, then loads url into it, taken against baseUrl when
     * relative; the image is cached.
     */
    public static void displayNetworkImage(ImageView view, IViewDrawableLoader loader, int defRid,
            String url, String baseUrl) {
        displayNetworkImage(view, loader, defRid, url, baseUrl, true);
    }

    /** As displayNetworkImage(view, loader, defRid, url, baseUrl), cached when cacheable. */
    public static void displayNetworkImage(ImageView view, IViewDrawableLoader loader, int defRid,
            String url, String baseUrl, boolean cacheable) {
        if (view == null) {
            return;
        }
        if (defRid != -1) {
            view.setImageResource(defRid);
        }
        if (TextUtils.isEmpty(url) || loader == null) {
            return;
        }
        String absUrl = url;
        if (!url.contains("://") && !TextUtils.isEmpty(baseUrl)) {
            try {
                absUrl = new java.net.URL(new java.net.URL(baseUrl), url).toString();
            } catch (Exception e) {
                absUrl = url;
            }
        }
        loader.startImageLoader(view, absUrl, null, cacheable);
    }
}
