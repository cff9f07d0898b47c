/*
 * Holds a server reply to a collect request: a result code that stays -1 unless a value is
 * assigned, error code and message, and the content, program and chapter ids.
 */
package cn.zendarel.miguhui.collect.datamodule;

import elmero.proguard.IProguard;

public class CollectNetDataResultInfo implements IProguard.ProtectMembers{
    
    public int result = -1;
    
    public String errorcode;
    
    public String errormessage;
    
    public String contentId;
    
    public String programid;
    
    public String charpterid;
    
}
