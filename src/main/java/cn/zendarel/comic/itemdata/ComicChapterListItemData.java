/*
 * Builds one square cell of a comic chapter grid, showing the chapter name, a state icon and a
 * download-state label. It also handles taps on the cell. The width of each cell is worked out
 * once, in the constructor, from the screen width. updateView caches the child views in fields,
 * and updateDownloadStatus reads them later, so updateView must run on a view first. Download
 * progress comes in through handleMyDownloadProgress, which copies it into the shared
 * mDownloadProgressData; the same object sets the label and is passed to the download action when
 * the cell is tapped outside watch mode.
 */
package cn.zendarel.comic.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.comic.ComicActivity;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;

import com.android.xml.stream.XMLObjectWriter;

import java.text.DecimalFormat;

import elmero.cartoon.data.PlayData;
import elmero.download.DownloadManager;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class ComicChapterListItemData extends AbstractListItemData implements View.OnClickListener, DownloadProgressStdReceiver.DownloadProgressMatcher {
    Activity mCallerActivity ;
    public ChapterData mChapterData;
    ComicChapters mChapters;
    /**
     * Host callbacks. This class calls only isWatchMode and isHistorical.
     */
    ChapterManager mChapterManager;
    LayoutInflater mLayoutInflater;
    protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();

    private TextView chaptername;

    /**
     * Progress record keyed by the comic resource type and this chapter's orderurl. It is updated
     * in place by handleMyDownloadProgress, so any code holding a reference sees the latest state.
     */
    protected DownloadProgressData mDownloadProgressData; 
    /**
     * Like chaptername, these are set on every updateView call and point into the most recently
     * bound view.
     */
    private ImageView chapterstate;
    private TextView cacheprogress,cacheDot;

    public static interface ChapterManager {
        void openChapter(ChapterData chapterData, String estimatedSize);
        boolean isWatchMode();
        boolean isHistorical(ChapterData chapterData);
    }


    private int itemWidth = 0;
    private int wh;


    public ComicChapterListItemData(Activity activity, ComicChapters chapters,
            ChapterData chapterData, String iconUrl,  ChapterManager chapterManager) {
        mCallerActivity = activity;
        mChapterData = chapterData;
        mChapters = chapters;
        mIconUrl = iconUrl;
        mChapterManager = chapterManager;
        mLayoutInflater = mCallerActivity.getLayoutInflater();

        // Needs a non-null chapterData, because orderurl is read from it here.
        mDownloadProgressData = new DownloadProgressData(DownloadField.RESTYPE_COMIC, mChapterData.orderurl);
        initData(mCallerActivity);
    }


    private void initData(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int h = activity.getResources().getDimensionPixelSize(R.dimen.video_diveheight);
        int leftSpace = activity.getResources().getDimensionPixelSize(R.dimen.nav_bar_left_margin);
        wh = display.getWidth();
        // Six cells with five dividers and two side margins fill the screen width; for example,
        // width 1080, divider 10 and margin 20 give (1080 - 50 - 40) / 6 = 165 px.
        itemWidth = (wh - (h * 5) - (leftSpace * 2)) / 6;

    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // Inflates a new view on every call, with no parent, and gives it square list layout
        // params of itemWidth on each side.
        View convertView = mLayoutInflater.inflate(R.layout.cartoondetial_downwatch_item, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    itemWidth, itemWidth);
        convertView.setLayoutParams(lp);
        updateView(convertView, position, parent);
        return convertView;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        chaptername = (TextView) view.findViewById(R.id.chaptername);
        chapterstate = (ImageView) view.findViewById(R.id.chapterstate);
        cacheprogress = (TextView) view.findViewById(R.id.cache_progress);
        // The badge is looked up in the activity's layout, not in this cell, so it is null when
        // the activity has no such view; updateDownloadStatus checks for that.
        cacheDot = (TextView) mCallerActivity.findViewById(R.id.cache_dot);
        // Resets the label and the name colour first, so that a state with no case in the switch
        // leaves the defaults in place.
        cacheprogress.setVisibility(View.GONE);
        chaptername.setTextColor(0xff333333);
        if (mChapterData.charptername != null
                && !Utils.isEmpty(mChapterData.charptername)) {
            chaptername.setText(mChapterData.charptername);
        }

        // A chapter type of 0 shows the state icon; any other value hides it.
        if (mChapterData.type == 0) {
            chapterstate.setVisibility(View.VISIBLE);
        } else {
            chapterstate.setVisibility(View.GONE);
        }

        if (mChapterManager.isWatchMode()) {
            chaptername.setVisibility(View.VISIBLE);
            if (mChapterManager.isHistorical(mChapterData)) {
            }
        }
        updateDownloadStatus(view);
        view.setOnClickListener(this);
        view.setOnTouchListener(mAccidentProofClick);
    }

    void updateDownloadStatus(View view) {
        // Picks the label text and colour from the download state. WAIT and START share the green
        // in-progress label, STOP, PAUSE and ERROR share the paused label, and END gets an orange
        // label with a green chapter name.
        switch (Integer.valueOf(mDownloadProgressData.mItemState)) {
            case DownloadField.WAIT:
            case DownloadField.START: {
                cacheprogress.setVisibility(View.VISIBLE);
                cacheprogress.setText("缓存中");
                cacheprogress.setBackgroundColor(0xff43ab05);
                break;
            }
            case DownloadField.STOP:
            case DownloadField.PAUSE:
            case DownloadField.ERROR:
               cacheprogress.setVisibility(View.VISIBLE);
               cacheprogress.setText("已暂停");
               cacheprogress.setBackgroundColor(0xff43ab05);
               break;
            case DownloadField.END:
                cacheprogress.setVisibility(View.VISIBLE);
                cacheprogress.setText("已缓存");
                cacheprogress.setBackgroundColor(0xffff9600);
                chaptername.setTextColor(mCallerActivity.getResources().getColor(R.color.green));
                
                break;
            // A deleted download hides the label and restores the default name colour.
            case DownloadField.DELETED:
            	cacheprogress.setVisibility(View.GONE);
            	chaptername.setTextColor(0xff333333);
            	break;
            default:
                break;
        }
        if (cacheDot != null) {
            // The badge shows the count of unfinished downloads, queried again on every update,
            // and is hidden when the count is zero.
            int num = DownloadManager.queryUnDownloadedCount(mCallerActivity);
            if(num > 0) {
                cacheDot.setVisibility(View.VISIBLE);
                cacheDot.setText(num+"");
            } else {
                cacheDot.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Takes a size in KB. A value of 0 or less returns "0M". Above 1024 the value is divided by
     * 1024 and given one decimal place, so 1536 gives "1.5M". Otherwise the whole number of KB is
     * returned, so 1024 gives "1024K" and 0.5 gives "0K".
     */
    public String getUnitChange(float num) {
    	DecimalFormat df = new DecimalFormat("#.0"); 
    	if(num <= 0) {
    		return "0M";
    	} else if(num > 1024) {
    		return df.format(num*1000/1024/1000) +"M";
    	} else {
    		return (int)num +"K";
    	}
    }

    private String mIconUrl;
    
    @Override
    public void onClick(View v) {
    	// In watch mode a chapter with a downloadtag opens in the comic plugin page; without one
    	// it goes through the play action. Outside watch mode the tap starts a download.
    	if(mChapterManager.isWatchMode()) {
    		if (!TextUtils.isEmpty(mChapterData.downloadtag)) {
    			Bundle bundle = ComicActivity.getCartoonBundle(mChapters, mChapterData, null, "");
    			LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
    			IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
    			launchUtil.launchBrowser("", "miguhui://comic_plugin", bundle, true);
    		} else {
    			 // 直接观看
                OrderVerifier orderVerifier = new OrderVerifier(mCallerActivity);
                Item item=new Item();
                item.name=mChapterData.charptername;
                item.orderurl = mChapterData.orderurl;
                item.type=8;
                item.iconurl=this.mIconUrl;
                PlayUtils.doPlayAction(mCallerActivity,  null, item, getUniComponentInfo());
            
    		}
    	} else {
    		// 缓存
            OrderVerifier orderVerifier = new OrderVerifier(mCallerActivity);
            Item item=new Item();
            item.orderurl = mChapterData.orderurl;
            item.name = mChapterData.charptername;
            item.iconurl = this.mIconUrl;
            item.type = 8;
            // Passes the shared progress record, so the download action works on the same object
            // that the list receiver updates.
            DownloadUtils.doDownloadAction(mCallerActivity,mDownloadProgressData,item);
    	}
    }

    /**
     * Serialises the item's name, content code and orderurl as PlayData under a "root" element;
     * the ChapterData overload below also adds the chapter id.
     */
    public static String genPlayXmlData(Item item) {
        PlayData playData = new PlayData();
        playData.item = new PlayData.PlayDataItem();
        playData.item.name = item.name;
        playData.item.contentCode = item.contentid;
        playData.item.orderurl = item.orderurl;
        
        return XMLObjectWriter.writeObjectAsString(playData, null, "root");
    }

    public static String genPlayXmlData(ChapterData mChapterData) {
        PlayData playData = new PlayData();
        playData.item = new PlayData.PlayDataItem();
        playData.item.name = mChapterData.charptername;
        playData.item.contentCode = mChapterData.contentid;
        playData.item.chapterId = mChapterData.charpterid;
        playData.item.orderurl = mChapterData.orderurl;
        
        return XMLObjectWriter.writeObjectAsString(playData, null, "root");
    }
    

    @Override
    public boolean handleMyDownloadProgress(DownloadProgressData downloadProgress) {
        // Claims only progress that matches this chapter's record under
        // DownloadProgressData.equals. It copies the values in and returns true; any other update
        // returns false so it can go to another item.
        if (downloadProgress.equals(mDownloadProgressData)) {
            mDownloadProgressData.updateFrom(downloadProgress);
            return true;
        } else {
            return false;
        }
    }

}
