/*
 * Stand-in for the video player SDK's GL view (com.ixvevik.player.view.GLRenderView), which no
 * registry serves: the GLSurfaceView the VR view puts over the video. The 360-degree renderer is
 * not rebuilt, so nothing is drawn into it.
 */
package com.ixvevik.player.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLRenderView extends GLSurfaceView {
    public GLRenderView(Context context) {
        super(context);
    }
}
