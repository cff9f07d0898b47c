/*
 * Lets a PushAlarmHandler report start, finish or failure of a push.
 */
package cn.zendarel.miguhui.push;

public interface IPushCallBack 
{
	void onPushStart(PushAlarmHandler handler);
	
	void onPushFinished(PushAlarmHandler handler);
	
	void onPushFail(PushAlarmHandler handler, String errorMsg);
}
