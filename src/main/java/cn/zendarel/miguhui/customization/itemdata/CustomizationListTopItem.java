package cn.zendarel.miguhui.customization.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;

/**
 * A list row that shows a single banner image loaded from mUrl against mBaseUrl.
 */
public class CustomizationListTopItem extends AbstractListItemData implements View.OnClickListener {
    private String mBaseUrl;
    protected IViewDrawableLoader mBitmapLoader;
    private String mUrl;
    LayoutInflater inflater;
    public CustomizationListTopItem(Activity activity, String baseUrl, IViewDrawableLoader bitmapLoader, String url) {
        inflater = activity.getLayoutInflater();
        mBaseUrl = baseUrl;
        mBitmapLoader = bitmapLoader;
        mUrl = url;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // Inflates a new row on every call; nothing is reused.
        View convertView = inflater.inflate(R.layout.migu_customlization_top_layout, parent, false);
        updateView(convertView, position, parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        ImageView imgTopLabel = (ImageView) convertView.findViewById(R.id.iv_label_banner);
        // img_default is shown as the placeholder until the network image is loaded.
        Utils.displayNetworkImage(imgTopLabel, mBitmapLoader, R.drawable.img_default, mUrl,
                mBaseUrl);
    }

    @Override
    public void onClick(View v) {
    }
}
