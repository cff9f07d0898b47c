/*
 * Renders one category cell, an icon plus a name, for a CartoonCategoryItem and launches the
 * category's detail URL through LaunchUtil.launchBrowser when tapped. getView inflates the cell
 * against its parent without attaching it and delegates to updateView. updateView looks the views
 * up directly on each call rather than through a tag cache.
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
import cn.zendarel.miguhui.category.datamodule.CartoonCategoryItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class CartoonCategoryItemData extends AbstractListItemData {

    protected Activity mActivity;
    private CartoonCategoryItem mCartoonCategory;
    protected LayoutInflater mInflater;
    protected IViewDrawableLoader mBitmapLoader;
    private boolean isCartoon = false;

    public CartoonCategoryItemData(Activity activity, CartoonCategoryItem cartoonCategory,
            IViewDrawableLoader _loader, boolean isCartoon) {
        mActivity = activity;
        mCartoonCategory = cartoonCategory;
        mBitmapLoader = _loader;
        mInflater = mActivity.getLayoutInflater();
        this.isCartoon = isCartoon;

    }

    @Override
    public View getView(final int _position, final ViewGroup _parent) {
        // Passing the parent with attachToRoot false applies the root's layout_ attributes and
        // leaves attaching the view to the list.
        View convertView = mInflater.inflate(R.layout.migu_category_book_item, _parent, false);
        updateView(convertView, _position, _parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {

        TextView bookcategoryname = (TextView) convertView.findViewById(R.id.categoryname);
        ImageView logourl = (ImageView) convertView.findViewById(R.id.categorylogo);
        // category_default1 is shown while the icon at iconurl loads.
        Utils.displayNetworkImage(logourl, mBitmapLoader, R.drawable.category_default1,
                mCartoonCategory.iconurl, null);
        bookcategoryname.setText(mCartoonCategory.name);
        // A new listener is set on every update, replacing any earlier one on the same view.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap navigates only when the category is non-null, its categoryid is not -1 and
                // its detailurl is non-empty; in every other case it does nothing.
                if (null != mCartoonCategory && mCartoonCategory.categoryid != -1) {
                    String url = mCartoonCategory.detailurl;
                    if (!TextUtils.isEmpty(url)) {
                        LaunchUtil launchUtil = new LaunchUtil(mActivity);
                        Bundle extras = new Bundle();
                        IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                        // The category name is passed as the first argument, alongside the detail
                        // URL.
                        launchUtil.launchBrowser(mCartoonCategory.name, url, extras, false);

                    }
                }
            }
        });
    }

}
