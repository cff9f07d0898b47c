/*
 * Renders one search-result row showing at most two hits of a single category (game, app, read,
 * comic, music or video), under a header naming that category and an optional "more" link. The
 * constructor builds a download-progress record for each of the first two items. getView inflates
 * the layout and updateView binds it, with initView filling each item slot in a layout chosen by
 * category. Slot clicks open the item's detail page or the music plugin, and "more" switches the
 * parent tab host to the matching tab. handleMyDownloadProgress refreshes the two progress
 * records, which the binding code and the download-button handlers read.
 */
package cn.zendarel.miguhui.search.itemdata;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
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
import cn.zendarel.miguhui.search.datamodule.SearchResult;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.UIUtil;

/**
 * Acts as the download-progress matcher for the receiver and as the one click listener for both
 * slot containers and the "more" link.
 */
public class SearchResultAllItemData extends AbstractListItemData implements DownloadProgressStdReceiver.DownloadProgressMatcher, View.OnClickListener{
    private Activity mCallerActivity;
    protected AccidentProofClick mAccidentProofClick;
    private IViewDrawableLoader mLoader;
    SearchResult searchResult;
    
    /**
     * Progress record for slot 0, built from items[0]. It stays null when there are no items. It
     * is the object handed to GameViewHelper and DownloadUtils and updated by
     * handleMyDownloadProgress, so the same instance must live across rebinds.
     */
    protected DownloadProgressData mDownloadProgressData;
    /**
     * Progress record for slot 1, left null when there are fewer than two items or items[1] is
     * null.
     */
    protected DownloadProgressData mDownloadProgressData2;

    public SearchResultAllItemData(Activity callerActivity, SearchResult searchResult,
            IViewDrawableLoader loader) {
        mCallerActivity = callerActivity;
        this.searchResult = searchResult;
        mLoader = loader;

        mAccidentProofClick = new AccidentProofClick();
        // A null result, a null array or an empty array leaves both progress records null.
        if (searchResult != null && searchResult.items != null && searchResult.items.length > 0) {
            Item item = searchResult.items[0];
            // Each record is keyed on the item's appuid, version, orderurl and downurl.
            mDownloadProgressData = new DownloadProgressData(item.appuid, item.version, item.orderurl, item.downurl);
            if (searchResult.items.length > 1 && searchResult.items[1] != null) {
                Item item2 = searchResult.items[1];
                mDownloadProgressData2 = new DownloadProgressData(item2.appuid, item2.version, item2.orderurl, item2.downurl);
            }
        }
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // A fresh layout is inflated on every call and no view is reused, so each bind
        // starts from the layout's default state.
        View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.search_result_all_item_layout, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View oView, int position, ViewGroup parent) {
        // With no result, the freshly inflated layout is returned unbound, with its default
        // contents.
        if (searchResult == null) {
            return;
        }
        
        oView.setFocusable(false);
        // The same mAccidentProofClick instance is set as touch listener on the row, on every
        // slot's download button and on the game/app action layouts.
        oView.setOnTouchListener(mAccidentProofClick);
        final View view1 = oView.findViewById(R.id.search_view_item_1);
        view1.setOnClickListener(this);
        final View view2 = oView.findViewById(R.id.search_view_item_2);
        view2.setOnClickListener(this);
        final View searchMoreTextView = oView.findViewById(R.id.search_more_tv);
        searchMoreTextView.setOnClickListener(this);
        // moreurl is a boolean flag here, not a URL, and only controls whether the link is shown.
        if (searchResult.moreurl) {
            searchMoreTextView.setVisibility(View.VISIBLE);
        } else {
            searchMoreTextView.setVisibility(View.GONE);
        }
        final TextView typeTextView = (TextView)oView.findViewById(R.id.search_result_type_name);
        typeTextView.setText(getTypeString(searchResult.type));
        
        if (searchResult != null && searchResult.items != null && searchResult.items.length > 0) {
            int i = 0;
            // Only the first two entries are bound. Later entries are counted but ignored, and
            // slot 1 is skipped when items[1] is null.
            for (final Item item : searchResult.items) {
                if (i == 0) {
                    initView(view1, item, searchResult.type, 0);
                }
                if (i == 1 && item != null) {
                    initView(view2, item, searchResult.type, 1);
                }
                i++;
            }
            // For example, one item gives i = 1, so slot 2 and slot 1's divider are hidden. Three
            // items with a non-null items[1] show both. This overrides the divider visibility
            // initView set for slot 0.
            if (i < 2 || searchResult.items[1] == null) {
                view2.setVisibility(View.GONE);
                view1.findViewById(R.id.line_view).setVisibility(View.GONE);
            } else {
                view2.setVisibility(View.VISIBLE);
                view1.findViewById(R.id.line_view).setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Fills one slot. The index picks which progress record to use and hides the divider for the
     * second slot.
     */
    private void initView(View slotView, final Item item, String type, int index) {
        TextView nameTextView = (TextView)slotView.findViewById(R.id.name);
        nameTextView.setText("" + item.name);
        final View lineView = slotView.findViewById(R.id.line_view);
        if (index == 1) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }
        ImageView iconImageView = (ImageView)slotView.findViewById(R.id.icon);
        ImageView icon2ImageView = (ImageView)slotView.findViewById(R.id.icon2);
        ImageView icon3ImageView = (ImageView)slotView.findViewById(R.id.icon3);
        ImageView icon4ImageView = (ImageView)slotView.findViewById(R.id.icon4);
        TextView sloganTextView = (TextView)slotView.findViewById(R.id.slogan);
        TextView slogan2TextView = (TextView)slotView.findViewById(R.id.slogan2);
        TextView slogan3TextView = (TextView)slotView.findViewById(R.id.slogan3);
        // Names already in the music list are tinted. This runs for every category, not only
        // music.
        setPlayMusicView(nameTextView, item.contentid);
        // download button
        final Button downloadButton = (Button)slotView.findViewById(R.id.search_result_app_down_bt);
        downloadButton.setOnTouchListener(mAccidentProofClick);
        // The branch tests searchResult.type rather than the type parameter; updateView passes the
        // same value. Games do nothing here, and music opens the plugin with intent_type 2 (a slot
        // tap uses 1).
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchResult.type.equals("game")) {

                } else if (searchResult.type.equals("music")) {
                    playMusic(item, 2);
                }
            }
        });
        
        // 游戏下载部分
        RoundRectProgressBar roundRectProgressBar = (RoundRectProgressBar)slotView
                .findViewById(R.id.progress);
        FrameLayout actionLayout = (FrameLayout)slotView.findViewById(R.id.action_layout);
        
        // Progress bar and action area start hidden, and only the game/app branch shows them
        // again.
        roundRectProgressBar.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        
        // Game and app rows use the first icon view, show size and download state, and hide the
        // plain download button.
        if ("game".equals(type)
                || "app".equals(type)) {
            iconImageView.setVisibility(View.VISIBLE);
            icon2ImageView.setVisibility(View.GONE);
            icon3ImageView.setVisibility(View.GONE);
            icon4ImageView.setVisibility(View.GONE);
            roundRectProgressBar.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            Utils.displayNetworkImage(iconImageView, mLoader, R.drawable.img_default, item.iconurl, null);
            sloganTextView.setText("" + item.slogan);
            slogan2TextView.setText("" + item.datasize);
            if (!TextUtils.isEmpty(item.slogan)) {
                sloganTextView.setVisibility(View.VISIBLE);
            } else {
                sloganTextView.setVisibility(View.GONE);
            }
            slogan2TextView.setVisibility(View.VISIBLE);
            slogan3TextView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            // Slot 0 is driven by mDownloadProgressData and slot 1 by mDownloadProgressData2,
            // matching the records built in the constructor.
            if (index == 0) {
                GameViewHelper.setDownloadView(slogan2TextView, actionLayout,
                        roundRectProgressBar, mDownloadProgressData, item);
            } else {
                GameViewHelper.setDownloadView(slogan2TextView, actionLayout,
                        roundRectProgressBar, mDownloadProgressData2, item);
            }
            // The slot index is stored as an Integer tag. The click handler casts it back to
            // choose the record, so the tag must stay an Integer.
            actionLayout.setTag(index);
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Integer) v.getTag() == 0) {
                        DownloadUtils.doDownloadAction(mCallerActivity, v,
                                mDownloadProgressData, item);
                    } else {
                        DownloadUtils.doDownloadAction(mCallerActivity, v,
                                mDownloadProgressData2, item);
                    }
                }
            });
            actionLayout.setOnTouchListener(mAccidentProofClick);
        } else if ("read".equals(type) || "comic".equals(type)) {
            iconImageView.setVisibility(View.GONE);
            icon2ImageView.setVisibility(View.VISIBLE);
            icon3ImageView.setVisibility(View.GONE);
            icon4ImageView.setVisibility(View.GONE);
            Utils.displayNetworkImage(icon2ImageView, mLoader,
                    R.drawable.img_default, item.iconurl, null);
            sloganTextView.setText("" + item.author);
            sloganTextView.setVisibility(View.VISIBLE);
            slogan2TextView.setText("" + item.slogan);
            slogan2TextView.setVisibility(View.VISIBLE);
            slogan3TextView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            if ("read".equals(type)) {
                // Audio books get an icon drawn to the right of the name, and the anchor replaces
                // the author line. Other read items clear any compound drawables.
                if (item.type == Item.TYPE_AUDIO_BOOK) {
                    Drawable drawable = mCallerActivity.getResources().getDrawable(
                            R.drawable.read_book_icon);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    // 画在右边
                    nameTextView.setCompoundDrawables(null, null, drawable, null);
                    // A 5 dp gap, converted to pixels for this screen.
                    nameTextView.setCompoundDrawablePadding(UIUtil
                            .dip2px(mCallerActivity, 5));

                    if (!TextUtils.isEmpty(item.anchor)) {
                        sloganTextView.setText("主播：" + item.anchor);
                        sloganTextView.setVisibility(View.VISIBLE);
                    } else {
                        // With no anchor the author line is hidden, so the author text set above
                        // is not shown for audio books.
                        sloganTextView.setVisibility(View.GONE);
                    }
                } else {
                    nameTextView.setCompoundDrawables(null, null, null, null);
                }
            }
        } else if ("music".equals(type)) {
            iconImageView.setVisibility(View.GONE);
            icon2ImageView.setVisibility(View.GONE);
            icon3ImageView.setVisibility(View.VISIBLE);
            icon4ImageView.setVisibility(View.GONE);
            Utils.displayNetworkImage(icon3ImageView, mLoader,
                    R.drawable.img_default, item.iconurl, null);
            sloganTextView.setText("" + item.author);
            sloganTextView.setVisibility(View.VISIBLE);
            slogan2TextView.setVisibility(View.GONE);
            slogan3TextView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        } else if ("video".equals(type)) {
            iconImageView.setVisibility(View.GONE);
            icon2ImageView.setVisibility(View.GONE);
            icon3ImageView.setVisibility(View.GONE);
            icon4ImageView.setVisibility(View.VISIBLE);
            Utils.displayNetworkImage(icon4ImageView, mLoader,
                    R.drawable.img_default, item.iconurl, null);
            slogan2TextView.setText("" + item.slogan);
            slogan2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (TextUtils.isEmpty(item.slogan)) {
                slogan2TextView.setVisibility(View.GONE);
            } else {
                slogan2TextView.setVisibility(View.VISIBLE);
            }
            slogan3TextView.setVisibility(View.GONE);
            sloganTextView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the title with the app's main colour when contentid is in the music list, else opaque
     * black (0xff000000).
     */
    private void setPlayMusicView(final TextView textView, final String contentid) {
        boolean isExist = MusicOrderFunction.getInstatnce(mCallerActivity)
                .isExistMusicList(contentid, mCallerActivity);
        if (isExist) {
            textView.setTextColor(mCallerActivity.getResources().getColor(R.color.home_main_color));
        } else {
            textView.setTextColor(0xff000000);
        }
    }

    /**
     * Maps a category to its header label. For example, "comic" gives "动漫". Null or any unlisted
     * value falls back to "推荐", the initial value.
     */
    private String getTypeString(String type) {
        String typeString = "推荐";
        if ("app".equals(type)) {
            typeString = "应用";
        } else if ("comic".equals(type)) {
            typeString = "动漫";
        } else if ("music".equals(type)) {
            typeString = "音乐";
        } else if ("read".equals(type)) {
            typeString = "阅读";
        } else if ("video".equals(type)) {
            typeString = "视频";
        } else if ("game".equals(type)) {
            typeString = "游戏";
        } else {
            typeString = "推荐";
        }
        return typeString;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_view_item_1:
                // Slot 2 is only visible when items[1] exists, so this index is reached only for a
                // two-item result.
                itemClick(searchResult.items[0]);
                break;
            case R.id.search_view_item_2:
                itemClick(searchResult.items[1]);
                break;
            case R.id.search_more_tv: {
                // getParent() is null when the activity is not hosted in another activity, and
                // then the "more" tap does nothing.
                final Activity a = mCallerActivity.getParent();
                if (a != null && (a instanceof TabBrowserActivity)) {
                    int index = 0;
                    // Uses the position of the category in SEARCH_TYPES as the tab index. The last
                    // match wins, and no match leaves 0. For example, a type at position 2 with a
                    // dummy tab selects tab 3.
                    for (int i = 0; i < SearchRefData.SEARCH_TYPES.length; i++) {
                        if (searchResult.type.equals(SearchRefData.SEARCH_TYPES[i])) {
                            index = i;
                        }
                    }
                    //因为第一个是dummy tab
                    if (((TabBrowserActivity)a).hasDummyTab()) {
                        index += 1;
                    }
                    ((TabBrowserActivity)a).getTabHost().setCurrentTab(index);
                }
            }
           

        }
    }

    /**
     * Music items always go to the plugin with intent_type 1. Other items open detailurl in the
     * browser, and a null item or an empty or null URL does nothing.
     */
    private void itemClick(final Item item) {
        LaunchUtil launchUtil = new LaunchUtil(this.mCallerActivity);
        if (searchResult.type.equals("music")) {
            playMusic(item, 1);
        } else if (item != null && item.detailurl != null && !item.detailurl.equals("")) {
            Bundle bundle = new Bundle();
            // The bundle carries this row's component info so the launched page receives it.
            IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());

            launchUtil.launchBrowser("", item.detailurl, bundle, false);
        }
    }
    
    /**
     * Packs the intent type, the item and the component info into a bundle and opens the fixed
     * plugin address through LaunchUtil. num is 1 for a slot tap and 2 for the download button.
     */
    private void playMusic(Item item, int num) {
        LaunchUtil launchUtil = new LaunchUtil(this.mCallerActivity);
        Bundle bundle = new Bundle();
        bundle.putInt("intent_type", num);

        IntentUtil.setGoodsItem(bundle, item);
        IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());

        launchUtil.launchBrowser(null, "miguhui://pluginmusic", bundle, false);
    }

    /**
     * Only game and app rows take part. Both records are compared, so one update can refresh both
     * slots when they hold equal records. It returns true if at least one was updated.
     */
    @Override
    public boolean handleMyDownloadProgress(DownloadProgressData progressData) {
        boolean rc = false;

        //如果应用
        if (isApp()) {
            boolean mine = progressData.equals(mDownloadProgressData);
            boolean mine2 = progressData.equals(mDownloadProgressData2);

            if (mine) {
                // The stored instance is updated in place rather than replaced, because the bound
                // views and click handlers hold it.
                mDownloadProgressData.updateFrom(progressData);
                rc = true;
            }

            if (mine2) {
                mDownloadProgressData2.updateFrom(progressData);
                rc = true;
            }
        }
        
        return rc;
    }
    
    private boolean isApp() {
        // Calls equals on type directly, so a result whose type is null cannot pass this check.
        return searchResult.type.equals("game") || searchResult.type.equals("app");
    }
}
