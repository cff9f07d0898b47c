/*
 * Loads a comic's chapter list from the network, merges each chapter with its saved download
 * record, and shows the chapters in a five-column grid inside one list row. The constructor starts
 * the loader. onLoadCompleted works out the last-played chapter and the download state, then posts
 * to the UI thread to mark the load finished and rebuild the grid adapter. updateView chooses
 * between a progress bar, a retry message and the grid, using hasLoaded and IsLoadSuccess. Several
 * selection helpers work on a page window of at most twelve chapters starting at mChapterOffset.
 * watchItNow, openChapter and downloadItNow turn chapters into Item objects for ordering, playing
 * or downloading.
 */
package cn.zendarel.comic.itemdata;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.cartoon.datamodule.CancelableLoader;
import cn.zendarel.cartoon.itemdata.CartoonChapterListItemDataV2;
import cn.zendarel.comic.ComicActivity;
import cn.zendarel.comic.ComicChaptersLoader;
import cn.zendarel.comic.datafactory.ComicDetailDataFactory;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.comic.datamodule.ComicDB;
import cn.zendarel.comic.datamodule.ComicDetail;
import cn.zendarel.comic.datamodule.PlayData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.xml.stream.XMLObjectReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import elmero.download.DownloadDelegate;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.OrderUrl;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.PopupWindowParentView;
import elmero.util.AspLog;
import elmero.util.ThreadUtil;
import elmero.util.Utils;

/**
 * Acts as the chapter loader's callback, the cancelable owner of that load, and the ChapterManager
 * that each CartoonChapterListItemDataV2 grid cell calls back into.
 */
public class ComicChapterGroupListemData extends AbstractListItemData implements ComicChaptersLoader.ChapterLoadEventListener, View.OnClickListener,
        CancelableLoader, CartoonChapterListItemDataV2.ChapterManager, DownloadProgressStdReceiver.UpdateProgressListener {
    /**
     * Cleared each time updateListAdapter rebuilds the grid adapter.
     */
    public Map<String, String> mChapterMap = new HashMap<String, String>();
    String TAG = ComicChapterGroupListemData.class.getSimpleName();
    /**
     * The chapter whose id matches the last played chapter stored in ComicDB for this content. It
     * is null when no id is stored or no loaded chapter matches. It is recomputed after loading
     * and in updateHistory.
     */
    ChapterData mHistoryChapterData;
    /**
     * Set by openChapter. isCurrentChapter seeds it lazily with the comic's own orderurl when no
     * chapter has been opened yet.
     */
    private ChapterData mLastSeenChapterData;
    Activity mCallerActivity;
    ViewDrawableLoader mImageLoader;
    /**
     * Size of the page window used by getCurPageSelectedNum, isAllSelected, inViewPort and
     * selectAll.
     */
    private static int MAX_CHAPTERS_PER_PAGE = 12;
    /**
     * Index into mChapters.items where the page window begins. Every window method requires 0 <=
     * offset < items.length and does nothing otherwise.
     */
    int mChapterOffset;
    /**
     * The chapter picked by watchItNow. orderResultHandler reads it later, after an order
     * succeeds, to build the reader bundle.
     */
    ChapterData data = null;
    ComicDetail comicDetail;
    ComicChapters mChapters;
    PopupWindowParentView mChapterPageView;
    GridView mGridView;
    View view;
    /**
     * Set to true only on the UI thread when a load completes, whatever its result.
     */
    boolean hasLoaded = false;
    /**
     * True only when the completed load returned at least one chapter.
     */
    boolean IsLoadSuccess = false;
    ViewGroup chapterContainer;
    TextView newChapterText;
    Button cartoondetail_cache;
    /**
     * Non-null while a load is pending. The completion runnable clears it, so startLoadChapters
     * can start a new load for a retry.
     */
    ComicChaptersLoader mChaptersLoader;
    /**
     * Grid adapter built by updateListAdapter. updateView compares it with the grid's current
     * adapter to decide between attaching and refreshing.
     */
    ListAdapter limitChapterListAdapter;
    /**
     * Holds the order url of each loaded chapter, in the same order as the chapters, for the
     * download database lookup.
     */
    private String[] mDownloadUrls;
    ComicDetailDataFactory mComicDetailDataFactory;
    TextView cartoondetail_anthology;

    /**
     * After a successful order with a non-empty resource url, opens the comic plugin with the
     * loaded chapters, the chapter in data and that url. A failed order is ignored.
     */
    OrderResultHandler orderResultHandler = new OrderResultHandler() {

        @Override
        public void onOrderSuccess(Bundle bundle) {
            OrderResult orderResult = IntentUtil.getOrderResult(bundle, true);
            if (orderResult != null && !TextUtils.isEmpty(orderResult.resurl)) {
                Bundle cartoonBundle = ComicActivity.getCartoonBundle(mChapters, data, null, orderResult.resurl);
                LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
                IntentUtil.setUniComponentInfo(cartoonBundle, getUniComponentInfo());
                launchUtil.launchBrowser("", "miguhui://comic_plugin", cartoonBundle, true);
            }
        }

        @Override
        public void onOrderFail(Bundle bundle) {
        }
    };

    /**
     * startLoadChapters needs only mCallerActivity and comicDetail, and both are set before it is
     * called. The factory is stored afterwards.
     */
    public ComicChapterGroupListemData(Activity callerActivity, ComicDetail detail, ViewDrawableLoader imageLoader, ComicDetailDataFactory factory) {
        mCallerActivity = callerActivity;
        comicDetail = detail;
        mImageLoader = imageLoader;
        mHistoryChapterData = null;
        startLoadChapters();
        mComicDetailDataFactory = factory;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void cancelLoading() {
        // Stops a pending chapter load, if there is one. mChaptersLoader stays set here.
        if (mChaptersLoader != null) {
            mChaptersLoader.cancel();
        }
    }

    void startLoadChapters() {
        // Does nothing while a previous load is still pending. This stops the retry button from
        // starting two loaders at once.
        if (mChaptersLoader == null) {
            String url = UriBuilder.buildPPSUri(mCallerActivity, new BasicNameValuePair[] { new BasicNameValuePair("requestid", "cartoontoc_v1"),
                    new BasicNameValuePair("contentid", "" + comicDetail.contentid) }).toString();
            mChaptersLoader = new ComicChaptersLoader(mCallerActivity, this);
            mChaptersLoader.startLoader(url);
        }
    }

    @Override
    public void onLoadCompleted(final ChapterData[] items, String loaderTag, int resultCode) {
        // History and download state are computed on the calling thread before posting.
        // getHistoryChapter and updateChapterStatus both accept a null array.
        mHistoryChapterData = getHistoryChapter(items, comicDetail.contentid);
        // mChapters is replaced even when items is null or empty. That is why every reader also
        // checks mChapters.items for null.
        mChapters = new ComicChapters();
        mChapters.items = items;
        updateChapterStatus(items);
        mCallerActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hasLoaded = true;
                mChaptersLoader = null;
                // A null or empty result counts as a failure, so updateView shows the retry
                // message instead of an empty grid.
                if (items != null && items.length > 0) {
                    IsLoadSuccess = true;
                    mChapters.items = items;
                } else {
                    IsLoadSuccess = false;
                }
                updateChapterList();
            }
        });

    }

    // 遍歷數組，找到對應的對象
    ChapterData getHistoryChapter(ChapterData[] items, String contentId) {
        // Reads the last played chapter id for this content from ComicDB and returns the first
        // item whose charpterid equals it. It returns null when items is null, no id is stored, or
        // nothing matches.
        ChapterData r = null;
        if (items != null) {
            String chapterId = ComicDB.getInstance(mCallerActivity.getApplicationContext()).getLastPlayChapter(contentId);
            if (!Utils.isEmpty(chapterId)) {
                for (ChapterData item : items) {
                    if (item != null && chapterId.equals(item.charpterid)) {
                        return item;
                    }
                }
            }
        }
        return r;
    }

    void updateChapterStatus(ChapterData[] items) {
        // Every element of items must be non-null, because orderurl is read without a check. Each
        // chapter is also stamped with the comic's contentid, which getSelectedItem and
        // addPlayCartoon-related records rely on later.
        if (items != null) {
            mDownloadUrls = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                mDownloadUrls[i] = items[i].orderurl;
                items[i].contentid = comicDetail.contentid;
            }
            // One database query fetches the download rows for all chapter order urls at once.
            // Each returned row is then matched back to its chapter.
            ContentValues[] cvs = DownloadDBTool.queryByOrderUrl(mCallerActivity, mDownloadUrls);
            if (cvs != null) {
                for (ContentValues cv : cvs) {
                    String orderurl = cv.getAsString("order_url");
                    if (orderurl != null) {
                        OrderUrl order = OrderUrl.parseFrom(orderurl);
                        ChapterData cd = null;
                        for (ChapterData item : items) {
                            // Chapters are matched by comparing parsed OrderUrl objects rather
                            // than raw strings.
                            if (order.equals(OrderUrl.parseFrom(item.orderurl))) {
                                cd = item;
                                break;
                            }
                        }

                        if (cd != null) {
                            String downloadtag = cv.getAsString("localfile");
                            String downloadurl = cv.getAsString("url");
                            // state and filelength are unboxed directly, so every returned row
                            // must contain both columns.
                            int state = cv.getAsInteger("state");
                            long currentLength = 0;
                            long totalLength = cv.getAsLong("filelength");
                            AspLog.i(TAG, "queryByDownloadUrl:state=" + state + "filesize=," + totalLength + ",downloadtag=" + downloadtag + ",downurl="
                                    + downloadurl);
                            // Checks the match again against the chapter's own url before any
                            // field is written.
                            OrderUrl potentialOrder = OrderUrl.parseFrom(cd.orderurl);
                            if (potentialOrder != null && potentialOrder.equals(OrderUrl.parseFrom(orderurl))) {
                                // downloadtag and downurl are only filled in from the row when the
                                // chapter has no value yet.
                                if (Utils.isEmpty(cd.downloadtag)) {
                                    cd.downloadtag = downloadtag;
                                }

                                if (Utils.isEmpty(cd.downurl)) {
                                    cd.downurl = downloadurl;
                                }

                                File f = null;
                                if (downloadtag != null) {
                                    f = new File(downloadtag);
                                }
                                // a finished download whose file is gone goes back to state 0
                                if (state == DownloadField.END && f != null) {
                                    if (!f.exists()) {
                                        state = 0;
                                    }
                                } else {
                                    // For any state other than a finished download with a known
                                    // file, currentLength becomes the size of whatever local file
                                    // already exists.
                                    if (f != null && f.exists()) {
                                        currentLength = f.length();
                                    }
                                }

                                // Any chapter with a matching download row is marked as
                                // downloading, whatever its state. This excludes it from
                                // getSelectedChapters and getSelectedItem.
                                cd.downloading = true;

                                // The percent is computed in long arithmetic. For example,
                                // 2,500,000 of 10,000,000 bytes gives 25. A zero or negative total
                                // length gives 0 instead of dividing by zero.
                                if (totalLength > 0) {
                                    cd.percent = (int) (currentLength * 100 / totalLength);
                                } else {
                                    cd.percent = 0;
                                }
                                cd.downloadtag = downloadtag;
                                cd.downloadstate = state;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public View getView(int position, ViewGroup parentViewGroup) {
        // Inflates a new layout on every call and stores its grid in mGridView. updateView then
        // works on that field, so it must run after a getView has inflated a grid.
        View view = mCallerActivity.getLayoutInflater().inflate(R.layout.comic_detail_chapter_layout, null);
        mGridView = (GridView) view.findViewById(R.id.gridview);
        mGridView.setNumColumns(5);
        mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mGridView.setClipToPadding(true);
        mGridView.setPadding(0, 1, 0, 1);
        mGridView.setSelector(new ColorDrawable(0x00000000));

        updateView(view, position, parentViewGroup);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // This text view serves both as the failure message and as the retry button.
        final TextView mkLoaderView = (TextView) view.findViewById(R.id.chapter_nodata);
        newChapterText = (TextView) view.findViewById(R.id.new_chapter_text);
        view.findViewById(R.id.item_title_layout);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loadingbar);
        mkLoaderView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // A finished comic shows its total count followed by "话全". Otherwise the name of the
        // latest chapter is shown after "更新至". With neither, the layout's own text is left
        // unchanged.
        if (comicDetail != null && comicDetail.finished) {
            newChapterText.setText(comicDetail.totalcount + "话全");
        } else if (comicDetail != null && comicDetail.lastupdate != null && !TextUtils.isEmpty(comicDetail.lastupdate.charptername)) {
            newChapterText.setText("更新至" + comicDetail.lastupdate.charptername);
        }
        // A retry shows the progress bar and restarts the load. The result comes back through
        // onLoadCompleted, which refreshes the row.
        mkLoaderView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                mkLoaderView.setVisibility(View.GONE);
                startLoadChapters();
                
            }
        });
        // Three states: still loading shows the progress bar, a failed load shows the retry text,
        // and a successful load shows the grid.
        if (!hasLoaded) {
            progressBar.setVisibility(View.VISIBLE);
            mkLoaderView.setVisibility(View.GONE);
        } else if (!IsLoadSuccess) {
            mkLoaderView.setVisibility(View.VISIBLE);
            mkLoaderView.setText(R.string.cartoondetail_loadingfail);
        } else {
            ListAdapter adapter = mGridView.getAdapter();
            // A freshly inflated grid has no adapter or a different one. In that case the shared
            // adapter is built if it never was, then attached. If the grid already holds it, the
            // adapter is only refreshed.
            if (adapter == null || adapter != limitChapterListAdapter) {
                if (limitChapterListAdapter == null) {
                    updateListAdapter();
                }
                mGridView.setAdapter(limitChapterListAdapter);
            } else {
                ((BaseAdapter) limitChapterListAdapter).notifyDataSetChanged();
            }
            mGridView.setVisibility(View.VISIBLE);

            // These are the 1-based bounds of the current page. With offset 0 and 30 chapters they
            // are 1..12. With offset 24 the end of 36 is clipped to 30.
            int startchapterindex = mChapterOffset + 1;
            int endchapterindex = startchapterindex + MAX_CHAPTERS_PER_PAGE - 1;
            int currentChapterNum = mChapters.items.length;
            if (endchapterindex > currentChapterNum) {
                endchapterindex = currentChapterNum;
            }

        }

        updateSelectAllStatus();
    }

    void updateListAdapter() {
        // Wraps every chapter from mChapterOffset to the end, not just twelve, in a grid cell that
        // reports back to this object. The list stays empty when there are no chapters or the
        // offset is out of range.
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        mChapterMap.clear();
        if (mChapters != null && mChapters.items != null && mChapterOffset >= 0 && mChapterOffset < mChapters.items.length) {
            for (int i = mChapterOffset; i < mChapters.items.length; i++) {
                items.add(new CartoonChapterListItemDataV2(mCallerActivity, mChapters, mChapters.items[i], this));
            }
        }
        // Download progress is restored from the database before the new adapter wraps the cells.
        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, items);
        limitChapterListAdapter = new AbstractListItemBaseAdapter(items);
    }

    void updateChapterList() {
        // Runs on the UI thread after a load. It rebuilds the adapter, then refreshes the host
        // list so that updateView attaches it.
        updateListAdapter();
        notifyDataChange();
        updateSelectAllStatus();
    }

    void notifyDataChange() {
        // The caller activity must be a ListBrowserActivity. The whole list is refreshed only
        // while this row is visible.
        ListBrowserActivity activity = (ListBrowserActivity) mCallerActivity;
        if (activity.isInViewPort(this)) {
            activity.notifyDataSetChanged();
        }
    }

    public void notifyGridDataChange() {
        // Refreshes only the grid cells, not the host list. It skips the refresh while the row is
        // off screen or before any adapter exists.
        ListBrowserActivity activity = (ListBrowserActivity) mCallerActivity;
        if (activity.isInViewPort(this) && (limitChapterListAdapter != null)) {
            ((BaseAdapter) limitChapterListAdapter).notifyDataSetChanged();
        }
        updateSelectAllStatus();
    }

    void updateSelectAllStatus() {
    }

    public void updateCancelOrderText() {

    }

    /**
     * Counts selected chapters across all loaded chapters, not just the page window. Elements must
     * be non-null here, unlike in getCurPageSelectedNum.
     */
    int getSelectedNum() {
        int count = 0;
        if (mChapters != null && mChapters.items != null) {
            for (ChapterData chapter : mChapters.items) {
                if (chapter.isselect) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Counts only indices in [offset, offset + 12). For example, offset 12 with 20 chapters checks
     * indices 12..19.
     */
    int getCurPageSelectedNum() {
        int count = 0;
        if (mChapters != null && mChapters.items != null) {
            if (mChapterOffset >= 0 && mChapterOffset < mChapters.items.length) {
                for (int i = mChapterOffset; i < mChapters.items.length; i++) {
                    if (i < mChapterOffset + MAX_CHAPTERS_PER_PAGE) {
                        ChapterData chapter = mChapters.items[i];
                        if (chapter != null && chapter.isselect) {
                            count++;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Counts chapters that are both selected and already have a download record.
     */
    int getDownloadingNum() {
        int downloadingNum = 0;
        if (mChapters != null && mChapters.items != null) {
            for (ChapterData chapter : mChapters.items) {
                if (chapter.downloading && chapter.isselect) {
                    downloadingNum++;
                }
            }
        }
        return downloadingNum;
    }

    /**
     * Returns null before chapters are loaded. Otherwise it returns a list, possibly empty, of
     * selected chapters that have no download record yet.
     */
    List<ChapterData> getSelectedChapters() {
        List<ChapterData> chapters = null;
        if (mChapters != null && mChapters.items != null) {
            chapters = new ArrayList<ChapterData>();
            for (ChapterData chapter : mChapters.items) {
                if (chapter.isselect && !chapter.downloading) {
                    chapters.add(chapter);
                }
            }
        }
        return chapters;
    }

    /**
     * Builds orderable items from the selected chapters that are not yet downloading. Each name
     * comes from the chapter's xmldata parsed into PlayData, falling back to the chapter name. The
     * type is 8 when the comic's type is 1, and 7 otherwise. Returns null before loading.
     */
    List<Item> getSelectedItem() {
        List<Item> chapters = null;
        if (mChapters != null && mChapters.items != null) {
            chapters = new ArrayList<Item>();
            for (ChapterData chapter : mChapters.items) {
                if (chapter.isselect && !chapter.downloading) {
                    Item item = new Item();
                    item.orderurl = chapter.orderurl;

                    PlayData mData = new PlayData();
                    XMLObjectReader reader = new XMLObjectReader(chapter.xmldata);
                    reader.readObject(mData);
                    item.name = mData.item != null ? mData.item.name : chapter.charptername;
                    item.contentid = chapter.contentid;
                    item.iconurl = comicDetail.logourl;
                    if (comicDetail.type == 1) {
                        item.type = 8;
                    } else {
                        item.type = 7;
                    }
                    chapters.add(item);
                }
            }
        }
        return chapters;
    }

    /**
     * Returns false when nothing is loaded or the offset is out of range. It returns true only
     * when every chapter in the page window is selected.
     */
    boolean isAllSelected() {
        boolean isAllSelected = false;
        if (mChapters != null && mChapters.items != null) {
            if (mChapterOffset >= 0 && mChapterOffset < mChapters.items.length) {
                isAllSelected = true;
                for (int i = mChapterOffset; i < mChapters.items.length; i++) {
                    if (i < mChapterOffset + MAX_CHAPTERS_PER_PAGE) {
                        if (!mChapters.items[i].isselect) {
                            isAllSelected = false;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return isAllSelected;
    }

    /**
     * Tests membership of the page window with ChapterData.equals.
     */
    public boolean inViewPort(ChapterData chapter) {
        boolean isExist = false;
        if (mChapters != null && mChapters.items != null) {
            if (mChapterOffset >= 0 && mChapterOffset < mChapters.items.length) {
                for (int i = mChapterOffset; i < mChapters.items.length; i++) {
                    if (i < mChapterOffset + MAX_CHAPTERS_PER_PAGE) {
                        if (mChapters.items[i].equals(chapter)) {
                            isExist = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return isExist;
    }

    /**
     * Sets the selection flag on each chapter in the page window, then refreshes the grid. When
     * the offset is out of range, neither step happens.
     */
    void selectAll(boolean isSelected) {
        if (mChapters != null && mChapters.items != null) {
            if (mChapterOffset >= 0 && mChapterOffset < mChapters.items.length) {
                for (int i = mChapterOffset; i < mChapters.items.length; i++) {
                    if (i < mChapterOffset + MAX_CHAPTERS_PER_PAGE) {
                        mChapters.items[i].isselect = isSelected;
                    } else {
                        break;
                    }
                }
                notifyGridDataChange();
            }
        }
    }

    @Override
    public boolean isWatchMode() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    void showChapterListAsDropDown(View ui) {

    }

    void downloadSelectedChapters() {

    }

    public void watchItNow() {
        // The last played chapter takes priority. Without one, the first loaded chapter, items[0],
        // is used.
        if (mHistoryChapterData != null) {
            data = mHistoryChapterData;
            String xml = data.xmldata;
        } else {
            if (mChapters != null && mChapters.items != null) {
                if (mChapterOffset >= 0 && mChapterOffset < mChapters.items.length) {
                    data = mChapters.items[0];
                    // A chapter without xmldata cannot be played, so a failure toast is shown and
                    // nothing else happens.
                    if (data.xmldata == null) {
                        ToastUtil.showCommonToast(mCallerActivity, "获取信息失败，请稍后重试！", Toast.LENGTH_SHORT);
                        return;
                    }

                    // Builds a copy of the xml with the text between the first <chapterId> and
                    // </chapterId> removed, keeping both tags. For example,
                    // <chapterId>5</chapterId> becomes <chapterId></chapterId>. Nothing changes if
                    // either tag is missing or the close tag comes first.
                    String xml = data.xmldata;
                    String openTag = "<chapterId>";
                    String closeTag = "</chapterId>";
                    int astart = xml.indexOf(openTag);
                    int fstart = xml.indexOf(closeTag);
                    if (fstart != -1 && astart != -1) {
                        if (fstart >= astart) {
                            xml = xml.substring(0, (astart + openTag.length())) + xml.substring(fstart, xml.length());
                        }
                    }

                    // The same trimming is applied between <chapter> and </chapter>. The search
                    // for <chapter> does not match <chapterId>, because the next character
                    // differs.
                    openTag = "<chapter>";
                    closeTag = "</chapter>";
                    astart = xml.indexOf(openTag);
                    fstart = xml.indexOf(closeTag);
                    if (fstart != -1 && astart != -1) {
                        if (fstart >= astart) {
                            xml = xml.substring(0, (astart + openTag.length())) + xml.substring(fstart, xml.length());
                        }
                    }
                }
            }
        }

        // Reached with data still null only while no chapter could be chosen, for example before
        // the chapters have loaded.
        if (data == null) {
            ToastUtil.showCommonToast(mCallerActivity, "目录加载中，请稍后重试！", Toast.LENGTH_SHORT);
        } else {

            final String xml = data.xmldata;
            // The play is recorded in ComicDB off the UI thread. Afterwards the history chapter is
            // re-read on the UI thread, so the grid can mark the new history chapter.
            ThreadUtil.queueWork(new Runnable() {

                @Override
                public void run() {
                    addPlayCartoon(xml);

                    mCallerActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateHistory();
                        }
                    });
                }
            });

            // Order verification runs alongside the history write. On success, orderResultHandler
            // opens the reader with the chapter in data.
            OrderVerifier verifier = new OrderVerifier(this.mCallerActivity);
            Item item = new Item();
            item.orderurl = data.orderurl;
            verifier.ensureOrder4Playing(0, item, orderResultHandler, this.getUniComponentInfo());
        }
    }

    public void downloadItNow() {

        // Must only be called after the chapters have loaded, because getSelectedItem returns null
        // before that and the next line would then fail.
        List<Item> items = getSelectedItem();
        Item[] svArray = items.toArray(new Item[items.size()]);
        OrderVerifier verifier = new OrderVerifier(this.mCallerActivity);
        verifier.ensureOrder4Downloading(0, svArray, null);
    }

    @Override
    public boolean isHistorical(ChapterData chapter) {
        // Compares by ChapterData.equals with the chapter last played. Before any history exists,
        // every chapter answers false.
        if (mHistoryChapterData == null) {
            return false;
        } else {
            return mHistoryChapterData.equals(chapter);
        }

    }

    public void updateHistory() {
        // Re-reads the stored last played chapter, then refreshes the grid cells so they can mark
        // it.
        if (mChapters != null && mChapters.items != null && comicDetail != null) {
            mHistoryChapterData = getHistoryChapter(mChapters.items, comicDetail.contentid);
            notifyGridDataChange();
        }
    }

    @Override
    public void openChapter(ChapterData chap, String tag) {
        // Does nothing for a null chapter or one without xmldata.
        if (chap != null && chap.xmldata != null) {
            String xmldata = chap.xmldata;
            mLastSeenChapterData = chap;

            String charptername = chap.charptername;
            // When the comic has a name, the title becomes "name[chapter]", for example "Title[Ch
            // 3]".
            if (comicDetail != null && comicDetail.contentname != null && !comicDetail.contentname.isEmpty()) {
                charptername = comicDetail.contentname + "[" + charptername + "]";
            }
            notifyGridDataChange();

            if (isWatchMode()) {
                // A chapter with a local download tag opens the comic plugin directly, without an
                // order check. Other chapters go through PlayUtils with type 8.
                if (!TextUtils.isEmpty(chap.downloadtag)) {
                    Bundle bundle = ComicActivity.getCartoonBundle(mChapters, chap, null, "");
                    LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
                    IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                    launchUtil.launchBrowser("", "miguhui://comic_plugin", bundle, true);
                } else {
                    Item item = new Item();
                    item.name = charptername;
                    item.orderurl = chap.orderurl;
                    item.type = 8;
                    item.iconurl = comicDetail.logourl;
                    PlayUtils.doPlayAction(mCallerActivity, null, item, getUniComponentInfo());
                }
            } else {
                Item item = new Item();
                item.orderurl = chap.orderurl;
                item.name = charptername;
                item.iconurl = comicDetail.logourl;
                item.type = 8;
                // Download branch: queues a comic-type download keyed by the chapter's order url.
                DownloadProgressData data = new DownloadProgressData(DownloadField.RESTYPE_COMIC, chap.orderurl);
                DownloadUtils.doDownloadAction(mCallerActivity, data, item);
            }

        }

    }

    private void addPlayCartoon(String xmldata) {
        // Parses the xml into CartoonXML and writes each non-null item to ComicDB as played. Any
        // exception, including a parse failure, is caught and dropped, so the play record is
        // simply not written.
        try {
            XMLObjectReader reader = new XMLObjectReader(xmldata);
            DownloadDelegate.CartoonXML xml = new DownloadDelegate.CartoonXML();
            reader.readObject(xml);
            if ((xml != null) && (xml.item != null) && (xml.item.length > 0)) {
                ComicDB dB = ComicDB.getInstance(mCallerActivity.getApplicationContext());
                for (int i = 0; i < xml.item.length; i++) {
                    if (xml.item[i] != null) {
                        dB.addPlayedCartoon(xml.item[i].contentCode, xml.item[i].name, xml.item[i].type, xml.item[i].chapterId, xml.item[i].chapter,
                                xml.item[i].pageNum);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void updateProgress(DownloadProgressData ipcData) {

    }

    @Override
    public boolean isCurrentChapter(ChapterData chap) {
        if (chap == null) {
            return false;
        }
        if(mLastSeenChapterData == null){
            mLastSeenChapterData = new ChapterData();
            mLastSeenChapterData.orderurl = comicDetail.orderurl;
        }

        return chap.orderurl.equalsIgnoreCase(mLastSeenChapterData.orderurl);
    }

}
