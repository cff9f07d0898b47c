/*
 * Response holder for a numeric return code and the message text that goes with it.
 */
package cn.zendarel.miguhui.tasksystem.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class TaskReturnCodeInfo extends UniformErrorResponse {

	public int retcode;

	public String msg;

}
