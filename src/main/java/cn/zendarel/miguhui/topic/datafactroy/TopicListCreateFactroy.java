/*
 * Builds the rows of a topic column list page from JSON. Construction styles the list view, sets a
 * fixed placeholder title and creates one round-corner image loader sized from screen density.
 * readItems parses a TopicItemInfos, keeps its title and paging info, and turns each item of type
 * 9 into a TopicListColumnItem, skipping other types. onActivityResume reapplies the kept title
 * and falls back to a fixed default when it is empty. onActivityPause reports a page-duration
 * event.
 */
package cn.zendarel.miguhui.topic.datafactroy;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.topic.datamodule.TopicItemInfos;
import cn.zendarel.miguhui.topic.itemdata.TopicListColumnItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;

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

public class TopicListCreateFactroy extends AbstractJsonListDataFactory {

    protected String mBaseUrl = null;
    protected IViewDrawableLoader mBitmapLoader;
    private PageInfo mPageInfo;
    private String mTitle = null;
    IViewDrawableLoader vdl = null;
    protected AnimationHelper mAnimationHelper;

    public TopicListCreateFactroy(Activity callerActivity) {
        super(callerActivity);
        initData(callerActivity);
    }

    public TopicListCreateFactroy(Activity callerActivity, Collection datas) {
        super(callerActivity, datas);
        initData(callerActivity);
    }

    /**
     * Works on the base class's mCallerActivity once super has run; each block acts only when the
     * activity is of the matching type.
     */
    private void initData(Activity callerActivity) {
        vdl = new ViewDrawableLoader(callerActivity);
        if (mCallerActivity instanceof ListBrowserActivity) {
            ListBrowserActivity lAct = ((ListBrowserActivity) mCallerActivity);
            ListView lv = lAct.getListView();
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv.setVerticalScrollBarEnabled(false);
        }
        if (mCallerActivity instanceof TitleBarActivity) {
            TitleBarActivity tAct = ((TitleBarActivity) mCallerActivity);
            if (tAct.getTitleBar() != null) {
                // The same fixed text goes to both the bar and the activity title, until readItems
                // or a resume replaces it.
                tAct.getTitleBar().setTitleText("五月新番");
                tAct.setTitle("五月新番");
            }
        }
        initBitmapLoader();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        // Same page-duration report as on the topic index page: referring module's page id, fixed
        // target and event codes, and the base class's resume and pause times.
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
                .setTarget(501).setEvent(4).setStartTime(__act_resume_time)
                .setEndTime(__act_pause_time);
        builder.build().report();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Before any readItems, mTitle is null, so the first resume replaces the placeholder with
        // the fixed fallback title.
        if (mCallerActivity instanceof TitleBarActivity) {
            TitleBarActivity tAct = ((TitleBarActivity) mCallerActivity);
            if (tAct.getTitleBar() != null) {
                if (mTitle != null && !mTitle.isEmpty()) {
                    tAct.setTitle(mTitle);
                } else {
                    tAct.setTitle("专栏");
                }
            }
        }
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {
        List<AbstractListItemData> it = new ArrayList<AbstractListItemData>();
        // A null reader returns an empty list and leaves title and page info unchanged.
        if (reader != null) {
            TopicItemInfos bs = new TopicItemInfos();
            reader.readObject(bs);

            mTitle = bs.title;
            if (mCallerActivity instanceof TitleBarActivity) {
                TitleBarActivity tAct = ((TitleBarActivity) mCallerActivity);
                // The title changes only when the bar exists; a null or empty server title shows
                // the fixed fallback instead.
                if (tAct.getTitleBar() != null) {
                    if (bs.title != null && !bs.title.isEmpty()) {
                        tAct.setTitle(bs.title);
                    } else {
                        tAct.setTitle("专栏");
                    }
                }
            }
            mPageInfo = bs.pageinfo;

            if (bs.items != null && bs.items.length > 0) {
                for (int i = 0; i < bs.items.length; i++) {
                    Item item = bs.items[i];
                    // The index passed to each row is its position in bs.items, so skipped items
                    // leave gaps: types [9, 4, 9] give rows with indices 0 and 2.
                    switch (item.type) {
                        case 9:
                            TopicListColumnItem listItem = new TopicListColumnItem(mCallerActivity,
                                    item, mBitmapLoader, mBaseUrl, i,
                                    mAnimationHelper);
                            if (listItem != null) {
                                addItem(it, listItem);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return it;
    }

    void initBitmapLoader() {
        DisplayMetrics dms = UIUtil.getDisplayMetric(mCallerActivity);
        // Sizes come from density in whole pixels, halved with integer division: density 2.0 gives
        // 160, so 80×80 px; density 1.5 gives 120, so 60×60 px.
        int value = (int) (80 * dms.density);
        int sx = value / 2;
        int sy = sx;
        int cornRadius = (int) (mCallerActivity.getResources().getDimension(
                R.dimen.round_rect_corner_normal));
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity,
                new RoundRectDrawableListener(sx, sy, cornRadius));
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }

    /**
     * Every column row goes through here; being public and not final, a subclass can override how
     * rows are collected.
     */
    public void addItem(List<AbstractListItemData> items, AbstractListItemData item) {
        items.add(item);
    }


}
