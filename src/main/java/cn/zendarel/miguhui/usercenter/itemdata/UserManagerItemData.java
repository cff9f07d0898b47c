/*
 * Builds a horizontal strip of three shortcut tiles for favorites, history and downloads, each
 * with an icon, a label and a small red-dot badge. The constructor fills the tile list once.
 * getView creates the views from that list and records the badge images in imageTip, and
 * updateView then shows or hides each badge from the three flags set by setShowCollection,
 * setShowHistory and setShowDownload. getView must therefore run before updateView. Tapping a tile
 * opens its link in the browser, after a login step for favorites and, when flagged, after
 * clearing the home download tip for downloads.
 */
package cn.zendarel.miguhui.usercenter.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.usercenter.datamode.ContentItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class UserManagerItemData extends AbstractListItemData {
    private Activity mActivity;
    /**
     * Tile definitions in display order; the loop index in getView and the click handler both
     * index into this list.
     */
    private ArrayList<ContentItem> mData;
    /**
     * Tags stored on each badge; updateView compares them by reference, which matches because
     * these same string objects were set as the tags.
     */
    private static String Tag_Collection = "collection";
    private static String Tag_History = "history";
    private static String Tag_Download = "download";
    ImageView[] imageTip;
    private LinearLayout mLinear;
    private boolean bTip_Collection, bTip_History, bTip_Download;
    /**
     * Screen width in pixels, read once at construction; each tile gets an equal share of it.
     */
    private int DisplayWidth;

    public UserManagerItemData(Activity activity) {
        this.mActivity = activity;
        mData = new ArrayList<ContentItem>();
        DisplayWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        InitialData();
    }

    /**
     * The order of the additions here is the left-to-right tile order.
     */
    private void InitialData() {
        ContentItem mContentItem = new ContentItem(R.drawable.user_collection,
                "miguhui://myfavor", "收藏");
        mContentItem.Tag = Tag_Collection;
        mData.add(mContentItem);
        mContentItem = new ContentItem(R.drawable.user_history,
                "miguhui://myhistory", "历史记录");
        mContentItem.Tag = Tag_History;
        mData.add(mContentItem);
        mContentItem = new ContentItem(R.drawable.user_download,
                "miguhui://downloadmanager", "下载");
        mContentItem.Tag = Tag_Download;
        mData.add(mContentItem);
    }

    /**
     * These flags take effect only on the next updateView call.
     */
    public void setShowCollection(boolean bTip) {
        this.bTip_Collection = bTip;
    }

    public void setShowHistory(boolean bTip) {
        this.bTip_History = bTip;
    }

    public void setShowDownload(boolean bTip) {
        this.bTip_Download = bTip;
    }

    @Override
    public View getView(final int position, final ViewGroup parent) {
        // The whole strip is built in code on each call, with its height fixed at 60dp and scroll
        // bars and fading edges turned off.
        final HorizontalScrollView mHorizontalScrollView = new HorizontalScrollView(
                mActivity);
        mHorizontalScrollView.setBackgroundColor(Color.WHITE);
        mHorizontalScrollView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 60f)));
        mHorizontalScrollView.setHorizontalFadingEdgeEnabled(false);
        mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
        mLinear = new LinearLayout(mActivity);
        mLinear.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHorizontalScrollView.addView(mLinear);
        // One badge slot per tile, replaced on each getView call, so updateView acts on the latest
        // views.
        imageTip = new ImageView[mData.size()];
        for (int i = 0; i < mData.size(); i++) {
            RelativeLayout layout = new RelativeLayout(mActivity);
            // Each tile width is (DisplayWidth - size + 1) / size with integer division; for a
            // 1080px screen and three tiles that is 1078 / 3 = 359px.
            layout.setLayoutParams(new ViewGroup.LayoutParams((DisplayWidth
                    - mData.size() + 1)
                    / mData.size(), ViewGroup.LayoutParams.WRAP_CONTENT));
            // Copied into a final local so the click listener reads the tile at this index when it
            // is tapped.
            final int index = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ContentItem mContentItem = mData.get(index);
                    if ("miguhui://downloadmanager"
                            .equals(mContentItem.LinkUrl)) {
                        if (bTip_Download) {
                            Activity activity = Utils
                                    .getRootActivity(mActivity);
                            if (activity instanceof HomeActivity) {
                                ((HomeActivity) activity)
                                        .clearRedTip(HomeActivity.DOWNLOAD_TIP);
                            }
                        }
                    }
                    
                    // Favorites require a login: when the user is logged out, goLoginer opens the
                    // page only after the login succeeds, and this handler returns without
                    // launching.
                    if ("miguhui://myfavor"
                            .equals(mContentItem.LinkUrl)) {
                        if (!MiguApplication.isLogged(mActivity)) {
                            goLoginer(0, mContentItem);
                            return;
                        }
                    }
                    LaunchUtil mLaunch = new LaunchUtil(mActivity);
                    Bundle bundle = new Bundle();
                    IntentUtil
                            .setUniComponentInfo(bundle, getUniComponentInfo());
                    mLaunch.launchBrowser(mContentItem.Name,
                            mContentItem.LinkUrl, bundle, false);
                }
            });

            RelativeLayout.LayoutParams icon = new RelativeLayout.LayoutParams(
                    Utils.dip2px(mActivity, 24f), Utils.dip2px(mActivity, 24f));
            icon.addRule(RelativeLayout.CENTER_HORIZONTAL);
            icon.topMargin = Utils.dip2px(mActivity, 8f);
            RecycledImageView ID = new RecycledImageView(mActivity);
            // Id 1 lets the label (BELOW 1) and the badge (ALIGN_RIGHT and ALIGN_TOP 1) anchor to
            // the icon; the id only has to be unique inside each tile's own RelativeLayout.
            ID.setId(1);
            ID.setScaleType(ImageView.ScaleType.FIT_XY);
            ID.setImageResource(mData.get(i).IconId);
            ID.setLayoutParams(icon);
            RelativeLayout.LayoutParams text = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            text.addRule(RelativeLayout.CENTER_HORIZONTAL);
            text.addRule(RelativeLayout.BELOW, 1);
            text.topMargin = Utils.dip2px(mActivity, 2f);
            TextView TTxt = new TextView(mActivity);
            TTxt.setText(mData.get(i).Name);
            TTxt.setTextSize(14);
            TTxt.setTextColor(Color.parseColor("#666666"));
            TTxt.setLayoutParams(text);
            RelativeLayout.LayoutParams imageP = new RelativeLayout.LayoutParams(
                    Utils.dip2px(mActivity, 7f), Utils.dip2px(mActivity, 7f));
            imageP.addRule(RelativeLayout.ALIGN_RIGHT, 1);
            imageP.addRule(RelativeLayout.ALIGN_TOP, 1);
            // The negative margins move the 7dp badge 1dp up and 1dp right, past the icon's
            // top-right corner.
            imageP.topMargin = -Utils.dip2px(mActivity, 1f);
            imageP.rightMargin = -Utils.dip2px(mActivity, 1f);
            imageTip[i] = new RecycledImageView(mActivity);
            imageTip[i].setImageResource(R.drawable.ic_menu_red_dot);
            imageTip[i].setLayoutParams(imageP);
            imageTip[i].setTag(mData.get(i).Tag);
            layout.addView(ID);
            layout.addView(TTxt);
            layout.addView(imageTip[i]);
            mLinear.addView(layout);
            // Separators go only between tiles, so three tiles get two 0.5dp divider lines.
            if (i < mData.size() - 1) {
                View v = new View(mActivity);
                v.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(
                        mActivity, 0.5f), ViewGroup.LayoutParams.MATCH_PARENT));
                v.setBackgroundColor(Color.parseColor("#e5e5e5"));
                mLinear.addView(v);
            }
        }
        updateView(mHorizontalScrollView, position, parent);
        return mHorizontalScrollView;
    }

    /**
     * flag is passed through to ensureLoggedUsing; a failed login leaves the user where they are,
     * since onLoggedFail does nothing.
     */
    private void goLoginer(int flag, final ContentItem mContentItem) {
        LoginVerifier loginVerifier = new LoginVerifier(mActivity);
        loginVerifier.ensureLoggedUsing(flag, true, new LoginResultHandler() {
            
            @Override
            public void onLoggedSuccess() {
                LaunchUtil mLaunch = new LaunchUtil(mActivity);
                Bundle bundle = new Bundle();
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                mLaunch.launchBrowser(mContentItem.Name, mContentItem.LinkUrl, bundle, false);
            }
            
            @Override
            public void onLoggedFail() {
                
            }
        });
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {

        for (int i = 0; i < imageTip.length; i++) {
            if (imageTip[i].getTag() != null
                    && imageTip[i].getTag() == Tag_Collection) {
                imageTip[i].setVisibility(bTip_Collection ? View.VISIBLE
                        : View.GONE);
            }
            if (imageTip[i].getTag() != null
                    && imageTip[i].getTag() == Tag_History) {
                imageTip[i].setVisibility(bTip_History ? View.VISIBLE
                        : View.GONE);
            }
            if (imageTip[i].getTag() != null
                    && imageTip[i].getTag() == Tag_Download) {
                imageTip[i].setVisibility(bTip_Download ? View.VISIBLE
                        : View.GONE);
            }

        }
    }
}
