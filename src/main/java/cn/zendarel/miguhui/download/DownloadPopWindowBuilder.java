/*
 * Builds and shows a popup menu of text choices next to an anchor view and reports which choice
 * was tapped. A static list of builders keeps only one menu open: creating a builder dismisses and
 * drops every earlier one, and onDismiss removes the builder again and clears the list once it is
 * empty. showPopupWindow creates the window through makePopupWindow and makeRootLayout, which
 * store the caller's DialogInterface listener so the shared row click handler can pass it the
 * tapped index. Closing the window then forwards to the caller's own OnDismissListener.
 */
package cn.zendarel.miguhui.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import java.util.ArrayList;
import java.util.List;

import elmero.util.AspLog;
import elmero.util.UIUtil;

public class DownloadPopWindowBuilder implements PopupWindow.OnDismissListener {
    public static final String TAG = "DownloadPopWindowBuilder";
    Activity mActivity = null;

    /**
     * Minimum menu width in pixels; the short showPopupWindow overload also uses it as a negative
     * x offset.
     */
    public int popWinWidth = 0;
    public boolean isBtnOffsetY = false;

    private DialogInterface.OnClickListener docl = null;
    PopupWindow mPopupWindow = null;

    /**
     * Builders whose menus may still be open. onDismiss sets it to null once it is empty, so every
     * use checks for null first.
     */
    private static List<DownloadPopWindowBuilder> gInstances = new ArrayList<DownloadPopWindowBuilder>();

    private int mOrigX, mOrigY;
    private View mAnchorView;

    private PopupWindow.OnDismissListener mOnDismissListener;

    public DownloadPopWindowBuilder(Activity activity, PopupWindow.OnDismissListener onDismissListener) {
        // Runs before this builder is added, so earlier menus close and only the new builder stays
        // in the list.
        dismissOthers();
        if (gInstances == null) {
            gInstances = new ArrayList<DownloadPopWindowBuilder>();
        }
        gInstances.add(this);

        mActivity = activity;
        mOnDismissListener = onDismissListener;

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        // Halves the field's current value and multiplies it by display density to get pixels.
        popWinWidth = popWinWidth / 2;
        popWinWidth = (int) (popWinWidth * density);
        AspLog.v(TAG, "AppManagerPopWindowBuilder_popWinWidth=" + popWinWidth + "==(density="
                + density + ",densityDpi=" + densityDpi);
    }

    private static void dismissOthers() {
        if (gInstances != null) {
            // The null check is repeated inside the loop because dismissing a menu can run
            // onDismiss, which sets the list to null once it becomes empty.
            while (gInstances != null && gInstances.size() > 0) {
                DownloadPopWindowBuilder first = gInstances.remove(0);
                first.dismissPopupWindow();
            }
        }
    }

    /**
     * Keeps the given offsets unless the anchor's screen top plus y plus the menu height with one
     * extra row of padding passes the screen bottom; in that case it moves the menu up by its real
     * height. Example: 3 choices test against 4*34+22 = 158 dp and shift by 3*34+22 = 124 dp.
     */
    private int[] getAnchorPosition(View anchor, int x, int y, String[] choices) {
        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);

        int paddedHeightDp = ((choices.length + 1) * 34 + 22);
        int menuHeightDp = ((choices.length) * 34 + 22);

        int paddedHeightPx = UIUtil.dip2px(mActivity, paddedHeightDp);
        int menuHeightPx = UIUtil.dip2px(mActivity, menuHeightDp);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenheight = dm.heightPixels;

        int eq = xy[1] + y + paddedHeightPx;
        Log.v(TAG, "getAnchorPosition" + " xy=" + xy[0] + "," + xy[1] + ",offsetX=" + x + ",offsetY=" + y
                + ",allhight=" + menuHeightPx + ",eq=" + eq + ",screenheight=" + screenheight);
        if (xy[1] + y + paddedHeightPx > screenheight) {

            // With isBtnOffsetY the menu is also lifted by the anchor's height, so it ends above
            // the anchor instead of over it.
            if (isBtnOffsetY) {
                xy[0] = x;
                xy[1] = y - menuHeightPx - anchor.getHeight();
            } else {
                xy[0] = x;
                xy[1] = y - menuHeightPx;
            }
        } else {
            xy[0] = x;
            xy[1] = y;
        }
        return xy;
    }

    public void showPopupWindow(View anchor, String[] choices, DialogInterface.OnClickListener ocl) {
        // Default offsets: left by the menu width and up by the anchor's height.
        int x = -popWinWidth;
        int y = -anchor.getHeight();

        showPopupWindow(anchor, x, y, choices, ocl, 0);
    }

    public void showPopupWindow(View anchor, int x, int y, String[] choices,
            DialogInterface.OnClickListener ocl, int cbIndexTo) {
        if (anchor != null) {
            mAnchorView = anchor;
            mPopupWindow = makePopupWindow(mActivity, popWinWidth, choices, ocl, cbIndexTo);
            // The anchor must already be measured, otherwise the horizontal shift is zero.
            mPopupWindow.showAsDropDown(anchor, anchor.getMeasuredWidth(), 0);// 在按钮右侧弹出
        }

    }

    public void updatePosition(View anchor) {
        if (anchor != null) {
            mAnchorView = anchor;
            anchor.post(new Runnable() {
                public void run() {
                    if (mPopupWindow != null && mAnchorView == anchor) {
                    }
                }
            });
        }
    }

    /**
     * Clearing the field lets this run again after the window is gone; exceptions from dismiss are
     * printed and swallowed.
     */
    public void dismissPopupWindow() {
        try {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public PopupWindow makePopupWindow(Context cntx, int minWidth, String[] choices,
            DialogInterface.OnClickListener ocl, int cbIndexTo) {
        // Stored on the builder, so a later menu from the same builder replaces the listener the
        // click handler calls.
        docl = ocl;
        PopupWindow result = new PopupWindow(cntx);

        ViewGroup layout = makeRootLayout(cntx, choices, cbIndexTo);
        layout.setMinimumWidth(minWidth);

        result.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        result.setContentView(layout);
        // A transparent background, so only the inflated layout is visible.
        result.setBackgroundDrawable(new ColorDrawable(0));
        AspLog.v(TAG, "makePopupWindow=" + layout.getWidth() + "," + layout.getHeight());
        result.setFocusable(true);
        result.setTouchable(true);
        // Every dismissal of this window reaches onDismiss, which removes the builder from the
        // static list.
        result.setOnDismissListener(this);
        return result;
    }

    /**
     * Shared by all menu rows. It closes the menu first, then reads the row index from the view
     * tag and passes it as which with a null dialog; a tag that is not a number is caught and
     * printed.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                dismissPopupWindow();

                int which = Integer.parseInt((String) v.getTag());
                if (docl != null) {
                    docl.onClick(null, which);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private LinearLayout makeRootLayout(Context cntx, String[] choices, int cbIndexTo) {
        int i;
        LinearLayout ll = (LinearLayout) LayoutInflater.from(cntx).inflate(
                R.layout.download_popwin_root, null);

        LinearLayout ll_popwinroot = (LinearLayout) ll.findViewById(R.id.ll_popwinroot);

        for (i = 0; i < choices.length; i++) {
            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(cntx).inflate(
                    R.layout.download_popwin_item, null);

            TextView tv = (TextView) rl.findViewById(R.id.text);
            tv.setText("" + choices[i]);
            // call back function
            rl.setTag("" + i);
            rl.setOnClickListener(ocl);

            // Highlights the row whose text equals the default_menus entry at cbIndexTo. Matching
            // is by text, so every row with the same label is highlighted, and cbIndexTo must be a
            // valid index into default_menus.
            if (choices[i].equals(DownloadTypeInfo.default_menus[cbIndexTo])) {
                rl.setBackgroundColor(0);
                tv.setTextColor(0xFFFA4B8C);
            } else {
                rl.setBackgroundColor(0);
                tv.setTextColor(mActivity.getResources().getColor(R.color.black));
            }

            // Every row gets the dp_70 width, while the root layout's minimum width comes from
            // popWinWidth.
            android.widget.LinearLayout.LayoutParams layoutParam = new android.widget.LinearLayout.LayoutParams(
                    mActivity.getResources().getDimensionPixelSize(R.dimen.dp_70),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_popwinroot.addView(rl, layoutParam);
        }
        return ll;
    }

    @Override
    public void onDismiss() {
        // Removes this builder and drops the list when it is empty; the next constructor creates a
        // new list.
        if (gInstances != null) {
            gInstances.remove(this);
            if (gInstances.size() == 0) {
                gInstances = null;
            }
        }

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }
}
