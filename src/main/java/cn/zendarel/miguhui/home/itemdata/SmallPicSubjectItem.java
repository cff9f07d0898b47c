/*
 * Shows a card as one full-width banner image with an optional slogan line, and opens the card's
 * first item in the browser when tapped. getView inflates the layout, sizes the image from the
 * screen width and then binds through updateView. updateView also installs this object as the
 * click listener and mDarkAccident as the touch listener. Both binding and click handling read
 * mCard.items[0], so the card needs at least one item.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class SmallPicSubjectItem extends AttachListItem implements View.OnClickListener {

    /**
     * One listener is shared by every view this item binds, and updateView points it at the view
     * with id img through setDarkViewId.
     */
    private DarkAccidentProofListener mDarkAccident = new DarkAccidentProofListener();

    public SmallPicSubjectItem(Activity act, CardData card, IViewDrawableLoader imageLoader,
                               String baseUrl, AnimationHelper animHelper) {
        super(act, card, imageLoader, baseUrl, 0, animHelper);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.migu_home_item_small_pic, parent, false);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        setLayoutParams(img);
        updateView(v, position, parent);
        return v;
    }

    /**
     * Keeps a 720:224 ratio against the screen width: at 720 px wide the image is 224 px tall, and
     * at 1080 px it is 336 px, with the float product truncated. The width is MATCH_PARENT, so the
     * parent decides it.
     */
    public void setLayoutParams(View v) {
        DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
        int width = dm.widthPixels;
        int height = (int) (width * 224f / 720f);
        LayoutParams para = v.getLayoutParams();
        para.height = height;
        para.width = LayoutParams.MATCH_PARENT;
        v.setLayoutParams(para);
    }

    @Override
    public void updateView(View v, int position, ViewGroup parent) {
        super.updateView(v, position, parent);
        v.setOnClickListener(this);
        v.setOnTouchListener(mDarkAccident);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView tvSlogan = (TextView) v.findViewById(R.id.slogan);

        mDarkAccident.setDarkViewId(R.id.img);

        Item item = mCard.items[0];

        Utils.displayNetworkImage(img, mImageLoader, getDefaultIconRid(), item.iconurl, mBaseUrl);
        // An empty or null slogan removes the line with GONE, so no blank space is left under the
        // image.
        if (!TextUtils.isEmpty(mCard.slogan)) {
            tvSlogan.setVisibility(View.VISIBLE);
            tvSlogan.setText(mCard.slogan);
        } else {
            tvSlogan.setVisibility(View.GONE);
        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void onClick(View v) {
        // A tap does nothing unless the first item's detailurl passes Utils.isUrlString. The
        // bundle carries the component info from getUniComponentInfo to the browser launch.
        if (Utils.isUrlString(mCard.items[0].detailurl)) {
            LaunchUtil launcher = new LaunchUtil(mActivity);
            Bundle bundle = new Bundle();
            IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
            launcher.launchBrowser("", mCard.items[0].detailurl, bundle, false);
        }
    }
}
