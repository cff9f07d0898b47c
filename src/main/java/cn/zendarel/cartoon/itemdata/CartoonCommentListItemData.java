/*
 * Renders one read-only comment row from a CommentData: an author label, the date and the comment
 * text. isEnabled returns false, so the list treats the row as not selectable.
 */
package cn.zendarel.cartoon.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CommentData;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.uiframe.item.AbstractListItemData;
import elmero.util.Utils;

public class CartoonCommentListItemData extends AbstractListItemData {
	LayoutInflater mLayoutInflater;
	Activity mCallerActivity;
	CommentData mCommentInfo;

	public CartoonCommentListItemData(Activity caller, CommentData commentInfo) {
		mCallerActivity = caller;
		mCommentInfo = commentInfo;
		mLayoutInflater = mCallerActivity.getLayoutInflater();
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public View getView(final int index, ViewGroup parent) {
		View convertView = mLayoutInflater.inflate(R.layout.bookcommentitem,
				null);
		this.updateView(convertView, index, parent);

		return convertView;
	}

	@Override
	public void updateView(View convertView, int index, ViewGroup parent) {
		TextView commentphonenumber = (TextView) convertView
				.findViewById(R.id.commenttelenumber);
		TextView commentdate = (TextView) convertView
				.findViewById(R.id.commentdate);
		TextView commentcontent = (TextView) convertView
				.findViewById(R.id.commentcontent);

		// The label is the commenter, or 匿名 when empty, followed by " | " and the ua value when
		// present; e.g. an empty commenter with ua X gives 匿名 | X.
		StringBuffer sbCommentTeleNumber = new StringBuffer();

		if (!Utils.isEmpty(mCommentInfo.commenter)) {
			sbCommentTeleNumber.append(mCommentInfo.commenter);
		} else {
			sbCommentTeleNumber.append("匿名");
		}

		if (!Utils.isEmpty(mCommentInfo.ua)) {
			sbCommentTeleNumber.append(" | " + mCommentInfo.ua);
		}

		commentphonenumber.setText(sbCommentTeleNumber.toString());

		// time is read as milliseconds since the epoch and shown as year/month/day in the device's
		// default time zone.
		Date date = new Date(mCommentInfo.time);

		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		commentdate.setText(format.format(date));

		commentcontent.setText(mCommentInfo.description);
	}

}
