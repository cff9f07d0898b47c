package com.ixnodor.agent.app.mobile.g2;

/** One timed method run, as instrumented code records it. */
public class Ixnodor_trace {
    public long enterTimeMilli;
    public long exitTimeMilli;
    public int threadType;
    public long threadId;
    public String threadName;
    public String className;
    public String methodName;
    public String eventType;
}
