/*
 * Binder interface for passing download callbacks between processes. Stub unpacks incoming
 * transactions and calls the implementing methods. DownloadListenerProxy packs the same arguments
 * into a Parcel and sends them one-way to the remote binder. asInterface returns the local object
 * when the binder is in the same process and wraps it in a proxy otherwise. The proxy's write
 * order and the stub's read order must match field for field.
 */
package elmero.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadListener extends IInterface {

	public abstract void onDownloadEvent(String eventType, String eventData)
			throws RemoteException;

	public abstract void onDownloadAction(String id, String url, String name,
			long totalSize, long downloadedSize, int action, long leftSize,
			int errorCode, int roundCount, int downloadType,
			float currProgressPercent) throws RemoteException;

	abstract class Stub extends Binder implements IDownloadListener {
		private static final String DESCRIPTOR = "elmero.download.IDownloadListener";
		/**
		 * The proxy and the stub must use the same codes. Any other code goes to Binder's default
		 * handling.
		 */
		private static final int TRANSACTION_onDownloadAction = IBinder.FIRST_CALL_TRANSACTION + 0;
		private static final int TRANSACTION_onDownloadEvent = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder from the same process is returned as is, so calls skip parceling.
			if (iin != null && iin instanceof IDownloadListener) {
				return (IDownloadListener) iin;
			}

			return new IDownloadListener.Stub.DownloadListenerProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_onDownloadAction: {
				// The token check fails with SecurityException if the proxy did not write this
				// descriptor. Reads then follow the proxy's write order: three strings, two longs,
				// an int, a long, three ints and a float.
				data.enforceInterface(DESCRIPTOR);
				String id = data.readString();
				String url = data.readString();
				String path = data.readString();
				long totalSize = data.readLong();
				long downloadedSize = data.readLong();
				int action = data.readInt();
				long leftSize = data.readLong();
				int errorCode = data.readInt();
				int reTryNum = data.readInt();
				int downloadType = data.readInt();
				float currProgressPercent = data.readFloat();
				this.onDownloadAction(id, url, path, totalSize, downloadedSize,
						action, leftSize, errorCode, reTryNum, downloadType,
						currProgressPercent);
				return true;
			}

			case TRANSACTION_onDownloadEvent: {
				data.enforceInterface(DESCRIPTOR);
				String event = data.readString();
				String extraData = data.readString();
				this.onDownloadEvent(event, extraData);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}


		static final class DownloadListenerProxy implements
				IDownloadListener {

			private IBinder remote;

			DownloadListenerProxy(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return this.remote;
			}

			public final void onDownloadAction(String id, String url,
					String name, long totalSize, long downloadedSize,
					int action, long leftSize, int errorCode, int reTryNum,
					int downloadType, float currProgressPercent)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					data.writeString(url);
					data.writeString(name);
					data.writeLong(totalSize);
					data.writeLong(downloadedSize);
					data.writeInt(action);
					data.writeLong(leftSize);
					data.writeInt(errorCode);
					data.writeInt(reTryNum);
					data.writeInt(downloadType);
					data.writeFloat(currProgressPercent);
					// FLAG_ONEWAY with a null reply returns without waiting, so exceptions thrown
					// by the remote implementation are not reported back here.
					this.remote.transact(TRANSACTION_onDownloadAction, data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the Parcel to its pool even if transact throws.
					data.recycle();
				}
			}

			public final void onDownloadEvent(String event, String extraData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(event);
					_data.writeString(extraData);
					this.remote.transact(
							IDownloadListener.Stub.TRANSACTION_onDownloadEvent,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
