/*
 * A list row for a video information item. getView inflates the video row layout and hands it to
 * updateView. updateView sizes the logo, sets the description text colour and the play icon, and
 * registers this item as the click listener for both the whole row and the play button.
 */
package cn.zendarel.miguhui.information.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.information.datamodule.InfoItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import elmero.uiframe.item.AbstractListItemData;
import elmero.util.UIUtil;

public class InfoVideoItem extends AbstractListItemData implements
        View.OnClickListener {

    private InfoItem mVideoInfoItem;

    private Activity mCallerActivity;

    private ViewDrawableLoader mBitmapLoader;

    public InfoVideoItem(Activity activity, InfoItem videoInfoItem, ViewDrawableLoader loader) {
        this.mCallerActivity = activity;
        this.mVideoInfoItem = videoInfoItem;
        this.mBitmapLoader = loader;
    }

    @Override
    public View getView(int position, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
        View view = inflater
                .inflate(R.layout.migu_info_video_item, parent, false);

        updateView(view, position, parent);

        return view;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        ImageView videoIcon = (ImageView) convertView.findViewById(R.id.logo);
        ViewGroup.LayoutParams videoIconP = videoIcon.getLayoutParams();
        // dip2px converts from density-independent pixels, so the logo is 80 dp wide and 106 dp
        // tall on any screen density.
        videoIconP.height = UIUtil.dip2px(mCallerActivity, 106f);
        videoIconP.width = UIUtil.dip2px(mCallerActivity, 80f);
        TextView videoName = (TextView) convertView.findViewById(R.id.name);
        TextView videoAuthor = (TextView) convertView.findViewById(R.id.author);
        TextView videoTime = (TextView) convertView.findViewById(R.id.desc);
        // Opaque grey, since the alpha byte is FF.
        videoTime.setTextColor(0xFF777777);

        ImageView play = (ImageView) convertView.findViewById(R.id.play);
        play.setImageResource(R.drawable.book_read);
        // Taps on the play button and on the row both go to onClick.
        play.setOnClickListener(this);
        convertView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

    }
}
