/*
 * Builds, in code, a white card with a header row holding a tag title and a small expand button,
 * followed by four sections stacked with RelativeLayout BELOW rules: a kept section, a first
 * stretch section, a 1 dp divider and a second stretch section holding a description TextView. All
 * sections start GONE, and each add method shows the section it fills. After adding content,
 * callers call updateTagView, which picks how collapsing works: rule FIRST hides everything below
 * the kept section, and rule SECOND clips the description to three lines. A transparent button
 * over the whole card and the expand button both toggle between expanded and collapsed, and a
 * delayed check after the description is added sets the starting state.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;

import elmero.uiframe.activity.ListBrowserActivity;

public class SelfAdaptionControlViewContainer extends FrameLayout {

	private TextView mTvTag ;
	private TextView mTvDescription ;
	private RelativeLayout mTagView ;
	private RelativeLayout mFirstKeepVisuableView ;
	private RelativeLayout mFirstStretchView ;
	private RelativeLayout mSecondStretchView ;
	private View  mSplitView ;
	private boolean mIsFirstViewStretch = false ;
	private boolean mIsSecondViewStretch = false ;
	private int mDescriptionCount ;
	/**
	 * Fixed ids let each section anchor BELOW the one before it, in the order tag, kept, first
	 * stretch, divider, second stretch.
	 */
	private final int mTagViewId = 10000 ;
	private final int mFirstKeepVisuableViewId = 10001 ; 
	private final int mFirstStretchViewId = 10002 ; 
	private final int mSplitViewId = 10003 ;
	private final int mSecondStretchViewId =10004 ;
	/**
	 * Under NORMAL, clicks change no view; FIRST collapses whole sections and SECOND clips the
	 * description. The rule is chosen in updateTagView.
	 */
	private final int STRETCH_RULE_NORMAL = 0 ;
	private final int STRETCH_RULE_FIRST = 1 ; 
	private final int STRETCH_RULE_SECOND = 2 ;
	private int mStretchRule = STRETCH_RULE_NORMAL ;
	/**
	 * Button backgrounds: mExpandClickIconId is shown while expanded, mExpandUnClickIconId while
	 * collapsed.
	 */
	private int mExpandClickIconId ;
	private int mExpandUnClickIconId ;
	/**
	 * Set once the delayed line count check has run, so later calls of addSecondStrecthView skip
	 * that check.
	 */
	private boolean bHasMesure = false ;
	private Button mBtAllGroup ;
	private Button mBtExpandable ;
	private Context mContext ;
	/**
	 * Starts true and is flipped by every click, whatever the rule, and also by the delayed check
	 * when it collapses the card at start.
	 */
	private boolean mIsExpandableState = true ; 	// true: 展开态 ； false ； 收缩态
	public static final int AGA_SPLIT = 0; // 年代
	public static final int CATAGROY_SPLIT = 1; // 分类
	public static final int AREA_SPLIT = 2; // 地区
	public static final int DIRECTOR_SPLIT = 3; // 导演
	public static final int LEADING_PLAYERS_SPLIT = 4; // 主演
	
	public SelfAdaptionControlViewContainer(Context context) {

		this(context, null);
	}

	public SelfAdaptionControlViewContainer(Context context, AttributeSet attrs) {

		super(context, attrs);
		
		mContext = context ;
		setBackgroundColor(Color.parseColor("#ffffffff"));

		mExpandClickIconId = R.drawable.stretchunpress ;
		mExpandUnClickIconId = R.drawable.stretchpress ;
		
		FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		RelativeLayout rootLayout = new RelativeLayout(mContext);
		// 10 dp top and 12 dp bottom padding frame the card; each section below uses 13 dp side
		// padding.
		setPadding(0, 	Utils.dip2px(getContext(), 10), 
				0, Utils.dip2px(getContext(), 12));
		addView(rootLayout, frameLp);

		RelativeLayout.LayoutParams lpTagViewLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTagView = new RelativeLayout(mContext);
		mTagView.setId(mTagViewId);
		mTagView.setBackgroundColor(Color.parseColor("#ffffffff"));
		mTagView.setPadding(Utils.dip2px(getContext(), 13), 0, 
				Utils.dip2px(getContext(), 13), 0);
		mTagView.setLayoutParams(lpTagViewLp);
		
		RelativeLayout.LayoutParams lpTagTextViewLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTvTag = new TextView(mContext);
		mTvTag.setTextSize(15);
		mTvTag.setSingleLine(true);
		mTvTag.setTextColor(0xff333333);
		mTvTag.setGravity(Gravity.CENTER);
		lpTagTextViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
		mTvTag.setLayoutParams(lpTagTextViewLp);
		mTagView.addView(mTvTag, lpTagTextViewLp);

		// 展开/收缩按钮
		RelativeLayout.LayoutParams lpBtLp = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 12),
				Utils.dip2px(mContext, 12));
		// A 12 dp square at the right of the header row, starting with the expanded icon.
		mBtExpandable = new Button(mContext);
		mBtExpandable.setBackgroundResource(mExpandClickIconId);
		lpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mBtExpandable.setLayoutParams(lpBtLp);
		// Collapsing under rule SECOND clips the description to three lines with an ellipsis;
		// under rule FIRST it hides the divider, the description and both stretch sections,
		// leaving the header and kept section. Expanding restores mDescriptionCount lines or shows
		// those views again.
		mBtExpandable.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(mIsExpandableState){
					if(mStretchRule == STRETCH_RULE_SECOND){
						mTvDescription.setLines(3);
						mTvDescription.setEllipsize(TextUtils.TruncateAt.END);
						mBtExpandable.setBackgroundResource(mExpandUnClickIconId);
					}else if(mStretchRule == STRETCH_RULE_FIRST){
						mSplitView.setVisibility(View.GONE);
						mTvDescription.setVisibility(View.GONE);
						mBtExpandable.setBackgroundResource(mExpandUnClickIconId);
						mFirstStretchView.setVisibility(View.GONE);
						mSecondStretchView.setVisibility(View.GONE);
					}
				}else{
					if(mStretchRule == STRETCH_RULE_SECOND){
						mTvDescription.setLines(mDescriptionCount);
						mBtExpandable.setBackgroundResource(mExpandClickIconId);
					}else if(mStretchRule  == STRETCH_RULE_FIRST){
						mSplitView.setVisibility(View.VISIBLE);
						mBtExpandable.setBackgroundResource(mExpandClickIconId);
						mFirstStretchView.setVisibility(View.VISIBLE);
						mTvDescription.setVisibility(View.VISIBLE);
						mSecondStretchView.setVisibility(View.VISIBLE);
					}
				}
				// After flipping the state, this handler also tells the host to refresh its list,
				// so the context must be a ListBrowserActivity.
				mIsExpandableState = !mIsExpandableState ;
				((ListBrowserActivity)mContext).notifyDataSetChanged();
			}
		});
		mTagView.addView(mBtExpandable, lpBtLp);
		
		rootLayout.addView(mTagView);

		RelativeLayout.LayoutParams lpFirstVisuableLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mFirstKeepVisuableView = new RelativeLayout(mContext);
		mFirstKeepVisuableView.setBackgroundColor(Color.parseColor("#ffffffff"));
		mFirstKeepVisuableView.setId(mFirstKeepVisuableViewId);
		mFirstKeepVisuableView.setPadding(Utils.dip2px(getContext(), 13), 0, 
				Utils.dip2px(getContext(), 13), 0);
		// RelativeLayout skips a GONE anchor and follows that anchor's own BELOW rule, so hidden
		// sections leave no gap.
		lpFirstVisuableLp.addRule(RelativeLayout.BELOW, mTagViewId);
		mFirstKeepVisuableView.setLayoutParams(lpFirstVisuableLp);
		rootLayout.addView(mFirstKeepVisuableView);

		RelativeLayout.LayoutParams lpFirstStretchLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mFirstStretchView = new RelativeLayout(mContext);
		mFirstStretchView.setBackgroundColor(Color.parseColor("#ffffffff"));
		mFirstStretchView.setId(mFirstStretchViewId);
		mFirstStretchView.setPadding(Utils.dip2px(getContext(), 13), 0, 
				Utils.dip2px(getContext(), 13), Utils.dip2px(getContext(), 7));
		lpFirstStretchLp.addRule(RelativeLayout.BELOW, mFirstKeepVisuableViewId);
		mFirstStretchView.setLayoutParams(lpFirstStretchLp);
		rootLayout.addView(mFirstStretchView);

		RelativeLayout.LayoutParams lpSplitViewLp = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 1));
		mSplitView = new View(mContext);
		mSplitView.setBackgroundColor(Color.parseColor("#ffe5e5e5"));
		lpSplitViewLp.setMargins(Utils.dip2px(getContext(), 13), 0, 0, 0);
		lpSplitViewLp.addRule(RelativeLayout.BELOW, mFirstStretchViewId);
		mSplitView.setLayoutParams(lpSplitViewLp);
		mSplitView.setId(mSplitViewId);
		rootLayout.addView(mSplitView);

		RelativeLayout.LayoutParams lpSecondStretchLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mSecondStretchView = new RelativeLayout(mContext);
		mSecondStretchView.setBackgroundColor(Color.parseColor("#ffffffff"));
		mSecondStretchView.setPadding(Utils.dip2px(getContext(), 13), Utils.dip2px(getContext(), 7), 
				Utils.dip2px(getContext(), 13), 0);
		lpSecondStretchLp.addRule(RelativeLayout.BELOW, mSplitViewId);
		mSecondStretchView.setLayoutParams(lpSecondStretchLp);
		mSecondStretchView.setId(mSecondStretchViewId);
		rootLayout.addView(mSecondStretchView);

		// Every section stays hidden until an add method fills it.
		mFirstKeepVisuableView.setVisibility(View.GONE);
		mFirstStretchView.setVisibility(View.GONE);
		mSplitView.setVisibility(View.GONE);
		mSecondStretchView.setVisibility(View.GONE);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Transparent and filling the whole card, and brought in front of the other children, so a
		// tap anywhere on the card toggles it.
		mBtAllGroup = new Button(mContext);
		mBtAllGroup.setBackgroundColor(Color.parseColor("#00ffffff"));
		mBtAllGroup.setLayoutParams(lp);
		// Same toggle as the expand button, but without refreshing the host list.
		mBtAllGroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(mIsExpandableState){
					if(mStretchRule == STRETCH_RULE_SECOND){
						mTvDescription.setLines(3);
						mTvDescription.setEllipsize(TextUtils.TruncateAt.END);
						mBtExpandable.setBackgroundResource(mExpandUnClickIconId);
					}else if(mStretchRule == STRETCH_RULE_FIRST){
						mSplitView.setVisibility(View.GONE);
						mTvDescription.setVisibility(View.GONE);
						mBtExpandable.setBackgroundResource(mExpandUnClickIconId);
						mFirstStretchView.setVisibility(View.GONE);
						mSecondStretchView.setVisibility(View.GONE);
					}
				}else{
					if(mStretchRule == STRETCH_RULE_SECOND){
						mTvDescription.setLines(mDescriptionCount);
						mBtExpandable.setBackgroundResource(mExpandClickIconId);
					}else if(mStretchRule  == STRETCH_RULE_FIRST){
						mSplitView.setVisibility(View.VISIBLE);
						mBtExpandable.setBackgroundResource(mExpandClickIconId);
						mFirstStretchView.setVisibility(View.VISIBLE);
						mTvDescription.setVisibility(View.VISIBLE);
						mSecondStretchView.setVisibility(View.VISIBLE);
					}
				}
				mIsExpandableState = !mIsExpandableState ;
			}
		});
		addView(mBtAllGroup);
		mBtAllGroup.bringToFront();
		
	}
	
	/**
	 * 添加Tag下面不能缩放的view
	 * @param view
	 */
	public void addFirstKeepVisuableView(View view){
		
		// Only RelativeLayout views are accepted; null and other types are ignored. Adding here
		// also shows the divider and sets mIsFirstViewStretch, so updateTagView will pick rule
		// FIRST.
		if(view != null){
			if(view instanceof RelativeLayout){
				mFirstKeepVisuableView.setVisibility(View.VISIBLE);
				mFirstKeepVisuableView.addView(view);
				mSplitView.setVisibility(View.VISIBLE);
				mIsFirstViewStretch = true ;
			}
		}
	}
	
	/**
	 * 添加Tag 下面的可以缩放的view
	 * @param view
	 * @param isStretch
	 */
	public void addFirstStrecthView(View view , boolean isStretch){
		// Same RelativeLayout-only check; isStretch overwrites mIsFirstViewStretch, so the last
		// call of either first-section method decides it.
		if(view != null){
			if(view instanceof RelativeLayout){
				mSplitView.setVisibility(View.VISIBLE);
				mFirstStretchView.setVisibility(View.VISIBLE);
				mFirstStretchView.addView(view);
				mIsFirstViewStretch = isStretch ;
			}
		}
	}
	
	/**
	 * 添加Tag下面的可缩放的textview，但是只有改textview的行数超过3的时候，
	 * 才会出现一键缩放按钮，否则不会出现；
	 * @param view
	 * 		内容文本区域，必须是TextView类型或其子类型
	 * @param isStretch
	 * 		内容区域是否缩放的标志，true：可以缩放， false：不可以缩放
	 */
	public void addSecondStrecthView(View view , boolean isStretch){
		// A view that is not a TextView is not added but still sets mIsSecondViewStretch; a
		// TextView that already has a parent returns at once without setting it.
		if(view != null){
			if(view instanceof TextView){
				if(view.getParent() != null){
					return ;
				}
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				mTvDescription = (TextView)view ;
				// The description is restyled to grey 12 sp text with 1.2 line spacing, whatever
				// the caller set before.
				mTvDescription.setLineSpacing(Utils.dip2px(getContext(), 0), 1.2F);
				mTvDescription.setTextColor(0xff999999);
				mTvDescription.setTextSize(12);
				
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mTvDescription.setLayoutParams(lp);
				mSecondStretchView.setVisibility(View.VISIBLE);
				
				// If the rule is already SECOND, both toggle buttons stay hidden until the line
				// count is known.
				if(mStretchRule == STRETCH_RULE_SECOND){
					mBtAllGroup.setVisibility(View.INVISIBLE);
					mBtExpandable.setVisibility(View.INVISIBLE);
				}
				
				// Line counts only hold once the TextView has been laid out, so the check runs 10
				// ms later; it reads mStretchRule at that time, so updateTagView should have run
				// by then.
				mTvDescription.postDelayed(new Runnable() {
					
					@Override
					public void run() {

						if(!bHasMesure){
							mDescriptionCount = mTvDescription.getLineCount();
							// Rule FIRST starts collapsed: the same views as in a collapse click
							// are hidden and the state flips to false.
							if(mStretchRule == STRETCH_RULE_FIRST){
								mSplitView.setVisibility(View.GONE);
								mTvDescription.setVisibility(View.GONE);
								mBtExpandable.setBackgroundResource(mExpandUnClickIconId);
								mFirstStretchView.setVisibility(View.GONE);
								mSecondStretchView.setVisibility(View.GONE);
								mIsExpandableState = !mIsExpandableState ;
							}else if(mStretchRule  == STRETCH_RULE_SECOND){
								// Example under rule SECOND: 2 lines hides both buttons and stays
								// expanded; 5 lines shows them, clips the text to 3 lines and
								// flips the state to collapsed, while mDescriptionCount keeps 5
								// for the next expand.
								if(mDescriptionCount <= 3){
									mBtAllGroup.setVisibility(View.INVISIBLE);
									mBtExpandable.setVisibility(View.INVISIBLE);
								}else{
									mBtExpandable.setVisibility(View.VISIBLE);
									mBtAllGroup.setVisibility(View.VISIBLE);
									if(mStretchRule == STRETCH_RULE_SECOND){
										mTvDescription.setLines(3);
										mTvDescription.setEllipsize(TextUtils.TruncateAt.END);
										mBtExpandable.setBackgroundResource(mExpandUnClickIconId);
										mIsExpandableState = !mIsExpandableState ;
									}
								}
							}
							bHasMesure = true ;
						}
					}
				}, 10);
				mSecondStretchView.addView(mTvDescription, lp);
			}
			mIsSecondViewStretch = isStretch ;
		}
	}
	
	/**
	 * 为Tag下面的TextView添加内容
	 * @param str
	 */
	public void setDescriptionText(String str){
		
		// Needs addSecondStrecthView to have run first, since mTvDescription is set there; null or
		// empty text hides the whole second section instead.
		if(!TextUtils.isEmpty(str)){
			mTvDescription.setText(str);
			// The count read here is what an expand click restores; the delayed check overwrites
			// it if it has not run yet.
			mDescriptionCount = mTvDescription.getLineCount();
		}else{
			mSecondStretchView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 为Tag view 添加内容
	 * @param str
	 */
	public void setTagText(String str){

		// Null or empty text keeps the previous tag text.
		if(!TextUtils.isEmpty(str)){
			mTvTag.setText(str);
		}
	}
	
	/**
	 * 设置展开或者收缩按钮处于展开状态时显示的图标
	 * @param resId
	 */
	public void setExpandableButtonExpandClickIcon(int resId){
		// Only stored; it takes effect at the next setBackgroundResource call, such as in
		// updateTagView or in a click.
		mExpandClickIconId = resId ;
	}
	
	/**
	 * 设置展开或者收缩按钮处于收起状态时显示的图标
	 * @param resId
	 */
	public void setExpandableButtonUnExpandClickIcon(int resId){
		mExpandUnClickIconId = resId ;
	}
	
	/**
	 * 在向私有数据域填充完内容之后，调用该函数，完成对Tag的布局结构重整
	 */
	public void updateTagView(){
		// FIRST wins over SECOND; with neither flag set the rule is left as it was, so once set it
		// never returns to NORMAL.
		if(mIsFirstViewStretch){
			mStretchRule = STRETCH_RULE_FIRST ;
		}else if(mIsSecondViewStretch){
			mStretchRule = STRETCH_RULE_SECOND ;
		}
		mBtExpandable.setBackgroundResource(mExpandClickIconId);
		invalidate();
	}
}
