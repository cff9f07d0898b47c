/*
 * Top-level task response, holding a page title and the array of task groups read into it.
 */
package cn.zendarel.miguhui.tasksystem.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class TaskInfo extends UniformErrorResponse {
	public String title;

	public TaskSystemItem taskitems[];
}
