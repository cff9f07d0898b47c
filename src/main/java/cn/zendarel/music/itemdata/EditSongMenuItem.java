/*
 * A list row that shows one editable property of a song list and opens a browser page to edit it
 * when tapped. The property's value appears beside its name, either as a network image or as text.
 * getView inflates the row and hands it to updateView, which binds it. setSongMenuEditInfo swaps
 * the backing info. The click handler reads mInfo at click time, so a swap after binding changes
 * the page the next click opens.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.SongMenuEditInfo;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

/**
 * 歌单编辑页中的一项（如封面图、歌单名称、歌单描述），点击后打开对应的编辑页面。
 */
public class EditSongMenuItem extends AbstractListItemData {
	private Activity mCallActivity;
	private SongMenuEditInfo mInfo;
	private IViewDrawableLoader mViewLoader;
	
	public EditSongMenuItem(Activity activity,SongMenuEditInfo info,IViewDrawableLoader viewLoader) {
		mCallActivity = activity;
		mInfo = info;
		mViewLoader = viewLoader;
	}
	
	public SongMenuEditInfo getSongMenuEditInfo() {
		return mInfo;
	}
	
	public void setSongMenuEditInfo(SongMenuEditInfo info) {
		mInfo = info;
		// Other host activities get no refresh call, so the new info appears only when updateView
		// next runs.
		if (mCallActivity instanceof ListBrowserActivity) {
			((ListBrowserActivity) mCallActivity).notifyDataChanged(this);
		}
	}

	@Override 
	public View getView(int position, ViewGroup parent) {
				
		LayoutInflater inflater = LayoutInflater.from(mCallActivity);

		View view = inflater.inflate(R.layout.songmenu_editcontent_item, parent, false);
		updateView(view, position, parent);
		return view;

	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		if (mInfo != null) {
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The default title is the item's name. A link containing one of the three
					// edit schemes replaces it with a fixed label, and if several match, the last
					// check wins. linkurl must be non-null here.
					String title = mInfo.name;
					if (mInfo.linkurl.contains("miguhui://editsongmenucover"))
						title = "封面图";
					if (mInfo.linkurl.contains("miguhui://editsongmenuName"))
						title = "歌单名称";
					if (mInfo.linkurl.contains("miguhui://editsongmenudescription"))
						title = "歌单描述";
					LaunchUtil launchUtil = new LaunchUtil(mCallActivity);
					Bundle extraBundle = new Bundle();
					// Passes this row's component info to the opened page through the extras
					// bundle.
					IntentUtil.setUniComponentInfo(extraBundle, EditSongMenuItem.this.getUniComponentInfo());
					launchUtil.launchBrowser(title, mInfo.linkurl, extraBundle, false);
				}
			});
			TextView titleTextView = (TextView) view.findViewById(R.id.textview_name);
			TextView nameTextView = (TextView) view.findViewById(R.id.textview_content);
			ImageView icon = (ImageView) view.findViewById(R.id.imageview_content);
			titleTextView.setText(mInfo.name);
			// The type chooses the display: "url" loads content as an image with the default head
			// drawable, and "text" shows content as text. Any other type leaves both views as the
			// layout or an earlier binding left them.
			if ("url".equals(mInfo.type)) {
				nameTextView.setVisibility(View.GONE);
				icon.setVisibility(View.VISIBLE);
				Utils.displayNetworkImage(icon, mViewLoader, R.drawable.musicplaylist_default_head, mInfo.content,null);
			}
			if ("text".equals(mInfo.type)) {
				nameTextView.setVisibility(View.VISIBLE);
				nameTextView.setText(mInfo.content);
				icon.setVisibility(View.GONE);
			}
		}
	}

}
