/*
 * Adapts an array of video chapters to list cells and marks the chapter whose orderurl matches the
 * current one as disabled and highlighted. The chapters and the current chapter can be replaced
 * later, and each setter refreshes the views. One shared click listener is attached to every cell,
 * with the chapter stored as the view's tag so the listener can read it.
 */
package cn.zendarel.video.datamodule;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.widget.AutoResizeTextView;

import elmero.video.db.VideoCharpter;

class InnerVideoChapterAdapter extends BaseAdapter {
	Activity mActivity;
	VideoCharpter[] mCharpters;
	View.OnClickListener mOl;
	VideoCharpter mCurrent;

	public InnerVideoChapterAdapter(Activity activity, VideoCharpter[] charpters) {
		mActivity = activity;
		mCharpters = charpters;
	}

	public InnerVideoChapterAdapter(Activity activity) {
		mActivity = activity;
	}
	
	public void setChapters(VideoCharpter[] charpters) {
		mCharpters = charpters;
		notifyDataSetChanged();
	}

	public void setOnClickListener(View.OnClickListener ol) {
		mOl = ol;
	}

	public void setCurrentContent(VideoCharpter vcharpter) {
		mCurrent = vcharpter;
		notifyDataSetChanged();
	}

	public VideoCharpter getCurrentContent() {
		return mCurrent;
	}

	public int getCount() {
		return mCharpters == null ? 0 : mCharpters.length;
	}

	public Object getItem(int position) {
		// Expects an array from setChapters or the two-argument constructor; getCount reports 0
		// when none is set.
		return mCharpters[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.vf_vp_chapter_item, null);
		}
		VideoCharpter chapter = mCharpters[position];
		AutoResizeTextView artv = (AutoResizeTextView) convertView.findViewById(R.id.text);
		artv.setText(chapter.charptername);
		artv.setLines(3);
		convertView.setTag(chapter);
		convertView.setOnClickListener(mOl);
		// A cell counts as current only when the current chapter has a non-empty orderurl equal to
		// this chapter's; a chapter with a null orderurl is never highlighted.
		if (mCurrent == null || TextUtils.isEmpty(mCurrent.orderurl) || !mCurrent.orderurl.equals(mCharpters[position].orderurl)) {
			artv.setEnabled(true);
			artv.setTextColor(Color.WHITE);
			convertView.setEnabled(true);
		} else {
			artv.setEnabled(false);
			artv.setTextColor(mActivity.getResources().getColor(R.color.vf_text_selected));
			convertView.setEnabled(false);
		}
		View line2 = convertView.findViewById(R.id.line2);
		// Hides the separator at positions 2, 5, 8 and so on, and shows it everywhere else.
		line2.setVisibility((position % 3 == 2) ? View.GONE : View.VISIBLE);
		return convertView;

	}

}
