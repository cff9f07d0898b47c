/*
 * Plain data holder for a return code, an mt string and an integer lifetime.
 */
package cn.zendarel.miguhui.login;

import elmero.proguard.IProguard;

public class LoginUpMtInfo implements IProguard.ProtectMembers {

	public String retcode = null;
	public String mt = null;
	public int lifetime = 0;
	
	public LoginUpMtInfo(){
      
	}
}
