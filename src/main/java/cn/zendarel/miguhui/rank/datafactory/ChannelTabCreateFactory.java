package cn.zendarel.miguhui.rank.datafactory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.PrimaryTabCreateFactory;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.ScrollTabPagerWidget;
import elmero.util.AspLog;

/**
 * 顶部导航TAB的实现
 */
@Deprecated
public class ChannelTabCreateFactory extends PrimaryTabCreateFactory
{
    protected static final String TAG = "ChannelTabCreateFactory";
    /**
     * One colour per array slot; the tab at position pos uses slot pos - 1, so position 3 uses
     * slot 2 and position 0 has no slot.
     */
    private final int[] CHANNEL_INDICATOR_COLOR = { R.color.channel_home_selected, R.color.channel_rank_selected,
            R.color.channel_video_selected, R.color.channel_music_selected, R.color.channel_book_selected, R.color.channel_cartoon_comic_selected,
            R.color.channel_game_selected };

    protected ChannelTabCreateFactory(TabBrowserActivity callerActivity)
    {
        super(callerActivity);
        // Writes the layout resource into the caller activity's intent through IntentUtil while
        // the factory is being built.
        IntentUtil.setLayoutID(mCallerActivity.getIntent(), R.layout.channel_toptab_activity);

    }

    @Override
    protected TabCreateSpec[] createTabCreateSpec()
    {
        LaunchUtil launch = new LaunchUtil(mCallerActivity);
        // The order here fixes each tab's position, which the colour lookups and the position 1
        // check depend on.
        return new TabCreateSpec[] {
                new TabCreateSpec(mCallerActivity.getString(R.string.nav_home), R.drawable.nav_home,
                        null),
                new TabCreateSpec(mCallerActivity.getString(R.string.nav_rank), R.drawable.nav_rank,
                        launch.getLaunchIntent("", "miguhui://rank?requestid=ranklist_v2", null, false)),
                new TabCreateSpec(mCallerActivity.getString(R.string.nav_video), R.drawable.nav_video,
                        launch.getLaunchIntent("", "miguhui://videoindex?requestid=video_index_v2", null, false)),
                new TabCreateSpec(mCallerActivity.getString(R.string.nav_music), R.drawable.nav_music,
                        launch.getLaunchIntent("", "miguhui://musicindex?requestid=music_index_v2", null, false)),
                new TabCreateSpec(mCallerActivity.getString(R.string.nav_book), R.drawable.nav_book,
                        launch.getLaunchIntent("", "miguhui://bookindex?requestid=book_index_v2", null, false)),
                new TabCreateSpec(mCallerActivity.getString(R.string.nav_comic), R.drawable.nav_comic,
                        launch.getLaunchIntent("", "miguhui://cartoonindex?requestid=cartoon_index_v2", null, false)),
                new TabCreateSpec(mCallerActivity.getString(R.string.nav_game), R.drawable.nav_game,
                        launch.getLaunchIntent("", "miguhui://gameindex?requestid=game_index_v2", null, false))

        };
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);

        final TabHost host = (TabHost) mCallerActivity.findViewById(android.R.id.tabhost);
        final ScrollTabPagerWidget tab = (ScrollTabPagerWidget) mCallerActivity.findViewById(android.R.id.tabs);
        // Without both the tab host and the scrolling tab widget, no listener is installed.
        if (host != null && tab != null)
        {
            host.setOnTabChangedListener(new TabHost.OnTabChangeListener()
            {

                @Override
                public void onTabChanged(String tabId)
                {
                    AspLog.d(TAG, "tabId=" + tabId);
                    int pos = host.getCurrentTab();
                    AspLog.d(TAG, "pos=" + pos);
                    // Switching to position 1 finishes the activity instead of recolouring the
                    // tabs.
                    if (pos == 1)
                    {
                        mCallerActivity.finish();
                    }
                    else
                    {
                        int childCount = tab.getChildCount();
                        // Walks every tab view: the selected one, unless it is position 0, gets
                        // its colour slot and the selected background; all others get the
                        // indicator hidden and the plain background, so selecting position 0
                        // clears every tab.
                        for (int i = 0; i < childCount; i++)
                        {
                            final View v = tab.getChildAt(i);
                            if (v != null)
                            {
                                final View container = v.findViewById(R.id.nav_container);
                                if (container != null)
                                {
                                    final View indicator = container.findViewById(R.id.indicator);
                                    if (i == pos && pos > 0)
                                    {
                                        indicator.setBackgroundResource(CHANNEL_INDICATOR_COLOR[pos - 1]);
                                        indicator.setVisibility(View.VISIBLE);
                                        container.setBackgroundResource(R.color.channel_select_color);
                                    }
                                    else
                                    {
                                        indicator.setVisibility(View.GONE);
                                        container.setBackgroundResource(R.color.channel_bg_color);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityPostCreate(Bundle savedInstanceState)
    {
        super.onActivityPostCreate(savedInstanceState);
        final TabHost host = (TabHost) mCallerActivity.findViewById(android.R.id.tabhost);
        final ScrollTabPagerWidget tab = (ScrollTabPagerWidget) mCallerActivity.findViewById(android.R.id.tabs);
        if (host != null && tab != null)
        {
            int pos = host.getCurrentTab();
            // The bounds check keeps pos - 1 inside the colour array: positions 1 to 7 map to
            // slots 0 to 6.
            if (pos > 0 && pos <= CHANNEL_INDICATOR_COLOR.length)
            {
                final View v = tab.getChildAt(pos);
                if (v != null)
                {
                    final View container = v.findViewById(R.id.nav_container);
                    if (container != null)
                    {
                        final View indicator = container.findViewById(R.id.indicator);

                        indicator.setBackgroundResource(CHANNEL_INDICATOR_COLOR[pos - 1]);
                        indicator.setVisibility(View.VISIBLE);
                        container.setBackgroundResource(R.color.channel_select_color);
                    }
                }
            }
        }

    }

    @Override
    protected View createIndicatorView(TabCreateSpec spec, int index)
    {
        View view = mCallerActivity.getLayoutInflater().inflate(R.layout.channel_topbar_tab, null);
        ImageView image = (ImageView) view.findViewById(R.id.nav_icon);
        TextView text = (TextView) view.findViewById(R.id.nav_title);

        // Any exception while setting the icon or label is swallowed, so the inflated view is
        // returned even if only part of it was filled.
        try
        {
            image.setImageResource(spec.mTabIconRes);
            image.setVisibility(View.VISIBLE);
            // The literal tab name wins; the name resource is used only when that string is null
            // or empty.
            if (TextUtils.isEmpty(spec.mTabName))
            {
                text.setText(spec.mTabNameRes);
            }
            else
            {
                text.setText(spec.mTabName);
            }
            text.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {

        }
        return view;
    }

}
