/*
 * Holds the database name, version and table name, plus the content authority and the pkginfo
 * content URI built from them. AUTHORITY and PKGINFO_URI start from the bare base authority and
 * are replaced when initURI runs with a context.
 */
package cn.zendarel.miguhui.pkgmgr.db;

import android.content.Context;
import android.net.Uri;

import elmero.util.UriBuilder;

//数据库常量
public class PkgMgrDbParams {

	private static final String BASE_AUTHORITY = "pkgmgr";

	public static String AUTHORITY = BASE_AUTHORITY;
	/**
	 * TABLE_PKGINFO is a compile-time constant, so using it here before its declaration still
	 * yields "pkginfo".
	 */
	public static Uri PKGINFO_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ PkgMgrDbParams.TABLE_PKGINFO);

	public static final String DB_NAME = "pkgmgr.db";
	public static final String TABLE_PKGINFO = "pkginfo";
	public static final int DB_VERSION = 1;

	/**
	 * 初始化uri
	 */
	public static void initURI(Context context) {
		// Both values are reassigned together; code that read either one before this call keeps
		// the old value.
		AUTHORITY = UriBuilder.buildAuthority(context, BASE_AUTHORITY);
		PKGINFO_URI = UriBuilder.buildUri("content://", AUTHORITY, TABLE_PKGINFO);
	}
}
