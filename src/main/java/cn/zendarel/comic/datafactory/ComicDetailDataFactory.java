/*
 * Builds the rows of a comic detail list from a JSON response and runs a chapter panel that slides
 * in over that list. The lifecycle callbacks set up the comment bar, the title bar and a
 * download-progress receiver on create, report a view event on pause and unregister the receiver
 * on destroy. readItems parses the response into the comicDetail field and emits the rows in
 * display order. loadChapterResultUI and getLaunchIntentComicMain later read that field, so
 * readItems must have run first. The isScrolly and isShowAllChapter flags are shared by the touch
 * listener, the animation listener and the back-key handler.
 */
package cn.zendarel.comic.datafactory;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.zendarel.comic.datamodule.ComicDetail;
import cn.zendarel.comic.datamodule.PlayData;
import cn.zendarel.comic.itemdata.ComicChapterGroupListemData;
import cn.zendarel.comic.itemdata.ComicDescItemData;
import cn.zendarel.comic.itemdata.ComicDetailItemData;
import cn.zendarel.comic.provider.ComicDBTool;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.CommentsItemData;
import cn.zendarel.miguhui.common.itemdata.RecommendLikeDataItem;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.customization.datamodule.CustomizationRecommendParameter;
import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;
import cn.zendarel.miguhui.detail.itemdata.ActivityEntryItemData;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.ui.BlackTitleBarDecorator;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.MiguUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.CommentBar;
import cn.zendarel.miguhui.widget.UniversalInteractionItem;
import cn.zendarel.miguhui.widget.UniversalInteractionItemBean;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.video.datamodule.DirectorParameter;
import cn.zendarel.video.itemdata.VideoDirectorOtherItemData;

import com.android.json.stream.JsonObjectReader;
import com.android.xml.stream.XMLObjectWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.IntentUtil;
import elmero.util.UIUtil;
import elmero.util.UriBuilder;

/**
 * Besides producing rows, this factory receives comment clicks and download progress, since it
 * passes itself to the receiver it creates.
 */
public class ComicDetailDataFactory extends AbstractJsonListDataFactory implements CommentsItemData.OnComment, DownloadProgressStdReceiver.UpdateProgressListener {
    String mBaseUrl;
    /**
     * True while the list may scroll. It is cleared when the chapter panel opens and set again
     * only when the close animation ends.
     */
    boolean isScrolly = true;

    private CommentBar mCommentBar;
    ListView listView = null;
    
    /**
     * True from opening the chapter panel until its close animation starts, so the back key can
     * close the panel instead of leaving the screen.
     */
    private boolean isShowAllChapter = false;
    private ViewDrawableLoader mViewImageLoader;
    /**
     * Created once in onActivityCreate and reused by every readItems call, which gives it the
     * newly parsed detail.
     */
    ComicDetailItemData comicDetailItemData;
    private ComicDetail comicDetail; 
    /**
     * Filled first from the launch URL in onActivityCreate, then overwritten with parsed fields by
     * UpdateItemDetailBean.
     */
    UniversalInteractionItemBean mItemDetailBean;
    UniversalInteractionItem mItemDetailUserInteraction;

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
             
            // Returning true consumes the touch so the list cannot scroll under the open chapter
            // panel; false leaves normal list handling in place.
            return isScrolly ? false : true;
        }
    };
    Animation.AnimationListener  animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
             
            
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
             
            
        }
        
        // Only the closing animation gets this listener, so this runs once the panel has slid out:
        // it hides the container, destroys the hosted chapter activity and lets the list scroll
        // again.
        @Override
        public void onAnimationEnd(Animation animation) {
             
            
            chapter_viewgroup_linear.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(detailChapterTag)) {
                finishLocalActivity(detailChapterTag);
            }
            isScrolly = true;
        }
    };
    /**
     * Container for the chapter panel, looked up in onActivityCreate; loadChapterResultUI and the
     * animations require it to be set.
     */
    LinearLayout chapter_viewgroup_linear;
    ImageButton  chapter_container_close;
    LocalActivityManager mLocalActivityManager;
    /**
     * Tag of the chapter activity currently hosted by the local activity manager. activityToView
     * sets it and finishLocalActivity clears it to null.
     */
    String detailChapterTag;

    protected ComicDetailDataFactory(Activity callerActivity, Collection args) {
        super(callerActivity, args);

        // For example, at density 2.0 this is 2.0 * 160 / 2 = 160 pixels.
        int iconMinSize = (int) (UIUtil.getDisplayMetric(mCallerActivity).density*160/2);
        int iconRadius = (int)mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);

        mViewImageLoader = new ViewDrawableLoader(mCallerActivity);
        // The caller must be a ListBrowserActivity or this cast throws. The touch listener is
        // attached here so an open chapter panel can block scrolling.
        listView = (ListView) ((ListBrowserActivity)mCallerActivity).getAbsListView();
        listView.setOnTouchListener(onTouchListener);
        // The receiver is given this factory as its listener, so progress arrives in
        // updateProgress. It is registered in onActivityCreate and unregistered in
        // onActivityDestroy.
        mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
    }
    @Override
    public void onActivityPause() {
    	super.onActivityPause();
    	// Stays empty if the activity pauses before readItems has parsed a detail.
    	String gcid = "";
		if (comicDetail != null) {
			gcid = MiguEvent.fixgcid("comic", comicDetail.contentid);
		}
    	MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        // The reported event spans the last resume time to this pause time, with page id and
        // description taken from the launching intent.
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(105).
        setPageType(IntentUtil.getReferModuleDesc(mCallerActivity)).setObject(gcid).setEvent(4).setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        MiguEvent miguEvent = builder.build();
        miguEvent.report();
    }
    @Override
    public void onActivityResume() {
    	super.onActivityResume();
    }
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {

        Uri uri = Uri.parse(IntentUtil.getContentUrl(mCallerActivity.getIntent()));

        super.onActivityCreate(savedInstanceState);

        chapter_viewgroup_linear = (LinearLayout) mCallerActivity.findViewById(R.id.chapter_viewgroup_linear);

        // Resize mode shrinks the window when the keyboard opens, so the comment bar stays above
        // the keyboard.
        mCallerActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mCommentBar = (CommentBar) mCallerActivity
                .findViewById(R.id.comment_bar);

        mCommentBar.clearFocus();
        BlackTitleBarDecorator decorator = new BlackTitleBarDecorator();
        decorator.setup(mCallerActivity);
     
        View title = ((TitleBarActivity)mCallerActivity).getTitleBar().getTitleBar();
        // The comment bar is hidden before finishing, so it is not left showing while the activity
        // closes.
        title.findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCommentBarVisibility(View.GONE);
                mCallerActivity.finish();
            }
        });
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);


        // The intent must carry extras. contentid and aiid come from the query of the "url" extra,
        // which defaults to an empty string.
        String contentUrl = mCallerActivity.getIntent().getExtras().getString("url", "");
        String contentid = Utils.getQueryParameter(Uri.parse(contentUrl), "contentid");
        String aiid = Utils.getQueryParameter(Uri.parse(contentUrl), "aiid");
        comicDetailItemData = new ComicDetailItemData(mCallerActivity, null, this.mViewImageLoader);
        mItemDetailBean = new UniversalInteractionItemBean();
        mItemDetailBean.contentId = contentid;
        mItemDetailBean.isNeedDispalyPraiseIcon = true;
        mItemDetailBean.isNeedDisplayCollectIcon = true;
        mItemDetailBean.isNeedDisplayDownloadIcon = true;
        mItemDetailBean.collectType = "comic";
        // 8 is the same type code this class gives the comment Item and the share call.
        mItemDetailBean.itemType = 8;
        mItemDetailBean.aiid = aiid;
        mItemDetailUserInteraction = new UniversalInteractionItem(mCallerActivity, mItemDetailBean);

    }

    private DownloadProgressStdReceiver mDownloadProgressReceiver;

    @Override
    public void onActivityDestroy() {

        // Matches the registration done in onActivityCreate.
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        HistoryDBUtil.reportUnloadHistoryRecord(mCallerActivity);
        super.onActivityDestroy();
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException, Exception {

        // Each call replaces comicDetail, which the chapter panel and the share click later read.
        comicDetail = new ComicDetail();
        try {
			reader.readObject(comicDetail);
		} catch (Exception e) {
			 // On any parse failure the screen is handed to solveH5Diversion and null is returned,
			 // so no rows are built.
			 MiguUtils.solveH5Diversion(mCallerActivity );
			 return null;
		}

        if (comicDetail.contentname == null || Utils.isEmpty(comicDetail.contentname)) {

        }
        List<AbstractListItemData> dataList = new ArrayList<AbstractListItemData>();

        if (comicDetailItemData != null) {
            comicDetailItemData.setData(comicDetail);
            dataList.add(comicDetailItemData);
            // Read state is set only when a token exists. The history key is the msisdn, or
            // "anonymous" when it is empty.
            TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
            if (tokenInfo != null) {
                String usertype = tokenInfo.msisdn;
                if (TextUtils.isEmpty(usertype)) {
                    usertype = "anonymous";
                }
                boolean isreat  = ComicDBTool.isHistoryExist(mCallerActivity, usertype, comicDetail.contentid);
                comicDetailItemData.setReadState(isreat);
            }
        }
        // The bean must be updated before it is handed over, so the interaction row shows the
        // parsed name, count and logo instead of only the URL values.
        if (mItemDetailUserInteraction != null) {
            UpdateItemDetailBean(comicDetail); 
            mItemDetailUserInteraction.setItemDetailBean(mItemDetailBean);
            dataList.add(mItemDetailUserInteraction);
        }
        // Adds one row per activity entry, in array order; none when the array is null.
        if(comicDetail.activityentry!=null){
        	ActivityEntry[] activityentryList=comicDetail.activityentry;
        	for(ActivityEntry activityentry:activityentryList){
        		dataList.add(new ActivityEntryItemData(mCallerActivity,activityentry));
        	}
        }
        // Row order after the entries: spacer, description, spacer, chapter groups, author's other
        // works, recommendations, then the floating music item last.
        dataList.add(new SpaceItem(mCallerActivity,null,10.0f,false));
        dataList.add(new ComicDescItemData(mCallerActivity,comicDetail));
        dataList.add(new SpaceItem(mCallerActivity,null,10.0f,false));
        // The chapter group row receives this factory as well as the detail and the image loader.
        dataList.add(new ComicChapterGroupListemData(mCallerActivity, comicDetail,mViewImageLoader,this)); 
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        ServiceAddress addr = MiguApplication.getServiceAddress(mCallerActivity);
        params.add(new BasicNameValuePair("requestid", "getcomments_v1"));
        params.add(new BasicNameValuePair("contentid", comicDetail.contentid));
        params.add(new BasicNameValuePair("type", "comic"));
        UriBuilder.buildUri(addr.getPPSBaseAddress(), params);
        
        Item item = new Item();
        item.contentid = comicDetail.contentid;
        item.name =comicDetail.contentname;
        item.type = 8;
        
        // Binds the comment bar to this comic's content id under the "comic" type.
        mCommentBar.setCommentType(item.contentid,"comic",true);
        
        DirectorParameter director = new DirectorParameter();
        director.reuestid = "getauthorcomic_v1";
        director.type = "comic";
        director.contentid = comicDetail.contentid;
        // providerid is set only when the detail carries a non-empty author id.
        if (!TextUtils.isEmpty(comicDetail.authorid)) {
        	director.providerid = comicDetail.authorid;
		}
        // Only the first comma-separated author name is used as the provider name.
        director.providername = getFirstDirector(comicDetail.authorname);
        VideoDirectorOtherItemData dataItem = new VideoDirectorOtherItemData(mCallerActivity, director, mViewImageLoader);
        dataItem.setUniComponentInfo(getUniComponentInfo());
        dataList.add(dataItem);
        

        CustomizationRecommendParameter param = new CustomizationRecommendParameter();
        param.contentid = comicDetail.contentid;
        param.type = "comic";
        RecommendLikeDataItem recommendItem = new RecommendLikeDataItem(mCallerActivity, param,mViewImageLoader);
        recommendItem.setUniComponentInfo(getUniComponentInfo());
        dataList.add(recommendItem);


        // A PlayData holding the content id and logo is written as XML under a "root" element and
        // stored on the detail as xmldata.
        PlayData playData = new PlayData();
        playData.item = new PlayData.PlayDataItem();
        playData.item.contentCode = comicDetail.contentid;
        playData.item.iconurl = comicDetail.logourl;
        comicDetail.xmldata = XMLObjectWriter.writeObjectAsString(playData,null, "root");
        
        // The share button is shown only when the detail has share info and the title bar has a
        // share view. An empty message is replaced with the default share text.
        if (comicDetail.shareinfo!=null) {
			ITitleBar titleBar = ((TitleBarActivity) mCallerActivity).getTitleBar();
			final View vShare = titleBar.getTitleShareBar();
			
			if(vShare != null){
				if(Utils.isEmpty(comicDetail.shareinfo.message)){
					comicDetail.shareinfo.message = mCallerActivity.getResources().getString(R.string.share_desc);
				}
				titleBar.setShareInfo(comicDetail.shareinfo);
				// Posted with runOnUiThread so the visibility and listener changes run on the UI
				// thread, whatever thread readItems is called on.
				mCallerActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						vShare.setVisibility(View.VISIBLE);
						vShare.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
								builder.setEvent(3).setPageId(105)
										.setObjectId(6);
								MiguEvent miguEvent = builder.build();
								miguEvent.report();
								String gcid = comicDetail.contentid;
								MiguShareUtil.shareContent(mCallerActivity,comicDetail.shareinfo,gcid,"comic",8,"");
							}
						});
					}
				});
			}
		}
        
       
        dataList.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
        // Applied after the list is complete so every row, including the last, carries this page's
        // component info.
        Utils.setListUniComponentInfo(dataList, getUniComponentInfo());
        return dataList;
    }

    /**
     * Returns the text before the first comma, e.g. "A,B" gives "A" and ",B" gives "". A name with
     * no comma is returned as is, and null or empty gives "".
     */
    private String getFirstDirector(String authorname){
        String  firstAuthor ="";
        if (TextUtils.isEmpty(authorname)) {
            authorname = "";
        }else{
            if (authorname.contains(",")) {
                firstAuthor = authorname.substring(0,authorname.indexOf(","));
                authorname = firstAuthor;
            }
        }
        return authorname;
    }
    /**
     * Copies the parsed fields into the shared bean; contentId replaces the value read from the
     * launch URL.
     */
    private void UpdateItemDetailBean(ComicDetail comicDetail){
        mItemDetailBean.contentName = comicDetail.contentname;
        mItemDetailBean.orderUrl = comicDetail.orderurl;
        mItemDetailBean.type = comicDetail.type;
        mItemDetailBean.contentId = comicDetail.contentid;
        mItemDetailBean.upCount = comicDetail.upcount;
        mItemDetailBean.logourl = comicDetail.logourl;
    }
    /**
     * Opens the chapter panel anchored at visible list child index, where -1 means child 0. The
     * caller must also be a FrameActivityGroup. Example: display height 1920, anchor child at y
     * 300 and row height 150 give h = 160, so the panel is 1920 - 300 - 160 = 1460 high and placed
     * at y 300.
     */
    public void loadChapterResultUI(int index) {
        setCommentBarVisibility(View.GONE);
        isScrolly = false;
        chapter_viewgroup_linear.setVisibility(View.VISIBLE);
        mLocalActivityManager = ((FrameActivityGroup) mCallerActivity).getLocalActivityManager();
        View view = activityToView(mCallerActivity, getLaunchIntentComicMain(
                mCallerActivity));
        
        // An empty click listener makes the panel root clickable, so it consumes taps that would
        // otherwise reach the list rows beneath.
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                 
                
            }
        });
        // The close button belongs to the hosted chapter activity's layout, not to this
        // activity's.
        chapter_container_close =  (ImageButton) view.findViewById(R.id.chapter_container_close);
        
        int  h = (int) mCallerActivity.getResources().getDimension(R.dimen.list_row_2_icon_height) + 10;

        int scrolly = 0;
        
        scrolly = (index == -1)? 0 : index ;
        float listViewY = 0;
        
        // getChildAt counts only visible children and returns null for others; the panel then
        // starts at y 0.
        if (((ListBrowserActivity) mCallerActivity).getAbsListView().getChildAt(scrolly) != null) {
            listViewY = ((ListBrowserActivity) mCallerActivity).getAbsListView().getChildAt(scrolly).getY();
        }
        // A child partly scrolled above the top has a negative y, which is clamped so the panel
        // starts at the list's top.
        if (listViewY <0) {
            listViewY = 0;
        }
        int scrollh = (int) (mCallerActivity.getWindowManager().getDefaultDisplay().getHeight() - listViewY);
        
        
        chapter_viewgroup_linear.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                 scrollh - h));

        chapter_viewgroup_linear.setY(listViewY);

        // false slides the panel in from one width to the right, without the teardown listener.
        setChaterAnimation(false);
        isShowAllChapter = true;
        chapter_container_close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                 
                setChaterAnimation(true);
                isShowAllChapter = false;

            }
        });

    }

    /**
     * Estimates the list scroll offset by assuming every row is as tall as the first visible
     * child. Example: first visible position 3, row height 200, top -50 gives 3 * 200 + 50 = 650;
     * an empty list gives 0.
     */
    public int getScrollY() {
      View c = listView.getChildAt(0);
      if (c == null) {
          return 0;
      }
      int firstVisiblePosition = listView.getFirstVisiblePosition();
      int top = -c.getTop();

      return firstVisiblePosition * c.getHeight() + top ;
      
  
  }

    /**
     * isShow true slides the panel from its place to one width right and tears it down at the end;
     * false slides it in from the right. Each animation lasts 400 ms, and fill-after keeps the
     * final position.
     */
    private void setChaterAnimation (boolean isShow){
        TranslateAnimation translatAnimation;
        if (!isShow) {
            translatAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
           
        }else{
            translatAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
             translatAnimation.setAnimationListener(animationListener);
        }
        translatAnimation.setDuration(400);
        translatAnimation.setFillAfter(true);
        chapter_viewgroup_linear.startAnimation(translatAnimation);
    }
    /**
     * The tag is always the class name, so any previously hosted activity is destroyed before a
     * new one starts under it. The decor view is detached from any parent so the caller can add it
     * to the container. Returns null when the manager gives no window.
     */
    private View activityToView(Context context, Intent intent) {

        if (!TextUtils.isEmpty(detailChapterTag)) {
            finishLocalActivity(detailChapterTag);
        }

        detailChapterTag = getClass().getName();
        Window window = mLocalActivityManager.startActivity(detailChapterTag, intent);
        View view = null;
        if (window != null) {
            view = window.getDecorView();
        }

        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setFocusableInTouchMode(true);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            view.requestFocus();
        }
        return view;
    }

    /**
     * Destroys the hosted activity with finish set, removes its decor view from whatever parent
     * holds it, and clears the tag so later calls find nothing to destroy.
     */
    private void finishLocalActivity(String tag) {

        Window window = ((FrameActivityGroup) mCallerActivity).getLocalActivityManager().
                destroyActivity(tag, true);
        if (window != null) {
            View view = window.getDecorView();
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);

                }
            }
        }
        detailChapterTag = null;
    }
    /**
     * Builds the chapter-list request from requestid and the parsed content id. It opens a
     * ListBrowserActivity backed by ComicDetailChapterFactory, with the chapter layout and the
     * comic name as title, so comicDetail must already be parsed.
     */
    private Intent getLaunchIntentComicMain(Context context) {
        Intent intent;

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("requestid", "cartoontoc_v1"));
        params.add(new BasicNameValuePair("contentid", comicDetail.contentid+""));
        String url = cn.zendarel.miguhui.util.UriBuilder.buildPPSUri(context, params.toArray(new BasicNameValuePair[0])).toString();

      intent = ListBrowserActivity.getLaunchMeIntent(context, null,
              url, ComicDetailChapterFactory.class.getName(), null);

        intent.putExtra("isWatchMe", true);
        IntentUtil.setLayoutID(intent, R.layout.act_comic_detail_chapter_list);

        String titleText = comicDetail.contentname;
        IntentUtil.setTitleText(intent, titleText);

        return intent;
    }


    private void setCommentBarVisibility(int visible) {
        mCommentBar.setVisibility(visible);
    }

    @Override
    public void onCommentClick() {

        setCommentBarVisibility(View.VISIBLE);

    }

	/**
	 * Back first closes the comment bar, then the chapter panel, consuming the key each time;
	 * otherwise false leaves default back handling to the caller.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
		
			if (mCommentBar.getVisibility() == View.VISIBLE) {
	            setCommentBarVisibility(View.GONE);
	            return true;
	        }
			if (isShowAllChapter) {
				   setChaterAnimation(true);
				   isShowAllChapter = false;
		            return true;
			}
		}

		return false;
	}

	@Override
	public void updateProgress(DownloadProgressData progressData) {
		// Called by the registered receiver; progress is handed straight to DownloadUtils.
		DownloadUtils.updateProgress(mCallerActivity, progressData);
	}


    /**
     * On a press outside the focused text field, focus is cleared and the keyboard hidden. The
     * event is still passed on, so the touch also acts normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        if (e.getAction() == MotionEvent.ACTION_DOWN) {

            View v = mCallerActivity.getCurrentFocus();
            if (v instanceof EditText) {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                int rawX = (int) e.getRawX();
                int rawY = (int) e.getRawY();
                if (!r.contains(rawX, rawY)) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) mCallerActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // Returning null means the list gets no bottom hint row.
        return null;
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        // 105 is the same page id used by the pause report and the share click event.
        return new UniComponentInfo(105, "漫画详情页", "");
    }



}
