/*
 * Receives click events as Android motion events.
 */
package com.cmcc.vrlib.listeners;

import android.view.MotionEvent;

public interface IGestureListener {

     void onClick(MotionEvent e);
}
