/*
 * Renders one free-standing Item, not taken from a card, in the list book layout, and opens that
 * item's detail page on any tap. getView inflates the layout and calls updateView, which binds the
 * name, mark, icon and slogan from mItem and sets listeners that depend on the type. Unlike the
 * card-based column rows, it keeps no download state: game and app rows leave the download widgets
 * alone and send the action area to the same browser launch as the rest of the row.
 */
package cn.zendarel.miguhui.topic.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MarkTextView;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

public class TopicListColumnItem extends AttachListItem implements
        View.OnClickListener {
    /**
     * The entry this row shows; binding and click handling read it instead of a card.
     */
    private Item mItem;

    public TopicListColumnItem(Activity activity, Item item,
            IViewDrawableLoader imageLoader, String baseUrl, int startPos,
            AnimationHelper animationHelper) {
        // The card argument is null; this class never reads mCard and takes every field from
        // mItem.
        super(activity, null, imageLoader, baseUrl, startPos, animationHelper);
        mItem = item;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.topic_list_item_book_1, parent, false);
        updateView(view, position, parent);
        return view;
    }

    /**
     * Placeholder resource for the icon; it is not an override, since this class does not extend
     * TopicSingleColumnItem.
     */
    public int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        view.setOnClickListener(this);
        // mAccidentProofClick is inherited through AttachListItem; no dark view id is given to it
        // here.
        view.setOnTouchListener(mAccidentProofClick);
        ImageView image = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView slogan = (TextView) view.findViewById(R.id.slogan);
        // item must be non-null; the constructor stores whatever it receives.
        Item item = mItem;
        if (!TextUtils.isEmpty(item.name)) {
            name.setVisibility(View.VISIBLE);
            name.setText(item.name);
        } else {
            name.setVisibility(View.GONE);
        }
        MarkTextView markLayout = (MarkTextView) view
                .findViewById(R.id.mark_layout);
        TypeViewHelper.setMarkTextView(markLayout, item.marktext,
                item.markcolor);
        Utils.displayNetworkImage(image, mImageLoader, getDefaultIconRid(),
                item.iconurl, mBaseUrl);
        // Games and apps: an empty slogan is INVISIBLE, so it keeps its space; no download view or
        // progress data is set up for list rows.
        if (item.type == Item.TYPE_GAME || item.type == Item.TYPE_APP) {
            if (!TextUtils.isEmpty(item.slogan)) {
                slogan.setVisibility(View.VISIBLE);
                slogan.setText(item.slogan);
            } else {
                slogan.setVisibility(View.INVISIBLE);
            }
            TextView slogan2 = (TextView) view.findViewById(R.id.slogan2);
            RoundRectProgressBar progressBar = (RoundRectProgressBar) view
                    .findViewById(R.id.progress);
            FrameLayout actionLayout = (FrameLayout) view
                    .findViewById(R.id.action_layout);

            // 列表类型去掉下载操作
            actionLayout.setOnClickListener(this);
            // A tap on the action area goes to onClick, which ignores the view id and opens the
            // detail page like the rest of the row.
            actionLayout.setOnTouchListener(mAccidentProofClick);
        } else if (item.type == Item.TYPE_MUSIC_ALBUM || item.type == Item.TYPE_MUSIC_SONG) {
            if (!TextUtils.isEmpty(item.slogan)) {
                slogan.setVisibility(View.VISIBLE);
                slogan.setText(item.slogan);
            } else {
                slogan.setVisibility(View.INVISIBLE);
            }
            // The play button uses the same onClick, so it opens the detail page rather than
            // starting playback.
            View play = view.findViewById(R.id.play);
            play.setOnTouchListener(mAccidentProofClick);
            play.setOnClickListener(this);
        } else {
            // Other types show only slogan on the first line; the author is not displayed in list
            // rows.
            if (!TextUtils.isEmpty(item.slogan)) {
                slogan.setVisibility(View.VISIBLE);
                slogan.setText(item.slogan);
            } else {
                slogan.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Every clicked view (root, action area or play) takes this path; nothing happens when
        // detailurl is not a URL string.
        Item item = mItem;
        if (Utils.isUrlString(item.detailurl)) {
            LaunchUtil lnp = new LaunchUtil(mActivity);
            Bundle extras = new Bundle();
            IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
            lnp.launchBrowser(item.name, item.detailurl, extras, false);
        }
    }

}
