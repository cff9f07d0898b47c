package cn.zendarel.miguhui.customization.util;

/**
 * An installed application (CustomizatonUtil.queryFilterAppInfo): its label and package.
 */
public class AppInfo {
	private String appname;
	private String pkgName;

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
