/*
 * Runs the screen that renames a song menu, built like the description screen but with a short
 * single edit item and stricter checks. Typing updates mCurrentText and toggles the save button.
 * Save reads id, description and logo from the shared SongListUtils song-menu data, validates the
 * typed name, then posts all four values. RespondEditSongMenu closes the screen or shows the
 * returned error, and the soft-keyboard callback hides or restores the player's floating window.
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

public class EditSongMenuNameFactory extends AbstractMemListDataFactory implements View.OnClickListener,
		SongListResportInterFace,SoftKeyboardUtils.Listener {

	private NormalTitleBar mNormalTitlebar;

	private SongMenuContentEditItem mEditItem;
	
	private TextView mTextSave;
	
	/**
	 * Last non-empty name typed, sent as contentName on save; null until the first non-empty edit.
	 */
	private String mCurrentText;

	public EditSongMenuNameFactory(Activity context, Collection otherparams) {
		super(context, otherparams);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {

		super.onActivityCreate(savedInstanceState);
		// Paired with removeSongListResportInterface in onActivityDestroy, so this factory is
		// attached to SongListUtils only while the activity lives.
		SongListUtils.getInstance(this);
		initialView();
		// Keyboard changes arrive in onSoftKeyboardShown for as long as this activity runs.
		SoftKeyboardUtils.assistActivity(mCallerActivity, this);
	}

	/**
	 * Pink when save is allowed, grey when not; does nothing if initialView has not yet found
	 * mTextSave.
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

	/**
	 * Casts the caller to ListBrowserActivity and TitleBarActivity; a host that is not both fails
	 * with ClassCastException.
	 */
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

		// The third argument is 1 here and 2 on the description screen; the song-menu data passed
		// in may be null.
		mEditItem = new SongMenuContentEditItem(mCallerActivity, SongListUtils
				.getInstance().getSongMenuData(), 1);
		// A 32 dp field capped at 20 characters, against 72 dp and 1000 characters for the
		// description.
		int height = Utils.dip2px(mCallerActivity, 32);
		mEditItem.setEditHeight(height);
		mEditItem.setMaxCount(20);
		mEditItem.setOnEditContentListener(new SongMenuContentEditItem.onEditContentListener() {
			@Override
			public void onEditContent(String content) {
				// Empty text disables save but does not clear mCurrentText, which keeps the last
				// non-empty name.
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
	 * Code 0 finishes the activity; any other code shows info.errormessage in a short toast, and a
	 * null info does nothing.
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
				// Empty-string defaults mean a missing song menu still posts, with empty id,
				// description and logo.
				String contentId = "";
				String contentName = "";
				String description = "";
				String logoUrl="";
				SongMenuData songmenu = SongListUtils.getInstance()
						.getSongMenuData();
				if (songmenu != null) {
					contentId = songmenu.contentid;
					description = songmenu.description;
					logoUrl = songmenu.logourl;
				}
				// Checks in order: empty name, then any @ or # character, then network, each
				// returning with a toast before posting. For example "My#List" is stopped at the
				// second check with a long toast, while "My List" goes on to the network check. A
				// null mEditItem skips all three and posts an empty name.
				if (mEditItem != null) {
					contentName = mCurrentText;
					if (TextUtils.isEmpty(contentName)) {
						ToastUtil.showCommonToast(mCallerActivity, "歌单名称不能为空",Toast.LENGTH_SHORT);
						return;
					}else if(contentName.contains("@") || contentName.contains("#")){
						ToastUtil.showCommonToast(mCallerActivity, "歌单标题支持汉字、字母、数字、字符，不支持@、#字符",Toast.LENGTH_LONG);
						return;
					}
					if(!NetworkManager.isNetworkAvailable(mCallerActivity.getApplicationContext())){
						ToastUtil.showCommonToast(mCallerActivity.getApplicationContext(),"没有检测到网络，请稍后再试！",Gravity.CENTER);
						return;
					}
				}
				// Keeps the stored description and logo and replaces only the name; the fifth
				// argument is always empty here.
				SongListUtils.getInstance().postEditSongmenuInfo(mCallerActivity, contentId, contentName, description,"",logoUrl);
			}
			break;
		}

	}

	/**
	 * Returns a fresh empty list on every call.
	 */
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
