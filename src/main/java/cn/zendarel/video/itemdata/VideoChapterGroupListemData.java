/*
 * Loads a video's chapter list through VideoChapterHandler and shows it as one page of at most
 * MAX_CHAPTERS_PER_PAGE chapters inside a grid that sits in a host list row. The constructor
 * starts the load, and onOrderResult receives the result. On success it records the last-played
 * chapter, stores the items in mChapters, merges download progress from the download database into
 * each chapter, then posts updateChapterList to the UI thread. The fields mChapters,
 * mChapterOffset and mListAdapter are shared by the page, selection and adapter methods. Each of
 * those methods works on the index range [mChapterOffset, mChapterOffset + 20). The nested
 * drop-down adapter lists the page ranges; picking one moves mChapterOffset and rebuilds the grid.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CancelableLoader;
import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.video.datafactory.VideoCatalogueJsonDataFactory;
import cn.zendarel.video.datamodule.VideoCharpterSet;
import cn.zendarel.video.transaction.VideoChapterHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import elmero.download.DownloadManager;
import elmero.download.OrderUrl;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.PopupWindowParentView;
import elmero.util.AspLog;
import elmero.util.Utils;
import elmero.video.db.VideoCharpter;
import elmero.video.db.VideoDB;
import elmero.video.db.VideoData;
import elmero.video.order.OrderTool;

public class VideoChapterGroupListemData extends AbstractListItemData implements View.OnClickListener, CancelableLoader,
        VideoChapterListItemData.ChapterManager, OrderTool.OrderResultListener
{
    /**
     * Tag used by the AspLog output in updateChapterStatus.
     */
    String TAG = VideoChapterGroupListemData.class.getSimpleName();
    VideoCatalogueJsonDataFactory mCartoonDetailFactory;
    VideoData mCartoonDetail;
    VideoChapterHandler mChapterHandler;
    VideoCharpter mHistoryChapterData;
    Activity mCallerActivity;
    
    GridView mGridView;
    ListAdapter mListAdapter;
    PopupWindowParentView mChapterPageView;
    PopupWindow mChapterPopupWindow;
    
    ViewDrawableLoader mImageLoader;
    /**
     * Index of the first chapter on the current page. The drop-down sets it to page *
     * MAX_CHAPTERS_PER_PAGE, so it is 0, 20, 40 and so on.
     */
    int mChapterOffset;
    
    /**
     * Page size. It drives every page range below and also the page count and labels in
     * MyDropListAdapter.
     */
    private static int MAX_CHAPTERS_PER_PAGE = 20;
    Button mWatchNotButton;
    /**
     * Non-null only after a failed load. updateView uses it to tell a failure apart from "still
     * loading", so a failed item shows a message instead of starting another load.
     */
    String mLoadFailReason;
    private LinearLayout listmore;
    TextView cartoondetail_anthology;
    private RelativeLayout cachelayout;
    View mPlayBtn;
    private Button allChose;
    private Button bcancel;
    Button cartoondetail_cache;
    private TextView bcancel_anthology;
    TextView textView2;
    
    /**
     * Null until a set is passed to the constructor or a load succeeds. After a successful load,
     * onOrderResult replaces it.
     */
    VideoCharpterSet mChapters;

    /**
     * Reports the row as disabled. Interaction goes through the child views that updateView gives
     * click listeners to.
     */
    @Override
    public boolean isEnabled()
    {
        return false;
    }

    /**
     * The caller activity must be embedded in a parent activity, because both buttons are looked
     * up through getParent(). That parent's layout must contain the watchnow and play views, and
     * this object becomes their click listener. Loading starts at once, even when a chapter set is
     * passed in.
     */
    public VideoChapterGroupListemData(Activity callerActivity, VideoCatalogueJsonDataFactory cartoonDetailFactory,
            VideoData cartoonDetail, VideoCharpterSet chapters, ViewDrawableLoader imageLoader)
    {
        mCallerActivity = callerActivity;
        mCartoonDetailFactory = cartoonDetailFactory;
        mCartoonDetail = cartoonDetail;
        mChapters = chapters;
        mImageLoader = imageLoader;
        
        mLoadFailReason = null;
        mHistoryChapterData = null; 
        
        mWatchNotButton = (Button)mCallerActivity.getParent().findViewById(R.id.watchnow);
        mPlayBtn=mCallerActivity.getParent().findViewById(R.id.play);
        mWatchNotButton.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        startLoadChapters();
    }

    /**
     * The handler is created by startLoadChapters, which the constructor always calls, so after
     * construction this always reaches cancelOrder.
     */
    @Override
    public void cancelLoading()
    {
        if(mChapterHandler != null)
        {
            mChapterHandler.cancelOrder();
        }
    }
    
    /**
     * The handler is created once and reused. Each call starts a new order whose result comes back
     * through onOrderResult.
     */
    void startLoadChapters()
    {
        if(mChapterHandler == null)
        {
            mChapterHandler = new VideoChapterHandler(mCallerActivity, mCartoonDetail.contentid);
            mChapterHandler.setOrderResultListener(this);
        }
        
        mChapterHandler.startOrder();
    }

    /**
     * Looks up the last played chapter id stored in VideoDB under the given id; callers pass the
     * content id. It then returns the first non-null chapter whose charpterid matches. It returns
     * null when the array is null, nothing was recorded, or no chapter matches.
     */
    VideoCharpter getHistoryChapter(VideoCharpter[] chapters, String musicId)
    {
        VideoCharpter historyChapterData = null;
        if(chapters != null)
        {
            VideoDB vdb = VideoDB.getInstance(mCallerActivity.getApplicationContext());
            String lastPlayChapterId = vdb.getLastPlayChapter(musicId);
            if(!Utils.isEmpty(lastPlayChapterId))
            {
                for(VideoCharpter chapter : chapters)
                {
                    if(chapter != null && lastPlayChapterId.equals(chapter.charpterid))
                    {
                        historyChapterData =  chapter;
                        break;
                    }
                }
            }
        }

        return historyChapterData;
    }
    
    /**
     * Order URLs of the chapter array last passed to updateChapterStatus, in the same order.
     * pauseAllDownloadTask queries with them, so it depends on updateChapterStatus having run
     * first.
     */
    private String[] mDownloadUrls ;

    /**
     * Merges download records into the chapter objects in place. Callers then read downloading,
     * downloadState, percent, downloadTag and downurl straight from the chapters.
     */
    void updateChapterStatus(VideoCharpter[] chapters)
    {
        if(chapters != null)
        {
            // Every element must be non-null here. This loop also stamps the video's content id
            // onto each chapter.
            mDownloadUrls= new String[chapters.length];
            for (int i = 0; i < chapters.length; i++)
            {
                mDownloadUrls[i] = chapters[i].orderurl;
                chapters[i].contentId=mCartoonDetail.contentid;
            }
            // A single batch query covers all chapters. The record list that comes back is then
            // matched to chapters one record at a time.
            ContentValues[] downloadInfo = DownloadDBTool.queryByOrderUrl(mCallerActivity, mDownloadUrls);
            if(downloadInfo != null)
            {   
                for(ContentValues v : downloadInfo)
                {
                    String orderUrlString  = v.getAsString("order_url");
                    if(orderUrlString  == null)
                    {
                        continue;
                    }
                    // Records and chapters are matched by parsed OrderUrl equality rather than by
                    // raw string, and the first chapter that matches wins. A record whose URL
                    // matches no chapter is skipped.
                    OrderUrl orderUrl = OrderUrl.parseFrom(orderUrlString);
                    
                    VideoCharpter matched = null;
                    for(VideoCharpter chapter : chapters)
                    {
                        OrderUrl chpterOrderUrl = OrderUrl.parseFrom(chapter.orderurl);
                        if(orderUrl.equals(chpterOrderUrl))
                        {
                            matched = chapter;
                            break;
                        }
                    }
                    if(matched == null)
                    {
                        continue;
                    }

                    String downloadTag = v.getAsString("localfile");
                    String downloadUrl = v.getAsString("url");
                    int state = v.getAsInteger("state");
                    long fileSize = 0;
                    long filelength=v.getAsLong("filelength");
                    AspLog.i(TAG, "queryByDownloadUrl:state="+state+"filesize=,"+filelength+",DownloadTag="+downloadTag+",downurl="+downloadUrl);
                    OrderUrl tempOrderUrl = OrderUrl.parseFrom(matched.orderurl);
                    if(tempOrderUrl == null) continue;
                    if(tempOrderUrl.equals(OrderUrl.parseFrom(orderUrlString)))
                    {
                        if(Utils.isEmpty(matched.downloadTag))
                        {
                            matched.downloadTag = downloadTag;
                        }
                        // A download URL the chapter already carries is kept; only an empty one is
                        // filled from the record.
                        if(Utils.isEmpty(matched.downurl)) {
                            matched.downurl = downloadUrl;
                        }
                        File localFile  = null;
                        if(downloadTag != null) {
                            localFile = new File(downloadTag);
                        }
                        // state 4: finished; reset to 0 when the local file is gone
                        if (state == DownloadField.END && localFile != null) {
                            if (!localFile.exists()) {
                                state = 0;
                            }
                        } else {
                            if(localFile != null && localFile.exists()){
                                fileSize = localFile.length();
                            }
                        }
                        // Any chapter with a matching record is flagged as downloading, whatever
                        // its state.
                        matched.downloading = true;
                        // Progress is local bytes over the recorded total. For example, 512 of
                        // 2048 gives (512*100)/2048 = 25. The product is computed in long, and a
                        // total of 0 or less gives 0 rather than dividing by zero.
                        if(filelength>0){
                            matched.percent =(int)((fileSize *100)/filelength);
                        }else{
                            matched.percent = 0;
                        }
                     
                        matched.downloadTag = downloadTag;
                        matched.downloadState = state;
                    }
                }
            }
        }
    }

    /**
     * Inflates a fresh layout on every call and binds it through updateView.
     */
    @Override
    public View getView(int position, ViewGroup parent)
    {
        LayoutInflater layoutInflater = mCallerActivity.getLayoutInflater();
        View chapterView = layoutInflater.inflate(R.layout.cartoon_chapters_layout, null);
        updateView(chapterView, position, parent);
        return chapterView;
    }
    
    /**
     * Rebinds every view field to the given layout, so the fields always point at the most
     * recently bound row. The row then shows exactly one of three states: the spinner while
     * loading, the no-data text on failure or an empty list, or the chapter grid.
     */
    @Override
    public void updateView(View chapterView, int position, ViewGroup parent){
        mGridView = (GridView)chapterView.findViewById(R.id.gridview);
        TextView nodataView = (TextView)chapterView.findViewById(R.id.chapter_nodata);
        cartoondetail_anthology=(TextView)chapterView.findViewById(R.id.cartoondetail_anthology);
        textView2 = (TextView)chapterView.findViewById(R.id.textView2);
        cartoondetail_anthology.setOnClickListener(this);
        cartoondetail_cache=(Button)chapterView.findViewById(R.id.cartoondetail_cache);
        cartoondetail_cache.setOnClickListener(this);
        allChose=(Button)chapterView.findViewById(R.id.allChose);
        allChose.setOnClickListener(this);
        bcancel=(Button)chapterView.findViewById(R.id.bcancel);
        bcancel.setOnClickListener(this);
        bcancel_anthology=(TextView)chapterView.findViewById(R.id.bcancel_anthology);
        bcancel_anthology.setOnClickListener(this);
        listmore=(LinearLayout)chapterView.findViewById(R.id.listmore);
        cachelayout=(RelativeLayout)chapterView.findViewById(R.id.cachelayout);
        ProgressBar loadingBar = (ProgressBar)chapterView.findViewById(R.id.loadingbar);
        mGridView.setVisibility(View.GONE);
        nodataView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        // The page-range toggle appears only when there are more chapters than fit on one page.
        // For example, 21 chapters shows it and 20 does not.
        if(mChapters != null && mChapters.items != null && mChapters.items.length > MAX_CHAPTERS_PER_PAGE)
        {
            cartoondetail_anthology.setVisibility(View.VISIBLE);
        }
        else
        {
            cartoondetail_anthology.setVisibility(View.GONE);
        }
        // No failure and no items means the load is still pending. Each bind in this state starts
        // the shared handler's order again.
        if(mLoadFailReason == null && (mChapters == null || mChapters.items == null))
        {
            loadingBar.setVisibility(View.VISIBLE);
            // in loading
            mLoadFailReason = null;
            startLoadChapters();
        }
        else if(mLoadFailReason != null || mChapters.items == null || mChapters.items.length == 0)
        {
            nodataView.setVisibility(View.VISIBLE);
            if(mLoadFailReason != null)
            {
                nodataView.setText(R.string.cartoondetail_loadingfail);
            }
            else
            {
                nodataView.setText(R.string.cartoondetail_loadingfail);
            }
            
        }
        else
        {   
            
            // When the grid already holds the current adapter, its cells are just refreshed.
            // Otherwise the adapter is built if it is missing and then attached. After
            // updateListAdapter creates a new adapter, the next bind lands here and swaps it in.
            ListAdapter listAdapter = mGridView.getAdapter();
            if(listAdapter != null && listAdapter == mListAdapter)
            {
                ((BaseAdapter)mListAdapter).notifyDataSetChanged();
            }
            else
            {
                if(mListAdapter == null)
                {
                    updateListAdapter();
                }
                mGridView.setAdapter(mListAdapter);
            }
            
            mGridView.setVisibility(View.VISIBLE);
            String unitName = CartoonDetail.getUnitName(mCartoonDetail.type);

            int start = mChapterOffset + 1;
            int end = start + MAX_CHAPTERS_PER_PAGE - 1;
            if(end > mChapters.items.length)
            {
                end = mChapters.items.length;
            }
        }
        updateSelectAllStatus();
    }

    /**
     * Builds a new adapter holding one VideoChapterListItemData per chapter on the current page.
     * For example, with 45 chapters and offset 40, the end is clamped to 45 and the page has 5
     * items. An offset outside the array yields an empty adapter. This reads listmore,
     * cartoondetail_cache and cartoondetail_anthology, which updateView assigns.
     */
    void updateListAdapter()
    {
        List<AbstractListItemData> listItemsData = new ArrayList<AbstractListItemData>();
        if(mChapters != null && mChapters.items != null)
        {
            if(mChapterOffset < 0 || mChapterOffset >= mChapters.items.length)
            {
                // error
            	listmore.setVisibility(View.GONE);//隐藏更多按钮
            }
            else
            {
                // show current chapter page
                int start = mChapterOffset;
                int end = start + MAX_CHAPTERS_PER_PAGE;
                if(end > mChapters.items.length)
                {
                    end = mChapters.items.length;
                }

                for(int i=start; i<mChapters.items.length && i<end; i++)
                {
                    VideoCharpter chapterData = mChapters.items[i];
                    VideoChapterListItemData listItemData = new VideoChapterListItemData(mCallerActivity, chapterData, this);
                    listItemsData.add(listItemData);
                }
             
                
                 // The cache button is hidden whenever a page is built.
                 cartoondetail_cache.setVisibility(View.GONE);
                // At 20 or more chapters the page-range toggle is shown; below that the more
                // button is hidden.
                if(mChapters.items.length >= 20){
                	cartoondetail_anthology.setVisibility(View.VISIBLE);
                	
                }else{
                	listmore.setVisibility(View.GONE);
                	
                }
            }
        }
        else
        {
        	listmore.setVisibility(View.GONE);
        }
        
        
        // A new adapter instance is created on every rebuild, so the grid must be given it again.
        // The identity check in updateView does that.
        mListAdapter = new AbstractListItemBaseAdapter(listItemsData);
    }
    /**
     * Rebuilds the page adapter, asks the host list to redraw, then syncs the select-all state.
     * Page changes and load results both go through here.
     */
    void updateChapterList()
    {
        updateListAdapter();
        notifyDataChange();
        updateSelectAllStatus();
    }
    
    /**
     * The caller activity must be a ListBrowserActivity. The host redraws only when this row is on
     * screen; otherwise the next getView picks up the new adapter.
     */
    void notifyDataChange()
    {
        ListBrowserActivity builtInBrowserActivity = (ListBrowserActivity)mCallerActivity;
        if(builtInBrowserActivity.isInViewPort(this))
        {
            builtInBrowserActivity.notifyDataSetChanged();
        }
    }
    
    /**
     * Refreshes the existing grid cells without building a new adapter. Selection and history
     * changes only alter chapter fields, so a refresh is enough for them.
     */
    public void notifyGridDataChange()
    {
        ListBrowserActivity builtInBrowserActivity = (ListBrowserActivity)mCallerActivity;
        if(builtInBrowserActivity.isInViewPort(this) && mListAdapter != null)
        {
            ((BaseAdapter)mListAdapter).notifyDataSetChanged();
        }
        updateSelectAllStatus();
    }
    
    void updateSelectAllStatus()
    {
    }

    /**
     * Counts selected chapters across all pages, unlike getCurPageSelectedNum.
     */
    int getSelectedNum()
    {
        int selectedNum = 0;
        if(mChapters != null && mChapters.items != null)
        {
            for(VideoCharpter chapter : mChapters.items)
            {
                if(chapter.isSelect)
                {
                    selectedNum++;
                }
            }
             
        }
        return selectedNum;
    }

    public void updateCancelOrderText(){
         
    }
    /**
     * On the current page only, chapters in the ORDER state are reset to not downloading, UNKOWN
     * and unselected. Chapters in any other state keep their flags.
     */
    private void setCancelOrderCurPageSelect(){
        if(mChapters != null && mChapters.items != null)
        {
            if(mChapterOffset < 0 || mChapterOffset >= mChapters.items.length)
            {
                // error
            }
            else
            {
                int start = mChapterOffset;
                int end = start + MAX_CHAPTERS_PER_PAGE;
                if(end > mChapters.items.length)
                {
                    end = mChapters.items.length;
                }
                for(int i = start; i < mChapters.items.length && i < end; ++i)
                {
                    VideoCharpter chapter = mChapters.items[i];
                    // state 7: cancelled download
                    if(chapter != null && chapter.downloadState == DownloadField.ORDER)
                    {
                        chapter.downloading = false;
                        chapter.downloadState = DownloadField.UNKOWN;
                        chapter.isSelect = false;
                    }
                }
            }
        }
    }

    /**
     * Counts selected chapters on the current page only, skipping null entries. It returns 0 when
     * nothing is loaded or the offset is out of range.
     */
    int getCurPageSelectedNum()
    {
        int selectedNum = 0;
        if(mChapters != null && mChapters.items != null)
        {
            if(mChapterOffset < 0 || mChapterOffset >= mChapters.items.length)
            {
                // error
            }
            else
            {
                // show current chapter page
                int start = mChapterOffset;
                int end = start + MAX_CHAPTERS_PER_PAGE;
                if(end > mChapters.items.length)
                {
                    end = mChapters.items.length;
                }
                
                for(int i = start; i < mChapters.items.length && i < end; ++i)
                {
                    VideoCharpter chapter = mChapters.items[i];
                    if(chapter != null && chapter.isSelect)
                    {
                        selectedNum++;
                    }
                }
            }
        }
        
        return selectedNum;
    }
    /**
     * Counts chapters on all pages that are both selected and already downloading.
     */
    int getDownloadingNum()
    {
        int downloadingNum = 0;
        if(mChapters != null && mChapters.items != null)
        {
            for(VideoCharpter chapterData : mChapters.items)
            {
                if(chapterData.downloading && chapterData.isSelect)
                {
                    downloadingNum++;
                }
            }
        }
        return downloadingNum;
    }
    /**
     * Returns the selected chapters that are not yet downloading, across all pages. It returns
     * null before chapters are loaded and an empty list when nothing qualifies.
     */
    List<VideoCharpter> getSelectedChapters()
    {
        List<VideoCharpter> selectedChapters = null;
        if(mChapters != null && mChapters.items != null)
        {
            selectedChapters = new ArrayList<VideoCharpter>();
            for(VideoCharpter chapter : mChapters.items)
            {
                if(chapter.isSelect && !chapter.downloading)
                {
                    selectedChapters.add(chapter);
                }
            }
        }
        return selectedChapters;
        
    }
    /**
     * True only when every chapter on the current page is selected. With 45 chapters and offset
     * 40, it checks indices 40 to 44. It is false when nothing is loaded or the offset is out of
     * range.
     */
    boolean isAllSelected()
    {
        boolean selectAll = false;
        if(mChapters != null && mChapters.items != null)
        {
        	
            if(mChapterOffset < 0 || mChapterOffset >= mChapters.items.length)
            {
                // error
            }
            else
            {
            	selectAll = true;
            	for(int i = mChapterOffset; i < mChapters.items.length
            	        && i < mChapterOffset + MAX_CHAPTERS_PER_PAGE; i++)
            	{
            	    if(mChapters.items[i].isSelect == false)
            	    {
            	        selectAll = false;
            	        break;
            	    }
            	}
            }
        }
        return selectAll;
    }
    
    /**
     * Tells whether the given chapter is on the current page. Matching relies on
     * VideoCharpter.equals accepting a ChapterData argument.
     */
    public boolean inViewPort(ChapterData chapterData)
    {
        if(mChapters != null && mChapters.items != null)
        {
            if(mChapterOffset < 0 || mChapterOffset >= mChapters.items.length)
            {
                // error
            }
            else
            {
                int start = mChapterOffset;
                int end = start + MAX_CHAPTERS_PER_PAGE;
                if(end > mChapters.items.length)
                {
                    end = mChapters.items.length;
                }

                for(int i=start; i<mChapters.items.length && i<end; i++)
                {
                    VideoCharpter currChapter = mChapters.items[i];
                    if(currChapter.equals(chapterData))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Sets or clears the selection on the current page only, then refreshes the grid cells. An
     * out-of-range offset changes nothing and triggers no refresh.
     */
    void selectAll(boolean isSelect){
        if(mChapters != null && mChapters.items != null)
        {
            if(mChapterOffset < 0 || mChapterOffset >= mChapters.items.length)
            {
                // error
            }
            else
            {
                int start = mChapterOffset;
                int end = start + MAX_CHAPTERS_PER_PAGE;
                if(end > mChapters.items.length)
                {
                    end = mChapters.items.length;
                }
                for(int i=start; i<mChapters.items.length && i<end; i++)
                {
                    VideoCharpter chapterData = mChapters.items[i];
                    chapterData.isSelect = isSelect;
                }
                notifyGridDataChange();
            }
        }
    }
    
    /**
     * Drop-down adapter with one label per chapter page. The labels are computed once from the
     * owner's chapters when the adapter is built, so mChapters must be non-null at that point.
     */
    static class MyDropListAdapter extends BaseAdapter
    {
        VideoChapterGroupListemData mOwner;
        List<String> mChapterNames;
        LayoutInflater mLayoutInflater;
        
        MyDropListAdapter(VideoChapterGroupListemData owner)
        {
            mOwner = owner;
            mLayoutInflater = mOwner.mCallerActivity.getLayoutInflater();
            
            VideoCharpter[] chapters = mOwner.mChapters.items;
            mChapterNames = new ArrayList<String>();
            if(chapters != null)
            {
                // Ceiling division: 45 chapters gives 45/20 = 2 with remainder 5, so there are 3
                // pages.
                int pages = chapters.length / MAX_CHAPTERS_PER_PAGE;
                if(chapters.length % MAX_CHAPTERS_PER_PAGE != 0)
                {
                    ++pages;
                }

                String chapterUnitName = CartoonDetail.getUnitName(owner.mCartoonDetail.type);
                for(int i=0; i<pages; ++i)
                {
                    int end = 0;
                    end = (i+1) * MAX_CHAPTERS_PER_PAGE;
                    if(end > chapters.length)
                    {
                        end = chapters.length;
                    }
                    // Each label runs from 20*i+1 to min((i+1)*20, length), followed by the unit
                    // name. With 45 chapters the pages cover 1–20, 21–40 and 41–45.
                    mChapterNames.add(String.format("第%d%s—第%d%s", MAX_CHAPTERS_PER_PAGE*i+1, chapterUnitName, end, chapterUnitName));
                }
            }
        }
        
        @Override
        public int getCount()
        {
            return mChapterNames.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mChapterNames.get(position);
        }

        @Override
        public long getItemId(int positionId)
        {
            return positionId;
        }

        /**
         * Recycled rows keep their inflated layout. The click listener is set again on every bind
         * because it captures this row's position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if(convertView == null)
            {
                    convertView = mLayoutInflater.inflate(R.layout.cartoondetail_chapterpage_item, null);
            }
            TextView tv = (TextView)convertView.findViewById(R.id.menutext);
            tv.setText(mChapterNames.get(position));
            
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    // The popup is closed first, then the page offset is set. For example,
                    // position 2 gives offset 40, and the grid is rebuilt for that page.
                    mOwner.closePopupWindow();
                    mOwner.mChapterOffset = position * MAX_CHAPTERS_PER_PAGE;
                    mOwner.updateChapterList();
                }
            });
            
            return convertView;
        }
        
    }
    
    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    void closePopupWindow()
    {
        if(mChapterPopupWindow != null && mChapterPopupWindow.isShowing())
        {
            mChapterPopupWindow.dismiss();
        }
    }
    void showChapterListAsDropDown(View anchor)
    {
    }
    
    void downloadSelectedChapters()
    {
        
        
    }

    private void createDownlaodTask(ChapterData chapter)
    {
        
    }

    private void downloadStart()
    {
        
        
    }

    public  void watchItNow() {
    }

    /**
     * True only for the chapter equal to the last-played one found by onOrderResult or
     * updateHistory.
     */
    @Override
    public boolean isHistorical(VideoCharpter chapterData)
    {
        return mHistoryChapterData == null ? false : mHistoryChapterData.equals(chapterData);
    }

    @Override
    public boolean isWatchMode(){
        return false;
    }

    @Override
    public void onClick(View v) {
    }

	@Override
	public void openChapter(VideoCharpter chapterData, String from) {
		
	}
	
	/**
	 * Reads the last played chapter from VideoDB again and refreshes the grid cells so the history
	 * mark follows it. It does nothing before chapters are loaded.
	 */
	public void updateHistory()
	{
		if(mChapters != null && mChapters.items != null && mCartoonDetail != null)
		{
			mHistoryChapterData = getHistoryChapter(mChapters.items, mCartoonDetail.contentid);
			 notifyGridDataChange();
		}
	}
	
	/**
	 * Pauses every download record that matches the order URLs saved by updateChapterStatus. Each
	 * record is paused by its order URL and local file path.
	 */
	private void pauseAllDownloadTask(){  
	      ContentValues[] downloadInfo = DownloadDBTool.queryByOrderUrl(mCallerActivity, mDownloadUrls);  
	      if(downloadInfo != null)
	        {   
	          for(ContentValues v : downloadInfo)
	          {
	            String orderUrl  = v.getAsString("order_url");
	            String localFile  = v.getAsString("localfile");
	              DownloadManager.pauseDownload("",orderUrl,localFile);
	          }
	        }
	}
	 
	/**
	 * A ret of 0 means success. On success the history chapter is resolved and mChapters is
	 * replaced by the new items before download state is merged in. Only the view rebuild is
	 * posted to the UI thread. On failure the old mChapters stays.
	 */
	@Override
	public void onOrderResult(int ret, OrderTool order) {
		if(ret == 0)
		{
			mHistoryChapterData = getHistoryChapter(mChapterHandler.getListContent().items, mCartoonDetail.contentid);
			mChapters = new VideoCharpterSet();
	                mChapters.items = mChapterHandler.getListContent().items;
			updateChapterStatus(mChapterHandler.getListContent().items);
			mCallerActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					updateChapterList();		
				}
			});
		}
		else
		{
			// The failure reason falls back to "fail" so that it is never null. This makes
			// updateView show the failure text rather than a spinner and another load.
			mLoadFailReason = mChapterHandler.getErrorReason();
			if(mLoadFailReason == null)
			{
				mLoadFailReason = "fail";
			}
			mCallerActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					updateChapterList();	
				}});
		}
		
	}

    
}
