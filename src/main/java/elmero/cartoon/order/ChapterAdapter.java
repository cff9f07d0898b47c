/*
 * List adapter that shows one text row per chapter and marks the current chapter. Each row carries
 * its Chapter as the view tag and shares one click listener, so the listener can read which
 * chapter was tapped from the clicked view.
 */
package elmero.cartoon.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import elmero.cartoon.data.Chapter;
import elmero.video.R;

public class ChapterAdapter extends BaseAdapter {

	private Context context;

	private List<Chapter> chapters;

	private View.OnClickListener clickListener;

	private String currentChapterId;

	public ChapterAdapter(Context context, List<Chapter> chapters,
			View.OnClickListener clickListener) {
		this.context = context;
		this.chapters = chapters;
		this.clickListener = clickListener;
	}

	/**
	 * Returns this so it can be chained; getView compares this id with each chapter's chapterId.
	 */
	public ChapterAdapter setCurrent(String id) {
		currentChapterId = id;
		return this;
	}

	@Override
	public int getCount() {
		return chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Recycled rows are reused and only get their text, tag, listener and enabled state reset
		// below.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.vf_vp_chapter_item, null);
		}

		Chapter chapter = chapters.get(position);
		TextView textView = (TextView) contentView.findViewById(R.id.text);
		textView.setText(chapter.chapterName);

		contentView.setTag(chapter);
		contentView.setOnClickListener(clickListener);

		// With no current id the enabled state is left as it was; otherwise only the matching row
		// and its text are disabled and every other row is re-enabled, which matters because rows
		// are recycled.
		if (!TextUtils.isEmpty(currentChapterId)) {
			if (currentChapterId.equals(chapter.chapterId)) {
				textView.setEnabled(false);
				contentView.setEnabled(false);
			} else {
				textView.setEnabled(true);
				contentView.setEnabled(true);
			}
		}

		return contentView;
	}

}
