/*
 * Base class for a topic row that shows one card entry, chosen by mStartPos, as a sized thumbnail
 * with text that depends on the type, and that tracks download progress for app entries. The
 * constructor creates DownloadProgressData for app entries. updateView binds the views and creates
 * that data lazily for games and apps. handleMyDownloadProgress copies matching progress into it,
 * and onClick uses it to start downloads. Subclasses supply the layout in getView and the
 * placeholder icon through getDefaultIconRid, and setLayoutParams sizes the thumbnail by item
 * type.
 */
package cn.zendarel.miguhui.topic.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.GameViewHelper;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MarkTextView;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public abstract class TopicSingleColumnItem extends AttachListItem implements
        DownloadProgressStdReceiver.DownloadProgressMatcher, View.OnClickListener {
    /**
     * Download state for this row's entry. It stays null for non-app entries until updateView
     * meets a game or app type, and it is shared by binding, click handling, progress matching and
     * subclasses.
     */
    protected DownloadProgressData mDownloadProgressData;

    public TopicSingleColumnItem(Activity activity, CardData card,
            IViewDrawableLoader imageLoader, String baseUrl, int startPos,
            AnimationHelper animationHelper) {
        super(activity, card, imageLoader, baseUrl, startPos, animationHelper);
        // card must be non-null and hold an entry at mStartPos, or construction throws.
        Item item = card.items[mStartPos];
        // Only entries whose isApp() is true get download data here; updateView covers game and
        // app types that did not.
        if (item.isApp()) {
            mDownloadProgressData = new DownloadProgressData(item.appuid,
                    item.version, item.orderurl, item.downurl);
        }
    }

    /**
     * Each size is a fixed number times density / 2, truncated to int. At density 3, apps and
     * games get a 216 px square, music gets a 225 px square, books get 270 x 360 px, and cartoons
     * and comics get 216 x 291 px.
     */
    public void setLayoutParams(View view) {
        Item item = mCard.items[mStartPos];
        DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
        // The view must already have layout params; they are changed in place.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        switch (item.type) {
        case Item.TYPE_APP:
        case Item.TYPE_GAME:
            lp.width = (int) (144.0f * dm.density / 2.0f);
            lp.height = lp.width;
            break;
        case Item.TYPE_MUSIC_SONG:
        case Item.TYPE_MUSIC_ALBUM:
            lp.width = (int) (150.0f * dm.density / 2.0f);
            lp.height = lp.width;
            break;
        case Item.TYPE_BOOK:
            lp.width = (int) (180.0f * dm.density / 2.0f);
            lp.height = (int) (240.0f * dm.density / 2.0f);
            break;
        case Item.TYPE_CARTOON:
        case Item.TYPE_COMIC:
            lp.width = (int) (144.0f * dm.density / 2.0f);
            lp.height = (int) (194.0f * dm.density / 2.0f);
            break;
        // Other types keep their existing size, but the params are still reapplied.
        default:
            break;
        }
        view.setLayoutParams(lp);
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // Runs the shared AttachListItem binding before the row-specific fields and listeners.
        super.updateView(view, position, parent);
        view.setOnClickListener(this);
        view.setOnTouchListener(mAccidentProofClick);
        ImageView image = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView slogan = (TextView) view.findViewById(R.id.slogan);
        Item item = mCard.items[mStartPos];
        if (!TextUtils.isEmpty(item.name)) {
            name.setVisibility(View.VISIBLE);
            name.setText(item.name);
        } else {
            // A missing name is INVISIBLE, so it keeps its space, unlike the GONE used by
            // TopicColumnItem.
            name.setVisibility(View.INVISIBLE);
        }
        MarkTextView markLayout = (MarkTextView) view
                .findViewById(R.id.mark_layout);
        TypeViewHelper.setMarkTextView(markLayout, item.marktext,
                item.markcolor);
        Utils.displayNetworkImage(image, mImageLoader, getDefaultIconRid(),
                item.iconurl, mBaseUrl);
        // Games and apps get download controls; an empty slogan keeps its space.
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
            // Creates download state for a game or app entry the constructor skipped. Once set, it
            // is reused on every rebind, so progress written by handleMyDownloadProgress carries
            // over.
            if (mDownloadProgressData == null) {
                mDownloadProgressData = new DownloadProgressData(item.appuid,
                        item.version, item.orderurl, item.downurl);
            }
            // GameViewHelper fills slogan2, the progress bar and the action area from the download
            // state and the item.
            GameViewHelper.setDownloadView(slogan2, actionLayout, progressBar,
                    mDownloadProgressData, item);
            actionLayout.setOnClickListener(this);
            actionLayout.setOnTouchListener(mAccidentProofClick);
        } else if (item.type == Item.TYPE_MUSIC_ALBUM || item.type == Item.TYPE_MUSIC_SONG) {
            if (!TextUtils.isEmpty(item.slogan)) {
                slogan.setVisibility(View.VISIBLE);
                slogan.setText(item.slogan);
            } else {
                slogan.setVisibility(View.INVISIBLE);
            }
            // Music rows expose the play button; its click reaches the PlayUtils branch of
            // onClick.
            View play = view.findViewById(R.id.play);
            play.setOnTouchListener(mAccidentProofClick);
            play.setOnClickListener(this);
        } else {
            // Other types show the author string resource plus item.author on the first line and
            // the slogan on slogan2.
            if (!TextUtils.isEmpty(item.author)) {
                slogan.setVisibility(View.VISIBLE);
                slogan.setText(mActivity.getString(R.string.author)
                        + item.author);
            } else {
                // slogan填充到slogan2处显示了
                slogan.setVisibility(View.GONE);
            }
            TextView slogan2 = (TextView) view.findViewById(R.id.slogan2);
            if (!TextUtils.isEmpty(item.slogan)) {
                slogan2.setVisibility(View.VISIBLE);
                slogan2.setText(item.slogan);
            } else {
                slogan2.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        Item item = mCard.items[mStartPos];
        // The action area and the play button share one branch: app entries start a download with
        // this row's progress data, and everything else is played. Any other view, including the
        // root, opens detailurl in the browser only if it is a URL string.
        if (v.getId() == R.id.action_layout || v.getId() == R.id.play) {
            if (item.isApp()) {
                DownloadUtils.doDownloadAction(mActivity, v,
                        mDownloadProgressData, item);
            } else {
                PlayUtils.doPlayAction(mActivity, mCard, item,
                        getUniComponentInfo());
            }
        } else {
            if (Utils.isUrlString(item.detailurl)) {
                LaunchUtil lnp = new LaunchUtil(mActivity);
                Bundle extras = new Bundle();
                IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                lnp.launchBrowser(item.name, item.detailurl, extras, false);
            }
        }
    }

    /**
     * Placeholder drawable for the icon, supplied by each subclass and passed to
     * displayNetworkImage during binding.
     */
    public abstract int getDefaultIconRid();

    @Override
    public boolean handleMyDownloadProgress(DownloadProgressData dlpData) {
        boolean matched = false;
        Item item = mCard.items[mStartPos];
        if (item.isApp() && dlpData.equals(mDownloadProgressData)) {
            mDownloadProgressData.updateFrom(dlpData);
            matched = true;
        }
        return matched;
    }
}
