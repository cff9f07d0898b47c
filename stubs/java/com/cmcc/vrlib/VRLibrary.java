/*
 * Stand-in for the 360-degree renderer's entry point (com.cmcc.vrlib.VRLibrary), which is not
 * rebuilt. It keeps the display and interactive modes the player asks for, refuses motion mode
 * without a rotation-vector sensor, hands the video a Surface to play into, and reports a tap on
 * the view to the gesture listener; it draws nothing.
 */
package com.cmcc.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;

import com.cmcc.vrlib.constants.DisplayMode;
import com.cmcc.vrlib.constants.InteractiveMode;
import com.cmcc.vrlib.listeners.IGestureListener;
import com.cmcc.vrlib.listeners.INotSupportCallback;
import com.cmcc.vrlib.listeners.IOnSurfaceReadyCallback;

public class VRLibrary {
    private int displayMode;
    private int interactiveMode;
    private final IOnSurfaceReadyCallback surfaceCallback;
    private final INotSupportCallback notSupportCallback;
    private final IGestureListener gestureListener;
    private final Context context;
    private boolean eyePickEnable;
    private boolean antiDistortion;
    private SurfaceTexture texture;
    private Surface surface;
    private float downX, downY;

    private VRLibrary(Builder b) {
        context = b.activity;
        displayMode = b.displayMode;
        surfaceCallback = b.surfaceCallback;
        notSupportCallback = b.notSupportCallback;
        gestureListener = b.gestureListener;
        interactiveMode = InteractiveMode.INTERACTIVE_MODE_TOUCH;
        switchInteractiveMode(b.activity, b.interactiveMode);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getInteractiveMode() {
        return interactiveMode;
    }

    public void switchDisplayMode(Activity activity, int mode) {
        if (mode == DisplayMode.DISPLAY_MODE_NORMAL || mode == DisplayMode.DISPLAY_MODE_GLASSES) {
            displayMode = mode;
        }
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        boolean motion = mode == InteractiveMode.INTERACTIVE_MODE_MOTION
                || mode == InteractiveMode.INTERACTIVE_MODE_MOTION_WITH_TOUCH;
        if (motion && !hasRotationSensor(activity)) {
            if (notSupportCallback != null) {
                notSupportCallback.onNotSupport(mode);
            }
            return;
        }
        if (motion || mode == InteractiveMode.INTERACTIVE_MODE_TOUCH) {
            interactiveMode = mode;
        }
    }

    private static boolean hasRotationSensor(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
    }

    /** A touch that goes down and up in one place is a click for the gesture listener. */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10
                        && gestureListener != null) {
                    gestureListener.onClick(event);
                }
                return true;
            default:
                return interactiveMode != InteractiveMode.INTERACTIVE_MODE_MOTION;
        }
    }

    public void setEyePickEnable(boolean enable) {
        eyePickEnable = enable;
    }

    public boolean isEyePickEnable() {
        return eyePickEnable;
    }

    public void setAntiDistortionEnabled(boolean enabled) {
        antiDistortion = enabled;
    }

    public boolean isAntiShakeEnabled() {
        return antiDistortion;
    }

    /** Gives the video its surface the first time the view resumes. */
    public void onResume(Context context) {
        if (surface == null) {
            texture = new SurfaceTexture(0);
            surface = new Surface(texture);
            if (surfaceCallback != null) {
                surfaceCallback.onSurfaceReady(surface);
            }
        }
    }

    public void onPause(Context context) {
    }

    public void onOrientationChanged(Activity activity) {
    }

    public void onDestroy() {
        if (surface != null) {
            surface.release();
            texture.release();
            surface = null;
            texture = null;
        }
    }

    public static class Builder {
        private final Activity activity;
        private int displayMode = DisplayMode.DISPLAY_MODE_NORMAL;
        private int interactiveMode = InteractiveMode.INTERACTIVE_MODE_MOTION;
        private IOnSurfaceReadyCallback surfaceCallback;
        private INotSupportCallback notSupportCallback;
        private IGestureListener gestureListener;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int mode) {
            displayMode = mode;
            return this;
        }

        public Builder interactiveMode(int mode) {
            interactiveMode = mode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            surfaceCallback = callback;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            notSupportCallback = callback;
            return this;
        }

        public Builder listenGesture(IGestureListener listener) {
            gestureListener = listener;
            return this;
        }

        public VRLibrary build(GLSurfaceView view) {
            return new VRLibrary(this);
        }
    }
}
