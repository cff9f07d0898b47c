/*
 * Serializable pairing of a key with the ProgramItem array stored under that key.
 */
package cn.zendarel.live.datamodule;

import java.io.Serializable;

/**
 * 直播节目列表结构体
 */
class ProgramIndex implements Serializable{
	private static final long serialVersionUID = 1L;
	public String key;
	public ProgramItem[] programs;
}
