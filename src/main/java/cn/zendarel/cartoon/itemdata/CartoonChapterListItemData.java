/*
 * Builds one row of a cartoon or video chapter list and turns a tap on it into either playback or
 * a download. getView inflates a layout chosen by singleChapter and hands it to updateView, which
 * fills in the name, highlight, free badge and cache label from mChapterData, mChapterManager and
 * mDownloadProgressData. onClick asks mChapterManager whether the list is in watch mode. If it is,
 * the chapter goes to whichever list data factory the host ListBrowserActivity holds; if not, a
 * download starts and its order outcome comes back through orderResultRatelevel. Download progress
 * arrives through handleMyDownloadProgress, which only updates the shared progress record, so the
 * row shows the change the next time updateView runs.
 */
package cn.zendarel.cartoon.itemdata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.cartoon.datafactory.CartoonDetailChapterFactory;
import cn.zendarel.cartoon.datafactory.CartoonDetailDataFactory;
import cn.zendarel.cartoon.datafactory.RatelevelSelectFactory;
import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.widget.FrameRelativeLayout;

import com.android.xml.stream.XMLObjectWriter;

import java.text.DecimalFormat;

import elmero.cartoon.data.PlayData;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.video.db.VideoCharpter;

public class CartoonChapterListItemData extends AbstractListItemData implements
        View.OnClickListener, DownloadProgressStdReceiver.DownloadProgressMatcher {

    /**
     * Icon URL copied into the download Item built in onClick.
     */
    String mIconUrl = "";
    LayoutInflater mLayoutInflater;
    Activity mCallerActivity;
    public ChapterData mChapterData;
    ComicChapters mChapters;
    private int mRateType;
    ChapterManager mChapterManager;
    protected DownloadProgressData mDownloadProgressData;
    /**
     * Touch listener attached to every bound row in updateView, alongside this object as click
     * listener.
     */
    protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();
    /**
     * These view fields point at the last row bound by updateView; updateDownloadStatus reads them
     * rather than its convertView argument, so it must run after updateView has set them.
     */
    private ImageView chapterstate;
    private ImageView chapterstate_chose;
    private TextView chaptername;
    private TextView cacheprogress;
    /**
     * Resource type code. In the constructor 7 picks the cartoon download record and 6 the video
     * one; the value is also copied into the download Item and selects which branch the order
     * callbacks take.
     */
    private int type;
    private boolean singleChapter = false;
    /**
     * Last Item handed to DownloadUtils in onClick; the order-failure handler passes it on to the
     * rate-level chooser.
     */
    private Item mDownLoadItem;
    /**
     * Receives the order outcome of the download started in onClick, with behaviour split by the
     * row's type.
     */
    OrderResultHandler orderResultRatelevel = new OrderResultHandler() {
        @Override
        public void onOrderSuccess(Bundle extras) {
            // On success only type 7 reacts, and only when the result carries at least one
            // rate-level URL; those URLs are pushed to the chapter factory.
            if (type == 7) {
                OrderResult orderResult = IntentUtil.getOrderResult(extras,
                        true);
                if (orderResult != null && orderResult.allresurls != null
                        && orderResult.allresurls.length > 0) {
                    setRatelevel(orderResult.allresurls);
                }

            }
        }

        @Override
        public void onOrderFail(Bundle extras) {
            AspLog.d("LOG", "Faile");

            if (type == 7) {
                OrderResult orderResult = IntentUtil.getOrderResult(extras,
                        true);
                if (orderResult != null && orderResult.allresurls != null
                        && orderResult.allresurls.length > 0) {
                    setRatelevel(orderResult.allresurls);
                    // After storing the rate levels, failure for type 7 also opens the rate-level
                    // chooser with the URLs and the Item from the last download attempt.
                    Intent intent = RatelevelSelectFactory.showIntent(
                            mCallerActivity, orderResult.allresurls,
                            mDownLoadItem);
                    mCallerActivity.startActivity(intent);
                }
            } else if (type == 6) {
                // Type 6 failure shows a short toast saying this content can't be downloaded and
                // should be played online.
                ToastUtil.showCommonToast(mCallerActivity, "该内容暂时不支持下载，请选择在线播放", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Callbacks supplied by the owning screen; isWatchMode decides in both updateView and onClick
     * whether the row acts as a play entry or a download entry.
     */
    public interface ChapterManager {
        boolean isWatchMode();

        void openChapter(ChapterData data, String url);

        boolean isHistorical(ChapterData chapterdata);

    }

    public CartoonChapterListItemData(Activity caller, ComicChapters chapters,
                                      ChapterData chapterData,
                                      ChapterManager chapterManager, String iconurl, boolean singleChapter, int type) {
        mCallerActivity = caller;
        mChapterData = chapterData;
        mChapters = chapters;
        mChapterManager = chapterManager;
        mIconUrl = iconurl;
        this.type = type;
        this.singleChapter = singleChapter;
        mLayoutInflater = mCallerActivity.getLayoutInflater();

        // Only types 7 and 6 create a progress record, keyed on the chapter's order URL, which
        // updateDownloadStatus and handleMyDownloadProgress read, so the row relies on one of
        // these two types.
        switch (type) {
            case 7:
                mDownloadProgressData = new DownloadProgressData(
                        DownloadField.RESTYPE_CARTOON, chapterData.orderurl);
                break;
            case 6:
                mDownloadProgressData = new DownloadProgressData(
                        DownloadField.RESTYPE_VIDEO, chapterData.orderurl);
                break;
        }
    }


    @Override
    public View getView(final int index, ViewGroup parent) {
        View convertView = null;
        // Single-chapter rows use the video layout and multi-chapter rows the cartoon layout; a
        // fresh view is inflated on every call.
        if (singleChapter) {
            convertView = mLayoutInflater.inflate(
                    R.layout.videodetial_downwatch_item, null);
        } else {
            convertView = mLayoutInflater.inflate(
                    R.layout.cartoondetial_downwatch_item, null);
        }

        this.updateView(convertView, index, parent);

        return convertView;
    }

    @Override
    public void updateView(View convertView, int index, ViewGroup parent) {
        chaptername = (TextView) convertView
                .findViewById(R.id.chaptername);
        chapterstate = (ImageView) convertView
                .findViewById(R.id.chapterstate);
        ImageView play = (ImageView) convertView.findViewById(R.id.play);
        chapterstate_chose = (ImageView) convertView
                .findViewById(R.id.chapterstate_chose);
        TextView textviewFree = (TextView) convertView
                .findViewById(R.id.textviewFree);
        cacheprogress = (TextView) convertView
                .findViewById(R.id.cache_progress);
        // Hidden by default; updateDownloadStatus at the end shows it again for the tracked
        // download states.
        cacheprogress.setVisibility(View.GONE);
        chaptername.setText(mChapterData.charptername);
        // The cast requires the caller to be a ListBrowserActivity; onClick makes the same
        // assumption.
        ListBrowserActivity activity = (ListBrowserActivity) mCallerActivity;
        AbstractListDataFactory chapterDataFactroy = activity.getListDataFactory();
        if (chapterDataFactroy instanceof CartoonDetailChapterFactory) {
            CartoonDetailChapterFactory agent = (CartoonDetailChapterFactory) chapterDataFactroy;
            String chapter = agent.getDetailValue();
            // The row whose order URL matches the factory's detail value, ignoring case, is
            // checked and drawn orange; every other row is unchecked and gray. onClick sets that
            // value when a chapter is opened, so the highlight follows the last opened chapter.
            if (chapter != null && mChapterData.orderurl != null && mChapterData.orderurl.equalsIgnoreCase(agent.getDetailValue())) {
                ((FrameRelativeLayout) convertView).setCheck(true);
                chaptername.setTextColor(Color.argb(255, 255, 103, 48));
            } else {
                chaptername.setTextColor(0xff999999);
                ((FrameRelativeLayout) convertView).setCheck(false);
            }

        }

        // Chapter type 0 shows the free badge in watch mode and the chapterstate icon in download
        // mode; any other type hides both.
        if (mChapterData.type == 0) {
            if (mChapterManager.isWatchMode()) {
                textviewFree.setVisibility(View.VISIBLE);
                chapterstate.setVisibility(View.GONE);
            } else {
                chapterstate.setVisibility(View.VISIBLE);
                textviewFree.setVisibility(View.GONE);
            }
        } else {
            chapterstate.setVisibility(View.GONE);
            textviewFree.setVisibility(View.GONE);
        }
        if (mChapterData.isselect) {
            chapterstate_chose.setVisibility(View.VISIBLE);
        } else {
            chapterstate_chose.setVisibility(View.GONE);
        }

        // Watch mode hides the play icon and the selection mark whatever isselect said above;
        // later steps in this method override earlier visibility settings.
        if (mChapterManager.isWatchMode()) {
            chaptername.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
            chapterstate_chose.setVisibility(View.GONE);
            if (mChapterManager.isHistorical(mChapterData)) {
            }
        } else if (!mChapterData.downloading) {
            chaptername.setVisibility(View.VISIBLE);
            if (mChapterData.isselect) {
            }
        }

        // Runs last so that a finished download can hide the selection mark set above.
        updateDownloadStatus(convertView);

        convertView.setOnClickListener(this);
        convertView.setOnTouchListener(mAccidentProofClick);
    }

    public void setRateType(int rateType) {
        mRateType = rateType;
    }

    /**
     * Maps the shared progress state to the cache label: waiting or started show a green
     * in-progress label, while stopped, paused or failed show a green paused label. Finished hides
     * the selection mark and shows an orange done label, and deleted hides the label. Any other
     * state leaves the label hidden as updateView left it.
     */
    void updateDownloadStatus(View convertView) {
        switch (mDownloadProgressData.mItemState) {
            case DownloadField.WAIT:
            case DownloadField.START:
                cacheprogress.setVisibility(View.VISIBLE);
                cacheprogress.setText("缓存中");
                cacheprogress.setBackgroundColor(0xff43ab05);
                break;

            case DownloadField.STOP:
            case DownloadField.PAUSE:
            case DownloadField.ERROR:
                cacheprogress.setVisibility(View.VISIBLE);
                cacheprogress.setText("已暂停");
                cacheprogress.setBackgroundColor(0xff43ab05);
                break;

            case DownloadField.END:
                chapterstate_chose.setVisibility(View.GONE);
                cacheprogress.setVisibility(View.VISIBLE);
                cacheprogress.setText("已缓存");
                cacheprogress.setBackgroundColor(0xffff9600);
                break;

            case DownloadField.DELETED:
                cacheprogress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sizes up to 1024 print as a truncated whole number with K; larger ones are divided by 1024
     * and printed with one decimal and M. E.g. 1536 gives 1.5M, 500.7 gives 500K, 1024 gives
     * 1024K, and zero or negative gives 0M.
     */
    public String getUnitChange(float size) {

        if (size <= 0.0f) {
            return "0M";
        } else {
            DecimalFormat nf = null;
            if (size > 1024f) {
                nf = new DecimalFormat("#.0");
                // The *1000 and /1000 cancel out, leaving size/1024, e.g. 2048 becomes 2.0; the
                // pattern #.0 always prints one decimal place.
                String s = nf.format(size * 1000 / 1024f / 1000);
                return s + "M";
            } else {
                return (int) (size) + "K";
            }
        }
    }

    /**
     * Pushes rate-level URLs into the chapter factory with 0 as the second argument; nothing
     * happens unless the host is a ListBrowserActivity holding a CartoonDetailChapterFactory.
     */
    protected void setRatelevel(String[] str) {
        if (mCallerActivity instanceof ListBrowserActivity) {
            ListBrowserActivity lb = (ListBrowserActivity) mCallerActivity;
            AbstractListDataFactory factory = lb.getListDataFactory();
            if (factory instanceof CartoonDetailChapterFactory) {
                ((CartoonDetailChapterFactory) factory).setRatelevel(str, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        View view = null;

        if (mChapterData == null) {
            return;
        }

        // Watch mode plays the chapter, and the type of the host activity's factory decides how.
        if (mChapterManager.isWatchMode()) {
            {
                ListBrowserActivity activity = (ListBrowserActivity) mCallerActivity;
                AbstractListDataFactory videochapterDataFactroy = activity.getListDataFactory();

                if (videochapterDataFactroy instanceof CartoonDetailDataFactory) { //按话进入，章节的Factory类型是CartoonDetailDataFactory
                    // Copies each ChapterData field into a VideoCharpter, which the factory's
                    // cartoon controller is then started with, together with the detail's logo
                    // URL; that URL stays null when no detail data is loaded.
                    VideoCharpter charpterdata = new VideoCharpter();
                    charpterdata.charpterid = mChapterData.charpterid;
                    charpterdata.contentId = mChapterData.contentid;
                    charpterdata.charptername = mChapterData.charptername;
                    charpterdata.downloading = mChapterData.downloading;
                    charpterdata.downloadState = mChapterData.downloadstate;
                    charpterdata.downloadTag = mChapterData.downloadtag;
                    charpterdata.downurl = mChapterData.downurl;
                    charpterdata.isNew = mChapterData.isnew;
                    charpterdata.isSelect = mChapterData.isselect;
                    charpterdata.orderurl = mChapterData.orderurl;
                    charpterdata.percent = mChapterData.percent;
                    charpterdata.pluginName = mChapterData.pluginname;
                    charpterdata.resourceType = mChapterData.resourcetype;
                    charpterdata.size = mChapterData.size;
                    charpterdata.type = mChapterData.type;
                    charpterdata.xmlData = mChapterData.xmldata;

                    CartoonDetailDataFactory factory = (CartoonDetailDataFactory) videochapterDataFactroy;
                    CartoonDetail cartoonDetail = factory.getDetailData();
                    String logourl = null;
                    if (cartoonDetail != null) {
                        logourl = cartoonDetail.logourl;
                    }
                    factory.getCartoonController().start(charpterdata, logourl);
                } else if (videochapterDataFactroy instanceof CartoonDetailChapterFactory) {
                    // Opens the chapter, then records its order URL as the detail value that
                    // updateView compares against for the orange highlight.
                    CartoonDetailChapterFactory chapterDataFactroy = (CartoonDetailChapterFactory) videochapterDataFactroy;
                    chapterDataFactroy.openChapter(mChapterData, null);
                    chapterDataFactroy.setDetaiValue(mChapterData.orderurl);
                }
            }
        } else if (!NetworkManager.isNetworkAvailable(mCallerActivity)) {
            // Download mode needs a network; without one a toast is shown and no download starts.
            ToastUtil.showCommonToast(mCallerActivity, mCallerActivity
                    .getResources().getString(R.string.no_net_available),
                    Toast.LENGTH_SHORT);
            return;
        } else {
            // Builds the download Item from this chapter plus the row's icon URL, its type and the
            // clarity set through setRateType.
            Item doDownItem = new Item();
            doDownItem.orderurl = mChapterData.orderurl;
            doDownItem.name = mChapterData.charptername;
            doDownItem.iconurl = mIconUrl;
            doDownItem.type = type;
            doDownItem.carttonClarity = mRateType;
            DownloadUtils.doDownloadAction(mCallerActivity, view,
                    mDownloadProgressData, doDownItem, orderResultRatelevel);
            // Kept so the order-failure handler can hand it to the rate-level chooser;
            // notifyDataSetChanged then redraws the rows so the new download state shows.
            mDownLoadItem = doDownItem;
            ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
        }
    }

    /**
     * Serialises the item's name, content id and order URL into a PlayData XML string under a root
     * element; unlike the ChapterData overload below, no chapter id is set.
     */
    public static String genPlayXmlData(Item item) {
        PlayData playData = new PlayData();
        playData.item = new PlayData.PlayDataItem();
        playData.item.name = item.name;
        playData.item.contentCode = item.contentid;
        playData.item.orderurl = item.orderurl;

        return XMLObjectWriter.writeObjectAsString(playData, null, "root");
    }

    public static String genPlayXmlData(ChapterData chapterData) {
        PlayData playData = new PlayData();
        playData.item = new PlayData.PlayDataItem();
        playData.item.name = chapterData.charptername;
        playData.item.contentCode = chapterData.contentid;
        playData.item.chapterId = chapterData.charpterid;
        playData.item.orderurl = chapterData.orderurl;

        return XMLObjectWriter.writeObjectAsString(playData, null, "root");
    }


    /**
     * Claims a progress event only when it equals this row's record, copying its state into the
     * record and returning true; the row shows the change when updateView next runs.
     */
    @Override
    public boolean handleMyDownloadProgress(DownloadProgressData data) {
        if (data.equals(mDownloadProgressData)) {
            // Update data instance's status.
            //
            // The instance may not be current one in ListView,
            // but it's Ok.

            mDownloadProgressData.updateFrom(data);
            return true;
        }

        return false;
    }

}
