/*
 * Display mode contract reporting how many screens to draw: one normally, two for glasses.
 */
package com.cmcc.vrlib.display;

/**
 * VR眼镜、普通显示
 */
public interface IDisplayMode {

    int NORMAL_COUNT = 1;
    int GLASSES_COUNT = 2;

    int getScreenCount();
}
