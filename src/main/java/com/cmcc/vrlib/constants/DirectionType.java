/*
 * Numeric codes for horizontal or vertical layout, read by the fisheye mesh.
 */
package com.cmcc.vrlib.constants;

public interface DirectionType {

    // 水平
    int HORIZONTAL = 1301;
    // 垂直
    int VERTICAL = 1302;
}
