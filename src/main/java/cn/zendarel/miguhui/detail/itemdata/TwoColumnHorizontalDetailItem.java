/*
 * Shows two card items side by side, starting at mStartPos and wrapping back to the first item.
 * getView inflates the row, sizes both columns once with setLayoutParams, and then calls
 * updateView. updateView binds each column's name, image and mark text and makes the column
 * clickable. onClick maps a tap back to an item and either starts playback or opens the item's
 * detail page.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;
import cn.zendarel.miguhui.widget.MarkTextView;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class TwoColumnHorizontalDetailItem extends AttachListItem implements View.OnClickListener {

    /**
     * One listener shared by both columns as their touch listener, with the image id set as its
     * dark view id.
     */
    private DarkAccidentProofListener mDarkAccident = new DarkAccidentProofListener();

    public TwoColumnHorizontalDetailItem(Activity activity, CardData card,
                                         IViewDrawableLoader imageLoader, String baseUrl, int startPos, AnimationHelper animationHelper) {
        super(activity, card, imageLoader, baseUrl, startPos, animationHelper);

    }

    @Override
    public View getView(final int position, final ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.migu_detail_item_general_2_h, parent, false);
        // Columns are the row children at indexes 1 and 3. Sizing happens only here, at inflate
        // time, while updateView rebinds the content.
        ViewGroup v_group = (ViewGroup) view;
        for (int i = 0; i < 2; i++) {
            View v = v_group.getChildAt(2 * i + 1);
            setLayoutParams(v);
        }

        updateView(view, position, parent);
        return view;
    }

    /**
     * Fixes the name label at 60 dp, left-aligned against the parent's left edge. It then sizes
     * the image from the shorter screen side, so both orientations give the same result.
     */
    public void setLayoutParams(View v) {

        DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
        ImageView img = (ImageView) v.findViewById(R.id.img);

        TextView nameView = (TextView) v.findViewById(R.id.name);
        RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        nameLayoutParams.width = Utils.dip2px(mActivity, 60f);
        nameLayoutParams.height =  nameLayoutParams.height;
        nameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
        nameView.setLayoutParams(nameLayoutParams);
        nameView.setGravity(Gravity.LEFT);

        android.view.ViewGroup.LayoutParams lp = img.getLayoutParams();

        int heightPixels = dm.widthPixels < dm.heightPixels ? dm.widthPixels
                : dm.heightPixels;

        int heightPixelsSize = heightPixels;
        // Two images share the short side minus one 5 dp gap, in a 327:210 ratio. With 1080 px at
        // density 3, each is (1080 - 15) / 2 = 532 px wide and 532 / 327 * 210 = 341 px tall.
        lp.width = (int) ((heightPixelsSize - 5 * dm.density - 0) / 2);
        lp.height = (int) (lp.width / 327F * 210);

        img.setLayoutParams(lp);
    }

    @Override
    public void updateView(View view, final int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        ViewGroup v_group = (ViewGroup) view;
        // Always binds two columns, so the items array must be non-empty. With one item and start
        // 0, both columns show item 0, because position 1 wraps to 1 - 1 = 0.
        for (int i = 0; i < 2; i++) {
            View v = v_group.getChildAt(2 * i + 1);

            // The column id is replaced by 0 or 1, which onClick's else branch reads back as the
            // column number.
            v.setId(i);
            v.setOnClickListener(this);
            v.setOnTouchListener(mDarkAccident);
            v.setVisibility(View.VISIBLE);
            MarkTextView markTextView = (MarkTextView) v
                    .findViewById(R.id.mark_layout);
            ImageView img = (ImageView) v.findViewById(R.id.img);
            TextView nameView = (TextView) v.findViewById(R.id.name);
            TextView sloganView = (TextView) v.findViewById(R.id.slogan);
            mDarkAccident.setDarkViewId(R.id.img);
            int pos = mStartPos + i;
            if (pos > mCard.items.length - 1) {
                pos -= mCard.items.length;
            }
            Item item = mCard.items[pos];

            // An empty name makes the label INVISIBLE rather than GONE, so it still keeps its
            // space in the layout.
            nameView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.name)) {
                nameView.setText(item.name);
            } else {
                nameView.setVisibility(View.INVISIBLE);
            }

            nameView.setTextSize(15);
            nameView.setTextColor(0xff333333);

            // The slogan is always hidden in this row.
            sloganView.setVisibility(View.GONE);

            Utils.displayNetworkImage(img, mImageLoader, getDefaultIconRid(), item.iconurl, mBaseUrl);

            TypeViewHelper.setMarkTextView(markTextView, item.marktext,
                    item.markcolor);

        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void onClick(View v) {
        // The parent of the action layout is taken as the column, so its row index of 1 or 3
        // divided by 2 gives column 0 or 1. That column number is offset by mStartPos, wrapped
        // once, and used to start playback for that item.
        if (v.getId() == R.id.action_layout) {
            ViewGroup parent = (ViewGroup) v.getParent();
            ViewGroup gradParent = (ViewGroup) (parent.getParent());

            int pos = gradParent.indexOfChild(parent) / 2 + mStartPos;
            if (pos > mCard.items.length - 1) {
                pos -= mCard.items.length;
            }
            Item item = mCard.items[pos];

            PlayUtils.doPlayAction(mActivity, mCard, item, getUniComponentInfo());

        } else {

            // Column tap: the id is the column number set in updateView. It opens detailurl,
            // titled with the item's name, only when detailurl passes the URL check.
            int pos = v.getId() + mStartPos;
            if (pos > mCard.items.length - 1) {
                pos -= mCard.items.length;
            }
            Item item = mCard.items[pos];

            if (Utils.isUrlString(item.detailurl)) {
                LaunchUtil launchUtil = new LaunchUtil(mActivity);
                Bundle bundle = new Bundle();
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                launchUtil.launchBrowser(item.name, item.detailurl, bundle,
                        false);
            }

        }
    }
}
