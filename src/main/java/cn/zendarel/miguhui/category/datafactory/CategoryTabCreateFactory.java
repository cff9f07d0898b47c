/*
 * Builds a tab page of five category tabs, each of which opens its own category screen through a
 * custom-scheme launch URI. onActivityCreate collapses the simple title bar and resizes the top
 * tab strip around the tab row.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.BgTabCreateFactory;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.util.LaunchUtil;

/**
 * 分类标签页创建工厂
 *
 */
public class CategoryTabCreateFactory extends BgTabCreateFactory {

    protected CategoryTabCreateFactory(TabBrowserActivity activity) {
        super(activity);
    }
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
    	super.onActivityCreate(savedInstanceState);
    	// Setting the title bar height to 0 hides it without removing it from the layout.
    	mCallerActivity.findViewById(R.id.simpletitlebar).getLayoutParams().height = 0;
    	View toptab = mCallerActivity.findViewById(R.id.toptab);
    	ViewGroup.LayoutParams params = toptab.getLayoutParams();
		// The top padding is set equal to the bottom padding, so the tab row sits centered
		// vertically.
		toptab.setPadding(toptab.getPaddingLeft(), toptab.getPaddingBottom(), toptab.getPaddingRight(), toptab.getPaddingBottom());
    	// The total is the tab row's height plus both paddings. For example, a 120 px tab row with
    	// 10 px bottom padding gives a 140 px strip.
    	int height = mCallerActivity.findViewById(android.R.id.tabs).getLayoutParams().height + toptab.getPaddingBottom();
    	params.height = toptab.getPaddingTop() + height;
	}
    
    
    
	@Override
	protected TabCreateSpec[] createTabCreateSpec() {
		LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
		// The tabs appear in array order: game, music, video, reading, cartoon. Only the cartoon
		// URI carries no requestid parameter.
		return new TabCreateSpec[] {
				//游戏
				new TabCreateSpec("游戏",-1,
						launchUtil.getLaunchIntent("", "miguhui://category_game?requestid=game_sort",null,false)),
				//音乐
				new TabCreateSpec("音乐", -1, 
						launchUtil.getLaunchIntent("","miguhui://music_index?requestid=music_index_v2", null, false)),
				
				//视频
				new TabCreateSpec("视频", -1, 
						launchUtil.getLaunchIntent("", "miguhui://category_video?requestid=video_sort",null,false)),
				
				new TabCreateSpec("阅读",-1,
						launchUtil.getLaunchIntent("", "miguhui://category_book?requestid=bread_sort",null,false)),					
				//动漫
				new TabCreateSpec("动漫",-1,
						launchUtil.getLaunchIntent("", "miguhui://category_cartoon",null,false))	
				};
	}
}
