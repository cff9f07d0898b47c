package cn.zendarel.music.itemdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;

/**
 * Placeholder row of a song menu that holds no songs.
 */
public class NoSongListItemData extends AbstractListItemData {

	private Context mContext;

	public NoSongListItemData(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.act_songlist_detail_nodata_layout, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
