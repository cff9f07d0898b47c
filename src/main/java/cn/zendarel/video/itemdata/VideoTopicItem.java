/*
 * Renders one card entry as a big-picture topic row and opens its detail page in a browser when
 * tapped. getView inflates the row layout and hands it to updateView, which binds the name,
 * slogan, card label and network image from the item at mStartPos. onClick reads that same item
 * again to launch the browser. The row view carries both this item as click listener and the
 * shared touch listener, so taps on every bound view come back here.
 */
package cn.zendarel.video.itemdata;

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
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MarkTextView;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class VideoTopicItem extends AttachListItem implements View.OnClickListener {

    /**
     * One touch listener instance is reused for every view this item binds; updateView sets it
     * beside the click listener.
     */
    private AccidentProofClick mAccident = new AccidentProofClick();
    public VideoTopicItem(Activity activity, CardData card, IViewDrawableLoader imageLoader,
            String baseUrl, int startPos, AnimationHelper animation) {
        super(activity, card, imageLoader, baseUrl, startPos, animation);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // The view is inflated with attachToRoot false, so adding it to parent is left to the
        // caller, and binding goes through updateView so that a new view and a view passed back in
        // later are set up by the same code.
        View view = mActivity.getLayoutInflater().inflate(R.layout.video_item_big_pic_topic, parent,
                false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        
        view.setOnClickListener(this);
        view.setOnTouchListener(mAccident);
        
        ImageView image = (ImageView) view.findViewById(R.id.image);
        MarkTextView markText = (MarkTextView) view.findViewById(R.id.mark_layout);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView slogan = (TextView) view.findViewById(R.id.slogan);

        // Both binding and onClick read index mStartPos, so it must lie inside mCard.items or
        // either path throws.
        Item item = mCard.items[mStartPos];
        if (TextUtils.isEmpty(item.name)) {
            name.setVisibility(View.GONE);
        } else {
            name.setText(item.name);
        }

        if (TextUtils.isEmpty(item.slogan)) {
            slogan.setVisibility(View.GONE);
        } else {
            slogan.setText(item.slogan);
        }

        // The label text and its colour come from the card, not from the item.
        if (TextUtils.isEmpty(mCard.labeltext)) {
            markText.setVisibility(View.GONE);
        } else {
            TypeViewHelper.setMarkTextView(markText, mCard.labeltext, mCard.labelcolor);
        }

        Utils.displayNetworkImage(image, mImageLoader, getDefaultIconRid(), item.iconurl, mBaseUrl);
    }

    @Override
    public void onClick(View v) {
        Item item = mCard.items[mStartPos];
        // Tapping an item whose detailurl fails Utils.isUrlString does nothing; otherwise the
        // browser is launched with a bundle carrying this item's component info.
        if (Utils.isUrlString(item.detailurl)) {
            LaunchUtil launchUtil = new LaunchUtil(mActivity);
            Bundle bundle = new Bundle();
            IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
            launchUtil.launchBrowser("", item.detailurl, bundle, false);
        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }
}
