/*
 * getDefault returns a new instance, and since nothing in this class assigns ppsbaseaddr,
 * getPPSBaseAddress returns null on it.
 */
package cn.zendarel.miguhui.config;

import elmero.proguard.IProguard;

public class ServiceAddress implements IProguard.ProtectMembers{
	private String ppsbaseaddr;

	public static ServiceAddress getDefault() {
		return new ServiceAddress();
	}

	public String getPPSBaseAddress() {
		return ppsbaseaddr;
	}
}
