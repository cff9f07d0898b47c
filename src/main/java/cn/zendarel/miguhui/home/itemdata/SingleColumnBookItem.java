/*
 * Single-column row for a card's book entry: it inflates the book layout and leaves all data
 * binding to the SingleColumnItem updateView for the item at its start position.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;

import elmero.imageloader.IViewDrawableLoader;

public class SingleColumnBookItem extends SingleColumnItem {

    public SingleColumnBookItem(Activity activity, CardData card, IViewDrawableLoader imageLoader, String baseUrl, int startPos,
            AnimationHelper animationHelper) {
        super(activity, card, imageLoader, baseUrl, startPos, animationHelper);
    }

    public View getView(int position, ViewGroup parent) {
        // Inflates a new view on each call and binds it right away, so the returned row is already
        // filled.
        View view = mActivity.getLayoutInflater().inflate(R.layout.migu_home_item_book_1, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public int getDefaultIconRid() {
        // Resource used as the placeholder image for this row.
        return R.drawable.img_default;
    }
}
