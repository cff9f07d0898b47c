/*
 * Builds one chapter row for a cartoon detail screen and forwards every tap on it to the screen's
 * ChapterManager. getView inflates a fresh row, and updateView fills it in. In watch mode the
 * current or historical chapter is checked and drawn pink; otherwise the row shows its cartoon
 * download state through icons and background colours. The download record is keyed on the
 * chapter's order URL and refreshed through handleMyDownloadProgress, while orderResultHandler
 * turns a successful order into a launch of the cartoon play page.
 */
package cn.zendarel.cartoon.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.comic.ComicActivity;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.widget.FrameRelativeLayout;

import com.android.xml.stream.XMLObjectWriter;

import java.text.DecimalFormat;

import elmero.cartoon.data.PlayData;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class CartoonChapterListItemDataV2 extends AbstractListItemData implements
        View.OnClickListener, DownloadProgressStdReceiver.DownloadProgressMatcher {

    LayoutInflater mLayoutInflater;
    Activity mCallerActivity;
    public ChapterData mChapterData;
    ComicChapters mChapters;
    ChapterManager mChapterManager;
    /**
     * View fields are reassigned by each updateView call; updateDownloadStatus reads them, so it
     * only works after updateView has bound a row.
     */
    private ImageView cacheprogress;
    private TextView chaptername;
    private TextView mTextViewFree;
    FrameRelativeLayout flChapterNewItem;
    protected DownloadProgressData mDownloadProgressData;
    protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();

    /**
     * Screen callbacks; isHistorical and isCurrentChapter together decide the watch-mode
     * highlight.
     */
    public interface ChapterManager {
        boolean isWatchMode();

        void openChapter(ChapterData data, String url);

        boolean isHistorical(ChapterData chapterdata);

        boolean isCurrentChapter(ChapterData chapterData);
    }

    public CartoonChapterListItemDataV2(Activity caller,
                                        ComicChapters chapters, ChapterData chapterData,
                                        ChapterManager chapterManager) {
        mCallerActivity = caller;
        mChapterData = chapterData;
        mChapters = chapters;
        mChapterManager = chapterManager;
        mLayoutInflater = mCallerActivity.getLayoutInflater();
        // Always a cartoon resource record, whatever the chapter's type.
        mDownloadProgressData = new DownloadProgressData(
                DownloadField.RESTYPE_CARTOON, chapterData.orderurl);
    }


    @Override
    public View getView(final int index, ViewGroup parent) {
        View convertView = mLayoutInflater.inflate(
                R.layout.migu_detail_chapter_newitem, null);
        this.updateView(convertView, index, parent);

        return convertView;
    }

    @Override
    public void updateView(View convertView, int index, ViewGroup parent) {
        flChapterNewItem = (FrameRelativeLayout) convertView.findViewById(R.id.fl_chapter_newitem);
        chaptername = (TextView) convertView.findViewById(R.id.textviewSelectionChapter);
        mTextViewFree = (TextView) convertView.findViewById(R.id.textviewIsFree);
        cacheprogress = (ImageView) convertView.findViewById(R.id.cache_progress);
        cacheprogress.setVisibility(View.GONE);
        chaptername.setText(mChapterData.charptername);
        chaptername.setTextSize(13);
        if (mChapterData.type == 0) { //type为0标志免费，为1标志为收费。若为免费，则显示可免费字样，反之则不可见。
            mTextViewFree.setVisibility(View.VISIBLE);
        } else {
            mTextViewFree.setVisibility(View.GONE);
        }

        // In watch mode no download state is drawn; only the download branch below calls
        // updateDownloadStatus.
        if (mChapterManager.isWatchMode()) {
            chaptername.setVisibility(View.VISIBLE);
            // Either test alone is enough to check the row; every other row is unchecked with dark
            // gray text.
            if (mChapterManager.isHistorical(mChapterData) || mChapterManager.isCurrentChapter(mChapterData)) {
                //当前章节和播历史章节设置粉色
                chaptername.setTextColor(Color.argb(255, 250, 75, 142));
                ((FrameRelativeLayout) convertView).setCheck(true);
            } else {
                chaptername.setTextColor(0xff333333);
                ((FrameRelativeLayout) convertView).setCheck(false);
            }

        } else {
            // Download mode never uses the pink highlight: every row is unchecked and dark gray
            // before its download state is drawn.
            chaptername.setTextColor(0xff333333);
            ((FrameRelativeLayout) convertView).setCheck(false);
            if (!mChapterData.downloading) {
                chaptername.setVisibility(View.VISIBLE);
                if (mChapterData.isselect) {
                }
            }
            updateDownloadStatus(convertView);
        }

        convertView.setOnClickListener(this);
        convertView.setOnTouchListener(mAccidentProofClick);
    }

    /**
     * Chooses an icon and background per download state: waiting, started, stopped, paused or
     * failed get their icon on a light blue background, finished gets the done icon on white, and
     * deleted hides the icon on white. Other states keep the hidden icon and the background the
     * row already had.
     */
    void updateDownloadStatus(View convertView) {
        switch (mDownloadProgressData.mItemState) {
            case DownloadField.WAIT:
            case DownloadField.START:
                cacheprogress.setVisibility(View.VISIBLE);
                cacheprogress.setImageDrawable(mCallerActivity.getResources().getDrawable(R.drawable.state_downloading));
                flChapterNewItem.setBackgroundColor(0xffebfbff);//下载状态设置为蓝色背景
                break;

            case DownloadField.STOP:
            case DownloadField.PAUSE:
            case DownloadField.ERROR:
                cacheprogress.setVisibility(View.VISIBLE);
                cacheprogress.setImageDrawable(mCallerActivity.getResources().getDrawable(R.drawable.state_pausedownload));
                flChapterNewItem.setBackgroundColor(0xffebfbff);//下载状态设置为蓝色背景
                break;

            case DownloadField.END:
                flChapterNewItem.setBackgroundColor(0xffffffff);//下载完成状态设置为白色背景
                cacheprogress.setVisibility(View.VISIBLE);
                cacheprogress.setImageDrawable(mCallerActivity.getResources().getDrawable(R.drawable.state_downloaded));
                break;

            case DownloadField.DELETED:
                cacheprogress.setVisibility(View.GONE);
                flChapterNewItem.setBackgroundColor(0xffffffff);//默认状态设置为白色背景
                break;
        }
    }

    /**
     * Same conversion as in CartoonChapterListItemData: e.g. 2048 gives 2.0M, 800.9 gives 800K,
     * and zero or negative gives 0M.
     */
    public String getUnitChange(float size) {

        if (size <= 0.0f) {
            return "0M";
        } else {
            DecimalFormat nf = null;
            if (size > 1024f) {
                nf = new DecimalFormat("#.0");
                String s = nf.format(size * 1000 / 1024f / 1000);
                return s + "M";
            } else {
                return (int) (size) + "K";
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap, in either mode, is handed to the manager; a missing chapter or manager makes
        // it a no-op.
        if (mChapterData == null || mChapterManager == null) {
            return;
        } else {
            mChapterManager.openChapter(mChapterData, null);
            return;
        }
    }

    /**
     * Unlike the CartoonChapterListItemData version, this overload also writes the item's icon URL
     * into the play data.
     */
    public static String genPlayXmlData(Item item) {
        PlayData playData = new PlayData();
        playData.item = new PlayData.PlayDataItem();
        playData.item.name = item.name;
        playData.item.contentCode = item.contentid;
        playData.item.orderurl = item.orderurl;
        playData.item.iconurl = item.iconurl;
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
     * On a successful order with a non-empty resource URL, builds a cartoon bundle from the
     * chapter list, this chapter and that URL, attaches this item's component info and launches
     * the cartoon play page. An empty URL or a failed order launches nothing.
     */
    OrderResultHandler orderResultHandler = new OrderResultHandler() {

        @Override
        public void onOrderSuccess(Bundle extras) {
            OrderResult orderResult = IntentUtil.getOrderResult(extras, true);

            if (orderResult != null && !TextUtils.isEmpty(orderResult.resurl)) {
                Bundle extras2 = ComicActivity.getCartoonBundle(mChapters, mChapterData,
                        null, orderResult.resurl);
                LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
                IntentUtil.setUniComponentInfo(extras2, getUniComponentInfo());
                launchUtil.launchBrowser("", "miguhui://cartoon_play", extras2,
                        true);
            }
        }

        @Override
        public void onOrderFail(Bundle extras) {
            System.out.println();
            System.out.println();
        }

    };

    /**
     * Same matching rule as in CartoonChapterListItemData: an equal record is updated in place and
     * claimed by returning true.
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
