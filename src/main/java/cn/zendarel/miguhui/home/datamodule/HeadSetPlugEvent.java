/*
 * Event object carrying a headset state: 0 unplugged, 1 plugged in.
 */
package cn.zendarel.miguhui.home.datamodule;

public class HeadSetPlugEvent {
    int state;  // 0 出耳机； 1 插入耳机
}
