package elmero.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MessageLooperTest {

    @Test
    public void handlesMessagesInOrderOnItsThreadUntilQuit() throws Exception {
        final List<String> log = new ArrayList<String>();
        final MessageHandler[] handler = new MessageHandler[1];
        final Object ready = new Object();
        final MessageLooper[] looperAfter = new MessageLooper[1];
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                MessageLooper.prepare();
                final Thread me = Thread.currentThread();
                handler[0] = new MessageHandler() {
                    @Override
                    public void handleMessage(LocalMessage msg) {
                        log.add(msg.what + ":" + msg.obj + ":" + (Thread.currentThread() == me));
                        if (msg.what == 9) {
                            MessageLooper.myLooper().quit();
                        }
                    }
                };
                LocalMessage pending = new LocalMessage();
                pending.what = 1;
                pending.obj = "start";
                pending.setTarget(handler[0]);
                pending.sendToTarget();
                synchronized (ready) {
                    ready.notifyAll();
                }
                MessageLooper.loop();
                looperAfter[0] = MessageLooper.myLooper();
            }
        });
        synchronized (ready) {
            t.start();
            ready.wait(5000);
        }
        handler[0].obtainMessage(2).sendToTarget();
        handler[0].removeMessages(2);
        handler[0].obtainMessage(3).sendToTarget();
        handler[0].obtainMessage(9).sendToTarget();
        t.join(5000);

        assertFalse(t.isAlive());
        assertEquals("[1:start:true, 3:null:true, 9:null:true]", log.toString());
        assertNull(looperAfter[0]);
        assertFalse(handler[0].sendMessage(handler[0].obtainMessage(4)));
    }
}
