/*
 * Drives the screen for picking a song list to add songs to or remove them from. getIntent builds
 * a list browser launch pointing at the user's song lists with this factory, and carries the
 * operation type, song ids and aiids as extras that onActivityCreate reads back. Tapping a list
 * row passes the selected list to SongListUtils, and the create button opens the new-list dialog.
 * The two report callbacks handle server replies: a newly created list is shown and at once
 * receives the songs, and an add or remove result is logged as event 15 before the page closes.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.music.datamodule.SongListDataResportInfo;
import cn.zendarel.music.datamodule.SongMenuData;

import java.util.Collection;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.NormalTitleBar;

/**
 * 选择歌单列表页
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class AddSongListDataFactory extends MySongListDataFactory implements
		View.OnClickListener {
	// Copied from the launch intent; songs is a comma-separated id list and is checked for
	// emptiness before any request.
	int optype ;
	String songs ;
	String aiids ;
	
	public AddSongListDataFactory(Activity caller, Collection contentUrls) {
		super(caller, contentUrls);
	}

	public static Intent getIntent(Context caller, int optype,
			String songs,String aiids) {
		
		Intent intent = ListBrowserActivity
		.getLaunchMeIntent(
				caller,
				null,
				MiguApplication.getServiceAddress(caller).getPPSBaseAddress()
						+ "?requestid=mysongmenu_v1",
				AddSongListDataFactory.class.getName(), null);
		intent.putExtra("optype", optype);
		intent.putExtra("songs", songs);
		intent.putExtra("aiids", aiids);
		IntentUtil.setLayoutID(intent, R.layout.act_mysonglist_layout);
		IntentUtil.setTitleBarClass(intent,
				NormalTitleBar.class.getName());
		return intent;
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		// Assigned before the superclass setup runs, so any use of curPageType during that call
		// sees 1.
		curPageType = 1;
		super.onActivityCreate(savedInstanceState);
		initView() ;
		
		// optype defaults to 0 when the extra is missing; songs and aiids stay null.
		optype = mCallerActivity.getIntent().getIntExtra("optype", 0) ;
		songs = mCallerActivity.getIntent().getStringExtra("songs") ;
		aiids = mCallerActivity.getIntent().getStringExtra("aiids") ;
	}

	private void initView() {
		count_songlist_view.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.textview_del:
			showCreateSongListDialog();
			break ;
		case R.id.mysonglist_root_view:
			addMusicToSongList(mSelectedSongMenu) ;
			break ;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * 将点击的歌曲添加到对应的歌单
	 * @param menuData
	 */
	private void addMusicToSongList(SongMenuData menuData){
		// A request is sent only with a non-empty songs string and a target list that has a
		// content id; otherwise a toast is shown and nothing is posted.
		if(songs!=null&&!songs.equals("")&&menuData!=null&&!TextUtils.isEmpty(menuData.contentid)){
			SongListUtils.getInstance().AddOrDelToMusicSongList(mCallerActivity, menuData, optype, songs, aiids) ;
		}else{
			ToastUtil.showCommonToast(mCallerActivity,
					"歌单id不为空", 1000);
		}
	}
	
	/* 新建歌单返回时报告*/
	public void createSongListResport(SongListDataResportInfo resportinfo){
		if(resportinfo!=null){
			// On success the dialog closes, the new list takes the server's contentid, it is
			// inserted at index 0 of the shown data, and the pending songs are added to it. If the
			// reply carried no list data, menuData stays null and addMusicToSongList takes its
			// toast branch.
			if(resportinfo.code == 0){
				dismissCreateSongListDialog() ;
				SongMenuData menuData = null ;
				if(resportinfo.innerext!=null&&resportinfo.innerext.data!=null){
					menuData = resportinfo.innerext.data;
					menuData.contentid = resportinfo.contentid ;//更新歌单Id
				}
				
				// 采集日志
				MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
				// Event 14 records list creation: target 1 with the new content id on success,
				// target 0 with no object on failure.
				builder.setEvent(14).setEventType(1)
						.setObject(resportinfo.contentid).setTarget(1);
				builder.build().report();
				
				//刷新数据显示
				refreshData(new SongMenuData[]{menuData},0);
				addMusicToSongList(menuData) ;
			}else {
				
				// 采集日志
				MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
				builder.setEvent(14).setEventType(1)
						.setTarget(0);
				builder.build().report();
				
				if (!TextUtils.isEmpty(resportinfo.errormessage)) {
					//失败
					 ToastUtil.showCommonToast(mCallerActivity,resportinfo.errormessage ,Toast.LENGTH_SHORT) ;	
				}
			}
		}
	}
	public void addMusicToSongListResport(SongListDataResportInfo resportinfo){
		if(resportinfo!=null){
			String contentId = "";
			String gcids = "";
			if(resportinfo.innerext!=null&&resportinfo.innerext.data!=null){
				contentId = resportinfo.innerext.data.contentid;
				// Builds the logged gcids. The -1 limit keeps empty fields, which are then
				// skipped; each id goes through MiguEvent.fixgcid and the trailing comma is cut.
				// Example: songs "a,,b" gives fixgcid(a) + "," + fixgcid(b).
				String[] aArray = songs.split(",", -1);
				int alen = aArray.length;
				StringBuffer buff = new StringBuffer();
				for (int j = 0; j < alen; j++) {
					if (!TextUtils.isEmpty(aArray[j])){
						buff.append(MiguEvent.fixgcid(
								"music", aArray[j])).append(",");
					}
				}
				int lastIndex =  buff.lastIndexOf(",");
				buff.replace(lastIndex, buff.length(), "");
				gcids= buff.toString();
			}
			if (resportinfo.code == 0) {
				//成功
				if(resportinfo.innerext!=null&&resportinfo.innerext.data!=null){
					if (!TextUtils.isEmpty(resportinfo.innerext.data.contentname)){
						ToastUtil.showCommonToast(mCallerActivity, "已添加到歌单：" + resportinfo.innerext.data.contentname, 1000);
					}
				}
			} else {
				// On failure the song ids in the log are cleared, but contentId keeps the value
				// read above.
				gcids= "";
				if (!TextUtils.isEmpty(resportinfo.errormessage)) {
					//失败
					 ToastUtil.showCommonToast(mCallerActivity,resportinfo.errormessage ,Toast.LENGTH_SHORT) ;	
				}
			}
			
			// 采集日志
			MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
			// Event 15 is reported and the page finishes whether the request succeeded or failed.
			builder.setEvent(15).setEventType(1)
					.setObject(gcids).setTarget(contentId);
			builder.build().report();
			
			//退出页面
			mCallerActivity.finish() ;
		}
	}
}
