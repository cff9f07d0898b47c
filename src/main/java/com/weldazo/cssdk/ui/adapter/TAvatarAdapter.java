package com.weldazo.cssdk.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldazo.sdk.qplus.utils.GraphicsUtil;
import com.weldazo.sdk.qplus.utils.SmileyUtil;

/**
 * The face grid of the chat screen: item N is face N+1 (code "[s" + (N+1) + "]").
 */
public class TAvatarAdapter extends BaseAdapter {
    private final Context context;
    private final Resources res;

    public TAvatarAdapter(Context context, Resources res) {
        this.context = context;
        this.res = res;
    }

    @Override
    public int getCount() {
        return SmileyUtil.FACE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return "[s" + (position + 1) + "]";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = GraphicsUtil.dipToPixel(36);
        iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
        iv.setImageDrawable(SmileyUtil.getFace(res, position));
        return iv;
    }
}
