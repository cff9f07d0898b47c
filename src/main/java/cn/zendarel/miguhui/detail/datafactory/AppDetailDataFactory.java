/*
 * Drives an app or game detail list screen: it parses the JSON detail response, fills the header
 * and title bar, builds the list rows, and keeps the download button in step with download
 * progress and package status. onActivityCreate registers the progress receiver and package
 * listener and sets up the title and comment bar. readItems needs that comment bar, so create must
 * run first. The UI work readItems triggers is posted through runOnUiThread.
 * mDownloadProgressData, detaildata and actionLayout are shared by the header code, the progress
 * callbacks and updateDownloadView. onActivityDestroy undoes the registrations.
 */
package cn.zendarel.miguhui.detail.datafactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.CommentsItemData;
import cn.zendarel.miguhui.common.itemdata.RecommendLikeDataItem;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.customization.datamodule.CustomizationRecommendParameter;
import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;
import cn.zendarel.miguhui.detail.datamodule.GameAppDetailData;
import cn.zendarel.miguhui.detail.itemdata.ActivityEntryItemData;
import cn.zendarel.miguhui.detail.itemdata.AppDetailEditorReviewItemData;
import cn.zendarel.miguhui.detail.itemdata.AppImagePreviewItem;
import cn.zendarel.miguhui.home.itemdata.GameDownViewHelper;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MiguUtils;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.CommentBar;
import cn.zendarel.miguhui.widget.DownView;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.video.datamodule.DirectorParameter;
import cn.zendarel.video.itemdata.VideoDirectorOtherItemData;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.NormalTitleBar;
import elmero.util.UIUtil;
import elmero.util.UriBuilder;

public class AppDetailDataFactory extends AbstractJsonListDataFactory implements
        DownloadProgressStdReceiver.UpdateProgressListener,
        DownloadProgressStdReceiver.DownloadProgressMatcher, CommentsItemData.OnComment,
        PkgStatusUpdateListener {
    /**
     * Used as the content type for the comment bar, the statistics object id, the share fallback
     * and the developer and recommendation queries, including when the item is an app.
     */
    private static final String TYPE_GAME = "game";

    /**
     * The single progress record this page compares incoming broadcasts against. readItems
     * rebuilds it from basicinfo on every load.
     */
    private DownloadProgressData mDownloadProgressData;
    /**
     * Null until readItems runs; initHeaderView and updateDownloadView dereference it, so they
     * must only run after a load.
     */
    private GameAppDetailData detaildata;
    /**
     * Only assigned in initHeaderView when the item type is 1 or 2.
     */
    private FrameLayout actionLayout;
    private ViewDrawableLoader mImageLoaderTenPx;
    private ViewDrawableLoader mImageLoaderTwentyPx;
    private ViewDrawableLoader mViewImageLoader;
    private DownloadProgressStdReceiver mDownloadProgressReceiver;
    private NormalTitleBar mNormalTitleBar;
    private AccidentProofClick mAccidentProofClick;
    private Item mItem;
    private CommentBar mCommentBar;
    private RoundRectProgressBar progressBar;
    private TextView slogan2;
    private String mBaseUrl;

    public AppDetailDataFactory(Activity caller) {
        super(caller);
        initalize();
    }

    public AppDetailDataFactory(Activity caller,
            Collection<AbstractListItemData> itemList) {
        super(caller, itemList);
        initalize();
    }

    private void initalize() {
        mAccidentProofClick = new AccidentProofClick();
        // Poster loader size scales with screen density. For example, at density 2.0 the width is
        // 300*2/2 = 300 px and the height is 300*4/3 = 400 px.
        int DefWidth = (int) (300 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        mImageLoaderTenPx = new ViewDrawableLoader(mCallerActivity,
                new RoundRectDrawableListener(DefWidth, DefWidth * 4 / 3, (int) mCallerActivity
                        .getResources().getDimension(R.dimen.round_rect_corner_normal)));
        // Icon loader is square; at density 2.0 it is 160*2/2 = 160 px on each side.
        int DefWidth2 = (int) (160 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        mImageLoaderTwentyPx = new ViewDrawableLoader(mCallerActivity,
                new RoundRectDrawableListener(DefWidth2, DefWidth2, (int) mCallerActivity
                        .getResources().getDimension(R.dimen.round_rect_corner_game)));
        mViewImageLoader = new ViewDrawableLoader(mCallerActivity);
        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);

        // The caller must be a ListBrowserActivity, or this cast throws.
        final ListView list = ((ListBrowserActivity) mCallerActivity).getListView();
        list.setVerticalScrollBarEnabled(false);
        list.setSelector(android.R.color.transparent);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        mCallerActivity.getIntent();
        // Both registrations are paired with unregistrations in onActivityDestroy.
        DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity, this);
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        // initUI assigns mCommentBar, which readItems uses, so it must run before any data is
        // read.
        initUI();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Stays empty if the page is paused before the detail data has loaded.
        String gcid = "";
        if (detaildata != null && detaildata.basicinfo != null)
            gcid = MiguEvent.fixgcid(TYPE_GAME, detaildata.basicinfo.contentid);
        MiguEvent.Builder eb = new MiguEvent.Builder(mCallerActivity);
        // Event 4 reports the time between the superclass's resume and pause timestamps for this
        // game's content id.
        eb.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
                .setTarget(101)
                .setPageType(IntentUtil.getReferModuleDesc(mCallerActivity))
                .setObject(gcid).setEvent(4)
                .setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        eb.build().report();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        PlayLogic.getInstance(mCallerActivity).setFloadWindowYValue(
                Utils.dip2px(mCallerActivity.getApplicationContext(), 50));
    }

    private void initUI() {
        initTitle();
        mCommentBar = (CommentBar) mCallerActivity.findViewById(R.id.comment_bar);
    }

    private void initTitle() {
        ViewGroup titlebar = (ViewGroup) mCallerActivity.findViewById(R.id.simpletitlebar);
        mNormalTitleBar = new NormalTitleBar(mCallerActivity, titlebar);
        String titleString = IntentUtil.getTitleText(mCallerActivity.getIntent());
        mNormalTitleBar.setTitleText(titleString);
        ImageView back = (ImageView) mNormalTitleBar.getBackIcon();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment bar is hidden before finishing.
                setCommentBarVisibility(View.GONE);
                mCallerActivity.finish();
            }
        });
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity, this);
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
    }

    // 根据data填充UI
    public void initHeaderView() {
        // The whole fill is posted to the UI thread. The header is made visible even when
        // basicinfo is null, in which case it stays unfilled.
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallerActivity.findViewById(R.id.header).setVisibility(View.VISIBLE);
                Item basicinfo = detaildata.basicinfo;
                if (basicinfo != null) {
                    ImageView icon = (ImageView) mCallerActivity.findViewById(R.id.icon);
                    TextView name = (TextView) mCallerActivity.findViewById(R.id.name);
                    TextView slogan = (TextView) mCallerActivity.findViewById(R.id.slogan);
                    TextView tvamount = (TextView) mCallerActivity.findViewById(R.id.tvamount);
                    // Looked up with the same id as tvamount, so both names refer to one view. It
                    // shows the amount followed by the download suffix, or is hidden when the
                    // amount is empty.
                    TextView train = (TextView) mCallerActivity.findViewById(R.id.tvamount);
                    if (!TextUtils.isEmpty(detaildata.amount)) {
                        train.setVisibility(View.VISIBLE);
                        train.setText(detaildata.amount + "下载");
                    } else {
                        train.setVisibility(View.INVISIBLE);
                    }
                    slogan2 = (TextView) mCallerActivity.findViewById(R.id.slogan2);
                    if (!TextUtils.isEmpty(basicinfo.name)) {
                        name.setVisibility(View.VISIBLE);
                        name.setText(basicinfo.name);
                    } else {
                        name.setVisibility(View.INVISIBLE);
                    }
                    Utils.displayNetworkImage(icon, mImageLoaderTwentyPx, R.drawable.img_default,
                            basicinfo.iconurl, mBaseUrl);

                    // Only types 1 and 2 get slogans and a download button. Type 1 with an empty
                    // category falls to the else branch and hides both slogans.
                    if (basicinfo.type == 2 || basicinfo.type == 1) {
                        slogan.setVisibility(View.VISIBLE);
                        slogan2.setVisibility(View.VISIBLE);
                        if (basicinfo.type == 1 && !TextUtils.isEmpty(basicinfo.category)) {
                            mNormalTitleBar.setTitleText("应用详情");
                            slogan.setText(mCallerActivity.getString(R.string.app_type,
                                    basicinfo.category));
                        } else if (basicinfo.type == 2) {// 游戏

                            mNormalTitleBar.setTitleText("游戏详情");
                            slogan.setText(R.string.app_source);
                            slogan.setCompoundDrawablePadding(0);
                            slogan.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.migu_detail_gamelogo, 0);

                            slogan2.setText(mCallerActivity.getString(R.string.game_category,
                                    basicinfo.category));
                        } else {
                            slogan.setVisibility(View.INVISIBLE);
                            slogan2.setVisibility(View.INVISIBLE);
                        }
                        actionLayout = (FrameLayout) mCallerActivity
                                .findViewById(R.id.act_download_layout);
                        // readItems normally creates this record first; it is only built here if
                        // it is still missing.
                        if (mDownloadProgressData == null) {
                            mDownloadProgressData = new DownloadProgressData(basicinfo.appuid,
                                    basicinfo.version, basicinfo.orderurl, basicinfo.downurl);
                        }
                        GameDownViewHelper.setDownloadView(actionLayout, mDownloadProgressData,
                                basicinfo);
                        final DownView downView = (DownView) actionLayout
                                .findViewById(R.id.download_btn);
                        // A tap reports a click event with object id 7 on page 101, then hands the
                        // current progress record and item to the shared download action.
                        downView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MiguEvent.Builder eb = new MiguEvent.Builder(mCallerActivity);
                                eb.setEvent(3)
                                        .setPageId(101)
                                        .setObjectId(7);
                                eb.build().report();
                                DownloadUtils.doDownloadAction(mCallerActivity, v,
                                        mDownloadProgressData, detaildata.basicinfo);
                            }

                        });
                        // The touch listener on the container is set alongside the button's own
                        // click listener.
                        actionLayout.setOnTouchListener(mAccidentProofClick);
                    }

                    // Refreshes the button from the current progress record after the header has
                    // been filled.
                    updateDownloadView(false);

                }
            }
        });
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws Exception {

        // A fresh object on every load, so fields from an earlier response never carry over.
        detaildata = new GameAppDetailData();
        try {
            reader.readObject(detaildata);
        } catch (Exception e) {
            MiguUtils.solveH5Diversion(mCallerActivity);
            return null;
        }

        if (detaildata.basicinfo != null) {
            mItem = detaildata.basicinfo;
            // Fails if onActivityCreate has not yet assigned mCommentBar.
            mCommentBar.setCommentType(mItem.contentid, TYPE_GAME, true);
            // Replaces any earlier record, so later broadcasts are matched against this item's
            // appuid, version and URLs.
            mDownloadProgressData = new DownloadProgressData(mItem.appuid, mItem.version,
                    mItem.orderurl, mItem.downurl);
            mCallerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (detaildata.shareinfo != null) {
                        View titleShareBar = mNormalTitleBar.getTitleShareBar();
                        if (titleShareBar != null) {
                            // An empty share message is filled with the default description before
                            // the title bar receives the share info.
                            if (Utils.isEmpty(detaildata.shareinfo.message)) {
                                detaildata.shareinfo.message = mCallerActivity.getResources()
                                        .getString(R.string.share_desc);

                            }
                            mNormalTitleBar.setShareInfo(detaildata.shareinfo);
                            titleShareBar.setVisibility(View.VISIBLE);
                            titleShareBar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MiguEvent.Builder eb = new MiguEvent.Builder(mCallerActivity);
                                    eb.setEvent(3)
                                            .setPageId(101)
                                            .setObjectId(6);
                                    eb.build().report();

                                    String contentid = detaildata.basicinfo.contentid;
                                    // The type defaults to game; only type 1 switches it to app.
                                    String type = TYPE_GAME;
                                    if (detaildata.basicinfo.type == 2) {
                                        type = TYPE_GAME;
                                    } else if (detaildata.basicinfo.type == 1) {
                                        type = "app";
                                    }
                                    MiguShareUtil.shareContent(mCallerActivity, detaildata.shareinfo,
                                            contentid, type, detaildata.basicinfo.type, "");
                                }
                            });
                        }

                    }
                }
            });
            List<AbstractListItemData> itemData = new ArrayList<AbstractListItemData>();
            // 头部
            initHeaderView();
            // 小预览图
            if (detaildata.previews != null && detaildata.previews.length > 0) {
                itemData.add(new AppImagePreviewItem(mCallerActivity, mImageLoaderTenPx,
                        detaildata.previews));
            }
            if (detaildata.activityentry != null) {
                for (ActivityEntry activity : detaildata.activityentry) {
                    itemData.add(new ActivityEntryItemData(mCallerActivity, activity));
                }
                // The 10-unit spacer follows the activity entries whenever the array is non-null,
                // even if it is empty.
                itemData.add(new SpaceItem(mCallerActivity, null, 10, false));
            }
            AppDetailEditorReviewItemData appReview = new AppDetailEditorReviewItemData(
                    mCallerActivity, detaildata, mImageLoaderTwentyPx, mBaseUrl);
            itemData.add(appReview);

            // comment
            List<BasicNameValuePair> commentparams = new ArrayList<BasicNameValuePair>();
            ServiceAddress sa = MiguApplication.getServiceAddress(mCallerActivity);
            commentparams.add(new BasicNameValuePair("requestid", "getcomments_v1"));
            commentparams.add(new BasicNameValuePair("contentid", detaildata.basicinfo.contentid));
            commentparams.add(new BasicNameValuePair("type", TYPE_GAME));
            String PPSServPath = sa.getPPSBaseAddress();
            UriBuilder.buildUri(PPSServPath, commentparams);

            // 开发者其他应用，只有游戏才有
            if (2 == detaildata.basicinfo.type) {
                DirectorParameter developerParameter = new DirectorParameter();
                developerParameter.reuestid = "getdeveloperapps_v1";
                developerParameter.type = TYPE_GAME;
                developerParameter.contentid = detaildata.basicinfo.contentid;
                // providerid is sent only when it is non-empty, leaving the parameter's default
                // otherwise.
                if (!TextUtils.isEmpty(detaildata.providerid)) {
                    developerParameter.providerid = detaildata.providerid;
                }
                VideoDirectorOtherItemData appDeveloperItemData = new VideoDirectorOtherItemData(
                        mCallerActivity, developerParameter, mViewImageLoader);
                appDeveloperItemData.setUniComponentInfo(getUniComponentInfo());
                itemData.add(appDeveloperItemData);
                // 猜你喜欢
                CustomizationRecommendParameter param = new CustomizationRecommendParameter();
                param.contentid = detaildata.basicinfo.contentid;
                param.type = TYPE_GAME;
                RecommendLikeDataItem item = new RecommendLikeDataItem(mCallerActivity, param,
                        mViewImageLoader);
                item.setUniComponentInfo(getUniComponentInfo());
                itemData.add(item);

            }
            // Runs before the items are returned, so the button can reflect a download already
            // recorded in the database.
            restoreDownloadProgressFromDB();

            // The music floating bottom row is always last.
            itemData.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
            // Stamps every row with this page's component info from getUniComponentInfo.
            Utils.setListUniComponentInfo(itemData, getUniComponentInfo());
            return itemData;
        } else
            return null;

    }

    @Override
    public void updateProgress(DownloadProgressData data) {
        // Every broadcast goes to the shared handler, but this page redraws only when the
        // broadcast matches its own record.
        DownloadUtils.updateProgress(mCallerActivity, data);
        if (handleMyDownloadProgress(data))
            updateDownloadView(true);
    }

    @Override
    public boolean handleMyDownloadProgress(DownloadProgressData progressData) {
        // Matching uses DownloadProgressData.equals. On a match the fields are copied into the
        // existing record, so the header click listener, which holds the same reference, sees the
        // update.
        boolean result = progressData.equals(mDownloadProgressData);
        if (result)
            mDownloadProgressData.updateFrom(progressData);
        return result;
    }

    /**
     * restore the downloading progress from the database.
     */
    private void restoreDownloadProgressFromDB() {
        List<DownloadProgressData> progress = DownloadProgressData.queryAllDownloadProgress(
                mCallerActivity, -1);
        if (progress != null) {

            // Iterates backwards so that removing index i does not shift entries still to be
            // visited. It drops records with mDownType 1 that have not reached END.
            for (int i = progress.size() - 1; i >= 0; --i) {
                DownloadProgressData temp = progress.get(i);
                if (temp.mDownType == 1 && temp.mItemState != DownloadField.END) {
                    progress.remove(i);
                    continue;
                }
            }

            // The first record that matches this page wins; later ones are ignored after one
            // redraw.
            for (DownloadProgressData temp : progress) {
                if (temp != null && handleMyDownloadProgress(temp)) {
                    updateDownloadView(true);
                    break;
                }
            }
        }
    }

    private void setCommentBarVisibility(int v) {
        mCommentBar.setVisibility(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean needBack = false;
        // Back is consumed only to close a visible comment bar; otherwise false lets the activity
        // handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCommentBar.getVisibility() == View.VISIBLE) {
            setCommentBarVisibility(View.GONE);
            needBack = true;
        }
        return needBack;
    }

    @Override
    public void onPkgStatusUpdate(String pkgname, String event) {
        // Only package events whose name equals this item's appuid trigger a redraw.
        if (mItem != null && mItem.appuid != null && mItem.appuid.equals(pkgname)) {
            updateDownloadView(true);
        }
    }

    /**
     * Posts a redraw of the download view from the current progress record; detaildata must
     * already be loaded.
     */
    private void updateDownloadView(final boolean delay) {
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameDownViewHelper.setDownloadView(actionLayout, mDownloadProgressData,
                        detaildata.basicinfo);
            }
        });

    }

    @Override
    public void onCommentClick() {
        setCommentBarVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down outside the focused EditText, focus is cleared and the soft keyboard
        // hidden. The event is always passed on afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = mCallerActivity.getCurrentFocus();
            if (v instanceof EditText) {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                // hide the soft keyboard when touching outside the focused input
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) mCallerActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // Returning null means this list shows no bottom hint row.
        return null;
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        // Page id 101 matches the page id reported by this screen's click events.
        return new UniComponentInfo(101, "游戏详情页", "");
    }
}
