/*
 * Builds the chapter grid for a cartoon or video detail page and lets the user either play a
 * chapter or download it at a chosen definition. init reads the launch intent into fields and sets
 * up the grid. onActivityCreate switches the layout between watch mode and cache mode, and queues
 * a background order query whose parser fills mRateNames and enables the definition label.
 * readItems turns the chapter JSON into list items, falling back to one item built from the intent
 * extras. openChapter either hands a chapter to the parent detail factory's player or starts a
 * download whose order result can replace mRateNames again, while download progress callbacks
 * refresh the pending-count badge.
 */
package cn.zendarel.cartoon.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.cartoon.itemdata.CartoonChapterListItemDataV2;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.QueryOrderResult;
import cn.zendarel.miguhui.ui.BlackTitleBarDecorator;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.PopWindowBuilder;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.download.DownloadManager;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.util.UriBuilder;
import elmero.video.data.Coderate;
import elmero.video.db.VideoCharpter;
import elmero.video.tools.Tools;

/**
 * 类描述：动漫/视频的章节页面
 */
public class CartoonDetailChapterFactory extends AbstractJsonListDataFactory implements
        CartoonChapterListItemDataV2.ChapterManager,
        DownloadProgressStdReceiver.UpdateProgressListener
{

    /* 唯一ID */
    private String contentId;

    /**
     * Display name from the contentname extra, used as the name of the single fallback chapter in
     * readItems.
     */
    private String contentname;

    PageInfo mPageInfo;

    /**
     * Grid owned by the hosting ListBrowserActivity; init gives it five columns and readItems
     * drops it to one column for the fallback chapter.
     */
    GridView mGridView;

    ChapterData data = null;

    /**
     * Chapter list filled by readItems; in the fallback case it holds exactly one chapter built
     * from the launch extras.
     */
    protected ComicChapters mChapters = null;

    /**
     * Icon URL from the ICONURL extra, copied onto each download Item built in openChapter.
     */
    protected String mIconUrl;

    /**
     * Index of the first chapter readItems turns into an item; an offset outside 0 to length-1
     * sends readItems to the single-chapter fallback.
     */
    protected int mChapterOffset;

    /**
     * From the programid extra; sent with the type 6 order query and used as the fallback
     * chapter's id.
     */
    private String programid;

    /**
     * Starts as the DetailData extra and is replaced by the chapter's order URL each time a
     * chapter is opened in watch mode.
     */
    private String mDetailOrderUrl;

    /**
     * Order URL from the orderurl extra, given to the fallback chapter.
     */
    private String orderurl;

    /**
     * Value of the pricetype extra, stored as the fallback chapter's type.
     */
    private int pricetype;
    /**
     * Content kind from the type extra; 6 and 7 select different query parameters, rate parsing,
     * download resource types and rate codes, and other values skip those branches.
     */
    private int type;
    private String mTitle;
    /**
     * Chooses between playing chapters (watch mode) and caching them; true when the extra is
     * absent.
     */
    private boolean isWatchMe;

    /**
     * Last Item passed to doDownloadAction, handed to the rate selection screen when an order
     * fails with rate URLs.
     */
    private Item mDownLoadItem;

    /**
     * Opens the definition popup that lists mRateNames.
     */
    private View.OnClickListener mSelectRateListener = new SelectRateListener();

    /**
     * Receives the index picked in the definition popup.
     */
    private DialogInterface.OnClickListener mRatesDialogListener = new RatesDialogListener();

    /**
     * 卡通更清晰度要处理
     */
    private static final String mRateName0 = "标清";

    private static final String mRateName1 = "高清";

    private static final String mRateName2 = "超清";

    private static final String mRateName3 = "蓝光";

    /**
     * Used only by getRateType for type 6; it is not part of the default mRateNames list.
     */
    private static final String mRateName4 = "流畅";
    /**
     * 当前选中的清晰度在 mRateNames 中的下标
     */
    private int mCurrentRateType = 0;

    /**
     * Labels shown in the definition popup. The order query parser or setRatelevel replaces this
     * array, so mCurrentRateType must always be read against the array currently stored here.
     */
    private String[] mRateNames = { mRateName0, mRateName1, mRateName2, mRateName3 };

    /**
     * Registered in onActivityCreate and unregistered in onActivityDestroy; it calls back
     * updateProgress.
     */
    private DownloadProgressStdReceiver mDownloadProgressReceiver;

    /**
     * Definition label; disabled until the order query response has been read.
     */
    TextView definitiontext;

    /**
     * Latest order query response, written on the loader's thread by the parser.
     */
    QueryOrderResult queryOrderResult;

    /**
     * Both constructors run init, so the launch extras are in the fields before onActivityCreate
     * runs.
     */
    public CartoonDetailChapterFactory(Activity ac) {
        super(ac);
        init();
    }

    public CartoonDetailChapterFactory(Activity ac, Collection collection) {
        super(ac, collection);

        init();
    }

    /**
     * Reads the launch extras and configures the grid; the cast to ListBrowserActivity means the
     * factory has to be hosted by one.
     */
    public void init() {
        BlackTitleBarDecorator blackTitleBarDecorator = new BlackTitleBarDecorator();
        blackTitleBarDecorator.setup(mCallerActivity);

        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
        mGridView = (GridView) ((ListBrowserActivity) mCallerActivity).getAbsListView();
        mGridView.setNumColumns(5);
        mGridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        mGridView.setClipToPadding(true);
        mGridView.setPadding(1, 1, 1, 1);
        // A transparent selector removes the grid's default press highlight.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        Intent intent = mCallerActivity.getIntent();

        // Without the extra the page opens in watch mode.
        isWatchMe = intent.getBooleanExtra("isWatchMe", true);
        contentId = intent.getStringExtra("contentid");

        programid = intent.getStringExtra("programid");

        mDetailOrderUrl = intent.getStringExtra("DetailData");

        orderurl = intent.getStringExtra("orderurl");
        contentname = intent.getStringExtra("contentname");

        type = intent.getIntExtra("type", 0);

        pricetype = intent.getIntExtra("pricetype", 0);

        // The title is set on the activity and later prefixed to chapter names in openChapter.
        mTitle = intent != null ? elmero.uiframe.util.IntentUtil.getTitleText(intent) : "目录";

        mCallerActivity.setTitle(mTitle);

        mIconUrl = intent != null ? intent.getStringExtra("ICONURL") : "";

        ProgressBar mprogressbar = (ProgressBar) mCallerActivity.findViewById(R.id.loadingbar);

    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        View cacheLayout = mCallerActivity.findViewById(R.id.cache_container_layout);
        View layout = mCallerActivity.findViewById(R.id.comic_chapter_container_layout);

        View ratelayout = mCallerActivity.findViewById(R.id.definitioncontainer);

        definitiontext = (TextView) mCallerActivity.findViewById(R.id.definition_text);
        // Stays disabled until CartoonRatelevelJsonPare re-enables it on the UI thread once a
        // response has been read.
        definitiontext.setEnabled(false);

        // The order query runs off the UI thread through ThreadUtil and is skipped when no content
        // id was passed.
        if (contentId != null && !contentId.equals("")) {
            ThreadUtil.queueWork(new Runnable() {
                @Override
                public void run() {
                    startLoadCartoonRatelevel(contentId);
                }
            });

        }

        // Watch mode shows the chapter container and hides the cache and definition controls;
        // cache mode does the reverse and also wires the download-manager shortcut and the
        // pending-count badge.
        if (isWatchMe) {
            if (cacheLayout != null) {
                cacheLayout.setVisibility(View.GONE);
            }

            if (ratelayout != null) {
                ratelayout.setVisibility(View.GONE);
            }
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        } else {
            if (cacheLayout != null) {
                cacheLayout.setVisibility(View.VISIBLE);
            }
            if (ratelayout != null) {
                ratelayout.setVisibility(View.VISIBLE);
            }
            if (definitiontext != null) {
                // mCurrentRateType is still 0 here, so the label shows the first entry of the
                // default names.
                definitiontext.setText(getRateName(mCurrentRateType));
                definitiontext.setOnClickListener(mSelectRateListener);
            }

            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            ((ImageView) mCallerActivity.findViewById(R.id.cache_image)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchUtil lunch = new LaunchUtil(mCallerActivity);
                    Bundle b = new Bundle();
                    elmero.uiframe.util.IntentUtil.setUniComponentInfo(b, getUniComponentInfo());
                    // Opens the download manager through the miguhui scheme, passing this page's
                    // component info along.
                    lunch.launchBrowser("", "miguhui://downloadmanager", b, false);
                }
            });
            TextView cacheDot = (TextView) mCallerActivity.findViewById(R.id.cache_dot);
            // The badge shows the number of unfinished downloads and is hidden at zero;
            // updateDownloadCount repeats this whenever progress reaches certain states.
            int downloadingCount = DownloadManager.queryUnDownloadedCount(mCallerActivity);
            if (downloadingCount > 0) {
                cacheDot.setText("" + downloadingCount);
                cacheDot.setVisibility(View.VISIBLE);
            } else {
                cacheDot.setVisibility(View.GONE);
            }
        }
        // Registered in both modes; onActivityDestroy unregisters it.
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);

    }

    /**
     * Builds a queryorder_v1 request on the PPS base address and loads it, with
     * CartoonRatelevelJsonPare as the response parser. Type 6 adds programid and type 4, type 7
     * adds type 5, and other types send neither.
     */
    private void startLoadCartoonRatelevel(String contentid) {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        ServiceAddress serviceAddress = MiguApplication.getServiceAddress(mCallerActivity);

        list.add(new BasicNameValuePair("requestid", "queryorder_v1"));

        if (type == 6) {
            list.add(new BasicNameValuePair("programid", programid));
            list.add(new BasicNameValuePair("type", "4"));
        } else if (type == 7) {
            list.add(new BasicNameValuePair("type", "5"));
        }

        list.add(new BasicNameValuePair("contentid", contentid));
        list.add(new BasicNameValuePair("optype", "1"));
        list.add(new BasicNameValuePair("tid", Utils.getOrderNumber()));

        Uri uri = UriBuilder.buildUri(serviceAddress.getPPSBaseAddress(), list);

        JsonBaseParser jsonBaseParser = new CartoonRatelevelJsonPare(mCallerActivity);
        IHttpHeaderMaker headerMaker = MiguApplication.getDefaultHttpHeaderMaker(mCallerActivity);
        DataLoader.getDefault(mCallerActivity).loadUrl(uri.toString(), (String) null, headerMaker, jsonBaseParser);

    }

    /**
     * Reads the order query response into queryOrderResult and derives the definition names from
     * it on the loader's thread; every UI change is posted with runOnUiThread.
     */
    class CartoonRatelevelJsonPare extends JsonBaseParser {

        public CartoonRatelevelJsonPare(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader rosReader, String errorMessage, boolean fromCache)
                throws UniformErrorException {
            if (rosReader != null) {
                try {
                    queryOrderResult = new QueryOrderResult();
                    rosReader.readObject(queryOrderResult);

                    int retcode = queryOrderResult.retcode;
                    // The label is enabled for any retcode once a response object has been read.
                    mCallerActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            definitiontext.setEnabled(true);
                        }
                    });
                    // Type 7 responses carry allresurls entries whose prefix before >> is a level,
                    // and type 6 responses carry a semicolon-separated allratelevels string; both
                    // are used only when retcode is neither 0 nor 2.
                    if (type == 7) {
                        String[] ratelevelString = queryOrderResult.allresurls;
                        if (retcode != 0 && retcode != 2
                                && ratelevelString != null) {
                            setRatelevel(ratelevelString, mCurrentRateType);
                        }

                    } else if (type == 6) {
                        String ratelevel = queryOrderResult.allratelevels;
                        if (retcode != 0 && retcode != 2
                                && !TextUtils.isEmpty(ratelevel)) {
                            String[] ratelevels = ratelevel.split(";");
                            // The codes are sorted as strings, so "4;2;3" becomes 2, 3, 4; each
                            // name comes from Tools.getRateText, and here index 0 is selected
                            // because code 2 sits first.
                            Arrays.sort(ratelevels);

                            int index = 0;
                            String[] ratelevelName = new String[ratelevels.length];
                            for (int i = 0; i < ratelevels.length; i++) {
                                Coderate coderate = new Coderate();
                                coderate.rateType = ratelevels[i];
                                ratelevelName[i] = Tools.getRateText(coderate, 0);
                                // Code 2 becomes the initial selection; if it is absent the index
                                // stays 0.
                                if ("2".equals(ratelevels[i])) {//默认选择
                                    index = i;
                                }
                            }
                            // Replaces the popup labels; setCurrentRate, posted to the UI thread,
                            // then shows the chosen label.
                            mRateNames = ratelevelName;
                            final int finalIndex = index;
                            mCallerActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    setCurrentRate(finalIndex);
                                }
                            });

                        }
                    }

                } catch (Exception e) {
                    // Any read or parse failure is only printed, and mRateNames keeps its previous
                    // contents.
                    e.printStackTrace();

                }
            }

            return false;
        }
    }

    /**
     * Takes the integer before >> in each entry, sorts the levels ascending and maps each one to a
     * name, so entries 2>>a and 0>>b give 标清 then 超清. A non-numeric prefix throws
     * NumberFormatException. The selection currentrate is applied on the UI thread and indexes the
     * new array.
     */
    public void setRatelevel(String[] temp, final int currentrate) {
        String[] ratename = new String[temp.length];

        int[] sort = new int[temp.length];
        int index = 0;
        for (String s : temp) {
            String[] parts = s.split(">>");
            int level = Integer.parseInt(parts[0]);
            sort[index] = level;
            index++;
        }
        Arrays.sort(sort);
        index = 0;
        for (int level : sort) {
            ratename[index] = getSplitRatelevel(level);
            index++;
        }

        mRateNames = ratename;
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCurrentRate(currentrate);
            }
        });
    }

    /**
     * Maps levels 0 to 3 onto the four fixed names in order; any other level yields null.
     */
    private String getSplitRatelevel(int level) {
        switch (level) {
            case 0:
                return mRateName0;
            case 1:
                return mRateName1;
            case 2:
                return mRateName2;
            case 3:
                return mRateName3;
            default:
                return null;

        }
    }

    /**
     * Reads the chapter JSON into mChapters, discarding read errors, and adds one item per chapter
     * from mChapterOffset onward, though only for type 7. When there are no chapters or the offset
     * is out of range, one chapter is built from the launch extras and the grid switches to a
     * single column. Stored download progress is then applied to the new items.
     */
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader rosReader) throws UniformErrorException, IOException, Exception {
        List<AbstractListItemData> listItems = new ArrayList<AbstractListItemData>();
        mChapters = new ComicChapters();
        if (rosReader != null) {
            try {
                mChapters = new ComicChapters();
                rosReader.readObject(mChapters);
            } catch (Exception e) {

            }
        }
        if (mChapters != null && mChapters.items != null && mChapterOffset >= 0 && mChapterOffset < mChapters.items.length) {
            for (int i = mChapterOffset; i < mChapters.items.length; i++) {
                if (type == 7) {
                    listItems.add(new CartoonChapterListItemDataV2(mCallerActivity, mChapters, mChapters.items[i], this));
                }
            }
        } else {
            // Fallback chapter: id, name, order URL and type all come from the launch intent.
            ChapterData data = new ChapterData();
            data.charpterid = programid;
            data.charptername = contentname;
            data.orderurl = orderurl;
            data.type = pricetype;

            mChapters = new ComicChapters();
            mChapters.items = new ChapterData[]{data};
            mGridView.setNumColumns(1);
            listItems.add(new CartoonChapterListItemDataV2(mCallerActivity, mChapters, data, this));
        }

        // Applies download progress stored in the database to the freshly built items.
        DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, listItems);
        return listItems;

    }

    @Override
    public void onActivityDestroy() {
        // Unregisters before the superclass teardown, mirroring the registration in
        // onActivityCreate.
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        super.onActivityDestroy();
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    public String getDetailValue() {
        return mDetailOrderUrl;
    }

    /**
     * Stores the order URL and refreshes the grid adapter.
     */
    public void setDetaiValue(String Value) {
        mDetailOrderUrl = Value;
        notifyDataChange();
    }

    @Override
    public boolean isWatchMode() {
        return this.isWatchMe;
    }

    @Override
    public boolean isCurrentChapter(ChapterData item) {
        return false;
    }

    @Override
    public boolean isHistorical(ChapterData item) {
        return false;
    }

    @Override
    public void openChapter(ChapterData item, String orderUrl) {

        if (item == null)
            return;
        String name = item.charptername;
        if (item != null) {
            if (mTitle != null && !mTitle.isEmpty()) {
                // A title Foo and a chapter named 3 give the name Foo[3].
                name = mTitle + "[" + name + "]";
            }
            if (isWatchMode()) {
                // Records the chapter's order URL and refreshes the grid before playback starts.
                setDetaiValue(item.orderurl);
                VideoCharpter videoCharpter = new VideoCharpter();
                videoCharpter.charpterid = item.charpterid;
                videoCharpter.contentId = item.contentid;
                videoCharpter.charptername = name;
                videoCharpter.downloading = item.downloading;
                videoCharpter.downloadState = item.downloadstate;
                videoCharpter.downloadTag = item.downloadtag;
                videoCharpter.downurl = item.downurl;
                videoCharpter.isNew = item.isnew;
                videoCharpter.isSelect = item.isselect;
                videoCharpter.orderurl = item.orderurl;
                videoCharpter.percent = item.percent;
                videoCharpter.pluginName = item.pluginname;
                videoCharpter.resourceType = item.resourcetype;
                videoCharpter.size = item.size;
                videoCharpter.type = item.type;
                videoCharpter.xmlData = item.xmldata;
                AbstractListDataFactory listDataFactory = ((ListBrowserActivity) (mCallerActivity.getParent()))
                        .getListDataFactory();
                // If the parent's factory is of another type, nothing is played.
                if (listDataFactory instanceof CartoonDetailDataFactory) {
                    CartoonDetailDataFactory detailDataFactory = (CartoonDetailDataFactory) listDataFactory;
                    CartoonDetail detail = detailDataFactory.getDetailData();
                    String iconUrl = null;
                    if (detail != null) {
                        iconUrl = detail.logourl;
                    }
                    detailDataFactory.getCartoonController().start(videoCharpter, iconUrl);
                }

            } else {
                // A download needs a network; without one a toast is shown and nothing is queued.
                if (!NetworkManager.isNetworkAvailable(mCallerActivity)) {
                    ToastUtil.showCommonToast(mCallerActivity, mCallerActivity.getResources().getString(R.string.no_net_available), Toast.LENGTH_SHORT);
                    return;
                }

                Item videooItem = new Item();
                videooItem.orderurl = item.orderurl;
                videooItem.name = name;
                videooItem.iconurl = mIconUrl;
                videooItem.type = type;
                // The code is derived back from the current label: 高清 gives 1 for type 7 but 3 for
                // type 6.
                videooItem.carttonClarity = getRateType(getRateName(mCurrentRateType));
                DownloadProgressData itemState = null;
                // Only types 6 and 7 get a progress record; other types pass null.
                switch (type) {
                    case 6:
                        itemState = new DownloadProgressData(DownloadField.RESTYPE_VIDEO,
                                item.orderurl);
                        break;
                    case 7:
                        itemState = new DownloadProgressData(DownloadField.RESTYPE_CARTOON,
                                item.orderurl);
                        break;

                }
                DownloadUtils.doDownloadAction(mCallerActivity, null, itemState, videooItem,
                        orderResultRatelevel);

                // Kept for the order failure path, which opens the rate selection screen for this
                // item.
                mDownLoadItem = videooItem;

                ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();

            }
        }
    }

    /**
     * Does nothing until the grid has an adapter.
     */
    public void notifyDataChange() {
        if (mGridView == null || mGridView.getAdapter() == null)
            return;

        final BaseAdapter adapter = (BaseAdapter) mGridView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives the download order result. For type 7 any returned allresurls replace mRateNames
     * with the selection reset to 0, and on failure the rate selection screen is also started for
     * mDownLoadItem. A type 6 failure only shows a toast saying the content cannot be downloaded
     * and should be played online.
     */
    OrderResultHandler orderResultRatelevel = new OrderResultHandler() {
        @Override
        public void onOrderSuccess(Bundle bundle) {
            if(type==7) {
                OrderResult orderResult = IntentUtil.getOrderResult(bundle, true);
                if (orderResult != null && orderResult.allresurls!=null && orderResult.allresurls.length > 0) {
                    setRatelevel(orderResult.allresurls, 0);
                }
            }
        }

        @Override
        public void onOrderFail(Bundle bundle) {
            AspLog.d("LOG","Faile");
            if(type==7) {
                OrderResult orderResult = IntentUtil.getOrderResult(bundle, true);
                if (orderResult != null && orderResult.allresurls!=null && orderResult.allresurls.length > 0) {
                    setRatelevel(orderResult.allresurls, 0);
                    Intent intent  = RatelevelSelectFactory.showIntent(mCallerActivity,orderResult.allresurls,mDownLoadItem);
                    mCallerActivity.startActivity(intent);
                }
            }else if(type == 6) {
                ToastUtil.showCommonToast(mCallerActivity, "该内容暂时不支持下载，请选择在线播放", Toast.LENGTH_SHORT);
            }
        }

    };

    @Override
    public void updateProgress(DownloadProgressData itemState) {
        DownloadUtils.updateProgress(mCallerActivity, itemState);

        if (itemState != null) {
            int state = itemState.mItemState;
            if (state == DownloadField.WAIT || state == DownloadField.WAIT_FOR_WIFI
                    || state == DownloadField.END || state == DownloadField.DELETED) {
                updateDownloadCount();
            }
        }
    }

    /**
     * Same count query and badge rule as onActivityCreate; the null check allows layouts without
     * the badge view.
     */
    private void updateDownloadCount() {
        TextView cacheDot = (TextView) mCallerActivity.findViewById(R.id.cache_dot);
        if (cacheDot != null) {
            int  downloadingCount = DownloadManager.queryUnDownloadedCount(mCallerActivity);
            if (downloadingCount > 0) {
                cacheDot.setText("" + downloadingCount);
                cacheDot.setVisibility(View.VISIBLE);
            } else {
                cacheDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows mRateNames in a popup anchored to the clicked label with an x offset of -20; dismissal
     * needs no handling.
     */
    private class SelectRateListener implements View.OnClickListener, PopupWindow.OnDismissListener {
        @Override
        public void onClick(View v) {
            PopWindowBuilder rateChoiceWindow  = new PopWindowBuilder(mCallerActivity, this);
            rateChoiceWindow.showPopupWindow(v, -20, 0, mRateNames, mRatesDialogListener);
        }

        @Override
        public void onDismiss() {
        }

    }

    /**
     * Ignores a reselection of the current entry and any index above 3, so at most four entries
     * can be chosen even when mRateNames is longer.
     */
    private class RatesDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mCurrentRateType != which && which <= 3) {
                setCurrentRate(which);
            }
        }
    }

    /**
     * Must run on the UI thread, which is why the parser and setRatelevel post their calls to it.
     */
    private void setCurrentRate(int currentRate) {
        mCurrentRateType = currentRate;
        TextView mRatesText = (TextView) mCallerActivity.findViewById(R.id.definition_text);
        if (mRatesText != null) {
            mRatesText.setText(getRateName(mCurrentRateType));
        }
    }

    /**
     * Maps a label back to the numeric clarity code for the download Item. The two types use
     * different tables: 标清 is 0 for type 7 but 2 for type 6. Unknown labels and other types give
     * 0.
     */
    private int getRateType(String name) {
        int type = 0;
        if (this.type == 7) {
            switch (name) {
                case mRateName0:
                    type = 0;
                    break;
                case mRateName1:
                    type = 1;
                    break;
                case mRateName2:
                    type = 2;
                    break;
                case mRateName3:
                    type = 3;
                    break;
                default:
                    type = 0;
            }
        } else if (this.type == 6) {
            switch (name) {
                case mRateName4:
                    type = 0;
                    break;
                case mRateName0:
                    type = 2;
                    break;
                case mRateName1:
                    type = 3;
                    break;
                case mRateName2:
                    type = 4;
                    break;
                default:
                    type = 0;
            }
        }
        return type;
    }

    /**
     * The index has to lie within the array currently stored in mRateNames.
     */
    private String getRateName(int mCurrentRateType) {
        return mRateNames[mCurrentRateType];
    }
}
