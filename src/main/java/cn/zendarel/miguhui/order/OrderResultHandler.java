/*
 * Callback pair through which order outcomes are delivered, each carrying a Bundle.
 */
package cn.zendarel.miguhui.order;

import android.os.Bundle;

public interface OrderResultHandler {
    public abstract void onOrderSuccess(Bundle result);

    public abstract void onOrderFail(Bundle result);
}
