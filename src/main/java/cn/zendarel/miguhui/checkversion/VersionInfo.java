/*
 * Holds the fields read from the upgrade-check response; any field the reader does not set keeps
 * its empty or zero default.
 */
package cn.zendarel.miguhui.checkversion;

import elmero.uiframe.proto.UniformErrorResponse;

public class VersionInfo extends UniformErrorResponse{
	public String desc = "";
	public String downloadurl = "";
	public String versionname  = "";
	public int status = 0;
	public int interval = 0;
}
