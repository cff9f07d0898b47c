/*
 * Holds one order option offered to the user: the action to run when it is chosen, the button
 * type, and the price and prompt texts.
 */
package cn.zendarel.reader.datamodule;

import cn.zendarel.reader.netdata.DataActionInfo;

import elmero.proguard.IProguard;

public class CommonOrderInfo implements IProguard.ProtectMembers {
    public DataActionInfo actioninfo;

    /** 按钮类型 */
    public int buttonType;
    /** 价格描述信息 */
    public String chargeDesc;
    /** 订购提示语 */
    public String checkboxDesc;
    public String feeDescription;
}
