/*
 * Holds the entries of one batch history delete, which HistoryRecodeUtil writes as a JSON request
 * body.
 */
package cn.zendarel.miguhui.history.datamodule;

import elmero.proguard.IProguard;

/**
 * 删除历史记录列表。
 *
 */
public class DelHisItemsInfo implements IProguard.ProtectMembers {
	 public DelHisitemInfo[] items;

}
