package com.cmcc.migusso.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of SsoService: one call takes a request bundle and the callback for its result.
 * The service runs in the app's own process, so the binder is always a local object.
 */
public interface ISsoService extends IInterface {
    String DESCRIPTOR = "com.cmcc.migusso.service.ISsoService";

    void callback(Bundle bundle, IPCCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISsoService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISsoService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISsoService ? (ISsoService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
