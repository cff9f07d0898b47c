/*
 * Renders a placeholder row with an image and a message, for lists with nothing to show. It starts
 * with a default image and a default text string from resources. The two setters replace those
 * values. getView inflates a fresh layout on each call and delegates to updateView, which copies
 * the current image and text into that layout.
 */
package cn.zendarel.miguhui.collect.itemdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;

public class NullDataItem extends AbstractListItemData {

    int resNullDataId;
    String strNullDataTv;
    Context mContext;

    public NullDataItem(Context context) {
        mContext = context;
        resNullDataId = R.drawable.no_item_img;
        strNullDataTv = context.getString(R.string.history_music_null_data_tv);
    }

    /**
     * The setters only change stored values, so a row already on screen changes only on its next
     * updateView.
     */
    public void setNullDataImageView(int id) {
        resNullDataId = id;
    }

    public void setStrNullDataTv(String strNullData) {
        strNullDataTv = strNullData;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.null_data_item_layout, null);
        updateView(convertView, position, parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        TextView nullDataTv = (TextView) convertView
                .findViewById(R.id.null_data_tv);
        ImageView nullDataIv = (ImageView) convertView
                .findViewById(R.id.null_data_iv);

        nullDataTv.setText(strNullDataTv);

        nullDataIv.setImageResource(resNullDataId);
    }

}
