/*
 * Adapts a list of program items for the guide list. Section-tag items bind to a header layout,
 * and other items bind to a row showing program name, start time and a status computed against the
 * current clock. Tag items cannot be clicked and form a separate view type, so recycled views
 * match their layout. Binding a currently playing row records its position in a static field
 * shared by every instance.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zendarel.live.datamodule.ProgramItemBeen;
import cn.zendarel.miguhui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProgramGuideItemAdapter extends BaseAdapter {

	private List<ProgramItemBeen> list;
	private LayoutInflater inflater;
	private Context mContext;
	private int mMode = ProgramGuideListView.DETAIL_MODE;
	/**
	 * Static, so it is shared across adapters. It starts at 0 and is set only while binding a
	 * playing row; otherwise it keeps its last value.
	 */
	public static int mCurrentPosition = 0;

	public ProgramGuideItemAdapter(Context context, List<ProgramItemBeen> listbeen) {
		this.mContext = context;
		this.list = listbeen;
		// The context must be an Activity, or this cast throws.
		inflater = ((Activity) mContext).getLayoutInflater();
	}
	public int getCurrentPosition(){
		return mCurrentPosition;
		
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setMode(int mode) {
		this.mMode = mode;
	}

	@Override
	public boolean isEnabled(int position) {
		return !list.get(position).isTag;
	}

	@Override
	public int getItemViewType(int position) {
		// 1 marks a header and 0 a program row, and both must stay below the 2 returned by
		// getViewTypeCount.
		return list.get(position).isTag ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		long timenow = 0;
		// Only DETAIL_MODE binds anything. In PLAYCONTROL_MODE the given convertView is returned
		// unchanged.
		if (mMode == ProgramGuideListView.DETAIL_MODE) {
			if (getItemViewType(position) == 1) {
				HeaderViewHolder holder2 = null;
				// The id lookup also rejects a recycled view of the other layout before its holder
				// is reused.
				if (convertView == null || convertView.findViewById(R.id.float_textview) == null) {
					convertView = inflater.inflate(R.layout.live_detail_item_info_header, null);
					holder2 = new HeaderViewHolder();
					holder2.title = (TextView) convertView.findViewById(R.id.float_textview);
					convertView.setTag(holder2);
				} else {
					holder2 = (HeaderViewHolder) convertView.getTag();
				}
				holder2.title.setText(list.get(position).program);

			} else {
				ItemViewHolder holder = null;
				if (convertView == null || convertView.findViewById(R.id.listitem_textview) == null) {
					convertView = inflater.inflate(R.layout.live_detail_info_list_item, null);
					holder = new ItemViewHolder();
					holder.program = (TextView) convertView.findViewById(R.id.listitem_textview);
					holder.time = (TextView) convertView.findViewById(R.id.listitem_time);
					holder.liveStatus = (TextView) convertView.findViewById(R.id.listitem_status);
					convertView.setTag(holder);
				} else {
					holder = (ItemViewHolder) convertView.getTag();
				}

				timenow = System.currentTimeMillis();
				holder.program.setText(list.get(position).program);
				holder.time.setText(currentTimeToDateTime(list.get(position).playbegintime));
				// Status by time in millis: a start after now means not started, shown in dark
				// grey; an end before now means ended, in light grey; otherwise playing, in pink.
				// A program ending exactly now counts as playing.
				if (list.get(position).playbegintime > System.currentTimeMillis()) {
					holder.liveStatus.setText("尚未开始");
					holder.liveStatus.setTextColor(0xff333333);
					holder.program.setTextColor(0xff333333);
					holder.time.setTextColor(0xff333333);
				} else if (list.get(position).playendtime < System.currentTimeMillis()) {
					holder.liveStatus.setText("已结束");
					holder.liveStatus.setTextColor(0xffcccccc);
					holder.program.setTextColor(0xffcccccc);
					holder.time.setTextColor(0xffcccccc);
				} else {
					mCurrentPosition = position;
					holder.liveStatus.setText("播放中");
					holder.liveStatus.setTextColor(0xffff4a8c);
					holder.program.setTextColor(0xffff4a8c);
					holder.time.setTextColor(0xffff4a8c);
				}
			}

		} else if (mMode == ProgramGuideListView.PLAYCONTROL_MODE) {

		}
		return convertView;
	}

	private static class HeaderViewHolder {

		public TextView title;

	}

	private static class ItemViewHolder {

		public TextView program;
		public TextView time;
		public TextView liveStatus;

	}

	private String currentTimeToDateTime(long time) {

		// The date part plus its trailing space is 11 characters, so cutting there leaves the
		// time. Formatting uses the default time zone.
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat simpleFormat = new SimpleDateFormat(format);
		// keep only the HH:mm:ss part
		return simpleFormat.format(new Date((0 + time))).substring(11);

	}
}
