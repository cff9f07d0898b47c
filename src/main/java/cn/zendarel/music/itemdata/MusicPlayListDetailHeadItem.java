/*
 * Builds the header row of a song-menu detail list: a cover image and a two-page ViewPager with a
 * dot indicator, where page 0 shows the author's avatar and name and page 1 shows the scrollable
 * description. The constructor may start an author lookup, and the lookup result, the cover load
 * and page changes all ask the hosting ListBrowserActivity to refresh this item, which repaints
 * through updateView. Selecting page 1 measures the description on the UI thread. Scrolling then
 * fades its three lowest visible lines, and while page 1 is current a blurred copy of the cover is
 * shown. The fields curPage, desLineCount, visibleLineCount and fontHeight carry this state
 * between the pager, scroll and refresh callbacks.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.miguhui.util.UserInfoHelper;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MyScorllView;
import cn.zendarel.music.datamodule.SongMenuData;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.BaseViewDrawableLoader;
import elmero.imageloader.IViewDrawableLoader;
import elmero.imageloader.RoundDrawableListener;
import elmero.music.util.Blur;
import elmero.music.widget.CirclePageIndicator;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.util.AspLog;
import elmero.util.ThreadUtil;
import elmero.util.UIUtil;

public class MusicPlayListDetailHeadItem extends AbstractListItemData
        implements SongListUtils.EditSongMenuDataMatcher, UserInfoHelper.OnGetUserInfoListener, MyScorllView.ScrollViewListener {
    Context mContext;
    SongMenuData musicPlayListDetailHeadInfo;
    IViewDrawableLoader ivDrawableLoader;
    IViewDrawableLoader roundDrawableLoader;
    ImageView musicplaylist_head_iv;
    TextView musicplaylist_des_tv;
    TextView musicplaylist_user_name_tv;
    /**
     * Holds the pager's pages in adapter order: index 0 is the author view and index 1 the
     * description view. getView rebuilds it on each call.
     */
    List<View> mViewList;
    ViewPager musicplaylist_head_pager;
    CirclePageIndicator musicplaylist_head_indicator;
    int radius;
    MyScorllView scroll_text;

    /**
     * Keeps the menu data and prepares two loaders: the cover loader reports loads back to this
     * item, and the avatar loader rounds images at 512 by 512. It then requests author details
     * only for an original menu that has a passid and is not the logged-in user's own.
     */
    public MusicPlayListDetailHeadItem(Context context,
                                       SongMenuData musicPlayListDetailHeadInfo) {
        super();
        this.mContext = context;
        this.musicPlayListDetailHeadInfo = musicPlayListDetailHeadInfo;
        // mvDrawableListener is declared further down, but Java runs field initializers before the
        // constructor body, so it is already set here.
        this.ivDrawableLoader = new ViewDrawableLoader(context, mvDrawableListener);
        this.roundDrawableLoader = new ViewDrawableLoader(context, new RoundDrawableListener(512, 512));
        this.mViewList = new ArrayList<View>();

        if (musicPlayListDetailHeadInfo == null || TextUtils.isEmpty(musicPlayListDetailHeadInfo.passid)) {
            return ;
        } else {
            // The logged-in user's own menu takes its avatar and name from the token info instead,
            // so no lookup is needed.
            if (musicPlayListDetailHeadInfo.ismine && MiguApplication.getTokenInfo(context).isLogged()) {
                return ;
            }
            if (musicPlayListDetailHeadInfo.isorigin) {
                // The listener is registered before the request so a reply cannot arrive unheard.
                // onGetSuccess and onGetFailure unregister it.
                UserInfoHelper.getInstance(mContext).registerOnGetUserInfoListener(this);
                UserInfoHelper.getInstance(mContext).getUserInfo(musicPlayListDetailHeadInfo.passid);
            }
        }
    }

    Bitmap blurBitmap = null;
    boolean isLoadingBlur = false;

    @Override
    public View getView(int position, ViewGroup parent) {
        // A new view is inflated on every call, and with no parent, so nothing is reused from an
        // earlier row.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.act_musicplaylistdetail_head_item_layout, null);

        // This runs before the page views exist on a first call, so the null checks in updateView
        // skip the avatar, name and description then. addUserHeadInfoView fills them directly
        // instead.
        updateView(convertView, position, parent);

        // Clearing first keeps repeated getView calls from adding duplicate pages. The order of
        // the two add calls fixes which page index is which.
        mViewList.clear();
        addUserHeadInfoView();
        addMusicPlayListDesView();
        musicplaylist_head_pager = (ViewPager) convertView.findViewById(R.id.musicplaylist_head_pager);
        musicplaylist_head_pager.setAdapter(pagerAdapter);
        musicplaylist_head_pager.addOnPageChangeListener(onPageChangeListener);
        musicplaylist_head_indicator = (CirclePageIndicator) convertView.findViewById(R.id.musicplaylist_head_indicator);
        // The indicator is attached after the adapter is set, so it sees the two-page count.
        musicplaylist_head_indicator.setViewPager(musicplaylist_head_pager);

        return convertView;
    }

    /**
     * Inflates page 0, loads the avatar through the rounding loader with a default placeholder,
     * and stores the ImageView and name TextView in fields so that updateView can refresh them
     * later.
     */
    private void addUserHeadInfoView() {
        View user_head_info_view = LayoutInflater.from(mContext).inflate(R.layout.act_musicplaylist_head_item_bottom, null);
        musicplaylist_head_iv = (ImageView)user_head_info_view.findViewById(R.id.musicplaylist_head_iv);
        String url = musicPlayListDetailHeadInfo.userlogo;
        String displayname = musicPlayListDetailHeadInfo.nickname;
        if (musicPlayListDetailHeadInfo.ismine && MiguApplication.getTokenInfo(mContext).isLogged()) {
            url = MiguApplication.getTokenInfo(mContext).logourl;
            displayname = MiguApplication.getTokenInfo(mContext).nickname;
        }
        Utils.displayNetworkImage(musicplaylist_head_iv, roundDrawableLoader,
                R.drawable.musicplaylist_default_head,
                url, null);
        musicplaylist_user_name_tv = (TextView) user_head_info_view.findViewById(R.id.musicplaylist_user_name_tv);

        musicplaylist_user_name_tv.setText("" + displayname);
        mViewList.add(user_head_info_view);
    }

    /**
     * Inflates page 1 with the description, or a stock string when it is empty. Newlines are
     * removed so that line breaks come only from layout. The method also wires the scroll view so
     * that scrolling drives the fading highlight.
     */
    private void addMusicPlayListDesView() {
        View music_play_list_des_head_view = LayoutInflater.from(mContext).inflate(R.layout.act_musicplay_detail_des_layout, null);
        musicplaylist_des_tv = (TextView) music_play_list_des_head_view.findViewById(R.id.musicplaylist_des_tv);

        String des = musicPlayListDetailHeadInfo.description;
        if (TextUtils.isEmpty(des)) {
            des = mContext.getString(R.string.songmenu_no_des_tv);
        }
        musicplaylist_des_tv.setText("" + des.replaceAll("\n", ""));
        // autoSplitText is applied only after the first layout, when the TextView has its size,
        // via the one-shot OnTvGlobalLayoutListener.
        musicplaylist_des_tv.getViewTreeObserver().addOnGlobalLayoutListener(new OnTvGlobalLayoutListener());

        scroll_text = (MyScorllView) music_play_list_des_head_view.findViewById(R.id.scroll_text);
        mViewList.add(music_play_list_des_head_view);

        scroll_text.setScrollViewListener(this);
    }

    /**
     * Fades the three lowest visible lines of the description. It returns without change for a
     * non-TextView or null view, for a view not yet laid out (width 0), or when all lines fit.
     * Before setScorllViewState runs, both counts are 0, so 0 < 1 makes it a no-op.
     */
    public void strMateHighlight(View musicplaylist_des_tv, int startLine) {
        if (musicplaylist_des_tv == null || !(musicplaylist_des_tv instanceof TextView)) {
            return;
        }

        if (musicplaylist_des_tv.getWidth() == 0) {
            return;
        }

        if (desLineCount < (visibleLineCount + 1)) {
            return;
        }

        String desText = ((TextView) musicplaylist_des_tv).getText().toString().trim();
        if (desLineCount >= visibleLineCount) {
            //获取每行的start-end position
            int[][] positions = getStartAndEndPosition(startLine);//3行
            String colorStr = "";
            // The builder starts from the plain string, so spans from an earlier call are dropped.
            // Only the current three lines stay tinted.
            SpannableStringBuilder spannable = new SpannableStringBuilder(desText);

            // The colors are white in #AARRGGBB form with alpha falling from A6 to 66 to 40, so
            // each lower line is more transparent than the one above.
            for (int i = 0; i < positions.length; i++) {
                if (i == 0) {
                    colorStr = "#A6FFFFFF";
                } else if (i == 1) {
                    colorStr = "#66FFFFFF";
                } else if (i == 2) {
                    colorStr = "#40FFFFFF";
                }

                // Layout offsets come from the TextView's text, while desText is trimmed and can
                // be shorter. Both ends are clamped so that setSpan gets offsets inside the
                // string.
                if (positions[i][1] > desText.length()) {
                    positions[i][1] = desText.length();
                }
                if (positions[i][0] > desText.length()) {
                    positions[i][0] = desText.length();
                }
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor(colorStr)), positions[i][0], positions[i][1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            ((TextView) musicplaylist_des_tv).setText(spannable);
        }
    }

    /**
     * desLineCount is set by setScorllViewState. changLine is the start line last highlighted, and
     * scrollY is the last scroll offset, which getScrollLine reuses.
     */
    int desLineCount = 0;
    int changLine = 0;
    int scrollY = 0;

    /**
     * Turns the pixel offset into a start line by float division and rounding up. With fontHeight
     * 40, y = 50 gives ceil(1.25) = 2. The highlight is redrawn only when that line differs from
     * changLine, not on every pixel of scrolling.
     */
    @Override
    public void onScrollChanged(MyScorllView scrollView, int x, int y, int oldx, int oldy) {
        if (desLineCount >= visibleLineCount) {
            scrollY = y;//初始scrolly = 0
            int startLine = (int) Math.ceil(y / fontHeight);
            if (Math.abs(startLine - changLine) >= 1) {
                changLine = startLine;
                strMateHighlight(musicplaylist_des_tv, startLine);
            }
        }
    }

    /**
     * Recomputes the start line from the saved scrollY using the same formula as onScrollChanged.
     * At scrollY 0 it stays 0, so a fresh measure highlights from the top.
     */
    private int getScrollLine() {
        int startLine = 0;
        if (desLineCount >= visibleLineCount) {
            if (scrollY != 0) {
                startLine = (int) Math.ceil(scrollY / fontHeight);
            }
        }
        return startLine;
    }

    private int[][] getStartAndEndPosition(int startLine) {
        int[][] positions = new int[3][2];
        int endLine = startLine + visibleLineCount;
        if (endLine > desLineCount) {
            endLine = desLineCount;//最后的区域
        }
        positions[0][0] = musicplaylist_des_tv.getLayout().getLineStart(endLine - 3);
        positions[0][1] = musicplaylist_des_tv.getLayout().getLineEnd(endLine - 3);
        positions[1][0] = musicplaylist_des_tv.getLayout().getLineStart(endLine - 2);
        positions[1][1] = musicplaylist_des_tv.getLayout().getLineEnd(endLine - 2);
        positions[2][0] = musicplaylist_des_tv.getLayout().getLineStart(endLine - 1);
        positions[2][1] = musicplaylist_des_tv.getLayout().getLineEnd(endLine - 1);
        return positions;
    }

    /**
     * Measures the description and passes the total and visible line counts to the scroll view. It
     * then redraws the highlight at the current scroll position.
     */
    public void setScorllViewState() {
        // Posting queues the work behind pending layout passes, so getLineCount and getLayout
        // reflect the laid-out text.
        musicplaylist_des_tv.post(new Runnable() {
            @Override
            public void run() {
                desLineCount = musicplaylist_des_tv.getLineCount();
                scroll_text.setScorllViewLineCount(desLineCount);
                try {
                    float fontSize = musicplaylist_des_tv.getTextSize();
                    float lineSpaceExtra = UIUtil.dip2px(mContext, 5);
                    int tv_height = UIUtil.dip2px(mContext, 147);
                    // A line's step is the font height plus 5dp of extra spacing. The 147dp box
                    // height then gives how many lines fit.
                    fontHeight = MusicUtil.getFontHeight(fontSize) + lineSpaceExtra;
                    visibleLineCount = MusicUtil.getHeightLineCount(fontSize, lineSpaceExtra, tv_height);
                    scroll_text.setVisibleLineCount(visibleLineCount);
                    strMateHighlight(musicplaylist_des_tv, getScrollLine());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both stay 0 until setScorllViewState has measured, and the guards in strMateHighlight rely
     * on that.
     */
    float fontHeight = 0;
    int visibleLineCount = 0;

    public int getDesLineCount() {
        return desLineCount;
    }

    public void setBlurRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Index of the selected pager page. Any value but 0 makes updateView show the blurred cover.
     */
    int curPage = 0;

    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is enough to match a page
            // to its key.
            return view == object;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the container, but it stays in mViewList, so the pager can
            // add it again later.
            container.removeView(mViewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A View can only have one parent, and adding a view that already has one throws. The
            // view is therefore detached from any earlier container first.
            ViewGroup parent = (ViewGroup) mViewList.get(position).getParent();
            if (parent != null) {
                parent.removeView(mViewList.get(position));
            }
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }
    };

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Acts only when the context is an Activity. It records the page and measures the
        // description when page 1 is selected. It then asks the activity to refresh this item so
        // that updateView shows or hides the blur.
        @Override
        public void onPageSelected(int position) {
            AspLog.d("position", position + "");
            if (mContext != null && mContext instanceof Activity) {
                curPage = position;
                if (curPage == 1) {
                    setScorllViewState();
                }
                ((ListBrowserActivity) mContext).notifyDataChanged(MusicPlayListDetailHeadItem.this);
            }
        }
    };

    public int getCurPage() {
        return curPage;
    }

    public void setHeadCoverUrl(String headCoverUrl) {
        if (musicPlayListDetailHeadInfo != null) {
            musicPlayListDetailHeadInfo.logourl = headCoverUrl;
        }
    }

    public String getHeadCoverUrl() {
        return musicPlayListDetailHeadInfo != null ? musicPlayListDetailHeadInfo.logourl : "";
    }

    /**
     * Repaints the row from the current state: the blurred cover depends on curPage, the cover
     * image is loaded only when not already shown, and the avatar, name and description are
     * refreshed when their views exist.
     */
    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        ImageView musicplaylist_iv = (ImageView)convertView.findViewById(R.id.musicplaylist_iv);
        ImageView blurImageView = (ImageView) convertView.findViewById(R.id.blur_image_view);
        if (curPage == 0) {
            blurImageView.setVisibility(View.GONE);
        } else {
            setBlurImageView(musicplaylist_iv, blurImageView);
            blurImageView.setVisibility(View.VISIBLE);
        }
        // The cover's listener refreshes this item, so a view showing the cover already keeps it.
        if (!ViewDrawableLoader.isMyViewBitmap(musicplaylist_iv, musicPlayListDetailHeadInfo.logourl)) {
            Utils.displayNetworkImage(musicplaylist_iv,
                    ivDrawableLoader, R.drawable.img_music_detail_default,
                    musicPlayListDetailHeadInfo.logourl, null);
        }
        // The same owner rule as addUserHeadInfoView: the logged-in user's own menu shows the
        // token's avatar and name.
        String url = musicPlayListDetailHeadInfo.userlogo;
        String displayname = musicPlayListDetailHeadInfo.nickname;
        if (musicPlayListDetailHeadInfo.ismine && MiguApplication.getTokenInfo(mContext).isLogged()) {
            url = MiguApplication.getTokenInfo(mContext).logourl;
            displayname = MiguApplication.getTokenInfo(mContext).nickname;
        }

        if (musicplaylist_head_iv != null) {
            Utils.displayNetworkImage(musicplaylist_head_iv,
                    roundDrawableLoader, R.drawable.musicplaylist_default_head,
                    url, null);
        }
        if (musicplaylist_user_name_tv != null) {
            musicplaylist_user_name_tv.setText(displayname);
        }

        if (musicplaylist_des_tv != null) {
            if (TextUtils.isEmpty(musicPlayListDetailHeadInfo.description)) {
                musicplaylist_des_tv.setText(mContext.getString(R.string.songmenu_no_des_tv));
            } else {
                musicplaylist_des_tv.setText(musicPlayListDetailHeadInfo.description);
                // The full text is set first so autoSplitText has something to work on. Its result
                // replaces the text only when it is non-empty.
                String splitStr = Utils.autoSplitText(musicplaylist_des_tv);
                if (!TextUtils.isEmpty(splitStr)) {
                    musicplaylist_des_tv.setText(splitStr);
                }
            }
        }
    }

    /**
     * Snapshots the cover ImageView into a bitmap and blurs it into blurImageView with radius 25.
     * Nothing happens when either view is null or the snapshot fails.
     */
    private void setBlurImageView(ImageView musicplaylist_iv, ImageView blurImageView) {
        if (musicplaylist_iv != null && blurImageView != null) {
            musicplaylist_iv.setDrawingCacheEnabled(true);
            // The old cache is dropped before rebuilding, so the snapshot shows the current cover,
            // not one captured earlier.
            musicplaylist_iv.destroyDrawingCache();
            musicplaylist_iv.buildDrawingCache();
            Bitmap src = musicplaylist_iv.getDrawingCache();
            if (src != null) {
                setImageBlur(blurImageView, src, 25);
            }
        }
    }

    /**
     * Blurs on a worker thread from ThreadUtil and sets the result on the UI thread. Views may be
     * changed only from the UI thread.
     */
    private void setImageBlur(final ImageView imageView, final Bitmap bitmap, final int radius) {
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                if (mContext != null && (mContext instanceof Activity) && imageView != null) {
                    // The blur runs only for an Activity context, which is needed both for
                    // getApplicationContext and for runOnUiThread.
                    Bitmap blurredBitmap = Blur.fastblur(((Activity) mContext).getApplicationContext(), bitmap, radius);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(blurredBitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Listener for the cover loader. Both prepare and change events ask the activity to refresh
     * this item, so updateView runs again once the image arrives.
     */
    BaseViewDrawableLoader.ViewDrawableListener mvDrawableListener = new BaseViewDrawableLoader.ViewDrawableListener() {
        @Override
        public Drawable onViewDrawablePrepare(
                View mView, final Drawable drawable) {
            ((ListBrowserActivity) mContext).notifyDataChanged(MusicPlayListDetailHeadItem.this);
            return drawable;
        }

        @Override
        public void onViewDrawableChanged(View view,
                                          final Drawable drawable, boolean isNewLoad) {
            //设置异步加载狗出来的图片
            ((ListBrowserActivity) mContext).notifyDataChanged(MusicPlayListDetailHeadItem.this);
        }

        @Override
        public String getReferenceTag(String key) {
            return null;
        }
    };

    /**
     * Replaces the held menu data with a copy when the given menu has the same contentid, ignoring
     * case, and returns true. It returns false for null input or a different menu.
     */
    @Override
    public boolean handleSongMenuDataMatch(SongMenuData songMenuData) {
        boolean isHandle = false;
        if (songMenuData != null && musicPlayListDetailHeadInfo != null
                && songMenuData.contentid.equalsIgnoreCase(musicPlayListDetailHeadInfo.contentid)) {
            musicPlayListDetailHeadInfo = SongMenuData.copySongMenuData(songMenuData);
            isHandle = true;
        }
        return isHandle;
    }

    /**
     * Applies the author lookup on the UI thread. It copies only a non-empty head image URL or
     * nickname into the menu data, and asks for a refresh only if at least one changed.
     */
    @Override
    public void onGetSuccess(final UserInfoHelper.UserInfo userInfo) {
        if (mContext == null || !(mContext instanceof ListBrowserActivity)) {
            return;
        }
        ((ListBrowserActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean needNotify = false;
                // Unregistering first makes the listener one-shot for this item.
                UserInfoHelper.getInstance(mContext).removeOnGetUserInfoListener(MusicPlayListDetailHeadItem.this);
                if (userInfo != null) {
                    if (!TextUtils.isEmpty(userInfo.headimageurl)) {
                        needNotify = true;
                        musicPlayListDetailHeadInfo.userlogo = userInfo.headimageurl;
                    }
                    if (!TextUtils.isEmpty(userInfo.nickname)) {
                        needNotify = true;
                        musicPlayListDetailHeadInfo.nickname = userInfo.nickname;
                    }
                    if (needNotify) {
                        ((ListBrowserActivity) mContext).notifyDataChanged(MusicPlayListDetailHeadItem.this);
                    }
                }
            }
        });
    }

    /**
     * A failed lookup also unregisters, so the helper stops calling back into this item.
     */
    @Override
    public void onGetFailure() {
        UserInfoHelper.getInstance(mContext).removeOnGetUserInfoListener(this);
    }

    /**
     * Runs once after the description's first layout, then replaces its text with autoSplitText's
     * result when that is non-empty.
     */
    private class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // The listener removes itself before calling setText, because the new text triggers
            // another layout that would otherwise call it again.
            musicplaylist_des_tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            String splitStr = Utils.autoSplitText(musicplaylist_des_tv);
            if (!TextUtils.isEmpty(splitStr)) {
                musicplaylist_des_tv.setText(splitStr);
            }
        }
    }

}
