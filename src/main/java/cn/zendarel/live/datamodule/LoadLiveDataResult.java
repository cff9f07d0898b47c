/*
 * Outcome of a live data load: the load type, return code and error text, plus the category,
 * program and channel-program arrays.
 */
package cn.zendarel.live.datamodule;

public class LoadLiveDataResult {
	
	public int loadtype;

	public int retcode;

	public String errormessage;

	public LiveCategory[] categories;

	public ProgramItem[] programs;
	
	public ChannelProgramsItem[] channelprograms;

}
