/*
 * Pairs the user details and client details returned by an authentication request.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class AuthenticateRsp implements IProguard.ProtectMembers{
	public UserInfo userinfo;
	public ClientInfo clientinfo;
}
