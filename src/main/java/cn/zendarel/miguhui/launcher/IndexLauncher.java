/*
 * Routes a link to the home screen. If the task's base activity is already SplashActivity or
 * HomeActivity and a url is given, the link's requestid is mapped to a tab index, sent as a
 * change-tab broadcast, and null is returned instead of an intent. Otherwise it returns a
 * HomeActivity intent with FLAG_ACTIVITY_CLEAR_TOP and the caller's extras.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.splash.SplashActivity;

import elmero.util.PackageUtil;
import elmero.util.Utils;

public class IndexLauncher extends BrowserLauncher.AbsLauncher {
    /**
     * This field hides the inherited mContext and is assigned from the same constructor argument.
     */
    private Context mContext;

    public IndexLauncher(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Intent getLaunchIntent(String referer, String url, Bundle bundle, boolean fullscreen) {
        // True means a fresh HomeActivity intent is needed; it turns false only when the base
        // activity is the splash or home screen.
        boolean needIntent = true;
        String className = PackageUtil.getBaseActivity(mContext, SplashActivity.class);
        // A null class name leaves needIntent true, so an intent is returned.
        if (className != null) {
            if (className.equals(SplashActivity.class.getName()) || className.equals(HomeActivity.class.getName())) {
                needIntent = false;
            }
        }

        if (!TextUtils.isEmpty(url)) {
            // Index 0 is kept when requestid is missing or matches none of the names below. For
            // example, ranklist_v2 gives 1, game_index_v2 gives 2 and cartoon_index_v2 gives 6.
            int index = 0;
            String requestid = Utils.getQueryParameter(Uri.parse(url), "requestid");
            if (!TextUtils.isEmpty(requestid)) {
                if ("ranklist_v2".equals(requestid)) {
                    // 排行
                    index = 1;
                } else if ("video_index_v2".equals(requestid)) {
                    // 视频
                    index = 4;
                } else if ("music_index_v2".equals(requestid)) {
                    // 音乐
                    index = 5;
                } else if ("book_index_v2".equals(requestid)) {
                    // 书籍
                    index = 3;
                } else if ("cartoon_index_v2".equals(requestid)) {
                    // 动漫
                    index = 6;
                } else if ("game_index_v2".equals(requestid)) {
                    // 游戏
                    index = 2;
                }
            }
            // The broadcast path is taken only when the url is non-empty. An empty url always
            // reaches the intent below, even when the home screen is already the base activity.
            if (!needIntent) {
                Intent it = new Intent("cn.zendarel.miguhui.home.changetab");
                it.putExtra("index", index);
                mContext.sendBroadcast(it);
                return null;
            }
        }

        Intent intent = HomeActivity.getLaunchMeIntent(mContext);
        // setFlags replaces any flags set by getLaunchMeIntent. CLEAR_TOP finishes the activities
        // above an existing HomeActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

}
