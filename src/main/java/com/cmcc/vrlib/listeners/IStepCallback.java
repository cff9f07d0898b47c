/*
 * Reports progress of a step as a float percent.
 */
package com.cmcc.vrlib.listeners;

public interface IStepCallback {
    void onStepCallback(float percent);
}
