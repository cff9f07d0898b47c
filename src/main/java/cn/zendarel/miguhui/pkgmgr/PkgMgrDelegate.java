/*
 * Serves IPkgMgrService calls by forwarding status queries and listener registration to the
 * PkgMgrService it wraps, passing the listener binder through unchanged. init has an empty body.
 */
package cn.zendarel.miguhui.pkgmgr;

import android.os.RemoteException;

public class PkgMgrDelegate extends IPkgMgrService.Stub
{
  private static final String TAG = "PkgMgrDelegate";
  PkgMgrService mPkgMgrService;

  public PkgMgrDelegate(PkgMgrService pkgMgrService)
  {
    this.mPkgMgrService = pkgMgrService;
  }

  public void init()
  {
  }

  public String getAppStatus(String pkgName, int versionCode, String fileMD5)
    throws RemoteException
  {
    return this.mPkgMgrService.getAppStatus(pkgName, versionCode, fileMD5);
  }

  public void registerPkgStatusUpdateListener(IPkgStatusUpdateListener listener)
    throws RemoteException
  {
    this.mPkgMgrService.registerAppStatusUpdateListener(listener);
  }

  public void unregisterPkgStatusUpdateListener(IPkgStatusUpdateListener listener)
    throws RemoteException
  {
    this.mPkgMgrService.unregisterAppStatusUpdateListener(listener);
  }
}
