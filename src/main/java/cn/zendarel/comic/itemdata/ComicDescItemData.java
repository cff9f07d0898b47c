/*
 * Builds the description row of a comic detail page, showing a fixed tag label and the comic's
 * description in an expandable container. The view is inflated and filled entirely in getView;
 * updateView does nothing.
 */
package cn.zendarel.comic.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.comic.datamodule.ComicDetail;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.widget.SelfAdaptionControlViewContainer;

import elmero.uiframe.item.AbstractListItemData;

public class ComicDescItemData extends AbstractListItemData {

    LayoutInflater inflater;
    ComicDetail comicDetail = null;
    Activity mActivity;


    public ComicDescItemData(Activity activity, ComicDetail comicDetail) {
        inflater = activity.getLayoutInflater();
        this.comicDetail = comicDetail;
        mActivity = activity;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // A new container is inflated on each call, and the comicDetail passed to the constructor
        // must be non-null by this point.
        View controlVeiw = inflater.inflate(R.layout.widget_selfadaption_control_layout, null);
        SelfAdaptionControlViewContainer mSelfAdaptionViewContainer =
            (SelfAdaptionControlViewContainer) controlVeiw
                .findViewById(R.id.self_adaption_view);

        TextView mContentTextView = new TextView(mActivity);

        mSelfAdaptionViewContainer.setTagText("简介");
        // A new empty TextView is added as the stretch child each time, so nothing is shared
        // between inflated rows.
        mSelfAdaptionViewContainer.addSecondStrecthView(
                mContentTextView, true);
        mSelfAdaptionViewContainer.setDescriptionText(comicDetail.description);
        // Runs after the tag text and description are set, so the tag view reflects both.
        mSelfAdaptionViewContainer.updateTagView();

        updateView(controlVeiw, position, parent);
        return controlVeiw;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {

    }

}
