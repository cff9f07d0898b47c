/*
 * Renders a card's header row with an optional icon, title and "more" text, each hidden when its
 * card field is empty, and opens the card's moreurl in the browser when tapped. getView inflates
 * the header layout and calls updateView. updateView makes the "more" text the tap target when it
 * exists and the title otherwise.
 */
package cn.zendarel.miguhui.topic.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

public class TopicTitileItem extends AttachListItem implements
        View.OnClickListener {
    public TopicTitileItem(Activity activity, CardData card,
            IViewDrawableLoader imageLoader,
            String baseUrl, AnimationHelper animationHelper) {
        // -1 is passed as the start position; this row reads only card-level fields, never an
        // entry of items.
        super(activity, card, imageLoader, baseUrl, -1, animationHelper);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.migu_topic_item_title, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        ImageView image = (ImageView) view.findViewById(R.id.icon1);// 左侧
        TextView title = (TextView) view.findViewById(R.id.title);
        // 右侧
        TextView more = (TextView) view.findViewById(R.id.more);
        if (!TextUtils.isEmpty(mCard.iconurl)) {
            image.setVisibility(View.VISIBLE);
            // The placeholder goes into the view's tag under defaultRid, while -1 is passed as the
            // default resource to displayNetworkImage.
            image.setTag(R.id.defaultRid, Integer.valueOf(getDefaultIconRid()));
            Utils.displayNetworkImage(image, mImageLoader, -1, mCard.iconurl,
                    mBaseUrl);
        } else {
            image.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mCard.title)) {
            title.setVisibility(View.VISIBLE);
            title.setText(mCard.title);
        } else {
            title.setVisibility(View.GONE);
        }
        // Only one view gets the click and touch listeners: the "more" label when moretext is
        // present, the title otherwise. Both lead to onClick, which ignores the view id.
        if (!TextUtils.isEmpty(mCard.moretext)) {
            more.setVisibility(View.VISIBLE);
            more.setText(mCard.moretext);
            more.setOnClickListener(this);
            more.setOnTouchListener(mAccidentProofClick);
        } else {
            more.setVisibility(View.GONE);
            title.setOnClickListener(this);
            title.setOnTouchListener(mAccidentProofClick);
        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless moreurl is a URL string. The card title is passed as the
        // browser's name, and + "" turns it into a String even when title is null.
        if (Utils.isUrlString(mCard.moreurl)) {
            LaunchUtil lnp = new LaunchUtil(mActivity);
            Bundle extras = new Bundle();
            IntentUtil.setUniComponentInfo(extras,
                    getUniComponentInfo());
            lnp.launchBrowser(mCard.title + "", mCard.moreurl, extras,
                    false);
        }
    }

}
