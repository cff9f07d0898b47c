/*
 * Shows a VideoData description as a collapsible text row. getView inflates the intro layout and
 * hands it to updateView. updateView sets the text under a "简介" heading line, or a no-data string,
 * sets 1.5x line spacing and links the expand control. The row reports itself as not enabled.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.LineEllipsizingTextView;
import elmero.util.Utils;
import elmero.video.db.VideoData;

public class VideoIntroListItemData extends AbstractListItemData {

	Activity mCallerActivity;
	VideoData mCartoonDetail;

	public VideoIntroListItemData(Activity callerActivity,
			VideoData cartoonDetail) {
		super();
		this.mCallerActivity = callerActivity;
		this.mCartoonDetail = cartoonDetail;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(
				R.layout.cartoon_intro_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		LineEllipsizingTextView tv = (LineEllipsizingTextView) convertView
				.findViewById(R.id.cartoonintro);
		TextView expandController = (TextView) convertView
				.findViewById(R.id.expandcontroller);
		// An empty description shows the no-data string on its own, without the heading line.
		if (Utils.isEmpty(mCartoonDetail.description)) {
			tv.setText(mCallerActivity.getString(R.string.cartoondetail_nodata));
		} else {
			tv.setText("简介\n" + mCartoonDetail.description);
		}
		// Zero extra spacing and a 1.5 multiplier, so each line takes one and a half times its
		// normal height.
		tv.setLineSpacing(0, 1.5f);
		// expandController becomes the control that expands or collapses the text.
		tv.setExpanableController(expandController);
	}
}
