/*
 * Builds the header item of the order detail list, showing the ordered item's icon and name from
 * result.iteminfo. getView inflates the title layout and hands it to updateView, which looks up
 * the two views, keeps them in fields and binds them, so updateView can also rebind a recycled
 * view.
 */
package cn.zendarel.miguhui.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.RecycledImageView;

public class OrderDetailTitleItemData extends AbstractListItemData {
        private Context mContext;
        private QueryOrderResult result;
        private IViewDrawableLoader mDrawableLoader;
        /**
         * Replaced on every updateView call, so they refer to the view bound most recently.
         */
        private RecycledImageView mOrderAppImg;
        private TextView mOrderAppNameTv;

        public OrderDetailTitleItemData(Context context, QueryOrderResult result,
                        IViewDrawableLoader drawableloader) {
                mContext = context;
                this.result = result;
                mDrawableLoader = drawableloader;
        }

        @Override
        public View getView(int position, ViewGroup parent) {
                View view = LayoutInflater.from(mContext).inflate(
                                R.layout.migu_order_detail_title_layout, parent, false);
                updateView(view, position, parent);
                return view;
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent) {
                mOrderAppImg = (RecycledImageView) view.findViewById(R.id.orderAppImg);
                mOrderAppNameTv = (TextView) view.findViewById(R.id.orderAppNameTv);
                // The icon is loaded only when both iteminfo and its URL are present; otherwise
                // the image from the layout is left as is.
                if (result.iteminfo != null && result.iteminfo.iconurl != null) {
                        // Type 6 uses a larger 60x70 dp icon, converted with
                        // OrderDetailItemData.dip2px; at density 2.0 that is 120x140 px.
                        if (result.iteminfo.type == 6) {
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                                OrderDetailItemData.dip2px(mContext, 60), OrderDetailItemData
                                                                .dip2px(mContext, 70));
                                mOrderAppImg.setLayoutParams(param);
                        }
                        Utils.displayNetworkImage(mOrderAppImg, mDrawableLoader, R.drawable.app_default,
                                        result.iteminfo.iconurl, null);
                }
                // The name is set independently of the icon, so an item without an icon URL still
                // shows its name.
                if (result.iteminfo != null) {
                        mOrderAppNameTv.setText(result.iteminfo.name);
                }
        }
}
