/*
 * Builds the install-start and install-complete broadcast action names from the
 * DownloadInitializer prefix; both values are fixed when the class first loads.
 */
package com.zendarel.voiceads.utils.download.core.config;

public class DownloadActions {

	public static final String installCompleteAction = DownloadInitializer.getPrefix() + ".install_complete";
	public static final String installStartAction = DownloadInitializer.getPrefix() + ".action.install_start";

}
