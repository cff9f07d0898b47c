package elmero.imageloader;

import android.view.View;

import elmero.loader.dataloader.IHttpHeaderMaker;

/**
 * Loads a url's image into a view: as its image (an ImageView) or as its background. A relative
 * url is taken against getBaseUrl().
 */
public interface IViewDrawableLoader {
    String getBaseUrl();

    void startImageLoader(View view, String url, IHttpHeaderMaker headerMaker, boolean cacheable);

    void startBackgroundImageLoader(View view, String url, IHttpHeaderMaker headerMaker,
            boolean cacheable);
}
