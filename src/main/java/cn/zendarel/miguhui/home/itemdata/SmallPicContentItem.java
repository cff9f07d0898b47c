/*
 * Fills a text-and-picture row from card-level data alone and opens contentitem.jumpurl in the
 * in-app browser on tap. The title and slogan come from the card; the body text, picture and jump
 * target come from mCard.contentitem. No item index is read, so the constructor passes 0 as the
 * start position.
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
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

/**
 * 显示为 title:标题, slogan:副标题, content:正文, picUrls:图片(若多图,默认取第一张图为显示), 和 jumpUrl:跳转地址.
 *
 */
public class SmallPicContentItem extends AttachListItem implements
        View.OnClickListener {

    public SmallPicContentItem(Activity activity, CardData card,
            IViewDrawableLoader imageLoader, String baseUrl, AnimationHelper animHelper) {
        super(activity, card, imageLoader, baseUrl, 0, animHelper);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View rootView = mActivity.getLayoutInflater().inflate(
                R.layout.migu_home_item_small_pic_content, parent, false);
        updateView(rootView, position, parent);
        return rootView;
    }
    
    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);

        view.setOnClickListener(this);
        view.setOnTouchListener(mAccidentProofClick);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView sloganView = (TextView) view.findViewById(R.id.slogan);
        TextView contentView = (TextView) view.findViewById(R.id.content);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Empty title or slogan becomes INVISIBLE rather than GONE, so the row keeps its height
        // whichever text is missing.
        if (!TextUtils.isEmpty(mCard.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(mCard.title);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(mCard.slogan)) {
            sloganView.setVisibility(View.VISIBLE);
            sloganView.setText(mCard.slogan);
        } else {
            sloganView.setVisibility(View.INVISIBLE);
        }

        // mCard.contentitem must be non-null here and in onClick, as it is dereferenced without a
        // check.
        if (!TextUtils.isEmpty(mCard.contentitem.content)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(mCard.contentitem.content);
        } else {
            contentView.setVisibility(View.INVISIBLE);
        }
        // 这里约定 多个图片只取第一个,其它的都算作备用.
        if (mCard.contentitem.picurls != null && mCard.contentitem.picurls.length > 0) {
            // With null or empty picurls no image call is made, so the ImageView keeps whatever
            // the layout or an earlier binding put there.
            Utils.displayNetworkImage(image, mImageLoader,
                    getDefaultIconRid(), mCard.contentitem.picurls[0], mBaseUrl);
        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void onClick(View view) {
        // A tap does nothing unless jumpurl passes Utils.isUrlString; the browser then gets an
        // empty title and the component info bundle.
        if (Utils.isUrlString(mCard.contentitem.jumpurl)) {
            LaunchUtil launchUtil = new LaunchUtil(mActivity);
            Bundle args = new Bundle();
            IntentUtil.setUniComponentInfo(args, getUniComponentInfo());
            launchUtil.launchBrowser("",
                    mCard.contentitem.jumpurl, args, false);
        }
    }

}
