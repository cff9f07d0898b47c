/*
 * Supplies the settings page to the list framework as one in-memory item, a SettingItemData that
 * draws the whole page. It returns no page info. On each pause it reports a statistics event with
 * the referring module id and the resume and pause times it inherits.
 */
package cn.zendarel.miguhui.setting;

import android.app.Activity;

import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

public class SettingPageDataFactory extends AbstractMemListDataFactory {

    public SettingPageDataFactory(Activity caller,
            Collection dataLabels) {
        super(caller, dataLabels);
    }

    /**
     * Returns a single item; every settings row lives inside that item's layout.
     */
    @Override
    public List<AbstractListItemData> readItems() {
        List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
        list.add(new SettingItemData(mCallerActivity));
        return list;
    }

    @Override
    public PageInfo getPageInfo() {
        // Returns null, since the list is built in memory in one read.
        return null;
    }
    
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }
    
    /**
     * The event is built and reported after the superclass pause handling, from the inherited
     * resume and pause time fields.
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        builder.setPageId(IntentUtil
                .getReferModuleId(mCallerActivity));
        builder.setTarget(304);
        builder.setEvent(4);
        builder.setStartTime(__act_resume_time);
        builder.setEndTime(__act_pause_time);
        builder.build().report();
    }

    /**
     * Adds no items of its own; the list's only item comes from readItems.
     */
    public static class MyListItemCreator extends AbstractListItemCreator {

        public MyListItemCreator(Activity activity) {
            super(activity);
        }

        @Override
        public Collection createListItems() {
            return new ArrayList();
        }
    }

}
