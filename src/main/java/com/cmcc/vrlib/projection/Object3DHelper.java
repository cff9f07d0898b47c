/*
 * Loads a 3D object off the calling thread: each loadObj call starts a new thread that runs
 * executeLoad, then calls onComplete on that same worker thread if a listener was given.
 */
package com.cmcc.vrlib.projection;

import android.content.Context;

public class Object3DHelper {

    public static void loadObj(final Context context, final AbstractObject3D object3D) {
        // Passing null skips the completion callback.
        loadObj(context, object3D, null);
    }

    public static void loadObj(final Context context, final AbstractObject3D object3D, final LoadComplete loadComplete) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                object3D.executeLoad(context);
                if (loadComplete != null) {
                    loadComplete.onComplete(object3D);
                }
            }
        }).start();
    }

    public interface LoadComplete{

        void onComplete(AbstractObject3D object3D);
    }
}
