package com.cmcc.migusso.sdk.auth;

import android.content.Context;

import app.auth.MiguAuthClient;

/**
 * auth 相关 factory.
 *
 */
public class MiguAuthFactory {

    /**
     * @return {@link MiguAuthApi} 的实现
     */
    public static MiguAuthApi createMiguApi(Context context) {
        // Each call builds a new client bound to the given context.
        return new MiguAuthClient(context);
    }

}
