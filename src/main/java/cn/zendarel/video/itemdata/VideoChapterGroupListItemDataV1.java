/*
 * Shows a video's episode list as pages of chapter grids, with a row of range tabs above them for
 * jumping between pages. When the row's view is built, a table-of-contents request starts; the
 * parsed chapters are split into pages of fifteen, each with its own adapter and grid. The list is
 * then told to refresh, so updateView runs again and binds the pager and tabs. It also opens the
 * page that holds the chapter now playing. As the ChapterManager for each chapter item, it sends
 * taps to the detail factory's video controller, which it also gives the loaded chapter array.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.FrameRelativeLayout;
import cn.zendarel.miguhui.widget.NoScrollGridView;
import cn.zendarel.video.datafactory.VideoDetailDataFactory;
import cn.zendarel.video.datamodule.VideoCharpterSet;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.video.db.VideoCharpter;
import elmero.video.db.VideoData;

public class VideoChapterGroupListItemDataV1 extends AbstractListItemData
    implements VideoChapterListItemDataV1.ChapterManager {
  
  protected Activity mActivity;
  /**
   * Chapters per page; with the five grid columns set in setGridViewProperty this gives three full
   * rows.
   */
  private static int MAX_CHAPTERS_PER_PAGE = 15;
  private static final int FONT_NUM = 500;
  public int maxNum = 12;
  private PagerAdapter mPagerAdapter;
  LinearLayout mLinearLayoutChapters;
  ViewPager mViewPagerChapter;
  private VideoData mVideoData;
  protected LayoutInflater mInflater;
  private boolean mDoGetView;
  ViewGroup mVideoChapterContainer;
  private VideoDetailDataFactory mVideoTabCreateFactory;
  private String[] strChapters;
  private HorizontalScrollView mHorizontalChapters;
  int itemWidth;
  float wh;
  private View contentView;
  /**
   * Index of the page that holds the chapter matching the detail data's orderurl, or 0 when none
   * matches; set by HandleChapterData.
   */
  private int mLastSeenPage = 0;
  /**
   * Holds one adapter per page, in the same order as mViewList and mListMap, so index i of each
   * list describes the same page.
   */
  private ArrayList<AbstractListItemBaseAdapter> mArraylistAbstractListItemBaseAdapter = new ArrayList<AbstractListItemBaseAdapter>();
  private ArrayList<View> mViewList = new ArrayList<View>();
  private ArrayList<List<AbstractListItemData>> mListMap = new ArrayList<List<AbstractListItemData>>();
  private ProgressBar loadingbar;
  private TextView askagain;
  private VideoCharpterSet mVideoCharpterSet;
  /**
   * Set when parsing throws or returns no items; updateView then shows the retry text instead of
   * the spinner.
   */
  private boolean mIsLoadFail;
  private Handler mHandler;
  private AccidentProofClick mAccidentProofClick;

  public VideoChapterGroupListItemDataV1(Activity activity, VideoData videoDataSet,
      VideoDetailDataFactory factory) {
    this.mActivity = activity;
    this.mVideoData = videoDataSet;
    mInflater = LayoutInflater.from(mActivity);
    mHandler = new Handler(mActivity.getMainLooper());
    mAccidentProofClick = new AccidentProofClick();
    this.mVideoTabCreateFactory = factory;
  }

  /**
   * Splits the chapters into pages of MAX_CHAPTERS_PER_PAGE, building tab labels, item lists and
   * adapters directly. The grid views are added through runOnUiThread, queued behind a task that
   * clears the old grids. Example: 32 chapters give 32 % 15 = 2, so three pages labelled "1-15",
   * "16-30" and "31-32" with 15, 15 and 2 items. An empty or null array leaves every list
   * unchanged.
   */
  private void HandleLoadComplete(VideoCharpter[] tempVideoChapter) {
    int position = 0;
    
    if(tempVideoChapter != null && tempVideoChapter.length > 0) {
      position = 0;
      int nCount = 0;
      int nPageCount = 0;
      if(tempVideoChapter.length % MAX_CHAPTERS_PER_PAGE == 0) {
        nPageCount = tempVideoChapter.length / MAX_CHAPTERS_PER_PAGE;
      }else{
        nPageCount = tempVideoChapter.length / MAX_CHAPTERS_PER_PAGE + 1;
      }
      strChapters = new String[nPageCount];
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if(mViewList.size() > 0) {
            mViewList.clear();
          }
          if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
          }
        }
      });
      for(int i=0 ; i<nPageCount ; i++) {
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            final NoScrollGridView gridViewNo = new NoScrollGridView(mActivity);
            mViewList.add(gridViewNo);
            if (mPagerAdapter != null) {
              mPagerAdapter.notifyDataSetChanged();
            }
          }
        });
        // Labels are 1-based, and the last page's upper bound is capped at the chapter count.
        int firstChapter = MAX_CHAPTERS_PER_PAGE * i + 1;
        int lastChapter = (i + 1) * MAX_CHAPTERS_PER_PAGE > tempVideoChapter.length ? tempVideoChapter.length
            : (i + 1) * MAX_CHAPTERS_PER_PAGE;
        strChapters[i] = new StringBuffer().append(firstChapter).append("-").append(lastChapter).toString();
      }
      mListMap.clear();
      List<AbstractListItemData> tempDatas = new ArrayList<AbstractListItemData>();
      for (VideoCharpter videoCharpter : tempVideoChapter) {
        tempDatas.add(new VideoChapterListItemDataV1(mActivity, videoCharpter,
            this));
        nCount++;
        if (nCount >= MAX_CHAPTERS_PER_PAGE) {
          // A copy is stored because tempDatas is cleared and reused for the next page.
          List<AbstractListItemData> pageItems = (List<AbstractListItemData>) (((ArrayList<AbstractListItemData>) tempDatas)
              .clone());
          mListMap.add(pageItems);
          tempDatas.clear();
          nCount = 0;
        }
      }
      // Keeps the final short page; with an exact multiple of fifteen tempDatas is empty here and
      // nothing extra is added.
      if (tempDatas.size() != 0) {
        mListMap.add(tempDatas);
      }
      if (mArraylistAbstractListItemBaseAdapter.size() > 0) {
        mArraylistAbstractListItemBaseAdapter.clear();
      }
      for (; position < mListMap.size(); position++) {
        AbstractListItemBaseAdapter mChapterAdapter = new AbstractListItemBaseAdapter(
            mListMap.get(position));
        mArraylistAbstractListItemBaseAdapter.add(mChapterAdapter);
      }
    }
  }

  /**
   * Finds the page holding the chapter whose orderurl matches the detail data, counting fifteen
   * chapters per page. Example: a match at index 20 passes the page break after index 14, so
   * mLastSeenPage becomes 1. With no match the page stays 0, and the detail data's orderurl is set
   * to the first chapter's, so that chapter counts as current.
   */
  private void HandleChapterData(VideoCharpter[] tempVideoChapter) {
    mLastSeenPage = 0;
    int nCount = 0;
    int nPage = 0;
    for (VideoCharpter videoCharpter : tempVideoChapter) {
      if (null != mVideoTabCreateFactory) {
        if (mVideoTabCreateFactory.getDetailData() != null
            && !TextUtils.isEmpty(videoCharpter.orderurl)
            && videoCharpter.orderurl
                .equalsIgnoreCase(mVideoTabCreateFactory.getDetailData().orderurl)) {
          mLastSeenPage = nPage;
          return;
        }
      }
      nCount++;
      if (nCount >= MAX_CHAPTERS_PER_PAGE) {
        nPage++;
        nCount = 0;
      }
    }
    if (null != mVideoTabCreateFactory && tempVideoChapter.length > 0
        && mVideoTabCreateFactory.getDetailData() != null) {
      mVideoTabCreateFactory.getDetailData().orderurl = tempVideoChapter[0].orderurl;
    }
  }

  /**
   * Highlights the tab at nPosition and greys the others, then scrolls the tab strip. The scroll
   * is posted so the first tab has a measured width. Past the fifth tab the strip moves one tab
   * width plus 5dp per extra index. Example: position 7 scrolls three tab steps.
   */
  private void GoToSeriesTab(final int nPosition) {
    if (mLinearLayoutChapters != null) {
      for (int i = 0; i < mLinearLayoutChapters.getChildCount(); i++) {
        TextView button = (TextView) mLinearLayoutChapters.getChildAt(i);
        if (i != nPosition) {
          button.setTextColor(0xff666666);
        } else {
          button.setTextColor(0xfffa4b8e);
        }
      }
      mLinearLayoutChapters.post(new Runnable() {
        @Override
        public void run() {
          if (nPosition > 4) {
            int length = mLinearLayoutChapters.getChildAt(0).getMeasuredWidth()
                + Utils.dip2px(mActivity, 5.0F);
            int size = nPosition - 4;
            mHorizontalChapters.scrollTo(length * size, 0);
          } else {
            mHorizontalChapters.scrollTo(0, 0);
          }
        }
      });
    }
    mViewPagerChapter.clearFocus();
  }

  private void setGridViewProperty(final NoScrollGridView gridView,
      AbstractListItemBaseAdapter chapterAdapter) {

    // The column count pairs with MAX_CHAPTERS_PER_PAGE so a full page is three rows.
    gridView.setNumColumns(5);
    gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    gridView.setClipToPadding(true);
    gridView.setPadding(1, 1, 1, 1);
    gridView.setSelector(new ColorDrawable(0));
    gridView.setAdapter(chapterAdapter);
  }

  /*
   * 更新界面
   */

  private void UpdateSeriesView() {

    // Tabs are rebuilt only in portrait and only when the tab strip exists; in landscape the
    // existing tabs are left as they are.
    if (null != mLinearLayoutChapters
        && Configuration.ORIENTATION_PORTRAIT == mActivity.getResources()
            .getConfiguration().orientation) {
      mLinearLayoutChapters.removeAllViews();
      // Sizes each tab so six fit across the screen with seven 5dp gaps. Example: 1080 px wide at
      // 3x density gives (1080 - 7 * 15) / 6 = 162 px.
      int itemWidth = (mActivity.getResources().getDisplayMetrics().widthPixels - Utils.dip2px(mActivity, 5.0F) * 7) / 6;
      for (int i = 0; i < strChapters.length; i ++) {
        final int position = i;
        TextView tv = new TextView(mActivity);
        tv.setText(strChapters[i]);
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if(mViewPagerChapter != null) {
              mViewPagerChapter.setCurrentItem(position, true);
            }
          }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = Utils.dip2px(mActivity, 5.0F);
        mLinearLayoutChapters.addView(tv, params);
      }
    }
  }

  /**
   * Only videos whose type is 1 request a chapter list; for any other type nothing loads and the
   * spinner stays up. The request asks for "videotoc_v1" with the program id as parent. Each call
   * sends a new request, so every getView and every retry tap refetches.
   */
  private void startLoadChapters() {
    if(mVideoData != null && mVideoData.type == 1) {
      String url = UriBuilder
          .buildPPSUri(
              mActivity,
              new BasicNameValuePair[] {
                  new BasicNameValuePair("requestid", "videotoc_v1"),
                  new BasicNameValuePair("parentid", mVideoData.programid) }).toString();

      DataLoader.getDefault(mActivity).loadUrl(url, (String) null,
          new DefaultHttpHeaderMaker(mActivity), new JsonBaseParser(mActivity) {

            @Override
            protected boolean parseJsonData(JsonObjectReader reader, String errorMessage, boolean localData)
                throws UniformErrorException {
              if (reader != null) {
                // A fresh set is made for each response, so the index added to each charpterid
                // below is applied once per loaded set.
                mVideoCharpterSet = new VideoCharpterSet();
                try {
                  reader.readObject(mVideoCharpterSet);
                } catch (Exception e) {
                  mVideoCharpterSet = null;
                  mIsLoadFail = true;
                  return false;
                }

                if (mVideoCharpterSet != null && mVideoCharpterSet.items != null) {
                  mIsLoadFail = false;
                  // Pages and adapters are built on the parser's calling thread; the view-side
                  // work is queued to the main looper through mHandler.
                  HandleLoadComplete(mVideoCharpterSet.items);
                  mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      VideoCharpterSet videoCharpterSet = mVideoCharpterSet;

                      ArrayList getData = new ArrayList();
                      // 每个章节 id 追加其序号
                      for (int i = 0; i < videoCharpterSet.items.length; i++) {
                        // Adds each chapter's position in the list to its charpterid before the
                        // array is handed to the video controller.
                        videoCharpterSet.items[i].charpterid += i;
                        getData.add(videoCharpterSet.items[i]);
                      }

                      if (mVideoTabCreateFactory != null) {
                        mVideoTabCreateFactory.getVideoController().setChapterList((VideoCharpter[]) getData.toArray(new VideoCharpter[0]));
                      }

                      mVideoChapterContainer.setVisibility(View.VISIBLE);
                      // Refreshes the list row, which calls updateView to bind the pager and tabs
                      // to the pages just built.
                      notifyDataChange();
                    }
                  });
                  return false;
                }
              }

              // Reached when the reader is null or the parsed set has no items; the refresh then
              // shows the retry text.
              mIsLoadFail = true;
              mHandler.post(new Runnable() {
                @Override
                public void run() {
                  notifyDataChange();
                }
              });
              return false;
            }
          });
    }
  }

  @Override
  public View getView(int position, ViewGroup parent) {
    // Marks that a new layout was inflated, so updateView creates a new pager adapter for this new
    // ViewPager instead of notifying an old one.
    mDoGetView = true;
    contentView = mInflater.inflate(R.layout.migu_detail_chapter_layout, null);
    contentView.setVisibility(View.VISIBLE);
    mVideoChapterContainer = (ViewGroup) contentView.findViewById(R.id.viewgroupChapterContainer);
    mLinearLayoutChapters = (LinearLayout) contentView.findViewById(R.id.linearlayoutSelection);
    mHorizontalChapters = (HorizontalScrollView) contentView.findViewById(R.id.scrollviewSelection);
    mViewPagerChapter = (ViewPager) contentView.findViewById(R.id.viewpagerChapterSelection);
    mViewPagerChapter.setOnPageChangeListener(mOnPageChangeListener);

    loadingbar = (ProgressBar) contentView.findViewById(R.id.loadingbar);
    askagain = (TextView) contentView.findViewById(R.id.chapter_nodata);
    // The retry text hides itself and shows the spinner before reloading, so a second failure
    // switches them back through updateView.
    askagain.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadingbar.setVisibility(View.VISIBLE);
        v.setVisibility(View.GONE);
        // 重新加载
        startLoadChapters();
      }
    });
    startLoadChapters();
    updateView(contentView, position, parent);
    return contentView;
  }
  
  /**
   * Requires the host activity to be a ListBrowserActivity, or the cast throws.
   */
  public void notifyDataChange() {
    ((ListBrowserActivity)mActivity).notifyDataChanged(this);
  }

  @Override
  public void updateView(View contentView, int position, ViewGroup parent) {
    
    // The header shows the full episode count for finished videos, else the latest chapter name,
    // and is hidden when neither is known.
    TextView updateText = (TextView) contentView
        .findViewById(R.id.new_chapter_text);
    
    updateText.setVisibility(View.VISIBLE);
    if (null != mVideoData && mVideoData.isfinished) {
      updateText.setText(mVideoData.episodecount + "集全");
    }else if(mVideoCharpterSet != null && mVideoCharpterSet.lastupdated != null){
      if(!TextUtils.isEmpty(mVideoCharpterSet.lastupdated.charptername)){
        updateText
          .setText("更新至" + mVideoCharpterSet.lastupdated.charptername + "集");
      }else{
        updateText.setVisibility(View.GONE);
      }
    }else{
      updateText.setVisibility(View.GONE);
    }

    // Three states: no data and not failed shows the spinner; no data and failed shows the retry
    // text; data present hides both and shows the grid container.
    if(mVideoCharpterSet == null || mVideoCharpterSet.items == null) {
      mVideoChapterContainer.setVisibility(View.GONE);
      loadingbar.setVisibility(View.VISIBLE);
      if(mIsLoadFail) {
        loadingbar.setVisibility(View.GONE);
        askagain.setVisibility(View.VISIBLE);
        askagain.setText(R.string.cartoondetail_loadingfail);
      }
      return ;
    }else{
      if(!mIsLoadFail) {
        mVideoChapterContainer.setVisibility(View.VISIBLE);
        loadingbar.setVisibility(View.GONE);
        askagain.setVisibility(View.GONE);
      }
    }
    // Works out the current page first, so GoToSeriesTab and the final setCurrentItem both use it.
    if (null != mVideoCharpterSet) {
      HandleChapterData(mVideoCharpterSet.items);
    }
    if (null != strChapters && strChapters.length > 0) {
      UpdateSeriesView();
      GoToSeriesTab(mLastSeenPage);

    }
    // Pages exist only after HandleLoadComplete's UI tasks have run. Without them the pager keeps
    // whatever adapter it had.
    if (mViewList.size() > 0) {
      if (null == mPagerAdapter || mDoGetView) {
        mPagerAdapter = new MyPagerAdapter();
        mViewPagerChapter.setAdapter(mPagerAdapter);
      } else {
        NotifyPageDataChange();
      }
    }
    // Cleared so that later refreshes of the same layout only notify the adapter.
    mDoGetView = false;
    mViewPagerChapter.setCurrentItem(mLastSeenPage);
  }

  /**
   * Keeps the tab highlight and scroll in step when the user swipes between pages.
   */
  ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageSelected(int position) {
      GoToSeriesTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  /**
   * Shows the grid views in mViewList, one per page, and gives each the adapter at the same index.
   */
  class MyPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object Object) {

      container.removeView((View) Object);
    }

    @Override
    public int getItemPosition(Object object) {

      // The inherited result marks every page as unchanged, so notifyDataSetChanged does not
      // recreate pages already shown.
      return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      if (mViewList.size() > 0) {

        // The same grid objects are reused across inflated layouts, so a grid may still belong to
        // an earlier pager and is detached first.
        ViewParent vp = mViewList.get(position).getParent();
        if (vp != null) {
          ViewGroup parent = (ViewGroup) vp;
          parent.removeView(mViewList.get(position));
        }
        setGridViewProperty((NoScrollGridView) mViewList.get(position),
            mArraylistAbstractListItemBaseAdapter.get(position));

        container.addView(mViewList.get(position));

        return mViewList.get(position);
      }
      return null;
    }

  }
  
  /**
   * Refreshes the pager, then each grid that already has an adapter; grids not yet instantiated
   * are skipped.
   */
  private void NotifyPageDataChange() {

    if (null != mPagerAdapter) {

      mPagerAdapter.notifyDataSetChanged();
      for (int i = 0; i < mViewList.size(); i++) {
        GridView gridView = (GridView) mViewList.get(i);
        if (null != gridView.getAdapter()) {
          // 先通知ListAdapter改变数据源
          ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
          // 再通知GridView更新界面
          ((BaseAdapter) gridView.getAdapter()).notifyDataSetInvalidated();
        }
      }
    }
  }

  public void setVideoTabCreateFactory(VideoDetailDataFactory factory) {
    mVideoTabCreateFactory = factory;
  }

  /**
   * Always true, so openChapter always starts playback rather than taking another path.
   */
  @Override
  public boolean isWatchMode() {
    return true;
  }

  @Override
  public boolean isHistorical(VideoCharpter vc) {
    return false;
  }

  /**
   * Starts the chapter through the factory's video controller, passing the video's logo; does
   * nothing without a factory or chapter.
   */
  @Override
  public void openChapter(VideoCharpter charpter, String videoUrl) {
    if(mVideoTabCreateFactory != null && charpter != null){
      if(isWatchMode()){
        mVideoTabCreateFactory.getVideoController().start(charpter, mVideoData.logourl);
      }
    }
  }

  @Override
  public boolean isCurrentChapter(VideoCharpter chapter) {
    // A chapter is current when its orderurl matches the detail data's, ignoring case; false
    // without a factory, chapter or detail data.
    if(mVideoTabCreateFactory != null && chapter != null) {
      VideoData videoData = mVideoTabCreateFactory.getDetailData();
      if(videoData != null && videoData.orderurl.equalsIgnoreCase(chapter.orderurl)){
        return true;
      }
    }
    return false;
  }

  /*=================BaseAdapter need=====================*/
  class VideoChapterAdapter extends BaseAdapter {

    private Context mContext;
    private List<VideoCharpter> mVideoChapterList;
    /**
     * Maps each position to the holder of the last view made for it, so updateView can rewrite
     * cells in place.
     */
    private Map<Integer, ViewHolder> mViewHolderMap = new HashMap<Integer, ViewHolder>();
    class ViewHolder {
      public ViewGroup root;
      public TextView chapternum;
      public TextView freecorner;
    }

    public VideoChapterAdapter(Context context, List<VideoCharpter> list) {
      mContext = context;
      mVideoChapterList = list;
    }

    @Override
    public int getCount() {
      return mVideoChapterList != null ? mVideoChapterList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return mVideoChapterList != null ? mVideoChapterList.get(position)
          : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // A new view is inflated on every call and convertView is ignored, so the holder map always
      // points at the latest view for a position.
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.root = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.migu_video_chapter_item, null);
      final VideoCharpter videoCharpter = mVideoChapterList.get(position);
      if (videoCharpter != null) {
        
        viewHolder.chapternum = (TextView) viewHolder.root.findViewById(R.id.chapternum);
        viewHolder.chapternum.setText(videoCharpter.charptername);

        viewHolder.freecorner = (TextView) viewHolder.root.findViewById(R.id.textviewFree);
        // Type 0 chapters show the free badge; every other type hides it.
        if (videoCharpter.type == 0) {
          viewHolder.freecorner.setVisibility(View.VISIBLE);
        } else {
          viewHolder.freecorner.setVisibility(View.GONE);
        }

        VideoData currVideoData = mVideoTabCreateFactory.getDetailData();
        if (currVideoData != null
            && videoCharpter.orderurl
                .equalsIgnoreCase(currVideoData.orderurl)) {
          viewHolder.chapternum.setTextColor(Color.argb(255, 255, 103, 48));
          ((FrameRelativeLayout)viewHolder.root).setCheck(true);
        } else {
          viewHolder.chapternum.setTextColor(0xff999999);
          ((FrameRelativeLayout)viewHolder.root).setCheck(false);
        }
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View view) {
            mVideoTabCreateFactory.getVideoController().start(videoCharpter,mVideoData.logourl);
          }
        });
      }
      
      // Cells are square, both sides set to the outer itemWidth field.
      AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth, itemWidth);
      viewHolder.root.setLayoutParams(lp);
      mViewHolderMap.put(position, viewHolder);
      return viewHolder.root;
    }

    /**
     * Rewrites names and free badges in place, but only once every position has a holder; until
     * then it does nothing.
     */
    public void updateView() {
      if (mVideoChapterList != null) {
        int size = mVideoChapterList.size();
        if (size == mViewHolderMap.size()) {
          VideoCharpter videoCharpter;
          ViewHolder viewHolder;
          for (int i = 0, N = mViewHolderMap.size(); i < N; i++) {
            videoCharpter = mVideoChapterList.get(i);
            viewHolder = mViewHolderMap.get(i);
            viewHolder.chapternum.setText(videoCharpter.charptername);
            if (videoCharpter.type == 0) {
              viewHolder.freecorner.setVisibility(View.VISIBLE);
            } else {
              viewHolder.freecorner.setVisibility(View.GONE);
            }
          }
        }
      }
    }
  }
}
