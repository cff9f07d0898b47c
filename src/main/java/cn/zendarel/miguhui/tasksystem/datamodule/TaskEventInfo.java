/*
 * Response holder that carries one integer type next to the inherited error fields.
 */
package cn.zendarel.miguhui.tasksystem.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class TaskEventInfo extends UniformErrorResponse{

	public int type;
}
