/*
 * Report request body pairing one user id with the position records being reported.
 */
package cn.zendarel.miguhui.history.datamodule;

/**
 * 上报用户播放历史记录接口。接口地址：reportpos_v1
 * 
 */

public class ReportHistoryInfo {
	public String userid;
	public Positems[] positems;
}
