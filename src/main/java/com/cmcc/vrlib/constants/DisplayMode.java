/*
 * Codes for normal or glasses display, plus a two-screen glasses count.
 */
package com.cmcc.vrlib.constants;

public interface DisplayMode {

    int DISPLAY_MODE_NORMAL = 1101;
    int DISPLAY_MODE_GLASSES = 1102;

    int GLASSES_SCREEN_COUNT = 2;
}
