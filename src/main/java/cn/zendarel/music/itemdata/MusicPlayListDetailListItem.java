/*
 * Renders one song row of a playlist detail list and routes its clicks according to which data
 * factory owns the row. The constructor stores the Item and reads its downloaded state once.
 * getView inflates the row layout, and updateView fills in title, singer, text colours, badges,
 * checkbox and divider from the fields set by the setters. A click on the more icon opens the
 * song's more page. Other clicks go to the detail factory's itemClick, toggle download selection
 * in the download factory, or play the song directly when no factory was set.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.music.datafactory.MusicPlayListDetailDataFactory;
import cn.zendarel.music.datafactory.MusicPlayListDetailDowloadFactory;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.item.AbstractListItemData;

public class MusicPlayListDetailListItem extends AbstractListItemData implements View.OnClickListener {

	Item item;
	/**
	 * Computed only in the constructor and in setMusicDownloadState, so setMusicDownloadState must
	 * be called again after a download finishes before the next updateView can show the download
	 * icon.
	 */
	private boolean isMusicDownload = false;// 本条数据对应的音乐是否下载.
	/**
	 * May stay null; then the more icon keeps the visibility the layout gives it, and row clicks
	 * play the song directly instead of going through a factory.
	 */
	AbstractListDataFactory abstractJsonListDataFactory;
	Context mContext;
	boolean isMine = false;
	boolean isVisibleLine = true;
	private boolean mExpanded = false;// 是否选中,默认不选中.
	private boolean isCheckBoxVisisble = false;

	public MusicPlayListDetailListItem(Context context, Item item_) {
		this.mContext = context;
		this.item = item_;
		// Skipped when item is null, which leaves the flag false.
		setMusicDownloadState();
	}

	public void setMusicDownloadState() {
		if (item != null) {
			isMusicDownload = MusicUtil.isMusicDownloaded(mContext,
					item.contentid, item.orderurl);
		}
	}

	@Override
	public View getView(int index, ViewGroup parent) {
		View music_item_ll = LayoutInflater.from(mContext).inflate(
				R.layout.act_musicplay_detail_item_layout, parent, false);
		updateView(music_item_ll, index, parent);
		return music_item_ll;
	}

	public void setAbsDataFactory(AbstractListDataFactory abstractJsonListDataFactory) {
		this.abstractJsonListDataFactory = abstractJsonListDataFactory;
	}

	public void setIsmine(boolean isMine) {
		this.isMine = isMine;
	}

	public void isVisibleLine(boolean isVisibleLine) {
		this.isVisibleLine = isVisibleLine;
	}

	@Override
	public void updateView(View view, int index, ViewGroup parent) {
		// All binding is skipped for a null item, so such a row keeps the layout's defaults and
		// gets no click listener.
		if (item != null) {
			TextView music_name = (TextView) view
					.findViewById(R.id.textView_title);
			TextView music_singer = (TextView) view
					.findViewById(R.id.textView_intro);
			// Appending "" turns a null name or author into the text "null" rather than passing
			// null to setText.
			music_name.setText(item.name + "");
			music_singer.setText(item.author + "");
			ImageView music_more_iv = (ImageView) view
					.findViewById(R.id.msuic_more_iv);
			// The same handler serves the more icon and the whole row; onClick tells them apart by
			// view id.
			music_more_iv.setOnClickListener(this);
			// 设置状态
			setMoreViewState(music_more_iv);
			// 多选框.
			CheckBox music_check = (CheckBox) view
					.findViewById(R.id.playmusiccheck);
			// The checkbox is set from mExpanded on every bind, so a toggle only shows after the
			// row is redrawn, which is why the click path calls notifyDataChanged.
			music_check.setChecked(mExpanded);
			music_check.setVisibility(isCheckBoxVisisble ? View.VISIBLE
					: View.GONE);
			// 改变字体颜色，当前状态播放或者被选中状态
			boolean ismusiclist = MusicOrderFunction.getInstatnce(
					(Activity) mContext).isExistMusicList(item.contentid,
					mContext);

			// 灰色字体(不可播放)
			if (PlayLogic.saveNoPlayMusic.get(item.contentid) != null) {
				// Grey wins over the playing colour: a song recorded in PlayLogic.saveNoPlayMusic
				// is greyed even if it is also in the current play list. Otherwise a play-list
				// song gets the playing colour, and any other song gets the normal title and count
				// colours.
				music_name.setTextColor(mContext.getResources().getColor(
							R.color.playlistmusic_no_play_color));
				music_singer.setTextColor(mContext.getResources().getColor(
						R.color.playlistmusic_no_play_color));
							
			} else if (ismusiclist) {
				music_name.setTextColor(mContext.getResources().getColor(
						R.color.music_playing));
				music_singer.setTextColor(mContext.getResources().getColor(
						R.color.music_playing));
			} else {
				// 不是当前播放的音乐
				music_name.setTextColor(mContext.getResources().getColor(
						R.color.playlistmusic_title_name_color));
				music_singer.setTextColor(mContext.getResources().getColor(
						R.color.playmusic_num_tv_color));
			}

			ImageView music_type_iv = (ImageView) view
					.findViewById(R.id.music_type_iv);
			if (item.supportbest) {
				music_type_iv.setVisibility(View.VISIBLE);
			} else {// 不显示标志
				music_type_iv.setVisibility(View.GONE);
			}

			ImageView music_download_icon = (ImageView) view
					.findViewById(R.id.music_download_iv);
			if (isMusicDownload) {// 下载状态
				music_download_icon.setVisibility(View.VISIBLE);
			} else {
				music_download_icon.setVisibility(View.GONE);
			}
			// 设置分隔线是否显示.
			View line_view = view.findViewById(R.id.line_view);
			if (isVisibleLine) {// 是否显示分隔符
				line_view.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the divider's space, so rows keep the same
				// height.
				line_view.setVisibility(View.INVISIBLE);
			}
			view.setOnClickListener(this);
		}
	}

	private void setMoreViewState(ImageView iv) {
		// With no factory set, the icon's visibility is left untouched; only the playlist detail
		// factory shows it.
		if (this.abstractJsonListDataFactory != null) {// 根据类型来设置更多隐藏和显示状态
			if (this.abstractJsonListDataFactory instanceof MusicPlayListDetailDataFactory) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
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
		// Only the download factory is told the new state, which keeps its download set matching
		// the checkbox. No redraw is requested here, so the caller must refresh the list.
		this.mExpanded = flag_;
		if (this.abstractJsonListDataFactory instanceof MusicPlayListDetailDowloadFactory) {
			((MusicPlayListDetailDowloadFactory) abstractJsonListDataFactory)
					.addMusicDownloadData(this.item, mExpanded);
		}
	}

	public String getItemId() {
		// Throws NullPointerException if the row was built with a null item.
		return item.contentid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msuic_more_iv:
			// The context is cast to ListBrowserActivity, so the row must be hosted by that
			// activity; the literal 1 is passed through unchanged.
			MusicUtil.musicMoreIntentPage((ListBrowserActivity) mContext,
					isMine, item, 1);
			break;
		default:
			// Any view id other than the more icon, including the row itself, lands here.
			if (this.abstractJsonListDataFactory != null) {
				doActionMusicPlayList();
			} else {
				MusicUtil.playMusic((Activity) mContext, item);
			}
			break;
		}

	}

	/**
	 * 按数据工厂类型处理列表项点击.
	 */
	private void doActionMusicPlayList() {
		if (this.abstractJsonListDataFactory instanceof MusicPlayListDetailDataFactory) {
			((MusicPlayListDetailDataFactory) abstractJsonListDataFactory)
					.itemClick(item);
		} else if (this.abstractJsonListDataFactory instanceof MusicPlayListDetailDowloadFactory) {
			// Under the download factory, a click either toggles selection or opens the song,
			// depending on multi-select mode.
			setCheckBoxState();
		}

	}

	/**
	 * 多选时切换选中状态,否则按单项点击处理.
	 */
	private void setCheckBoxState() {
		if (isCheckBoxVisisble) {// 可以多选.
			// Example: in multi-select, an unchecked row becomes checked, is reported to the
			// factory with true, and the activity redraws this item so the checkbox shows it; a
			// second click sends false.
			mExpanded = !mExpanded;
			((MusicPlayListDetailDowloadFactory) abstractJsonListDataFactory)
					.addMusicDownloadData(item, mExpanded);
			((ListBrowserActivity) mContext).notifyDataChanged(this);
		} else {
			((MusicPlayListDetailDowloadFactory) abstractJsonListDataFactory)
					.itemClick(item);
		}
	}
}
