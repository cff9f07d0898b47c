/*
 * Stand-in for the Gotye chat SDK's chat room (the chat SDK can't be had here).
 */
package com.gotye.api;

public class GotyeRoom extends GotyeChatTarget {
    public GotyeRoom(long id) {
        super(id, null);
    }
}
