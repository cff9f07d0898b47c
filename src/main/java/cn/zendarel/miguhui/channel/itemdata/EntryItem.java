/*
 * Builds a list row of entry shortcuts laid out as one or two horizontally scrolling rows of
 * EntryView, each row holding up to ShowCount entries. The constructor always starts in
 * single-line mode, and setIsHomePage later recomputes the mode from the entry count; two rows
 * appear only on the home page with ten or more entries. getView creates the views for the current
 * mode, stores the EntryViews in entryviewContainer and then calls updateView, which splits
 * entryDatas across those stored views. updateView reads entryviewContainer rather than its view
 * argument, so a change of mode reaches the screen only through a fresh getView.
 */
package cn.zendarel.miguhui.channel.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.EntryView;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.widget.RecycledImageView;

public class EntryItem extends AttachListItem {

    /**
     * Holds the EntryViews built by the latest getView, one per row. Its length (1 or 2) is set
     * together with mType, and getView must fill every slot before updateView dereferences it.
     */
    private EntryView[] entryviewContainer;
    /**
     * Maximum number of entries per row. updateView also compares against a literal 5, so the two
     * must change together.
     */
    private static int ShowCount = 5;
    private EntryData[] entryDatas;
    // EntryView的类型 1:单行,2:双行
    private int mType;
    private static int Type_SigleLine = 1;
    private static int Type_TwoLine = 2;
    /**
     * Row height in dp, converted with Utils.dip2px. The white background is 73 + 11 = 84 dp for
     * one row and 73 * 2 + 11 = 157 dp for two.
     */
    public static int EntryViewHeight = 73;
    /**
     * Height in dp of the transparent spacer added below the rows. It is also counted in the
     * background height.
     */
    public static int EntryMarginHeight = 11;
    /**
     * Id given to the vertical LinearLayout that holds the rows. EntryViewBgId is given to the
     * white background image.
     */
    public static int EntryContainerId = 101;
    public static int EntryViewBgId = 102;
    // 首页展示修改使用的
    private boolean mIsHomePage;
    private boolean mShowDivider;

    public EntryItem(Activity activity,
            IViewDrawableLoader imageLoader, String title,
            EntryData[] entryDatas) {
        this(activity, imageLoader, title, entryDatas, false);
    }

    public EntryItem(Activity activity, IViewDrawableLoader imageLoader,
            String title, EntryData[] entryDatas, boolean showDivider) {
        super(activity, null, imageLoader, title, 0, null);
        this.entryDatas = entryDatas;
        // Row count rounds up, so 7 entries give ceil(7 / 5.0) = 2. A null array fails here, and
        // an empty one gives 0.
        int rowCount = (int) Math.ceil(entryDatas.length
                / (double) ShowCount);

        // mIsHomePage is still false at this point because only setIsHomePage sets it. This branch
        // therefore always runs and the item starts single-line, and the next branch cannot match
        // until setIsHomePage recomputes the mode.
        if (!(mIsHomePage) || rowCount == 1) {
            mType = Type_SigleLine;
            entryviewContainer = new EntryView[1];
        }

        if (mIsHomePage && rowCount >= 2) {
            mType = Type_TwoLine;
            entryviewContainer = new EntryView[2];
        }

        this.mShowDivider = showDivider;
    }

    public void setIsHomePage(boolean isHomePage) {
        this.mIsHomePage = isHomePage;
        // Reset to -1 so that a count matching neither branch leaves no mode. For example, an
        // empty array on the home page gives mid 0 and rowCount 0. getView then builds no rows and
        // updateView binds nothing, while entryviewContainer keeps its old array.
        mType = -1;
        // mid rounds down while rowCount rounds up. 7 entries give mid 1 and rowCount 2; 3 entries
        // give mid 0 and rowCount 1.
        int mid = entryDatas.length / ShowCount;
        int rowCount = (int) Math.ceil(entryDatas.length
                / (double) ShowCount);

        // Single line is used off the home page, or on it with 1 to 9 entries: mid 1 covers 5 to
        // 9, and rowCount 1 with mid 0 covers 1 to 4. With 7 home-page entries only the first 5
        // are shown.
        if (!(mIsHomePage) || mid == 1
                || (rowCount == 1 && mid == 0)) {
            mType = Type_SigleLine;
            entryviewContainer = new EntryView[1];
        }

        // Two rows need at least 10 entries. updateView relies on this when it fills all five
        // slots of the first row and takes the second row from index 5.
        if ((mIsHomePage) && mid >= 2) {
            mType = Type_TwoLine;
            entryviewContainer = new EntryView[2];
        }
    }

    @Override
    public View getView(int position, ViewGroup parent) {

        FrameLayout containerLayout = new FrameLayout(mActivity);
        containerLayout.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        RecycledImageView viewbg = new RecycledImageView(mActivity);
        viewbg.setId(EntryViewBgId);
        // The background covers the row plus the spacer. If mType is -1, neither branch sets its
        // layout params.
        if (mType == Type_SigleLine) {
            viewbg.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Utils.dip2px(mActivity, EntryViewHeight + EntryMarginHeight)));
        }

        if (mType == Type_TwoLine) {
            viewbg.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Utils.dip2px(mActivity, EntryViewHeight * 2 + EntryMarginHeight)));
        }

        viewbg.setBackgroundColor(Color.WHITE);

        LinearLayout ll = new LinearLayout(mActivity);
        ll.setId(EntryContainerId);
        ll.setOrientation(LinearLayout.VERTICAL);
        if (mType == Type_SigleLine) {
            // Off the home page every entry goes into this single EntryView, so the scroll view
            // lets a row wider than the screen be scrolled sideways.
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mActivity);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            horizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            EntryView firstEntryView = new EntryView(mActivity);
            firstEntryView.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, EntryViewHeight)));
            horizontalScrollView.addView(firstEntryView);
            ll.addView(horizontalScrollView);

            View view = new View(mActivity);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Utils.dip2px(mActivity, EntryMarginHeight)));
            ll.addView(view);
            // Stored for updateView, which binds data to this view rather than to the view it is
            // handed.
            entryviewContainer[0] = firstEntryView;
        }

        if (mType == Type_TwoLine) {
            // entryView
            HorizontalScrollView fisrtScrollView = new HorizontalScrollView(mActivity);
            fisrtScrollView.setHorizontalScrollBarEnabled(false);
            fisrtScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            EntryView firstEntryView = new EntryView(mActivity);
            firstEntryView.setId(1);
            firstEntryView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Utils.dip2px(mActivity, EntryViewHeight)));
            fisrtScrollView.addView(firstEntryView);
            ll.addView(fisrtScrollView);
            entryviewContainer[0] = firstEntryView;

            HorizontalScrollView secondScrollView = new HorizontalScrollView(mActivity);
            secondScrollView.setHorizontalScrollBarEnabled(false);
            secondScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            EntryView secondEntry = new EntryView(mActivity);
            secondEntry.setId(2);
            secondEntry.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Utils.dip2px(mActivity, EntryViewHeight)));
            secondScrollView.addView(secondEntry);
            ll.addView(secondScrollView);
            entryviewContainer[1] = secondEntry;

            View view = new View(mActivity);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Utils.dip2px(mActivity, EntryMarginHeight)));
            ll.addView(view);

        }

        containerLayout.addView(viewbg);
        containerLayout.addView(ll);
        updateView(containerLayout, position, parent);
        return containerLayout;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // Only super receives the view argument. The rows bound below are the ones held in
        // entryviewContainer from the latest getView.
        super.updateView(view, position, parent);
        if (mType == Type_SigleLine) {
            // On the home page the array is capped at five (3 entries give 3 cells, 8 give 5), and
            // the i < 5 test keeps the copy inside it. Elsewhere every entry is copied into the
            // one row.
            int cellCount = entryDatas.length < ShowCount ? entryDatas.length : ShowCount;
            EntryData[] firstEntryDatas = new EntryData[mIsHomePage ? cellCount
                    : entryDatas.length];
            for (int i = 0; i < entryDatas.length; i++) {
                if (mIsHomePage && i < 5) {
                    firstEntryDatas[i] = entryDatas[i];
                }

                if (!mIsHomePage) {
                    firstEntryDatas[i] = entryDatas[i];
                }

            }

            entryviewContainer[0].setEntryDatas(firstEntryDatas, mShowDivider);
        }

        if (mType == Type_TwoLine) {
            EntryData[] firstEntryDatas = new EntryData[ShowCount];
            for (int i = 0; i < entryDatas.length; i++) {
                if (i < 5)
                    firstEntryDatas[i] = entryDatas[i];
            }
            entryviewContainer[0].setEntryDatas(firstEntryDatas, mShowDivider);

            // The second row takes up to five entries starting at index 5. For example, 12 entries
            // give min(7, 5) = 5 cells, indices 5 to 9, and entries past index 9 are not shown.
            int cellCount = (entryDatas.length - ShowCount) < ShowCount ? (entryDatas.length - ShowCount)
                    : ShowCount;
            EntryData[] secondEntryData = new EntryData[cellCount];
            for (int i = 0; i < cellCount; i++) {
                if (i < ShowCount)
                    secondEntryData[i] = entryDatas[ShowCount + i];
            }
            entryviewContainer[1].setEntryDatas(secondEntryData, mShowDivider);
        }
    }

}
