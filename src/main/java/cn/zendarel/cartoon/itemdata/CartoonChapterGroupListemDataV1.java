/*
 * Builds the chapter section of a comic detail list: it requests the chapter list for one content
 * id, merges local download records and the last-played chapter into it, and shows it as swipeable
 * grid pages of 15 chapters with a strip of range tabs above. Loading runs through
 * ComicChaptersLoader. onLoadCompleted fills mChapters, splits the chapters into pages and asks
 * the hosting ListBrowserActivity to redraw, which calls getView and then updateView. The lists
 * mViewList, mListMap and mArraylistAbstractListItemBaseAdapter are indexed by page and must stay
 * the same length. Watch and download actions go through OrderVerifier, and a successful play
 * order launches the play screen.
 */
package cn.zendarel.cartoon.itemdata;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.cartoon.datafactory.CartoonDetailDataFactory;
import cn.zendarel.cartoon.datamodule.CancelableLoader;
import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.comic.ComicActivity;
import cn.zendarel.comic.ComicChaptersLoader;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.comic.datamodule.PlayData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.widget.NoScrollGridView;

import com.android.xml.stream.XMLObjectReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.cartoon.db.CartoonDB;
import elmero.download.DownloadDelegate;
import elmero.download.OrderUrl;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.PopupWindowParentView;
import elmero.util.AspLog;
import elmero.util.ThreadUtil;
import elmero.util.Utils;
import elmero.video.db.VideoCharpter;

/**
 * One list row that owns the whole chapter picker; it also acts as the ChapterManager that each
 * per-chapter item calls back into.
 */
public class CartoonChapterGroupListemDataV1 extends AbstractListItemData implements ComicChaptersLoader.ChapterLoadEventListener, View.OnClickListener, CancelableLoader, CartoonChapterListItemDataV2.ChapterManager {
    String TAG = CartoonChapterGroupListemDataV1.class.getSimpleName();

    Activity mCallerActivity;
    ComicChapters mChapters;
    CartoonDetail mCartoonDetail;
    ChapterData mHistoryChapterData;
    ViewDrawableLoader mImageLoader;
    ComicChaptersLoader mChaptersLoader;
    private String[] mDownloadUrls;
    private String mLoadFailReason;

    ProgressBar loadingView;
    Button cartoondetail_cache;
    TextView cartoondetail_anthology;
    PopupWindowParentView mChapterPageView;
    PopupWindow mChapterPopupWindow;

    /**
     * Page size for the grid pages, for the page search in HandleChapterData and for the range
     * checked by isAllSelected.
     */
    private static int MAX_CHAPTERS_PER_PAGE = 15;

    private ChapterData mChapterdata = null;
    /**
     * One range label per page, built in HandleLoadComplete; for example "1-15", "16-30" and
     * "31-32" for 32 chapters.
     */
    private String[] strChapters;

    private ViewPager mViewPagerCartoonChapter;
    /**
     * Page adapters, one per entry of mListMap at the same index; instantiateItem binds entry i to
     * grid view i.
     */
    private ArrayList<AbstractListItemBaseAdapter> mArraylistAbstractListItemBaseAdapter = new ArrayList<AbstractListItemBaseAdapter>();
    private ArrayList<View> mViewList = new ArrayList<View>();
    /**
     * Chapter items split into chunks of at most MAX_CHAPTERS_PER_PAGE, in server order.
     */
    private ArrayList<List<AbstractListItemData>> mListMap = new ArrayList<List<AbstractListItemData>>();
    MyPagerAdapter mPagerAdapter;
    private LinearLayout mLinearLayoutChapters;
    private HorizontalScrollView mHorizontalChapters;
    /**
     * Page that holds the detail's current chapter, set by HandleChapterData and used both to
     * highlight a tab and to select the pager page.
     */
    private int mLastSeenPage = 0;

    /**
     * Set by getView so that the following updateView attaches a new adapter to the newly inflated
     * ViewPager instead of refreshing the old one.
     */
    private boolean mDoGetView = false;

    CartoonDetailDataFactory cartoonTabCreateFactory;

    /**
     * Loading starts here, so the loader callback can arrive before getView has ever run;
     * updateView covers both orders.
     */
    public CartoonChapterGroupListemDataV1(Activity callerActivity, CartoonDetail cartoonDetail, ViewDrawableLoader imageLoader, CartoonDetailDataFactory mCartoonDetailDataFactory) {
        mCallerActivity = callerActivity;
        mCartoonDetail = cartoonDetail;
        mImageLoader = imageLoader;
        mLoadFailReason = null;
        mHistoryChapterData = null;
        cartoonTabCreateFactory = mCartoonDetailDataFactory;
        startLoadChapters();
    }


    /**
     * The row itself takes no list clicks; clicks are handled by the tabs, the grid items and the
     * retry text.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void cancelLoading() {
        if (mChaptersLoader != null) {
            mChaptersLoader.cancel();
        }
    }

    /**
     * The request carries a fixed request id and the detail's content id. A new loader is made
     * only when none is held; onLoadCompleted clears the field, so a retry after a finished load
     * builds a fresh one.
     */
    private void startLoadChapters() {
        String uri = UriBuilder.buildPPSUri(mCallerActivity, new BasicNameValuePair[]{new BasicNameValuePair("requestid", "cartoontoc_v1"), new BasicNameValuePair("contentid", mCartoonDetail.contentid + "")}).toString();
        if (mChaptersLoader == null) {
            mChaptersLoader = new ComicChaptersLoader(mCallerActivity, this);
        }
        mChaptersLoader.startLoader(uri);
    }

    /**
     * Order matters here: the history lookup and updateChapterStatus run before paging, so the
     * page items wrap chapters that already carry download state and content id. A null array
     * leaves mChapters.items null, and the failure reason then defaults to "fail" so updateView
     * shows the retry text instead of the spinner.
     */
    @Override
    public void onLoadCompleted(ChapterData[] chapterDatas, String failReason, int statusCode) {
        mHistoryChapterData = getHistoryChapter(chapterDatas, mCartoonDetail.contentid);
        mChapters = new ComicChapters();
        mChapters.items = chapterDatas;
        updateChapterStatus(chapterDatas);
        // Dropping the reference makes cancelLoading a no-op after completion and lets
        // startLoadChapters create a new loader.
        mChaptersLoader = null;
        HandleLoadComplete(chapterDatas);
        if (mChapters.items != null) {
            //将所有章节数据传递过去
            cartoonTabCreateFactory.setPluginPlayListData(chapterDatas);
        } else {
            mLoadFailReason = failReason;
            if (mLoadFailReason == null) {
                mLoadFailReason = "fail";
            }
        }
        notifyDataChange();
    }

    /**
     * Page count is the ceiling of chapters over page size; for 32 chapters 32 % 15 = 2, so 32 /
     * 15 + 1 = 3 pages. An empty or null array leaves all page state untouched.
     */
    private void HandleLoadComplete(ChapterData[] chapterDatas) {
        if (chapterDatas != null && chapterDatas.length > 0) {
            int nPageCounts = 0;
            if (chapterDatas.length % MAX_CHAPTERS_PER_PAGE == 0) {
                nPageCounts = chapterDatas.length / MAX_CHAPTERS_PER_PAGE;
            } else {
                nPageCounts = chapterDatas.length / MAX_CHAPTERS_PER_PAGE + 1;
            }
            strChapters = new String[nPageCounts];
            // Old grid views are cleared and the adapter notified so the pager drops stale pages
            // before new ones are added.
            if (mViewList.size() > 0) {
                mViewList.clear();
            }
            if (mPagerAdapter != null) {
                mPagerAdapter.notifyDataSetChanged();
            }
            if (mListMap.size() > 0) {
                mListMap.clear();
            }

            for (int i = 0; i < nPageCounts; i++) {
                // Grid views are created through runOnUiThread, which runs at once on the UI
                // thread and otherwise posts; when posted, mViewList fills only after this method
                // returns.
                mCallerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NoScrollGridView mGridView = new NoScrollGridView(mCallerActivity);
                        mViewList.add(mGridView);
                        if (mPagerAdapter != null) {
                            mPagerAdapter.notifyDataSetChanged();
                        }
                    }
                });

                int nstrPageStart = i * MAX_CHAPTERS_PER_PAGE + 1;
                // End of the range is capped at the chapter count; for page index 2 of 32
                // chapters, start is 31 and end is min(45, 32) = 32.
                int nstrPageEnd = (i + 1) * MAX_CHAPTERS_PER_PAGE > chapterDatas.length ? chapterDatas.length : (i + 1) * MAX_CHAPTERS_PER_PAGE;

                StringBuffer pageRange = new StringBuffer();
                pageRange.append(nstrPageStart).append("-").append(nstrPageEnd);
                strChapters[i] = pageRange.toString();
            }

            List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
            int nCounts = 0;
            // Each full chunk is stored as a clone because datalist is cleared and reused for the
            // next chunk; the final partial chunk is stored as is since nothing reuses it
            // afterwards.
            for (ChapterData item : chapterDatas) {
                CartoonChapterListItemDataV2 itemdataby = new CartoonChapterListItemDataV2(mCallerActivity, mChapters, item, this);
                datalist.add(itemdataby);
                nCounts++;
                if (nCounts >= MAX_CHAPTERS_PER_PAGE) {
                    mListMap.add((ArrayList<AbstractListItemData>) ((ArrayList<AbstractListItemData>) datalist).clone());
                    datalist.clear();
                    nCounts = 0;
                }
            }

            if (datalist.size() != 0) {
                mListMap.add(datalist);
            }

            if (mArraylistAbstractListItemBaseAdapter.size() > 0) {
                mArraylistAbstractListItemBaseAdapter.clear();
            }
            // One adapter per chunk, built in the same order so adapter i matches grid view i and
            // label i.
            for (int i = 0; i < mListMap.size(); i++) {
                AbstractListItemBaseAdapter AdapterItems = new AbstractListItemBaseAdapter(mListMap.get(i));
                mArraylistAbstractListItemBaseAdapter.add(AdapterItems);
            }
        }
    }

    /**
     * Finds the page holding the chapter whose orderurl equals the detail's orderurl, ignoring
     * case, and returns at the first match. For a match at index 20, the counter wraps after 15
     * items, so the page is 1. With no match and a detail orderurl that lacks "charpterid", the
     * detail is pointed at the first chapter.
     */
    private void HandleChapterData(ChapterData[] chapterDatas) {
        if (chapterDatas != null && chapterDatas.length > 0) {
            mLastSeenPage = 0;
            int nSearchPages = 0;
            int nSearchCounts = 0;

            for (ChapterData item : chapterDatas) {
                if (!TextUtils.isEmpty(mCartoonDetail.orderurl) && mCartoonDetail.orderurl.equalsIgnoreCase(item.orderurl)) {
                    mLastSeenPage = nSearchPages;
                    return;
                }

                nSearchCounts++;
                if (nSearchCounts >= MAX_CHAPTERS_PER_PAGE) {
                    nSearchPages++;
                    nSearchCounts = 0;
                }
            }
            if (mCartoonDetail != null && !TextUtils.isEmpty(mCartoonDetail.orderurl) && mCartoonDetail.orderurl.contains("charpterid") == false) {
                mCartoonDetail.orderurl = chapterDatas[0].orderurl;
            }
        }
    }

    /**
     * Reads the last played chapter id for this content from CartoonDB and returns the first
     * chapter with the same charpterid. Returns null for a null array, an empty id or no match.
     */
    private ChapterData getHistoryChapter(ChapterData[] chapterDatas, String contentid) {
        ChapterData result = null;
        if (chapterDatas != null) {
            CartoonDB dbtool = CartoonDB.getInstance(mCallerActivity);
            String charpterid = dbtool.getLastPlayChapter(contentid);
            if (!Utils.isEmpty(charpterid)) {
                for (ChapterData chapters : chapterDatas) {
                    if (chapters != null && charpterid.equals(chapters.charpterid)) {
                        result = chapters;
                        break;
                    }
                }
            }

        }
        return result;
    }

    /**
     * Collects every chapter's orderurl, stamps each chapter with the detail's content id, then
     * asks the download DB for records with those order urls. Each record is matched to a chapter
     * by parsed OrderUrl equality, and the record's path, url, state and progress are copied onto
     * that chapter.
     */
    private void updateChapterStatus(ChapterData[] chapterDatas) {
        if (chapterDatas != null) {
            mDownloadUrls = new String[chapterDatas.length];
            for (int i = 0; i < chapterDatas.length; i++) {
                mDownloadUrls[i] = chapterDatas[i].orderurl;
                chapterDatas[i].contentid = mCartoonDetail.contentid;
            }
            ContentValues[] downloadDataSet = DownloadDBTool.queryByOrderUrl(mCallerActivity,
                    mDownloadUrls);
            if (downloadDataSet != null) {
                for (ContentValues downloadData : downloadDataSet) {

                    String orderUrlString = downloadData.getAsString("order_url");
                    if (orderUrlString == null) {
                        // Records without an order url cannot be matched to a chapter and are
                        // skipped.
                        continue;
                    }
                    OrderUrl orderUrl = OrderUrl.parseFrom(orderUrlString);
                    ChapterData item = null;
                    // Linear scan per record, so the work grows with records times chapters, each
                    // step parsing an OrderUrl.
                    for (ChapterData chapter : chapterDatas) {
                        OrderUrl orderUrlForChapter = OrderUrl.parseFrom(chapter.orderurl);
                        if (orderUrl.equals(orderUrlForChapter)) {
                            item = chapter;
                            break;
                        }
                    }


                    if (item != null) {
                        String localFilePath = downloadData.getAsString("localfile");
                        String downUrl = downloadData.getAsString("url");
                        int downloadStatus = downloadData.getAsInteger("state");
                        long fileLength = downloadData.getAsLong("filelength");
                        long mDownloadSize = 0;
                        AspLog.i(TAG, "queryByDownloadUrl:state=" + downloadStatus + "filesize=," + fileLength + ",downloadtag=" + localFilePath + ",downurl=" + downUrl);
                        OrderUrl itemOrderUrl = OrderUrl.parseFrom(item.orderurl);
                        if (itemOrderUrl != null && itemOrderUrl.equals(OrderUrl.parseFrom(orderUrlString))) {
                            // downloadtag and downurl are filled only when empty here, but
                            // downloadtag is then overwritten with the record's path further down.
                            if (Utils.isEmpty(item.downloadtag)) {
                                item.downloadtag = localFilePath;
                            }
                            if (Utils.isEmpty(item.downurl)) {
                                item.downurl = downUrl;
                            }
                            File itemFile = null;
                            if (localFilePath != null) {
                                itemFile = new File(localFilePath);
                            }
                            // state 4: finished; a finished download whose file is gone is reset to state 0
                            if (downloadStatus == DownloadField.END && itemFile != null) {

                                if (itemFile.exists()) {
                                } else {
                                    downloadStatus = 0;
                                }
                            } else {
                                // For a record that is not finished, progress comes from the size
                                // of the file on disk, not from the DB.
                                if (itemFile != null && itemFile.exists()) {
                                    mDownloadSize = itemFile.length();
                                }
                            }
                            // Any chapter with a matching download record is marked as
                            // downloading, whatever its state.
                            item.downloading = true;
                            if (fileLength > 0) {
                                // The multiply happens on the long before the divide, so precision
                                // holds; 3000 of 12000 bytes gives 25. A zero or negative length
                                // yields 0 instead of dividing by zero.
                                item.percent = (int) (mDownloadSize * 100 / fileLength);
                            } else {
                                item.percent = 0;
                            }
                            item.downloadtag = localFilePath;
                            item.downloadstate = downloadStatus;
                        }

                    }
                }
            }
        }
    }

    /**
     * Each call inflates a fresh layout and rebinds the view fields to it, so any earlier
     * ViewPager and tab strip are abandoned.
     */
    @Override
    public View getView(int position, ViewGroup parent) {
        mDoGetView = true;
        View root = mCallerActivity.getLayoutInflater().inflate(R.layout.migu_detail_chapter_layout, null);
        mHorizontalChapters = (HorizontalScrollView) root.findViewById(R.id.scrollviewSelection);
        mLinearLayoutChapters = (LinearLayout) root.findViewById(R.id.linearlayoutSelection);
        mViewPagerCartoonChapter = (ViewPager) root.findViewById(R.id.viewpagerChapterSelection);
        mViewPagerCartoonChapter.setOnPageChangeListener(mOnPageChangeListener);

        updateView(root, position, parent);
        return root;
    }

    /**
     * Shows one of three states: chapters loaded, still loading (no failure reason) or failed
     * (clickable retry text).
     */
    @Override
    public void updateView(View root, int position, ViewGroup parent) {
        TextView chapterTitle = (TextView) root.findViewById(R.id.new_chapter_text);
        ViewGroup chapterContainer = (ViewGroup) root.findViewById(R.id.viewgroupChapterContainer);
        chapterContainer.setVisibility(View.VISIBLE);
        loadingView = (ProgressBar) root.findViewById(R.id.loadingbar);
        TextView emptyView = (TextView) root.findViewById(R.id.chapter_nodata);
        root.findViewById(R.id.item_title_layout);
        if (chapterTitle != null) {
            chapterTitle.setText("");
            if (mCartoonDetail != null) {
                // A finished series shows its total count with the complete suffix; otherwise the
                // title shows the latest updated chapter name, and it is left empty when neither
                // applies.
                if (mCartoonDetail.finished) {
                    chapterTitle.setText(mCartoonDetail.totalcount + "话全");
                } else if (mCartoonDetail.lastupdate != null && !TextUtils.isEmpty(mCartoonDetail.lastupdate.charptername)) {
                    chapterTitle.setText("更新至" + mCartoonDetail.lastupdate.charptername);
                }
            }

        }

        if (mChapters != null && mChapters.items != null) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (chapterContainer != null) {
                chapterContainer.setVisibility(View.VISIBLE);
                if (mChapters != null && mChapters.items != null) {

                    // Runs before the tabs are built so that mLastSeenPage is ready for the tab
                    // highlight and the page selection below.
                    HandleChapterData(mChapters.items);

                    if (strChapters != null && strChapters.length > 0) {
                        UpdateSeriesView();
                        GoToSeriesTab(mLastSeenPage);
                    }

                    if (mViewList.size() > 0) {
                        // A ViewPager that getView has just created gets a new adapter over
                        // mViewList; a later redraw of the same view only refreshes the existing
                        // pages.
                        if (mPagerAdapter != null && !mDoGetView) {
                            NotifyPageDataChange();
                        } else {
                            mPagerAdapter = new MyPagerAdapter(mViewList);
                            mViewPagerCartoonChapter.setAdapter(mPagerAdapter);
                        }
                        mDoGetView = false;
                    }
                    mViewPagerCartoonChapter.setCurrentItem(mLastSeenPage);
                }
            }
        } else {
            chapterContainer.setVisibility(View.GONE);
            if (mLoadFailReason == null) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                mLoadFailReason = null;
            } else {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                // Keeping a non-null reason makes later redraws stay in the failed state until a
                // retry through onClick.
                mLoadFailReason = "fail";
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.cartoondetail_loadingfail);
                    // Tapping the failure text lands in onClick's chapter_nodata case, which
                    // restarts the load.
                    emptyView.setOnClickListener(this);
                }
            }
        }

    }

    /**
     * Refreshes the pager and then each child page's grid adapter; every pager child is cast to
     * GridView.
     */
    private void NotifyPageDataChange() {
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
            for (int i = 0; i < mViewPagerCartoonChapter.getChildCount(); i++) {
                GridView mGridView = (GridView) mViewPagerCartoonChapter.getChildAt(i);
                if (mGridView.getAdapter() != null) {
                    ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
                    ((BaseAdapter) mGridView.getAdapter()).notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Rebuilds the range tabs only in portrait; in landscape the strip keeps whatever it already
     * holds. Tab width is the screen width minus seven 5dp gaps, divided by six, so about six tabs
     * fit; at 1080px with 5dp as 15px, (1080 - 105) / 6 = 162px.
     */
    private void UpdateSeriesView() {
        if (mLinearLayoutChapters != null) {
            Configuration mConfiguration = mCallerActivity.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                mLinearLayoutChapters.removeAllViews();
                DisplayMetrics dm = mCallerActivity.getResources().getDisplayMetrics();
                int nSinglePageWidth = dm.widthPixels - (cn.zendarel.miguhui.util.Utils.dip2px(mCallerActivity, 5.0f) * 7);
                int nSinglePageKey = nSinglePageWidth / 6;
                for (int i = 0; i < strChapters.length; i++) {
                    TextView text = new TextView(mCallerActivity);
                    text.setText(strChapters[i]);
                    text.setTextSize(13.0f);
                    text.setGravity(Gravity.CENTER);
                    // Final copy so each tab's listener jumps to its own page.
                    final int nPageIndex = i;
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mViewPagerCartoonChapter != null) {
                                mViewPagerCartoonChapter.setCurrentItem(nPageIndex, true);
                            }
                        }
                    });

                    LinearLayout.LayoutParams txtp = new LinearLayout.LayoutParams(nSinglePageKey, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                    txtp.leftMargin = cn.zendarel.miguhui.util.Utils.dip2px(mCallerActivity, 5.0f);
                    mLinearLayoutChapters.addView(text, txtp);
                }
            }
        }
    }

    /**
     * Swiping the pager re-highlights the matching range tab.
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            GoToSeriesTab(position);
        }
    };

    /**
     * Colors the selected tab differently from the rest, then scrolls the strip after layout, when
     * measured widths are known. Past index 4, it scrolls by (position - 4) tab widths plus a
     * margin; position 7 with 162px tabs and 15px margins scrolls 3 * 177 = 531px.
     */
    private void GoToSeriesTab(final int nPosition) {
        if (mLinearLayoutChapters != null) {
            for (int i = 0; i < mLinearLayoutChapters.getChildCount(); i++) {
                TextView mTv = (TextView) mLinearLayoutChapters.getChildAt(i);
                if (i != nPosition) {
                    mTv.setTextColor(0xff666666);
                } else {
                    mTv.setTextColor(0xfffa4b8e);
                }
            }

            mLinearLayoutChapters.post(new Runnable() {
                @Override
                public void run() {
                    if (nPosition > 4 && mLinearLayoutChapters.getChildCount() > 0) {
                        int n = mLinearLayoutChapters.getChildAt(0).getMeasuredWidth() + cn.zendarel.miguhui.util.Utils.dip2px(mCallerActivity, 5.0f);
                        mHorizontalChapters.scrollTo(n * (nPosition - 4), 0);
                    } else {
                        mHorizontalChapters.scrollTo(0, 0);
                    }
                }
            });
        }
        mViewPagerCartoonChapter.clearFocus();
    }


    /**
     * Five columns make a full 15-chapter page three rows.
     */
    private void setGridViewProperty(NoScrollGridView gridview, AbstractListItemBaseAdapter adapter) {
        int nColumn = 5;
        gridview.setNumColumns(nColumn);
        gridview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridview.setClipToPadding(true);
        gridview.setPadding(0, 1, 0, 1);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setAdapter(adapter);
    }


    /**
     * The host activity must be a ListBrowserActivity, since the cast has no check.
     */
    public void notifyDataChange() {
        ((ListBrowserActivity) mCallerActivity).notifyDataChanged(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_title_layout: {
                loadMoreChapters();
                break;
            }
            case R.id.chapter_nodata: {
                // Shows the spinner and hides the failure text before reloading, so the row looks
                // busy until onLoadCompleted redraws it.
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                v.setVisibility(View.GONE);
                startLoadChapters();
            }
            default:
                break;
        }
    }

    /**
     * Asks the host's data factory to show the chapter result UI, only when that factory is a
     * CartoonDetailDataFactory.
     */
    private void loadMoreChapters() {
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AbstractListDataFactory factory = ((ListBrowserActivity) mCallerActivity).getListDataFactory();
                if (factory instanceof CartoonDetailDataFactory) {
                    ((CartoonDetailDataFactory) factory).loadChapterResultUI(true);
                }
            }
        });
    }

    /**
     * Gathers chapters that are selected and not already downloading. The name comes from parsing
     * each chapter's xmldata into PlayData, and the item type is chosen by the detail's type.
     * Returns null when no chapters are loaded, and an empty list when none are selected.
     */
    private List<Item> getSelectedItem() {
        List<Item> items = null;
        if (mChapters != null && mChapters.items != null) {
            items = new ArrayList<Item>();
            for (ChapterData partCartoon : mChapters.items) {
                if (partCartoon.isselect && !partCartoon.downloading) {
                    Item item = new Item();
                    item.orderurl = partCartoon.orderurl;
                    PlayData downloadData = new PlayData();
                    XMLObjectReader xmlObjectReader = new XMLObjectReader(partCartoon.xmldata);
                    xmlObjectReader.readObject(downloadData);
                    item.name = downloadData.item.name;
                    item.contentid = partCartoon.contentid;
                    item.iconurl = mCartoonDetail.logourl;
                    if (mCartoonDetail.type == 1) {
                        item.type = 8;
                    } else {
                        item.type = 7;
                    }
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Only the first MAX_CHAPTERS_PER_PAGE chapters are checked; with 32 chapters and the first 15
     * selected, this returns true. It returns false when there are no chapters.
     */
    boolean isAllSelected() {
        boolean selectAll = false;
        if (mChapters != null && mChapters.items != null && mChapters.items.length > 0) {
            selectAll = true;
            for (int i = 0; i < mChapters.items.length && i < MAX_CHAPTERS_PER_PAGE; i++) {
                if (!mChapters.items[i].isselect) {
                    selectAll = false;
                }
            }
        }
        return selectAll;
    }


    @Override
    public boolean isWatchMode() {
        return true;
    }

    void closePopupWindow() {
        if (mChapterPopupWindow != null && mChapterPopupWindow.isShowing()) {
            mChapterPopupWindow.dismiss();
        }
    }

    /**
     * On a successful play order with a resource url, builds a play bundle from all chapters and
     * mChapterdata, then launches the play screen. It relies on watchItNow having set mChapterdata
     * before the verification starts. Order failures are ignored.
     */
    OrderResultHandler orderResultHandler = new OrderResultHandler() {
        @Override
        public void onOrderSuccess(Bundle bundle) {
            OrderResult result = IntentUtil.getOrderResult(bundle, true);
            if (result != null && !TextUtils.isEmpty(result.resurl)) {
                Bundle mBundle = ComicActivity.getCartoonBundle(mChapters, mChapterdata, null, result.resurl);
                LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
                IntentUtil.setUniComponentInfo(mBundle, getUniComponentInfo());
                launchUtil.launchBrowser("", "miguhui://cartoon_play", mBundle, true);
            }
        }

        @Override
        public void onOrderFail(Bundle bundle) {
        }
    };

    /**
     * Plays the history chapter when there is one, otherwise the first chapter.
     */
    public void watchItNow() {
        if (mHistoryChapterData != null) {
            mChapterdata = mHistoryChapterData;
            String xmldata = mChapterdata.xmldata;
        } else if (mChapters != null && mChapters.items != null && mChapters.items.length > 0) {
            mChapterdata = mChapters.items[0];
            if (mChapterdata.xmldata != null) {
                String xmldata = mChapterdata.xmldata;
                final String PostfixChapterid = "</chapterId>";
                final String PreFixChapterid = "<chapterId>";
                int nPostfixChapterid = xmldata.indexOf(PostfixChapterid);
                int nPreFixChapterid = xmldata.indexOf(PreFixChapterid);
                if (nPostfixChapterid != -1 && nPreFixChapterid != -1 && nPostfixChapterid >= nPreFixChapterid) {
                    xmldata = xmldata.substring(0, nPreFixChapterid + PreFixChapterid.length()) + xmldata.substring(nPostfixChapterid, xmldata.length());
                }

                final String PostfixChapter = "</chapter>";
                final String PreFixChapter = "<chapter>";
                int nPostfixChapter = xmldata.indexOf(PostfixChapter);
                int nPreFixChapter = xmldata.indexOf(PreFixChapter);
                if (nPostfixChapter != -1 && nPreFixChapter != -1 && nPostfixChapter >= nPreFixChapter) {
                    xmldata = xmldata.substring(0, nPreFixChapter + PreFixChapter.length()) + xmldata.substring(nPostfixChapter, xmldata.length());
                }
            } else {
                // A first chapter without xmldata stops here with a fetch-failed toast.
                ToastUtil.showCommonToast(mCallerActivity, "获取信息失败，请稍后重试！", Toast.LENGTH_SHORT);
                return;
            }
        }

        // Reached with no chapter when nothing has loaded yet; the toast asks the user to retry
        // later.
        if (mChapterdata == null) {
            ToastUtil.showCommonToast(mCallerActivity, "目录加载中，请稍后重试！", Toast.LENGTH_SHORT);
        } else {
            final String xml = mChapterdata.xmldata;
            // The play record is written on a worker thread, then history is reloaded on the UI
            // thread; the order check below starts without waiting for it.
            ThreadUtil.queueWork(new Runnable() {
                @Override
                public void run() {
                    addPlayCartoon(xml);
                    mCallerActivity.runOnUiThread(new Runnable() {// 更新界面的任务放UI线程
                        @Override
                        public void run() {
                            updateHistory();
                        }
                    });
                }
            });
            OrderVerifier verifier = new OrderVerifier(mCallerActivity);
            Item item = new Item();
            item.orderurl = mChapterdata.orderurl;
            verifier.ensureOrder4Playing(0, item, orderResultHandler, getUniComponentInfo());
        }
    }

    /**
     * Does nothing when chapters are not loaded; an empty selection still sends an empty array to
     * the verifier.
     */
    public void downloadItNow() {
        List<Item> partCartoons = getSelectedItem();
        if (partCartoons == null) {
            return;
        }
        Item[] partitems = partCartoons.toArray(new Item[partCartoons.size()]);
        OrderVerifier verifier = new OrderVerifier(mCallerActivity);
        verifier.ensureOrder4Downloading(0, partitems, null);
    }

    /**
     * Equality with the chapter read from history by getHistoryChapter; false before any history
     * is found.
     */
    public boolean isHistorical(ChapterData chap) {
        return mHistoryChapterData == null ? false : mHistoryChapterData.equals(chap);
    }

    /**
     * Re-reads the last played chapter from CartoonDB and redraws, so the history mark follows a
     * new play.
     */
    public void updateHistory() {
        if (mChapters != null && mChapters.items != null && mCartoonDetail != null) {
            mHistoryChapterData = getHistoryChapter(mChapters.items, mCartoonDetail.contentid);
            notifyDataChange();
        }
    }


    /**
     * Copies the chapter's fields one by one into a VideoCharpter and starts playback through the
     * factory's controller with the series logo. Chapters without xmldata are ignored.
     */
    public void openChapter(ChapterData chapterOncreate, String pluginName) {
        if (chapterOncreate != null && chapterOncreate.xmldata != null && isWatchMode()) {
            if (cartoonTabCreateFactory != null) {
                VideoCharpter videoData = new VideoCharpter();
                videoData.charpterid = chapterOncreate.charpterid;
                videoData.contentId = chapterOncreate.contentid;
                videoData.charptername = chapterOncreate.charptername;
                videoData.downloading = chapterOncreate.downloading;
                videoData.downloadState = chapterOncreate.downloadstate;
                videoData.downloadTag = chapterOncreate.downloadtag;
                videoData.downurl = chapterOncreate.downurl;
                videoData.isNew = chapterOncreate.isnew;
                videoData.isSelect = chapterOncreate.isselect;
                videoData.orderurl = chapterOncreate.orderurl;
                videoData.percent = chapterOncreate.percent;
                videoData.pluginName = chapterOncreate.pluginname;
                videoData.resourceType = chapterOncreate.resourcetype;
                videoData.size = chapterOncreate.size;
                videoData.type = chapterOncreate.type;
                videoData.xmlData = chapterOncreate.xmldata;
                cartoonTabCreateFactory.getCartoonController().start(videoData, mCartoonDetail.logourl);
            }
        }
    }


    /**
     * Case-insensitive match of the chapter's order url against the detail's current one; false
     * when either object is null.
     */
    public boolean isCurrentChapter(ChapterData chap) {
        return (chap == null || mCartoonDetail == null) ? false : (chap.orderurl.equalsIgnoreCase(mCartoonDetail.orderurl));
    }


    /**
     * Holds the same list object as mViewList, so grid views added later appear after
     * notifyDataSetChanged.
     */
    class MyPagerAdapter extends PagerAdapter {
        private ArrayList<View> mViews;

        public MyPagerAdapter(ArrayList<View> views) {
            this.mViews = views;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        /**
         * Removes the page's view by position; the view stays in mViewList for reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        /**
         * The default result keeps existing pages in place on notifyDataSetChanged instead of
         * re-creating them.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * A grid view may still be attached to an earlier ViewPager left by a previous getView, so
         * it is detached before being added here. The grid is bound to the adapter at the same
         * index. Any exception, such as an index out of range, is printed and null is returned.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                if (mViews.size() > 0) {
                    ViewGroup vp = (ViewGroup) mViews.get(position).getParent();
                    if (vp != null) {
                        vp.removeView(mViews.get(position));
                    }
                    setGridViewProperty((NoScrollGridView) mViews.get(position), mArraylistAbstractListItemBaseAdapter.get(position));
                    container.addView(mViews.get(position));
                    return mViews.get(position);
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Parses the chapter xml into CartoonXML and writes each non-null item into the played-history
     * table; any parse or database exception is swallowed.
     */
    private void addPlayCartoon(String xmldata) {
        try {
            XMLObjectReader reader = new XMLObjectReader(xmldata);
            DownloadDelegate.CartoonXML result = new DownloadDelegate.CartoonXML();
            reader.readObject(result);
            if (result != null && result.item != null && result.item.length > 0) {
                final CartoonDB mDBTool = CartoonDB.getInstance(mCallerActivity.getApplicationContext());
                for (int i = 0; i < result.item.length; i++) {
                    if (result.item[i] != null) {
                        mDBTool.addPlayedCartoon(result.item[i].contentCode, result.item[i].name, result.item[i].type, result.item[i].chapterId, result.item[i].chapter, result.item[i].pageNum);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
