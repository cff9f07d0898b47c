package cn.zendarel.miguhui.pkgmgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of PkgMgrService: package status queries and status listener registration.
 */
public interface IPkgMgrService extends IInterface {
	public void init() throws RemoteException;

	public String getAppStatus(String pkgName, int versionCode, String fileMD5) throws RemoteException;

	public void registerPkgStatusUpdateListener(IPkgStatusUpdateListener listener) throws RemoteException;

	public void unregisterPkgStatusUpdateListener(IPkgStatusUpdateListener listener) throws RemoteException;

	public static abstract class Stub
		extends Binder
		implements IPkgMgrService
	{
		private static final String DESCRIPTOR = "cn.zendarel.miguhui.pkgmgr.IPkgMgrService";
		static final int TRANSACTION_init = 1;
		static final int TRANSACTION_getAppStatus = 2;
		static final int TRANSACTION_registerPkgStatusUpdateListener = 3;
		static final int TRANSACTION_unregisterPkgStatusUpdateListener = 4;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IPkgMgrService asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && ((iin instanceof IPkgMgrService))) {
				return (IPkgMgrService)iin;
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
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_init:
				data.enforceInterface(DESCRIPTOR);
				init();
				reply.writeNoException();
				return true;
			case TRANSACTION_getAppStatus: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				String _result = getAppStatus(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_registerPkgStatusUpdateListener:
				data.enforceInterface(DESCRIPTOR);
				registerPkgStatusUpdateListener(IPkgStatusUpdateListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterPkgStatusUpdateListener:
				data.enforceInterface(DESCRIPTOR);
				unregisterPkgStatusUpdateListener(IPkgStatusUpdateListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy
			implements IPkgMgrService
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			private Parcel call(int code, Parcel _data) throws RemoteException
			{
				Parcel _reply = Parcel.obtain();
				try {
					this.mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} catch (RemoteException e) {
					_reply.recycle();
					throw e;
				} finally {
					_data.recycle();
				}
				return _reply;
			}

			public void init() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				call(TRANSACTION_init, _data).recycle();
			}

			public String getAppStatus(String pkgName, int versionCode, String fileMD5) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				_data.writeString(pkgName);
				_data.writeInt(versionCode);
				_data.writeString(fileMD5);
				Parcel _reply = call(TRANSACTION_getAppStatus, _data);
				try {
					return _reply.readString();
				} finally {
					_reply.recycle();
				}
			}

			public void registerPkgStatusUpdateListener(IPkgStatusUpdateListener listener) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(TRANSACTION_registerPkgStatusUpdateListener, _data).recycle();
			}

			public void unregisterPkgStatusUpdateListener(IPkgStatusUpdateListener listener) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(TRANSACTION_unregisterPkgStatusUpdateListener, _data).recycle();
			}
		}
	}
}
