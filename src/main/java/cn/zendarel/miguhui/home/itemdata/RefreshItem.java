/*
 * Builds in code a clickable list row reading "just viewed up to here, tap to refresh", with a
 * refresh icon to the right of the text. A click calls the listener's handleRefresh. The layout is
 * a RelativeLayout holding a centred TextView with id 1 and a hidden 10 dp divider placed below
 * it. updateView does nothing, so a reused row keeps whatever it was built with.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.datafactory.IHandleRefreshListener;
import cn.zendarel.miguhui.util.Utils;

import elmero.uiframe.item.AbstractListItemData;

public class RefreshItem extends AbstractListItemData {
    private Activity mCallerActivity;
    private IHandleRefreshListener mListener;

    public RefreshItem(Activity callerActivity, IHandleRefreshListener listener) {
        mCallerActivity = callerActivity;
        mListener = listener;
    }

    @Override
    public View getView(int position, ViewGroup parent) {

        RelativeLayout relativeLayout = new RelativeLayout(mCallerActivity);
        relativeLayout.setBackgroundColor(Color.parseColor("#ebf7fc"));
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, clicks on the row do nothing.
                if (mListener != null) {
                    mListener.handleRefresh();
                }
            }
        });
        // AbsListView layout params are used because the row is placed directly into a list view.
        relativeLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        Drawable faceDrawable = mCallerActivity.getResources().getDrawable(R.drawable.ic_freshen);
        // setCompoundDrawables uses the drawable's bounds as set, so without this step the icon
        // would have zero size and not show.
        faceDrawable.setBounds(0, 0, faceDrawable.getMinimumWidth(), faceDrawable.getMinimumHeight());

        TextView textView = new TextView(mCallerActivity);
        // Id 1 is the anchor for the divider's BELOW rule further down.
        textView.setId(1);
        textView.setGravity(Gravity.CENTER);
        textView.setText("刚刚看到这里 点击刷新");
        textView.setTextSize(13.0f);
        // The text is 13 sp and is centred horizontally with 12 dp margins above and below.
        textView.setTextColor(Color.parseColor("#8dc2d6"));
        textView.setCompoundDrawables(null, null, faceDrawable, null);
        textView.setCompoundDrawablePadding(Utils.dip2px(mCallerActivity, 5));

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.topMargin = Utils.dip2px(mCallerActivity, 12);
        rlp.bottomMargin = Utils.dip2px(mCallerActivity, 12);
        textView.setLayoutParams(rlp);

        View mLine = new View(mCallerActivity);
        // The divider is created but hidden, so only the text line takes up height.
        mLine.setVisibility(View.GONE);
        mLine.setBackgroundColor(Color.parseColor("#f5f5f5"));

        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mCallerActivity, 10));
        rlp.addRule(RelativeLayout.BELOW, 1);
        mLine.setLayoutParams(rlp);

        relativeLayout.addView(textView);
        relativeLayout.addView(mLine);

        // Kept for symmetry with other items; since updateView is empty, all appearance is fixed
        // in getView.
        updateView(relativeLayout, position, parent);
        return relativeLayout;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {

    }

}
