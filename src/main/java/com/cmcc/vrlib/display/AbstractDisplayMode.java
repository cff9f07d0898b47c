/*
 * Base display mode whose resume and pause hooks do nothing; subclasses supply the screen count.
 */
package com.cmcc.vrlib.display;

import android.content.Context;

import com.cmcc.vrlib.common.IMode;

public abstract class AbstractDisplayMode implements IMode ,IDisplayMode{

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }
}
