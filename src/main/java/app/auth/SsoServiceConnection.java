/*
 * Sends one request Bundle to the remote SSO service once the bind completes. It stores the
 * ISsoService proxy on the owning MiguAuthClient, calls callback with the bundle and the owner's
 * ipcCallback, and marks the owner bound. A RemoteException or a service disconnect completes the
 * request with error code 102001.
 */
package app.auth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.cmcc.migusso.service.ISsoService;

final class SsoServiceConnection implements ServiceConnection {

    // 请求的参数
    private Bundle bundle;
    private MiguAuthClient owner;

    SsoServiceConnection(MiguAuthClient client, Bundle extras) {
        owner = client;
        bundle = extras;
    }

    /**
     * 服务连接成功回调方法
     * @param name 标识了远程service的唯一位置
     * @param service 用于与service进行交互的IBinder
     */
    @Override
    public void onServiceConnected(ComponentName name,
            IBinder service) {
        // 通过服务连接返回来的IBinder获得ISSOService
        owner.ssoService = ISsoService.Stub.asInterface(service);
        // A null proxy is only logged; bound is left unchanged and no result reaches the owner.
        if (owner.ssoService == null) {
            SdkLog.error(
                    "com.cmcc.migusso.service.SsoService get token, mIService = null.");
        } else {
            try {
            // 调用远程服务
            owner.ssoService.callback(bundle, owner.ipcCallback);
            // Set only after the remote call returns without throwing.
            owner.bound = true;
            } catch (RemoteException e) {
                owner.completeTokenRequest(SsoUtils.errorResponse(102001));
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // 服务断开时返回一个通用的网络异常错误码
        owner.completeTokenRequest(SsoUtils.errorResponse(102001));
        owner.bound = false;
    }
}
