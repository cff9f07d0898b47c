package com.weldazo.cssdk.main;

import android.content.Context;

import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.main.exception.CSUnValidateOperationException;
import com.weldazo.cssdk.ui.CSEnterButton;

/**
 * The customer-service SDK's interface (CSAPIImpl): set up for a user, open the chat screen, bind
 * an account, release.
 */
public interface ICSAPI {
    String init(Context context, String username) throws CSInitialException, CSUnValidateOperationException;

    void startCS(Context context, String extra);

    void addUnReadMessageListener(IUnReadMessageListener listener);

    void removeUnReadMessageListener(IUnReadMessageListener listener);

    void setShowPopEnter(Context context, boolean state);

    CSEnterButton getPopButton(Context context);

    void releaseCS(Context context) throws CSUnValidateOperationException;

    void bindAccount(Context context, String pertainID) throws CSInitialException;
}
