/*
 * EKF motion mode extended so finger drags also move the view, shifting every director's deltas
 * against the drag direction.
 */
package com.cmcc.vrlib.interactive;

import android.content.res.Resources;

import com.cmcc.vrlib.screen.Director;

public class EKFMotionWithTouchMode extends EKFMotionMode {

    private static final float sDensity = Resources.getSystem().getDisplayMetrics().density;
    private static final float sDamping = 0.2f;

    public EKFMotionWithTouchMode(InteractiveModeManager.Params motionParams) {
        super(motionParams);
    }

    @Override
    public boolean handleDrag(int x, int y) {
        for (Director director : getDirectorList()) {
            // The drag is converted to density-independent units and damped: x = 10 px at density
            // 2 lowers deltaX by 10 / 2 * 0.2 = 1.0.
            director.setDeltaX(director.getDeltaX() - x / sDensity * sDamping);
            director.setDeltaY(director.getDeltaY() - y / sDensity * sDamping);
        }
        return false;
    }
}
