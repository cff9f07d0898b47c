/*
 * Carries a fascicle's ID, the product it belongs to and its charge texts.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class FascicleInfo implements IProguard.ProtectMembers {
    public String fascicleID;
    public String productID;
    public String chargeDesc;
    public String feeDescription;
}
