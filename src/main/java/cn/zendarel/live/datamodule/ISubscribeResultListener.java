/*
 * Callback that reports, as a boolean, whether a given ProgramItem needs updating.
 */
package cn.zendarel.live.datamodule;

public interface ISubscribeResultListener {
	public boolean needUpdate(ProgramItem item);
}
