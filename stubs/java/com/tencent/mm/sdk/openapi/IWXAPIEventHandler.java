/*
 * Stand-in for the WeChat SDK's callback type (WeChat's SDK can't be had here): what
 * IWXAPI.handleIntent hands WeChat's requests and responses to.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
