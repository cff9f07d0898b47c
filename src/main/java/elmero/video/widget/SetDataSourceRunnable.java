/*
 * Sets the thread's player's data source on its handler thread. When the three-argument overload
 * is found through ReflectHelper, it sends a Connection: close header. Both kinds of failure are
 * caught and only logged.
 */
package elmero.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import elmero.util.AspLog;
import elmero.util.ReflectHelper;

final class SetDataSourceRunnable implements Runnable
{
    SetDataSourceRunnable(MediaPlayerManager.PlayerThread playerThread,final Context context, final Uri uri) {
        thread = playerThread;
        this.context = context;
        this.uri = uri;
    }

    public final void run() {
            try {
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer is ready to setDataSource.");
                // Checks for the setDataSource(Context, Uri, Map) overload by reflection before
                // calling it; the two-argument form below is the fallback when it is absent.
                if(ReflectHelper.methodSupported(MediaPlayer.class.getName(),
                        "setDataSource",new Class[] { Context.class, Uri.class, Map.class})) {
                    Map headers = new HashMap();
                    headers.put("Connection", "close");
                    ReflectHelper.callMethod(thread.player, "setDataSource", new Class[] { Context.class, Uri.class, Map.class},
                            new Object[]{ context, uri, headers });                
                }else {
                    thread.player.setDataSource(context, uri);
                }
                AspLog.i(MediaPlayerManager.TAG, "MediaPlayer setDataSource done");                
            }
            catch (IOException ie) {
                AspLog.i(MediaPlayerManager.TAG, "setDataSource fail, reason1=" + ie);
            }
            catch (Exception e) {
                AspLog.i(MediaPlayerManager.TAG, "setDataSource fail, reason2=" + e);
            }
    }

    private MediaPlayerManager.PlayerThread thread;
    private final Context context;
    private final Uri uri;
}
