/*
 * Renders songs from a card in one of three row shapes, chosen by the songType passed to the
 * constructor: a single-song row (SongType_1), or a horizontal group of two or three song-sheet
 * tiles (SongType_2, SongType_3). getView inflates the layout for that type, sizes the tile images
 * through setLayoutParams for the multi-tile shapes, and then binds through updateView. Tiles read
 * consecutive items starting at mStartPos and get their own anonymous listeners that open the
 * sheet in the browser or load its song list. The single-song row uses this object as its click
 * listener, where onClick plays the song or opens its more page.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class SongSheetItem extends AttachListItem implements View.OnClickListener {

    /**
     * Shared touch listener attached to each tile and pointed at the tile's img view.
     */
    private DarkAccidentProofListener mDarkTouchListener;
    /**
     * Controls the ViewLine divider of the single-song row and is changed through setLineVisible.
     */
    private boolean mIsLineVisible = true;
    /**TYPE_1横向单首条目*/
    public final static int SongType_1 = 1;
    /**TYPE_2 横向两首条目*/
    public final static int SongType_2 = 2;
    /**TYPE_3 横向三首条目*/
    public final static int SongType_3 = 3;
    /**
     * Fixed by the constructor; getView inflates a layout only for the values 1, 2 and 3.
     */
    private int mSongType = -1;

    public SongSheetItem(Activity act, CardData card, IViewDrawableLoader imageLoader,
                         String baseUrl, int startPos, AnimationHelper animHelper, int songType) {
        super(act, card, imageLoader, baseUrl, startPos, animHelper);
        mSongType = songType;
        mDarkTouchListener = new DarkAccidentProofListener();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View v = null;

        if (mSongType == SongType_1) {// 横向滑动的单首条目
            v = mActivity.getLayoutInflater().inflate(R.layout.migu_home_item_music_1, parent, false);
        }

        if (mSongType == SongType_2) {// 横向滑动的两首条目
            v = mActivity.getLayoutInflater().inflate(R.layout.migu_songsheet_layout_2_h, parent, false);
            // Tiles sit at the odd child indices of the inflated row (1 and 3 here, plus 5 for
            // three tiles), which are the same positions updateView binds.
            for (int j = 0; j < 2; j++) {
                setLayoutParams(((ViewGroup) v).getChildAt(j * 2 + 1), 2);
            }
        }

        if (mSongType == SongType_3) {// 横向滑动的三首条目
            v = mActivity.getLayoutInflater().inflate(R.layout.migu_songsheet_layout_3_h, parent, false);
            for (int j = 0; j < 3; j++) {
                setLayoutParams(((ViewGroup) v).getChildAt((j * 2) + 1), 3);
            }
        }

        updateView(v, position, parent);
        return v;
    }

    /**
     * 描述：设置each条目的宽、高
     * @param v
     * @param i 每行条目数
     * void
     */
    private void setLayoutParams(View v, int i) {
        // Makes the tile image square, with a width taken from the screen. For two tiles the width
        // is (widthPixels - 5 * density) / 2, so 720 px at density 2 gives (720 - 10) / 2 = 355.
        // For three tiles it is (widthPixels - 10 * density) / 3, so (720 - 20) / 3 = 233. A null
        // tile, a tile without img, or any other count leaves the layout untouched.
        DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
        ImageView img = null;

        if (v != null) {
            if (i == 2) {
                img = (ImageView) v.findViewById(R.id.img);
                if (img == null) {
                    return;
                }
                LayoutParams para = img.getLayoutParams();
                para.width = (int) (dm.widthPixels - 10f / 2 * dm.density) / 2;
                para.height = (int) (para.width * 1f);
                img.setLayoutParams(para);
            }

            if (i == 3) {
                img = (ImageView) v.findViewById(R.id.img);
                if (img != null) {
                    LayoutParams para = img.getLayoutParams();
                    para.width = (int) (dm.widthPixels - 10f * dm.density) / 3;
                    para.height = (int) (para.width * 1f);
                    img.setLayoutParams(para);
                }
            }
        }
    }

    @Override
    public void updateView(View v, int position, ViewGroup parent) {
        super.updateView(v, position, parent);

        if (mCard != null) {
            int i = 0;
            if (mSongType == SongType_2) {
                i = 2;
            } else if (mSongType == SongType_3) {
                i = 3;
            }

            // i stays 0 for SongType_1, so this tile loop runs only for the two- and three-tile
            // rows.
            for (int j = 0; j < i; j++) {
                int currPos = mStartPos + j;
                // An index past the end wraps to the start once: with 5 items, mStartPos 4 and j
                // 1, currPos 5 becomes 0. Only one wrap is done, so mStartPos + j must stay below
                // twice the item count.
                if (currPos > mCard.items.length - 1) {
                    currPos = currPos - mCard.items.length;
                }

                final Item item = mCard.items[currPos];
                // A null item or a missing tile view returns from the whole method, leaving the
                // remaining tiles unbound.
                if (item == null) return;

                View children = ((ViewGroup) v).getChildAt(j * 2 + 1);
                if (children == null) return;

                // Each tile is given the id 0, 1 or 2 from its slot, replacing the id it had from
                // the layout.
                children.setId(j);
                // item is final, so each anonymous listener captures its own tile's item. A tap on
                // the tile opens detailurl in the browser, titled with the item's name.
                children.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LaunchUtil launcher = new LaunchUtil(mActivity);
                        Bundle bundle = new Bundle();
                        IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                        launcher.launchBrowser(item.name, item.detailurl, bundle, false);
                    }
                });

                ImageView img = (ImageView) children.findViewById(R.id.img);

                mDarkTouchListener.setDarkViewId(R.id.img);
                children.setOnTouchListener(mDarkTouchListener);

                ImageView playBtn = (ImageView) children.findViewById(R.id.img_play);

                // The tile's play button passes the sheet's detailurl to
                // SongListUtils.getSongMenuMusicList instead of opening the browser.
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SongListUtils.getInstance().getSongMenuMusicList(mActivity, item.detailurl);
                    }
                });

                TextView tvName = (TextView) children.findViewById(R.id.name);
                // Visibility is set on every bind so that it matches this item. INVISIBLE keeps
                // the text row's space when the name is empty.
                tvName.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.name)) {
                    tvName.setText(item.name);
                } else {
                    tvName.setVisibility(View.INVISIBLE);
                }

                Utils.displayNetworkImage(img, mImageLoader, getDefaultIconRid(), item.iconurl, mBaseUrl);
            }

            // The single-song row binds mCard.items[mStartPos] and uses this object as the click
            // listener for both the row and the more button. onClick tells them apart by view id.
            if (mSongType == SongType_1) {
                v.setOnClickListener(this);
                v.setOnTouchListener(mAccidentProofClick);
                ImageView imageMusicType = null;
                ImageView image = (ImageView) v.findViewById(R.id.icon);
                TextView tvName = (TextView) v.findViewById(R.id.name);
                TextView tvAuthor = (TextView) v.findViewById(R.id.slogan);
                imageMusicType = (ImageView) v.findViewById(R.id.image_music_type);

                // 不显示标签
                v.findViewById(R.id.mark_layout).setVisibility(View.GONE);

                ImageView btnMoreProduct = (ImageView) v.findViewById(R.id.msuic_more_iv);
                btnMoreProduct.setVisibility(View.VISIBLE);
                btnMoreProduct.setOnClickListener(this);

                final Item item = mCard.items[mStartPos];
                if (item == null) {
                    return;
                }

                // 判断是否订购，已订购的title使用主色
                boolean bool = MusicOrderFunction.getInstatnce(mActivity).isExistMusicList(item.contentid, mActivity);
                if (bool) {
                    tvName.setTextColor(mActivity.getResources().getColor(R.color.home_main_color));
                } else {
                    tvName.setTextColor(Color.parseColor("#333333"));
                }

                // The divider is looked up leniently, so a layout without ViewLine simply skips
                // it.
                View line = v.findViewById(R.id.ViewLine);
                if (line != null) {
                    line.setVisibility(mIsLineVisible ? View.VISIBLE : View.GONE);
                }

                // name ，如果为空隐藏
                if (TextUtils.isEmpty(item.name)) {
                    tvName.setVisibility(View.INVISIBLE);
                } else {
                    tvName.setVisibility(View.VISIBLE);
                    tvName.setText(item.name);
                }

                if (item.supportbest) {
                    imageMusicType.setVisibility(View.VISIBLE);
                } else {
                    imageMusicType.setVisibility(View.GONE);
                }

                // auther，如果为空隐藏
                if (TextUtils.isEmpty(item.author)) {
                    tvAuthor.setVisibility(View.GONE);
                } else {
                    tvAuthor.setVisibility(View.VISIBLE);
                    tvAuthor.setText(item.author);
                }

                Utils.displayNetworkImage(image, mImageLoader, getDefaultIconRid(), item.iconurl, mBaseUrl);
            }
        }
    }

    /**
     * Stores the flag and asks the hosting ListBrowserActivity to refresh this item, so that
     * updateView applies it. mActivity must be a ListBrowserActivity, or the cast throws
     * ClassCastException.
     */
    public void setLineVisible(boolean visible) {
        mIsLineVisible = visible;
        ((ListBrowserActivity) mActivity).notifyDataChanged(this);
    }

    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }

    @Override
    public void onClick(View v) {

        // Only the single-song row registers this listener, so other types do nothing here. The
        // more button opens the more page through MusicUtil with this item. Any other view, which
        // here is the row itself, calls sequencePlayMusic with this item and all of mCard.items.
        if (mSongType == SongType_1) {
            final Item item = mCard.items[mStartPos];
            if (item == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.msuic_more_iv:
                    MusicUtil.musicMoreIntentPage((ListBrowserActivity) mActivity, false, item, 1);
                    break;
                default: // 单首条目点击，播放
                    MusicUtil.sequencePlayMusic(mActivity, item, mCard.items);
                    break;
            }
        }

    }

}
