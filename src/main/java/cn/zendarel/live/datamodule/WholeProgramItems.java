package cn.zendarel.live.datamodule;

/**
 * The programs of all channels, as one response gives them.
 */
public class WholeProgramItems {

    public ChannelProgramsItem[] items;

}
