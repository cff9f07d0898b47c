/*
 * Renders one search result row for a game, app, music, video, read or comic item and handles taps
 * on it. The constructor settles the kind string `type` and a download-progress record. `getView`
 * inflates the row, `updateView` passes it to `initView`, and `initView` shows one of four icon
 * slots with the matching texts. `onClick` turns a tap into a download action, music playback or a
 * browser launch. The same `type` string picks both the layout branch and the click branch, so the
 * two must stay in step. `handleMyDownloadProgress` lets outside download updates change the
 * shared `mDownloadProgressData` in place, and the next bind renders that state.
 */
package cn.zendarel.miguhui.search.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.GameViewHelper;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.UIUtil;

public class SearchResultOrderItemData extends AutoCompleteListItemData implements DownloadProgressStdReceiver.DownloadProgressMatcher, View.OnClickListener {
    private Activity mCallerActivity;
    /**
     * Kind string that selects the branch in `initView`, `onClick` and `isApp`. It comes from the
     * constructor argument, or from the item's numeric type through `getTypeString` when that
     * argument is empty.
     */
    String type;
    Item searchResult;
    /**
     * With `ENTERTYPE1`, the matched search key is highlighted in the name and the kind badge
     * image is shown. With `ENTERTYPE0`, the badge is hidden and the name is plain.
     */
    public static final int ENTERTYPE0 = 0;
    public static final int ENTERTYPE1 = 1;
    int enterType = ENTERTYPE0;
    /**
     * Read by `initView` to show or hide the divider, so `isVisibleLine` must be called before the
     * row is bound.
     */
    boolean isVisible = true;
    String searchKey = "";
    private IViewDrawableLoader mViewDrawableLoader;
    protected AccidentProofClick mAccidentProofClick;
    /**
     * Set in the constructor when the item is non-null, and otherwise created in `initView`.
     * `GameViewHelper` and `DownloadUtils` both receive this same instance, and
     * `handleMyDownloadProgress` updates it in place.
     */
    protected DownloadProgressData mDownloadProgressData;// 包名,versionid,orderurl
    /**
     * A click is reported only when this is true and `searchKey` is non-empty.
     */
    boolean bEventReport = false;

    public SearchResultOrderItemData(Activity callerActivity, Item result, String initType, IViewDrawableLoader viewDrawableLoader, int enterType) {
        mCallerActivity = callerActivity;
        searchResult = result;
        this.mViewDrawableLoader = viewDrawableLoader;
        this.enterType = enterType;
        // An empty `initType` falls back to `getTypeString`. That returns an empty string for
        // unmapped codes; no branch of `initView` then matches, and the row keeps its inflated
        // defaults.
        if (Utils.isEmpty(initType)) {
            type = getTypeString(result.type);
        } else {
            type = initType;
        }

        // This single `AccidentProofClick` is the touch listener for the row, the action layout
        // and the download button, so all three share one guard.
        mAccidentProofClick = new AccidentProofClick();
        if (result != null)
            mDownloadProgressData = new DownloadProgressData(result.appuid, result.version, result.orderurl, result.downurl);
    }

    @Override
    public CharSequence convertToString() {
        // Returns null, so the suggestion adapter's `convertToString` yields null for this row.
        return null;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
        // A new row is inflated with no parent on each call and then bound through `updateView`,
        // the same path used when an existing view is bound again.
        View view = inflater.inflate(R.layout.search_result_all_item_include_layout, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // With a null result nothing is bound, and the inflated defaults stay visible.
        view.setFocusable(false);
        if (searchResult != null) {
            initView(view, searchResult, type);
        }

    }

    public void isVisibleLine(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setSearchKey(String key) {
        this.searchKey = key;
    }

    public void setEventReport(boolean bEventReport) {
        this.bEventReport = bEventReport;
    }

    private void initView(View view, Item result, String type) {
        view.setOnClickListener(this);
        view.setOnTouchListener(mAccidentProofClick);

        TextView name = (TextView) view.findViewById(R.id.name);
        // Concatenating with an empty string makes a null field display as the text "null" instead
        // of throwing. The slogan and author lines below rely on the same idiom.
        name.setText("" + result.name);
        if (enterType == ENTERTYPE1) {
            Utils.strMateHighlight(searchKey, name);
        }
        // Divider visibility follows the flag set through `isVisibleLine`.
        view.findViewById(R.id.line_view).setVisibility(isVisible ? View.VISIBLE : View.GONE);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView icon2 = (ImageView) view.findViewById(R.id.icon2);
        ImageView icon3 = (ImageView) view.findViewById(R.id.icon3);
        ImageView icon4 = (ImageView) view.findViewById(R.id.icon4);
        TextView slogan = (TextView) view.findViewById(R.id.slogan);
        TextView slogan2 = (TextView) view.findViewById(R.id.slogan2);
        TextView slogan3 = (TextView) view.findViewById(R.id.slogan3);
        RoundRectProgressBar progress = (RoundRectProgressBar) view.findViewById(R.id.progress);
        FrameLayout actionLayout = (FrameLayout) view.findViewById(R.id.action_layout);
        Button downBtn = (Button) view.findViewById(R.id.search_result_app_down_bt);
        downBtn.setOnClickListener(this);
        downBtn.setOnTouchListener(mAccidentProofClick);
        ImageView typeImageView = (ImageView) view.findViewById(R.id.type_iv);
        if (enterType == ENTERTYPE1) {
            typeImageView.setVisibility(View.VISIBLE);
        } else {
            typeImageView.setVisibility(View.GONE);
        }
        // Game and app rows use the first icon slot. The slogan shows only when it is non-empty,
        // and `slogan2` starts with the data size. `slogan2`, the action layout and the progress
        // bar are then handed to `GameViewHelper`, which renders the download state from the
        // shared progress record.
        if ("game".equals(type) || "app".equals(type)) {
            icon.setVisibility(View.VISIBLE);
            icon2.setVisibility(View.GONE);
            icon3.setVisibility(View.GONE);
            icon4.setVisibility(View.GONE);
            Utils.displayNetworkImage(icon, mViewDrawableLoader, R.drawable.img_default, result.iconurl, null);
            slogan.setText("" + result.slogan);
            slogan2.setText("" + result.datasize);
            slogan3.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(result.slogan)) {
                slogan.setVisibility(View.VISIBLE);
            } else {
                slogan.setVisibility(View.GONE);
            }
            downBtn.setVisibility(View.GONE);
            slogan2.setVisibility(View.VISIBLE);
            // Ensures a progress record exists before it reaches `GameViewHelper` and, later, the
            // download action in `onClick`.
            if (mDownloadProgressData == null)
                mDownloadProgressData = new DownloadProgressData(result.appuid, result.version, result.orderurl, result.downurl);
            GameViewHelper.setDownloadView(slogan2, actionLayout, progress, mDownloadProgressData, result);
            actionLayout.setOnClickListener(this);
            actionLayout.setOnTouchListener(mAccidentProofClick);
            actionLayout.setVisibility(View.VISIBLE);
            if ("game".equals(type)) {
                typeImageView.setImageResource(R.drawable.search_game_type_iv);
            } else if ("app".equals(type)) {
                typeImageView.setImageResource(R.drawable.search_app_type_iv);
            }
        } else if ("music".equals(type)) {
            icon.setVisibility(View.GONE);
            icon2.setVisibility(View.GONE);
            icon4.setVisibility(View.GONE);
            icon3.setVisibility(View.VISIBLE);
            Utils.displayNetworkImage(icon3, mViewDrawableLoader, R.drawable.img_default, result.iconurl, null);
            slogan.setText("" + result.author);
            slogan.setVisibility(View.VISIBLE);
            slogan2.setVisibility(View.GONE);
            slogan3.setVisibility(View.GONE);
            downBtn.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            typeImageView.setImageResource(R.drawable.search_music_type_iv);
            setPlayMusicView(name, result.contentid);
        } else if ("video".equals(type)) {
            icon.setVisibility(View.GONE);
            icon2.setVisibility(View.GONE);
            icon3.setVisibility(View.GONE);
            icon4.setVisibility(View.VISIBLE);
            Utils.displayNetworkImage(icon4, mViewDrawableLoader, R.drawable.img_default, result.iconurl, null);
            slogan2.setText("" + result.slogan);
            if (TextUtils.isEmpty(result.slogan)) {
                slogan2.setVisibility(View.GONE);
            } else {
                slogan2.setVisibility(View.VISIBLE);
            }
            slogan3.setVisibility(View.GONE);
            slogan.setVisibility(View.GONE);
            downBtn.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            typeImageView.setImageResource(R.drawable.search_video_type_iv);
        } else if ("read".equals(type) || "comic".equals(type)) {
            icon.setVisibility(View.GONE);
            icon2.setVisibility(View.VISIBLE);
            icon3.setVisibility(View.GONE);
            icon4.setVisibility(View.GONE);
            Utils.displayNetworkImage(icon2, mViewDrawableLoader, R.drawable.img_default, result.iconurl, null);
            slogan.setText("" + result.author);
            slogan.setVisibility(View.VISIBLE);
            slogan2.setText("" + result.slogan);
            slogan2.setVisibility(View.VISIBLE);
            slogan3.setVisibility(View.GONE);
            downBtn.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            if ("read".equals(type)) {
                typeImageView.setImageResource(R.drawable.search_read_type_iv);
                // Read items whose numeric type is 12 get a trailing icon after the name, padded
                // by 5 dp. Their first line shows the anchor field behind a fixed label, or is
                // hidden when the anchor is empty. Other read items have their compound drawables
                // cleared, so a view bound again does not keep the icon.
                if (result.type == 12) {
                    Drawable drawable = mCallerActivity.getResources().getDrawable(R.drawable.read_book_icon);
                    // `setCompoundDrawables` draws nothing without bounds, so the bounds are set
                    // to the drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    name.setCompoundDrawables(null, null, drawable, null);
                    name.setCompoundDrawablePadding(UIUtil.dip2px(mCallerActivity, 5));

                    if (!TextUtils.isEmpty(result.anchor)) {
                        slogan.setText("主播：" + result.anchor);
                        slogan.setVisibility(View.VISIBLE);
                    } else {
                        slogan.setVisibility(View.GONE);
                    }
                } else {
                    name.setCompoundDrawables(null, null, null, null);
                }
            } else {
                typeImageView.setImageResource(R.drawable.search_comic_type_iv);
            }
        }
    }

    /**
     * Colours the name with the home main colour when the content id is already in the music list.
     * Otherwise the colour is reset to black, so a view bound again does not keep an old colour.
     */
    private void setPlayMusicView(TextView name, String contentid) {
        MusicOrderFunction musicColorInstance = MusicOrderFunction.getInstatnce(mCallerActivity);
        if (musicColorInstance.isExistMusicList(contentid, mCallerActivity)) {//显示为正在听状态
            name.setTextColor(mCallerActivity.getResources().getColor(R.color.home_main_color));
        } else {//显示为未听状态
            name.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id: the download button, the action layout, or any other
        // view (the row itself). The launcher is used only by the default branch.
        LaunchUtil launcher = new LaunchUtil(mCallerActivity);
        switch (v.getId()) {
            case R.id.search_result_app_down_bt:
                // Starts playback with intent type 2, and only for music rows.
                if (!type.equals("game") && type.equals("music")) {
                    playMusic(searchResult, 2);
                }
                break;
            case R.id.action_layout:
                if (type.equals("game") || "app".equals(type)) {
                    // Only game and app rows hand the shared progress record and the item to
                    // `DownloadUtils`.
                    DownloadUtils.doDownloadAction(mCallerActivity, v, mDownloadProgressData, searchResult);
                }
                break;
            default:
                // A row tap plays music with intent type 1 for music rows. For other rows it opens
                // the detail URL in the browser, but only when that URL is non-null and non-empty,
                // and it passes this row's component info in the bundle.
                if (type.equals("music")) {
                    playMusic(searchResult, 1);
                } else if (searchResult != null && searchResult.detailurl != null && !searchResult.detailurl.equals("")) {
                    Bundle bundle = new Bundle();
                    IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                    launcher.launchBrowser("", searchResult.detailurl, bundle, false);
                }
                break;
        }
        // Runs after every branch. It reports a click event whose target combines the kind string
        // with an id parsed from the item's order URL.
        if (!TextUtils.isEmpty(searchKey) && bEventReport) {
            MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
            builder.setEvent(6).setPageId(401).setObject(searchKey)
                    .setTarget(MiguEvent.fixgcid(type, getEventReportId(searchResult.orderurl)));
            builder.build().report();
        }
    }

    /**
     * Returns the `programid` query parameter when the URL contains "programid" and
     * `Utils.getOrderType` returns 4. In every other case it returns the `contentid` parameter. A
     * null URL gives an empty string. For example, an order URL whose order type is 1 and whose
     * query has contentid=abc yields abc.
     */
    private String getEventReportId(String orderurl) {
        String eventId = "";
        if (orderurl == null) return eventId;
        int type = Utils.getOrderType(orderurl);
        if (orderurl.contains("programid") && type == 4) {
            eventId = Utils.getQueryParameter(Uri.parse(orderurl), "programid");
        } else {
            eventId = Utils.getQueryParameter(Uri.parse(orderurl), "contentid");
        }
        return eventId;
    }

    /**
     * Puts the intent type, the item and the component info into one bundle. It then opens the
     * music plugin through the browser launcher using a fixed in-app scheme URI.
     */
    private void playMusic(Item result, int type) {
        LaunchUtil launcher = new LaunchUtil(mCallerActivity);
        Bundle bundle = new Bundle();
        bundle.putInt("intent_type", type);
        IntentUtil.setGoodsItem(bundle, result);
        IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
        launcher.launchBrowser(null, "miguhui://pluginmusic", bundle, false);

    }

    @Override
    public boolean handleMyDownloadProgress(DownloadProgressData newData) {
        boolean dataChanged = false;
        if (isApp() && newData.equals(mDownloadProgressData)) {
            mDownloadProgressData.updateFrom(newData);
            dataChanged = true;
        }
        return dataChanged;
    }

    private boolean isApp() {
        return type.equals("game") || type.equals("app");
    }

    /**
     * Maps numeric item types to `SearchRefData.SEARCH_TYPES` indexes: 1 and 2 to index 1, 3 and 4
     * to index 3, 5 to index 4, 6 to index 2, and 7 and 8 to index 5. Any other code, 0 included,
     * gives an empty string.
     */
    private String getTypeString(int type) {
        String typeString = "";
        switch (type) {
            case 1:
                typeString = SearchRefData.SEARCH_TYPES[1];
                break;
            case 2:
                typeString = SearchRefData.SEARCH_TYPES[1];
                break;
            case 3:
                typeString = SearchRefData.SEARCH_TYPES[3];
                break;
            case 4:
                typeString = SearchRefData.SEARCH_TYPES[3];
                break;
            case 5:
                typeString = SearchRefData.SEARCH_TYPES[4];
                break;
            case 6:
                typeString = SearchRefData.SEARCH_TYPES[2];
                break;
            case 7:
                typeString = SearchRefData.SEARCH_TYPES[5];
                break;
            case 8:
                typeString = SearchRefData.SEARCH_TYPES[5];
                break;
        }
        return typeString;
    }
}
