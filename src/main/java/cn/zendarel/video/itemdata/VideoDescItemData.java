/*
 * Builds the description block of a video detail page: year, category and area, director and actor
 * rows, plus the description text. These go into a SelfAdaptionControlViewContainer that shows
 * some views at all times and lets others stretch. getView first calls addFirstStretchView, which
 * asks getSplitPos where to split the rows and fills two RelativeLayout fields, one always visible
 * and one stretchable; getView then hands both to the container with the description. getSplitPos
 * also sets three flags, which addFirstStretchView reads at the end to hide rows that have no
 * data. Every getView call rebuilds all of these views from the bean.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.SelfAdaptionControlViewContainer;

import elmero.uiframe.item.AbstractListItemData;

public class VideoDescItemData extends AbstractListItemData {

	
	LayoutInflater inflater;
	Activity mActivity = null;
	VideoDetailItemDataBean mVideoDetailItemDataBean = null;
	private RelativeLayout rlKeepVisuableStretchView;
	private RelativeLayout rlStretchView;
	/**
	 * Set by getSplitPos on each getView, and used to choose a case in the switch of
	 * addFirstStretchView.
	 */
	private int DEFAULT_SPLIT = 0;//默认展示前四项
	/**
	 * These three flags are only ever set to true, by getSplitPos, and are read after the switch
	 * to hide rows whose data is empty.
	 */
	private boolean mBCategroyViewCanAdd = false;
	private boolean mBDirectorViewCamAdd = false;
	private boolean mBLeadingPlayersViewCanAdd = false;
	
	public VideoDescItemData(Activity activity, VideoDetailItemDataBean data) {
		mActivity =activity;
		inflater= activity.getLayoutInflater();
		mVideoDetailItemDataBean = data;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Must run before the container calls below, since it creates rlStretchView and
		// rlKeepVisuableStretchView for this call.
		addFirstStretchView();
		View converView = inflater.inflate(R.layout.widget_selfadaption_control_layout, null);
		
		SelfAdaptionControlViewContainer mSelfAdaptionControlViewContainer = (SelfAdaptionControlViewContainer)converView.findViewById(R.id.self_adaption_view);
		// An empty TextView goes in as the second stretch view; the description text is passed to
		// the container separately.
		TextView mDescrition = new TextView(mActivity);
		mSelfAdaptionControlViewContainer.setTagText("简介");
		
		mSelfAdaptionControlViewContainer.addFirstStrecthView(rlStretchView, true);
		mSelfAdaptionControlViewContainer.addFirstKeepVisuableView(rlKeepVisuableStretchView);
		mSelfAdaptionControlViewContainer.addSecondStrecthView(mDescrition,false);
		mSelfAdaptionControlViewContainer.setDescriptionText(mVideoDetailItemDataBean.description);
		mSelfAdaptionControlViewContainer.updateTagView();
		
		updateView(converView, position, parent);
		
		return converView;
	}
	
	
	//返回负责（年代，类别/地区，导演，主演）拆分的临界点，依次为0，1，3
	private int getSplitPos() {
		// A non-empty year always gives 0. With an empty year, a category or an area gives 1. With
		// year, category and area all empty, a director gives 3, and otherwise the result stays 0.
		// For example, an empty year with category x and director y returns 1. Category and area
		// count as present when either one is non-empty.
		int pos =0;
		
		//默认展示4项
		
		//类别和地区都为空时不展示类别和地区
		if (!TextUtils.isEmpty(mVideoDetailItemDataBean.categoryname) ||
				!TextUtils.isEmpty(mVideoDetailItemDataBean.sourcename)) {
			mBCategroyViewCanAdd = true;
		}
		 
		//原则#2#：导演栏为空时不展示导演，主演栏为空时不展示主演

		//导演不为空
		if (!TextUtils.isEmpty(mVideoDetailItemDataBean.director)) {
			mBDirectorViewCamAdd = true;
		}
		
		//主演不为空
		if (!TextUtils.isEmpty(mVideoDetailItemDataBean.actor)) {
			mBLeadingPlayersViewCanAdd = true;
		}
		

		//如果年代为空，提前拆分点
		if(TextUtils.isEmpty(mVideoDetailItemDataBean.year)) {
			if (TextUtils.isEmpty(mVideoDetailItemDataBean.categoryname) &&
					TextUtils.isEmpty(mVideoDetailItemDataBean.sourcename)) {
				if (!TextUtils.isEmpty(mVideoDetailItemDataBean.director)) {
					pos =3;
				} 
			} else {
				pos = 1;
			}
		}
		return pos;
	}
	
	private void addFirstStretchView() {
		
		// Recomputed on every build so the split and the three flags match the current bean.
		DEFAULT_SPLIT = getSplitPos();

		
		//要保证一直可见的布局
		rlKeepVisuableStretchView = new RelativeLayout(mActivity);

		RelativeLayout.LayoutParams rlKeepVisuableStretchViewParam =
		new RelativeLayout.LayoutParams
		(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		rlKeepVisuableStretchView.setLayoutParams(rlKeepVisuableStretchViewParam);
		
		//用于装载可伸缩View
		rlStretchView = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams rlStretchViewParam = 
		new RelativeLayout.LayoutParams
		(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		rlStretchView.setLayoutParams(rlStretchViewParam);
		
		
		// --------------------------------年代---------------------------------------------------
		RelativeLayout firstStretchView =new RelativeLayout(mActivity) ;
		RelativeLayout.LayoutParams firstStretchViewParam = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		firstStretchView.setPadding(0, Utils.dip2px(mActivity, 3), 0, Utils.dip2px(mActivity, 1.5f));
		firstStretchView.setLayoutParams(firstStretchViewParam);
		// Ids 1 to 4 name the four rows, and each later row is placed BELOW the previous row's id.
		firstStretchView.setId(1);

		// 设置year text
		RelativeLayout.LayoutParams yearTVParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView yearView =new TextView(mActivity) ;
		// The year row is built even when year is empty; whether it is added depends on the split
		// chosen above.
		yearView.setText(""+"年代：" + mVideoDetailItemDataBean.year);
		yearView.setTextColor(0xFF999999);
		yearView.setGravity(Gravity.CENTER);
		yearView.setSingleLine(true);	
		yearView.setTextSize(13);
		yearTVParam.addRule(RelativeLayout.CENTER_VERTICAL);
		yearView.setLayoutParams(yearTVParam);
		firstStretchView.addView(yearView, yearTVParam);
		
		//----------------------------------类别---------------------------------------------------
		RelativeLayout secondStretchView =new RelativeLayout(mActivity) ;
		RelativeLayout.LayoutParams secondStetchViewParam = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置类别布局padding
		secondStretchView.setPadding(0, Utils.dip2px(mActivity, 1.5f), 0, Utils.dip2px(mActivity, 1.5f));
		secondStretchView.setLayoutParams(secondStetchViewParam);
		secondStretchView.setId(2);
		
		//categary title
		TextView categaryTV = new TextView(mActivity);
		RelativeLayout.LayoutParams categaryTVParam=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		categaryTV.setText("类别：" + mVideoDetailItemDataBean.categoryname);
		categaryTV.setSingleLine(true);
		categaryTV.setTextColor(0xFF999999);
		// Category text is capped at 180 dp and area at 130 dp; each stays on one line and is cut
		// with an ellipsis at the end.
		categaryTV.setMaxWidth(Utils.dip2px(mActivity, 180));
		categaryTV.setId(21);
		categaryTV.setTextSize(13);
		categaryTV.setEllipsize(TextUtils.TruncateAt.END);
		categaryTV.setGravity(Gravity.LEFT);
		categaryTVParam.addRule(RelativeLayout.CENTER_VERTICAL);
		categaryTV.setLayoutParams(categaryTVParam);
		secondStretchView.addView(categaryTV, categaryTVParam);

		//area title
		RelativeLayout.LayoutParams areaTVParam=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView areaTV = new TextView(mActivity);
		areaTV.setSingleLine(true);		
		areaTV.setTextColor(0xFF999999);
		areaTV.setMaxWidth(Utils.dip2px(mActivity, 130));
		areaTV.setEllipsize(TextUtils.TruncateAt.END);

		// Without a category, the category text is hidden and the area moves to the left, centred
		// vertically. Otherwise the area sits at the right edge of the same row.
		if (TextUtils.isEmpty(mVideoDetailItemDataBean.categoryname)) {
			categaryTV.setVisibility(View.GONE);
			areaTVParam.addRule(RelativeLayout.CENTER_VERTICAL);
			areaTVParam.setMargins(Utils.dip2px(mActivity, 0), 0, 0, 0);
			areaTV.setGravity(Gravity.LEFT);
		} else {
			areaTV.setGravity(Gravity.CENTER);
			areaTVParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			areaTVParam.setMargins(Utils.dip2px(mActivity, 0), 0, 0, 0);
		}
		areaTV.setText("地区：" + mVideoDetailItemDataBean.sourcename);
		areaTV.setTextSize(13);
		areaTV.setLayoutParams(areaTVParam);
		// An empty area is hidden, so a row with only a category shows just the category.
		if (TextUtils.isEmpty(mVideoDetailItemDataBean.sourcename)) {
			areaTV.setVisibility(View.GONE);
		}
		
		secondStretchView.addView(areaTV, areaTVParam);
		// The BELOW rule is added after the children are placed and the params are set again, so
		// the row lays out under the year row.
		secondStetchViewParam.addRule(RelativeLayout.BELOW, firstStretchView.getId());
		secondStretchView.setLayoutParams(secondStetchViewParam);
		
		
		//----------------------------------主创-----------------------------------------------------
		RelativeLayout thirdStretchView = new RelativeLayout(mActivity);
		TextView directorTV =new TextView(mActivity) ;
		//director
		RelativeLayout.LayoutParams thirdStretchViewParam = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		thirdStretchView = new RelativeLayout(mActivity);
		thirdStretchView.setPadding(0, Utils.dip2px(mActivity, 1.5f), 0, Utils.dip2px(mActivity, 1.5f));
		thirdStretchViewParam.addRule(RelativeLayout.BELOW, secondStretchView.getId());
		thirdStretchView.setLayoutParams(thirdStretchViewParam);
		thirdStretchView.setId(3);
		thirdStretchView.setTag(false);
		
		//导演布局
		RelativeLayout.LayoutParams directorTVParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		directorTVParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		directorTV.setLayoutParams(directorTVParam);
		directorTV.setText("导演：" + mVideoDetailItemDataBean.director);
		directorTV.setTextSize(13);
		directorTV.setTextColor(0xFF999999);
		thirdStretchView.addView(directorTV, directorTVParam);
		
		
		//----------------------------------主演-----------------------------------------------------
		RelativeLayout fourthStretchView = new RelativeLayout(mActivity);
		TextView actorTV =new TextView(mActivity) ;
	
		
		//leading  players.
		RelativeLayout.LayoutParams fourthStretchViewParam = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		fourthStretchView = new RelativeLayout(mActivity);
		fourthStretchView.setPadding(0, Utils.dip2px(mActivity, 1.5f), 0, Utils.dip2px(mActivity, 1.5f));
		fourthStretchViewParam.addRule(RelativeLayout.BELOW, thirdStretchView.getId());
		fourthStretchView.setLayoutParams(fourthStretchViewParam);
		fourthStretchView.setId(4);							
		RelativeLayout.LayoutParams actorTVParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		actorTVParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		actorTV.setLayoutParams(directorTVParam);
		actorTV.setText("主演：" + mVideoDetailItemDataBean.actor);
		actorTV.setTextSize(13);
		actorTV.setTextColor(0xFF999999);
		fourthStretchView.addView(actorTV, actorTVParam);
		
		
		
		//简介后面的第一个TextView
		//一直显示
		switch(DEFAULT_SPLIT) {
		case 0:
			//都可见
			rlKeepVisuableStretchView.addView(firstStretchView);
			rlStretchView.addView(secondStretchView);
			rlStretchView.addView(thirdStretchView);
			rlStretchView.addView(fourthStretchView);
			break;
		case 1:
			//只有年代可不见
			rlKeepVisuableStretchView.addView(secondStretchView);
			rlStretchView.addView(thirdStretchView);
			rlStretchView.addView(fourthStretchView);
			break;
		case 3:
			//只有年代、地区可不见
			rlKeepVisuableStretchView.addView(thirdStretchView);
			rlStretchView.addView(fourthStretchView);
			break;
		case 4:
			//年代、地区、导演可不见
			rlKeepVisuableStretchView.addView(fourthStretchView);
			break;
			default:
		}
		
		
		//做进一步的隐藏
		//导演不显示
		if (!mBDirectorViewCamAdd) {
			thirdStretchView.setVisibility(View.GONE);
		}
		//类别不显示
		if (!mBCategroyViewCanAdd) {
			secondStretchView.setVisibility(View.GONE);
		}
		
		//主演不显示
		if (!mBLeadingPlayersViewCanAdd) {
			fourthStretchView.setVisibility(View.GONE);
		}

	}
	

	@Override
	public void updateView(View converView, int position, ViewGroup parent) {
	}
}
