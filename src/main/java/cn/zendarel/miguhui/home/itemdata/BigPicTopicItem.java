/*
 * Shows one item of a card, chosen by the start position, as a picture with an optional name, an
 * optional slogan and a label mark taken from the card. Clicking the row opens that item's detail
 * link. Unlike the other big-picture rows, it leaves the picture size to the layout XML, so
 * getView just inflates and delegates to updateView.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MarkTextView;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class BigPicTopicItem extends AttachListItem implements
        View.OnClickListener {

    /**
     * Set as the touch listener of every bound row, alongside the click listener.
     */
    private AccidentProofClick mAccident = new AccidentProofClick();

    public BigPicTopicItem(Activity activity, CardData cardData,
            IViewDrawableLoader imageLoader, String baseUrl, int startPos,
            AnimationHelper animationHelper) {
        super(activity, cardData, imageLoader, baseUrl, startPos,
                animationHelper);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.migu_home_item_big_pic_topic, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        super.updateView(convertView, position, parent);
        convertView.setOnClickListener(this);
        convertView.setOnTouchListener(mAccident);
        ImageView pic = (ImageView) convertView.findViewById(R.id.image);
        MarkTextView mark = (MarkTextView) convertView
                .findViewById(R.id.mark_layout);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView slogan = (TextView) convertView.findViewById(R.id.slogan);
        // mStartPos selects the item, so it must be a valid index into the card's items; onClick
        // reads the same index again.
        Item item = mCard.items[mStartPos];
        if (TextUtils.isEmpty(item.name)) {
            name.setVisibility(View.GONE);
        } else {
            name.setVisibility(View.VISIBLE);
            name.setText(item.name);
        }
        if (TextUtils.isEmpty(item.slogan)) {
            slogan.setVisibility(View.GONE);
        } else {
            slogan.setVisibility(View.VISIBLE);
            slogan.setText(item.slogan);
        }
        // An empty label hides the mark. Otherwise the label text and label colour are passed to
        // TypeViewHelper.setMarkTextView.
        if (TextUtils.isEmpty(mCard.labeltext)) {
            mark.setVisibility(View.GONE);
        } else {
            TypeViewHelper.setMarkTextView(mark, mCard.labeltext, mCard.labelcolor);
        }
        Utils.displayNetworkImage(pic, mImageLoader, getDefaultIconRid(),
                item.iconurl, mBaseUrl);
    }

    @Override
    public void onClick(View v) {
        Item item = mCard.items[mStartPos];
        String url = item.detailurl;
        // The browser opens with an empty title, and only if Utils.isUrlString accepts the detail
        // link.
        if (Utils.isUrlString(url)) {
            LaunchUtil launchUtil = new LaunchUtil(mActivity);
            Bundle bundle = new Bundle();
            IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
            launchUtil.launchBrowser("", url, bundle, false);
        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }
}
