/*
 * Shows the first item of a card as a full-width picture with a name, a slogan and, for playable
 * types, a play button. getView inflates the layout, gives the picture a 72:40 aspect ratio and
 * calls updateView, which binds item 0. The row and the play button both send their clicks to
 * onClick, which tells them apart by view id.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class BigPicSubjectItem extends AttachListItem implements
        View.OnClickListener {

    private DarkAccidentProofListener mDarkAccident = new DarkAccidentProofListener();

    public BigPicSubjectItem(Activity activity, CardData cardData,
            IViewDrawableLoader imageLoader, String baseUrl,
            AnimationHelper animationHelper) {
        super(activity, cardData, imageLoader, baseUrl, 0, animationHelper);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.migu_home_item_big_pic, parent, false);
        View img = view.findViewById(R.id.img);
        setLayoutParams(img);
        updateView(view, position, parent);
        return view;
    }

    /**
     * The picture's width-to-height ratio; setLayoutParams uses only the ratio between these two
     * values, not the values themselves.
     */
    private static final int PIC_WIDTH = 72;
    private static final int PIC_HEIGHT = 40;

    public void setLayoutParams(View view) {
        DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
        // The multiplication comes before the division so integer math does not truncate the ratio
        // to zero. A 1080-pixel-wide screen gives 1080 * 40 / 72 = 600.
        int height = dm.widthPixels * PIC_HEIGHT / PIC_WIDTH;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = dm.widthPixels;
        view.setLayoutParams(params);
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        super.updateView(convertView, position, parent);
        convertView.setOnClickListener(this);
        convertView.setOnTouchListener(mDarkAccident);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        ImageView play = (ImageView) convertView.findViewById(R.id.play);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView slogan = (TextView) convertView.findViewById(R.id.slogan);
        mDarkAccident.setDarkViewId(R.id.img);
        // Only the first item is shown, so the card must hold at least one item, here and in
        // onClick.
        Item item = mCard.items[0];
        Utils.displayNetworkImage(img, mImageLoader, getDefaultIconRid(),
                item.iconurl, mBaseUrl);
        if (!TextUtils.isEmpty(item.name)) {
            name.setVisibility(View.VISIBLE);
            name.setText(item.name);
        } else {
            name.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.slogan)) {
            slogan.setVisibility(View.VISIBLE);
            slogan.setText(item.slogan);
        } else {
            slogan.setVisibility(View.GONE);
        }
        // Cartoon, video and song items get a visible play button wired to this listener. For
        // other types the listener is cleared as well, so a recycled view does not keep a hidden
        // button bound from an earlier card.
        if (item.type == Item.TYPE_CARTOON || item.type == Item.TYPE_VIDEO || item.type == Item.TYPE_MUSIC_SONG) {
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(this);
        } else {
            play.setVisibility(View.GONE);
            play.setOnClickListener(null);
        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void onClick(View v) {
        // The play button starts playback of item 0 through PlayUtils. Any other click, meaning
        // the row itself, opens the item's detail link in the browser with the item's name as
        // title. The link opens only if Utils.isUrlString accepts it.
        if (v.getId() == R.id.play) {
            PlayUtils.doPlayAction(mActivity, mCard, mCard.items[0], getUniComponentInfo());
        } else {
            String url = mCard.items[0].detailurl;
            if (Utils.isUrlString(url)) {
                LaunchUtil launchUtil = new LaunchUtil(mActivity);
                Bundle bundle = new Bundle();
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                launchUtil.launchBrowser(mCard.items[0].name, url, bundle, false);
            }
        }
    }
}
