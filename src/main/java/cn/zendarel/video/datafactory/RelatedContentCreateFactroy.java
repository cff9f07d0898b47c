/*
 * Builds the rows of a related-content list page from a JSON response, packing the response items
 * three to a row. Construction styles the host list and title bar and prepares a rounded-corner
 * image loader. readItems parses a RetatedContentInfo, keeps its title and page info, and turns
 * its items into RelatedContentThreeSquareColumnItem rows. The stored title is reapplied on every
 * resume, and each pause reports a statistics event for the time since the last resume.
 */
package cn.zendarel.video.datafactory;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.customization.datamodule.CustomizationItem;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.datamodule.RelatedContentThreeSquareColumnItem;
import cn.zendarel.video.datamodule.RetatedContentInfo;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.UIUtil;

public class RelatedContentCreateFactroy extends AbstractJsonListDataFactory {
    protected String mBaseUrl = null;
    private String mTitle = null;
    protected IViewDrawableLoader mBitmapLoader;
    private PageInfo mPageInfo;

    IViewDrawableLoader vdl = null;

    protected AnimationHelper mAnimationHelper;

    public RelatedContentCreateFactroy(Activity caller) {
        super(caller);
        initData(caller);
    }

    public RelatedContentCreateFactroy(Activity caller, Collection datas) {
        super(caller, datas);
        initData(caller);
    }

    /**
     * Both constructors call this after the superclass constructor. The list scrolling tweaks
     * apply only to a ListBrowserActivity host, and the default title only to a TitleBarActivity
     * that has a title bar.
     */
    private void initData(Activity caller) {
        vdl = new ViewDrawableLoader(caller);
        if (mCallerActivity instanceof ListBrowserActivity) {
            ListView list = ((ListBrowserActivity) mCallerActivity).getListView();
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
            list.setVerticalScrollBarEnabled(false);
        }

        if (mCallerActivity instanceof TitleBarActivity
                && ((TitleBarActivity) mCallerActivity).getTitleBar() != null) {
            ((TitleBarActivity) mCallerActivity).getTitleBar().setTitleText("相关内容-更多");
            ((TitleBarActivity) mCallerActivity).setTitle("相关内容-更多");
        }
        // mBitmapLoader must exist before readItems runs, because every row is given it.
        initBitmapLoader();
    }



    @Override
    public void onActivityPause() {
        super.onActivityPause();

        // Reports a statistics event for this page, with the page id taken from the referring
        // module and the span between the inherited resume and pause times.
        MiguEvent.Builder event = new MiguEvent.Builder(mCallerActivity);
        event.setPageId(IntentUtil.getReferModuleId(mCallerActivity));
        event.setTarget(501);
        event.setEvent(4);
        event.setStartTime(__act_resume_time);
        event.setEndTime(__act_pause_time);
        event.build().report();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();


        // dip2px of 0 yields 0 pixels, so the play logic's float window Y value is set to zero on
        // every resume.
        PlayLogic.getInstance(mCallerActivity).setFloadWindowYValue(Utils.dip2px(mCallerActivity.getApplicationContext(),0));

        if (mCallerActivity instanceof TitleBarActivity
                && ((TitleBarActivity) mCallerActivity).getTitleBar() != null) {
            // mTitle stays null until readItems has parsed a response. Until then, or when the
            // response title is empty, the default text is shown.
            if (mTitle != null && !mTitle.isEmpty()) {
                ((TitleBarActivity) mCallerActivity).setTitle(mTitle);
            } else {
                ((TitleBarActivity) mCallerActivity).setTitle("相关内容-更多");
            }

        }

    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException,
            IOException, Exception {
        ArrayList<AbstractListItemData> dataList = new ArrayList<AbstractListItemData>();
        if (reader != null) {
            RetatedContentInfo contentInfo = new RetatedContentInfo();
            reader.readObject(contentInfo);
            // Kept so onActivityResume can reapply the response title.
            mTitle = contentInfo.title;
            if (mCallerActivity instanceof TitleBarActivity
                    && ((TitleBarActivity) mCallerActivity).getTitleBar() != null) {
                if (contentInfo.title != null && !contentInfo.title.isEmpty()) {
                    ((TitleBarActivity) mCallerActivity).setTitle(contentInfo.title);
                } else {
                    ((TitleBarActivity) mCallerActivity).setTitle("相关内容-更多");
                }
            }

            mPageInfo = contentInfo.pageinfo;
            // Rows are groups of three consecutive items. For example, 7 items give listSize 2, so
            // i runs 0..2 and produces groups [0-2], [3-5] and [6]. With 6 items, the pass i=2
            // collects nothing and is dropped by the size check below.
            int listSize = contentInfo.items.length / 3;

            for(int i = 0; i<=listSize; i++) {
                List<CustomizationItem> VarsList = new ArrayList<CustomizationItem>();
                for(int j =(i*3); j < ((i+1)*3); j++) {
                    if(j < contentInfo.items.length)
                    VarsList.add(contentInfo.items[j]);
                }

                // Skips the empty group produced when the item count is a multiple of three; zero
                // items therefore yield no rows at all.
                if (VarsList.size() > 0) {

                    RelatedContentThreeSquareColumnItem item = new RelatedContentThreeSquareColumnItem(mCallerActivity,
                            VarsList,
                            mBitmapLoader, mBaseUrl,
                            0, mAnimationHelper);
                    if (item != null) {
                        addItem(dataList, item);
                    }

                }
            }
        }
        return dataList;
    }

    /**
     * 初始化logo事件
     */
    void initBitmapLoader() {
        // Each logo edge is density * 80 / 2 pixels, truncated to int: 120 px at density 3.0, 40
        // px at 1.0.
        int logoSize = (int)(UIUtil.getDisplayMetric(mCallerActivity).density * 80 / 2);
        int cornerRadius = (int) mCallerActivity.getResources().getDimension(
                R.dimen.round_rect_corner_normal);
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(
                logoSize, logoSize, cornerRadius));
    }

    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }

    /**
     * readItems sends every row through this public method, so a subclass can override it to
     * filter or wrap rows.
     */
    public void addItem(List<AbstractListItemData> items, AbstractListItemData item) {
        items.add(item);
    }
}
