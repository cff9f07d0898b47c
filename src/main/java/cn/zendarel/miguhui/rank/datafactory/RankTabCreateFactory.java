package cn.zendarel.miguhui.rank.datafactory;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.BgTabCreateFactory;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.util.LaunchUtil;

@Deprecated
public class RankTabCreateFactory extends BgTabCreateFactory {
    protected RankTabCreateFactory(TabBrowserActivity activity) {
        super(activity);
    }

    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);

        TextView titleView = (TextView) mCallerActivity.findViewById(R.id.title);
        titleView.setText("排行");
        // Collapses the simple title bar to zero height, leaving only the top tab area.
        mCallerActivity.findViewById(R.id.simpletitlebar).getLayoutParams().height = 0;
        View v = mCallerActivity.findViewById(R.id.toptab);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Copies the bottom padding into the top, then sizes the tab strip as the tabs height plus
        // both paddings: tabs of 48 px with 8 px bottom padding give 8 + 48 + 8 = 64 px.
        v.setPadding(v.getPaddingLeft(), v.getPaddingBottom(), v.getPaddingRight(), v.getPaddingBottom());
        int height = mCallerActivity.findViewById(android.R.id.tabs).getLayoutParams().height
                + v.getPaddingBottom();
        params.height = v.getPaddingTop() + height;

    }

    @Override
    protected TabCreateSpec[] createTabCreateSpec() {
        // Tab order is fixed by this array, and the last tab's URI carries no requestid parameter.
        LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
        TabCreateSpec[] tabCreateSpecs = new TabCreateSpec[]{
                new TabCreateSpec("游戏", -1,
                        launchUtil.getLaunchIntent("", "miguhui://rank_game?requestid=game_rank", null, false)),
                new TabCreateSpec("音乐", -1,
                        launchUtil.getLaunchIntent("", "miguhui://rank_music?requestid=music_rank", null, false)),
                new TabCreateSpec("视频", -1,
                        launchUtil.getLaunchIntent("", "miguhui://rank_videolist?requestid=video_rank", null, false)),
                new TabCreateSpec("阅读", -1,
                        launchUtil.getLaunchIntent("", "miguhui://book_list?requestid=book_rank", null, false)),
                new TabCreateSpec("动漫", -1,
                        launchUtil.getLaunchIntent("", "miguhui://rank_cartoon", null, false))
        };
        return tabCreateSpecs;
    }
}
