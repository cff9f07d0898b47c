/*
 * Result of a song list operation: code, error message, content id and the extension data returned
 * with it.
 */
package cn.zendarel.music.datamodule;

import cn.zendarel.miguhui.util.SongListUtils;

import elmero.proguard.IProguard;

public class SongListDataResportInfo implements IProguard.ProtectMembers {

	public int code;

	public String errormessage;

	public String contentid;

	public SongListUtils.TransmissionExt innerext;

	/**
	 * Starts code at -1, so a report passes the code-0 success check only after code is set.
	 */
	public SongListDataResportInfo() {
		code = -1;
	}
}
