/*
 * Carries the outcome of a subscribe or unsubscribe action: the event type constant, a return code
 * and the affected ProgramItem.
 */
package cn.zendarel.live.datamodule;

public class LiveEvent {

    public static int EVENTTYPE_SUBSCRIBE = 0x01;
    public static int EVENTTYPE_UNSUBSCRIBE = 0x02;

    public int eventtype;
    public int retcode;
    public ProgramItem programitem;

}
