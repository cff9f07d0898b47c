package cn.zendarel.reader.actionflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.reader.netdata.DataActionManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A flow ended on one thread while another thread advances a flow through the manager; the user
 * id step of a paid book's decode against a server that keeps refusing it.
 */
@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void aUserIdTheServerKeepsRefusingIsAskedFourTimesThenReportedAsFailed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.getResponseHeaders().add("Pps-Code", "-1");
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        DataActionManager.getInstance(app);
        DataActionManager.mPostBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/portalapiPost";
        ActionData[] reported = new ActionData[1];
        Action parent = new Action() {
            @Override
            public void response(ActionData data) {
                reported[0] = data;
            }
        };
        new GetUserIdAction().execute(parent, new ActionData(app, null, ActionData.ACTION_DOWNLOADCER));
        AppHost.until(() -> reported[0] != null);
        server.stop(0);
        assertEquals(4, asked.get());
        assertEquals(1003, reported[0].get(ActionData.RETURNMSG_KEY));
    }
}
