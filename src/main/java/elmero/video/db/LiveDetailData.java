/*
 * Response data with ProgramData entries, content id, name, logo, favourite flag and URLs, plus
 * OP_COLLECT and OP_UNCOLLECT codes.
 */
package elmero.video.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class LiveDetailData extends UniformErrorResponse {
	public ProgramData[] items;
	public String favorurl;
	public String logoUrl;
	public boolean favorite;
	public String contentid;
	public String contentName;
	public String callclientUrl;
	
	public static final int OP_COLLECT = 1;
	public static final int OP_UNCOLLECT = 2;
}
