/*
 * Fills a comment row with the commenter, the formatted date and the comment text taken from the
 * CommentInfo given at construction. getView inflates a new row and delegates to updateView.
 */
package cn.zendarel.reader.dataitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.reader.R;
import cn.zendarel.reader.datamodule.CommentInfo;

import elmero.uiframe.item.AbstractListItemData;

public class ReaderCommentItemData extends AbstractListItemData {
	private Context context;
	private CommentInfo commentInfo;
	
	public ReaderCommentItemData(Context context, CommentInfo info) {
		this.context = context;
		commentInfo = info;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
    	LinearLayout view = (LinearLayout)inflater.inflate(R.layout.reader_bookcommentitem, null);
    	updateView(view, position, parent);
    	return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		TextView telTextView = (TextView)view.findViewById(R.id.commenttelenumber);
		TextView dateTextView = (TextView)view.findViewById(R.id.commentdate);
		TextView contentTextView = (TextView)view.findViewById(R.id.commentcontent);
		// Prefixing with an empty string turns each value into text, so a non-string commenter
		// works and a null value shows as the text null rather than a blank.
		telTextView.setText(""+commentInfo.commenter);
		dateTextView.setText(""+commentInfo.formatTheDate());
		contentTextView.setText(""+commentInfo.description);
	}

}
