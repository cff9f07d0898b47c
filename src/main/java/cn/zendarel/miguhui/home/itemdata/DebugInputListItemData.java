/*
 * Provides a debug list row where a typed address can be opened in the in-app browser. getView
 * builds the whole view in code: a header with a label and a button above a text field. It then
 * calls updateView, which remembers the bound view and wires the button. onClick reads the field
 * from that remembered view, adds a missing scheme and launches the browser.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class DebugInputListItemData extends AbstractListItemData implements
        View.OnClickListener {

    protected Activity mActivity;
    private String mLabel;

    /**
     * Hand-set view ids used by the layout rules and by the lookups in updateView and
     * getInputText. They only need to differ from each other within this row.
     */
    private static int VID_LABEL_ID = 1;
    private static int VID_BUTTON_ID = 2;
    private static int VID_INPUTVIEW_ID = 3;

    /**
     * The last view bound by updateView. getInputText looks the text field up in it, so a click
     * must come after at least one bind.
     */
    private View mCurrentView;

    public DebugInputListItemData(Activity activity, String label) {
        mActivity = activity;
        mLabel = label;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout linehead = new RelativeLayout(mActivity);
        linehead.setBackgroundColor(Color.WHITE);
        TextView tv = new TextView(mActivity);
        tv.setId(VID_LABEL_ID);
        tv.setTextColor(Color.BLACK);
        android.widget.RelativeLayout.LayoutParams lineheadLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lineheadLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The label is aligned to the button's bottom edge so that both sit on one line.
        // RelativeLayout resolves this rule at layout time, so the button may be added after it.
        lineheadLayout.addRule(RelativeLayout.ALIGN_BOTTOM, VID_BUTTON_ID);
        linehead.addView(tv, lineheadLayout);

        Button btn = new Button(mActivity);
        btn.setText("测试URL地址");
        btn.setId(VID_BUTTON_ID);
        android.widget.RelativeLayout.LayoutParams btnLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnLayout.setMargins(0, 5, 5, 5);
        linehead.addView(btn, btnLayout);

        EditText et = new EditText(mActivity);
        et.setId(VID_INPUTVIEW_ID);
        et.setHint("请输入mm://、http://或file://格式的地址");
        et.setBackgroundColor(Color.CYAN);

        layout.addView(linehead, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        View lineView = new View(mActivity);
        lineView.setBackgroundColor(Color.GRAY);
        layout.addView(lineView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2));

        layout.addView(et, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Here updateView gets the inner layout, but a recycled view is rebound through its outer
        // wrapper. findViewById searches descendants, so both work.
        updateView(layout, position, parent);

        // The gray background shows through the 1-pixel padding as a thin border around the
        // content, and the wrapper adds a 4-pixel margin outside it.
        layout.setBackgroundColor(Color.GRAY);
        LinearLayout batwingLayout = new LinearLayout(mActivity);
        batwingLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams margeLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        margeLayout.setMargins(4, 4, 4, 4);
        batwingLayout.addView(layout, margeLayout);
        layout.setPadding(1, 1, 1, 1);
        return batwingLayout;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        mCurrentView = view;
        TextView label = (TextView) view.findViewById(VID_LABEL_ID);
        label.setText(mLabel);

        Button btn = (Button) view.findViewById(VID_BUTTON_ID);
        btn.setOnClickListener(this);
    }

    protected String getInputText() {
        final EditText inputview = (EditText) mCurrentView
                .findViewById(VID_INPUTVIEW_ID);
        final String content = inputview.getText().toString();

        return content;
    }

    @Override
    public void onClick(View v) {
        String url = getInputText();
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) {
                url = "file://" + url;
            } else if (!url.contains("://")) {
                url = "http://" + url;
            }
        }
        if (Utils.isUrlString(url) || (url != null && url.startsWith("mm://"))) {
            LaunchUtil launchUtil = new LaunchUtil(mActivity);
            Bundle bundle = new Bundle();
            IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
            launchUtil.launchBrowser("测试", url, bundle, false);
        }
    }
}
