package app.auth;

import android.support.v4.view.ViewPager;

import com.cmcc.migupaysdk.activity.MyMiGuActivity;

/**
 * Tab change of MyMiGuActivity: remembers the page and loads its records.
 */
public final class TabSelectListener extends ViewPager.SimpleOnPageChangeListener {
    private final MyMiGuActivity activity;

    public TabSelectListener(MyMiGuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        MyMiGuActivity.setCurrentPage(activity, position);
        // same start date as MyMiGuActivity.onResume
        ((BasePager) MyMiGuActivity.getTabFragments(activity).get(position)).loadData("20151201000000");
    }
}
