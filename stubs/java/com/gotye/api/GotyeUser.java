/*
 * Stand-in for the Gotye chat SDK's user (the chat SDK can't be had here).
 */
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {
    public GotyeUser(long id, String name) {
        super(id, name);
    }
}
