package cn.zendarel.miguhui.information.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.zendarel.miguhui.home.datamodule.InformationCardObject;

/**
 * The home page's news headlines: each row shows the two entries of an InformationCardObject and
 * scrolls up by one row at a time.
 */
public class MainScrollUpAdvertisementView extends BaseAutoScrollUpTextView<InformationCardObject> {

    public MainScrollUpAdvertisementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainScrollUpAdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainScrollUpAdvertisementView(Context context) {
        super(context);
    }

    @Override
    protected int getAdertisementHeight() {
        return 60;
    }

    @Override
    public String getMarkText(InformationCardObject item) {
        return item.marktext;
    }

    @Override
    public String getMarkText1(InformationCardObject item) {
        return item.marktext1;
    }

    @Override
    public String getMarkColor(InformationCardObject item) {
        return item.markcolor;
    }

    @Override
    public String getMarkColor1(InformationCardObject item) {
        return item.markcolor1;
    }

    @Override
    public String getTextTitle(InformationCardObject item) {
        return item.title;
    }

    @Override
    public String getTextTitle1(InformationCardObject item) {
        return item.title1;
    }
}
