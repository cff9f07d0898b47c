package com.weldazo.cssdk.ui.adapter;

import android.os.AsyncTask;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.weldazo.cssdk.ui.ClientChatActivity;

import java.io.File;

/**
 * Sends a picture file to the chat target and hands the sent message to the chat screen.
 */
public class SendImageMessageTask extends AsyncTask<String, Void, GotyeMessage> {
    private final ClientChatActivity activity;
    private final GotyeChatTarget target;

    public SendImageMessageTask(ClientChatActivity activity, GotyeChatTarget target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    protected GotyeMessage doInBackground(String... paths) {
        String path = paths.length > 0 ? paths[0] : null;
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        GotyeAPI api = GotyeAPI.getInstance();
        GotyeMessage msg = GotyeMessage.createImageMessage(api.getLoginUser(), target, path);
        api.sendMessage(msg);
        return msg;
    }

    @Override
    protected void onPostExecute(GotyeMessage msg) {
        if (msg != null) {
            activity.callBackSendImageMessage(msg);
        }
    }
}
