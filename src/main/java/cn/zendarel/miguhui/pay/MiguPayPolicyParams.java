/*
 * Input for queryPolicy: businesstype picks whether item or comboitem is used, and ext receives
 * the built descriptor string.
 */
package cn.zendarel.miguhui.pay;

import cn.zendarel.miguhui.common.datamodule.ComboItem;
import cn.zendarel.miguhui.common.datamodule.Item;

public class MiguPayPolicyParams
{
	public int businesstype;

	public String subsid;
	
	public String cpid;
	
	public String seqid;
	
	public String ext;
	
	public String ext1;
	
	public String channelclass; // 渠道分类号
	
	public Item item;
	
	public ComboItem comboitem;

	public static final int BUSINESSTYPE_SingleOrder = 0; // 单点
	
	public static final int BUSINESSTYPE_Combo = 1; // 包月
}
