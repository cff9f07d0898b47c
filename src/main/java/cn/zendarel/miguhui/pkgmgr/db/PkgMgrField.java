/*
 * Lists the column names of the pkginfo table, used both by the CREATE TABLE statement in
 * PkgMgrDbHelper and by code that reads or writes rows.
 */
package cn.zendarel.miguhui.pkgmgr.db;

/**
 * The string values, not the Java names, are what SQLite stores. Changing a value breaks existing
 * databases unless DB_VERSION is raised, because onCreate only runs for a new file and onUpgrade
 * only runs when the version changes.
 */
public final class PkgMgrField {
	/** 应用包名 **/
	public static final String field_packageName = "packageName";
	/** 应用名称 **/
	public static final String field_appname = "appName";
	/** 应用版本号 **/
	public static final String field_versionCode = "versionCode";
	/** 版本名 **/
	public static final String field_versionName = "versionName";
	/** 应用大小 **/
	public static final String field_appSize = "appSize";
	/** 第一次安装的时间 **/
	public static final String field_firstInstallTime = "firstInstallTime";
	/** 上次更新时间 **/
	public static final String field_lastUpdateTime = "lastUpdateTime";
	/** 安装路径 **/
	public static final String field_filePath = "filePath";
	/** 是否为系统应用 **/
	public static final String field_isSysApp = "isSysApp";
	/** 应用图标 **/
	public static final String field_icon = "icon";
	/** 签名MD5 **/
	public static final String field_signatureMD5 = "signatureMD5";
	/** 文件MD5 **/
	public static final String field_fileMD5 = "fileMD5";

}
