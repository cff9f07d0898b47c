/*
 * Carries a catalog's identity, name, type and charge texts; GetContentProductInfoRsp reads its ID
 * and fee text to build a monthly order.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class CatalogInfo implements IProguard.ProtectMembers {
    public String catalogID;
    public String catalogName;
    public String catalogType;
    public String chargeDesc;
    public String feeDescription;
}
