/*
 * Shows one song sheet card with cover, owner avatar, owner nickname, title and slogan, and
 * handles taps on its play button and container. For another user's sheet, or when no one is
 * logged in, the constructor registers for and requests the owner's profile by passid. When a
 * matching profile arrives, onGetSuccess copies the avatar and nickname into the SongMenuData on
 * the UI thread and asks the activity to redraw this item. For the logged-in user's own sheets,
 * updateView takes the avatar and nickname from the current token info instead.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.miguhui.util.UserInfoHelper;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.SongMenuData;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class MusicSongSheetGeneralListItemData extends AbstractListItemData
		implements View.OnClickListener, UserInfoHelper.OnGetUserInfoListener  {

	private Activity mActivity;
	private SongMenuData mInfo;
	private IViewDrawableLoader mViewLoader;
	private IViewDrawableLoader mAvaterLoader;
	private AccidentProofClick mAccident;

	public MusicSongSheetGeneralListItemData(Activity _activity,
			SongMenuData info, IViewDrawableLoader _viewLoader,
			IViewDrawableLoader _avaterLoader) {
		this.mActivity = _activity;
		this.mInfo = info;
		this.mViewLoader = _viewLoader;
		mAvaterLoader = _avaterLoader;
		mAccident = new AccidentProofClick();
		// Needs a non-empty passid. The lookup is skipped only for the user's own sheet while
		// logged in, because updateView reads those values from token info.
		if(mInfo != null && !TextUtils.isEmpty(mInfo.passid) && (!mInfo.ismine || !MiguApplication.getTokenInfo(mActivity).isLogged())) {
			UserInfoHelper.getInstance(mActivity).registerOnGetUserInfoListener(this);
			UserInfoHelper.getInstance(mActivity).getUserInfo(mInfo.passid);
		}
	}

	@Override
	public View getView(int index, ViewGroup parent) {
		View songmenu_list_item = mActivity.getLayoutInflater().inflate(
				R.layout.migu_songsheet_list_item, null);
		updateView(songmenu_list_item, index, parent);
		return songmenu_list_item;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// If either is null, the view stays as inflated with no listeners attached.
		if (mInfo == null || view == null) {
			return;
		}
		view.setSelected(false);
		view.setOnClickListener(this);
		view.setOnTouchListener(mAccident);
		view.findViewById(R.id.play).setOnClickListener(this);
		
		String userlogo = mInfo.userlogo;
		String nickname = mInfo.nickname;
		// For the user's own sheet while logged in, the token info's logo and nickname replace the
		// stored ones.
		if(mInfo.ismine && MiguApplication.getTokenInfo(mActivity).isLogged()) {
			userlogo = MiguApplication.getTokenInfo(mActivity).logourl;
			nickname = MiguApplication.getTokenInfo(mActivity).nickname;
		}

		Utils.displayNetworkImage((ImageView) view.findViewById(R.id.img),
				mViewLoader, R.drawable.img_default, mInfo.logourl, null);
		Utils.displayNetworkImage(
				(ImageView) view.findViewById(R.id.icon_avater), mAvaterLoader,
				R.drawable.musicplaylist_default_head, userlogo, null);

		((TextView) view.findViewById(R.id.name)).setText(mInfo.contentname);
		TextView tv_author = ((TextView) view.findViewById(R.id.author));
		// An empty nickname clears the text, so no name remains from an earlier bind of the view.
		if(!TextUtils.isEmpty(nickname))tv_author.setText(nickname);
		else tv_author.setText("");

		((TextView) view.findViewById(R.id.slogan)).setText(mInfo.slogan);// 描述
	}

	@Override
	public void onClick(View v) {
		// The two id checks are independent; a view matching neither id does nothing.
		if (v.getId() == R.id.play) {
			SongListUtils instance = SongListUtils.getInstance();
			instance.getSongMenuMusicList(mActivity, mInfo.url);
		}
		// Compares against the clicked view's id; updateView attaches this listener to the row
		// view and to the play button.
		if (v.getId() == R.id.songmenu_contianer) {
			if (mInfo != null) {
				LaunchUtil launch = new LaunchUtil(mActivity);
				Bundle bundle = new Bundle();
				IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
				launch.launchBrowser(mInfo.contentname, mInfo.url, bundle,
						false);
			}
		}
	}

	@Override
	public void onGetSuccess(final UserInfoHelper.UserInfo info) {
		// The passid comparison ignores case, and a profile for another owner is ignored. The
		// activity must be a ListBrowserActivity so the item can be redrawn.
		if(mInfo != null && info != null && mInfo.passid != null && mInfo.passid.equalsIgnoreCase(info.passid) && mActivity instanceof ListBrowserActivity) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Unregistering happens only after a match, so profiles for other passids
					// leave the listener in place for later results.
					UserInfoHelper.getInstance(mActivity).removeOnGetUserInfoListener(
							MusicSongSheetGeneralListItemData.this);
					
					// Empty fields in the profile keep the existing values instead of overwriting
					// them.
					if(!TextUtils.isEmpty(info.headimageurl))mInfo.userlogo = info.headimageurl;
					if(!TextUtils.isEmpty(info.nickname))mInfo.nickname = info.nickname;
					((ListBrowserActivity) mActivity)
							.notifyDataChanged(MusicSongSheetGeneralListItemData.this);
				}
			});
		}
		
	}

	@Override
	public void onGetFailure() {
		// The item stops listening and keeps its stored avatar and nickname.
		UserInfoHelper.getInstance(mActivity).removeOnGetUserInfoListener(this);
	}

}
