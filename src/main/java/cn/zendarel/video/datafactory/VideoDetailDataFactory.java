/*
 * Builds the rows of a video detail page from a JSON response and connects them to an embedded
 * video player controller. onActivityCreate must run before readItems: it creates the controller
 * and player view, finds the comment bar, and prepares the header and interaction items, all of
 * which readItems then uses. readItems parses the response into mVideoIDetailtemDataBean and
 * serializes play data to XML for later playback. It configures the controller, builds the ordered
 * list of rows and starts auto play. The player calls back through the DetailCallBack methods,
 * which read or update that same bean. Comment events from the event bus and sale-state changes
 * refresh the shown list.
 */
package cn.zendarel.video.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.util.CollectDelUtilPair;
import cn.zendarel.miguhui.common.datamodule.CommentData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.itemdata.CommentsItemData;
import cn.zendarel.miguhui.common.itemdata.RecommendLikeDataItem;
import cn.zendarel.miguhui.common.itemdata.SaleActivityItemData;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.customization.datamodule.CustomizationRecommendParameter;
import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;
import cn.zendarel.miguhui.detail.itemdata.ActivityEntryItemData;
import cn.zendarel.miguhui.detail.itemdata.DetailTitileItem;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.home.datamodule.DiscountItem;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.order.datamodule.IHandleSaleClickListener;
import cn.zendarel.miguhui.push.SaleData;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MiguUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.CommentBar;
import cn.zendarel.miguhui.widget.UniversalInteractionItemBean;
import cn.zendarel.miguhui.widget.VideoUniversalInteractionItem;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.video.activity.PlayerController;
import cn.zendarel.video.activity.PlayerFactoryController;
import cn.zendarel.video.activity.VideoPlayLogicController;
import cn.zendarel.video.datamodule.DirectorParameter;
import cn.zendarel.video.datamodule.PlayerInfo;
import cn.zendarel.video.datamodule.RelatedContentParameter;
import cn.zendarel.video.datamodule.WimoInfo;
import cn.zendarel.video.itemdata.VideoChapterGroupListItemDataV1;
import cn.zendarel.video.itemdata.VideoDescItemData;
import cn.zendarel.video.itemdata.VideoDetailItemData;
import cn.zendarel.video.itemdata.VideoDetailItemDataBean;
import cn.zendarel.video.itemdata.VideoDirectorOtherItemData;
import cn.zendarel.video.itemdata.VideoRelatedContentItemData;
import cn.zendarel.video.itemdata.VideoTopicItem;

import com.android.json.stream.JsonObjectReader;
import com.android.xml.stream.XMLObjectWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.eventbus.EventThread;
import elmero.eventbus.ManagedEventBus;
import elmero.eventbus.ObserverCallback;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.FullScreenToggle;
import elmero.uiframe.util.ToastUtil;
import elmero.util.UIUtil;
import elmero.util.UriBuilder;
import elmero.video.data.PlayData;
import elmero.video.db.VideoCharpter;
import elmero.video.db.VideoData;

public class VideoDetailDataFactory extends AbstractJsonListDataFactory
		implements CommentsItemData.OnComment,PlayerFactoryController.DetailCallBack,SalesPromotionController.ISaleStateChangeListener {
	/**
	 * Parsed detail response shared by readItems, the player callbacks and the listeners. It stays
	 * null until a parse succeeds and is set back to null when parsing fails, so most callbacks
	 * check it first.
	 */
	private VideoDetailItemDataBean mVideoIDetailtemDataBean;
	private CommentBar mCommentBar;
	/**
	 * Created in onActivityCreate with ids from the launch URL and the icon flags.
	 * UpdateItemDetailBean later overwrites its fields with response values before it is handed to
	 * the interaction item.
	 */
	UniversalInteractionItemBean mItemDetailBean;
	/**
	 * Built with null data in onActivityCreate; readItems fills it and adds it to the list only
	 * when it is non-null.
	 */
	VideoDetailItemData videoDetailItemData;
	VideoUniversalInteractionItem videoDetailUserInteraction;
	/**
	 * Built near the end of readItems; postCommentsCallback appends newly posted comments to it.
	 */
	private CommentsItemData mAppCommentsItemData;
	private String mTitle;
	private String mBaseUrl;
	/**
	 * Created lazily by whichever of addPlayView or getVideoController runs first; both give it a
	 * back action that hides the comment bar and finishes the activity.
	 */
	private VideoPlayLogicController mController;
	/**
	 * Exists only for non-zero content types; setDetailData asks it to refresh after the title or
	 * order URL changes.
	 */
	private VideoChapterGroupListItemDataV1 mvideochaptergrouplist;
	/**
	 * Set when the response has vrflag 1; onKeyDown uses it to choose the landscape variant of
	 * changeOrientation when leaving full screen.
	 */
	private boolean isVrSource=false;
	/**
	 * One image loader shared by the director, related, topic-card and recommend rows.
	 */
	private ViewDrawableLoader mViewDrawableLoader;
	/**
	 * Only the drawable loader is created here; the view-dependent setup waits for
	 * onActivityCreate.
	 */
	public VideoDetailDataFactory(Activity caller, Collection ids) {
		super(caller, ids);
		 float width = 300;
		 
		 width = UIUtil.getDisplayMetric(mCallerActivity).density  * width / 2;
		 mViewDrawableLoader = new ViewDrawableLoader(mCallerActivity);
	}
	
	/**
	 * Subscribes postCommentsCallback to CommentData events delivered on the main thread; called
	 * last in onActivityCreate.
	 */
	private void registEventBuys() {
		ManagedEventBus eventBus = new ManagedEventBus(mCallerActivity);

		eventBus.subscribeEvent(this, CommentData.class,
				EventThread.MAIN_THREAD, postCommentsCallback);
	}

	/**
	 * Appends each posted CommentData to the comments row and asks a list-browser activity to
	 * redraw only that row. Events that arrive before readItems has built the comments row are
	 * dropped because mAppCommentsItemData is still null.
	 */
	private ObserverCallback postCommentsCallback = new ObserverCallback() {
		@Override
		public void handleBusEvent(Object sender, Object event) {
			if (event instanceof CommentData) {
				CommentData data = (CommentData) event;
				if (mAppCommentsItemData != null) {
					mAppCommentsItemData.addUserComment(data);
					if (mCallerActivity != null && mCallerActivity instanceof ListBrowserActivity)
						((ListBrowserActivity)mCallerActivity).notifyDataChanged(mAppCommentsItemData);
				}
			}
		}
	};

	/**
	 * Installed on the controller by addPlayView; it takes no action when the control panel is
	 * shown or hidden.
	 */
	private PlayerController.OnControlPannelShowListener mOnShowL = new PlayerController.OnControlPannelShowListener() {
		
		@Override
		public void onShow(boolean isShow, boolean isSwitch) {
			
		}
	};

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		// A fresh bean is created on each parse; playerinfo and wimoinfo collect player settings
		// that are pushed to the controller further down.
		mVideoIDetailtemDataBean = new VideoDetailItemDataBean();
		PlayerInfo playerinfo =new PlayerInfo();
		WimoInfo wimoinfo = new WimoInfo();
		try {
			reader.readObject(mVideoIDetailtemDataBean);
		} catch (Exception e) {
			// On a parse failure the bean is cleared, the activity is handed to
			// MiguUtils.solveH5Diversion, and null is returned instead of a list.
			mVideoIDetailtemDataBean = null;
			MiguUtils.solveH5Diversion(mCallerActivity);
			return null;
		}
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
		// A vrflag of 1 marks VR content; the controller is told only if it already exists.
		if(1==mVideoIDetailtemDataBean.vrflag){
			isVrSource=true;
			if (mController!=null){
			mController.setIsVrflag(mVideoIDetailtemDataBean.vrflag);
			}
		}
		if (mVideoIDetailtemDataBean != null) {
			mTitle = mVideoIDetailtemDataBean.contentname;
			// Falls back to the title text the launching intent passed under
			// "elmero.uiframe.titletext".
			if (TextUtils.isEmpty(mTitle)) {
				mTitle = mCallerActivity.getIntent().getStringExtra(
						"elmero.uiframe.titletext");
			}
			// When the response has no contentid, it is taken from the orderurl query; for
			// example, an orderurl ending in "?contentid=123" yields "123".
			if (TextUtils.isEmpty(mVideoIDetailtemDataBean.contentid)) {
				String orderurl = mVideoIDetailtemDataBean.orderurl;
				Uri ordernotifyurl = Uri.parse(orderurl);
				mVideoIDetailtemDataBean.contentid = ordernotifyurl
						.getQueryParameter("contentid");
			}
			// The play data is serialized to XML under a "root" element and stored in xmldata;
			// play() later passes that XML to openVideo as the description.
			PlayData playdata = new PlayData();
			playdata.item = new PlayData.PlayItem();
			playdata.item.contentid = mVideoIDetailtemDataBean.contentid;
			playdata.item.orderurl = mVideoIDetailtemDataBean.orderurl;
			// Type 1 marks the item as a collection; every other type gives 0.
			playdata.item.isCollection = mVideoIDetailtemDataBean.type == 1 ? 1
					: 0;
			// Types 0 and 2 both set detailItemType to 1; other types keep the WimoInfo default.
			if (mVideoIDetailtemDataBean.type==0){
				wimoinfo.detailItemType=1;
			}else if (2 == mVideoIDetailtemDataBean.type){
				wimoinfo.detailItemType=1;
			}
			// Download type 6 applies only to type 0 with downmode 0; any other pairing, such as
			// type 0 with downmode 1, gives 5.
			if (mVideoIDetailtemDataBean.type==0 && mVideoIDetailtemDataBean.downmode==0){
				playerinfo.downloadType=6;
			}else{
				playerinfo.downloadType=5;
			}
			playdata.item.iconurl = mVideoIDetailtemDataBean.logourl;
			playdata.item.nodeid = mVideoIDetailtemDataBean.programid;
			mVideoIDetailtemDataBean.xmldata = XMLObjectWriter
					.writeObjectAsString(playdata, null, "root");
			if(videoDetailItemData!=null){
				videoDetailItemData.setData(mVideoIDetailtemDataBean);
				items.add(videoDetailItemData);
			}
			if(videoDetailUserInteraction !=null){
				UpdateItemDetailBean(mVideoIDetailtemDataBean);
				videoDetailUserInteraction.setItemDetailBean(mItemDetailBean);
				videoDetailUserInteraction.setmPauseOrResumeVideo(mPauseOrResumeVideo);
				items.add(videoDetailUserInteraction);
				// The player info keeps a reference to the interaction row so the controller can
				// reach it.
				playerinfo.universalInteractionItem= videoDetailUserInteraction;
			}
			// The controller is expected to exist here because onActivityCreate called
			// addPlayView.
			mController.setPlayerInfo(playerinfo);
			mController.setWimoInfo(wimoinfo);
			
			// Adds one entry row per activity entry, in response order.
			if (mVideoIDetailtemDataBean.activityentry!=null){
				for (ActivityEntry acentry : mVideoIDetailtemDataBean.activityentry) {
					items.add(new ActivityEntryItemData(mCallerActivity,acentry));
				}
			}
			// Sale rows appear only when the discount array is non-empty and content type 6 passes
			// validateSaleContentType. Each discount that passes validateNeedShow gets a 10-unit
			// spacer followed by a sale row carrying the ids, name, icon, jump URL and order URL.
			if (null != mVideoIDetailtemDataBean.discount&& mVideoIDetailtemDataBean.discount.length>0&& 
					SalesPromotionController.validateSaleContentType(6)) {
				for (int i = 0; i < mVideoIDetailtemDataBean.discount.length; i++) {
					DiscountItem discountItem = mVideoIDetailtemDataBean.discount[i];
					if (null != discountItem && discountItem.validateNeedShow()) {
						SaleData saledata = new SaleData();
						saledata.programid = mVideoIDetailtemDataBean.programid;
						saledata.contentid = mVideoIDetailtemDataBean.contentid;
						saledata.programname = mVideoIDetailtemDataBean.contentname;
						saledata.iconurl = mVideoIDetailtemDataBean.logourl;
						saledata.jumpurl = SalesPromotionController.buildSaleJumpUrl(6,mVideoIDetailtemDataBean.programid, mVideoIDetailtemDataBean.contentid);
						saledata.discountitem = discountItem;
						saledata.orderurl = mVideoIDetailtemDataBean.orderurl;
						saledata.salecontenttype = 6;
						items.add(new SpaceItem(mCallerActivity,null, 10, false));
						SaleActivityItemData sale = new SaleActivityItemData(mCallerActivity, saledata);
						items.add(sale);
						sale.setIHandleSaleClickListener(
								new IHandleSaleClickListener() {
									
									@Override
									public void handleSaleClick(SaleData saledata) {
										if (mController!=null){
											if (mController.hasOrderedOrFree()){
												ToastUtil.showToast(mCallerActivity, "您已订购过该内容，无需抢购~");
											}else{
												mController.orderNow();
											}
										}
									}
								});
					}
				}
			}
			// A spacer and the description row always follow the header, interaction and sale
			// rows.
			items.add(new SpaceItem(mCallerActivity, null, 10, false));
			items.add(new VideoDescItemData(mCallerActivity,
					mVideoIDetailtemDataBean));
				
			// The chapter list is added only for non-zero types, and this factory serves as both
			// its callback and its tab factory.
			if (mVideoIDetailtemDataBean.type!=0){
				items.add(new SpaceItem(mCallerActivity, null, 10, false));
				mvideochaptergrouplist = new VideoChapterGroupListItemDataV1(
						mCallerActivity, mVideoIDetailtemDataBean,this);
				mvideochaptergrouplist.setVideoTabCreateFactory(this);
				items.add(mvideochaptergrouplist);
			}
			// The director row requests getauthorvideo_v1 for video. providerid is set only when
			// directorid is non-empty, and providername is the first name in the comma-separated
			// director field.
			DirectorParameter directorParameter = new DirectorParameter();
			directorParameter.reuestid =  "getauthorvideo_v1";
			directorParameter.type = "video";
			directorParameter.programid = mVideoIDetailtemDataBean.programid;
			directorParameter.contentid = mVideoIDetailtemDataBean.contentid;
			if (!TextUtils.isEmpty(mVideoIDetailtemDataBean.directorid)){
				directorParameter.providerid =mVideoIDetailtemDataBean.directorid;
			}
			directorParameter.providername = getFirstDirector(mVideoIDetailtemDataBean.director);
			VideoDirectorOtherItemData videodirector = new VideoDirectorOtherItemData(mCallerActivity,directorParameter,mViewDrawableLoader);
			videodirector.setUniComponentInfo(getUniComponentInfo());
			items.add(videodirector);
			// The related-content row is keyed by the content name.
			RelatedContentParameter relatedcpParameter = new RelatedContentParameter();
			relatedcpParameter.reuestid = "relevant_contents_v1";
			relatedcpParameter.contentname = mVideoIDetailtemDataBean.contentname;
			directorParameter.providername = getFirstDirector(mVideoIDetailtemDataBean.director);
			VideoRelatedContentItemData relatedcontent = new VideoRelatedContentItemData(mCallerActivity,relatedcpParameter,mViewDrawableLoader);
			relatedcontent.setUniComponentInfo(getUniComponentInfo());
			items.add(relatedcontent);
			
			// The topic card needs both the card and its items; it adds a spacer, a title row and
			// the topic row.
			if ((mVideoIDetailtemDataBean.card != null) && (mVideoIDetailtemDataBean.card.items != null)) {
				items.add(new SpaceItem(mCallerActivity, null, 10, false));
				items.add(new DetailTitileItem(mCallerActivity, mVideoIDetailtemDataBean.card, mViewDrawableLoader, mBaseUrl,  null));
				items.add(new VideoTopicItem(mCallerActivity,mVideoIDetailtemDataBean.card,mViewDrawableLoader,mBaseUrl,0,null));
			}
			CustomizationRecommendParameter recommendParameter =new CustomizationRecommendParameter();
			recommendParameter.programid =mVideoIDetailtemDataBean.programid;
			recommendParameter.contentid =mVideoIDetailtemDataBean.contentid;
			recommendParameter.type = "video";
			RecommendLikeDataItem recommendLike = new RecommendLikeDataItem(mCallerActivity,recommendParameter, mViewDrawableLoader);
			recommendLike.setUniComponentInfo(getUniComponentInfo());
			items.add(recommendLike);
			// The comment requests and the comment bar are keyed by programid rather than
			// contentid, with item type 6.
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			ServiceAddress service = MiguApplication.getServiceAddress(mCallerActivity);
			Item data = new Item();
			data.contentid = mVideoIDetailtemDataBean.programid;
			data.type = 6;
			
			mCommentBar.setCommentType(data.contentid, "video", true);

			param.clear();
			param.add(new BasicNameValuePair("requestid",
					"getcomments_v1"));
			param.add(new BasicNameValuePair("type", "video"));
			param.add(new BasicNameValuePair("contentid",data.contentid));

			// The comments URL is the PPS base address with requestid getcomments_v1, type video,
			// and contentid set to the programid.
			Uri uri = UriBuilder.buildUri(service.getPPSBaseAddress(), param);
			mAppCommentsItemData = new CommentsItemData(mCallerActivity, uri.toString(), data);
			// This factory receives comment clicks, so tapping the comments row shows the comment
			// bar.
			mAppCommentsItemData.setOnCommentClickListener(this);
			items.add(new SpaceItem(mCallerActivity, null, 10, false));
			items.add(mAppCommentsItemData);
		// An empty share message is replaced with the share_desc string, and the controller's
		// share button is wired to shareListener.
		if(mVideoIDetailtemDataBean.shareinfo != null){
			if(Utils.isEmpty(mVideoIDetailtemDataBean.shareinfo.message)){
				mVideoIDetailtemDataBean.shareinfo.message = mCallerActivity.getResources().getString(R.string.share_desc);
			}
			mController.setShareListener(shareListener);	
		}
			// Auto play starts with the content name, logo and order URL once all rows are in
			// place.
			if (mController!=null && mVideoIDetailtemDataBean!=null){
				mController.startAutoPlay(mVideoIDetailtemDataBean.contentname,mVideoIDetailtemDataBean.logourl,mVideoIDetailtemDataBean.orderurl);
			}		
			// The music floating bar is always the last row.
			items.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
		}
		// Stamps every row with this page's component info, module 103.
		Utils.setListUniComponentInfo(items, getUniComponentInfo());
		return items;
	}
	/**
	 * 返回第一个导演
	 * @param director
	 * @return
	 */
	private String getFirstDirector(String director){
		// Takes the text before the first comma: "A,B,C" gives "A", "A" gives "A", ",B" gives "",
		// and null or empty gives "".
		String firstDirector = "";
		if (TextUtils.isEmpty(director)){firstDirector = "";}
		else if (director.contains(",")){firstDirector = director.substring(0, director.indexOf(","));
		}else{ firstDirector = director;	}
		return firstDirector;
	}
	/**
	 * Passed to the interaction row so it can pause or resume playback; it does nothing while
	 * there is no controller.
	 */
	CollectDelUtilPair.PauseOrResumeVideo mPauseOrResumeVideo = new CollectDelUtilPair.PauseOrResumeVideo() {
		@Override
		public void onControlPauseOrResume(boolean isResumeVideo) {
			if(null != mController){
				if (isResumeVideo){
					mController.resumeVideo();
				}else{
					mController.pauseVideo();
				}
			}
		}
	};
	
	/**
	 * Copies the display, order and count fields from the parsed bean, replacing the ids that
	 * onActivityCreate took from the launch URL.
	 */
	private void UpdateItemDetailBean(VideoDetailItemDataBean mVideoDetailItemDataBean ){
		mItemDetailBean.contentName=mVideoDetailItemDataBean.contentname;
		mItemDetailBean.downmode=mVideoDetailItemDataBean.downmode;
		mItemDetailBean.logourl=mVideoDetailItemDataBean.logourl;
		mItemDetailBean.orderUrl=mVideoDetailItemDataBean.orderurl;
		mItemDetailBean.type=mVideoDetailItemDataBean.type;
		mItemDetailBean.contentId=mVideoDetailItemDataBean.contentid;
		mItemDetailBean.programId=mVideoDetailItemDataBean.programid;
		mItemDetailBean.upCount=mVideoDetailItemDataBean.upcount;
		mItemDetailBean.amount = mVideoDetailItemDataBean.amount;
	}
	
	
	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	/**
	 * Adds the player view first so the controller exists before readItems runs. It then finds the
	 * comment bar, reads contentid, programid and aiid from the launch intent's "url" extra, and
	 * builds the header and interaction rows.
	 */
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		mCallerActivity.findViewById(android.R.id.list).setVerticalScrollBarEnabled(false);
		addPlayView();
		mCallerActivity.getIntent();
		mCommentBar = (CommentBar) mCallerActivity
				.findViewById(R.id.comment_bar);
		mCommentBar.clearFocus();
		String url = mCallerActivity.getIntent().getExtras().getString("url", "");
		String contentid = Utils.getQueryParameter(Uri.parse(url),  "contentid");
		String programid = Utils.getQueryParameter(Uri.parse(url), "programid");
		String aiid = Utils.getQueryParameter(Uri.parse(url), "aiid");
		videoDetailItemData = new VideoDetailItemData(mCallerActivity, null);
		mItemDetailBean = new UniversalInteractionItemBean();
		mItemDetailBean.contentId = contentid;
		mItemDetailBean.programId = programid;
		
		// The interaction row shows the praise, collect and download icons, and collects as type
		// "video" with item type 6.
		mItemDetailBean.isNeedDispalyPraiseIcon = true;
		mItemDetailBean.isNeedDisplayCollectIcon = true;
		mItemDetailBean.isNeedDisplayDownloadIcon = true;
		mItemDetailBean.collectType = "video";
		mItemDetailBean.itemType = 6;
		mItemDetailBean.aiid = aiid;
		videoDetailUserInteraction = new VideoUniversalInteractionItem(mCallerActivity,mItemDetailBean);
		
		// Registered here and unregistered in onActivityDestroy, so sale changes refresh the list
		// only while the activity exists.
		SalesPromotionController.getInstance().registerSaleStateChangeListener(this);
		registEventBuys();

	}
	


	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// 干掉全局浮层
		PlayLogic.getInstance(mCallerActivity.getApplicationContext()).clearFloatWindonView();
		int floatY = Utils.dip2px(mCallerActivity.getApplicationContext(),
				0);
		PlayLogic.getInstance(mCallerActivity).setFloadWindowYValue(floatY);
		if (mController !=null){
			mController.onActivityResume(mCallerActivity);
		}
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Releases the interaction row, forwards destroy to the controller, reports unloaded
		// history, and drops the sale listener.
		if(videoDetailUserInteraction != null){
			videoDetailUserInteraction.release();
		}
		if(mController!=null){
			mController.onActivityDestroy(mCallerActivity);
		}
		HistoryDBUtil.reportUnloadHistoryRecord(mCallerActivity);
		SalesPromotionController.getInstance().unregisterSaleStateChangeListener(this);
	}

	/**
	 * Hides the header, shows the player, and starts playback from an intent. The description is
	 * the play-data XML when called from play(); programid, localFile and title are added only
	 * when non-empty.
	 */
	public void openVideo(String description, Activity context, 
			String location,String title, String programid) {
		mController.setHeaderLayoutVisible(View.GONE);
		mController.setPlayViewVisible(View.VISIBLE);
		Intent i = new Intent();
		i.putExtra("description", description);
		if (!TextUtils.isEmpty(programid)) {
			i.putExtra("programid", programid);
		}
		if (!TextUtils.isEmpty(location)) {
			i.putExtra("localFile", location);
		}
		if (!TextUtils.isEmpty(title)) {
			i.putExtra("title", title);
		}
		
		mController.createEmbededView(i);
		mController.start();
	}

	private void addPlayView() {
			// Creates the controller on first use with the back action and detail callback, then
			// embeds its view in R.id.videoplayer at full width and 240 dp high.
			if (mController == null) {
				mController = new VideoPlayLogicController(mCallerActivity);
				mController.setBackPressListener(new PlayerController.OnBackPressListener() {
					
					@Override
					public void onBack() {
						setCommentBarVisibility(View.GONE);
						mCallerActivity.finish();
					}
				});
				mController.onActivityCreate(mCallerActivity);
				mController.setDetailCallBack(this);
			}
			mController.setOnPannelShowListener(mOnShowL);
			final Intent it = new Intent();
			it.putExtra("description", "");
			RelativeLayout rl = (RelativeLayout) mCallerActivity
					.findViewById(R.id.videoplayer);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					UIUtil.dip2px(mCallerActivity, 240));
			View v = mController.createEmbededView(it);
			mController
					.setOnCompletionListener(new PlayerController.OnMMCompletionListener() {

						@Override
						public void OnCompletion(PlayerController vpc) {
							Button watch = (Button) mCallerActivity
									.findViewById(R.id.watchnow);
							if (watch != null) {
								watch.setText(R.string.player_button_play);
							}
							mController.setHeaderLayoutVisible(View.VISIBLE);

						}

						@Override
						public void onPausePlay(boolean mIsPAUSED) {
							Button watch = (Button) mCallerActivity
									.findViewById(R.id.watchnow);
							if (watch != null) {
								// While paused the button shows player_button_pause; otherwise it
								// shows player_button_play.
								if (mIsPAUSED) {
									watch.setText(R.string.player_button_pause);
								} else {
									watch.setText(R.string.player_button_play);
								}
							}
						}
					});
			// Removing the view first keeps a view already inside the container from being added
			// twice.
			rl.removeViewInLayout(v);
			rl.addView(v, params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open comment bar. Otherwise it slides a visible chapter
		// panel out, then leaves full screen, and only then falls through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (mCommentBar.getVisibility() == View.VISIBLE) {
				setCommentBarVisibility(View.GONE);
				return true;
		}else {
				if (null != mCallerActivity) {
					View chapterview = mCallerActivity.findViewById(R.id.chaptercontainer);
					if((null != chapterview ) && (View.VISIBLE== chapterview.getVisibility())) {
		            	// Moves the panel from x 0 to one full width of itself to the right over
		            	// 400 ms, then hides it.
		            	TranslateAnimation translateanimation  = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0
		            			,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0
		            			,Animation.RELATIVE_TO_SELF,0);
		            	translateanimation.setDuration(400);
		            	chapterview.startAnimation(translateanimation);
		            	chapterview.setVisibility(View.GONE);
		                return true;
		            }
					if (FullScreenToggle.isFull(mCallerActivity)) {
							if (isVrSource==true){
								mController.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}else{
								mController.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							}
							return true;
						}
					}
			}
		}
		// The volume keys adjust the music stream with the system volume UI only while the play
		// view is visible; otherwise they get default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { //增加音量
			if (mController !=null){
				View playView = mController.getPlayView();
				if (playView!=null) {
					if(playView.getVisibility() == View.VISIBLE) {
						AudioManager audioManager = (AudioManager) mCallerActivity.getSystemService(Context.AUDIO_SERVICE);
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 
								AudioManager.FLAG_SHOW_UI);
						return true;
					}
				}
			}
		}
		
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {//减小音量
			if (mController !=null){
				View playView = mController.getPlayView();
				if (playView!=null) {
					if(playView.getVisibility() == View.VISIBLE) {
						AudioManager audioManager = (AudioManager) mCallerActivity.getSystemService(Context.AUDIO_SERVICE);
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 
								AudioManager.FLAG_SHOW_UI);
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Appends the chapter name in brackets, so "Show" with chapter "Ep1" becomes "Show[Ep1]";
	 * repeated calls keep appending. The order URL is replaced only when the chapter has one, and
	 * a null bean or chapter makes this a no-op.
	 */
	public void updateVideoData(VideoCharpter vc) {
		if ( (null == mVideoIDetailtemDataBean) || (null == vc)){
			return; 
		}
		if ((null != mVideoIDetailtemDataBean.contentname) && (!TextUtils.isEmpty(vc.charptername)))
		{
			mVideoIDetailtemDataBean.contentname += "[" + vc.charptername + "]";
		}
		if (!TextUtils.isEmpty(vc.orderurl)){
			mVideoIDetailtemDataBean.orderurl = vc.orderurl;
		}
	}
	
	public PlayerFactoryController getVideoController() {
		// Creates the controller lazily with the same back action as addPlayView, but without
		// calling onActivityCreate or setting the detail callback.
		if (mController == null) {
			mController = new VideoPlayLogicController(mCallerActivity);
			/**注册返回监听事件*/
			if (mController.getBackPressListener() == null) {
				mController.setBackPressListener(new PlayerController.OnBackPressListener() {
					
					@Override
					public void onBack() {
						setCommentBarVisibility(View.GONE);
						mCallerActivity.finish();
					}
				});
			}
		}
		return mController;
	}
	
    View.OnClickListener shareListener=new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) {
        	// Reports event 3 on page 103 with object 6 before opening the share UI with the
        	// parsed share info and ids.
        	MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
			builder.setEvent(3).setPageId(103)
					.setObjectId(6);
			builder.build().report();
        	MiguShareUtil.shareContent(mCallerActivity, mVideoIDetailtemDataBean.shareinfo, mVideoIDetailtemDataBean.contentid, "video", 6,mVideoIDetailtemDataBean.programid); 
        }
    };

    
	@Override
	public void onActivityPause() {
		super.onActivityPause();

		// Forwards pause to the controller, then reports event 4 with the resume and pause times.
		// The gcid comes from the programid, or is empty when nothing was parsed.
		if (mController!=null){
			mController.onActivityPause(mCallerActivity);
		}
		String gcid = (mVideoIDetailtemDataBean != null ? MiguEvent.fixgcid("video",mVideoIDetailtemDataBean.programid):"");
		MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
		builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(103)
				.setObject(gcid).setEvent(4)
				.setStartTime(__act_resume_time).setPageType(IntentUtil.getReferModuleDesc(mCallerActivity))
				.setEndTime(__act_pause_time);
		builder.build().report();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 resumes the video; other results are ignored.
		if (null != mController && requestCode == 1){
			mController.resumeVideo();
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitleText(String title) {}

	@Override
	public VideoData getDetailData() {
		return mVideoIDetailtemDataBean;
	}

	@Override
	public void setDetailData(String name,String orderurl) {
		if (mVideoIDetailtemDataBean != null){
			mTitle = mVideoIDetailtemDataBean.contentname + name;
			setTitleText(mTitle);
			mVideoIDetailtemDataBean.orderurl = orderurl;
			if (mvideochaptergrouplist != null){
				mvideochaptergrouplist.notifyDataChange();
			}
		}
	}

	@Override
	public void play() {
		// Plays only after a successful parse: hides the header, runs the guide check, shows the
		// player and opens the stored play-data XML.
		if (mVideoIDetailtemDataBean != null){
			mController.setHeaderLayoutVisible(View.GONE);
			mController.DetermineGuide();
			mController.setPlayViewVisible(View.VISIBLE);
			openVideo(mVideoIDetailtemDataBean.xmldata, mCallerActivity, null, mTitle,mVideoIDetailtemDataBean.programid);
		}
	}

	private void setCommentBarVisibility(int visible) {
		mCommentBar.setVisibility(visible);
	}

	@Override
	public void onCommentClick() {
		setCommentBarVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {		
		// On touch down, if the focused EditText's RelativeLayout parent does not contain the raw
		// screen point, focus is cleared, the comment bar hidden and the event consumed.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = mCallerActivity.getCurrentFocus();
			if (v instanceof EditText) {
				ViewParent parent = v.getParent();
				if (parent instanceof RelativeLayout) {
					Rect r = new Rect();
					((RelativeLayout) parent).getGlobalVisibleRect(r);
					if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
						 v.clearFocus();
						 setCommentBarVisibility(View.GONE);
						 return true;
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public ListDownToBottomHintItem createBottomHint() {
		return null;
	}

	@Override
	public void setDetailXmlData(String xmlData) {
		mVideoIDetailtemDataBean.xmldata = xmlData;
		
	}

	@Override
	public void setTransmissionField(Object sendId) {
	}
	
	@Override
	public void OverrideOrderParameterIfNeed(Item item) {
		// Uses the first discount whose canSaleJump is true; for discounts [null, A (false), B
		// (true)], B is chosen. The item then becomes type 6 with B's panic-buy URL, the icon and
		// the name, and its orderurl is filled in only if it is empty.
		if (item!=null && mVideoIDetailtemDataBean!=null && mVideoIDetailtemDataBean.discount!=null){
			DiscountItem discount = null;
			boolean allow = false;
			for(int i=0; i<mVideoIDetailtemDataBean.discount.length; i++){
				discount = mVideoIDetailtemDataBean.discount[i];
				if (discount!=null){
					allow = discount.canSaleJump();
					if (allow){
						break;
					}
				}
			}
			if (allow){
				item.type = 6;
				item.saleorderurl = discount.panicbuyurl;
				item.iconurl = mVideoIDetailtemDataBean.logourl;
				item.name = mVideoIDetailtemDataBean.contentname;
				if (TextUtils.isEmpty(item.orderurl)){
					item.orderurl = mVideoIDetailtemDataBean.orderurl;
				}
			}
		}
	}

	@Override
	public void onSaleStateChangeListener() {
		// A sale-state change redraws the whole list, not a single row.
		if (mCallerActivity!=null && mCallerActivity instanceof ListBrowserActivity)
			((ListBrowserActivity)mCallerActivity).notifyDataSetChanged();		
	}
	
	@Override
	public UniComponentInfo getUniComponentInfo() {
		// Returns a new info object on each call, with module id 103 and the page name for video
		// detail.
		return new UniComponentInfo(103,"视频详情页","");
	}
}
