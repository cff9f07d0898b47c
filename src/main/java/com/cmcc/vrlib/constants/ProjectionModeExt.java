package com.cmcc.vrlib.constants;

/**
 * STEREO_SPHERE_VERTICAL equals STEREO_SPHERE (1202) and PLANE_FULL equals PLANE (1203), so each
 * pair cannot be told apart by value.
 */
public interface ProjectionModeExt extends ProjectionMode {
    /**
     * 左右 = 立体 360 球形全景
     */
    int PROJECTION_MODE_STEREO_SPHERE_HORIZONTAL = 1221;

    /**
     * 上下 = 立体 360 球形全景
     */
    int PROJECTION_MODE_STEREO_SPHERE_VERTICAL = 1202;

    /**
     * 上下 = 多路鱼眼全景
     */
    int PROJECTION_MODE_MULTI_FISH_EYE_VERTICAL = 1223;
    /**
     * 左右 = 多路鱼眼全景
     */
    int PROJECTION_MODE_MULTI_FISH_EYE_HORIZONTAL = 1222;

    int PROJECTION_MODE_PLANE_FIT = 1231; // PROJECTION_MODE_PLANE 左右或者上下排列， 拉伸填充

    int PROJECTION_MODE_PLANE_CROP = 1232; // PROJECTION_MODE_PLANE 左右或者上下排列， 裁切画面

    int PROJECTION_MODE_PLANE_FULL = 1203;

    int PROJECTION_MODE_DOME180_UPPER = 1213;

    int PROJECTION_MODE_DOME180 = 1211;

    int PROJECTION_MODE_DOME230 = 1212;


    int PROJECTION_MODE_DOME230_UPPER = 1214;


}
