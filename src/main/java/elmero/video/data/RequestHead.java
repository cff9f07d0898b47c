/*
 * Header of a request: MsgType defaults to "AccessReq" and Version to "1.0.0", while
 * RequestApiName starts null; api_videosubscribe and api_videoorderauth are the declared API name
 * strings.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class RequestHead implements IProguard.ProtectMembers{
	
	public static final String MsgType_access="AccessReq";
	
	public static final String Version_common="1.0.0";
	
	public static final String api_videosubscribe="videosubscribe";
	
	public static final String api_videoorderauth="videoorderauth";
	
	public String MsgType=MsgType_access;
	public String Version=Version_common;
	
	public String RequestApiName;
}
