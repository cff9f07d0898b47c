/*
 * Shows a card as a full-width row with a big picture and optional title, slogan and content text,
 * and opens the content's jump link in the browser when the row is clicked. getView inflates the
 * layout, sizes the picture to the screen and then calls updateView, which binds the card's
 * fields. A recycled row goes through updateView alone, so the picture is sized only once for each
 * inflated view.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class BigPicContentItem extends AttachListItem implements View.OnClickListener {

    /**
     * Touch listener shared by every view this item binds; updateView passes it the picture's id
     * on each bind.
     */
    private DarkAccidentProofListener mDarkAccident = new DarkAccidentProofListener();

    public BigPicContentItem(Activity activity, CardData cardData,
            IViewDrawableLoader imageLoader, String baseUrl,
            AnimationHelper animationHelper) {
        super(activity, cardData, imageLoader, baseUrl, 0, animationHelper);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.migu_home_item_big_pic_content, parent, false);
        View image = view.findViewById(R.id.image);
        setLayoutParams(image);
        updateView(view, position, parent);
        return view;
    }

    public void setLayoutParams(View view) {
        DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
        // The height is 5/9 of the screen width, computed in float and then truncated. A
        // 1080-pixel-wide screen gives 1080 * 5 / 9f = 600. The view keeps the layout params it
        // got from the XML, and only their size changes.
        int height = (int) (dm.widthPixels * 5 / 9f);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = dm.widthPixels;
        view.setLayoutParams(params);
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        super.updateView(convertView, position, parent);
        convertView.setOnClickListener(this);
        convertView.setOnTouchListener(mDarkAccident);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView slogan = (TextView) convertView.findViewById(R.id.slogan);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        ImageView pic = (ImageView) convertView.findViewById(R.id.image);
        mDarkAccident.setDarkViewId(R.id.image);

        // A null or empty text hides its view instead of leaving a blank line. Each branch sets
        // visibility explicitly because a recycled view may still carry the state of an earlier
        // card.
        if (!TextUtils.isEmpty(mCard.title)) {
            title.setVisibility(View.VISIBLE);
            title.setText(mCard.title);
        } else {
            title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mCard.slogan)) {
            slogan.setVisibility(View.VISIBLE);
            slogan.setText(mCard.slogan);
        } else {
            slogan.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mCard.contentitem.content)) {
            content.setVisibility(View.VISIBLE);
            content.setText(mCard.contentitem.content);
        } else {
            content.setVisibility(View.GONE);
        }
        // Only the first picture URL is used, so contentitem must be non-null and picurls must
        // hold at least one entry.
        Utils.displayNetworkImage(pic, mImageLoader, getDefaultIconRid(),
                mCard.contentitem.picurls[0], mBaseUrl);
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void onClick(View v) {
        String url = mCard.contentitem.jumpurl;
        // Nothing happens unless Utils.isUrlString accepts the jump link. The bundle carries this
        // item's component info into the launch, and the browser title is left empty.
        if (Utils.isUrlString(url)) {
            LaunchUtil launchUtil = new LaunchUtil(mActivity);
            Bundle bundle = new Bundle();
            IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
            launchUtil.launchBrowser("", url, bundle, false);
        }
    }
}
