/*
 * Base for classes that build the collection of list items for the activity they are given.
 * Subclasses implement createListItems, and component info is held for them, starting as an empty
 * instance.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;

import java.util.Collection;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.UniComponentInfo;

public abstract class AbstractListItemCreator implements IProguard.ProtectConstructs{
   
    protected Activity mActivity;
    
    protected UniComponentInfo __uni_component_info = new UniComponentInfo();

    public void setUniComponentInfo(UniComponentInfo info) {
        this.__uni_component_info = info;
    }

    public UniComponentInfo getUniComponentInfo() {
        return __uni_component_info;
    }

    
    public AbstractListItemCreator(Activity caller) {
        mActivity = caller;
    }
    
    
    public abstract Collection createListItems();
}
