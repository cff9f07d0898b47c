/*
 * Binder for SsoService that receives callback calls over AIDL. It forwards each request bundle,
 * together with its IPC callback, to the service's request handler.
 */
package app.auth;

import android.os.Bundle;

import com.cmcc.migusso.service.IPCCallback;
import com.cmcc.migusso.service.ISsoService;
import com.cmcc.migusso.service.SsoService;

/**
 * SsoService Binder.
 * 主要实现AIDL的接口
 */
public final class SsoServiceBinder extends ISsoService.Stub {
    private SsoService service;

    public SsoServiceBinder(SsoService service) {
        this.service = service;
    }

    @Override
    public void callback(Bundle bundle, IPCCallback callback) {
        // A request is dropped silently when the bundle, the handler or the callback is null, and
        // no reply is sent to the caller.
        if (bundle != null && SsoService.getRequestHandler(service) != null && callback != null) {
            SsoService.getRequestHandler(service).submit(bundle, callback);
        }
    }
}
