/*
 * Holder for an array of ProgramItem entries.
 */
package cn.zendarel.live.datamodule;

public class ProgramItemsData {

    public ProgramItem[] programs;

}
