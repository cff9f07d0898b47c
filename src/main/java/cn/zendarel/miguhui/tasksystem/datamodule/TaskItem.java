/*
 * One task, holding its name, slogan, integer state and reward coin count as parsed from the
 * response.
 */
package cn.zendarel.miguhui.tasksystem.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class TaskItem extends UniformErrorResponse {
	public String name;

	public String slogan;

	public int state;

	public int rewardcoin;
}
