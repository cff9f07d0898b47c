/*
 * Shows up to three items of a card side by side, starting at mStartPos and wrapping to the start
 * of the items array. getView inflates the row, and updateView binds each column: image and
 * divider sizes from item type, play badge, name, image and mark text. In game mode it also binds
 * a download button to one of three progress slots built in the constructor.
 * handleMyDownloadProgress copies matching progress into those slots, and onClick maps a tapped
 * view back to its item to download, play or open a page.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;
import cn.zendarel.miguhui.widget.MarkTextView;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class ThreeColumnDetailItem extends AttachListItem  implements DownloadProgressStdReceiver.DownloadProgressMatcher, View.OnClickListener {
    /**
     * Set once in the constructor. It decides whether progress slots exist and whether columns
     * show the game download controls or hide the music slogan.
     */
    private boolean game;
    /**
     * One slot per column, indexed by column number. It stays null when game is false, and it is
     * read only on paths reached in game mode.
     */
    protected DownloadProgressData[] mDownloadProgressData;

    /**
     * One listener shared by all three columns as their touch listener, with the icon id set as
     * its dark view id.
     */
    private DarkAccidentProofListener mDarkListener = new DarkAccidentProofListener();

    public ThreeColumnDetailItem(Activity activity, CardData card,
                                 IViewDrawableLoader imageLoader, String baseUrl, int startPos, boolean game, AnimationHelper animationHelper) {
        super(activity, card, imageLoader, baseUrl, startPos, animationHelper);
        this.game = game;

        // Progress slots are built once here, using the same wrap rule as updateView. Game mode
        // needs a non-empty items array. The wrap subtracts the length until the index is in range:
        // with 5 items and start 4 the slots map to 4, 0, 1. With 2 items and start 0 they map to
        // 0, 1, 0.
        if (game) {
            mDownloadProgressData = new DownloadProgressData[3];
            for (int i = 0; i < 3; i++) {
                int pos = mStartPos + i;
                while (pos > card.items.length - 1) {
                    pos -= card.items.length;
                }

                Item item = card.items[pos];
                mDownloadProgressData[i] = new DownloadProgressData(item. appuid, item.version, item. orderurl, item.downurl);
            }
        }
    }

    /**
     * Sizes one view by item type from the shorter screen side, so portrait and landscape give the
     * same result, and does nothing for a null view. Only the icon and the two dividers are
     * resized. Any other view keeps its params, which are still written back.
     */
    public void setLayoutParams(View view, int type) {

        if (view == null) {
            return;
        }

        DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightPixels = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        switch (type) {
            case 1:
            case 2:
                // Types 1 and 2 get a square icon of 72 dp in pixels, so density 2 gives 144 px.
                // Their dividers are left as they are.
                if (view.getId() == R.id.icon) {

                    lp.width = (int) (144 * dm.density / 2);
                    lp.height = lp.width;

                }

                if (view.getId() == R.id.divider_first) {
                } else if (view.getId() == R.id.divider_second) {

                }
                break;
            case 3:

            case 4:
                if (view.getId() == R.id.icon) {

                    // Three square icons share the short side minus the home padding on both sides
                    // and two 10 dp dividers. With a short side of 1080, padding of 30 px and
                    // density 3, this gives (1080 - 60 - 60) / 3 = 320 px.
                    lp.width = (int) ((heightPixels - (int) mActivity.getResources().getDimension(R.dimen.home_padding) * 2 - (float) (10 + 10) * dm.density) / 3);

                    lp.height = lp.width;

                }

                if (view.getId() == R.id.divider_first) {

                    lp.width = (int) (10 * dm.density);
                    lp.height = lp.height;

                } else if (view.getId() == R.id.divider_second) {

                    lp.width = (int) (10 * dm.density);
                    lp.height = lp.height;

                }

                break;
            case 5:
            case 7:
            case 8:
                if (view.getId() == R.id.icon) {

                    // Taller icons in a 262:210 ratio, reserving two 5 dp dividers. With 1080 px
                    // at density 3, the icon is (1080 - 30) / 3 = 350 px wide and 350 * 262 / 210
                    // = 436 px tall after integer division.
                    lp.width = (int) ((heightPixels - 10 * dm.density) / 3);
                    lp.height = lp.width * 262 / 210;

                }

                if (view.getId() == R.id.divider_first) {

                    lp.width = (int) (5 * dm.density);
                    lp.height = lp.height;

                } else if (view.getId() == R.id.divider_second) {

                    lp.width = (int) (5 * dm.density);
                    lp.height = lp.height;

                }
                break;
            default:
                // Other types use the same ratio but reserve 20 dp. With 1080 px at density 3, the
                // icon is 340 px wide and 424 px tall.
                if (view.getId() == R.id.icon) {

                    lp.width = (int) ((heightPixels - (float) 20 * dm.density) / 3);
                    lp.height = lp.width * 262 / 210;

                }

                if (view.getId() == R.id.divider_first) {
                    lp.width = (int) (5 * dm.density);
                    lp.height = lp.height;

                } else if (view.getId() == R.id.divider_second) {

                    lp.width = (int) (5 * dm.density);
                    lp.height = lp.height;

                }
                break;
        }

        view.setLayoutParams(lp);
    }

    @Override
    public View getView(final int position, final ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.migu_detail_item_general_3, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, final int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        View divider_first = view.findViewById(R.id.divider_first);
        View divider_second = view.findViewById(R.id.divider_second);

        // Both dividers take their width from the type of items[0] only, even when columns show
        // items of other types. The items array must be non-empty.
        Item firstItem = mCard.items[0];
        setLayoutParams(divider_first, firstItem.type);
        setLayoutParams(divider_second, firstItem.type);

        ViewGroup v_group = (ViewGroup) view;
        // At most three columns are filled. With fewer items, only that many columns are made
        // visible, and the rest are not touched here.
        int len = mCard.items.length > 3 ? 3 : mCard.items.length;
        for (int i = 0, vid = 0; i < len; i++, vid++) {
            // Columns sit at odd child indexes 1, 3 and 5 of the row.
            View v = v_group.getChildAt(2 * i + 1);
            v.setVisibility(View.VISIBLE);
            // The column's id is replaced by its column number, which onClick's else branch reads
            // back to find the item.
            v.setId(vid);
            v.setOnClickListener(this);
            v.setOnTouchListener(mDarkListener);

            TextView nameView = (TextView) v.findViewById(R.id.name);
            RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            // The name label is fixed at 60 dp wide, pinned to the parent's left edge and
            // left-aligned.
            nameLayoutParams.width = Utils.dip2px(mActivity, 60f);
            nameLayoutParams.height =  nameLayoutParams.height;
            nameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
            nameView.setLayoutParams(nameLayoutParams);
            nameView.setGravity(Gravity.LEFT);
            ImageView img = (ImageView) v.findViewById(R.id.icon);
            ImageView play_img = (ImageView) v.findViewById(R.id.image_play);
            mDarkListener.setDarkViewId(R.id.icon);

            // This wraps with a single subtraction. With 5 items and start 4, the columns show
            // items 4, 0 and 1. The index stays in range only while mStartPos + i is below twice
            // the item count.
            int pos = mStartPos + i;
            if (pos > mCard.items.length - 1) {
                pos -= mCard.items.length;
            }
            Item item = mCard.items[pos];
            // Icon size follows each column's own item type, unlike the dividers above.
            setLayoutParams(img, item.type);

            // Types 3 and 4 show the play badge. The layout may lack that view, which is why both
            // branches check it for null.
            if (item.type == 3 ||
                    item.type == 4) {
                if(null != play_img) {
                    play_img.setVisibility(View.VISIBLE);
                }
            } else {
                if(null != play_img) {
                    play_img.setVisibility(View.GONE);
                }
            }


            // Type 12 gets a book icon to the left of the name. Every other type has its compound
            // drawables cleared.
            if (item.type == 12) {
                Drawable drawable = mActivity.getResources().getDrawable(
                        R.drawable.read_book_icon);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                nameView.setCompoundDrawables(drawable, null, null, null);

            } else {
                nameView.setCompoundDrawables(null, null, null, null);
            }

            if (!TextUtils.isEmpty(item.name)) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(item.name);
            }else{
                nameView.setVisibility(View.VISIBLE);
            }
            nameView.setTextSize(15);
            nameView.setTextColor(0xff333333);
            Utils.displayNetworkImage(img, mImageLoader, getDefaultIconRid(), item.iconurl, mBaseUrl);

            // Game columns bind the download button to progress slot vid, the same column index
            // used when the slots were built. The action layout gets this item as its click
            // listener, which leads to onClick's first branch.
            if (game) {
                TextView tv_sloganGame = (TextView) v.findViewById(R.id.slogan_game);
                FrameLayout ll_actionGame = (FrameLayout) v.findViewById(R.id.action_layout_game);
                GameViewHelper.setDownloadView(tv_sloganGame, ll_actionGame, 
                        (RoundRectProgressBar) v.findViewById(R.id.progress), mDownloadProgressData[vid], true, item);
                ll_actionGame.setOnClickListener(this);
                ll_actionGame.setOnTouchListener(mAccidentProofClick);

            } else {
                // Outside game mode, only the music slogan is hidden here.
                TextView tv_sloganMusic = (TextView) v.findViewById(R.id.slogan_music);
                tv_sloganMusic.setVisibility(View.GONE);
            }
            MarkTextView rl_markTextView = (MarkTextView) v.findViewById(R.id.mark_layout);

            TypeViewHelper.setMarkTextView(rl_markTextView, item.marktext, item.markcolor);
        }
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public boolean handleMyDownloadProgress(DownloadProgressData progressData) {
        boolean ret = false;
        if (game) {
            for (int i = 0; i < 3; i++) {
                if (progressData.equals(mDownloadProgressData[i])) {
                    mDownloadProgressData[i].updateFrom(progressData);
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // The button's parent is taken as the column, so its row index of 1, 3 or 5 maps to column
        // (index - 1) / 2. For example, index 3 gives column 1.
        if (v.getId() == R.id.action_layout_game) {
            ViewGroup parent = (ViewGroup) v.getParent();
            ViewGroup gradParent = (ViewGroup) (parent.getParent());
            int vid = (gradParent.indexOfChild(parent) - 1) / 2;

            int pos = mStartPos + vid;
            if (pos > mCard.items.length - 1) {
                pos -= mCard.items.length;
            }
            Item item = mCard.items[pos];

            // App items go to the download flow with that column's progress slot. Any other item
            // goes to the play flow.
            if (item.isApp()) {
                DownloadUtils.doDownloadAction(mActivity, v, mDownloadProgressData[vid], item);
            } else {
                PlayUtils.doPlayAction(mActivity, mCard, item, getUniComponentInfo());
            }

        } else {
            // Any other tap comes from a column whose id updateView set to its column number. The
            // number is mapped back to an item with the same single wrap.
            int pos = v.getId() + mStartPos;
            if (pos > mCard.items.length - 1) {
                pos -= mCard.items.length;
            }

            Item item = mCard.items[pos];
            // Type 3 opens the music plugin address with intent type 2 and the item attached.
            // Other items open detailurl only when it passes the URL check, and otherwise the tap
            // does nothing.
            if (item.type == 3) {
                LaunchUtil launchUtil = new LaunchUtil(mActivity);
                Bundle bundle = new Bundle();
                bundle.putInt("intent_type", 2);
                IntentUtil.setGoodsItem(bundle, item);
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                launchUtil
                        .launchBrowser(null, "miguhui://pluginmusic", bundle, false);
            } else if (Utils.isUrlString(item.detailurl)) {
                LaunchUtil launchUtil = new LaunchUtil(mActivity);
                Bundle bundle = new Bundle();
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                launchUtil.launchBrowser("", item.detailurl, bundle, false);
            }
        }
    }

}
