/*
 * Base for view recyclers that keep scrap views per list item and view type. Subclasses implement
 * how views are stored, fetched, dropped and invalidated. The base class only keeps the activity,
 * records lifecycle timestamps and holds component info. On resume and pause it passes a show or
 * hide float-window action to IntentUtil.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import elmero.proguard.IProguard;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.IntentUtil;

public abstract class AbstractListViewRecycler implements IProguard.ProtectConstructs {
    
    public abstract void zapScrapViews(AbstractListItemData itemdata);
    
    public abstract void removeScrapView(AbstractListItemData itemdata);
    
    /**
     * The viewtype given here is what getScrapView is later asked for, so a view stored under one
     * type is looked up under the same type.
     */
    public abstract void addScrapView(AbstractListItemData itemdata, View scrapView, int viewtype);
    
    public abstract View getScrapView(AbstractListItemData itemdata, int viewtype);
    
    public abstract void postInvalidate(AbstractListItemData itemdata, View convertView, ViewGroup parent, int viewType);
    
    public AbstractListViewRecycler(Activity activity)
    {
        mActivity = activity;
    }
    
    public void onActivityCreate(Bundle savedinstancestate) {
        __act_create_time = System.currentTimeMillis();
    }

    public void onActivityResume() {
        __act_resume_time = System.currentTimeMillis();
        // Show on resume and hide on pause keep the float window state in step with this page
        // being in the foreground.
        IntentUtil.sendFloatWindownState(mActivity, "ACTION_show_float_windown_view");
    }

    public void onActivityPause() {
        __act_pause_time = System.currentTimeMillis();
        IntentUtil.sendFloatWindownState(mActivity, "ACTION_hide_float_windown_view");
    }

    public void onActivityDestroy() {
        __act_destroy_time = System.currentTimeMillis();
    }
    
    public UniComponentInfo getUniComponentInfo() {
        return __uni_component_info;
    }
    
    protected Activity mActivity;

    /**
     * Milliseconds from System.currentTimeMillis; each stays 0 until its hook has run.
     */
    protected long __act_create_time = 0L;
    protected long __act_destroy_time = 0L;
    protected long __act_pause_time = 0;
    protected long __act_resume_time = 0;
    
    protected UniComponentInfo __uni_component_info = new UniComponentInfo();

    public void setUniComponentInfo(UniComponentInfo info) {
        this.__uni_component_info = info;
    }

}
