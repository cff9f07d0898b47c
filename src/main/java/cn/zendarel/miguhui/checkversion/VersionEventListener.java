/*
 * Callbacks for a single version check: begin comes before the request is queued, and complete
 * comes with code 0 and the info, or -1 and null.
 */
package cn.zendarel.miguhui.checkversion;

public interface VersionEventListener {
	public void onCheckNewVersionBegin();
	public void onCheckNewVersionComplete(int errorCode,VersionInfo versionInfo);
}
