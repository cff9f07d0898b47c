/*
 * Groups singer rows under one index label for an expandable list. addMusicSinger wraps each
 * MusicSingerInfo in a MusicSingerItemData that shares this group's activity, image loader and
 * layout type. getDataList exposes those rows as the group's children, while the group's own
 * header view shows only the label.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.music.datamodule.MusicSingerInfo;

import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.item.AbstractExpandableListItemData;
import elmero.uiframe.item.AbstractListItemData;

public class MusicSingerExpandItemData extends AbstractExpandableListItemData {

	private String strLabel = null;
	private Activity mCallActivity;
	private LayoutInflater inflater;
	/**
	 * getDataList returns this same list, so rows added later appear in the group without a new
	 * list; order is insertion order.
	 */
	private List<AbstractListItemData> musicSingerItemDataList = new ArrayList<AbstractListItemData>();

	public MusicSingerExpandItemData(Activity callActivity, String label) {
		this.strLabel = label;
		this.mCallActivity = callActivity;
		inflater = LayoutInflater.from(callActivity);
	}

	public void addMusicSinger(MusicSingerInfo musicSingerInfo,
			ViewDrawableLoader mViewDrawableLoader, int type) {
		MusicSingerItemData musicSingerItemData = new MusicSingerItemData(
				mCallActivity, musicSingerInfo, mViewDrawableLoader, type);
		musicSingerItemDataList.add(musicSingerItemData);
	}

	/**
	 * The letter index of the singer list jumps to positions that count every singer row, so each
	 * group shows its singers expanded.
	 */
	@Override
	public boolean needExpandMe() {
		return true;
	}

	@Override
	public List<AbstractListItemData> getDataList() {

		return this.musicSingerItemDataList;
	}

	@Override
	public View getView(int index, ViewGroup parent) {
		// Inflated with a null parent, so layout parameters from the header layout's root are not
		// applied.
		View view = inflater.inflate(R.layout.act_singer_expandlist_layout_item,
				null);
		updateView(view, index, parent);

		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		TextView tvSingIndex = (TextView) view.findViewById(R.id.singindex);
		// A null label leaves the layout's default text in place.
		if (this.strLabel != null) {
			tvSingIndex.setText(strLabel);
		}

	}
}
