/*
 * Calls initURI on VideoDbParams and then on CartoonDbParams, passing each the same Android
 * context.
 */
package elmero.video;

import android.content.Context;

import elmero.cartoon.db.CartoonDbParams;
import elmero.video.db.VideoDbParams;

public class VideoSDK {

    public static void init(final Context context) {
        VideoDbParams.initURI(context);
        CartoonDbParams.initURI(context);
    }

}
