/*
 * A key/value bag handed from step to step of an action flow, with its key names and task-type
 * constants. The three-argument constructor seeds it with the context, the data object and the
 * task type.
 */
package cn.zendarel.reader.actionflow;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ActionData {
    
    public static final String CHARPTER_KEY = "charpter";
    public static final String LOGOPATH_KEY = "logopath";
    public static final String BOOKPATH_KEY = "bookpath";
    public static final String CONTENTID_KEY = "contentid";
    public static final String TASKTYPE_KEY = "tasktype";
    public static final String DATA_KEY = "data";
    public static final String CONTEXT_KEY = "context";
    /**
     * Each step stores its numeric result code under this key before it calls response.
     */
    public static final String RETURNMSG_KEY = "returncode";
 
    public static final int ACTION_DOWNLOADCER = 0;
    public static final int ACTION_OFFLINEREAD = 1;
    public static final int ACTION_DECODEBOOK = 2;

    /**
     * Stays null until the seeding constructor or the first put runs; get and containsKey treat a
     * null map as empty and return null and false.
     */
    private Map<String, Object> params = null;

    public ActionData(){
    }

    public ActionData(Context context,Object obj,int tasktype){
        params = new HashMap<String, Object>();
        params.put(CONTEXT_KEY,context);
        params.put(DATA_KEY, obj);
        params.put(TASKTYPE_KEY, tasktype);
    }
    
    public Object get(String name) {
        if(params!=null&&params.containsKey(name))
            return params.get(name);
        else
            return null;
    }
    
    public boolean containsKey(String name) {
        if(params!=null)
            return params.containsKey(name);
        else
            return false;
    }

    /**
     * Creates the map on first use, so an ActionData built with the no-argument constructor still
     * accepts values.
     */
    public void put(String name, Object value) {
        if(params!=null)
            params.put(name, value);
        else{
            params = new HashMap<String, Object>();
            params.put(name, value);
        }
    }

}
