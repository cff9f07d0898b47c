/*
 * Stand-in for android.app.IActivityWatcher, a hidden binder interface of old Android releases
 * (the activity manager told registered watchers which activity was resuming). The SDK that the
 * app builds against no longer has it; elmero.util.PackageUtil implements it and registers it by
 * reflection only where the activity manager still offers registerActivityWatcher. Members are
 * the ones PackageUtil calls or overrides.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivityWatcher extends IInterface {
    void activityResuming(int activityId) throws RemoteException;

    void closingSystemDialogs(String reason) throws RemoteException;

    abstract class Stub extends Binder implements IActivityWatcher {
        public Stub() {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
