/*
 * One choice inside an OptionMsg: its value, whether it is preselected, and its display text.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

/**
 * 
 * 业务接口中验证码详细接口，具体参考接口文档
 */
public class Option implements IProguard.ProtectMembers {
    
    public String value = "";
    
    public boolean defaultvalue = false;
    
    public String info = "";
}
