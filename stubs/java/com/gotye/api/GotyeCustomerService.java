/*
 * Stand-in for the Gotye chat SDK's customer-service target (the chat SDK can't be had here): the service
 * group a user chats with, known by the group's id.
 */
package com.gotye.api;

public class GotyeCustomerService extends GotyeChatTarget {
    public GotyeCustomerService(long groupId) {
        super(groupId, "customer service " + groupId);
    }
}
