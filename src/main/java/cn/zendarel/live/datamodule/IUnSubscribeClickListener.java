/*
 * Callback that receives the SubscribeData whose unsubscribe action was clicked.
 */
package cn.zendarel.live.datamodule;

import cn.zendarel.miguhui.push.SubscribeData;

public interface IUnSubscribeClickListener {
    public void OnUnSubscribeClick(SubscribeData data);
}
