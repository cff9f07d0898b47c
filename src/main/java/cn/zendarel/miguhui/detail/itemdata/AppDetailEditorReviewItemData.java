/*
 * Renders the game detail block from a single GameAppDetailData: the description, the editor
 * review, and the version, vendor and update-time lines. The constructor runs editorialreviews
 * through Utils.stringDeleteNoUsedChar in place on the shared data object. getView inflates a
 * fresh view on each call and fills everything there, while updateView does nothing. Each section
 * is hidden when its source value is empty.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.detail.datamodule.GameAppDetailData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.widget.SelfAdaptionControlViewContainer;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.uiframe.item.AbstractListItemData;
import elmero.util.Utils;

/** 手游的小编点评数据 **/
public class AppDetailEditorReviewItemData extends AbstractListItemData {
    private Activity mActivity;
    private GameAppDetailData mGameAppDetailData;

    public AppDetailEditorReviewItemData(Activity aActivity, GameAppDetailData aAppData,
            ViewDrawableLoader aLoader, final String baseUrl) {
        mActivity = aActivity;
        // The cleaned text is assigned back onto the passed object, so every other holder of the
        // same GameAppDetailData sees it.
        mGameAppDetailData = aAppData;
        
        // 删除不可用的字符
        mGameAppDetailData.editorialreviews = Utils.stringDeleteNoUsedChar(mGameAppDetailData.editorialreviews);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.appdetail_editorcomment_new, null);
        // updateView is empty, so all filling happens below in getView.
        updateView(view, position, parent);

        SelfAdaptionControlViewContainer simpleDescriptionText = (SelfAdaptionControlViewContainer) view
                .findViewById(R.id.description_text);
        simpleDescriptionText.setVisibility(View.VISIBLE);
        
        // Each SelfAdaptionControlViewContainer gets its tag text, an extra TextView and its body
        // text before updateTagView is called; the review section below follows the same order.
        if (!TextUtils.isEmpty(mGameAppDetailData.description)) {
            TextView titleView = new TextView(mActivity);
            simpleDescriptionText.setTagText("简介");
            simpleDescriptionText.addSecondStrecthView(titleView, true);
            simpleDescriptionText.setDescriptionText(mGameAppDetailData.description);
            simpleDescriptionText.updateTagView();
            simpleDescriptionText.setVisibility(View.VISIBLE);
        } else
            simpleDescriptionText.setVisibility(View.GONE);

        LinearLayout comment_layout = (LinearLayout) view.findViewById(R.id.review_layout);
        // 默认隐藏
        comment_layout.setVisibility(View.GONE);
        if (!Utils.isEmpty(mGameAppDetailData.editorialreviews)) {
            comment_layout.setVisibility(View.VISIBLE);

            SelfAdaptionControlViewContainer reviewLayout = (SelfAdaptionControlViewContainer) view
                    .findViewById(R.id.review_text);
            reviewLayout.setTagText("小编点评");
            TextView mTitleText = new TextView(mActivity);
            reviewLayout.addSecondStrecthView(mTitleText, true);
            reviewLayout.setDescriptionText(mGameAppDetailData.editorialreviews);
            reviewLayout.updateTagView();

        } else {
            comment_layout.setVisibility(View.GONE);
        }

       
        // Version, vendor and update lines each show a fixed label followed by the value.
        // basicinfo must be non-null here.
        TextView tv = (TextView) view.findViewById(R.id.version);
        String firstStr = null;
        SpannableString spanStr;
        int span_end;
        if (!TextUtils.isEmpty(mGameAppDetailData.basicinfo.versionname)) {
            tv.setVisibility(View.VISIBLE);

            firstStr = "版本: ";
            span_end = firstStr.length();
            String appVersion = mGameAppDetailData.basicinfo.versionname;
            spanStr = new SpannableString(firstStr + appVersion);
            tv.setText(spanStr);
        } else {
            tv.setVisibility(View.GONE);
        }
        
        tv = (TextView) view.findViewById(R.id.author);
        if (!TextUtils.isEmpty(mGameAppDetailData.basicinfo.author)) {
            tv.setVisibility(View.VISIBLE);

            firstStr = "厂商: ";
            span_end = firstStr.length();
            String author = mGameAppDetailData.basicinfo.author;
            spanStr = new SpannableString(firstStr + author);
            tv.setText(spanStr);
        } else {
            tv.setVisibility(View.GONE);
        }

        tv = (TextView) view.findViewById(R.id.update);
        // updatetime is taken as milliseconds since the epoch and formatted yyyy-MM-dd; 0 or a
        // negative value hides the line.
        if (mGameAppDetailData.updatetime > 0) {
            tv.setVisibility(View.VISIBLE);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            firstStr = "更新: ";
            span_end = firstStr.length();
            String updateTime = formatter.format(new Date(mGameAppDetailData.updatetime));
            spanStr = new SpannableString(firstStr + updateTime);
            tv.setText(spanStr);
        } else {
            tv.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void updateView(View rowView, int position, ViewGroup parent) {
    }
}
