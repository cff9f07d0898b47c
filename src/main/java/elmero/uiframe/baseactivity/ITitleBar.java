package elmero.uiframe.baseactivity;

import android.view.View;

import elmero.uiframe.proto.ShareInfo;

/**
 * The title bar a TitleBarActivity shows above its content (see TitleBarActivity.onCreateTitleBar).
 */
public interface ITitleBar {
    View getTitleBar();

    void setViewId(int id);

    void setTitleText(String title);

    CharSequence getTitleText();

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();

    void pushTitleBarHolder(TitleBarHolder holder);

    TitleBarHolder popTitleBarHolder();

    TitleBarHolder peekTitleBarHolder();

    void setShareInfo(ShareInfo shareInfo);

    View getTitleShareBar();
}
