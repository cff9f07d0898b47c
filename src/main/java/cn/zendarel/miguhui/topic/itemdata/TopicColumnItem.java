/*
 * Concrete single-column topic row that shows one card entry in the book-style layout, with extras
 * that depend on the type: download controls for games and apps, a play button for music, and
 * author and slogan lines for the rest. Construction, thumbnail sizing, click handling and
 * download-progress matching come from TopicSingleColumnItem. Its updateView first runs the
 * inherited binding and then binds the same views again with its own rules and its own touch
 * listener, so where the two differ, its choices are what show.
 */
package cn.zendarel.miguhui.topic.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.GameViewHelper;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;
import cn.zendarel.miguhui.widget.MarkTextView;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.download.DownloadProgressData;
import elmero.imageloader.IViewDrawableLoader;

public class TopicColumnItem extends TopicSingleColumnItem {
    /**
     * Separate from the touch listener that the superclass binding uses; because this class's
     * updateView runs afterwards, this instance ends up as the touch listener on the root,
     * action-area and play views.
     */
    private DarkAccidentProofListener mAccidentProofClick = new DarkAccidentProofListener();

    public TopicColumnItem(Activity activity, CardData card,
            IViewDrawableLoader imageLoader, String baseUrl, int startPos,
            AnimationHelper animationHelper) {
        super(activity, card, imageLoader, baseUrl, startPos, animationHelper);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.topic_item_book_1, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // The superclass bind has already filled these views. The code below rebinds them, so
        // wherever the two differ, this result wins; for example, a missing name is GONE here but
        // INVISIBLE in the superclass.
        super.updateView(view, position, parent);
        view.setOnClickListener(this);
        view.setOnTouchListener(mAccidentProofClick);
        ImageView image = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView slogan = (TextView) view.findViewById(R.id.slogan);
        
        mAccidentProofClick.setDarkViewId(R.id.icon);
        
        // The entry at mStartPos is the same one the superclass constructor checked when deciding
        // whether to create download data.
        Item item = mCard.items[mStartPos];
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
        // Games and apps: an empty slogan is INVISIBLE, so it keeps its space, and slogan2, the
        // progress bar and the action area are handed to GameViewHelper together with this row's
        // download state.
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
            // The constructor creates download data only when isApp() is true. This creates it on
            // the first bind for a game or app entry that lacks it, and later binds reuse the same
            // object.
            if (mDownloadProgressData == null) {
                mDownloadProgressData = new DownloadProgressData(item.appuid,
                        item.version, item.orderurl, item.downurl);
            }
            GameViewHelper.setDownloadView(slogan2, actionLayout, progressBar,
                    mDownloadProgressData, item);
            // Taps on the action area reach the inherited onClick, which starts a download for app
            // entries and plays anything else.
            actionLayout.setOnClickListener(this);
            actionLayout.setOnTouchListener(mAccidentProofClick);
        } else if (item.type == Item.TYPE_MUSIC_ALBUM || item.type == Item.TYPE_MUSIC_SONG) {
            if (!TextUtils.isEmpty(item.slogan)) {
                slogan.setVisibility(View.VISIBLE);
                slogan.setText(item.slogan);
            } else {
                slogan.setVisibility(View.INVISIBLE);
            }
            // Music rows send the play button to the inherited onClick, which calls PlayUtils for
            // non-app entries.
            View play = view.findViewById(R.id.play);
            play.setOnTouchListener(mAccidentProofClick);
            play.setOnClickListener(this);
        } else {
            // Other types show the author string resource followed by item.author on the first
            // line, hidden with GONE when there is no author, and show slogan on slogan2 instead.
            if (!TextUtils.isEmpty(item.author)) {
                slogan.setVisibility(View.VISIBLE);
                slogan.setText(mActivity.getString(R.string.author)
                        + item.author);
            } else {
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
}
