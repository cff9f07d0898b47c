/*
 * Base for menus attached to a reader activity. The constructor looks up the contentview
 * RelativeLayout, so the activity must already have set its layout. Subclasses must build, show
 * and hide the menu bar; the other hooks default to doing nothing, false or null.
 */
package cn.zendarel.comic.control;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.zendarel.comic.R;

public abstract class AbstractMenu {

    protected Activity mActivity;
    protected RelativeLayout mContentView;

    public AbstractMenu(Activity activity) {
        mActivity = activity;
        mContentView = (RelativeLayout) mActivity
                .findViewById(R.id.contentview);
    }

    public abstract void generateMenuBar();

    public abstract void showMenuBar();

    public abstract void hideMenuBar();

    public boolean getIsAutoLight() {
        return false;
    }
    
    public void showPageProgress(){

    }

    public void showChapterName(String chapter) {

    }
    
    public String getPrefContentViewClassName(){
        return null;
    }
}
