/*
 * Reuses ThreeColumnItem's construction and binding for game cards, changing only the inflated
 * layout to the game three-column one. getView inflates that layout without attaching it to the
 * parent and then calls the inherited updateView.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;

import elmero.imageloader.IViewDrawableLoader;

public class ThreeColumnGameItem extends ThreeColumnItem {

    public ThreeColumnGameItem(Activity act, CardData card, IViewDrawableLoader imageLoader,
                               String baseUrl, int startPos, boolean needsActioMenu, AnimationHelper animHelper) {
        super(act, card, imageLoader, baseUrl, startPos, needsActioMenu, animHelper);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.migu_home_item_game_3, parent, false);
        updateView(v, position, parent);
        return v;
    }

    /**
     * Being private, it overrides nothing in the parent class.
     */
    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

}
