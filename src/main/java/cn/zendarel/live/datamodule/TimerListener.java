/*
 * Callbacks a TimerController makes when a listener is added, on each tick on its worker thread,
 * and when the listener is removed.
 */
package cn.zendarel.live.datamodule;

public interface TimerListener {

    /** 加入Timer的时候调用 */
    void onEnter(TimerController TC);

    /** 每个计时周期调用的消息 */
    void onUpdating(TimerController TC);

    /** 释放后的消息 */
    void onRemove(TimerController TC);

}
