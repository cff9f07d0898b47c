/*
 * Pools detached views by layout id, so a list that repeats the same layouts can reuse views
 * instead of inflating new ones. addLayout puts a view into its layout's pool. getViewFromScrap
 * takes the oldest view out, returning null when that pool is empty or missing.
 */
package elmero.uiframe.datafactory;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对于listview 来说
 * <p>这里实际上通常会有多组相同layout的view去循环复用，不一样的layout的view组合在一起，所以key应该用layout</p>
 */
public class LayoutRecycler {
    private Map<Integer, List<View>> scrapViews;


    /**
     * 回收一个view
     */
    public void addLayout(int layout, View view) {
        // The map is created lazily on the first add, which is why getViewFromScrap checks it for
        // null.
        if (scrapViews == null) {
            scrapViews = new HashMap<Integer, List<View>>();
        }
        List<View> scrapView = scrapViews.get(layout);
        if (scrapView == null) {
            scrapView = new ArrayList<View>();
            scrapViews.put(layout, scrapView);
            scrapView.add(view);
        } else if (!scrapView.contains(view))
            scrapView.add(view);
    }

    /**
     * 从回收机中返回一个view
     */
    public View getViewFromScrap(int layout) {
        if (scrapViews == null) {
            return null;
        }
        List<View> scrapView = scrapViews.get(layout);
        if (scrapView == null || scrapView.size() == 0) {
            return null;
        } else {
            // Removing the view takes it out of the pool, and index 0 makes reuse first-in
            // first-out.
            return scrapView.remove(0);
        }
    }
}
