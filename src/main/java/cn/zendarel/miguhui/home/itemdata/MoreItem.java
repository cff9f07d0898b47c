/*
 * Footer row under a card that can show a "more" link, a "switch" control, or both. A click on the
 * title container opens the card's moreurl in a browser. When that URL's requestid is
 * livedetail_v1, it opens the last watched live program instead. A click on the split container
 * replaces the card's rows in the ListBrowserActivity with later items from the same card,
 * wrapping round at the end. setAbstractItemList has to be called before the view is bound and
 * before a switch click, because it sets IsShowSplit, IsItemVerify and mType.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.datafactory.HomePageDataFactory;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.activity.LivePlayLogicController;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.video.db.WatchedVideoData;

public class MoreItem extends AttachListItem implements View.OnClickListener {
    private ArrayList<AbstractListItemData> mCurrentListItemData;
    /**
     * Stays -1 unless setAbstractItemList sees a known card type; with -1 neither swap loop in
     * ChangeToNext runs.
     */
    private int mType = -1;

    /**
     * Group markers: Type_6 cards (types 1, 4, 16) step six items per switch, and Type_4 cards
     * (types 2, 3, 17) step four.
     */
    private static int Type_6 = 1;
    private static int Type_4 = 0;

    private boolean IsShowMore;
    private boolean IsShowSplit;
    private boolean IsItemVerify;

    private IViewDrawableLoader mGameRectRoundBitmapLoader;

    public MoreItem(Activity activity, CardData card, IViewDrawableLoader imageLoader, String baseUrl,
            AnimationHelper animationHelper) {

        super(activity, card, imageLoader, baseUrl, -1, animationHelper);

        // Square round-corner loader, 65 dp on each side with corners from round_rect_corner_game;
        // it is used only for the game and app rows built during a switch.
        mGameRectRoundBitmapLoader = new ViewDrawableLoader(activity, new RoundRectDrawableListener(Utils.dip2px(activity,
                130) / 2, Utils.dip2px(activity, 130) / 2, (int) activity.getResources().getDimension(
                R.dimen.round_rect_corner_game)));
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.migu_item_more, parent, false);
        // All clicks arrive in onClick, which acts only on the title_container and split_container
        // ids.
        view.setOnClickListener(this);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);

        TextView more = (TextView) view.findViewById(R.id.more);
        // An empty moretext leaves the layout's default text.
        if (!TextUtils.isEmpty(mCard.moretext)) {
            more.setText(mCard.moretext);
        }

        View title_container = view.findViewById(R.id.title_container);
        title_container.setOnClickListener(this);
        View split_container = view.findViewById(R.id.split_container);
        split_container.setOnClickListener(this);
        View line = view.findViewById(R.id.line);

        // The more link counts as shown only when it has both a label and a target URL.
        IsShowMore = !TextUtils.isEmpty(mCard.moretext) && !TextUtils.isEmpty(mCard.moreurl);
        // Three of the four split/more combinations set visibility; when neither is shown, the
        // views keep their inflated visibility.
        if (IsShowSplit && IsShowMore) {
            split_container.setVisibility(View.VISIBLE);
            title_container.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

        if (IsShowSplit && !IsShowMore) {
            split_container.setVisibility(View.VISIBLE);
            title_container.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        if (!IsShowSplit && IsShowMore) {
            split_container.setVisibility(View.GONE);
            title_container.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.title_container) {
            // Non-URL moreurl values make the title click do nothing.
            if (Utils.isUrlString(mCard.moreurl)) {

                String requestid = Uri.parse(mCard.moreurl).getQueryParameter("requestid");
                // For live detail links, a deep link built from the last played program's
                // contentid and programid replaces moreurl; without a played record, control falls
                // through to opening moreurl as given.
                if (requestid != null && requestid.equalsIgnoreCase("livedetail_v1")) {
                    WatchedVideoData watchedVideoData = LivePlayLogicController.getLastLivePlayedProgram(mActivity);
                    if (watchedVideoData != null && watchedVideoData.data != null) {
                        String contentId = watchedVideoData.data.contentid;
                        String programId = watchedVideoData.data.programid;
                        BasicNameValuePair paramRequestId = new BasicNameValuePair("requestid", "livedetail_v1");
                        BasicNameValuePair paramContentId = new BasicNameValuePair("contentid", contentId);
                        BasicNameValuePair paramprogramId = new BasicNameValuePair("programid", programId);
                        Uri uri = UriBuilder.buildUri("miguhui://livedetail",
                                new BasicNameValuePair[]{paramRequestId, paramContentId, paramprogramId});
                        LaunchUtil launchUtil = new LaunchUtil(mActivity);
                        Bundle extrasBundle = new Bundle();
                        IntentUtil.setUniComponentInfo(extrasBundle, getUniComponentInfo());
                        // Appending "" turns a null title into the string "null" instead of
                        // passing null.
                        launchUtil.launchBrowser(mCard.title + "", uri.toString(), extrasBundle, false);
                        return;
                    }
                }

                LaunchUtil launchUtil = new LaunchUtil(mActivity);
                Bundle extrasBundle = new Bundle();
                IntentUtil.setUniComponentInfo(extrasBundle, getUniComponentInfo());
                launchUtil.launchBrowser(mCard.title + "", mCard.moreurl, extrasBundle, false);
            }
        }

        if (v.getId() == R.id.split_container) {
            // Passes false, so the card keeps its item order and no random reshuffle happens.
            ChangeToNext(false);
        }

    }

    /**
     * Receives the rows currently showing this card's items. A non-null list enables the switch
     * control. Card types outside both groups leave mType unchanged.
     */
    public void setAbstractItemList(ArrayList<AbstractListItemData> currentListItemData) {
        mCurrentListItemData = currentListItemData;
        // Validity is computed once here from the current card, and ChangeToNext relies on this
        // stored result.
        IsItemVerify = validateCardItem();

        if (mCurrentListItemData != null)
            IsShowSplit = true;
        else
            IsShowSplit = false;

        if (mCard != null) {
            if (mCard.type == 1 || mCard.type == 4 || mCard.type == 16) {
                mType = Type_6;
            }

            if (mCard.type == 2 || mCard.type == 3 | mCard.type == 17) {
                mType = Type_4;
            }
        }
    }

    /**
     * Type 2 cards pass only if every item is a game, app, book, comic, cartoon, album or song.
     * Types 16 and 17 pass only if every item is a song menu. Other types pass whenever items is
     * non-null, including an empty array.
     */
    private boolean validateCardItem() {

        if (mCard != null && mCard.items != null) {
            if (mCard.type == 2) {
                for (Item item : mCard.items) {
                    if (item.type == Item.TYPE_GAME || item.type == Item.TYPE_APP || item.type == Item.TYPE_BOOK || item.type == Item.TYPE_COMIC || item.type == Item.TYPE_CARTOON || item.type == Item.TYPE_MUSIC_ALBUM
                            || item.type == Item.TYPE_MUSIC_SONG) {

                    } else {
                        return false;
                    }
                }
            }

            if (mCard.type == 17 || mCard.type == 16) {
                for (Item item : mCard.items) {
                    if (item.type != Item.TYPE_SONGMENU) {
                        return false;
                    }
                }
            }

        } else {
            return false;
        }

        return true;
    }

    private void ChangeToNext(boolean changeRandom) {

        // Needs current rows and at least one card item, otherwise the modulo-like wrap below has
        // nothing to index.
        if (mCurrentListItemData == null || mCard == null || mCard.items == null || mCard.items.length == 0) {
            return;
        }

        if (changeRandom) {
            // The reshuffle runs before the validity check, but IsItemVerify still reflects the
            // card as it was in setAbstractItemList.
            mCard = HomePageDataFactory.sortCardDataRandom(mCard);
        }

        if (!IsItemVerify)
            return;

        ArrayList<AbstractListItemData> new_item = new ArrayList<AbstractListItemData>();

        AbstractListItemData item;
        // For each row, its list position is recorded, the row is removed, and a replacement built
        // from a later item is inserted at the same position.
        if (mType == Type_4) {
            for (int i = 0; i < mCurrentListItemData.size(); i++) {
                item = mCurrentListItemData.get(i);
                int pos = ((ListBrowserActivity) mActivity).indexOfListItem(item);

                int startPos = ((AttachListItem) item).mStartPos;
                int index = startPos + 4;

                ((ListBrowserActivity) mActivity).removeListItem(item);
                int total = mCard.items.length;
                // Wraps by subtracting the total once. For example, with 8 items and startPos 6,
                // index 10 becomes 2. The result is in range only when startPos + 4 is less than
                // twice the total.
                if (index > total - 1) {
                    index = index - total;
                }
                Item mItem = mCard.items[index];

                if (mCard.type == 2) {
                    if (mItem != null) {
                        switch (mItem.type) {
                        case Item.TYPE_APP:
                        case Item.TYPE_GAME:
                            // Game and app rows get the round-rect loader, and the other row types
                            // use the shared mImageLoader.
                            item = new SingleColumnGameItem(mActivity, mCard, mGameRectRoundBitmapLoader, mBaseUrl, index,
                                    animationHelper);
                            break;
                        case Item.TYPE_MUSIC_SONG:
                        case Item.TYPE_MUSIC_ALBUM:
                            item = new SingleColumnMusicItem(mActivity, mCard, mImageLoader, mBaseUrl, index, animationHelper);
                            break;
                        case Item.TYPE_BOOK:
                            item = new SingleColumnBookItem(mActivity, mCard, mImageLoader, mBaseUrl, index, animationHelper);
                            break;
                        case Item.TYPE_CARTOON:
                        case Item.TYPE_COMIC:
                            item = new SingleColumnComicItem(mActivity, mCard, mImageLoader, mBaseUrl, index, animationHelper);
                            break;
                        // Any other item type leaves item pointing at the removed row, which is
                        // then re-added at the same position.
                        default:
                            break;
                        }

                        // Only the last row in the group has its divider hidden; the other rows
                        // keep their default line state.
                        boolean bHasLine = (i == (mCurrentListItemData.size() - 1));
                        if (mItem != null && bHasLine) {
                            ((SingleColumnItem) item).setLineVisible((!bHasLine));
                        }
                    }
                }

                if (mCard.type == 3) {
                    if (mItem != null) {
                        item = new TwoColumnHorizontalItem(mActivity, mCard, mImageLoader, mBaseUrl, index, animationHelper);

                    }
                }

                if (mCard.type == 17) {
                    if (mItem != null && mItem.type == Item.TYPE_SONGMENU) {
                        item = new SongSheetItem(mActivity, mCard, mImageLoader, mBaseUrl, index, animationHelper, SongSheetItem.SongType_2);
                    }
                }

                // The new row inherits this footer's component info so its clicks report the same
                // source.
                item.setUniComponentInfo(getUniComponentInfo());
                ((ListBrowserActivity) mActivity).addListItem(item, pos);
                new_item.add(item);
            }
        }

        if (mType == Type_6) {
            for (int i = 0; i < mCurrentListItemData.size(); i++) {
                item = mCurrentListItemData.get(i);
                int pos = ((ListBrowserActivity) mActivity).indexOfListItem(item);

                // Same flow as the Type_4 branch, but it advances six items and wraps the same
                // way.
                int index = ((AttachListItem) item).mStartPos + (6/* 单详情宫格格6个变换 */);
                ((ListBrowserActivity) mActivity).removeListItem(item);
                int total = mCard.items.length;
                if (index > total - 1) {
                    index = index - total;
                }
                Item mItem = mCard.items[index];

                if (mCard.type == 1) {
                    if (mItem != null) {
                        if (mItem.type == Item.TYPE_GAME || mItem.type == Item.TYPE_APP) {
                            item = new ThreeColumnGameItem(mActivity, mCard, mImageLoader, mBaseUrl, index, true,
                                    animationHelper);
                        } else {
                            item = new ThreeColumnItem(mActivity, mCard, mImageLoader, mBaseUrl, index, false, animationHelper);
                        }
                    }
                }

                if (mCard.type == 4) {
                    if (mItem != null) {
                        item = new TwoColumnVerticalItem(mActivity, mCard, mImageLoader, mBaseUrl, index, animationHelper);
                    }
                }

                if (mCard.type == 16) {
                    if (mItem != null && mItem.type == Item.TYPE_SONGMENU) {
                        item = new SongSheetItem(mActivity, mCard, mImageLoader, mBaseUrl, index, animationHelper, SongSheetItem.SongType_3);
                    }
                }
                item.setUniComponentInfo(getUniComponentInfo());
                ((ListBrowserActivity) mActivity).addListItem(item, pos);
                new_item.add(item);
            }
        }
        // The new rows become the current set, so the next switch steps on from their start
        // positions.
        mCurrentListItemData = new_item;
        // Restores saved download progress onto the newly built rows so their download state
        // survives the swap.
        DownloadUtils.restoreDownloadProgressFromDB(mActivity, mCurrentListItemData);
    }
}
