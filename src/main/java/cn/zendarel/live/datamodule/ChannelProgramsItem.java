/*
 * Record tying a content ID and a program ID to an array of ProgramItem entries.
 */
package cn.zendarel.live.datamodule;

public class ChannelProgramsItem {

    public String contentid;
    public String programid;
    public ProgramItem[] programs;

}
