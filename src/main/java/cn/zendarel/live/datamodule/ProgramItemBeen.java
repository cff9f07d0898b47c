/*
 * ProgramItem plus a display-time string and a tag flag, which defaults to false.
 */
package cn.zendarel.live.datamodule;

public class ProgramItemBeen extends ProgramItem {
	public String displayTime;
	public boolean isTag = false;
}
