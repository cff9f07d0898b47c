package cn.zendarel.miguhui.customization.util;

/**
 * An installed application (CustomizatonUtil.queryFilterAppInfo): its label and package, which
 * HomeActivity saves.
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

	public String getAppname() {
		return appname;
	}

	public String getPkgName() {
		return pkgName;
	}
}
