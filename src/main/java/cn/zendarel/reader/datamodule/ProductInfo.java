/*
 * Public fields with no initial values, so the strings start null and the numbers start at zero
 * until they are filled in.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

/**
 * 
 * 书籍的产品信息，其中包括产品id，价格，按钮类型，计费描述，消费描述
 */
public class ProductInfo implements IProguard.ProtectMembers {
    
    public String productID;
    
    public float price;
    
    public int buttonType;
    
    public String chargeDesc;
    
    public String feeDescription;
}
