/*
 * Defines the binder interface that carries one package-status change, a package name and a status
 * string, across processes. Stub is the receiving side: it tags itself with the descriptor and
 * unpacks each incoming transaction into a call to onPkgStatusUpdate. Proxy is the sending side:
 * it packs the same two strings in the same order and waits for the reply.
 */
package cn.zendarel.miguhui.pkgmgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPkgStatusUpdateListener extends IInterface {
	public void onPkgStatusUpdate(String pkgName, String status) throws RemoteException;

	public static abstract class Stub
		extends Binder
		implements IPkgStatusUpdateListener
	{
		private static final String DESCRIPTOR = "cn.zendarel.miguhui.pkgmgr.IPkgStatusUpdateListener";
		/**
		 * The Proxy sends this code and onTransact dispatches on it.
		 */
		static final int TRANSACTION_onPkgStatusUpdate = 1;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and the local object itself when the binder lives in this
		 * process. Otherwise it returns a Proxy that marshals calls over the binder.
		 */
		public static IPkgStatusUpdateListener asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && ((iin instanceof IPkgStatusUpdateListener))) {
				return (IPkgStatusUpdateListener)iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException
		{
			switch (code) {
			// Replies with the descriptor
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onPkgStatusUpdate:
				// Rejects a parcel whose leading token differs from the one Proxy writes with
				// writeInterfaceToken. The two strings are then read in the order Proxy wrote
				// them.
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				onPkgStatusUpdate(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy
			implements IPkgStatusUpdateListener
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void onPkgStatusUpdate(String pkgName, String status) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(pkgName);
					_data.writeString(status);
					// Flags of 0 make this a two-way call, so readException can rethrow a failure
					// reported by the remote side. The finally block recycles both parcels even
					// then.
					this.mRemote.transact(TRANSACTION_onPkgStatusUpdate, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
