/*
 * Stand-in for the Gotye chat SDK's chat target (the chat SDK can't be had here): whom a message goes to or
 * comes from, known by id and name.
 */
package com.gotye.api;

public class GotyeChatTarget {
    protected long id;
    protected String name;

    public GotyeChatTarget(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
