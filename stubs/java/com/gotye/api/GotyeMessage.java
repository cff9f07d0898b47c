/*
 * Stand-in for the Gotye chat SDK's message (the chat SDK can't be had here): sender, receiver, kind, text,
 * media, extra data, state, time in seconds, and the id it is kept under (equal ids, equal message).
 */
package com.gotye.api;

import java.util.concurrent.atomic.AtomicLong;

public class GotyeMessage {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long dbId;
    private final GotyeChatTarget sender;
    private final GotyeChatTarget receiver;
    private final GotyeMessageType type;
    private final String text;
    private final GotyeMedia media;
    private final long date;
    private byte[] extraData;
    private byte[] userData;
    GotyeMessageStatus status = GotyeMessageStatus.GotyeMessageStatusCreated;

    GotyeMessage(GotyeChatTarget sender, GotyeChatTarget receiver, GotyeMessageType type, String text, GotyeMedia media) {
        this.dbId = NEXT_ID.getAndIncrement();
        this.sender = sender;
        this.receiver = receiver;
        this.type = type;
        this.text = text == null ? "" : text;
        this.media = media;
        this.date = System.currentTimeMillis() / 1000;
    }

    public static GotyeMessage createTextMessage(GotyeUser sender, GotyeChatTarget receiver, String text) {
        return new GotyeMessage(sender, receiver, GotyeMessageType.GotyeMessageTypeText, text, null);
    }

    public static GotyeMessage createImageMessage(GotyeUser sender, GotyeChatTarget receiver, String imagePath) {
        return new GotyeMessage(sender, receiver, GotyeMessageType.GotyeMessageTypeImage, null,
                new GotyeMedia(imagePath, imagePath, 0));
    }

    public long getDbId() {
        return dbId;
    }

    public GotyeChatTarget getSender() {
        return sender;
    }

    public GotyeChatTarget getReceiver() {
        return receiver;
    }

    public GotyeMessageType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public GotyeMedia getMedia() {
        return media;
    }

    public long getDate() {
        return date;
    }

    public GotyeMessageStatus getStatus() {
        return status;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public void putExtraData(byte[] data) {
        extraData = data;
    }

    public byte[] getUserData() {
        return userData;
    }

    public void setUserData(byte[] data) {
        userData = data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GotyeMessage && ((GotyeMessage) o).dbId == dbId;
    }

    @Override
    public int hashCode() {
        return (int) (dbId ^ (dbId >>> 32));
    }

    @Override
    public String toString() {
        return "GotyeMessage{" + dbId + ", " + type + ", " + text + "}";
    }
}
