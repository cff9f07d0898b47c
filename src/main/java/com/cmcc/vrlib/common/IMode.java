package com.cmcc.vrlib.common;

import android.app.Activity;
import android.content.Context;

/**
 * 每一个显示模式都是如此
 *
 */
public interface IMode {

    /**
     * 是否支持
     */
    boolean isSupport(Activity activity);

    /**
     * 开启
     */
    void on(Activity activity);

    /**
     * 关闭
     */
    void off(Activity activity);

    /**
     * 当onResume
     */
    void onResume(Context context);

    /**
     * 当onPause
     */
    void onPause(Context context);
}
