package com.ixnodor.agent.app.mobile;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import org.json.JSONObject;

/** Samples the app's memory once a minute and stores it ("nest_cpu_mem"). */
public class AndroidCpuMemMonitor extends Thread {
    static final long INTERVAL = 60 * 1000L;

    public AndroidCpuMemMonitor() {
        setName("ixnodor-cpumem");
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(INTERVAL);
                Runtime rt = Runtime.getRuntime();
                JSONObject o = new JSONObject();
                o.put("timestamp", IxnodorTimer.getIxnodorTimeMilli());
                o.put("mem_used", rt.totalMemory() - rt.freeMemory());
                o.put("mem_max", rt.maxMemory());
                o.put("native_heap", android.os.Debug.getNativeHeapAllocatedSize());
                o.put("threads", Thread.activeCount());
                MobileDispatcher.dbinsert(o.toString(), "nest_cpu_mem");
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // next sample
            }
        }
    }
}
