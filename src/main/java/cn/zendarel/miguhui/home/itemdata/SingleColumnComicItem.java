/*
 * Single-column row for comic and cartoon entries. It inflates the same book layout as
 * SingleColumnBookItem, so the two rows look alike and differ only in which class MoreItem picks
 * for an item type.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;

import elmero.imageloader.IViewDrawableLoader;

public class SingleColumnComicItem extends SingleColumnItem {

    public SingleColumnComicItem(Activity activity, CardData card, IViewDrawableLoader imageLoader, String baseUrl, int startPos,
            AnimationHelper animationHelper) {
        super(activity, card, imageLoader, baseUrl, startPos, animationHelper);
    }

    public View getView(int position, ViewGroup parent) {
        // Reuses the book layout, so any change to that layout also changes comic rows.
        View view = mActivity.getLayoutInflater().inflate(R.layout.migu_home_item_book_1, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public int getDefaultIconRid() {
        // Resource used as the placeholder image for this row, the same as for book rows.
        return R.drawable.img_default;
    }
}
