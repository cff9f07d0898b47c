/*
 * Renders one feed entry in one of three layouts chosen by its type code: 1 is a video card with
 * duration and labels, 2 is a single large picture, and 3 is a row of three pictures. getView
 * inflates the layout for the type and hands it to updateView. updateView fills the text and
 * images from the same FlowDataItem and attaches a click handler that opens the entry's detail URL
 * in the browser. A null item, or a type outside 1 to 3, yields no view.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.datamodule.FlowDataItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class FlowDataItemData extends AbstractListItemData {

    /**
     * Used both to inflate layouts and to build the LaunchUtil that opens the browser on click.
     */
    private Activity mCallerActivity;
    private IViewDrawableLoader mLoader;
    /**
     * Source of every bound value; when null, getView returns null and updateView returns without
     * touching the view.
     */
    private FlowDataItem flowitem;
    private int mFlowType;

    public FlowDataItemData(Activity callerActivity, FlowDataItem item, IViewDrawableLoader loader) {
        this.mCallerActivity = callerActivity;
        this.flowitem = item;
        this.mLoader = loader;
    }

    public int getFlowType() {
        // -1 matches none of the three layout types.
        return flowitem != null ? flowitem.type : -1;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = null;
        // The three type checks are independent; any other type leaves view null, so updateView
        // returns at once and the caller receives null.
        if (flowitem != null) {
            if (flowitem.type == 1) {
                view = mCallerActivity.getLayoutInflater().inflate(R.layout.migu_flowitem_video, null, false);
            }
            if (flowitem.type == 2) {
                view = mCallerActivity.getLayoutInflater().inflate(R.layout.migu_flowitem_bigpicture, null, false);
            }
            if (flowitem.type == 3) {
                view = mCallerActivity.getLayoutInflater().inflate(R.layout.migu_flowitem_threepic, null, false);
            }
            updateView(view, position, parent);
        }
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        if (view == null) {
            return;
        }
        if (flowitem == null) {
            return;
        }

        // The listener reads flowitem when the click happens; an empty detail URL makes the click
        // do nothing, otherwise the component info from getUniComponentInfo travels in the launch
        // extras.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(flowitem.detailurl)) {
                    LaunchUtil util = new LaunchUtil(mCallerActivity);
                    Bundle extrasb = new Bundle();
                    IntentUtil.setUniComponentInfo(extrasb, getUniComponentInfo());
                    util.launchBrowser("", flowitem.detailurl, extrasb, false);
                }
            }
        });

        // The name starts hidden and shows the plain title only when one exists; layouts 2 and 3
        // later replace this text with a label-prefixed title.
        TextView nametv = (TextView) view.findViewById(R.id.name);
        nametv.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(flowitem.title)) {
            nametv.setVisibility(View.VISIBLE);
            nametv.setText(flowitem.title);
        }


        if (flowitem.type == 1) {//视频展示版式
            TextView texttimetv = (TextView) view.findViewById(R.id.texttime);
            texttimetv.setVisibility(View.GONE);
            TextView labeltv = (TextView) view.findViewById(R.id.label);
            labeltv.setVisibility(View.GONE);
            ImageView imgicon = (ImageView) view.findViewById(R.id.img);
            if (!TextUtils.isEmpty(flowitem.totaltime)) {
                texttimetv.setVisibility(View.VISIBLE);
                texttimetv.setText(flowitem.totaltime);
            }
            String[] mLabels = flowitem.labels;
            // Joins every non-empty label with two spaces, then cuts the trailing separator:
            // labels {"HD", "", "Live"} build "HD  Live  ", which becomes "HD  Live".
            StringBuffer buffer = new StringBuffer();
            if (mLabels != null && mLabels.length > 0) {
                for (int i = 0; i < mLabels.length; i++) {
                    if (!TextUtils.isEmpty(mLabels[i])) {
                        buffer.append(mLabels[i]).append("  ");
                    }
                }
                if (buffer.length() > 0) {
                    buffer.replace(buffer.lastIndexOf("  "),
                            buffer.length(), "");
                }
            }

            // If the labels were null, empty or all blank, the buffer is empty and the label row
            // stays hidden.
            if (!TextUtils.isEmpty(buffer)) {
                labeltv.setVisibility(View.VISIBLE);
                labeltv.setText(buffer);
            }

            String imgurl = "";
            // With no icons the URL stays empty and displayNetworkImage receives it together with
            // the placeholder id.
            if (flowitem.iconurls != null && flowitem.iconurls.length > 0) {
                imgurl = flowitem.iconurls[0];
            }
            Utils.displayNetworkImage(imgicon, mLoader, getDefaultId(), imgurl, null);
        }

        if (flowitem.type == 2) {//大图样式
            // Only the first non-empty label is used here, unlike the video layout, which joins
            // all of them.
            String lable = "";
            String[] mLabels = flowitem.labels;
            if (mLabels != null) {
                for (String label : mLabels) {
                    if (!TextUtils.isEmpty(label)) {
                        lable = label;
                        break;
                    }
                }
            }
            StringBuffer buffer = new StringBuffer();
            // A label "Hot" with title "News" gives "[Hot]  News"; with no label the text is just
            // the title.
            if (!TextUtils.isEmpty(lable)) {
                buffer.append("[").append(lable).append("]").append("  ");
            }
            if (!TextUtils.isEmpty(flowitem.title)) {
                buffer.append(flowitem.title);
            }
            // When both label and title are empty, the name view keeps the hidden state set above.
            if (!TextUtils.isEmpty(buffer)) {
                nametv.setVisibility(View.VISIBLE);
                nametv.setText(buffer.toString());
            }
            ImageView img = (ImageView) view.findViewById(R.id.img);
            String imgurl = "";
            if (flowitem.iconurls != null && flowitem.iconurls.length > 0) {
                imgurl = flowitem.iconurls[0];
            }

            Utils.displayNetworkImage(img, mLoader, getDefaultId(), imgurl, null);

        }

        if (flowitem.type == 3) {//三图样式
            String lable = "";
            String[] mLabels = flowitem.labels;
            if (mLabels != null) {
                for (String label : mLabels) {
                    if (!TextUtils.isEmpty(label)) {
                        lable = label;
                        break;
                    }
                }
            }
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(lable)) {
                buffer.append("[").append(lable).append("]").append("  ");
            }
            if (!TextUtils.isEmpty(flowitem.title)) {
                buffer.append(flowitem.title);
            }
            if (!TextUtils.isEmpty(buffer)) {
                nametv.setVisibility(View.VISIBLE);
                nametv.setText(buffer.toString());
            }
            ImageView iv1 = (ImageView) view.findViewById(R.id.img_first);
            ImageView iv2 = (ImageView) view.findViewById(R.id.img_second);
            ImageView iv3 = (ImageView) view.findViewById(R.id.img_third);
            String imgurl1 = "";
            String imgurl2 = "";
            String imgurl3 = "";
            // URLs are taken only when there are at least three icons; with one or two icons every
            // slot gets an empty URL and shows the placeholder.
            if (flowitem.iconurls != null && flowitem.iconurls.length > 2) {
                imgurl1 = flowitem.iconurls[0];
                imgurl2 = flowitem.iconurls[1];
                imgurl3 = flowitem.iconurls[2];
            }
            Utils.displayNetworkImage(iv1, mLoader, getDefaultId(), imgurl1, null);
            Utils.displayNetworkImage(iv2, mLoader, getDefaultId(), imgurl2, null);
            Utils.displayNetworkImage(iv3, mLoader, getDefaultId(), imgurl3, null);
        }
    }

    /**
     * Placeholder drawable shared by every image slot in all three layouts.
     */
    private int getDefaultId() {
        return R.drawable.img_default;
    }
}
