/*
 * Provides the SDK version as a fixed string constant.
 */
package com.zendarel.voiceads;

/**
 * 广告版本类
 * 
 */
public class MIGUVersion {

	private static final String version = "3.4.3_MIGU";

	/**
	 * 获取广告版本
	 * 
	 * @return 版本号
	 */
	public static String getVersion() {
		return version;
	}
}
