/*
 * Stand-in for the Gotye chat SDK's message states (the chat SDK can't be had here).
 */
package com.gotye.api;

public enum GotyeMessageStatus {
    GotyeMessageStatusCreated, GotyeMessageStatusSending, GotyeMessageStatusSent,
    GotyeMessageStatusSendingFailed, GotyeMessageStatusUnread, GotyeMessageStatusRead
}
