/*
 * Stand-in for the Gotye chat SDK's callbacks (the chat SDK can't be had here): what GotyeAPI tells its
 * listeners, on the main thread. Each does nothing unless overridden.
 */
package com.gotye.api;

import java.util.List;

public abstract class GotyeDelegate {
    public void onLogin(int code, GotyeUser user) {
    }

    public void onLogout(int code) {
    }

    public void onReconnecting(int code, GotyeUser user) {
    }

    public void onSendMessage(int code, GotyeMessage message) {
    }

    public void onReceiveMessage(GotyeMessage message) {
    }

    public void onDownloadMedia(int code, GotyeMedia media) {
    }

    public void onDownloadMediaInMessage(int code, GotyeMessage message) {
    }

    public void onGetUserDetail(int code, GotyeUser user) {
    }

    public void onPlayStart(int code, GotyeMessage message) {
    }

    public void onPlaying(int code, int position) {
    }

    public void onPlayStop(int code) {
    }

    public void onReport(int code, GotyeMessage message) {
    }

    public void onDecodeMessage(int code, GotyeMessage message) {
    }

    public void onGetMessageList(int code, List<GotyeMessage> list) {
    }

    public void onStartTalk(int code, boolean isRealTime, int targetType, GotyeChatTarget target) {
    }

    public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
    }

    public void onGetCustomerService(int code, GotyeUser user, int csId, String csUrl) {
    }

    public void onJudgeService(GotyeMessage message) {
    }

    public void onReqJudgeCSO(int code) {
    }

    public void onRealPlayStart(int code, GotyeRoom room, GotyeUser user) {
    }
}
