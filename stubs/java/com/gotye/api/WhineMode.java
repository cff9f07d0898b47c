/*
 * Stand-in for the Gotye chat SDK's voice modes (the chat SDK can't be had here).
 */
package com.gotye.api;

public enum WhineMode {
    DEFAULT
}
