/*
 * Serializable wrapper that holds an array of ProgramIndex entries.
 */
package cn.zendarel.live.datamodule;

import java.io.Serializable;

public class ProgramIndexContainer implements Serializable{
	private static final long serialVersionUID = 1L;
	public ProgramIndex[] items;
}
