package elmero.uiframe.widget;

import android.content.Context;
import android.view.View;

import elmero.proguard.IProguard;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarHolder;
import elmero.uiframe.proto.ShareInfo;

/**
 * The title bar of an activity that shows none: with no view, TitleBarActivity collapses the
 * title container.
 */
public class NoTitleBar implements ITitleBar, IProguard.ProtectClassAndConstruct {
    private CharSequence mTitleText;

    public NoTitleBar(Context context) {
    }

    @Override
    public View getTitleBar() {
        return null;
    }

    @Override
    public void setViewId(int id) {
    }

    @Override
    public void setTitleText(String title) {
        mTitleText = title;
    }

    @Override
    public CharSequence getTitleText() {
        return mTitleText;
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void pushTitleBarHolder(TitleBarHolder holder) {
    }

    @Override
    public TitleBarHolder popTitleBarHolder() {
        return null;
    }

    @Override
    public TitleBarHolder peekTitleBarHolder() {
        return null;
    }

    @Override
    public void setShareInfo(ShareInfo shareInfo) {
    }

    @Override
    public View getTitleShareBar() {
        return null;
    }
}
