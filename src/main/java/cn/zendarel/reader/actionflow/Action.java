/*
 * One step in a linear chain of steps: execute records the step that ran before it and the shared
 * ActionData, then reads the Context and BookAuthCodeInfo out of that data. Subclasses report
 * results back through response and hand control on through nextAction.
 */
package cn.zendarel.reader.actionflow;

import android.content.Context;

import cn.zendarel.reader.datamodule.BookAuthCodeInfo;

public abstract class Action {

    protected Action mParentAction;

    protected Context mContext;

    protected ActionData mActionData;

    protected BookAuthCodeInfo mBookAuthCodeInfo;

    /**
     * Subclasses call this first, because mContext and mBookAuthCodeInfo are set only here.
     */
    public void execute(Action lastAction, ActionData data){
        //记录父Action，目前流程是线性的，所以一个Action只有一个Parent
        mParentAction = lastAction;

        mActionData = data;

        mContext = (Context)mActionData.get(ActionData.CONTEXT_KEY);

        mBookAuthCodeInfo = (BookAuthCodeInfo)mActionData.get(ActionData.DATA_KEY);
    }
    
    public ActionData getActionData(){
        return mActionData;
    }

    //响应子Action
    public abstract void response(ActionData data);

    protected void nextAction(String actionFlowName, Action lastAction){
        ActionFlowManager.getInstance().nextAction(actionFlowName,lastAction);
    }
}
