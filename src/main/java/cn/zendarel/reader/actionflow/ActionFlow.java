/*
 * An ordered list of steps registered by name in ActionFlowManager. startActions runs the first
 * step, each step's nextAction call finds its own position and runs the step after it with the
 * same ActionData, and endActions stops further advancing and unregisters the flow.
 */
package cn.zendarel.reader.actionflow;

import java.util.LinkedList;

import elmero.util.AspLog;

public class ActionFlow {
    
    private LinkedList<Action> actions = new LinkedList<Action>();

    /**
     * Cleared by endActions, so a step that finishes later does not start its successor.
     */
    private boolean active = true;

    public void registerActions(String fName, Action[] actions){

        this.actions.clear();
        for(Action action:actions){
            this.actions.add(this.actions.size(), action);
        }

        ActionFlowManager.getInstance().registerActionFlow(fName, this);
    }

    public void nextAction(Action lastAction){

        Action action = null;

        // Locks on an interned string literal, so every ActionFlow shares one lock; the next step
        // runs after the lock is released.
        synchronized ("ActionFlow") {

            if(actions.size()<=0)
                return;

            if(lastAction==null)
                return;

            // A step that is not in the list gives -1 here, so index+1 selects the first step.
            int index = actions.lastIndexOf(lastAction);

            // the last action of the flow has no successor
            if(index+1>=actions.size())
                return;
            
            action = actions.get(index+1);

            AspLog.d("ActionFlow", "current action is " + lastAction + ", next action is " + action);

        }

        if(active&&action!=null)
            action.execute(lastAction,lastAction.getActionData());
    }

    public void startActions(ActionData data){
        active = true;
        // The list must not be empty, or get(0) throws.
        actions.get(0).execute(null,data);
    }
    
    public void endActions(String fName){
        synchronized ("ActionFlow") {
            active = false;
        }
        ActionFlowManager.getInstance().removeActionFlow(fName);
    }
}
