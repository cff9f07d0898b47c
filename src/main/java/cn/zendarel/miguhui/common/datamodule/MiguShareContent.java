/*
 * Plain holder pairing a ShareInfo with a share type and a Transaction string.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.uiframe.proto.ShareInfo;

public class MiguShareContent {
	public ShareInfo shareinfo;//分享信息
	/**
	 * 分享类型
	 */
	public String sharetype;

	public String Transaction;
}
