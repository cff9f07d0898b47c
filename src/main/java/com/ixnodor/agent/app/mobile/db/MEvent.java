package com.ixnodor.agent.app.mobile.db;

/** A stored event: its row id, its type and its JSON. */
public class MEvent {
    private final long id;
    private final String type;
    private final String event;

    public MEvent(long id, String type, String event) {
        this.id = id;
        this.type = type;
        this.event = event;
    }

    public long get_id() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getEvent() {
        return event;
    }
}
