/*
 * Stand-in for the WeChat SDK's request base (WeChat's SDK can't be had here): a request that the
 * app hands to the WeChat stand-in (IWXAPI.sendReq).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
    }

    /** Whether the request holds what WeChat needs to act on it. */
    public abstract boolean checkArgs();
}
