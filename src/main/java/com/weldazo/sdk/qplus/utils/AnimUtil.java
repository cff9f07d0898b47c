package com.weldazo.sdk.qplus.utils;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;

/**
 * The "speaking" animation of the recording popup: a mark that pulses while the user talks.
 */
public class AnimUtil {
    private static final int[] LEVELS = {0x40FFFFFF, 0x80FFFFFF, 0xC0FFFFFF, 0xFFFFFFFF};

    public static AnimationDrawable getSpeakBgAnim(Resources res) {
        AnimationDrawable anim = new AnimationDrawable();
        for (int level : LEVELS) {
            anim.addFrame(new ColorDrawable(level), 200);
        }
        anim.setOneShot(false);
        return anim;
    }
}
