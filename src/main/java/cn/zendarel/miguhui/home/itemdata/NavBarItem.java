/*
 * List row that hosts a NavBar widget and acts as its click listener, using start position 0 and
 * no animation helper. Tapping any entry other than the first scrolls the bar back to its start
 * and moves the list selection to row 1.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.widget.NavBar;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;

public class NavBarItem extends AttachListItem implements NavBar.OnNavBar {

    public NavBarItem(Activity activity, CardData card, IViewDrawableLoader imageLoader, String baseUrl) {
        super(activity, card, imageLoader, baseUrl, 0, null);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        NavBar navbar = new NavBar(mActivity);
        navbar.setListener(this);
        updateView(navbar, position, parent);
        return navbar;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        NavBar navbar = (NavBar) view;
        // The base binding runs first, then the NavBar binds itself through its own updateView.
        navbar.updateView(view, position, parent);
    }

    @Override
    public void onNavClick(NavBar navbar, int position) {
        // Taps on entry 0 are ignored.
        if (position > 0) {
            navbar.scrollToPosition(0);
            ((ListBrowserActivity) mActivity).getListView().setSelection(1);
            if (mActivity instanceof HomeActivity) {
            }
        }
    }

}
