/*
 * One task group, holding its heading title, slogan, icon URL and the array of tasks it contains.
 */
package cn.zendarel.miguhui.tasksystem.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class TaskSystemItem extends UniformErrorResponse{

	public String title;
	
	public String slogan;
	
	public String iconurl;
	
	public TaskItem items[];
}
