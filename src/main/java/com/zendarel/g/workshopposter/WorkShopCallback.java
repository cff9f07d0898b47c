/*
 * Receives the share details a poster page reports, delivered on the UI thread.
 */
package com.zendarel.g.workshopposter;

import android.content.Context;

public interface WorkShopCallback {
    void receiveData(Context context, String imgUrl, String title, String url, String desc);
}
