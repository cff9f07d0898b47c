/*
 * Codes for full, normal and tiny screen states.
 */
package com.cmcc.vrlib.constants;

public interface ScreenStatus {

    int FULL_SCREEN = 1501;
    int NORMAL_SCREEN = 1502;
    int TINY_SCREEN = 1503;
}
