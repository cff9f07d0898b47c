/*
 * A process-wide registry that maps flow names to ActionFlow objects, so a step can reach its flow
 * by name. The singleton is created lazily, and the map is guarded by a lock on a shared string
 * literal.
 */
package cn.zendarel.reader.actionflow;

import java.util.HashMap;
import java.util.Map;

public class ActionFlowManager {

    private static ActionFlowManager instance = null;

    private Map<String,ActionFlow> actionFlows = new HashMap<String,ActionFlow>();
    
    private ActionFlowManager(){
    }

    public static ActionFlowManager getInstance(){

        synchronized ("ActionFlowManager") {
            if(instance==null)
                instance = new ActionFlowManager();

            return instance;
        }
    }

    public void registerActionFlow(String fName, ActionFlow actionFlow){
        synchronized ("ActionFlowManager") {
            actionFlows.put(fName, actionFlow);
        }
    }

    public void nextAction(String fName, Action lastAction){
        synchronized ("ActionFlowManager") {
            // Unknown names are ignored, so advancing a flow that endActions has removed does
            // nothing. The flow's nextAction, including the next step's execute, runs while this
            // lock is held.
            if(actionFlows.containsKey(fName))
                actionFlows.get(fName).nextAction(lastAction);
        }
    }

    public void removeActionFlow(String fName){
        synchronized ("ActionFlowManager") {
            if(actionFlows.containsKey(fName))
                actionFlows.remove(fName);
        }
    }
}
