/*
 * Provides a spacer-style list row with no card data, inflated from the with-text layout. getView
 * inflates it and hands it to updateView, which runs only the base class binding.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zendarel.miguhui.R;

import elmero.util.UIUtil;

public class SpaceWithTextItem extends AttachListItem {

    private View viewLine;
    private float heightInDp;
    private boolean isTail = false;
    /**
     * -1 stands for no color chosen through setBackgroudColor.
     */
    private int nColor = -1;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    public SpaceWithTextItem(Activity act, AnimationHelper animHelper) {
        super(act, null, null, null, 0, animHelper);
    }

    /**
     * Acts on viewLine only when it is non-null. The height is heightInDp converted to pixels and
     * the width is MATCH_PARENT. Each margin is replaced only by a value above zero from
     * setPadding.
     */
    public void setLayoutParams(View v) {
        if (viewLine != null) {
            int height = UIUtil.dip2px(mActivity, heightInDp);
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) viewLine.getLayoutParams();
            para.height = height;
            para.width = LinearLayout.LayoutParams.MATCH_PARENT;

            if (mPaddingLeft > 0) {
                para.leftMargin = mPaddingLeft;
            }

            if (mPaddingRight > 0) {
                para.rightMargin = mPaddingRight;
            }

            if (mPaddingTop > 0) {
                para.topMargin = mPaddingTop;
            }

            if (mPaddingBottom > 0) {
                para.bottomMargin = mPaddingBottom;
            }

            viewLine.setLayoutParams(para);
        }
    }

    public void setBackgroudColor(int color) {
        nColor = color;
    }

    /**
     * Stores pixel values that setLayoutParams applies as margins of viewLine.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.migu_home_item_with_text, parent, false);
        updateView(v, position, parent);
        return v;
    }

    @Override
    public void updateView(View v, int position, ViewGroup parent) {
        // No binding beyond the base class, so the row shows only what the layout itself defines.
        super.updateView(v, position, parent);
    }
}
