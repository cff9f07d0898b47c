/*
 * A named prompt with its list of Option choices; options starts as an empty list, not null.
 */
package cn.zendarel.reader.datamodule;

import java.util.ArrayList;
import java.util.List;

import elmero.proguard.IProguard;

/**
 * 
 * 业务接口中验证码详细接口，具体参考接口文档
 */
public class OptionMsg implements IProguard.ProtectMembers {
    
    public String name = "";
    
    public String prompt = "";
    
    public List<Option> options = new ArrayList<Option>();
}
