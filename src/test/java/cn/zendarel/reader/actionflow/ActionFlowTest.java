package cn.zendarel.reader.actionflow;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A flow ended on one thread while another thread advances a flow through the manager. */
public class ActionFlowTest {

    @Test
    public void aFlowEndedWhileTheManagerAdvancesAFlowLetsTheAdvanceThrough() throws Exception {
        ActionFlow flow = new ActionFlow();
        Thread ender = new Thread(() -> flow.endActions("bo001"));
        // the manager's lock, held as ActionFlowManager.nextAction holds it
        synchronized ("ActionFlowManager") {
            ender.start();
            while (ender.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            // the advance steps into the flow's lock while the ender waits for the manager's
            Thread advance = new Thread(() -> flow.nextAction(null));
            advance.start();
            advance.join(10000);
            assertFalse("the advance waits for the ender, which waits for it", advance.isAlive());
        }
        ender.join();
    }
}
