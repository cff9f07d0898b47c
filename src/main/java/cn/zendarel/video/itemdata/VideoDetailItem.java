/*
 * Builds and drives one list row of a video detail screen: the title, play count, free tag and
 * description, an optional episode picker, and a comment section with a dialog for posting. When
 * the item's type is 1, getView sends a table-of-contents request, and its parser callback splits
 * the episodes into pages of MAX_CHAPTERS_PER_PAGE. It fills the shared page-view, page-adapter
 * and label lists, posts view work to the main thread, then asks the host ListBrowserActivity to
 * refresh, after which updateView builds the page tabs and pager and selects the page of the
 * current episode. A second request fills an inline comment ListView whose height is fixed from
 * its children. Chapter cells hand the tapped chapter to the controller of the factory given
 * through setVideoTabCreateFactory, so that factory must be set before any chapter cell binds or
 * is tapped.
 */
package cn.zendarel.video.itemdata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;
import cn.zendarel.miguhui.common.business.PublishCommentHandler;
import cn.zendarel.miguhui.common.datamodule.CommentData;
import cn.zendarel.miguhui.common.datamodule.Comments;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.ExpandableTextView;
import cn.zendarel.miguhui.widget.FrameRelativeLayout;
import cn.zendarel.miguhui.widget.FreeTagView;
import cn.zendarel.miguhui.widget.KeyboardLayout;
import cn.zendarel.miguhui.widget.NoScrollGridView;
import cn.zendarel.video.datafactory.VideoDetailChapterFactory;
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
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.ViewCache;
import elmero.video.db.VideoCharpter;
import elmero.video.db.VideoData;

/**
 * One detail row in a ListBrowserActivity list; the constructor needs the hosting activity to
 * already hold the full-episode panel views, and the row itself is inflated fresh on every getView
 * call.
 */
public class VideoDetailItem extends AbstractListItemData {

    private View contentView;
    protected Activity mActivity;
    protected LayoutInflater mInflater;
    private VideoData mVideoData;
    private Handler mHandler;
    private VideoDetailDataFactory mVideoTabCreateFactory;
    /**
     * Last parsed table of contents; set to null when parsing throws or the response carries no
     * items array, which also keeps HandleChapterData from running in updateView.
     */
    private VideoCharpterSet   mVideoCharpterSet; 
    private List<VideoCommentItem> mVideoCommentItemList;
    private View mShowAllCommentView;
    private View mNoCommentView;

    private TextView commentnum_tv;
    /**
     * Section inside the row that holds the paged episode picker; it starts hidden or shown
     * depending on the load result and is GONE for type 0 items.
     */
    ViewGroup mVideoChapterContainer;
    /**
     * Full-screen episode panel in the activity layout, not in the row; it slides in from the
     * right when the row title is tapped and slides out on its close button.
     */
    ViewGroup mChaptercontainer;
    ImageView mChaptercontainerClose;
    GridView mChaptercontainerGridView;
    /**
     * Screen width in pixels as a float, read once in initData and used only to derive itemWidth.
     */
    float wh;
    /**
     * Side length in pixels of each square cell in the full-episode grid, applied as both width
     * and height in VideoChapterAdapter.getView.
     */
    int itemWidth;

    protected KeyboardLayout activityRootView;
    private Button commentbarPopupSend;
    private EditText commentbarPopupEdit;
    private ViewGroup commentbarPopup;
    private EditText commentbar;
    public int maxNum = 12;
    private Dialog mDialog;
    /**
     * Content type passed to PublishCommentHandler with this item's content id when a comment is
     * sent.
     */
    private String send_type = "video";
    // 当前的评论内容
    private String contentStr = "";
    /**
     * Largest comment length, in chars, that the popup edit box keeps; longer input is cut back to
     * this many chars.
     */
    private static final int FONT_NUM = 500;
    private EditText mEditCommentEdt;
    private int editStart;
    private int editEnd;

    private ViewDrawableLoader mViewImageLoader;
    /**
     * Shared touch listener attached to every paged chapter cell alongside its click listener.
     */
    private AccidentProofClick mAccidentProofClick;

    /**
     * Looks up the panel views on the activity window rather than on the row, so the activity
     * layout must contain chaptercontainer and linealayoutChapterTitle, or the calls that use them
     * at once fail with a null view.
     */
    public VideoDetailItem(Activity context, VideoData data) {
        mActivity = context;
        mVideoData = data;
        mInflater = LayoutInflater.from(context);
        // Bound to the main looper so that network parser callbacks can post view changes onto the
        // UI thread.
        mHandler = new Handler(context.getMainLooper());
        mViewImageLoader = new ViewDrawableLoader(context);
        mAccidentProofClick = new AccidentProofClick();
        // 点击章节
        mChaptercontainer = (ViewGroup) context
                .findViewById(R.id.chaptercontainer);
        // The panel stays hidden until the chapter section title in a row is tapped.
        mChaptercontainer.setVisibility(View.GONE);
        mChaptercontainerClose = (ImageView) context
                .findViewById(R.id.chaptercontainer_close);
        mChaptercontainerGridView = (GridView) context
                .findViewById(R.id.chaptercontainer_gridview);
        if (mChaptercontainerClose != null) {
            mChaptercontainerClose.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mChaptercontainer != null) {
                        // Slides the panel from its current place to one full own width to the
                        // right over 400 ms, the mirror of the slide-in in getView.
                        TranslateAnimation downAnimation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                        downAnimation.setDuration(400);
                        mChaptercontainer.startAnimation(downAnimation);
                        mChaptercontainer.setVisibility(View.GONE);
                    }
                }
            });
        }

        LinearLayout linealayoutChapterTitle = (LinearLayout) context
                .findViewById(R.id.linealayoutChapterTitle);
        // Setting a null listener still marks the title strip clickable, so taps on it are
        // consumed with no action instead of reaching whatever lies beneath it.
        linealayoutChapterTitle.setOnClickListener(null);

        // Runs after mActivity is set because it reads the window display and resources through
        // it.
        initData();
    }
    
    private void initData() {
		// 块间距
    	Display dis =  mActivity.getWindowManager().getDefaultDisplay(); 
    	// Gap between cells and the outer side margin, both in pixels from dimension resources,
    	// feed the six-column cell width below.
    	int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.video_diveheight);
    	int sideMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.nav_bar_left_margin);
    	wh = (float)dis.getWidth();
    	// Cell width for six columns: screen width minus five gaps and both side margins, divided
    	// by 6. A width of 1080 with margin 10 and sideMargin 20 gives (1080 - 50 - 40) / 6 = 165 px.
    	itemWidth = (int) ((wh - (margin*5) - sideMargin*2) / 6);
	}

	/**
	 * Runs on the parser's thread: it computes page labels and per-page item adapters there, and
	 * posts the changes to mViewList to the UI thread so the pager adapter is only notified on
	 * that thread.
	 */
	private void HandleLoadComplete(VideoCharpter[] charpters) {
        if (charpters != null && charpters.length > 0) {
            int size = 0;
            // Page count is the ceiling of chapters over page size; 40 chapters at 18 per page
            // give 40 / 18 + 1 = 3 pages, while 36 give exactly 2.
            if ((charpters.length % MAX_CHAPTERS_PER_PAGE) == 0) {
                size = charpters.length / MAX_CHAPTERS_PER_PAGE;
            } else {
                size = charpters.length / MAX_CHAPTERS_PER_PAGE + 1;
            }

            strChapters = new String[size];

            // Empties the shared page views first so a second load does not append pages after the
            // ones from an earlier response.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mViewList.size() > 0) {
                        mViewList.clear();
                    }

                    if (mPagerAdapter != null) {
                        mPagerAdapter.notifyDataSetChanged();
                    }
                }
            });

            for (int i = 0; i < size; i++) {
                // Each page gets its own new grid view, added on the UI thread; the adapter is
                // bound later in MyPagerAdapter.instantiateItem by matching index.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NoScrollGridView gridView = new NoScrollGridView(
                                mActivity);
                        mViewList.add(gridView);

                        if (mPagerAdapter != null) {
                            mPagerAdapter.notifyDataSetChanged();
                        }
                    }
                });

                int start = i * MAX_CHAPTERS_PER_PAGE + 1; // 从i*页面容量
                                                           // +1=【for:i=0】
                                                           // 开始
                int end = ((i + 1) * MAX_CHAPTERS_PER_PAGE);
                // The last page ends at the chapter count, so with 40 chapters the labels are
                // 1-18, 19-36 and 37-40.
                if ((i + 1) * MAX_CHAPTERS_PER_PAGE > charpters.length) {
                    end = charpters.length;
                } else {
                    end = (i + 1) * MAX_CHAPTERS_PER_PAGE;// 页面容量*【For:i+1】
                    // 结束
                }
                strChapters[i] = (new StringBuffer()).append(start)
                        .append("-").append(end).toString();
            }

            // Regroups the chapters into page-sized lists of row items in the same order as the
            // labels and grid views.
            mListMap.clear();
            List<AbstractListItemData> itemlist = new ArrayList<AbstractListItemData>();
            int count = 0;
            for (VideoCharpter item : charpters) {
                ChapterListItemData listItem = new ChapterListItemData(
                        mActivity, item);
                itemlist.add(listItem);

                count++;
                if (count >= MAX_CHAPTERS_PER_PAGE) {
                    // A copy is stored because itemlist is cleared and refilled for the next page
                    // right after.
                    List<AbstractListItemData> pageItems = (List<AbstractListItemData>) ((ArrayList<AbstractListItemData>) itemlist)
                            .clone();
                    mListMap.add(pageItems);
                    itemlist.clear();
                    count = 0;
                }
            }

            // Holds the partial last page; when the count divides evenly, itemlist is empty here
            // and no extra page is added.
            if (itemlist.size() != 0) {
                mListMap.add(itemlist);
            }

            if (mArraylistAbstractListItemBaseAdapter.size() > 0) {
                mArraylistAbstractListItemBaseAdapter.clear();
            }

            // One adapter per page, index-aligned with mViewList and strChapters, which
            // instantiateItem relies on.
            for (int i = 0; i < mListMap.size(); i++) {
                AbstractListItemBaseAdapter lbbString = new AbstractListItemBaseAdapter(
                        mListMap.get(i));

                mArraylistAbstractListItemBaseAdapter.add(lbbString);
            }
        }
    }

    /**
     * Sets mLastSeenPage to the page holding the chapter whose order url matches the factory's
     * current detail data, counting pages the same way HandleLoadComplete does; a match at index
     * 20 with 18 per page gives page 1.
     */
    private void HandleChapterData(VideoCharpter[] charpters) {
        int page = 0;
        int count = 0;
        // Reset first so a missing match always falls back to the first page.
        mLastSeenPage = 0;
        for (VideoCharpter item : charpters) {
            if (mVideoTabCreateFactory != null
                    && mVideoTabCreateFactory.getDetailData() != null
                    && !TextUtils.isEmpty(item.orderurl)
                    && item.orderurl.equalsIgnoreCase(mVideoTabCreateFactory
                            .getDetailData().orderurl)) {
                mLastSeenPage = page;
                // Returning on a match skips the fallback below, so the factory keeps its current
                // order url.
                return;
            }
            count++;
            if (count >= MAX_CHAPTERS_PER_PAGE) {
                page++;
                count = 0;
            }
        }

        // With no match, the first chapter becomes the current one by copying its order url into
        // the factory's detail data, which the highlighted cell checks then follow.
        if (mVideoTabCreateFactory != null
                && mVideoTabCreateFactory.getDetailData() != null
                && charpters.length > 0) {
            mVideoTabCreateFactory.getDetailData().orderurl = charpters[0].orderurl;
        }
    }

    /**
     * Colours the chosen page tab orange and all others grey, then scrolls the tab strip so the
     * chosen tab stays in view.
     */
    private void GoToSeriesTab(final int nPosition) {
        if (mLinearLayoutChapters != null) {
            for (int i = 0; i < mLinearLayoutChapters.getChildCount(); i++) {
                TextView tv = (TextView) mLinearLayoutChapters.getChildAt(i);
                if (i != nPosition) {
                    tv.setTextColor(0xFFAAAAAA);
                } else {
                    tv.setTextColor(Color.argb(255, 255, 103, 48));
                }
            }

            // Posted so the first tab has been measured before its width is read.
            mLinearLayoutChapters.post(new Runnable() {
                @Override
                public void run() {
                    // The first five tabs need no scrolling; for page 6 with 100 px tabs and a 5
                    // dp gap of 15 px, the strip scrolls by 115 * 2 = 230 px.
                    if (nPosition > 4) {
                        int nTabWidth = mLinearLayoutChapters.getChildAt(0)
                                .getMeasuredWidth()
                                + Utils.dip2px(mActivity, 5);
                        mLinearLayoutChapters.scrollTo(nTabWidth
                                * (nPosition - 4), 0);
                    } else {
                        mLinearLayoutChapters.scrollTo(0, 0);
                    }
                }
            });
        }
        mViewPagerChapter.clearFocus();
    }

    /**
     * Binds a page grid to its adapter with six columns, which with 18 chapters per page gives
     * three rows per page.
     */
    private void setGridViewProperty(NoScrollGridView gv,
            AbstractListItemBaseAdapter adapter) {
        gv.setNumColumns(6);
        // Mode 2 is View.OVER_SCROLL_NEVER, so the grid shows no overscroll glow.
        gv.setOverScrollMode(2);
        gv.setClipToPadding(true);
        gv.setPadding(1, 1, 1, 1);
        // A fully transparent selector hides the default press highlight; chapter cells draw their
        // own checked state.
        gv.setSelector(new ColorDrawable(0));
        gv.setAdapter(adapter);
    }

    /**
     * Rebuilds one tab per page label, but only in portrait; in landscape the tab strip keeps
     * whatever views it already had.
     */
    private void UpdateSeriesView() {
        if (mLinearLayoutChapters != null) {
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mLinearLayoutChapters.removeAllViews();
                // Six tabs plus seven 5 dp gaps fill the screen width; at 1080 px with 5 dp at 15
                // px each tab is (1080 - 105) / 6 = 162 px wide.
                int width = (mActivity.getResources().getDisplayMetrics().widthPixels - 7 * Utils
                        .dip2px(mActivity, 5)) / 6;
                for (int i = 0; i < strChapters.length; i++) {
                    // Copied into a final local so each click listener keeps its own page index.
                    final int pageIndex = i;
                    TextView tabView = new TextView(mActivity);
                    tabView.setText(strChapters[i]);
                    tabView.setGravity(Gravity.CENTER);
                    tabView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	 // Tapping a tab smoothly pages the ViewPager, whose page-change
                        	 // listener then recolours and scrolls the tabs through GoToSeriesTab.
                        	 if( mViewPagerChapter != null)
      	                    	mViewPagerChapter.setCurrentItem(pageIndex, true);
                        }
                    });

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.leftMargin = Utils.dip2px(mActivity, 5);
                    mLinearLayoutChapters.addView(tabView, params);
                }
            }
        }
    }

    @Override
    public View getView(int position, ViewGroup parent) {
    	// Tells updateView that the pager in this freshly inflated row has no adapter yet, so it
    	// must create one instead of only notifying the old one.
    	mDoGetView = true;
        // A new row view is inflated on every call, so all view fields below point at the latest
        // row.
        contentView = mInflater.inflate(R.layout.migu_video_detail_item, null);
        contentView.setVisibility(View.VISIBLE);

        mVideoChapterContainer = (ViewGroup) contentView
                .findViewById(R.id.miguchaptercontainer);
        mLinearLayoutChapters = (LinearLayout) contentView
                .findViewById(R.id.linearlayoutSelection);
        mViewPagerChapter = (ViewPager) contentView
                .findViewById(R.id.viewpagerChapterSelection);
        mViewPagerChapter.setOnPageChangeListener(mOnPageChangeListener);

        // At this point the chapter data may not be loaded, so the series tabs and pager are
        // filled in by a later updateView after the load.
        updateView(contentView, position, parent);

        if (mVideoData != null) {
        	// Type 1 items request the table of contents; type 0 items hide the episode section;
        	// any other type leaves it as inflated.
        	if(mVideoData.type == 1) {
        		String uri = UriBuilder
	                    .buildPPSUri(
	                    		mActivity,
	                            new BasicNameValuePair[] {
	                            new BasicNameValuePair("requestid", "videotoc_v1"),
	                            new BasicNameValuePair("parentid", mVideoData.programid) }).toString();
	            DataLoader
	                    .getDefault(mActivity)
	                    .loadUrl(
	                            uri,
	                            (String) null,
	                            new DefaultHttpHeaderMaker(mActivity),
	                            new JsonBaseParser(mActivity) {
	                                @Override
	                                protected boolean parseJsonData(
	                                        JsonObjectReader reader,
	                                        String errorMessage,
	                                        boolean fromCache)
	                                        throws UniformErrorException {
	                                    // A null reader means no usable response, and the episode
	                                    // section is hidden.
	                                    if (reader != null) {
	                                        mVideoCharpterSet = new VideoCharpterSet();
	                                        try {
	                                            reader.readObject(mVideoCharpterSet);
	                                        } catch (Exception e) {
	                                            mVideoCharpterSet = null;
	                                        }
	                                        // A parsed set without an items array is treated like
	                                        // a failed parse.
	                                        if (mVideoCharpterSet != null && mVideoCharpterSet.items == null) {
	                                            mVideoCharpterSet = null;
	                                        }
	
	                                        if (mVideoCharpterSet != null) {
	                                            // Page labels, page views and page adapters are
	                                            // built before the full list is rebuilt below.
	                                            HandleLoadComplete(mVideoCharpterSet.items);
	                                            // The full list is reused and cleared when present
	                                            // so the adapter built on an earlier load still sees
	                                            // the same list object.
	                                            if(mFullVideoChapterList != null) {
	                                            	mFullVideoChapterList.clear();
	                                            } else {
	                                            	mFullVideoChapterList = new ArrayList<VideoCharpter>();
	                                            }
	                                            mFullVideoChapterIdList = new ArrayList<String>();
	                                            for (int index = 0; index < mVideoCharpterSet.items.length; index++) {
	                                            	// Appends the position to each chapter id string, so
	                                            	// an id "ab" at index 3 becomes "ab3" in both the
	                                            	// chapter and the id list.
	                                            	mVideoCharpterSet.items[index].charpterid += index;
	                                            	mFullVideoChapterIdList.add(mVideoCharpterSet.items[index].charpterid);
	                                            	mFullVideoChapterList.add(mVideoCharpterSet.items[index]);
												}
	                                            
	                                            if(mVideoTabCreateFactory != null) {
	                                            	// Hands the complete ordered chapter array to the
	                                            	// video controller.
	                                            	mVideoTabCreateFactory.getVideoController().setChapterList(mFullVideoChapterList.toArray(new VideoCharpter[0]));
	                                            }
	                                            // All row and panel view changes after a successful
	                                            // load are posted to the main thread.
	                                            mHandler.post(new Runnable() {
	                                                public void run() {
	                                                	mVideoChapterContainer.setVisibility(View.VISIBLE);
	                                                    TextView new_chapter_text = (TextView) contentView
	                                                            .findViewById(R.id.new_chapter_text);
                                                		// Shows the update prefix followed by the latest
                                                		// chapter name, or hides the line when there is no
                                                		// latest chapter or its name is empty.
                                                		if(mVideoCharpterSet.lastupdated != null) {
                                                			if (!TextUtils.isEmpty(mVideoCharpterSet.lastupdated.charptername)) {
                                                            new_chapter_text.setText("已更新至"+mVideoCharpterSet.lastupdated.charptername);
                                                        	} else {
                                                        		new_chapter_text.setVisibility(View.GONE);
                                                        	}
                                                		} else {
                                                			new_chapter_text.setVisibility(View.GONE);
                                                		}
	                                                    
	                                                    View item_title_layout = contentView.findViewById(R.id.item_title_layout);
	                                                    // Tapping the section title slides the full-episode
	                                                    // panel in from one own width to the right over 400
	                                                    // ms.
	                                                    item_title_layout.setOnClickListener(new OnClickListener() {
	                                        					@Override
	                                        					public void onClick(View v) {
	                                        						if(mChaptercontainer != null) {
	                                        				            TranslateAnimation upAnimation = new TranslateAnimation(
	                                        				                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0,
	                                        				                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	                                        				            upAnimation.setDuration(400);
	                                        				            // Applies the starting transform before the
	                                        				            // animation begins so the panel does not flash at
	                                        				            // its final place.
	                                        				            upAnimation.setFillBefore(true);
	                                        				        	mChaptercontainer.setVisibility(View.VISIBLE);
	                                        				            mChaptercontainer.startAnimation(upAnimation);
	                                        				            // By the time this runs, the adapter has been
	                                        				            // created below, and the refresh redraws which cell
	                                        				            // is checked.
	                                        				            mFullVideoChapterAdapter.notifyDataSetChanged();
	                                        			            }
	                                        					}
	                                                    });
	                                                    // The panel grid shares mFullVideoChapterList, so
	                                                    // later clears and refills show up after a notify.
	                                                    mFullVideoChapterAdapter= new VideoChapterAdapter(mActivity, mFullVideoChapterList);
	                                                    mChaptercontainerGridView.setAdapter(mFullVideoChapterAdapter);
	                                                    
	                                                    // Asks the host list to refresh this item, which
	                                                    // runs updateView and builds the tabs and pager from
	                                                    // the new data.
	                                                    notifyDataChange();
	                                                }
	                                            });
	                                        } else {
	                                        	mHandler.post(new Runnable() {
	                                                public void run() {
	                                                	mVideoChapterContainer.setVisibility(View.GONE);
	                                                }
	                                            });
	                                        }
	                                    } else {
	                                    	mHandler.post(new Runnable() {
	                                            public void run() {
	                                            	mVideoChapterContainer.setVisibility(View.GONE);
	                                            }
	                                        });
	                                    }
	                                    return false;
	                                }
	                            });
        	} else if (mVideoData.type == 0) {
        		mHandler.post(new Runnable() {
                    public void run() {
                    	mVideoChapterContainer.setVisibility(View.GONE);
                    }
                });
        	}
            
        	
        }

        // Both views are switched by questCommentNetData depending on whether any comments came
        // back.
        mShowAllCommentView = contentView.findViewById(R.id.showallcomment);
        mNoCommentView = contentView.findViewById(R.id.nocomment);

        mShowAllCommentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the full comment list for this content in the app browser, passing this
                // item's component info in the extras.
                LaunchUtil lu = new LaunchUtil(mActivity);
                Bundle extras = new Bundle();
                IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                lu.launchBrowser(
                        "全部评论",
                        "miguhui://detail_comment?requestid=getcomments_v1&type=video&contentid="
                                + mVideoData.contentid, extras,false);
            }

        });

        commentbar = (EditText) contentView.findViewById(R.id.commentbar);// 评论按钮
        // Not focusable, so tapping the inline bar never opens the keyboard on it; the tap opens
        // the comment dialog instead.
        commentbar.setFocusable(false);
        commentbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog only opens after login succeeds; otherwise a short toast says login
                // is needed to comment.
                new LoginVerifier(mActivity).ensureLoggedUsing(
                        0, true,
                        new LoginResultHandler() {
                            @Override
                            public void onLoggedSuccess() {
                            	// A new dialog and new popup views are created on each tap,
                            	// replacing the fields set by the previous tap.
                            	mDialog = new Dialog(mActivity, R.style.Theme_NoTitleBar);
                                mDialog.setContentView(R.layout.migu_video_comment_popup);
                                mDialog.setCancelable(true);
                                Window w = mDialog.getWindow();
                                // Dims the screen behind the dialog by half while its own window
                                // background stays transparent.
                                w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  
                                w.setDimAmount(0.5f);
                                w.setBackgroundDrawableResource
                                (android.R.color.transparent);

                                ViewGroup mViewgroup = (ViewGroup)mDialog.findViewById(R.id.commentbar_popupcontainer);
                                commentbarPopup = (ViewGroup)mDialog.findViewById(R.id.commentbar_popup);
                                commentbarPopupEdit = (EditText)mDialog.findViewById(R.id.commentbar_popupedit);
                                commentbarPopupSend = (Button)mDialog.findViewById(R.id.send);
                                commentbarPopup.setVisibility(View.VISIBLE);

                                commentbarPopupSend.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Sending does nothing while the box is empty; a send
                                        // hides the keyboard, starts the publish, and closes the
                                        // dialog at once without waiting for the result.
                                        if (mDialog != null && commentbarPopupEdit != null
                                                && commentbarPopupEdit.getText().length() > 0) {
                                        	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                			imm.hideSoftInputFromWindow(commentbarPopupEdit.getWindowToken(), 0);
                                            PublishCommentHandler pchandler = new PublishCommentHandler(
                                                    mActivity, mVideoData.contentid,
                                                    send_type);
                                            // Success or failure of the publish is reported later
                                            // through snedCommentDataInter as a toast.
                                            pchandler.setListener(snedCommentDataInter);
                                            pchandler.publishComment(
                                            		commentbarPopupEdit.getText().toString(), 5);
                                            mDialog.dismiss();

                                        }

                                    }
                                });

                                // Tapping the surrounding container area hides the keyboard and
                                // closes the dialog without sending.
                                mViewgroup.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (mDialog != null && commentbarPopupEdit != null) {
                                        	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                			imm.hideSoftInputFromWindow(commentbarPopupEdit.getWindowToken(), 0);
                                			mDialog.dismiss();
                                        }
                                    }

                                });

                                // 字数限制
                                commentbarPopupEdit.addTextChangedListener(new TextWatcher() {

                                    @SuppressLint("ResourceAsColor")
                                    @Override
                                    public void onTextChanged(CharSequence s, int start,
                                            int before, int count) {

                                        // contentStr keeps the last text that was within the
                                        // limit; once it grows past FONT_NUM it is no longer
                                        // updated, so it holds the text to cut back to.
                                        if (null == contentStr
                                                || contentStr.length() <= FONT_NUM) {
                                        	contentStr = commentbarPopupEdit.getText()
                                                    .toString();
                                        }
                                        // The send button switches to its active background and
                                        // white text whenever there is text, and back to the
                                        // normal style when empty.
                                        if (contentStr.length() > 0) {
                                            commentbarPopupSend
                                                    .setBackgroundResource(R.drawable.send_focus_button_bg);
                                            commentbarPopupSend.setTextColor(mActivity
                                                    .getResources().getColor(R.color.white));
                                        } else {
                                        	commentbarPopupSend
                                             .setBackgroundResource(R.drawable.send_button_bg);
                                        	commentbarPopupSend.setTextColor(mActivity
                                                .getResources().getColor(R.color.comment_bt_normal_bg));
                                        }

                                        // Over the limit, a toast is shown and the box is reset to
                                        // the first FONT_NUM chars of the snapshot; that setText
                                        // runs this watcher again with exactly 500 chars, which
                                        // passes the guard and refreshes contentStr.
                                        if (commentbarPopupEdit.getText().length() > FONT_NUM) {
                                            ToastUtil.showToast(mActivity, mActivity
                                                    .getString(R.string.editor_exceed_font_num));
                                            commentbarPopupEdit
                                                    .setText(contentStr.substring(0, FONT_NUM));
                                            contentStr = commentbarPopupEdit.getText().toString();
                                            // Puts the caret at the end of the cut text.
                                            commentbarPopupEdit.setSelection(FONT_NUM);
                                        }

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start,
                                            int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                // The dialog must be showing before the edit box can take focus
                                // and the keyboard is forced open for it.
                                mDialog.show();
                                commentbarPopupEdit.requestFocus();
                                InputMethodManager imm = (InputMethodManager) mActivity
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(commentbarPopupEdit,
                                        InputMethodManager.SHOW_FORCED);
                            }

                            @Override
                            public void onLoggedFail() {
                                ToastUtil.showCommonToast(mActivity, "登录后才能评论",
                                        Toast.LENGTH_SHORT);
                            }
                        });
            }
        });

        commentnum_tv = (TextView) contentView.findViewById(R.id.commentnum_tv);
        ListView video_comments = (ListView) contentView
                .findViewById(R.id.video_comments);
        // Starts the comment request; the list, count and show-all or no-comment views are filled
        // when the response arrives.
        questCommentNetData(video_comments);
        return contentView;
    }

    /**
     * Assumes the hosting activity is a ListBrowserActivity and asks it to refresh this item.
     */
    public void notifyDataChange() {
    	((ListBrowserActivity)mActivity).notifyDataChanged(this);
    }
    
    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        // Caches the row's child views on the tag so repeated updateView calls on the same row
        // skip the lookups.
        ViewCache viewCache = (ViewCache) convertView.getTag();
        if (viewCache == null) {
            viewCache = new ViewCache();
            viewCache.put(R.id.playCount,
                    convertView.findViewById(R.id.playCount));
            viewCache.put(R.id.video_name,
                    convertView.findViewById(R.id.video_name));
            viewCache.put(R.id.video_num,
                    convertView.findViewById(R.id.video_num));
            viewCache.put(R.id.video_price,
                    convertView.findViewById(R.id.video_price));
            viewCache.put(R.id.video_playcount,
                    convertView.findViewById(R.id.video_playcount));
            viewCache.put(R.id.description_text,
                    convertView.findViewById(R.id.description_text));
            viewCache.put(R.id.cache, convertView.findViewById(R.id.cache));
            viewCache.put(R.id.free_tag,
                    convertView.findViewById(R.id.free_tag));
            convertView.setTag(viewCache);
        }
        TextView video_name = (TextView) viewCache.get(R.id.video_name);
        TextView video_num = (TextView) viewCache.get(R.id.video_num);
        TextView video_price = (TextView) viewCache.get(R.id.video_price);
        TextView video_palycount = (TextView) viewCache
                .get(R.id.video_playcount);
        FreeTagView free_tag = (FreeTagView) viewCache.get(R.id.free_tag);
        View playCount = viewCache.get(R.id.playCount);
        ExpandableTextView description = ((ExpandableTextView) viewCache
                .get(R.id.description_text));
        View cache = viewCache.get(R.id.cache);
        cache.setVisibility(View.VISIBLE);
        // The cache button opens the separate chapter list screen built by
        // getLaunchIntentVideoChapters.
        cache.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getLaunchIntentVideoChapters();
            }
        });
        description.setContent(mVideoData.description);
        video_num.setVisibility(View.GONE);
        if (mVideoData != null) {
            TypeViewHelper.setFreeTagLayout(free_tag, mVideoData.marktext,
                    mVideoData.markcolor);
            // The item's own name wins; the factory title is only used when that name is empty.
            if (!TextUtils.isEmpty(mVideoData.contentname)) {
                video_name.setText(mVideoData.contentname);
            } else if (mVideoTabCreateFactory != null) {
                video_name.setText(mVideoTabCreateFactory.getTitle());
            }

            video_price.setVisibility(View.GONE);

            // The play count row is hidden when the count is missing or exactly "0".
            if (!TextUtils.isEmpty(mVideoData.playcount)
                    && !mVideoData.playcount.equals("0")) {
                playCount.setVisibility(View.VISIBLE);
                // Only all-digit counts are shortened; anything else is shown as received.
                if (mVideoData.playcount.matches("[0-9]*")) {
                    long count = Long.valueOf(mVideoData.playcount);
                    // Counts of a hundred million or more use the 亿 unit with one decimal:
                    // 123456789 gives 1.23 rounded to "1.2亿", while 200000000 divides evenly and
                    // gives "2亿".
                    if (count >= 100000000) {
                        double m = count / 100000000.0;
                        String countText = "";
                        if ((count % 100000000) != 0
                                ) {
                            countText = String.format("%.1f", m);
                            // Removes a trailing ".0" produced by rounding, so 100500000 gives
                            // "1.0" and then "1亿".
                            countText = countText.replace(".0", "");
                        } else {
                            countText = "" + (int) m;
                        }
                        video_palycount.setText(countText + "亿");
                    } else if (count >= 10000) {
                        float m = count / 10000.0f;
                        String countText = "";
                        if ((count % 10000) != 0 && m < 10
                                ) {
                            countText = String.format("%.1f", m);
                            countText = countText.replace(".0", "");
                        } else {
                            countText = "" + (int) m;
                        }
                        video_palycount.setText(countText + "万");
                    } else {
                        video_palycount.setText(mVideoData.playcount);
                    }
                } else {
                    video_palycount.setText(mVideoData.playcount);
                }
            } else {
                playCount.setVisibility(View.GONE);
            }

            if (mFullVideoChapterAdapter != null)
                mFullVideoChapterAdapter.notifyDataSetChanged();

            // Re-derives which page holds the current episode each time the row is updated, so the
            // highlight follows the factory's detail data.
            if (mVideoCharpterSet != null)
                HandleChapterData(mVideoCharpterSet.items);
            // Tabs and page selection only happen once HandleLoadComplete has produced the labels.
            if (strChapters != null && strChapters.length > 0) {
                UpdateSeriesView();
                GoToSeriesTab(mLastSeenPage);
            }

            if (mViewList.size() > 0) {
                // A new adapter is set when the row was just inflated or no adapter exists;
                // otherwise the existing adapter and every page grid are notified.
                if (mPagerAdapter != null && !mDoGetView)
                    NotifyPageDataChange();
                else {
                    mPagerAdapter = new MyPagerAdapter();
                    mViewPagerChapter.setAdapter(mPagerAdapter);
                }
            }
            // Cleared so later updates on the same row only notify instead of rebuilding the
            // adapter.
            mDoGetView = false;
            // Jumps without animation to the page found by HandleChapterData.
            mViewPagerChapter.setCurrentItem(mLastSeenPage);
        }
    }

    /**
     * Refreshes the pager and each page grid that already has an adapter bound in instantiateItem.
     */
    private void NotifyPageDataChange() {
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();

            for (int i = 0; i < mViewList.size(); ++i) {
                GridView curView = (GridView) mViewList.get(i);
                if (curView.getAdapter() != null) {
                    ((BaseAdapter) curView.getAdapter())
                            .notifyDataSetChanged();
                    ((BaseAdapter) curView.getAdapter())
                            .notifyDataSetInvalidated();
                }
            }
        }
    }
       
    /**
     * Opens a separate ListBrowserActivity for the same table-of-contents request, with the
     * chapter factory class, layout, title and this item's ids, urls and type passed as intent
     * extras.
     */
    private void getLaunchIntentVideoChapters() {
        String uri = UriBuilder
                .buildPPSUri(
                		mActivity,
                        new BasicNameValuePair[] {
                        new BasicNameValuePair("requestid", "videotoc_v1"),
                        new BasicNameValuePair("parentid", "" + mVideoData.programid) }).toString();
        Intent intent = ListBrowserActivity.getLaunchMeIntent(mActivity, null,
                uri, VideoDetailChapterFactory.class.getName(), null);
        intent.putExtra("ICONURL", mVideoData.logourl);
        intent.putExtra("isWatchMe", false);
        IntentUtil.setTitleText(intent, mVideoData.contentname);
        intent.putExtra("contentid", mVideoData.contentid);
        intent.putExtra("programid", mVideoData.programid);
        intent.putExtra("contentname", mVideoData.contentname);
        intent.putExtra("orderurl", mVideoData.orderurl);
        intent.putExtra("type", 6);
        intent.putExtra("pricetype", mVideoData.type);
        IntentUtil.setLayoutID(intent, R.layout.act_comic_detail_chapter_list);
        mActivity.startActivity(intent);
    }

    /**
     * One cell of a paged chapter grid; it checks and colours itself when its order url matches
     * the factory's current detail data, and starts playback of its chapter on tap.
     */
    class ChapterListItemData extends AbstractListItemData implements
            android.view.View.OnClickListener {

        Activity mCallerActivity;
        VideoCharpter mChapters;
        LayoutInflater mLayoutInflater;
        private TextView chaptername;
        private TextView mTextViewFree;
        String mIconUrl = "";

        public ChapterListItemData(Activity activity, VideoCharpter chapters) {
            mCallerActivity = activity;
            mChapters = chapters;
            mLayoutInflater = mCallerActivity.getLayoutInflater();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            // Inflates a fresh cell each time, then binds it through updateView.
            View view = mLayoutInflater.inflate(
                    R.layout.migu_detail_chapter_newitem, null);
            updateView(view, position, parent);
            return view;
        }

        @Override
        public void updateView(View convertView, int position, ViewGroup parent) {
            this.chaptername = (TextView) convertView
                    .findViewById(R.id.textviewSelectionChapter);
            this.mTextViewFree = (TextView) convertView
                    .findViewById(R.id.textviewIsFree);
            chaptername.setVisibility(View.VISIBLE);
            this.chaptername.setText(mChapters.charptername);
            this.chaptername.setTextColor(0xFF333333);
            // The free badge is only switched on here; for other types the inflated layout's
            // default visibility stays.
            if (mChapters.type == 0) {
                this.mTextViewFree.setVisibility(View.VISIBLE);
            }

            // Reads the factory without a null check, so setVideoTabCreateFactory must have run
            // before any cell binds.
            VideoData detailData = mVideoTabCreateFactory.getDetailData();
            if (detailData != null
                    && detailData.orderurl
                            .equalsIgnoreCase(mChapters.orderurl)) {
                this.chaptername.setTextColor(Color.argb(255, 255, 103, 48));

                // The cell root is cast to FrameRelativeLayout, so the cell layout's root must be
                // that view for the checked state to be set.
                FrameRelativeLayout frameRelativeLayout = (FrameRelativeLayout) convertView;
                frameRelativeLayout.setCheck(true);
            } else {
                this.chaptername.setTextColor(0xFFAAAAAA);
                
                FrameRelativeLayout frameRelativeLayout = (FrameRelativeLayout) convertView;
                frameRelativeLayout.setCheck(false);
            }

            convertView.setOnClickListener(this);
            convertView.setOnTouchListener(mAccidentProofClick);

        }

        @Override
        public void onClick(View v) {
            // Moves focus to the chapter name before the factory's controller starts the chapter
            // with this item's logo url; with no factory only the focus changes.
            this.chaptername.requestFocus();

            if (mVideoTabCreateFactory != null) {
                mVideoTabCreateFactory.getVideoController().start(mChapters,
                        mVideoData.logourl);
            }
        }

    }

    /**
     * Page adapters, index-aligned with mViewList and the labels; rebuilt on each chapter load.
     */
    private ArrayList<AbstractListItemBaseAdapter> mArraylistAbstractListItemBaseAdapter = new ArrayList<AbstractListItemBaseAdapter>();

    private ArrayList<View> mViewList = new ArrayList<View>();
    /**
     * Chapter row items grouped into one list per page, in page order.
     */
    private ArrayList<List<AbstractListItemData>> mListMap = new ArrayList<List<AbstractListItemData>>();

    /**
     * Requests this item's comments and, on the main thread, shows them in the inline list with
     * the count, or shows the no-comment view when none came back.
     */
    private void questCommentNetData(final ListView video_comments) {
        String uri = UriBuilder
                .buildPPSUri(
                		mActivity,
                        new BasicNameValuePair[] {
                        new BasicNameValuePair("requestid",
                                "getcomments_v1"),
                        new BasicNameValuePair("type", "video"),
                        new BasicNameValuePair("contentid", mVideoData.contentid) }).toString();
        DataLoader
                .getDefault(mActivity)
                .loadUrl(uri, (String) null,
                        new DefaultHttpHeaderMaker(mActivity),
                        new JsonBaseParser(mActivity) {
                            @Override
                            protected boolean parseJsonData(
                                    JsonObjectReader reader, String errorMessage,
                                    boolean fromCache)
                                    throws UniformErrorException {
                                if (reader != null) {
                                    // Parsed into a final object so the posted runnable can read
                                    // it.
                                    final Comments appCommentData = new Comments();
                                    try {
                                        reader.readObject(appCommentData);
                                        // Only posted after readObject returns; if reading throws,
                                        // nothing is posted and the section keeps its inflated
                                        // state.
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                if (appCommentData != null
                                                        && appCommentData.items != null
                                                        && appCommentData.items.length > 0) {
                                                    mNoCommentView
                                                            .setVisibility(View.GONE);
                                                    mShowAllCommentView
                                                            .setVisibility(View.VISIBLE);
                                                    VideoCommentAdapter videoCommentAdapter = new VideoCommentAdapter(
                                                    		mActivity,
                                                            appCommentData.items);
                                                    video_comments
                                                            .setAdapter(videoCommentAdapter);
                                                    // The inline list is sized to hold every comment
                                                    // because it sits inside the outer scrolling list.
                                                    setListViewHeightBasedOnChildren(video_comments);
                                                    ((ListBrowserActivity)mActivity).notifyDataSetChanged();
                                                    // The count shown is the number of comments in this
                                                    // response.
                                                    commentnum_tv
                                                            .setText(""
                                                                    + appCommentData.items.length);
                                                } else {
                                                    mNoCommentView
                                                            .setVisibility(View.VISIBLE);
                                                    mShowAllCommentView
                                                            .setVisibility(View.GONE);
                                                }
                                            }

                                        });
                                    } catch (Exception e) {
                                    }

                                }
                                return false;
                            }
                        });
    }
    
    /**
     * Fixes a ListView's height to the sum of its item heights plus the dividers between them, so
     * the list never scrolls on its own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each item view is built fresh, without a convert view, purely for measuring.
            View itemView = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            itemView.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += itemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items: three 100 px items with a 2 px divider give 300 + 2 * 2
        // = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Plain field holder for a comment entry.
     */
    class VideoCommentItem {
        public int type;
        public String description;
        public String date;
        public String commenter;
        public String icon;
        public String ua;
        public long time;
        public int grade;
        public String place;
        public VideoCommentItem[] subitems;
    }

    /**
     * Pages the chapter grids held in mViewList; the same grid objects are reused across adapters.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default return keeps existing pages in place on notifyDataSetChanged instead of
            // recreating them.
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mViewList.size() > 0) {
                // A grid may still be attached to a pager from an earlier row or adapter, and a
                // view cannot have two parents, so it is detached first.
                ViewParent vp = mViewList.get(position).getParent();
                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(mViewList.get(position));
                }
                // Binds the page's adapter from the matching index each time the page is created.
                setGridViewProperty(
                        (NoScrollGridView) mViewList.get(position),
                        mArraylistAbstractListItemBaseAdapter.get(position));
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            } else {
                return null;
            }
        }
    }

    /**
     * Binds each CommentData to the comment row's text, commenter, source and time; convert views
     * are reused and rebound the same way as new ones.
     */
    class VideoCommentAdapter extends BaseAdapter {
        CommentData[] items;
        private List<VideoCommentItem> mVideoCommentItemList;
        private Context mContext;

        public VideoCommentAdapter(Context context, CommentData[] items) {
            mContext = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Uses the outer item's inflater rather than mContext.
                convertView = mInflater.inflate(R.layout.migu_video_comment_item,null);
                TextView video_comment_content = (TextView) convertView.findViewById(R.id.video_comment_content);//描述
                video_comment_content.setText(items[position].description);

                TextView video_comment_username = (TextView) convertView.findViewById(R.id.video_comment_username);//评邻用户昵称
                video_comment_username.setText(items[position].commenter);

                TextView video_comment_place = (TextView) convertView.findViewById(R.id.video_comment_place);//评论来源平台
                video_comment_place.setText(items[position].ua);

                TextView video_comment_time = (TextView) convertView.findViewById(R.id.video_comment_time);//评论发表时间
                // Times are formatted with the year.month.day pattern.
                video_comment_time.setText(""+Utils.getNormalTime(items[position].time, "yyyy.MM.dd"));

            } else {
                TextView video_comment_content = (TextView) convertView.findViewById(R.id.video_comment_content); //描述
                video_comment_content.setText(items[position].description);

                TextView video_comment_username = (TextView) convertView.findViewById(R.id.video_comment_username);//评邻用户昵称
                video_comment_username.setText(items[position].commenter);

                TextView video_comment_place = (TextView) convertView.findViewById(R.id.video_comment_place);//评论来源平台
                video_comment_place.setText(items[position].ua);

                TextView video_comment_time = (TextView) convertView.findViewById(R.id.video_comment_time);//评论发表时间
                video_comment_time.setText("" + Utils.getNormalTime(items[position].time,"yyyy.MM.dd"));

            }
            return convertView;
        }

    }



    private View mCommentBgView;

    /**
     * Closes the soft keyboard for the window that holds the given view.
     */
    public void hideInput(View v) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Supplies the factory whose detail data marks the current episode and whose controller plays
     * chapters; chapter cells and adapters read it directly.
     */
    public void setVideoTabCreateFactory(VideoDetailDataFactory videoTabCreateFactory) {
        mVideoTabCreateFactory = videoTabCreateFactory;
    }

    /**
     * Publish callbacks switch to the UI thread before showing their toasts.
     */
    PublishCommentHandler.PublishCommentListener snedCommentDataInter = new PublishCommentHandler.PublishCommentListener() {
        @Override
        public void onStartPublish() {

        }

        @Override
        public void onPublishSuccess() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(mActivity, "发表评论成功");
                }
            });
        }

        @Override
        public void onPublishFail(final String errormsgfromnet) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A server message is shown when present; otherwise a generic failure toast is
                    // shown.
                    if (!TextUtils.isEmpty(errormsgfromnet)) {
                        ToastUtil.showToast(mActivity, errormsgfromnet);
                    } else {
                        ToastUtil.showToast(mActivity, "发表评论失败");
                    }
                }
            });
        }
    };

    /**
     * Grid adapter for the full-episode panel; it inflates a new square cell on every call,
     * ignoring the convert view, and records the holder for each position.
     */
    class VideoChapterAdapter extends BaseAdapter{
    	private Context mContext;
    	private List<VideoCharpter> mVideoChapterList;
    	/**
    	 * Latest holder built for each position, used by updateView to rewrite cells in place.
    	 */
    	private Map<Integer, ViewHolder> mViewHolderMap = new HashMap<Integer, ViewHolder>();
    	
    	public VideoChapterAdapter(Context context, List<VideoCharpter> items) {
            mContext = context;
            mVideoChapterList = items;
        }
    	
		@Override
		public int getCount() {
			return mVideoChapterList != null ? mVideoChapterList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mVideoChapterList != null ? mVideoChapterList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			holder.root = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.migu_video_chapter_item, null);
			final VideoCharpter videoCharpter = mVideoChapterList.get(position);
			if(videoCharpter != null) {
				holder.chapternum = (TextView) holder.root.findViewById(R.id.chapternum);
				holder.chapternum.setText(videoCharpter.charptername);
				holder.freecorner = (TextView) holder.root.findViewById(R.id.textviewFree);
                if (videoCharpter.type == 0) {
                    holder.freecorner.setVisibility(View.VISIBLE);
                } else {
                	holder.freecorner.setVisibility(View.GONE);
                }

                // Reads the factory without a null check, so it must be set before the panel grid
                // binds.
                VideoData detailData = mVideoTabCreateFactory.getDetailData();
                if (detailData != null
                        && videoCharpter.orderurl.equalsIgnoreCase(detailData.orderurl)) {
                    holder.chapternum.setTextColor(Color.argb(255, 255, 103, 48));
                    FrameRelativeLayout frameRelativeLayout = (FrameRelativeLayout) holder.root;
                    frameRelativeLayout.setCheck(true);
                } else {
                    holder.chapternum.setTextColor(0xFF999999);
                    FrameRelativeLayout frameRelativeLayout = (FrameRelativeLayout) holder.root;
                    frameRelativeLayout.setCheck(false);
                }
				
				holder.root.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						 // Starts playback of the tapped chapter with this item's logo url.
						 mVideoTabCreateFactory.getVideoController().start(videoCharpter,
				                    mVideoData.logourl);
					}});
			}
			
			// Width and height are both itemWidth, so cells are square.
			GridView.LayoutParams layoutParams = new GridView.LayoutParams(itemWidth, itemWidth);
			holder.root.setLayoutParams(layoutParams);
			mViewHolderMap.put(position, holder);
			return holder.root;
		}
		
		class ViewHolder {
			public ViewGroup root;
			public TextView chapternum;
			public TextView freecorner;
		}
		
		/**
		 * Rewrites names and free badges in the recorded holders without inflating.
		 */
		public void updateView() {
			if(mVideoChapterList != null) {
				int srcSize = mVideoChapterList.size();
				int destSize = mViewHolderMap.size();
				
				// Runs only when a holder exists for every chapter, so with 30 chapters but 12
				// cells built so far, nothing is refreshed.
				if(srcSize == destSize) {
					for(int index = 0; index < destSize; index++) {
						VideoCharpter videoCharpter = mVideoChapterList.get(index);
						ViewHolder holder = mViewHolderMap.get(index);	
						holder.chapternum.setText(videoCharpter.charptername);
						if (videoCharpter.type == 0) {
		                    holder.freecorner.setVisibility(View.VISIBLE);
		                } else {
		                	holder.freecorner.setVisibility(View.GONE);
		                }
					}
				}
			}
		}
    }

    /**
     * Page index to show, found by HandleChapterData from the current episode; zero when there is
     * no match.
     */
    private int mLastSeenPage;
    /**
     * Every chapter from the last load in response order, shared with the panel adapter.
     */
    private List<VideoCharpter> mFullVideoChapterList;
	private List<String> mFullVideoChapterIdList;
	private VideoChapterAdapter mFullVideoChapterAdapter;
	/**
	 * Horizontal strip holding one tab per chapter page.
	 */
	LinearLayout mLinearLayoutChapters;
	private ViewPager mViewPagerChapter;
	private PagerAdapter mPagerAdapter;
	/**
	 * Page labels such as "1-18", one per page; null until the first successful load.
	 */
	private String[] strChapters;
	private boolean mDoGetView;
	/**
	 * Chapters per page: six grid columns times three rows.
	 */
	private static int MAX_CHAPTERS_PER_PAGE = 18;
	
	/**
	 * Keeps the tab strip in step with swiping by recolouring and scrolling it to each newly
	 * selected page.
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
}
