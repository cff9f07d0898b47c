/*
 * Backs the screen for choosing a song-list cover. readItems turns the server's picture array into
 * a spacer plus one SongMenuCoverItem, whose selection callback stores the chosen picture and
 * enables the custom title bar's save button. Save reads the song list currently held by
 * SongListUtils, keeps its id, name and description, and posts them with the chosen picture's id
 * and URL. The reply arrives through RespondEditSongMenu; the factory passes itself to
 * SongListUtils in the constructor and removes itself in onActivityDestroy.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.music.datamodule.PicData;
import cn.zendarel.music.datamodule.SongListDataResportInfo;
import cn.zendarel.music.datamodule.SongMenuData;
import cn.zendarel.music.inter.SongListResportInterFace;
import cn.zendarel.music.itemdata.SongMenuCoverItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.NormalTitleBar;

public class EditSongMenuCoverDataFactory  extends AbstractJsonListDataFactory implements View.OnClickListener,SongListResportInterFace{
	
	/**
	 * mPicSelected stays null until a cover is picked, and mSongMenuCover exists only after
	 * readItems found at least one picture.
	 */
	private NormalTitleBar mNormalTitlebar ;
	private TextView mTextSave;
	private PicData mPicSelected;
	private SongMenuCoverItem mSongMenuCover;
	public EditSongMenuCoverDataFactory(Activity caller,
			Collection contentUrls) {
		super(caller, contentUrls);
		// Passes this factory to SongListUtils; onActivityDestroy later removes it with
		// removeSongListResportInterface.
		SongListUtils.getInstance(this);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		initialView();
	}
	
	/**
	 * Enables or disables save and switches between the two text colours; before initialView sets
	 * mTextSave, the call does nothing.
	 */
	private void setSaveEnable(boolean enable) {
		if (mTextSave != null) {
			if (enable) {
				mTextSave.setEnabled(true);
				mTextSave.setTextColor(Color.parseColor("#ff4a8c"));
			} else {
				mTextSave.setEnabled(false);
				mTextSave.setTextColor(Color.parseColor("#999999"));
			}
		}
	}
	
	/**
	 * 初始化顶部标题区
	 * 
	 */
	private void initialView() {
		// Inflated without a parent and handed to NormalTitleBar, which the activity then installs
		// as its title bar. The casts assume the caller is both a ListBrowserActivity whose list
		// is a ListView and a TitleBarActivity.
		ViewGroup parent = (ViewGroup) LayoutInflater.from(mCallerActivity).inflate(R.layout.songmenu_edit_title_layout, null);

		View backIcon = parent.findViewById(R.id.backicon);
		backIcon.setOnClickListener(this);
		mTextSave = (TextView) parent.findViewById(R.id.textview_title_save);
		mTextSave.setOnClickListener(this);
		
		ListView listview = (ListView)((ListBrowserActivity)mCallerActivity).getAbsListView();
		listview.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
		
		mNormalTitlebar = new NormalTitleBar(mCallerActivity,parent);
		((TitleBarActivity)mCallerActivity).setTitleBar(mNormalTitlebar) ;
		// Save starts disabled; in this class only a non-null cover selection enables it, and
		// nothing disables it again.
		setSaveEnable(false);
	}
	
	@Override
	public void onActivityDestroy(){
		super.onActivityDestroy();
		SongListUtils.getInstance().removeSongListResportInterface(this);
	}
	
	/**********************************************数据回调接口************************************************/
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		ArrayList<AbstractListItemData> itemList = new ArrayList<AbstractListItemData>();
		
		/*歌单封面数据结构*/
		PicDataContainer container = new PicDataContainer();
		// A null reader or any parse exception leaves no container, so an empty item list is
		// returned instead of an error.
		if(reader != null ) {
			try {
				reader.readObject(container);
			} catch(Exception e) {
				container = null;
			}
		}
		// Items are added only when at least one picture arrived: a SpaceItem first, then one
		// cover item holding all the pictures.
		if(container!=null&&container.pics!=null&&container.pics.length>0){
			
			itemList.add(new SpaceItem(mCallerActivity, null, 10, false));
			
			mSongMenuCover = new SongMenuCoverItem(mCallerActivity,container.pics);
			mSongMenuCover.setOnCoverSelectListener(new SongMenuCoverItem.onCoverSelectListener() {
				
				@Override
				public void onCoverSelect(PicData picData, int position) {
					mPicSelected = picData;
					if(mPicSelected != null ){
						setSaveEnable(true);
					}
				}
			});
			itemList.add(mSongMenuCover);
		}
		
		return itemList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backicon:
			mCallerActivity.finish();
			break;
			
		case R.id.textview_title_save:
			String contentID = "";
			String contentName = "";
			String description = "";
			String picId = "";
			String picUrl = "";
			// Fields left unset stay empty strings: with no current song list the id, name and
			// description are sent empty, and with no selection picId and picUrl are empty.
			SongMenuData songMenuData = SongListUtils.getInstance().getSongMenuData();
			if(songMenuData != null){
				contentID = songMenuData.contentid;
				contentName = songMenuData.contentname;
				description = songMenuData.description;
			}
			
			if (mSongMenuCover!=null && mPicSelected != null) {
				// picid is converted to its decimal string form for the request.
				picId = String.valueOf(mPicSelected.picid);
				picUrl = mPicSelected.picurl;
			}
			SongListUtils.getInstance().postEditSongmenuInfo(mCallerActivity,contentID,contentName, description,picId,picUrl);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The interface's other callbacks are not used on this screen and do nothing.
	 */
	@Override
	public void createSongListResport(
			SongListDataResportInfo songListDataResportInfo) {
	}

	@Override
	public void delUserSongListResport(SongListDataResportInfo resportinfo) {
	}

	@Override
	public void addMusicToSongListResport(
			SongListDataResportInfo songListDataResportInfo) {
	}

	@Override
	public void RespondEditSongMenu(SongListDataResportInfo resportinfo) {
		if(resportinfo != null ){
			// Code 0 closes the screen; any other code keeps it open with a failure toast.
			if(resportinfo.code == 0){
				mCallerActivity.finish();
			}else{
				ToastUtil.showCommonToast(mCallerActivity, "保存失败",
						Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Target object for reader.readObject; after parsing, pics holds the cover choices or stays
	 * null.
	 */
	class PicDataContainer {
		public PicData[] pics;
	}
}
