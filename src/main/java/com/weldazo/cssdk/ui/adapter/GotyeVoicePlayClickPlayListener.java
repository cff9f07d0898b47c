package com.weldazo.cssdk.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.gotye.api.GotyeMessage;
import com.weldazo.cssdk.ui.ClientChatActivity;

/**
 * A tap on a voice message marks it as the one playing (the chat screen animates that row); a tap
 * on the one playing stops it.
 */
public class GotyeVoicePlayClickPlayListener implements View.OnClickListener {
    private final GotyeMessage message;
    private final ImageView voiceState;
    private final ChatListAdapter adapter;
    private final ClientChatActivity activity;

    public GotyeVoicePlayClickPlayListener(GotyeMessage message, ImageView voiceState, ChatListAdapter adapter,
                                           ClientChatActivity activity) {
        this.message = message;
        this.voiceState = voiceState;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.getPlayingId() == message.getDbId()) {
            activity.setPlayingId(-1);
        } else {
            activity.setPlayingId(message.getDbId());
        }
    }
}
