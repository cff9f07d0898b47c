/*
 * Holds one parsed app-center response: title, paging info, item rows and banner ads, on top of
 * UniformErrorResponse's fields.
 */
package cn.zendarel.miguhui.appcenter.datamodule;

import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class AppCenterInfos extends UniformErrorResponse {
	public String title;
	public PageInfo pageinfo;
	public Item[] items;
	public AdvData[] advs;
}
