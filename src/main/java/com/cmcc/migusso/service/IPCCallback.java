package com.cmcc.migusso.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which SsoService hands a result bundle back to the client.
 * The service runs in the app's own process, so the binder is always a local object.
 */
public interface IPCCallback extends IInterface {
    String DESCRIPTOR = "com.cmcc.migusso.service.IPCCallback";

    void callback(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IPCCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPCCallback ? (IPCCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
