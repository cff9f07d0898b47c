/*
 * Motion mode extended so finger drags also move the view, shifting every director's deltas
 * opposite the drag.
 */
package com.cmcc.vrlib.interactive;

import android.content.res.Resources;

import com.cmcc.vrlib.screen.Director;

public class MotionWithTouchMode extends MotionMode {

    private static final float sDensity = Resources.getSystem().getDisplayMetrics().density;
    private static final float sDamping = 0.2f;

    public MotionWithTouchMode(InteractiveModeManager.Params motionParams) {
        super(motionParams);
    }

    @Override
    public boolean handleDrag(int x, int y) {
        for (Director director : getDirectorList()) {
            director.setDeltaX(director.getDeltaX() - x / sDensity * sDamping);
            // The drag is damped: y = 20 px at density 2 lowers deltaY by 20 / 2 * 0.2 = 2.0.
            director.setDeltaY(director.getDeltaY() - y / sDensity * sDamping);
        }
        return false;
    }
}
