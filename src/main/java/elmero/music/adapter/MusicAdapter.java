/*
 * Binds a list of tracks to rows showing name, singer, a now-playing marker and a "more" button.
 * Rows are recycled through a ViewHolder stored as the view tag. The marker is shown only for the
 * row whose URL matches the current track in MusicStauts. Clicks on "more" go to one shared
 * listener, which reads the row position from the button's plain tag and the MusicBean from the
 * tag under R.id.tag_music_id.
 */
package elmero.music.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elmero.music.R;
import elmero.music.bean.MusicBean;
import elmero.music.param.MusicStauts;

public class MusicAdapter extends BaseAdapter {
	/**
	 * Owned copy of the rows; notifyDataSetChanged(List) replaces its contents rather than keeping
	 * the caller's list.
	 */
	private List<MusicBean> musicList = new ArrayList<MusicBean>();
	private Context context = null;
	private LayoutInflater inflater;
	private View.OnClickListener itemClickListener;
	private CharSequence unknownText;

	public MusicAdapter(Context context) {
		// Application context is kept for the MusicStauts lookups in getView.
		this.context = context.getApplicationContext();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		unknownText = context.getText(R.string.unknown);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public int getCount() {
		return musicList.size();
	}

	public Object getItem(int position) {
		return musicList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pluginmusic_listview_item,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.item_music);
			holder.singer = (TextView) convertView
					.findViewById(R.id.item_singer);
			holder.status = (ImageView) convertView
					.findViewById(R.id.item_status);
			holder.moreButton = (ImageButton) convertView
					.findViewById(R.id.item_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MusicBean data = musicList.get(position);
		holder.position = position;
		holder.title.setText(data.getName());
		// A null singer shows the unknown-text resource loaded in the constructor.
		holder.singer.setText(data.getSinger() == null ? unknownText : data
				.getSinger());
		// A new ClickListener is made on each bind, so a recycled button reports its current row,
		// not the row it was first made for.
		holder.moreButton.setOnClickListener(new ClickListener(
				itemClickListener, position));
		holder.moreButton.setTag(R.id.tag_music_id, data);
		// Reset first, because a recycled row may still show the marker from an earlier track.
		holder.status.setVisibility(View.INVISIBLE);
		if (MusicStauts.getInstance(context).getCurMusic() != null) {
			String curUrl = MusicStauts.getInstance(context).getCurMusic().getUrl();
			// Both URLs must be non-empty, so two tracks with empty URLs never mark each other as
			// playing.
			if (!TextUtils.isEmpty(data.getUrl()) && !TextUtils.isEmpty(curUrl)
					&& data.getUrl().equals(curUrl)) {
				holder.status.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		TextView title;
		TextView singer;
		ImageView status;
		ImageButton moreButton;
		public int position;
	}

	public class ClickListener implements View.OnClickListener {
		private View.OnClickListener listener;
		private int position;

		public ClickListener(View.OnClickListener listener, int position) {
			this.listener = listener;
			this.position = position;
		}

		public void onClick(View v) {
			// The plain tag carries the position, while the keyed tag set in getView keeps the
			// MusicBean, so the listener can read both.
			v.setTag(position);
			listener.onClick(v);
		}

	}

	public void notifyDataSetChanged(List<MusicBean> musics) {
		musicList.clear();
		// Null or empty input leaves the list empty before the views are refreshed.
		if (musics != null && !musics.isEmpty()) {
			musicList.addAll(musics);
		}
		super.notifyDataSetChanged();
	}

}
