package cn.zendarel.miguhui.share;

import elmero.uiframe.proto.ShareInfo;

/**
 * Adds where the share came from. clientShareType is ClientShareType_REQUEST for server-fetched
 * data and ClientShareType_OWN for client data. isH5Share defaults to true.
 */
public class MiguShareInfo extends ShareInfo {
	public static final int ClientShareType_REQUEST = 0;//share by request server
	public static final int ClientShareType_OWN = 1;//share by client's-self
	
	
	public boolean isH5Share = true;
	public String contentid;
	public String programid;
	public String shareContentType;
	public String itemType;
	/**
	 * 分享类型<br>
	 * 0：请求服务器分享<br>
	 * 1：客户端自己分享<br>
	 */
	public int clientShareType;
	public MiguShareInfo() {
	}
}
