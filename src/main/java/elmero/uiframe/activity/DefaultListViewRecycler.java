package elmero.uiframe.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.LinkedHashMap;

import elmero.uiframe.datafactory.AbstractListViewRecycler;
import elmero.uiframe.item.AbstractListItemData;

/**
 * Keeps the view built for each item, so an item scrolled back into sight gets its own view again
 * (only updated) instead of a new one. At most maxCount views are kept, the least recently used
 * going first; while the activity is paused (zapScrapViews(null)) only keepCount stay. The
 * application sets both by the device's memory (setRecyclerLimit).
 */
public class DefaultListViewRecycler extends AbstractListViewRecycler {
    private static int sKeepCount = 10;
    private static int sMaxCount = 30;

    private final LinkedHashMap<AbstractListItemData, View> mViews = new LinkedHashMap<AbstractListItemData, View>(16, 0.75f, true);

    public DefaultListViewRecycler(Activity activity) {
        super(activity);
    }

    public static void setRecyclerLimit(int keepCount, int maxCount) {
        sKeepCount = keepCount;
        sMaxCount = Math.max(keepCount, maxCount);
    }

    private void trimTo(int count) {
        Iterator<AbstractListItemData> it = mViews.keySet().iterator();
        while (mViews.size() > count && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    @Override
    public synchronized void zapScrapViews(AbstractListItemData itemdata) {
        if (itemdata == null) {
            trimTo(sKeepCount);
        } else {
            mViews.remove(itemdata);
        }
    }

    @Override
    public synchronized void removeScrapView(AbstractListItemData itemdata) {
        mViews.remove(itemdata);
    }

    @Override
    public synchronized void addScrapView(AbstractListItemData itemdata, View scrapView, int viewtype) {
        if (itemdata != null && scrapView != null) {
            mViews.put(itemdata, scrapView);
            trimTo(sMaxCount);
        }
    }

    @Override
    public synchronized View getScrapView(AbstractListItemData itemdata, int viewtype) {
        return itemdata != null ? mViews.get(itemdata) : null;
    }

    @Override
    public void postInvalidate(AbstractListItemData itemdata, View convertView, ViewGroup parent, int viewType) {
        itemdata.updateView(convertView, viewType, parent);
    }
}
