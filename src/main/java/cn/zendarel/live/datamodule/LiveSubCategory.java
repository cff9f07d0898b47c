/*
 * One entry inside a LiveCategory. It holds display and link URLs and a review flag, plus
 * live-program fields that include an optional ProgramItem.
 */
package cn.zendarel.live.datamodule;

public class LiveSubCategory {
	
	public String subname;
	
    public String logourl;
    
    public String detailurl;
    
    public String orderurl;
    
    public boolean isreview;
	
	//-----------live info---------------//
	public String program;
	
	public String amount;
	
	public String slogan;
	
	public String contentid;
	
	public String programid;
	
	public ProgramItem programitem;
	
}
