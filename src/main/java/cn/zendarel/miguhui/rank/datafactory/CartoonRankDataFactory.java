/*
 * Builds the list for a cartoon rank page from a streamed JSON rank response and drives an
 * embedded cartoon player above that list. readItems parses each page into RankData, puts a
 * one-image banner on the first page, wraps each entry in a CartoonRankItem that keeps a reference
 * back to this factory, and appends a closing item on the last page; the rank items also pile up
 * in mDatalist across pages. The player side goes through a CartoonPlayLogicController that is
 * created once: setVideoData supplies the cartoon detail, play and openCartoon feed it to the
 * controller, and the controller calls back through the RankCallBack methods to read or move the
 * current item. onActivityCreate must run before data arrives, since it looks up the title view,
 * list view and player header that later calls use.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.itemdata.BannerAdsListItem;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.rank.datamodule.RankData;
import cn.zendarel.miguhui.rank.itemdata.CartoonRankItem;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.video.activity.CartoonPlayLogicController;
import cn.zendarel.video.activity.PlayerController;
import cn.zendarel.video.activity.PlayerFactoryController;
import cn.zendarel.video.itemdata.AbstractVideoItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.uiframe.util.FullScreenToggle;
import elmero.util.UIUtil;

/**
 * Acts as list data factory, player rank callback and back-button click listener at once, so one
 * instance holds both the list state and the player state.
 */
public class CartoonRankDataFactory extends AbstractJsonListDataFactory implements PlayerFactoryController.RankCallBack, View.OnClickListener
{

    /**
     * Most recently parsed page, replaced on every readItems call; getPageInfo reads its pageInfo,
     * so paging data is null until the first response.
     */
    private RankData mRankData;

    /**
     * Cartoon detail handed over by setVideoData; play and openCartoon read its xmldata and
     * contentname.
     */
    private CartoonDetail cartoonData;

    public CartoonRankDataFactory(Activity ownerActivity, Collection<?> collectionList)
    {
        super(ownerActivity, collectionList);

    }

    /**
     * Page number of the last page read, copied from the response's pageInfo at the end of
     * readItems.
     */
    private int mCurrentPage = 1;

    /**
     * All rank items from every page read so far, in list order; created on the first readItems
     * and never cleared, so its size gives the next item's index.
     */
    private List<CartoonRankItem> mDatalist;

    private ImageView playback, playImage;

    private ListView mListView;

    private CartoonPlayLogicController mController;

    private RelativeLayout headercontainer;

    /**
     * Item the player treats as current; set by setTop or setCurrentPlayingItem and marked as
     * playing by play.
     */
    private CartoonRankItem mCurrentPlayingVideoItem;

    /**
     * First banner image URL, captured only when mDatalist is first created, that is from the
     * first parsed page.
     */
    private String mPicUrl;

    private TextView title;

    /**
     * Panel show and hide listener handed to the controller; it ignores both flags.
     */
    private PlayerController.OnControlPannelShowListener mOnShowL = new PlayerController.OnControlPannelShowListener()
    {

        @Override
        public void onShow(boolean isShow, boolean isFullScreen)
        {
        }
    };

    private String mTitle = "";

    /**
     * Field initializers run after the superclass constructor returns, so mCallerActivity is read
     * at that point; this loader rounds rank thumbnails into a 100dp square with the normal corner
     * radius.
     */
    IViewDrawableLoader mBitmapLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(
            Utils.dip2px(mCallerActivity, 100), Utils.dip2px(mCallerActivity, 100), (int) mCallerActivity
                    .getResources().getDimension(R.dimen.round_rect_corner_normal)));

    /**
     * Plain loader with no rounding, used for the banner image.
     */
    IViewDrawableLoader mDrawableNormal = new ViewDrawableLoader(mCallerActivity);

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader objectReader)
            throws UniformErrorException, IOException, Exception
    {
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        // A null reader yields an empty list, without the closing item.
        if (objectReader != null)
        {
            mRankData = new RankData();
            // Parse errors are swallowed, so a broken response still leaves a RankData holding
            // whatever fields were filled before the failure.
            try
            {
                objectReader.readObject(mRankData);
            }
            catch (Exception e)
            {
            }
            if (mRankData != null)
            {
                mTitle = mRankData.title;

                // The title view is touched only on the UI thread; this relies on onActivityCreate
                // having looked up title first.
                mCallerActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        title.setText(mTitle);
                    }
                });

                // Runs only once: later pages reuse the same list, so indexes keep counting up.
                if (mDatalist == null)
                {
                    mDatalist = new ArrayList<CartoonRankItem>();
                    if (mRankData.picurls != null)
                    {
                        int psize = mRankData.picurls.length;
                        if (psize > 0)
                        {
                            mPicUrl = mRankData.picurls[0];
                        }
                    }
                }

                // Banner only for the first page, or when the response carries no paging data at
                // all.
                if ((mRankData.pageInfo == null || mRankData.pageInfo.curPage == 1) && null != mRankData.picurls)
                {
                    addAdvView(mRankData.picurls, mRankData.jumpurls, items);
                }

                if (getPageInfo() != null && getPageInfo().curPage > mCurrentPage)
                {

                }

                if (mRankData.items != null)
                {
                    for (int i = 0; i < mRankData.items.length; i++)
                    {
                        // The index equals the number of items already held, so numbering runs on
                        // across pages: with 20 items from page 1, the first item of page 2 gets
                        // index 20.
                        int sz = mDatalist.size();
                        CartoonRankItem item = new CartoonRankItem(mCallerActivity, mRankData.items[i], sz, false,
                                mBitmapLoader);
                        item.setCartoonRankDataFactory(this);
                        items.add(item);
                        mDatalist.add(item);
                    }
                }
                if (getPageInfo() != null)
                {
                    mCurrentPage = getPageInfo().curPage;
                }
            }
            // The closing item goes after the last page: curPage 3 of totalPage 3 adds it, curPage
            // 2 of 3 does not, and a response without paging counts as a single last page.
            if (mRankData.pageInfo == null || (mRankData.pageInfo != null && mRankData.pageInfo.totalPage == mRankData.pageInfo.curPage))
            {
                items.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
            }
        }

        return items;
    }

    /**
     * 添加广告
     */
    private void addAdvView(String[] picurls, String[] jumpUrls, List<AbstractListItemData> items)
    {
        List<AbstractListItemData> adsItemList = new ArrayList<AbstractListItemData>();
        // Missing jump URLs become an array of nulls of the same length, so jumpUrls[i] below can
        // be read without a null check.
        if (picurls != null && picurls.length > 0 && jumpUrls == null)
        {
            jumpUrls = new String[picurls.length];
        }
        int i = 0;
        for (String str : picurls)
        {
            // Only the first picture URL becomes an image item, so the banner holds at most one
            // slide; with three URLs, two are skipped.
            if (i == 0)
            {
                adsItemList.add(new ImageViewListItem(mCallerActivity, str, R.drawable.default_720_452, jumpUrls[i], null,
                        mDrawableNormal, ImageView.ScaleType.FIT_XY, true));
            }
            i++;
        }
        BannerAdsListItem adsItem = new BannerAdsListItem(mCallerActivity, adsItemList);
        // Height to width of 260/720, about 0.361, so a banner 720 px wide is 260 px tall.
        adsItem.setHeightWidthRation((float) 260 / 720);
        items.add(adsItem);
    }

    @Override
    public PageInfo getPageInfo()
    {
        return mRankData != null ? mRankData.pageInfo : null;
    }

    @Override
    public ListDownToBottomHintItem createBottomHint()
    {
        // No bottom hint item; readItems appends its own closing item on the last page instead.
        return null;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        // Looks up the views the rest of the factory uses; the player header starts hidden.
        ListView listview = (ListView) mCallerActivity.findViewById(android.R.id.list);
        listview.setVerticalScrollBarEnabled(false);
        listview.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mListView = listview;
        headercontainer = (RelativeLayout) mCallerActivity.findViewById(R.id.videoplayer);
        headercontainer.setVisibility(View.GONE);
        playback = (ImageView) mCallerActivity.findViewById(R.id.playBack);
        playback.setOnClickListener(this);
        title = ((TextView) mCallerActivity.findViewById(R.id.videoName));
    }

    @Override
    public void onActivityDestroy()
    {
        super.onActivityDestroy();
        // The controller exists only after addPlayView has created it, so it may still be null
        // here.
        if (mController != null)
        {
            mController.onActivityDestroy(mCallerActivity);
        }
    }

    private void addPlayView()
    {
        // The controller is created once and kept; later calls only re-register listeners and
        // rebuild the embedded view.
        if (mController == null)
        {
            mController = new CartoonPlayLogicController(this.mCallerActivity);
            mController.onActivityCreate(mCallerActivity);
            mController.setRankCallBack(this);
        }
        mController.setOnPannelShowListener(mOnShowL);
        Intent intent = new Intent();
        // The first embedded view gets an empty description; openCartoon later supplies the real
        // xmldata.
        intent.putExtra("description", "");

        RelativeLayout container = (RelativeLayout) mCallerActivity.findViewById(R.id.videoplayer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                UIUtil.dip2px(mCallerActivity, 240));
        View playView = mController.createEmbededView(intent);
        // Keeps the watchnow button label in step with the player: the pause label while playing,
        // the play label when paused or finished, and the header shown again on completion.
        mController.setOnCompletionListener(new PlayerController.OnMMCompletionListener()
        {
            @Override
            public void onPausePlay(boolean isPlaying)
            {
                Button play = (Button) mCallerActivity.findViewById(R.id.watchnow);
                if (play != null)
                {
                    if (isPlaying)
                    {
                        play.setText(R.string.player_button_pause);
                    }
                    else
                    {
                        play.setText(R.string.player_button_play);
                    }
                }
            }

            @Override
            public void OnCompletion(PlayerController controller)
            {
                Button play = (Button) mCallerActivity.findViewById(R.id.watchnow);
                if (play != null)
                {
                    play.setText(R.string.player_button_play);
                }
                mController.setHeaderLayoutVisible(View.VISIBLE);
            }
        });
        // Detaching first avoids adding a view that already sits in this container, which addView
        // would reject.
        container.removeViewInLayout(playView);
        container.addView(playView, params);

    }

    public void openCartoon(String xmldate, Activity context, String localfile)
    {
        // Does nothing until a controller exists; otherwise it hides the header, shows the play
        // view and rebuilds the embedded view with the given xmldata before starting playback.
        if (mController != null)
        {
            mController.setHeaderLayoutVisible(View.GONE);
            mController.DetermineGuide();
            mController.setPlayViewVisible(View.VISIBLE);
            Intent intent = new Intent();

            intent.putExtra("description", xmldate);

            String cartoonVer = null;
            if (!TextUtils.isEmpty(localfile))
            {
                if (localfile.startsWith("chaptername://"))
                {
                    cartoonVer = localfile.split("chaptername://")[0];
                }
                else
                {
                    intent.putExtra("localFile", localfile);
                }
            }
            if (cartoonVer == null)
            {
                // Reads cartoonData, so setVideoData must have run before this path is taken.
                intent.putExtra("chaptername", cartoonData.contentname);
            }
            mController.createEmbededView(intent);
            mController.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean mark = false;
        // Back in full screen is consumed and only asks the controller to change orientation, so
        // the activity stays open; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCallerActivity != null
                && FullScreenToggle.isFull(mCallerActivity))
        {
            if (mController != null)
            {
                mController.changeOrientation(-1);
            }
            mark = true;
        }
        else
        {
            mark = super.onKeyDown(keyCode, event);
        }
        return mark;
    }

    @Override
    public void onActivityPause()
    {
        super.onActivityPause();

    }

    @Override
    public void onActivityResume()
    {
        super.onActivityResume();

    }

    @Override
    public CartoonRankItem getCurrentPlayingItem()
    {
        return this.mCurrentPlayingVideoItem;
    }

    @Override
    public void setCurrentPlayingItem(AbstractVideoItemData item)
    {
        // Casts without a check, so callers must pass a CartoonRankItem; the list then scrolls to
        // that item's position in mDatalist.
        this.mCurrentPlayingVideoItem = (CartoonRankItem) item;

        int index = mDatalist.indexOf(mCurrentPlayingVideoItem);
        mListView.setSelection(index);
    }

    @Override
    public void play()
    {
        // Needs both a cartoon detail and a controller; otherwise the call is ignored.
        if (this.cartoonData != null && this.mController != null)
        {
            mController.setHeaderLayoutVisible(View.GONE);
            mController.DetermineGuide();
            mController.setPlayViewVisible(View.VISIBLE);
            // Picks a default item before playback if the controller has none yet.
            setTop();
            // A null local file means openCartoon always adds the chaptername extra from
            // cartoonData.
            openCartoon(cartoonData.xmldata, this.mCallerActivity, null);
            if (this.mCurrentPlayingVideoItem != null)
            {
                // 2: playing state
                this.mCurrentPlayingVideoItem.setPlayState(2);
                ((ListBrowserActivity) mCallerActivity)
                        .notifyDataChanged(mCurrentPlayingVideoItem);
            }
        }

    }

    @Override
    public List getDatalist()
    {
        return mDatalist;
    }

    public CartoonPlayLogicController getController()
    {
        return mController;
    }

    public void setController(CartoonPlayLogicController controller)
    {
        mController = controller;
    }

    public ListView getListView()
    {
        return mListView;
    }

    @Override
    public void setTop()
    {
        // Only fills in a missing rank item; an item already set on the controller is kept.
        // Expects mDatalist to hold at least one item, since the first one is taken.
        if (this.mDatalist != null && this.mController != null)
        {
            if (this.mController.getRankItem() == null)
            {
                this.mCurrentPlayingVideoItem = this.mDatalist.get(0);
                this.mController.setRankItem(this.mCurrentPlayingVideoItem);
            }
        }

    }

    @Override
    public String getTitle()
    {
        return mTitle;
    }

    @Override
    public void setVideoData(UniformErrorResponse errordata)
    {
        // Casts the response to CartoonDetail; play and openCartoon depend on this value.
        this.cartoonData = (CartoonDetail) errordata;

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // The playBack image closes the activity.
        case R.id.playBack:
            mCallerActivity.finish();
            break;

        default:
            break;
        }

    }
}
