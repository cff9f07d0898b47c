/*
 * Top and bottom overlay bars for a comic reader hosted by ComicActivity. generateMenuBar inflates
 * both bars into the content view, hidden, and wires the page seek bar and the buttons. It must
 * run before the methods that use the views it finds. setProgressText sets the bar's range and
 * label, and dragging jumps to a page. The bottom buttons open settings, rotate the screen, open
 * the chapter list, go to the next chapter or toggle auto play, and each then calls displayMenu on
 * the activity. The host must be a ComicActivity, since these actions cast mActivity to it.
 */
package cn.zendarel.comic;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.comic.control.AbstractMenu;
import cn.zendarel.miguhui.R;

import com.android.comic.ComicConfig;
import com.android.comic.Move_Unit;
import com.android.comic.tools.ComicTools;

import elmero.uiframe.util.ToastUtil;

public class ComicMenu extends AbstractMenu implements View.OnClickListener {
	private LinearLayout topMenu;
	private LinearLayout bottomMenu;
	private LinearLayout layout_setting;
	private LinearLayout mmep_rotate_layout;
	private LinearLayout mmep_contentslist_layout;
	private LinearLayout mmep_next_chapter;
	private LinearLayout mmep_autoplay_layout;
	private ImageView iv_mmep_autoplay;
	private TextView jumppage;
	private TextView totalpage;
	private SeekBar seekBar_vertical;  //翻页条
	private ImageButton back;
	private TextView mtitleName;
	private int total;
	
	
	public ComicMenu(Activity activity){
		super(activity);
		// The bars are added to the view with id contentview, so the activity's layout must
		// already be set when the menu is built.
		mContentView = (RelativeLayout) activity
				.findViewById(R.id.contentview);
	}
	
	@Override
	public void generateMenuBar() {
		
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		topMenu = (LinearLayout) inflater.inflate(R.layout.cartoon_top_menu,
				null);
		LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Both bars are anchored to the top and bottom edges of the same RelativeLayout and stay
		// hidden until showMenuBar.
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mContentView.addView(topMenu, param);
		topMenu.setVisibility(View.GONE);
		seekBar_vertical=(SeekBar)topMenu.findViewById(R.id.seekBar_vertical);
		seekBar_vertical.setOnSeekBarChangeListener(seekBarChangeListener);
		jumppage=(TextView)topMenu.findViewById(R.id.jumppage);
		totalpage=(TextView)topMenu.findViewById(R.id.totalpage);
		back=(ImageButton)topMenu.findViewById(R.id.back);
		mtitleName=(TextView)topMenu.findViewById(R.id.mtitlename);
		back.setOnClickListener(this);
		
		bottomMenu = (LinearLayout) inflater.inflate(
				R.layout.cartoon_bottom_menu, null);
		LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mContentView.addView(bottomMenu, params2);
		bottomMenu.setVisibility(View.GONE);
		
		layout_setting = (LinearLayout) bottomMenu
				.findViewById(R.id.mmep_setting_layout);
		layout_setting.setOnClickListener(this);
		mmep_rotate_layout=(LinearLayout)bottomMenu
				.findViewById(R.id.mmep_rotate_layout);
		mmep_rotate_layout.setOnClickListener(this);
		
		mmep_contentslist_layout=(LinearLayout) bottomMenu
				.findViewById(R.id.mmep_contentslist_layout);
		mmep_contentslist_layout.setOnClickListener(this);
		//下一章节
		mmep_next_chapter=(LinearLayout)bottomMenu.findViewById(R.id.mmep_next_chapter);
		mmep_next_chapter.setOnClickListener(this);
		
		mmep_autoplay_layout=(LinearLayout)bottomMenu.findViewById(R.id.mmep_autoplay_layout);
		mmep_autoplay_layout.setOnClickListener(this);
		iv_mmep_autoplay = (ImageView)bottomMenu.findViewById(R.id.iv_mmep_autoplay);
	}
	
	//设置标题名称
	public void setMenuTitle(String title){
		mtitleName.setText(title);
	}
	
	/**
	 * With 10 pages on page 3, the bar's max becomes 9, its progress becomes 2 and the label reads
	 * "3/10页". total is kept for the label updates made while dragging.
	 */
	public void setProgressText(int total, int currentPage) {
		seekBar_vertical.setMax(total- 1);  //页面索引从1开始，总量索引0开始，所以要减少1
		seekBar_vertical.setProgress(currentPage-1);
		this.total=total;
		totalpage.setText(currentPage+"/"+total + "页");
	}
	
	
	public void initShowRotate(){
		// The rotate button is offered only when ComicConfig reports original mode.
		if(!ComicConfig.isOriginal()){
			mmep_rotate_layout.setVisibility(View.GONE);
		}else{
			mmep_rotate_layout.setVisibility(View.VISIBLE);
		}
	}

	public void initShowAuto(){
		// The icon shows the action the button will take: the play image while stopped, the pause
		// image while playing.
		if(!ComicConfig.isAutoPlaying()){
			iv_mmep_autoplay.setBackgroundResource(R.drawable.cartoon_autoplay);
			
		}else{
			iv_mmep_autoplay.setBackgroundResource(R.drawable.cartoon_autopause);
		}
	}
	
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Turns the zero-based progress back into a page number for the label. The page itself
			// changes only when the drag ends.
			int current=seekBar_vertical.getProgress()+1;
			seekBar_vertical.setProgress(progress);
			totalpage.setText(current+"/"+total + "页");
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress 4, for example, opens page 5, matching the one-based pages used in
			// setProgressText.
			int index=seekBar.getProgress()+1;     
			ComicActivity comic = (ComicActivity)mActivity;
			comic.jumpTo(index);
			
		}


	};

	@Override
	public void showMenuBar() 
	{
		topMenu.setVisibility(View.VISIBLE);
		bottomMenu.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideMenuBar()
	{
		topMenu.setVisibility(View.GONE);
		bottomMenu.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		// The settings screen receives the activity's current horizontal flag.
		if (v == layout_setting) {
			ComicSettingActivity.launch(mActivity,((ComicActivity)mActivity).getIsHorizontal());
			ComicActivity comicacivity = (ComicActivity) mActivity;
			comicacivity.displayMenu();
		}
		
		if(v == mmep_rotate_layout){
			// Switches to the opposite of the current orientation, records it in ComicConfig and
			// sets Move_Unit.scale to -2, before ComicTools.displaySize runs for the new layout.
			if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Move_Unit.scale = -2;
			ComicConfig.setLandscape(true);
		} else {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Move_Unit.scale = -2;
			ComicConfig.setLandscape(false);
		}
		ComicTools.displaySize(mActivity);
		ComicActivity comicacivity = (ComicActivity) mActivity;
		comicacivity.displayMenu();
		}
		if (v==mmep_contentslist_layout) {// 章节目录
			ComicActivity comicacivity = (ComicActivity)mActivity;
			comicacivity.toChaptersActivity();
			comicacivity.displayMenu();
		}
		
		if(v==mmep_next_chapter){//下一章节
			ComicActivity comicacivity = (ComicActivity)mActivity;
			comicacivity.nextChapter();
			comicacivity.displayMenu();
		}
		
		if (v==mmep_autoplay_layout) {
			// Flips the stored auto-play flag and the activity's playback together, then updates
			// the icon to match initShowAuto and shows a toast.
			if (ComicConfig.isAutoPlaying()) {
				ComicConfig.setAutoPlaying(false);
				((ComicActivity)mActivity).setAutoPlay(false);
				iv_mmep_autoplay.setBackgroundResource(R.drawable.cartoon_autoplay);
				ToastUtil.showCommonToast(mActivity, "自动播放已停止。", Toast.LENGTH_SHORT);
			} else {
				ComicConfig.setAutoPlaying(true);
				((ComicActivity)mActivity).setAutoPlay(true);
				iv_mmep_autoplay.setBackgroundResource(R.drawable.cartoon_autopause);
				ToastUtil.showCommonToast(mActivity, "自动播放已启动，可在设置页面调整翻页间隔自动播放时间", Toast.LENGTH_SHORT);
			}
			((ComicActivity)mActivity).displayMenu();
		}
		// Back closes the host activity directly, without calling displayMenu.
		if(v==back){//点击返回
			((ComicActivity)mActivity).finish();
		}
	}
}
