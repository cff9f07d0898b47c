/*
 * Contract for a loader whose pending load the caller can stop through cancelLoading.
 */
package cn.zendarel.cartoon.datamodule;

public interface CancelableLoader {
    void cancelLoading();
}
