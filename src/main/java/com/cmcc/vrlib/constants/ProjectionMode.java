/*
 * Projection mode codes for mono sphere, stereo sphere and plane panoramas.
 */
package com.cmcc.vrlib.constants;

public interface ProjectionMode {

    /**
     * 普通完整 360 球形全景
     */
    int PROJECTION_MODE_SPHERE = 1201;

    /**
     * 立体 360 球形全景
     */
    int PROJECTION_MODE_STEREO_SPHERE = 1202;
    /**
     * 平面
     */
    int PROJECTION_MODE_PLANE = 1203;


}
