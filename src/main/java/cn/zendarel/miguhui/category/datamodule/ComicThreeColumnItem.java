/*
 * List row that shows consecutive CartoonData entries side by side, one per child ViewGroup of the
 * inflated layout, starting at mStartPos in the items array. getView inflates the row and hands it
 * to updateView, which stores each column's index as its view id and binds the title, cover and
 * author. onClick reads that id back and adds mStartPos, so both methods must compute the same
 * wrapped position. Positions past the end of the array wrap to the start, unless
 * setAutoToNext(false) hides those columns.
 */
package cn.zendarel.miguhui.category.datamodule;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CartoonData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;
import cn.zendarel.miguhui.widget.MarkTextView;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class ComicThreeColumnItem extends AbstractListItemData implements
        View.OnClickListener {
    CartoonData[] items;
    Context mContext;
    protected IViewDrawableLoader mImageLoader;

    protected int mStartPos;
    private boolean autoToNext = true;

    protected DarkAccidentProofListener mAccidentProofClick;

    /**
     * startPos is the index in items of the leftmost column; one touch listener is created per row
     * and shared by all its columns.
     */
    public ComicThreeColumnItem(Context context, CartoonData[] items, IViewDrawableLoader loader, int startPos) {
        mContext = context;
        this.items = items;
        mImageLoader = loader;
        mStartPos = startPos;
        mAccidentProofClick = new DarkAccidentProofListener();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.migu_home_item_general_3, parent, false);
        updateView(view, position, parent);
        return view;
    }

    /**
     * Sizes a cover so three covers plus padding span the screen, at a 210:262 width-to-height
     * ratio, and gives dividers a 15dp width. Example: a 1080px screen at density 3 with 24px
     * padding gives (1080 - 48 - 90) / 3 = 314px wide and 314 * 262 / 210 = 391px high.
     */
    public void setLayoutParams(View item) {
        if (item != null) {
            DisplayMetrics dm = UIUtil.getDisplayMetric(mContext);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            if (item.getId() == R.id.icon) {
                int padding =
                        (int) mContext.getResources().getDimension(R.dimen.rank_item_image_padding);
                params.width =
                        (int) ((dm.widthPixels - padding * 2 - 30 * dm.density) / 3);
                params.height = params.width * 262 / 210;
            }

            if (item.getId() == R.id.divider_first || item.getId() == R.id.divider_second) {
                params.width = (int) (15 * dm.density);
                params.height = params.height;
            }

            item.setLayoutParams(params);
        }
    }

    /**
     * With false, columns whose position wraps past the end of items are hidden instead of showing
     * entries from the start; this only takes effect on the next updateView.
     */
    public void setAutoToNext(boolean autoNext) {
        autoToNext = autoNext;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // The row root must be a ViewGroup; children that are not ViewGroups, such as dividers,
        // are skipped and do not advance index.
        ViewGroup group = (ViewGroup) view;
        int index = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View tmpView = group.getChildAt(i);
            if (!(tmpView instanceof ViewGroup)) {
                continue;
            }

            // This overwrites any id from the layout with the column index, which onClick needs to
            // find the tapped entry.
            tmpView.setId(index);
            tmpView.setOnClickListener(this);
            tmpView.setOnTouchListener(mAccidentProofClick);

            TextView name = ((TextView) tmpView.findViewById(R.id.name));
            ImageView icon = ((ImageView) tmpView.findViewById(R.id.icon));
            ImageView playImage = ((ImageView) tmpView.findViewById(R.id.image_play));

            MarkTextView mark_newsongs = (MarkTextView) tmpView.findViewById(R.id.mark_layout);

            mAccidentProofClick.setDarkViewId(R.id.icon);

            int childPostion = mStartPos + index;
            tmpView.setVisibility(View.VISIBLE);

            // The position wraps only once: with 5 items and mStartPos 4, column 1 gives 5, which
            // becomes 0.
            if (childPostion > items.length - 1) {
                childPostion = childPostion - items.length; // 开始下一轮的选取
                if (!autoToNext) {
                    tmpView.setVisibility(View.INVISIBLE);
                }
            }

            CartoonData item;
            // A position still out of range hides the column and ends the whole pass, leaving
            // later columns unbound. Example: with one item, column 2 gives 2, wraps to 1, and
            // fails here; an empty array fails at column 0.
            try {
                item = items[childPostion];
            } catch (Exception e) {
                tmpView.setVisibility(View.INVISIBLE);
                return;
            }

            setLayoutParams(icon);

            if (playImage != null) {
                playImage.setVisibility(View.GONE);
            }

            // Both branches show the name; an empty title leaves the layout's existing text in
            // place.
            if (!TextUtils.isEmpty(item.contentname)) {
                name.setVisibility(View.VISIBLE);
                name.setText(item.contentname);
            } else {
                name.setVisibility(View.VISIBLE);
            }
            // 设置图标图片
            Utils.displayNetworkImage(icon, mImageLoader, getDefaultIconRid(),
                    item.logourl, null);

            TextView slogan = (TextView) tmpView.findViewById(R.id.slogan_music);
            slogan.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the column's height unchanged when there is no
            // author name.
            if (!TextUtils.isEmpty(item.authorname)) {
                slogan.setText(item.authorname);
            } else {
                slogan.setVisibility(View.INVISIBLE);
            }
            mark_newsongs.setVisibility(View.GONE);
            index++;
        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    /**
     * Maps the tapped column back to its entry with the same single wrap as updateView, then opens
     * the entry's url in a browser only when Utils.isUrlString accepts it, passing this row's
     * component info in the extra bundle; otherwise the click does nothing.
     */
    @Override
    public void onClick(View view) {
        Integer id = view.getId();

        int pos = mStartPos + id.intValue();
        if (pos > items.length - 1) {
            pos = pos - items.length;
        }

        CartoonData item = items[pos];
        if (Utils.isUrlString(item.url)) {
            LaunchUtil launchUtil = new LaunchUtil(mContext);
            Bundle extraJump = new Bundle();
            IntentUtil.setUniComponentInfo(extraJump, getUniComponentInfo());
            launchUtil.launchBrowser("", item.url, extraJump, false);
        }
    }
}
