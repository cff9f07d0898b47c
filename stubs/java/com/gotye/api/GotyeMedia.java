/*
 * Stand-in for the Gotye chat SDK's media of a message (the chat SDK can't be had here): the file shown
 * (path), the full-size file (pathEx) and, for voice, the length in milliseconds.
 */
package com.gotye.api;

public class GotyeMedia {
    private final String path;
    private final String pathEx;
    private final long duration;

    public GotyeMedia(String path, String pathEx, long duration) {
        this.path = path;
        this.pathEx = pathEx;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getPathEx() {
        return pathEx;
    }

    public long getDuration() {
        return duration;
    }
}
