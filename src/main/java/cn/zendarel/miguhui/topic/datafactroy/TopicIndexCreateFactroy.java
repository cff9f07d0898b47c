/*
 * Turns the JSON of the topic index page into list rows for a list browser activity. Construction
 * styles the list view, creates two round-corner image loaders (120×120 dp for title and column
 * rows, 260×160 dp for big subject images) and sets a fixed placeholder title. readItems parses a
 * TopicIndexInfos and keeps its title and paging info. It then walks the cards: each card with
 * items gets an optional title row, rows chosen by card type and a spacer before the next card.
 * Top-level items become big image rows, and the last page ends with a music bottom row. The kept
 * title is reapplied on each resume, and each pause reports a page-duration event.
 */
package cn.zendarel.miguhui.topic.datafactroy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.topic.datamodule.TopicIndexInfos;
import cn.zendarel.miguhui.topic.itemdata.TopicBigSubjectImageItem;
import cn.zendarel.miguhui.topic.itemdata.TopicColumnItem;
import cn.zendarel.miguhui.topic.itemdata.TopicTitileItem;
import cn.zendarel.miguhui.topic.itemdata.TopicTwoColumnHorizontalItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.UIUtil;

public class TopicIndexCreateFactroy extends AbstractJsonListDataFactory {

    protected String mBaseUrl = null;
    protected IViewDrawableLoader mBitmapLoader;
    private PageInfo mPageInfo;
    private String mTitle = null;
    IViewDrawableLoader vdl = null;
    protected AnimationHelper mAnimationHelper;
    protected IViewDrawableLoader mBitmapLoaderBig;

    public TopicIndexCreateFactroy(Activity callerActivity) {
        super(callerActivity);
        initData(callerActivity);
    }

    public TopicIndexCreateFactroy(Activity callerActivity, Collection datas) {
        super(callerActivity, datas);
        initData(callerActivity);
    }

    /**
     * Runs from both constructors after super, and works on the base class's mCallerActivity; each
     * block acts only when the activity is of the matching type.
     */
    private void initData(Activity callerActivity) {
        vdl = new ViewDrawableLoader(callerActivity);
        if (mCallerActivity instanceof ListBrowserActivity) {
            ListBrowserActivity lAct = ((ListBrowserActivity) mCallerActivity);
            ListView lv = lAct.getListView();
            // Turns off the overscroll effect and the vertical scroll bar of the list.
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv.setVerticalScrollBarEnabled(false);
        }
        initBitmapLoader();
        if (mCallerActivity instanceof TitleBarActivity) {
            TitleBarActivity tAct = ((TitleBarActivity) mCallerActivity);
            if (tAct.getTitleBar() != null) {
                // Placeholder title until readItems or onActivityResume applies the title from the
                // server.
                tAct.getTitleBar().setTitleText("话题");
            }
        }
    }

    void initBitmapLoader() {
        DisplayMetrics dms = UIUtil.getDisplayMetric(mCallerActivity);
        int sx = (int) (dms.density * 160 / 2);
        int cornRadius = (int) (mCallerActivity.getResources().getDimension(
                R.dimen.round_rect_corner_normal));

        // Small loader: bitmaps rounded to 120×120 dp converted to pixels, with the corner radius
        // from a dimension resource; the title, column and two-column rows use it.
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity,
                new RoundRectDrawableListener(UIUtil.dip2px(mCallerActivity, 120),
						UIUtil.dip2px(mCallerActivity, 120), cornRadius));
        int x = (int) (dms.density * 300 / 2);
        // Large loader: 260×160 dp with the same corner radius, used only for
        // TopicBigSubjectImageItem rows.
        mBitmapLoaderBig = new ViewDrawableLoader(mCallerActivity,
                new RoundRectDrawableListener(UIUtil.dip2px(mCallerActivity, 260),
						UIUtil.dip2px(mCallerActivity, 160), cornRadius));
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        // Reports one event per pause, with the referring module's page id, fixed target and event
        // codes, and the resume and pause times the base class recorded.
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
                .setTarget(501).setEvent(4).setStartTime(__act_resume_time)
                .setEndTime(__act_pause_time);
        builder.build().report();
    }

    @Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// Cast without a check, so the activity must be a ListBrowserActivity or this throws
		// ClassCastException.
		ListView lv = ((ListBrowserActivity) mCallerActivity).getListView();
		lv.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
		// With clipToPadding off, rows also draw inside the list's padding area while scrolling.
		lv.setClipToPadding(false);
	}

	@Override
    public void onActivityResume() {
        super.onActivityResume();

        if (mCallerActivity instanceof TitleBarActivity) {
            TitleBarActivity tAct = ((TitleBarActivity) mCallerActivity);
            // Reapplies the title kept by the last readItems; a null or empty title leaves the
            // current one in place.
            if (tAct.getTitleBar() != null && !TextUtils.isEmpty(mTitle)) {
                tAct.setTitle(mTitle);
            }
        }
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {
        // A null reader yields an empty list, with title and page info left unchanged.
        List<AbstractListItemData> it = new ArrayList<AbstractListItemData>();
        if (reader != null) {
            TopicIndexInfos bs = new TopicIndexInfos();
            reader.readObject(bs);

            // Stored even when empty, but the activity title changes only for a non-empty value.
            mTitle = bs.title;
            if (mCallerActivity instanceof TitleBarActivity) {
                TitleBarActivity tAct = ((TitleBarActivity) mCallerActivity);
                if (tAct.getTitleBar() != null && !TextUtils.isEmpty(mTitle)) {
                    tAct.setTitle(bs.title);
                }
            }
            mPageInfo = bs.pageinfo;

            if (bs.cards != null && bs.cards.length > 0) {
                for (int i = 0; i < bs.cards.length; i++) {
                    CardData cardData = bs.cards[i];
                    // A card whose items are null gets no rows at all, not even its title or
                    // spacer; since spacers depend only on the card index, a null last card leaves
                    // the card before it ending in a spacer.
                    if (cardData.items != null) {
                        if (!TextUtils.isEmpty(cardData.title)) {
                            TopicTitileItem openItem = new TopicTitileItem(
                                    mCallerActivity, cardData, mBitmapLoader,
                                    mBaseUrl, mAnimationHelper);
                            addItem(it, openItem);
                        }
                        // Type 2 gives one column row per item of type 9, type 3 gives two-column
                        // rows, type 5 gives one big image row per item; any other type gives only
                        // the title row and the spacer.
                        switch (cardData.type) {
                            case 2:
                                if (cardData.items != null) {
                                    for (int ii = 0; ii < cardData.items.length; ii++) {
                                        TopicColumnItem item = null;
                                        // Only items of type 9 make a row, and each row receives
                                        // its item's index, so with item types [9, 4, 9] rows are
                                        // built for indices 0 and 2.
                                        switch (cardData.items[ii].type) {
                                            case 9:
                                                item = new TopicColumnItem(
                                                        mCallerActivity,
                                                        cardData,
                                                        mBitmapLoader,
                                                        mBaseUrl,
                                                        ii, mAnimationHelper);
                                                if (item != null) {
                                                    addItem(it, item);
                                                }
                                                break;
                                        }
                                    }
                                }
                                break;
                            case 3:
                                if (cardData.items != null) {
                                    // Each row covers items p*2 and p*2+1, so an odd count drops
                                    // the last item: 5 items give rows starting at 0 and 2, and
                                    // item 4 is not shown.
                                    for (int p = 0; p < cardData.items.length / 2; p++) {
                                        TopicTwoColumnHorizontalItem item = new TopicTwoColumnHorizontalItem(
                                                mCallerActivity,
                                                cardData,
                                                mBitmapLoader,
                                                mBaseUrl,
                                                p * 2, mAnimationHelper);
                                        if (item != null) {
                                            addItem(it, item);
                                        }
                                    }
                                }
                                
                                break;
                            case 5:
                                for (int j = 0; j < cardData.items.length; j++) {
                                    TopicBigSubjectImageItem item = new TopicBigSubjectImageItem(
                                            mCallerActivity, cardData,
                                            mBitmapLoaderBig, mBaseUrl,
                                            mAnimationHelper, j);
                                    if (item != null) {
                                        addItem(it, item);
                                    }
                                }
                                break;
                        }
                        
                        // A 10.0f spacer goes after every card except the one at the last index.
                        if (i < bs.cards.length - 1) {
                            SpaceItem item = new SpaceItem(mCallerActivity,
                                    null, 10.0f, false);
                            addItem(it, item);
                        }
                    }
                }
            }

            if (bs.items != null) {
                // The top-level items are wrapped in a new CardData with only items set, so
                // TopicBigSubjectImageItem can read them by index like card items.
                CardData c = new CardData();
                c.items = bs.items;
                for (int j = 0; j < c.items.length; j++) {
                    TopicBigSubjectImageItem item = new TopicBigSubjectImageItem(
                            mCallerActivity, c,
                            mBitmapLoaderBig, mBaseUrl,
                            mAnimationHelper, j);
                    if (item != null) {
                        addItem(it, item);
                    }
                }
            }
            // Counts as the last page when there is no page info or curPage equals totalPage: page
            // 3 of 3 adds the music bottom row, page 2 of 3 does not.
            if (bs.pageinfo == null
					|| (bs.pageinfo != null && bs.pageinfo.totalPage == bs.pageinfo.curPage)) {
				MusicFloatBottomItem musicBottomItem = new MusicFloatBottomItem();
				// Added with it.add directly rather than through addItem.
				it.add(musicBottomItem.getMusicFloatBottomItem(mCallerActivity));
            }
        }
        return it;
    }

    /**
     * Adds a 15.0f spacer only when the list is non-empty and its last row is an AttachListItem;
     * any exception, such as from a null list, is printed and swallowed.
     */
    public void addTailItem(List items) {
        try {
            if (items.size() > 0 && items.get(items.size() - 1) instanceof AttachListItem) {
                SpaceItem item = new SpaceItem(mCallerActivity, null,
                        15.0f, true);
                addItem(items, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    @Override
    public boolean canReplaceCache() {
        return true;
    }

    /**
     * Every card and spacer row goes through here; it is public and not final, so a subclass can
     * override it to change how rows are collected.
     */
    public void addItem(List<AbstractListItemData> items, AbstractListItemData item) {
        items.add(item);
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }
}
