/*
 * Renders one list row with two entry tiles side by side, a comic tile from the first array slot
 * and an animation tile from the second. Each tile has an icon, a title and a tap that launches
 * its URL through LaunchUtil.launchBrowser. getView inflates the row and hands it to updateView,
 * which looks up the six child views once and keeps them in a ViewCache stored as the view's tag,
 * then fills each half from its EntryData. The two halves are filled separately, so a null entry
 * or an empty field leaves only that part as the layout defined it.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.ViewCache;

/**
 * 动画漫画索引项 说明：漫画和动画同在一行
 * 
 */
public class CartoonCategoryIndicatorItem extends AbstractListItemData {

    /**
     * Image loader passed on to Utils.displayNetworkImage for both tile icons.
     */
    protected IViewDrawableLoader mBitmapLoader;

    private Activity mCallerActivity;
    /**
     * Expected to hold exactly two entries: index 0 fills the comic tile and index 1 the animation
     * tile.
     */
    private EntryData[] mEntrys;

    public CartoonCategoryIndicatorItem(final Activity callerActivity, final EntryData[] entrys,
            final IViewDrawableLoader _loader) {

        mCallerActivity = callerActivity;
        mEntrys = entrys;
        mBitmapLoader = _loader;

    }

    @Override
    public View getView(final int _position, final ViewGroup _parent) {
        // Inflated with no parent, so every getView call builds a fresh row view, which updateView
        // then fills.
        View convertView = LayoutInflater.from(mCallerActivity).inflate(
                R.layout.migu_cartoon_category_indicator, null);
        updateView(convertView, _position, _parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {

        // 赋值数据
        if (mEntrys == null || mEntrys.length != 2) {
            // An array that is null or not exactly two long leaves the row unfilled; a one-element
            // array, for example, returns here before any view lookup.
            return;
        }

        // 漫画信息
        final EntryData comicEntryData = mEntrys[0];
        // 动画信息
        final EntryData cartoonEntryData = mEntrys[1];

        // The ViewCache tag maps each child view ID to its view, so findViewById runs only the
        // first time a given row view is filled and later calls reuse the tag.
        ViewCache viewCache = (ViewCache) convertView.getTag();
        if (viewCache == null) {
            viewCache = new ViewCache();
            viewCache.put(R.id.comic_category, convertView.findViewById(R.id.comic_category));
            viewCache.put(R.id.comic_category_icon,
                    convertView.findViewById(R.id.comic_category_icon));
            viewCache.put(R.id.comic_category_title,
                    convertView.findViewById(R.id.comic_category_title));
            viewCache.put(R.id.cartoon_category, convertView.findViewById(R.id.cartoon_category));
            viewCache.put(R.id.cartoon_category_icon,
                    convertView.findViewById(R.id.cartoon_category_icon));
            viewCache.put(R.id.cartoon_category_title,
                    convertView.findViewById(R.id.cartoon_category_title));
            convertView.setTag(viewCache);
        }

        // 漫画部分
        View comicCategory = viewCache.get(R.id.comic_category);
        ImageView comicCategoryIcon = (ImageView) viewCache.get(R.id.comic_category_icon);
        TextView comicCateoryTitle = (TextView) viewCache.get(R.id.comic_category_title);
        // 填充数据
        if (comicEntryData != null) {
            // Title and icon are each set only when their string is non-empty; otherwise the
            // layout's own text and image stay.
            if (!TextUtils.isEmpty(comicEntryData.entryname)) {
                comicCateoryTitle.setText(comicEntryData.entryname);
            }
            if (!TextUtils.isEmpty(comicEntryData.entryiconurl)) {
                // The comic column placeholder drawable is shown until the icon at entryiconurl
                // has loaded.
                Utils.displayNetworkImage(comicCategoryIcon, mBitmapLoader,
                        R.drawable.comic_column_icon, comicEntryData.entryiconurl, null);
            }
            if (!TextUtils.isEmpty(comicEntryData.entryurl)) {
                // The tile becomes clickable only when entryurl is non-empty; the listener
                // captures comicEntryData, which is why that local is final.
                comicCategory.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
                        Bundle extras = new Bundle();
                        // Copies this item's component info into the extras passed with the
                        // launch.
                        IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                        // Launches the entry URL with the fixed label "漫画" (comic).
                        launchUtil.launchBrowser("漫画", comicEntryData.entryurl, extras, false);

                    }
                });
            }
        }

        // 动画部分
        View cartoonCategory = viewCache.get(R.id.cartoon_category);
        ImageView cartoonCategoryIcon = (ImageView) viewCache.get(R.id.cartoon_category_icon);
        TextView cartoonCateoryTitle = (TextView) viewCache.get(R.id.cartoon_category_title);
        // 填充数据
        if (cartoonEntryData != null) {
            if (!TextUtils.isEmpty(cartoonEntryData.entryname)) {
                cartoonCateoryTitle.setText(cartoonEntryData.entryname);
            }
            if (!TextUtils.isEmpty(cartoonEntryData.entryiconurl)) {
                // Same as the comic half, but with the animation column placeholder.
                Utils.displayNetworkImage(cartoonCategoryIcon, mBitmapLoader,
                        R.drawable.cartoon_column_icon, cartoonEntryData.entryiconurl, null);
            }
            if (!TextUtils.isEmpty(cartoonEntryData.entryurl)) {
                cartoonCategory.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
                        Bundle extras = new Bundle();
                        IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                        // Launches the animation entry URL with the fixed label "动画" (animation).
                        launchUtil.launchBrowser("动画", cartoonEntryData.entryurl, extras, false);

                    }
                });
            }
        }

    }
}
