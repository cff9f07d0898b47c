/*
 * One page of rankings holding the main rank list and a separate recommended list.
 */
package cn.zendarel.miguhui.rank.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class NewRankData extends UniformErrorResponse{

	public PageInfo pageInfo;
	public NewRankItem[] items;
	public NewRankItem[] recommenditems;
}
