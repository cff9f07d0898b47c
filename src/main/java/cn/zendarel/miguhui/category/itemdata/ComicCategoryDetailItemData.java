/*
 * Renders one comic card in a category list, with a logo, name, description, a serial/finished tag
 * and a watch button. updateView caches five child views in a ViewCache tag, then fills them from
 * the CartoonData. Tapping the card launches the comic's url through LaunchUtil.launchBrowser.
 * Tapping the watch button builds an Item from the same data and hands it to
 * OrderVerifier.ensureOrder4Playing. A null CartoonData leaves the card unfilled and without
 * listeners.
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

import cn.zendarel.cartoon.datamodule.CartoonData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.ViewCache;

/**
 * 漫画栏目项式
 * 
 * 
 */
public class ComicCategoryDetailItemData extends AbstractListItemData {

    protected IViewDrawableLoader mBitmapLoader;

    private Activity mCallerActivity;

    // 漫画数据
    private CartoonData mComicData;

    public ComicCategoryDetailItemData(final Activity caller_activity, final CartoonData comic_data,
            final IViewDrawableLoader _loader) {

        mCallerActivity = caller_activity;
        mBitmapLoader = _loader;
        // 设置数据
        mComicData = comic_data;

    }

    @Override
    public View getView(final int _position, final ViewGroup _parent) {
        // Inflated against the parent without attaching it, so the card's root layout attributes
        // apply.
        View convertView = LayoutInflater.from(mCallerActivity).inflate(
                R.layout.migu_cartoon_category_carditem_singlevertical, _parent, false);
        updateView(convertView, _position, _parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {

        // Tag cache of the five child views keyed by ID, built once per card view and reused on
        // later updates.
        ViewCache viewCache = (ViewCache) convertView.getTag();
        if (viewCache == null) {
            viewCache = new ViewCache();

            viewCache.put(R.id.logo, convertView.findViewById(R.id.logo));
            viewCache.put(R.id.name, convertView.findViewById(R.id.name));
            viewCache.put(R.id.slogan, convertView.findViewById(R.id.slogan));
            viewCache.put(R.id.watch, convertView.findViewById(R.id.watch));
            viewCache.put(R.id.finished, convertView.findViewById(R.id.finished));
            convertView.setTag(viewCache);

        }

        ImageView logoView = (ImageView) viewCache.get(R.id.logo);
        TextView nameView = (TextView) viewCache.get(R.id.name);
        TextView descView = (TextView) viewCache.get(R.id.slogan);
        TextView watchView = (TextView) viewCache.get(R.id.watch);
        TextView finshView = (TextView) viewCache.get(R.id.finished);

        // 填充数据
        if (mComicData != null) {
            // 设置logo
            if (!TextUtils.isEmpty(mComicData.logourl)) {
                // banner_default is shown while the logo loads; an empty logourl leaves the image
                // as it was.
                Utils.displayNetworkImage(logoView, mBitmapLoader, R.drawable.banner_default,
                        mComicData.logourl, null);
            }
            // 设置名称
            if (!TextUtils.isEmpty(mComicData.contentname)) {
                nameView.setText(mComicData.contentname);
            }
            // 设置完结
            if (mComicData.finished) {
                // Both branches set the text and the colour, so a reused card never keeps the
                // previous comic's status: finished shows "完本" and otherwise "连载", each with its
                // own colour.
                finshView.setText("完本");
                finshView.setTextColor(0xffff6730);
            } else {
                finshView.setText("连载");
                finshView.setTextColor(0xff2d9b02);
            }

            // 设置描述
            if (!TextUtils.isEmpty(mComicData.description)) {
                descView.setText(mComicData.description);
            }
            // 设置订购
            if (!TextUtils.isEmpty(mComicData.orderurl)) {
                // The watch button gets a listener only when orderurl is non-empty.
                watchView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Copies CartoonData fields onto the Item handed to the verifier:
                        // contentname to name, url to detailurl and logourl to iconurl, plus
                        // contentid and orderurl.
                        Item mProgramItem = new Item();
                        mProgramItem.name = mComicData.contentname;
                        mProgramItem.contentid = mComicData.contentid;
                        mProgramItem.orderurl = mComicData.orderurl;
                        mProgramItem.detailurl = mComicData.url;
                        mProgramItem.iconurl = mComicData.logourl;
                        // A new verifier is built on each tap, bound to the calling activity.
                        OrderVerifier mVerifier = new OrderVerifier(mCallerActivity);
                        mVerifier.ensureOrder4Playing(0, mProgramItem,
                                null, getUniComponentInfo());

                    }
                });
            }

            // 转到详情
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳详情
                    LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
                    Bundle extras = new Bundle();
                    IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                    // The card tap launches the comic's url with its name as label; unlike the
                    // watch button, this listener is set even when url is empty.
                    launchUtil.launchBrowser(mComicData.contentname, mComicData.url, extras, false);
                }
            });

        }

    }

}
