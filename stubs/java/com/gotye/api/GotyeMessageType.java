/*
 * Stand-in for the Gotye chat SDK's message kinds (the chat SDK can't be had here).
 */
package com.gotye.api;

public enum GotyeMessageType {
    GotyeMessageTypeText, GotyeMessageTypeImage, GotyeMessageTypeAudio, GotyeMessageTypeUserData,
    GotyeMessageTypeServiceJudge
}
