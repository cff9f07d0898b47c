/*
 * Builds a fixed one-row list holding a ScreenGuideListItemData, ignoring whatever JSON reader is
 * passed in. Construction sets the default title on a TitleBarActivity host that has a title bar
 * and prepares a rounded-corner image loader. Each resume reapplies mTitle when it is non-empty
 * and otherwise the default title.
 */
package cn.zendarel.video.datafactory;

import android.app.Activity;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.video.itemdata.ScreenGuideListItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.UIUtil;

/**
 * 投屏引导
 */
public class ScreenGuideCreateFactroy extends AbstractJsonListDataFactory {
    protected String mBaseUrl = null;
    private String mTitle = null;
    protected IViewDrawableLoader mBitmapLoader;
    private PageInfo mPageInfo;

    IViewDrawableLoader vdl = null;

    protected AnimationHelper mAnimationHelper;

    public ScreenGuideCreateFactroy(Activity caller) {
        super(caller);
        initData(caller);
    }

    public ScreenGuideCreateFactroy(Activity caller, Collection datas) {
        super(caller, datas);
        initData(caller);
    }

    private void initData(Activity caller) {
        vdl = new ViewDrawableLoader(caller);

        // Skipped when the host is not a TitleBarActivity or has no title bar, so other hosts keep
        // their own title.
        if (mCallerActivity instanceof TitleBarActivity
                && ((TitleBarActivity) mCallerActivity).getTitleBar() != null) {
            ((TitleBarActivity) mCallerActivity).setTitle("投屏说明");
        }
        initBitmapLoader();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

        if (mCallerActivity instanceof TitleBarActivity
                && ((TitleBarActivity) mCallerActivity).getTitleBar() != null) {
            if (mTitle != null && !mTitle.isEmpty()) {
                ((TitleBarActivity) mCallerActivity).setTitle(mTitle);
            } else {
                ((TitleBarActivity) mCallerActivity).setTitle("投屏说明");
            }
        }
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException,
            IOException, Exception {

        ArrayList<AbstractListItemData> dataList = new ArrayList<AbstractListItemData>();
        // The reader is never read, so a null or empty response still yields exactly this one row.
        dataList.add(new ScreenGuideListItemData(mCallerActivity));

        return dataList;
    }

    /**
     * 初始化logo事件
     */
    void initBitmapLoader() {
        // Same sizing as the related-content factory: density * 80 / 2 pixels per edge, for
        // example 80 px at density 2.0, with the corner radius taken from
        // round_rect_corner_normal.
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

}
