/*
 * Callback that receives the ProgramItem a user clicked in a live program list.
 */
package cn.zendarel.live.datamodule;

public interface IHandleLiveProgramItemClickListener {
    public void HandleLiveProgramItemClick(ProgramItem programItem);
}
