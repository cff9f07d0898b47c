/*
 * Draws a blank spacer row in a list, with no card, image loader or base URL. Its inner viewLine
 * gets a height in dp, a color and optional margins. Callers configure the row through
 * setBackgroudColor and setPadding before it is bound. updateView picks the color, caches viewLine
 * and then calls setLayoutParams, which sizes that cached view.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zendarel.miguhui.R;

import elmero.util.UIUtil;

public class SpaceItem extends AttachListItem {

    /**
     * Cached by updateView; setLayoutParams does nothing until a bind has set it.
     */
    private View viewLine;
    private float heightInDp;
    private boolean isTail = false;
    /**
     * -1 means no custom color was set, in which case the migu_bg_new resource color is used.
     */
    private int nColor = -1;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    /**
     * Set only by the five-argument constructor. It paints the whole row white, not just the line.
     */
    private boolean isTopicDivider = false;

    public SpaceItem(Activity act, AnimationHelper animHelper, float heightInDp, boolean isTail) {
        super(act, null, null, null, 0, animHelper);
        this.heightInDp = heightInDp;
        this.isTail = isTail;
    }

    /**
     * isTopic 为 true 时整个条目背景为白色
     * @param act
     * @param animHelper
     * @param heightInDp 分割线高度（dp）
     * @param isTail
     * @param isTopic
     */
    public SpaceItem(Activity act, AnimationHelper animHelper, float heightInDp, boolean isTail, boolean isTopic) {
        super(act, null, null, null, 0, animHelper);
        this.heightInDp = heightInDp;
        this.isTail = isTail;
        isTopicDivider = isTopic;
    }

    /**
     * The parameter v is not read, because sizing goes to the cached viewLine. The height converts
     * dp to px, so 8 dp at density 2 is about 16 px. A margin is overwritten only by a value above
     * zero, so zero or negative padding keeps the layout's own margins.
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
     * The values are raw pixels applied as margins of viewLine, not as padding. They take effect
     * on the next updateView.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.migu_home_item_space, parent, false);
        updateView(v, position, parent);
        return v;
    }

    @Override
    public void updateView(View v, int position, ViewGroup parent) {
        super.updateView(v, position, parent);

        if (isTopicDivider) {
            v.setBackgroundColor(Color.WHITE);
        }

        viewLine = v.findViewById(R.id.viewLine);

        if (viewLine != null) {
            // A tail spacer always gets a white line, overriding any color set through
            // setBackgroudColor.
            if (!isTail) {
                if (nColor != -1) {
                    viewLine.setBackgroundColor(nColor);
                } else {
                    viewLine.setBackgroundColor(mActivity.getResources().getColor(R.color.migu_bg_new));
                }
            } else {
                viewLine.setBackgroundColor(Color.WHITE);
            }

        }
        setLayoutParams(v);
    }
}
