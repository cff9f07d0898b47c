/*
 * Runs the screen that edits a song menu's description: a custom title bar with back and save, and
 * one edit item whose text is tracked as the user types. On save, the id, name and logo come from
 * the shared SongListUtils song-menu data and are posted together with the typed description. The
 * result returns through RespondEditSongMenu, which closes the screen on success or shows an
 * error. The soft-keyboard listener hides the player's floating window while the keyboard is open.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.util.SoftKeyboardUtils;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.SongListDataResportInfo;
import cn.zendarel.music.datamodule.SongMenuData;
import cn.zendarel.music.inter.SongListResportInterFace;
import cn.zendarel.music.itemdata.SongMenuContentEditItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.NormalTitleBar;
import elmero.util.NetworkManager;

public class EditSongMenuDescriptionDataFactory extends AbstractMemListDataFactory implements View.OnClickListener,
		SongListResportInterFace,SoftKeyboardUtils.Listener {

	private NormalTitleBar mNormalTitlebar;

	private SongMenuContentEditItem mEditItem;
	
	private TextView mTextSave;
	
	/**
	 * Last non-empty text reported by the edit item and the value save sends as the description;
	 * null until the user first types.
	 */
	private String mCurrentText;

	public EditSongMenuDescriptionDataFactory(Activity context, Collection otherparams) {
		super(context, otherparams);

	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {

		super.onActivityCreate(savedInstanceState);
		// Passes this factory to the SongListUtils singleton; onActivityDestroy takes it off again
		// through removeSongListResportInterface.
		SongListUtils.getInstance(this);
		// initialView casts the caller to both ListBrowserActivity and TitleBarActivity, so the
		// host activity must be both.
		initialView();
		SoftKeyboardUtils.assistActivity(mCallerActivity, this);
	}

	/**
	 * Pink text when enabled, grey when disabled; a call made before initialView sets mTextSave
	 * does nothing.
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
	
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		SongListUtils.getInstance().removeSongListResportInterface(this);
	}

	private void initialView() {
		ViewGroup topView = (ViewGroup) LayoutInflater.from(mCallerActivity).inflate(
				R.layout.songmenu_edit_title_layout, null);
		View backIcon = topView.findViewById(R.id.backicon);
		backIcon.setOnClickListener(this);

		mTextSave = (TextView) topView
				.findViewById(R.id.textview_title_save);

		mTextSave.setOnClickListener(this);
		ListView listview = (ListView) ((ListBrowserActivity) mCallerActivity).getAbsListView();
		listview.setBackgroundColor(mCallerActivity.getResources()
				.getColor(R.color.migu_bg_new));

		mNormalTitlebar = new NormalTitleBar(mCallerActivity, topView);
		((TitleBarActivity) mCallerActivity).setTitleBar(mNormalTitlebar);
	}

	@Override
	public List<AbstractListItemData> readItems() {

		List<AbstractListItemData> result = new ArrayList<AbstractListItemData>();

		result.add(new SpaceItem(mCallerActivity, null, 10, false));

		// The song-menu data may be null here; the third argument is 2 on this screen and 1 on the
		// name screen.
		mEditItem = new SongMenuContentEditItem(mCallerActivity, SongListUtils
				.getInstance().getSongMenuData(), 2);
		// 72 dp tall with a 1000-character cap, against 32 dp and 20 characters on the name
		// screen.
		int height = Utils.dip2px(mCallerActivity, 72);
		mEditItem.setEditHeight(height);
		mEditItem.setMaxCount(1000);
		mEditItem.setOnEditContentListener(new SongMenuContentEditItem.onEditContentListener() {
			
			@Override
			public void onEditContent(String content) {
				// Save is enabled only while the field is non-empty; clearing it disables save but
				// leaves mCurrentText at its last non-empty value.
				if(!TextUtils.isEmpty(content)){
					mCurrentText = content;
					setSaveEnable(true);
				}else{
					setSaveEnable(false);
				}
			}
		});
		result.add(mEditItem);
		return result;
	}

	@Override
	public void createSongListResport(SongListDataResportInfo info) {

	}

	@Override
	public void delUserSongListResport(SongListDataResportInfo info) {

	}

	@Override
	public void addMusicToSongListResport(SongListDataResportInfo info) {

	}

	/**
	 * Result of the post made in onClick: code 0 closes the screen, any other code shows
	 * info.errormessage in a short toast, and a null info is ignored.
	 */
	@Override
	public void RespondEditSongMenu(SongListDataResportInfo info) {
		if (info != null) {
			if (info.code == 0) {
				mCallerActivity.finish();
			} else {
				ToastUtil.showCommonToast(mCallerActivity, info.errormessage,Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backicon:
			mCallerActivity.finish();
			break;
		case R.id.textview_title_save:
			{
				// Defaults are empty strings, so with no song menu the post still goes out with
				// empty id, name and logo.
				String contentId = "";
				String contentName = "";
				String description = "";
				String logoUrl="";
				SongMenuData songmenu = SongListUtils.getInstance()
						.getSongMenuData();
				if (songmenu != null) {
					contentId = songmenu.contentid;
					contentName = songmenu.contentname;
					logoUrl = songmenu.logourl;
				}
				// Checks run in order, empty description first and then network, and either one
				// returns before posting. With a null mEditItem both are skipped and an empty
				// description is posted.
				if (mEditItem != null) {
					description = mCurrentText;
					if (TextUtils.isEmpty(description)) {
						ToastUtil.showCommonToast(mCallerActivity, "歌单描述不能为空",Toast.LENGTH_SHORT);
						return;
					}
					if(!NetworkManager.isNetworkAvailable(mCallerActivity.getApplicationContext())){
						ToastUtil.showCommonToast(mCallerActivity.getApplicationContext(),"没有检测到网络，请稍后再试！",Gravity.CENTER);
						return;
					}
				}
				// Keeps the stored name and logo and replaces only the description; the fifth
				// argument is always an empty string here.
				SongListUtils.getInstance().postEditSongmenuInfo(mCallerActivity, contentId, contentName, description,"",logoUrl);
			}
			break;
		}

	}

	public static class MyListItemCreator extends AbstractListItemCreator {

		public MyListItemCreator(Activity caller) {
			super(caller);
		}

		@Override
		public Collection createListItems() {
			return new ArrayList();
		}
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	@Override
	public void onSoftKeyboardShown(boolean isShowing) {
		if(isShowing){
			PlayLogic.getInstance(mCallerActivity).clearFloatWindonView();
		}else{
			PlayLogic.getInstance(mCallerActivity).showFloatWindonView();
		}
		
	}
}
