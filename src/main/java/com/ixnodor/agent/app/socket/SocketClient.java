package com.ixnodor.agent.app.socket;

import com.ixnodor.agent.app.conf.ConfManager;

import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends recorded user actions to the recording client at ConfManager.mrecord's host and port, one
 * after another on its own thread; with no such client set they are dropped.
 */
public class SocketClient {
    private static SocketClient instance;
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>(100);

    public static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
            Thread t = new Thread("ixnodor-socket") {
                @Override
                public void run() {
                    instance.loop();
                }
            };
            t.setDaemon(true);
            t.start();
        }
        return instance;
    }

    public void addListData(String data) {
        queue.offer(data);
    }

    private void loop() {
        while (true) {
            String data;
            try {
                data = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            String host = ConfManager.mrecord.host;
            int port = ConfManager.mrecord.port;
            if (host == null || port <= 0) {
                continue;
            }
            try {
                Socket s = new Socket(host, port);
                try {
                    OutputStream os = s.getOutputStream();
                    os.write(data.getBytes("UTF-8"));
                    os.flush();
                } finally {
                    s.close();
                }
            } catch (Exception e) {
                // this record is lost
            }
        }
    }
}
