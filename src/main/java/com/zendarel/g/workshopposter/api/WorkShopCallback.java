/*
 * Adds receiveData to the parent-package WorkShopCallback. This subtype is what the entry points
 * accept.
 */
package com.zendarel.g.workshopposter.api;

import android.content.Context;

public interface WorkShopCallback extends com.zendarel.g.workshopposter.WorkShopCallback {

    public void receiveData(Context con, String n_ContentType, String n_ContentCode,
                            String n_Msisdn, String data);

}
