/*
 * A list row that shows a single comment. getView inflates the comment layout, and updateView
 * fills it through the static updateCommentView, which works on any view that has the name, date
 * and content fields.
 */
package cn.zendarel.miguhui.common.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CommentData;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.uiframe.item.AbstractListItemData;

public class CommentItemData extends AbstractListItemData {
    private Activity mCallerActivity;
    private CommentData mCommentInfo;

    public CommentItemData(Activity caller, CommentData commentInfo) {
        super();
        mCallerActivity = caller;
        mCommentInfo = commentInfo;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
        View view = inflater.inflate(R.layout.migu_comment_item, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        updateCommentView(view, mCommentInfo);
        // Clears any click listener, so the row never reacts to taps even when a reused view
        // carried one.
        view.setOnClickListener(null);
    }

    public static void updateCommentView(View view, CommentData data) {
        TextView nameView = (TextView) view.findViewById(R.id.name);
        String name = data.nickname;
        // A null or empty nickname is shown as "未知".
        if(TextUtils.isEmpty(name)) {
            nameView.setText("未知");
        } else {
            nameView.setText(name);
        }

        TextView dateView = (TextView) view.findViewById(R.id.date);
        // data.time is read as epoch milliseconds and formatted in the device's default time zone.
        // For example, 0 in a UTC zone becomes "1970-01-01".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(data.time));
        dateView.setText(date);
        TextView descView = (TextView) view.findViewById(R.id.content);
        descView.setText(data.description);
    }
}
