package elmero.loader;

import android.content.Context;

import elmero.loader.db.DbParams;

/**
 * Starts the loader: names the url cache's provider authority after the package, before the
 * cache (CachedUrlManager, CachedUrlProvider) is first used.
 */
public class LoaderSDK {

	public static void init(Context context) {
		DbParams.initURI(context);
	}
}
