/*
 * Represents one menu row with an icon and a label that opens a link when clicked. updateView
 * binds the icon, the label, the red-tip visibility from showTips and this item as click listener,
 * while getView inflates a fresh row each time. A click first clears the matching HomeActivity red
 * tip for the settings or download-manager links when the tip is showing. Customer-service and
 * bytecoin links then require login before opening; any other link opens directly. openUrl reports
 * a statistics event for recognised link kinds and launches the link through
 * LaunchUtil.launchBrowser with the option name as title.
 */
package cn.zendarel.miguhui.slidemenu.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.Utils;

public class SlideMenuBodyItem extends AbstractListItemData implements View.OnClickListener {
    protected final Activity mActivity;
    private int mIconRes;
    private String mOptionName;
    private String mLinkUrl;
    /**
     * False by default; the owner sets it from HomeActivity's tip state, and updateView turns it
     * into the red tip's visibility.
     */
    private boolean showTips = false;

    public SlideMenuBodyItem(Activity activity, String optionName, int iconRes, String linkUrl) {
        this.mActivity = activity;
        this.mIconRes = iconRes;
        this.mOptionName = optionName;
        this.mLinkUrl = linkUrl;
    }

    public boolean isShowTips() {
        return this.showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // A new row view is inflated on each call, then bound through updateView.
        View convertView = inflater.inflate(R.layout.migu_act_slide_menu_body, parent, false);
        updateView(convertView, position, parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        //update iconRes
        ImageView view = (ImageView) convertView.findViewById(R.id.img);
        if (view != null) {
            view.setImageResource(mIconRes);
        }
        //update name
        TextView name = (TextView) convertView.findViewById(R.id.name);
        if (name != null) {
            name.setText(mOptionName);
        }
        // The whole row, not just the icon or label, is the click target.
        convertView.setOnClickListener(this);

        // Unlike the icon and name, the red tip view is not null-checked, so the row layout must
        // contain R.id.red_tip.
        View redTip = convertView.findViewById(R.id.red_tip);
        redTip.setVisibility(showTips ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if ("miguhui://setting".equals(mLinkUrl)
                || "miguhui://downloadmanager".equals(mLinkUrl)) {
            // The HomeActivity tip is cleared only while this row shows it; a hidden tip causes no
            // clearRedTip call.
            if (showTips) {
                Activity activity = Utils.getRootActivity(mActivity);
                if (activity instanceof HomeActivity) {
                    if ("miguhui://setting".equals(mLinkUrl))
                        ((HomeActivity) activity).clearRedTip(HomeActivity.SETTINGS_TIP);
                    else if ("miguhui://downloadmanager".equals(mLinkUrl))
                        ((HomeActivity) activity).clearRedTip(HomeActivity.DOWNLOAD_TIP);
                }
            }
        }

        // On login success the link opens; on failure a login-required toast is shown and nothing
        // opens.
        if ("miguhui://customservice".equals(mLinkUrl)) {
            LoginVerifier verifier = new LoginVerifier(mActivity);
            verifier.ensureLoggedUsing(0, true, new LoginResultHandler() {
                @Override
                public void onLoggedSuccess() {
                    openUrl();
                }

                @Override
                public void onLoggedFail() {
                    ToastUtil.showCommonToast(mActivity, "需要登录", Toast.LENGTH_SHORT);
                }
            });
        } else if (mLinkUrl.contains("bytecoin_index")) {
            LoginVerifier verifier = new LoginVerifier(mActivity);
            verifier.ensureLoggedUsing(0, true, new LoginResultHandler() {
                @Override
                public void onLoggedSuccess() {
                    openUrl();
                }

                @Override
                public void onLoggedFail() {
                    ToastUtil.showCommonToast(mActivity, "需要登录", Toast.LENGTH_SHORT);
                }
            });
        } else {
            openUrl();
        }
    }

    private void openUrl(){
        // Maps the link to a statistics target, first match winning: myorder_index gives 301,
        // mymigu_help 302, customservice 303; for example, a link containing mymigu_help reports
        // 302. Otherwise target stays -1 and no event is sent.
        int target = -1;
        if (this.mLinkUrl != null) {
            if (this.mLinkUrl.contains("myorder_index")) {
                target = 301;
            } else if (this.mLinkUrl.contains("mymigu_help")) {
                target = 302;
            } else if (this.mLinkUrl.contains("customservice")) {
                target = 303;
            }
            if (target > 0) {
                MiguEvent.Builder builder = new MiguEvent.Builder(this.mActivity);
                // The event uses the referring module id as page id, event type 4 and the current
                // time as start time.
                builder.setPageId(IntentUtil.getReferModuleId(this.mActivity)).setTarget(target).setEvent(4)
                        .setStartTime(System.currentTimeMillis());
                builder.build().report();
            }
        }

        LaunchUtil launchUtil = new LaunchUtil(mActivity);
        Bundle uniComponentInfo = new Bundle();
        // Forwards this item's component info to the launched page through the bundle.
        IntentUtil.setUniComponentInfo(uniComponentInfo, getUniComponentInfo());
        launchUtil.launchBrowser(mOptionName, mLinkUrl, uniComponentInfo, false);
    }
}
