package elmero.loader.util;

import android.content.Intent;

/**
 * The loader's settings carried as Intent extras; elmero.uiframe.util.IntentUtil adds the
 * screens' own.
 */
public class IntentUtil {

    /** Names the IHttpHeaderMaker class (with a Context constructor) for the screen's loads. */
    public static void setHttpHeaderMaker(Intent intent, String headerMakerClass) {
        if (intent != null) {
            intent.putExtra("http.header.maker", headerMakerClass);
        }
    }

    public static String getHttpHeaderMaker(Intent intent) {
        return intent != null ? intent.getStringExtra("http.header.maker") : null;
    }
}
