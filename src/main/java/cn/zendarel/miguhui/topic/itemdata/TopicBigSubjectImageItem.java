/*
 * Renders one entry of a card as a large banner image with up to two text lines, and opens a play
 * action or the entry's detail page when tapped. The constructor fixes which entry of the card's
 * items array the row shows. getView inflates the banner layout and delegates to updateView, which
 * binds the image, the texts and the listeners from that entry.
 */
package cn.zendarel.miguhui.topic.itemdata;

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
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class TopicBigSubjectImageItem extends AttachListItem implements
        View.OnClickListener {
    // 对应mCard的items数组中某一个下标
    private int mItem = 0;
    /**
     * One listener instance per row; updateView makes it the root view's touch listener and hands
     * it the image's id through setDarkViewId.
     */
    private DarkAccidentProofListener mAccidentProofClick;
    public TopicBigSubjectImageItem(Activity activity, CardData card,
            IViewDrawableLoader imageLoader, String baseUrl,
            AnimationHelper animationHelper, int pos) {
        // Passes 0 as the start position; the entry actually shown is chosen by pos, which is kept
        // in mItem.
        super(activity, card, imageLoader, baseUrl, 0, animationHelper);
        mItem = pos;
        mAccidentProofClick = new DarkAccidentProofListener();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.topic_item_big_pic, parent, false);
        updateView(view, position, parent);
        return view;
    }

    /**
     * bigsubjectimageitem图片宽跟屏宽有关，高是宽的0.55
     */
    public void setLayoutParams(View view) {
        DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
        // Height is 40/72 (about 0.555) of the full screen width in integer arithmetic; for
        // example, 1080 px gives 43200 / 72 = 600 px.
        int height = 40 * dm.widthPixels / 72;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        // Width is the screen width less 30 dp, so at density 3 it is 1080 - 90 = 990 px, while
        // the height still derives from the full screen width.
        lp.width = dm.widthPixels - Utils.dip2px(mActivity.getApplicationContext(), 30);
        view.setLayoutParams(lp);
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        view.setOnClickListener(this);
        view.setOnTouchListener(mAccidentProofClick);
        ImageView image = (ImageView) view.findViewById(R.id.img);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView slogan = (TextView) view.findViewById(R.id.slogan);
        
        mAccidentProofClick.setDarkViewId(R.id.img);
        
        // The card must hold an entry at the constructor's pos, or this throws
        // ArrayIndexOutOfBoundsException.
        Item item = mCard.items[mItem];
        Utils.displayNetworkImage(image, mImageLoader, getDefaultIconRid(),
                item.iconurl, mBaseUrl);
        // slogan fills the name view and slogan2 fills the second line; an empty or null value
        // hides its view with GONE so the layout collapses.
        if (!TextUtils.isEmpty(item.slogan)) {
            name.setVisibility(View.VISIBLE);
            name.setText(item.slogan);
        } else {
            name.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.slogan2)) {
            slogan.setVisibility(View.VISIBLE);
            slogan.setText(item.slogan2);
        } else {
            slogan.setVisibility(View.GONE);
        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void onClick(View v) {
        // Only a view with the play id starts playback; any other click, including on the root
        // view, opens detailurl when it is a URL and otherwise does nothing.
        if (v.getId() == R.id.play) {
            PlayUtils.doPlayAction(mActivity, mCard, mCard.items[mItem],
                    getUniComponentInfo());
        } else if (Utils.isUrlString(mCard.items[mItem].detailurl)) {
            LaunchUtil lnp = new LaunchUtil(mActivity);
            Bundle extras = new Bundle();
            IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
            lnp.launchBrowser(mCard.items[mItem].name,
                    mCard.items[mItem].detailurl, extras, false);
        }
    }
}
