/*
 * Renders one entry of the user's own song sheet list with cover, name, song count and a checkbox
 * for multi-select. Outside multi-select, a click marks the sheet as selected in
 * MySongListDataFactory, tags the view with the sheet's contentid and forwards the click to the
 * listener given at construction. In multi-select, a click toggles mExpanded, reports it through
 * getDelData and redraws the row. It implements the SongListUtils matcher, so an edited sheet with
 * the same contentid replaces the stored data with a copy.
 */
package cn.zendarel.music.itemdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datafactory.MySongListDataFactory;
import cn.zendarel.music.datamodule.SongMenuData;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;

/**
 * 我的歌单列表项
 * 
 */
public class MySongListItemData extends AbstractListItemData implements
		View.OnClickListener ,SongListUtils.EditSongMenuDataMatcher {

	SongMenuData mSongMenuData;
	Context mContext;

	IViewDrawableLoader vdl;
	/**
	 * Must be a MySongListDataFactory by the time setAllCheck or a click uses it, since both cast
	 * to that type.
	 */
	AbstractJsonListDataFactory ower;
	private boolean mExpanded = false;// 是否选中,默认不选中.
	private boolean isCheckBoxVisisble = false;
	View.OnClickListener onClickListener;

	public MySongListItemData(Context context, SongMenuData songmenu,
			IViewDrawableLoader vdl,
			View.OnClickListener onClickListener_) {
		this.mContext = context;
		this.mSongMenuData = songmenu;
		this.vdl = vdl;
		this.onClickListener = onClickListener_;
	}

	@Override
	public View getView(int index, ViewGroup parent) {
		View music_item_ll = LayoutInflater.from(mContext).inflate(
				R.layout.act_mysonglist_item_layout, null);
		updateView(music_item_ll, index, parent);
		return music_item_ll;
	}

	public void setDataFactory(AbstractJsonListDataFactory ower) {
		this.ower = ower;
	}

	/**
	 * 设置是否可以多选.
	 */
	public void setCheckBoxVisible(boolean flag) {
		this.isCheckBoxVisisble = flag;

	}

	/**
	 * 选中或者全不选中数据;
	 */
	public void setAllCheck(boolean flag_) {
		// Requires setDataFactory to have been called with a MySongListDataFactory first. The
		// factory learns the new state, but the list is not redrawn here.
		this.mExpanded = flag_;
		((MySongListDataFactory) ower).getDelData(this, mSongMenuData,
				flag_);
	}

	@Override
	public void updateView(View view, int index, ViewGroup parent) {
		view.setOnClickListener(this);
		// 多选框.
		CheckBox music_check = (CheckBox) view
				.findViewById(R.id.multiplecheck);
		// Read on every bind, so the click toggle calls notifyDataChanged to make the new state
		// visible.
		music_check.setChecked(mExpanded);
		music_check.setVisibility(isCheckBoxVisisble ? View.VISIBLE
				: View.GONE);

		ImageView icon = (ImageView) view
				.findViewById(R.id.icon);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView slogan = (TextView) view.findViewById(R.id.slogan);
		Utils.displayNetworkImage(icon, vdl, R.drawable.songmenu_default,
				mSongMenuData.logourl, null);
		name.setText(mSongMenuData.contentname);
		// The count is followed by the unit for songs, so 12 is shown as "12首".
		slogan.setText(mSongMenuData.totalcount + "首");
	}

	@Override
	public void onClick(View v) {
		if (ower != null
				|| ower instanceof MySongListDataFactory) {
			if (!isCheckBoxVisisble) {// 单选.

				((MySongListDataFactory) ower)
						.setSelectedSongMenuData(mSongMenuData);
				// 用于记录点击添加歌曲到(哪个歌单)标示,而方便更新歌单数据.
				v.setTag(mSongMenuData.contentid);
				if (this.onClickListener != null) {
					onClickListener.onClick(v);
				}
			} else {// 多选中.
				// Example: in multi-select, an unchecked row becomes checked, getDelData receives
				// true, and the activity redraws only this item.
				mExpanded = !mExpanded;
				((MySongListDataFactory) ower).getDelData(this,
						mSongMenuData, mExpanded);
				((ListBrowserActivity) mContext)
						.notifyDataChanged(this);
			}

		}
	}

	@Override
	public boolean handleSongMenuDataMatch(SongMenuData data) {
		// Matching ignores case. On a match, the stored data becomes a copy of the edited sheet,
		// and true tells the caller this item took it.
		if(data != null && mSongMenuData != null && data.contentid.equalsIgnoreCase(mSongMenuData.contentid)) {
			mSongMenuData = SongMenuData.copySongMenuData(data);
			return true;
		}
		return false;
	}
}
