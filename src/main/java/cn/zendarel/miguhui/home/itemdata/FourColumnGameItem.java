/*
 * Binds a row of game tiles from one card, each showing an item name and icon, where every child
 * ViewGroup of the layout is a tile. The item shown in each tile is rotated by mStartPos and
 * wrapped around the card's item array. Each tile's view id holds its slot index so onClick can
 * repeat the same rotation, find the clicked item and open its detail URL in the browser.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

    public class FourColumnGameItem extends AttachListItem implements View.OnClickListener {

        public FourColumnGameItem(Activity callerActivity, CardData data, IViewDrawableLoader loader,
                                  String baseUrl, int cardType, boolean highlightFrame, AnimationHelper animationHelper) {
            super(callerActivity, data, loader, baseUrl, cardType, animationHelper);
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            // Inflated against the parent without attaching, so the parent's layout params apply
            // to the row.
            View view = mActivity.getLayoutInflater().inflate(R.layout.migu_home_item_game_4, parent, false);
            updateView(view, position, parent);
            return view;
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent) {
            super.updateView(view, position, parent);
            ViewGroup mainlayout = (ViewGroup)view;
            int index = 0;
            // Walks as many children as the card has items; children that are not ViewGroups are
            // skipped and do not advance index, so tile ids stay consecutive from 0.
            for (int i = 0; i < mCard.items.length; i++) {
                View childView = mainlayout.getChildAt(i);
                if (!(childView instanceof ViewGroup)) {
                    continue;
                }
                // The slot index is stored as the view id because onClick reads it back to locate
                // the item.
                childView.setId(index);

                childView.setOnClickListener(this);
                childView.setOnTouchListener(mAccidentProofClick);

                childView.setVisibility(View.VISIBLE);
                TextView nametv = (TextView) childView.findViewById(R.id.itemAppNameTv);
                ImageView img = (ImageView) childView.findViewById(R.id.itemAppImg);
                TextView typetv = (TextView) childView.findViewById(R.id.itemAppTypeTv);
                typetv.setVisibility(View.GONE);

                // Wraps once: with 4 items and mStartPos 3, slot 2 gives 5, reduced to 1; a single
                // subtraction covers sums below twice the item count.
                int realPos = mStartPos + index;
                if (realPos > mCard.items.length - 1) {
                    realPos = realPos - mCard.items.length;
                }
                Item item = mCard.items[realPos];
                // Both branches make the name visible; only a non-empty name replaces its text.
                if (!TextUtils.isEmpty(item.name)) {
                    nametv.setVisibility(View.VISIBLE);
                    nametv.setText(item.name);
                } else {
                    nametv.setVisibility(View.VISIBLE);
                }
                // The icon URL is resolved with mBaseUrl, and the default icon is the fallback.
                Utils.displayNetworkImage(img, mImageLoader, getDefaultIconRid(), item.iconurl, mBaseUrl);
                index++;
            }
        }

        private int getDefaultIconRid() {
            return R.drawable.img_default;
        }

        @Override
        public void onClick(View v) {
            // Applies the same rotation as updateView to the stored slot index, so the clicked
            // tile maps to the item it displays.
            int id = v.getId();
            id = id + mStartPos;
            if(id > mCard.items.length - 1){
                id = id - mCard.items.length;
            }
            Item item = mCard.items[ id ];
            // Only detail URLs accepted by Utils.isUrlString open the browser; any other value
            // makes the click do nothing.
            if(Utils.isUrlString(item.detailurl)){
                LaunchUtil util = new LaunchUtil(mActivity);
                Bundle b = new Bundle();
                IntentUtil.setUniComponentInfo(b, getUniComponentInfo());
                util.launchBrowser("", item.detailurl, b, false);
            }
        }

    }
