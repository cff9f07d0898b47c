/*
 * Defines a Binder IPC contract for a download service, with a server-side Stub that unpacks
 * incoming transactions and a client-side Proxy that packs calls into them. A client gets an
 * IDownloadService from Stub.asInterface. When the service lives in the same process, that call
 * returns the service object itself; otherwise it wraps the binder in a Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel in a fixed order, sends a numbered
 * transaction and waits for the reply; Stub.onTransact reads the same fields in the same order and
 * calls the matching abstract method. The transaction numbers and field orders on both sides must
 * stay in step, so adding or reordering an argument means changing the Proxy method, its
 * onTransact case and the abstract declaration together.
 */
package elmero.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because a Proxy call goes through IBinder.transact, which
 * can fail when the remote side is gone.
 */
public interface IDownloadService extends IInterface
{
    /**
     * A service implementation extends Stub and supplies the abstract methods; Stub itself only
     * routes each transaction code to one of them and writes the results back.
     */
    public static abstract class Stub extends Binder
            implements IDownloadService
    {

        public Stub()
        {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when caller and service share a process, so those calls skip Parcel
            // marshalling entirely.
            attachInterface(this, "elmero.download.IDownloadService");
        }

        /**
         * Returns null for a null binder. It returns the local object when queryLocalInterface
         * finds one registered under the descriptor, and a new Proxy otherwise, so callers use the
         * same interface whether the service is local or remote.
         */
        public static IDownloadService asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            android.os.IInterface iin = binder.queryLocalInterface("elmero.download.IDownloadService");
            if(iin != null && (iin instanceof IDownloadService))
                return (IDownloadService)iin;
            else
                return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Dispatches on the code the Proxy passed to transact: codes 1 to 18 each map to one
         * method, INTERFACE_TRANSACTION answers with the descriptor, and any other code goes to
         * Binder's own handling. Returning true tells the binder the code was handled and the
         * reply is filled in.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // Declared before the switch because its cases share one scope; only case 9 sets and
            // reads this flag, and only cases 4 and 5 use params.
            boolean cancelDeleteFile = false;
            DownloadParams params;
            switch(code)
            {
            default:
                return super.onTransact(code, data, reply, flags);

            case 1:
                // enforceInterface checks the token the Proxy wrote first and throws
                // SecurityException when it names another interface, so a parcel built for a
                // different contract is rejected before any argument is read.
                data.enforceInterface("elmero.download.IDownloadService");
                init();
                // writeNoException marks the reply as successful; the Proxy's readException looks
                // for this marker before it reads any result value.
                reply.writeNoException();
                return true;

            case 2:
                data.enforceInterface("elmero.download.IDownloadService");
                int count = getCount();
                reply.writeNoException();
                // The count is written after the no-exception marker, the order in which the
                // Proxy's getCount reads it back.
                reply.writeInt(count);
                return true;

            case 3:
                data.enforceInterface("elmero.download.IDownloadService");
                String startUrl = data.readString();
                String startOrderUrl = data.readString();
                long size = data.readLong();
                boolean onlyWifi = false;
                // Booleans travel as ints: the Proxy writes 1 or 0, and any non-zero value is
                // taken as true here.
                if(data.readInt() != 0)
                    onlyWifi = true;
                String reportUrl = data.readString();
                int type = data.readInt();
                int resType = data.readInt();
                // createByteArray allocates a new array of the length that was sent, or yields
                // null when the caller passed a null array, which writeByteArray encodes as a
                // length of -1.
                byte extendData[] = data.createByteArray();
                // data.readByte() is evaluated last among the arguments, so taskType is read after
                // the byte array, the same position the Proxy wrote it in.
                String startTag = startDownload(startUrl, startOrderUrl, size, onlyWifi, reportUrl, type, resType, extendData, data.readByte());
                reply.writeNoException();
                reply.writeString(startTag);
                // The array goes back after the tag so whatever the implementation left in
                // extendData reaches the caller, whose Proxy copies it into the array it passed
                // in.
                reply.writeByteArray(extendData);
                return true;

            case 4:
                data.enforceInterface("elmero.download.IDownloadService");
                String extTag;
                // The leading int says whether a DownloadParams follows: 1 means the Proxy wrote
                // one with writeToParcel, 0 means the caller passed null and the implementation
                // receives null too.
                if(data.readInt() != 0)
                    params = DownloadParams.CREATOR.createFromParcel(data);
                else
                    params = null;
                extTag = startDownloadExt(params);
                reply.writeNoException();
                reply.writeString(extTag);
                return true;

            case 5:
                data.enforceInterface("elmero.download.IDownloadService");
                String extV2Tag;
                boolean showToast;
                if(data.readInt() != 0)
                    params = DownloadParams.CREATOR.createFromParcel(data);
                else
                    params = null;
                // showToast is read only after the optional params, so its int sits right behind
                // the DownloadParams fields, or right behind the 0 flag when params was null.
                showToast = false;
                if(data.readInt() != 0)
                    showToast = true;
                extV2Tag = startDownloadExtV2(params, showToast);
                reply.writeNoException();
                reply.writeString(extV2Tag);
                return true;

            case 6:
                data.enforceInterface("elmero.download.IDownloadService");
                // createTypedArrayList rebuilds each element with DownloadParams.CREATOR; a list
                // the caller passed as null is written with a count of -1 and arrives as null
                // rather than as an empty list.
                List<DownloadParams> startList = data.createTypedArrayList(DownloadParams.CREATOR);
                startBatchDownload(startList);
                reply.writeNoException();
                return true;

            case 7:
                data.enforceInterface("elmero.download.IDownloadService");
                // The three strings are read in the order the Proxy writes them, download URL,
                // order URL, tag; any of them may arrive as null.
                String cancelUrl = data.readString();
                String cancelOrderUrl = data.readString();
                String cancelTag = data.readString();
                cancelDownload(cancelUrl, cancelOrderUrl, cancelTag);
                reply.writeNoException();
                return true;

            case 8:
                data.enforceInterface("elmero.download.IDownloadService");
                // Same list decoding as case 6, so a null list from the caller also reaches
                // cancelBatchDownload as null.
                List<DownloadParams> cancelList = data.createTypedArrayList(DownloadParams.CREATOR);
                cancelBatchDownload(cancelList);
                reply.writeNoException();
                return true;

            case 9:
                data.enforceInterface("elmero.download.IDownloadService");
                int cancelType = data.readInt();
                // cancelDeleteFile keeps the false default set at the top unless a non-zero int follows.
                if(data.readInt() != 0)
                    cancelDeleteFile = true;
                cancelAllDownload(cancelType, cancelDeleteFile);
                reply.writeNoException();
                return true;

            case 10:
                data.enforceInterface("elmero.download.IDownloadService");
                // Read order is content URI, URL, tag, which must match the writes in the Proxy's
                // pauseDownload.
                String pauseContentUri = data.readString();
                String pauseUrl = data.readString();
                String pauseTag = data.readString();
                pauseDownload(pauseContentUri, pauseUrl, pauseTag);
                reply.writeNoException();
                return true;

            case 11:
                data.enforceInterface("elmero.download.IDownloadService");
                List<DownloadParams> pauseList = data.createTypedArrayList(DownloadParams.CREATOR);
                pauseBatchDownload(pauseList);
                reply.writeNoException();
                return true;

            case 12:
                data.enforceInterface("elmero.download.IDownloadService");
                // The type int is passed through unchanged; the Stub places no limits on its
                // value.
                int pauseType = data.readInt();
                pauseAllDownload(pauseType);
                reply.writeNoException();
                return true;

            case 13:
                data.enforceInterface("elmero.download.IDownloadService");
                String deleteContentUri = data.readString();
                String deleteUrl = data.readString();
                String deleteTag = data.readString();
                boolean deleteFile = false;
                // The delete flag comes last, after the three strings, matching the Proxy's
                // deleteDownloadFile.
                if(data.readInt() != 0)
                    deleteFile = true;
                deleteDownloadFile(deleteContentUri, deleteUrl, deleteTag, deleteFile);
                reply.writeNoException();
                return true;

            case 14:
                data.enforceInterface("elmero.download.IDownloadService");
                int toastCode = data.readInt();
                String toastMessage = data.readString();
                showToastMessage(toastCode, toastMessage);
                reply.writeNoException();
                return true;

            case 15:
                data.enforceInterface("elmero.download.IDownloadService");
                // readStrongBinder returns the binder the caller attached for its listener, and
                // IDownloadListener.Stub.asInterface turns it into an IDownloadListener the
                // implementation can call back on.
                IDownloadListener addedListener = elmero.download.IDownloadListener.Stub.asInterface(data.readStrongBinder());
                addListener(addedListener);
                reply.writeNoException();
                return true;

            case 16:
                data.enforceInterface("elmero.download.IDownloadService");
                // Decoded exactly as in case 15, from the binder the caller passed, so the
                // implementation receives the listener to remove in the same form it received
                // listeners to add.
                IDownloadListener removedListener = elmero.download.IDownloadListener.Stub.asInterface(data.readStrongBinder());
                removeListener(removedListener);
                reply.writeNoException();
                return true;

            case 17:
                data.enforceInterface("elmero.download.IDownloadService");
                // The pid is only read and forwarded; what exit does with it is left to the
                // implementation.
                int pid = data.readInt();
                exit(pid);
                reply.writeNoException();
                return true;

            case 18:
                data.enforceInterface("elmero.download.IDownloadService");
                int maxCount = data.readInt();
                setDownloadMaxCount(maxCount);
                reply.writeNoException();
                // break leads to the shared return true after the switch, which gives the same
                // result as the returns in the other cases.
                break;

            // INTERFACE_TRANSACTION is the framework's descriptor query; it carries no token, so
            // this case skips enforceInterface and only writes the descriptor string.
            case INTERFACE_TRANSACTION:
                reply.writeString("elmero.download.IDownloadService");
                return true;
            }
            return true;
        }

        /**
         * Client side of the contract: each method marshals its arguments, calls transact on the
         * remote binder with flags 0 so the call blocks until the service replies, then unmarshals
         * any result.
         */
        static final class Proxy
                implements IDownloadService
        {
            /**
             * Binder for the service, handed in by Stub.asInterface when no local object was
             * found; asBinder returns it so the proxy can be passed on again.
             */
            private IBinder mRemote;

            Proxy(IBinder binder)
            {
                mRemote = binder;
            }

            public final IBinder asBinder()
            {
                return mRemote;
            }

            public final void init()
                throws RemoteException
            {
                // Both parcels come from a pool via obtain and go back with recycle in the finally
                // block, so they are returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    mRemote.transact(1, data, reply, 0);
                    // readException rethrows in this process an exception the service reported in
                    // the reply; when the reply holds the success marker it just consumes it.
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int getCount()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // The int is read only after readException, because the Stub writes the
                    // success marker before the count.
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final String startDownload(String downloadUrl, String orderUrl, long size, boolean onlyWifi, String reportUrl,
                    int type, int resType, byte extendData[], byte taskType)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String downloadTag;
                try
                {
                    // The interface token goes first because onTransact checks it before reading
                    // any other field.
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    data.writeString(downloadUrl);
                    data.writeString(orderUrl);
                    data.writeLong(size);
                    // onlyWifi is sent as 1 or 0, and the Stub treats any non-zero int as true.
                    data.writeInt(onlyWifi ? 1 : 0);
                    data.writeString(reportUrl);
                    data.writeInt(type);
                    data.writeInt(resType);
                    // writeByteArray writes the length and then the bytes; a null extendData is
                    // written as length -1.
                    data.writeByteArray(extendData);
                    // taskType goes last, after the array, the position from which the Stub reads
                    // it.
                    data.writeByte(taskType);
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    // The tag is read before the echoed array because the Stub writes them in that
                    // order.
                    downloadTag = reply.readString();
                    // readByteArray copies the returned bytes into the caller's own extendData in
                    // place. A returned length different from extendData's makes it throw.
                    reply.readByteArray(extendData);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return downloadTag;
            }

            public final String startDownloadExt(DownloadParams params)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    // A 1 before the fields tells the Stub to rebuild a DownloadParams; a lone 0
                    // makes it pass null to the implementation.
                    if(params != null)
                    {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    // The reply holds only the success marker and one string, the tag returned by
                    // the implementation's startDownloadExt.
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final String startDownloadExtV2(DownloadParams params, boolean showToast)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    if(params != null)
                    {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    // showToast follows the params block, which is one int when params is null and
                    // more when it is present, so the Stub finds it only if the flag was written
                    // first.
                    data.writeInt(showToast ? 1 : 0);
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void startBatchDownload(List<DownloadParams> list)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    // writeTypedList writes the element count and each element through
                    // writeToParcel, the form the Stub reads back with createTypedArrayList.
                    data.writeTypedList(list);
                    mRemote.transact(6, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void cancelDownload(String downloadUrl, String orderUrl, String tag)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    data.writeString(downloadUrl);
                    data.writeString(orderUrl);
                    // Strings are written in the order download URL, order URL, tag, matching the
                    // reads in case 7 of onTransact.
                    data.writeString(tag);
                    mRemote.transact(7, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void cancelBatchDownload(List<DownloadParams> list)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    data.writeTypedList(list);
                    mRemote.transact(8, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void cancelAllDownload(int type, boolean deleteFile)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    data.writeInt(type);
                    // deleteFile follows type as 1 or 0, matching the two int reads in case 9.
                    data.writeInt(deleteFile ? 1 : 0);
                    mRemote.transact(9, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void pauseDownload(String contentUri, String url, String downloadTag)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    data.writeString(contentUri);
                    data.writeString(url);
                    // The three strings are written in the order content URI, URL, tag, matching
                    // case 10 of onTransact.
                    data.writeString(downloadTag);
                    mRemote.transact(10, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void pauseBatchDownload(List<DownloadParams> list)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    data.writeTypedList(list);
                    mRemote.transact(11, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void pauseAllDownload(int type)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    data.writeInt(type);
                    mRemote.transact(12, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void deleteDownloadFile(String contentUri, String url, String downloadTag, boolean deleteFile)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    data.writeString(contentUri);
                    data.writeString(url);
                    data.writeString(downloadTag);
                    // deleteFile is written last as 1 or 0, after the three strings, matching case
                    // 13.
                    data.writeInt(deleteFile ? 1 : 0);
                    mRemote.transact(13, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void showToastMessage(int code, String msg)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    data.writeInt(code);
                    // The code is written before the message, the order case 14 reads them in.
                    data.writeString(msg);
                    mRemote.transact(14, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void addListener(IDownloadListener listener)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    // A null listener is sent as a null binder; otherwise its binder is sent so
                    // the service can reach and call back into this listener.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(15, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void removeListener(IDownloadListener listener)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    // The listener travels as its binder, the same way addListener sends it.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(16, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void exit(int pid)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    // The pid is sent as a plain int with no checks on this side.
                    data.writeInt(pid);
                    mRemote.transact(17, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void setDownloadMaxCount(int count)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("elmero.download.IDownloadService");
                    // The count is sent unchecked; any limits on it are up to the service
                    // implementation.
                    data.writeInt(count);
                    mRemote.transact(18, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }


    public abstract void init()
        throws RemoteException;

    public abstract int getCount()
        throws RemoteException;

    /**
     * extendData is in-out: after the call it holds whatever the service left in it.
     */
    public abstract String startDownload(String downloadUrl, String orderUrl, long size, boolean onlyWifi, String reportUrl, 
            int type, int resType, byte extendData[], byte taskType)
        throws RemoteException;

    /**
     * Returns the tag string the implementation writes back; params may be null, in which case
     * only a 0 flag is sent.
     */
    public abstract String startDownloadExt(DownloadParams params)
        throws RemoteException;

    public abstract String startDownloadExtV2(DownloadParams params, boolean showToast)
        throws RemoteException;

    public abstract void startBatchDownload(List<DownloadParams> list)
        throws RemoteException;

    public abstract void cancelDownload(String downloadUrl, String orderUrl, String tag)
        throws RemoteException;

    public abstract void cancelBatchDownload(List<DownloadParams> list)
        throws RemoteException;

    public abstract void cancelAllDownload(int type, boolean deleteFile)
        throws RemoteException;

    public abstract void pauseDownload(String contentUri, String url, String downloadTag)
        throws RemoteException;

    public abstract void pauseBatchDownload(List<DownloadParams> list)
        throws RemoteException;

    public abstract void pauseAllDownload(int type)
        throws RemoteException;

    public abstract void deleteDownloadFile(String contentUri, String url, String downloadTag, boolean deleteFile)
        throws RemoteException;

    public abstract void showToastMessage(int code, String msg)
        throws RemoteException;

    public abstract void addListener(IDownloadListener listener)
        throws RemoteException;

    public abstract void removeListener(IDownloadListener listener)
        throws RemoteException;

    public abstract void exit(int pid)
        throws RemoteException;

    public abstract void setDownloadMaxCount(int count)
        throws RemoteException;

}
