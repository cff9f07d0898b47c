package com.weldazo.cssdk.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

/**
 * The one button that opens the customer-service chat screen from anywhere in the app.
 */
public class CSEnterButton extends Button implements View.OnClickListener {
    private static CSEnterButton instance;

    private CSEnterButton(Context context) {
        super(context);
        setText("客服");
        setOnClickListener(this);
    }

    public static synchronized CSEnterButton getInstance(Context context) {
        if (instance == null) {
            instance = new CSEnterButton(context);
        }
        return instance;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), ClientChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
