package elmero.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract for the download service. A Parcel carries no field names. Stub and Proxy must
 * agree on each transaction code, the interface token, and the exact order and type of every value
 * written. Renumbering methods or reordering arguments breaks callers built against the current
 * layout.
 */
public interface IDownloadService extends IInterface
{
    /**
     * Service-side base class. The constructor registers this object under the descriptor so that
     * asInterface in the same process returns it directly.
     */
    public static abstract class Stub extends Binder
            implements IDownloadService
    {

        public Stub()
        {
            attachInterface(this, "elmero.download.IDownloadService");
        }

        /**
         * Returns null for a null binder. When the binder lives in this process,
         * queryLocalInterface yields the implementation itself and calls skip marshalling.
         * Otherwise every call goes through a Proxy.
         */
        public static IDownloadService asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            android.os.IInterface iinterface = ibinder.queryLocalInterface("elmero.download.IDownloadService");
            if(iinterface != null && (iinterface instanceof IDownloadService))
                return (IDownloadService)iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case reads arguments in the order the matching Proxy method writes them, then runs
         * the method. writeNoException goes before any result so the caller's readException sees
         * the status first.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            boolean flag2 = true;
            boolean flag = false;
            DownloadParams downloadparams;
            switch(i)
            {
            // Codes not listed here fall back to Binder, which handles its built-in transactions
            // and returns false for anything else.
            default:
                return super.onTransact(i, parcel, parcel1, j);

            case 1:
                // Rejects a parcel whose leading token is not this descriptor, so a call meant for
                // another interface is never decoded as one of these.
                parcel.enforceInterface("elmero.download.IDownloadService");
                init();
                parcel1.writeNoException();
                return true;

            case 2:
                parcel.enforceInterface("elmero.download.IDownloadService");
                int k = getCount();
                parcel1.writeNoException();
                parcel1.writeInt(k);
                return true;

            case 3:
                parcel.enforceInterface("elmero.download.IDownloadService");
                String s = parcel.readString();
                String s1 = parcel.readString();
                long l = parcel.readLong();
                boolean flag3 = false;
                // Booleans travel as ints, and any non-zero value reads as true.
                if(parcel.readInt() != 0)
                    flag3 = flag2;
                String s2 = parcel.readString();
                int i1 = parcel.readInt();
                int j1 = parcel.readInt();
                // The byte array is passed to the method and then written back after the result
                // string. Changes the method makes to its contents therefore reach the caller as
                // an in-out argument.
                byte abyte0[] = parcel.createByteArray();
                // The trailing byte is read after the array, matching the Proxy's write order.
                String s3 = startDownload(s, s1, l, flag3, s2, i1, j1, abyte0, parcel.readByte());
                parcel1.writeNoException();
                parcel1.writeString(s3);
                parcel1.writeByteArray(abyte0);
                return true;

            case 4:
                parcel.enforceInterface("elmero.download.IDownloadService");
                String s4;
                // A leading int marks whether a DownloadParams follows. Zero means null, and
                // nothing else was written for it.
                if(parcel.readInt() != 0)
                    downloadparams = (DownloadParams)DownloadParams.CREATOR.createFromParcel(parcel);
                else
                    downloadparams = null;
                s4 = startDownloadExt(downloadparams);
                parcel1.writeNoException();
                parcel1.writeString(s4);
                return true;

            case 5:
                parcel.enforceInterface("elmero.download.IDownloadService");
                String s5;
                boolean flag1;
                if(parcel.readInt() != 0)
                    downloadparams = (DownloadParams)DownloadParams.CREATOR.createFromParcel(parcel);
                else
                    downloadparams = null;
                // The flag follows the params block, so createFromParcel must consume the params
                // completely before this int is read.
                flag1 = false;
                if(parcel.readInt() != 0)
                    flag1 = flag2;
                s5 = startDownloadExtV2(downloadparams, flag1);
                parcel1.writeNoException();
                parcel1.writeString(s5);
                return true;

            case 6:
                parcel.enforceInterface("elmero.download.IDownloadService");
                // A list the Proxy sent as null arrives here as null, not as an empty list.
                List<DownloadParams> list2 = parcel.createTypedArrayList(DownloadParams.CREATOR);
                startBatchDownload(list2);
                parcel1.writeNoException();
                return true;

            case 7:
                parcel.enforceInterface("elmero.download.IDownloadService");
                String s8 = parcel.readString();
                String s9 = parcel.readString();
                String s10 = parcel.readString();
                cancelDownload(s8, s9, s10);
                parcel1.writeNoException();
                return true;

            case 8:
                parcel.enforceInterface("elmero.download.IDownloadService");
                List<DownloadParams> list1 = parcel.createTypedArrayList(DownloadParams.CREATOR);
                cancelBatchDownload(list1);
                parcel1.writeNoException();
                return true;

            case 9:
                parcel.enforceInterface("elmero.download.IDownloadService");
                int j2 = parcel.readInt();
                // flag keeps the false default set at the top unless a non-zero int follows.
                if(parcel.readInt() != 0)
                    flag = true;
                cancelAllDownload(j2, flag);
                parcel1.writeNoException();
                return true;

            case 10:
                parcel.enforceInterface("elmero.download.IDownloadService");
                String s11 = parcel.readString();
                String s12 = parcel.readString();
                String s13 = parcel.readString();
                pauseDownload(s11, s12, s13);
                parcel1.writeNoException();
                return true;

            case 11:
                parcel.enforceInterface("elmero.download.IDownloadService");
                List<DownloadParams> list = parcel.createTypedArrayList(DownloadParams.CREATOR);
                pauseBatchDownload(list);
                parcel1.writeNoException();
                return true;

            case 12:
                parcel.enforceInterface("elmero.download.IDownloadService");
                int l1 = parcel.readInt();
                pauseAllDownload(l1);
                parcel1.writeNoException();
                return true;

            case 13:
                parcel.enforceInterface("elmero.download.IDownloadService");
                String s14 = parcel.readString();
                String s15 = parcel.readString();
                String s16 = parcel.readString();
                boolean flag4 = false;
                if(parcel.readInt() != 0)
                    flag4 = true;
                deleteDownloadFile(s14, s15, s16, flag4);
                parcel1.writeNoException();
                return true;

            case 14:
                parcel.enforceInterface("elmero.download.IDownloadService");
                int k1 = parcel.readInt();
                String s17 = parcel.readString();
                showToastMessage(k1, s17);
                parcel1.writeNoException();
                return true;

            case 15:
                parcel.enforceInterface("elmero.download.IDownloadService");
                // The listener arrives as a bare binder and is wrapped again on every call. For a
                // listener in another process, add and remove receive different wrapper objects,
                // so the same listener matches only through asBinder().
                IDownloadListener idownloadlistener1 = elmero.download.IDownloadListener.Stub.asInterface(parcel.readStrongBinder());
                addListener(idownloadlistener1);
                parcel1.writeNoException();
                return true;

            case 16:
                parcel.enforceInterface("elmero.download.IDownloadService");
                IDownloadListener idownloadlistener = elmero.download.IDownloadListener.Stub.asInterface(parcel.readStrongBinder());
                removeListener(idownloadlistener);
                parcel1.writeNoException();
                return true;

            case 17:
                parcel.enforceInterface("elmero.download.IDownloadService");
                int i2 = parcel.readInt();
                exit(i2);
                parcel1.writeNoException();
                return true;

            case 18:
                parcel.enforceInterface("elmero.download.IDownloadService");
                int l2 = parcel.readInt();
                setDownloadMaxCount(l2);
                parcel1.writeNoException();
                // Leaves the switch and reaches the return below, which gives the same result as
                // the other cases.
                break;

            // This is the standard binder interface query code. The reply is the descriptor alone,
            // with no status word, and no token is checked.
            case 1598968902:
                parcel1.writeString("elmero.download.IDownloadService");
                return true;
            }
            return true;
        }

        /**
         * Client side. Each method writes the token and arguments, then runs a blocking transact
         * with flags 0. readException rethrows any exception the service reported before results
         * are read.
         */
        static final class Proxy
                implements IDownloadService
        {
            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }

            public final IBinder asBinder()
            {
                return mRemote;
            }

            public final void init()
                throws RemoteException
            {
                // Both parcels come from a shared pool and are recycled in finally, even when
                // transact or readException throws. They must not be touched after recycle.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final int getCount()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    mRemote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                    // The count is read only after readException, matching the order in which case
                    // 2 writes status and result.
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The parameter order is also the wire order expected by case 3.
             */
            public final String startDownload(String s, String s1, long l, boolean flag, String s2,
                    int i, int j, byte abyte0[], byte byte0)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                String s3;
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    parcel.writeLong(l);
                    parcel.writeInt(flag ? 1 : 0);
                    parcel.writeString(s2);
                    parcel.writeInt(i);
                    parcel.writeInt(j);
                    parcel.writeByteArray(abyte0);
                    parcel.writeByte(byte0);
                    mRemote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                    s3 = parcel1.readString();
                    // readByteArray copies the returned bytes into the caller's own abyte0 in
                    // place. A returned length different from abyte0's makes it throw.
                    parcel1.readByteArray(abyte0);
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return s3;
            }

            public final String startDownloadExt(DownloadParams downloadparams)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    // The 1/0 marker lets the service rebuild a null. writeToParcel with flag 0 is
                    // a plain value write.
                    if(downloadparams != null)
                    {
                        parcel.writeInt(1);
                        downloadparams.writeToParcel(parcel, 0);
                    }
                    else
                    {
                        parcel.writeInt(0);
                    }
                    mRemote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readString();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final String startDownloadExtV2(DownloadParams downloadparams, boolean flag)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    if(downloadparams != null)
                    {
                        parcel.writeInt(1);
                        downloadparams.writeToParcel(parcel, 0);
                    }
                    else
                    {
                        parcel.writeInt(0);
                    }
                    // Written after the params block to match the read order in case 5.
                    parcel.writeInt(flag ? 1 : 0);
                    mRemote.transact(5, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readString();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void startBatchDownload(List<DownloadParams> list)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    // writeTypedList writes a null list as a -1 length, which the service turns
                    // back into null.
                    parcel.writeTypedList(list);
                    mRemote.transact(6, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void cancelDownload(String s, String s1, String s2)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    parcel.writeString(s2);
                    mRemote.transact(7, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void cancelBatchDownload(List<DownloadParams> list)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeTypedList(list);
                    mRemote.transact(8, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void cancelAllDownload(int i, boolean flag)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeInt(i);
                    parcel.writeInt(flag ? 1 : 0);
                    mRemote.transact(9, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void pauseDownload(String s, String s1, String s2)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    parcel.writeString(s2);
                    mRemote.transact(10, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void pauseBatchDownload(List<DownloadParams> list)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeTypedList(list);
                    mRemote.transact(11, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void pauseAllDownload(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeInt(i);
                    mRemote.transact(12, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void deleteDownloadFile(String s, String s1, String s2, boolean flag)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    parcel.writeString(s2);
                    parcel.writeInt(flag ? 1 : 0);
                    mRemote.transact(13, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void showToastMessage(int i, String s)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeInt(i);
                    parcel.writeString(s);
                    mRemote.transact(14, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void addListener(IDownloadListener idownloadlistener)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    // A null listener is sent as a null binder, and the service's asInterface then
                    // yields null.
                    parcel.writeStrongBinder(idownloadlistener != null ? idownloadlistener.asBinder() : null);
                    mRemote.transact(15, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void removeListener(IDownloadListener idownloadlistener)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeStrongBinder(idownloadlistener != null ? idownloadlistener.asBinder() : null);
                    mRemote.transact(16, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void exit(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeInt(i);
                    mRemote.transact(17, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void setDownloadMaxCount(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("elmero.download.IDownloadService");
                    parcel.writeInt(i);
                    mRemote.transact(18, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
        }

    }


    public abstract void init()
        throws RemoteException;

    public abstract int getCount()
        throws RemoteException;

    /**
     * abyte0 is in-out: after the call it holds whatever the service left in it.
     */
    public abstract String startDownload(String param1, String param2, long param3, boolean param4, String param5, 
            int param6, int param7, byte abyte0[], byte byte0)
        throws RemoteException;

    public abstract String startDownloadExt(DownloadParams param1)
        throws RemoteException;

    public abstract String startDownloadExtV2(DownloadParams downloadparams, boolean flag)
        throws RemoteException;

    public abstract void startBatchDownload(List<DownloadParams> list)
        throws RemoteException;

    public abstract void cancelDownload(String s, String s1, String s2)
        throws RemoteException;

    public abstract void cancelBatchDownload(List<DownloadParams> list)
        throws RemoteException;

    public abstract void cancelAllDownload(int i, boolean flag)
        throws RemoteException;

    public abstract void pauseDownload(String s, String s1, String s2)
        throws RemoteException;

    public abstract void pauseBatchDownload(List<DownloadParams> list)
        throws RemoteException;

    public abstract void pauseAllDownload(int i)
        throws RemoteException;

    public abstract void deleteDownloadFile(String s, String s1, String s2, boolean flag)
        throws RemoteException;

    public abstract void showToastMessage(int i, String s)
        throws RemoteException;

    public abstract void addListener(IDownloadListener idownloadlistener)
        throws RemoteException;

    public abstract void removeListener(IDownloadListener idownloadlistener)
        throws RemoteException;

    public abstract void exit(int i)
        throws RemoteException;

    public abstract void setDownloadMaxCount(int i)
        throws RemoteException;

}
