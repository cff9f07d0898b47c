/*
 * Callback through which PkgMgr hands each status update, a package name and a status, to local
 * code.
 */
package cn.zendarel.miguhui.pkgmgr;

public abstract interface PkgStatusUpdateListener
{
	public abstract void onPkgStatusUpdate(String pkgName, String status);
}
