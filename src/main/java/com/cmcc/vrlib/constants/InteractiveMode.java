/*
 * Codes selecting motion, touch, or combined motion-and-touch interaction.
 */
package com.cmcc.vrlib.constants;

public interface InteractiveMode {

    // 陀螺仪交互
    int INTERACTIVE_MODE_MOTION = 1001;
    int INTERACTIVE_MODE_TOUCH = 1002;
    int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 1003;
}
