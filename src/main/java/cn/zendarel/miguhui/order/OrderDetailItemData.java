/*
 * Builds the scrollable list item that shows an order's combo options. updateView inflates one row
 * per entry in result.combos and fills it with the combo's name, price, an optional struck-through
 * original price and its slogan. Each row also gets a collapsible panel listing the order's main
 * item and the combo's bundled items. Each row's select image is appended to mSelectedImage, and
 * orderComboItemSelectChangeState walks that list to mark one image and record its combo in
 * mSelectedItem, which callers read through getComboItem. The first combo is the selection once
 * the rows are built, and taps on a row's select image change it afterwards.
 */
package cn.zendarel.miguhui.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.ComboItem;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.RecycledImageView;

public class OrderDetailItemData extends AbstractListItemData {
        private Context mContext;
        private QueryOrderResult result;
        private IViewDrawableLoader mDrawableLoader;
        /**
         * Select images of every row built so far, in row order; the selection routine repaints
         * all of them, so an image must be in this list before it can show a selected or
         * unselected state.
         */
        private List<ImageView> mSelectedImage;
        /**
         * Combo currently chosen; null until updateView has processed at least one combo.
         */
        private ComboItem mSelectedItem;
        private int selctedIndex = 0;

        /**
         * The context is later cast to Activity to reach its layout inflater, so it must be an
         * Activity or building rows throws ClassCastException.
         */
        public OrderDetailItemData(Context context, QueryOrderResult result,
                        IViewDrawableLoader drawableloader) {
                mContext = context;
                this.result = result;
                mDrawableLoader = drawableloader;
                mSelectedImage = new ArrayList<ImageView>();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
                // Inflates against parent without attaching, so the list framework adds the
                // returned view itself; the rows are then filled in by updateView.
                View view = LayoutInflater.from(mContext).inflate(
                                R.layout.migu_order_detail_scroll_container_layout, parent, false);
                updateView(view, position, parent);
                return view;
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent) {
                // These capture row 0 so the selection can be reset to the first combo after each
                // row is added.
                ComboItem firstcbItem = null;
                ImageView firstImgIv = null;
                // With no combos nothing is added to the container and mSelectedItem keeps
                // whatever value it had.
                if (result.combos != null) {
                        LinearLayout container = (LinearLayout) view
                                        .findViewById(R.id.itemContainerLayout);
                        for (int i = 0; i < result.combos.length; i++) {
                                final ComboItem cbItem = result.combos[i];
                                // Each row is inflated with no parent and only attached to
                                // container at the end of the iteration.
                                View viewRoot = ((Activity) mContext).getLayoutInflater().inflate(
                                                R.layout.migu_order_data_item_layout, null);
                                TextView orderItemTitleTv = (TextView) viewRoot
                                                .findViewById(R.id.orderItemTitleTv);
                                TextView orderItemSpotPriceTv = (TextView) viewRoot
                                                .findViewById(R.id.orderItemSpotPriceTv);
                                TextView orderItemLastPriceTv = (TextView) viewRoot
                                                .findViewById(R.id.orderItemLastPriceTv);
                                TextView orderHintTv = (TextView) viewRoot.findViewById(R.id.orderHintTv);
                                final TextView orderShowDetailTv = (TextView) viewRoot
                                                .findViewById(R.id.orderShowDetailTv);
                                final RecycledImageView orderArrowImg = (RecycledImageView) viewRoot
                                                .findViewById(R.id.orderArrowImg);
                                final LinearLayout itemDataContainerLayout = (LinearLayout) viewRoot
                                                .findViewById(R.id.itemDataContainerLayout);
                                final ImageView campSelectImageview = (ImageView) viewRoot
                                                .findViewById(R.id.orderComboItemSelectImg);
                                if (firstImgIv == null)
                                {
                                        firstImgIv = campSelectImageview;
                                }
                                if (firstcbItem == null) {
                                        firstcbItem = cbItem;
                                }
                                orderItemTitleTv.setText(result.combos[i].comboname);
                                // The displayed price comes from getPrice() with a currency prefix
                                // and suffix.
                                orderItemSpotPriceTv.setText("￥" + result.combos[i].getPrice()
                                                + "元");
                                // The strike-through is set on the paint unconditionally, but the
                                // view stays GONE unless originprice is above zero; originprice 0
                                // leaves it hidden, while a positive value shows the text built
                                // from getOriginPrice().
                                orderItemLastPriceTv.getPaint().setFlags(
                                                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                                orderItemLastPriceTv.setVisibility(View.GONE);
                                if (result.combos[i].originprice > 0) {
                                        orderItemLastPriceTv.setVisibility(View.VISIBLE);
                                        orderItemLastPriceTv.setText("原价"
                                                        + result.combos[i].getOriginPrice() + "元");

                                }
                                orderHintTv.setText(result.combos[i].slogan);
                                // Registered before the selection call below so this row's image
                                // is included when all images are repainted.
                                mSelectedImage.add(campSelectImageview);
                                // Fills this row's detail panel with the order's own item followed
                                // by the combo's bundled items.
                                encapsulationComboItemData(result, result.combos[i],
                                                itemDataContainerLayout);

                                // Makes the first combo the default choice even before any
                                // selection drawable is painted.
                                if (i == 0) {
                                        mSelectedItem = result.combos[0];
                                }


                                // The detail text only expands: it hides itself, flips the arrow
                                // up and shows the panel; collapsing is done through the arrow.
                                orderShowDetailTv.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        orderShowDetailTv.setVisibility(View.GONE);
                                                        orderArrowImg.setImageDrawable(mContext.getResources().getDrawable(
                                                                        R.drawable.order_arrow_up));
                                                        itemDataContainerLayout.setVisibility(View.VISIBLE);
                                                }
                                });

                                orderArrowImg.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        // isShown also returns false when an ancestor is
                                                        // hidden, in which case a tap on the arrow expands
                                                        // the panel.
                                                        if (itemDataContainerLayout.isShown()) {
                                                                itemDataContainerLayout.setVisibility(View.GONE);
                                                                orderShowDetailTv.setVisibility(View.VISIBLE);
                                                                orderArrowImg.setImageDrawable(mContext.getResources()
                                                                                .getDrawable(R.drawable.order_arrow_down));
                                                        } else {
                                                                itemDataContainerLayout.setVisibility(View.VISIBLE);
                                                                orderShowDetailTv.setVisibility(View.GONE);
                                                                orderArrowImg.setImageDrawable(mContext.getResources()
                                                                                .getDrawable(R.drawable.order_arrow_up));
                                                        }

                                                }
                                });

                                // cbItem and campSelectImageview are final captures of this
                                // iteration, so each tap selects exactly the row that was tapped.
                                campSelectImageview.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        orderComboItemSelectChangeState(campSelectImageview, cbItem);
                                                }
                                });
                                container.addView(viewRoot);
                                // Runs after every row is added, so each pass repaints all images
                                // registered so far and leaves the first combo selected; with
                                // three combos the first row is marked selected three times and
                                // ends as the only selected image.
                                if (firstImgIv != null && firstcbItem != null)
                                {
                                        orderComboItemSelectChangeState(firstImgIv, firstcbItem);
                                }
                        }
                }
        }

        /**
         * Returns the combo the user tapped or, by default, the first one; null before updateView
         * has seen any combo.
         */
        public ComboItem getComboItem() {
                return mSelectedItem;
        }

        /**
         * Compares images by reference: the matching image gets the selected drawable and its
         * combo becomes mSelectedItem, every other image gets the unselected drawable. If the
         * image is not in the list, all images show unselected and mSelectedItem is left as it
         * was.
         */
        private void orderComboItemSelectChangeState(final ImageView campSelectImageview,
                        ComboItem cbItem) {
                if (mSelectedImage != null) {
                        for (int i = 0; i < mSelectedImage.size(); i++) {
                                ImageView iv = mSelectedImage.get(i);
                                if (campSelectImageview == iv) {
                                        iv.setImageDrawable(mContext.getResources().getDrawable(
                                                        R.drawable.order_item_select));
                                        mSelectedItem = cbItem;
                                } else {
                                        iv.setImageDrawable(mContext.getResources().getDrawable(
                                                        R.drawable.order_item_unselect));
                                }
                        }
                }
        }

        /**
         * Appends views to the panel in this order: the order's own item, only when iteminfo and
         * its icon URL exist; then, if the combo has bundled items, a 15 dp separator icon
         * followed by one row per bundled item. comboItem.items must be non-null whenever
         * comboItem is, since its length is read directly.
         */
        private void encapsulationComboItemData(QueryOrderResult result, ComboItem comboItem,
                        LinearLayout itemDataContainerLayout) {
                if (result.iteminfo != null && result.iteminfo.iconurl != null) {
                        View iteminfoView = ((Activity) mContext).getLayoutInflater().inflate(
                                        R.layout.migu_order_item_app_layout, null);
                        RecycledImageView itemAppImg = (RecycledImageView) iteminfoView
                                        .findViewById(R.id.itemAppImg);
                        TextView itemAppNameTv = (TextView) iteminfoView
                                        .findViewById(R.id.itemAppNameTv);
                        TextView itemAppTypeTv = (TextView) iteminfoView
                                        .findViewById(R.id.itemAppTypeTv);
                        // Items of type 6 get a fixed 55x60 dp icon instead of the size from the
                        // layout.
                        if (result.iteminfo.type == 6) {
                                itemAppImg.setLayoutParams(new LinearLayout.LayoutParams(dip2px(
                                                mContext, 55), dip2px(mContext, 60)));
                        }
                        Utils.displayNetworkImage(itemAppImg, mDrawableLoader, R.drawable.app_default,
                                        result.iteminfo.iconurl, null);
                        itemAppNameTv.setText(result.iteminfo.name);
                        itemAppTypeTv.setText(getTypeName(result.iteminfo.type));
                        itemDataContainerLayout.addView(iteminfoView);
                }
                if (comboItem != null && comboItem.items.length > 0) {
                        ImageView iconFlagImg = new ImageView(mContext);
                        LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(dip2px(mContext, 15),
                                        dip2px(mContext, 15));
                        // Margins are left 5, top 20, right 5 and bottom 5 dp; at density 2.0 the
                        // 15 dp icon becomes 30 px square.
                        tmpParams.setMargins(dip2px(mContext, 5), dip2px(mContext, 20), dip2px(mContext, 5), dip2px(mContext, 5));
                        iconFlagImg.setLayoutParams(tmpParams);
                        iconFlagImg
                                        .setImageDrawable(mContext.getResources().getDrawable(R.drawable.orderadd));
                        itemDataContainerLayout.addView(iconFlagImg);

                        for (int j = 0; j < comboItem.items.length; j++) {
                                View iteminfoView = ((Activity) mContext).getLayoutInflater().inflate(
                                                R.layout.migu_order_item_app_layout, null);
                                RecycledImageView itemAppImg = (RecycledImageView) iteminfoView
                                                .findViewById(R.id.itemAppImg);
                                TextView itemAppNameTv = (TextView) iteminfoView
                                                .findViewById(R.id.itemAppNameTv);
                                TextView itemAppTypeTv = (TextView) iteminfoView
                                                .findViewById(R.id.itemAppTypeTv);
                                // The larger icon size here depends on the order's item type, not
                                // on the bundled item's own type, so every bundled row gets 55x60
                                // dp with 5 dp side margins when the order's item is type 6.
                                if (result.iteminfo != null && result.iteminfo.type == 6) {
                                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                                        dip2px(mContext, 55), dip2px(mContext, 60) );
                                        param.leftMargin = dip2px(mContext, 5);
                                        param.rightMargin = dip2px(mContext, 5);
                                        itemAppImg.setLayoutParams(param);
                                }
                                Utils.displayNetworkImage(itemAppImg, mDrawableLoader, R.drawable.app_default,
                                                comboItem.items[j].iconurl, null);
                                itemAppNameTv.setText(comboItem.items[j].name);
                                itemAppTypeTv.setText(getTypeName(comboItem.items[j].type));
                                itemDataContainerLayout.addView(iteminfoView);
                        }
                }

        }

        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating: 55 dp at density 1.5 gives
         * 82.5 + 0.5 = 83 px.
         */
        public static int dip2px(Context context, float dipValue) { 
                    final float scale = context.getResources().getDisplayMetrics().density; 
                    return (int)(dipValue * scale + 0.5f); 
        } 


        /**
         * Inverse of dip2px with the same rounding: 83 px at density 1.5 gives 55.33 + 0.5,
         * truncated to 55 dp.
         */
        public static int px2dip(Context context, float pxValue) { 
                    final float scale = context.getResources().getDisplayMetrics().density; 
                    return (int)(pxValue / scale + 0.5f); 
        } 

        /**
         * Maps item type codes 1 to 9 to display labels; any other code falls back to the same
         * label as code 2.
         */
        private String getTypeName(int type)
        {
                String ret = "游戏";
                switch (type)
                {
                case 1:
                        ret = "应用";
                        break;
                case 2:
                        ret = "游戏";
                        break;
                case 3:
                        ret = "音乐单曲";
                        break;
                case 4:
                        ret = "音乐专辑";
                        break;
                case 5:
                        ret = "图书";
                        break;
                case 6:
                        ret = "视频";
                        break;
                case 7:
                        ret = "动画";
                        break;
                case 8:
                        ret = "漫画";
                        break;
                case 9:
                        ret = "活动";
                        break;
                }

                return ret;
        }
}
