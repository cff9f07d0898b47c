/*
 * Holds the user and page ids as strings, both starting as "0".
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

/**
 * 
 * user info
 */
public class UserInfo implements IProguard.ProtectMembers {
    
    public String userID = "0";
    
    public String pageID = "0";
}
