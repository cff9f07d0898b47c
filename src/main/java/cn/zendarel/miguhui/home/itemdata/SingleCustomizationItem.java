/*
 * Shows a card-level entry and, on tap, reports a statistics event and opens one of two internal
 * pages. The title, slogan and background picture come from the card itself, not from an item. The
 * page is chosen by CustomizatonUtil.getIsNeedShowCustomList when the row is tapped, not when it
 * is bound.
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
import cn.zendarel.miguhui.customization.util.CustomizatonUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

public class SingleCustomizationItem extends AttachListItem implements
        View.OnClickListener {
    /**
     * Opened when getIsNeedShowCustomList returns true; LABEL_URL below is used otherwise.
     */
    private static final String LIST_URL = "miguhui://customizationlist?requestid=customization_data_list_v1";
    private static final String LABEL_URL = "miguhui://customizationindex?requestid=label_list_v1";

    public SingleCustomizationItem(Activity activity, CardData card,
            IViewDrawableLoader imageLoader, String baseUrl, int startPos,
            AnimationHelper animHelper) {
        super(activity, card, imageLoader, baseUrl, startPos, animHelper);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View rootView = mActivity.getLayoutInflater().inflate(
                R.layout.migu_home_item_customization, parent, false);
        updateView(rootView, position, parent);
        return rootView;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // Parent binding runs first; this class then registers itself for clicks and fills only
        // card-level fields, so mStartPos plays no part here.
        super.updateView(view, position, parent);

        view.setOnClickListener(this);
        view.setOnTouchListener(mAccidentProofClick);

        final ImageView bgImage = (ImageView) view
                .findViewById(R.id.image_label);
        final TextView title = (TextView) view.findViewById(R.id.name);
        final TextView slogan_0 = (TextView) view.findViewById(R.id.slogan);


        // Missing title or slogan use INVISIBLE rather than GONE, so the row keeps its layout
        // whichever text is empty.
        if (!TextUtils.isEmpty(mCard.title)) {
            title.setVisibility(View.VISIBLE);
            title.setText(mCard.title);
        } else {
            title.setVisibility(View.INVISIBLE);
        }

        Utils.displayNetworkImage(bgImage, mImageLoader, getDefaultIconRid(),
                mCard.bgpicurl, mBaseUrl);

        if (!TextUtils.isEmpty(mCard.slogan)) {
            slogan_0.setVisibility(View.VISIBLE);
            slogan_0.setText(mCard.slogan);
        } else {
            slogan_0.setVisibility(View.INVISIBLE);
        }

    }

    public int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void onClick(View view) {
        // The event is built with the activity and reported on every tap, before navigation and
        // whichever page then opens.
        MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
        builder.setEvent(3).setObjectId(27);
        MiguEvent event = builder.build();
        event.report();


        Bundle args = new Bundle();
        IntentUtil.setUniComponentInfo(args, getUniComponentInfo());
        // Both targets get an empty title and the same args bundle carrying the component info.
        if(CustomizatonUtil.getIsNeedShowCustomList(mActivity)) {
            new LaunchUtil(mActivity).launchBrowser("", LIST_URL,
                    args, false);
        } else {
            new LaunchUtil(mActivity).launchBrowser("", LABEL_URL,
                    args, false);
        }
    }
}
