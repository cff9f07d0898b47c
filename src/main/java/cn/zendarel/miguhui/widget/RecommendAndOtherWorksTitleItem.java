/*
 * Builds the title row of a card list from the card's icon URL, title and more text, and hides
 * each part that is empty. Tapping the more text, or the title when there is no more text, opens
 * the card's moreurl in a browser page with the item's component info attached.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

public class RecommendAndOtherWorksTitleItem extends AttachListItem implements
        android.view.View.OnClickListener {

    public RecommendAndOtherWorksTitleItem(Activity activity, CardData card,
            IViewDrawableLoader imageLoader, String baseUrl, AnimationHelper animationHelper) {
        super(activity, card, imageLoader, baseUrl, -1, animationHelper);
    }

    @Override
    public View getView(int cardIndex, ViewGroup parent) {
        // Each call inflates a new row and fills it through updateView, the same method that
        // refreshes an existing row.
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.migu_topic_item_title, parent, false);
        updateView(view, cardIndex, parent);
        return view;
    }

    @Override
    public void updateView(View view, int cardIndex, ViewGroup parent) {
        super.updateView(view, cardIndex, parent);
        ImageView icon = (ImageView) view.findViewById(R.id.icon1);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView more = (TextView) view.findViewById(R.id.more);

        if (!TextUtils.isEmpty(mCard.iconurl)) {
            icon.setVisibility(View.VISIBLE);
            // The default drawable id is stored in the icon's tag under the defaultRid key before
            // the network image is requested.
            icon.setTag(R.id.defaultRid, getDefaultIconRid());
            Utils.displayNetworkImage(icon, mImageLoader, -1, mCard.iconurl, mBaseUrl);
        }
        else {
            icon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mCard.title)) {
            title.setVisibility(View.VISIBLE);
            title.setText(mCard.title);
        }
        else {
            title.setVisibility(View.GONE);
        }
        // Only one of the two views gets the click and touch listeners here: the more text when it
        // is present, otherwise the title. Clicks on either go to onClick.
        if (!TextUtils.isEmpty(mCard.moretext)) {
            more.setVisibility(View.VISIBLE);
            more.setText(mCard.moretext);
            more.setOnClickListener(this);
            more.setOnTouchListener(mAccidentProofClick);
        }
        else {
            more.setVisibility(View.GONE);
            title.setOnClickListener(this);
            title.setOnTouchListener(mAccidentProofClick);
        }

    }

    private int getDefaultIconRid() {
        return R.drawable.default_48_32;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless moreurl passes Utils.isUrlString. The title is joined to an empty
        // string, so a null title is passed as the text null.
        if(Utils.isUrlString(mCard.moreurl)) {
            LaunchUtil launchUtil = new LaunchUtil(mActivity);
            Bundle extra = new Bundle();
            IntentUtil.setUniComponentInfo(extra, getUniComponentInfo());
            launchUtil.launchBrowser("" + mCard.title, mCard.moreurl, extra, false);
        }
    }

}
