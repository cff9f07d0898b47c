/*
 * Callbacks for pinch scale changes and drag offsets.
 */
package com.cmcc.vrlib.listeners;

public interface IAdvanceGestureListener {

    void onPinch(float scale);
     void onDrag(float x, float y);
}
