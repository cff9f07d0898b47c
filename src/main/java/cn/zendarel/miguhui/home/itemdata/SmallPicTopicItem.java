/*
 * Binds one card item, chosen by mStartPos, to a topic tile with an image, a name, a slogan and an
 * optional label badge, and opens that item's detailurl in the browser on tap. getView inflates
 * the layout and delegates to updateView, which also installs this object as the click listener
 * and mAccident as the touch listener. Both updateView and onClick index mCard.items with
 * mStartPos, so it has to be a valid index into the card's items.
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

public class SmallPicTopicItem extends AttachListItem implements View.OnClickListener {

    /**
     * Touch listener set on the whole tile next to the click listener. One instance serves every
     * view this item binds.
     */
    private AccidentProofClick mAccident = new AccidentProofClick();

    public SmallPicTopicItem(Activity act, CardData card, IViewDrawableLoader imageLoader,
                             String baseUrl, int startPos, AnimationHelper animHelper) {
        super(act, card, imageLoader, baseUrl, startPos, animHelper);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.migu_home_item_small_pic_topic, parent, false);
        updateView(v, position, parent);
        return v;
    }

    @Override
    public void updateView(View v, int position, ViewGroup parent) {
        super.updateView(v, position, parent);
        v.setOnClickListener(this);
        v.setOnTouchListener(mAccident);
        ImageView img = (ImageView) v.findViewById(R.id.image);
        MarkTextView tipsMark = (MarkTextView) v.findViewById(R.id.mark_layout);
        TextView tvName = (TextView) v.findViewById(R.id.name);
        TextView tvAuthor = (TextView) v.findViewById(R.id.slogan);

        Item item = mCard.items[mStartPos];

        // Name and slogan use INVISIBLE rather than GONE when they are empty, so the tile keeps
        // its text rows and its height does not change.
        if (TextUtils.isEmpty(item.name)) {
            tvName.setVisibility(View.INVISIBLE);
        } else {
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(item.name);
        }
        if (TextUtils.isEmpty(item.slogan)) {
            tvAuthor.setVisibility(View.INVISIBLE);
        } else {
            tvAuthor.setVisibility(View.VISIBLE);
            tvAuthor.setText(item.slogan);
        }

        // The label badge is removed with GONE when mCard.labeltext is empty. Otherwise
        // TypeViewHelper fills it from labeltext and labelcolor.
        if (TextUtils.isEmpty(mCard.labeltext)) {
            tipsMark.setVisibility(View.GONE);
        } else {
            TypeViewHelper.setMarkTextView(tipsMark, mCard.labeltext, mCard.labelcolor);
        }

        // Applies a 0.5 dp inset on every side, so at density 2 it is about 1 px. FIT_XY then
        // stretches the picture to fill the area inside that inset.
        img.setPadding(Utils.dip2px(mActivity, 0.5f), Utils.dip2px(mActivity, 0.5f), Utils.dip2px(mActivity, 0.5f), Utils.dip2px(mActivity, 0.5f));// 加一层显示背景色
        img.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.imageviewboundshape));
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        Utils.displayNetworkImage(img, mImageLoader, getDefaultIconRid(), item.iconurl, mBaseUrl);
    }

    @Override
    public void onClick(View v) {
        Item i = mCard.items[mStartPos];

        // Uses the same URL check as the small-picture subject item: a detailurl that isUrlString
        // rejects leaves the tap without effect.
        if (Utils.isUrlString(i.detailurl)) {
            LaunchUtil launcher = new LaunchUtil(mActivity);
            Bundle bundle = new Bundle();
            IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
            launcher.launchBrowser("", i.detailurl, bundle, false);
        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

}
