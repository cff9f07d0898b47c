/*
 * Parsed splash response: result code, display time and splash entries.
 */
package cn.zendarel.miguhui.push;

import elmero.proguard.IProguard;

public class Splashs implements IProguard.ProtectMembers{
    public int retcode;
    public int splashtime;
    SplashInfo[] splashs;
}
