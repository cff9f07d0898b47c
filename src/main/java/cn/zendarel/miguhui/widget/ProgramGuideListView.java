/*
 * Shows the program guide as a list with a floating header view that acts as a sticky section
 * title. It shows the label of the nearest tag row above the top of the list and is pushed up as
 * the next tag row reaches it. setData builds the adapter and records the first two tag positions,
 * so it must run before setMode or notifyData. setHeadLayout must run before scrolling because the
 * scroll handlers use the header view. Timer updates rebind the rows so their play status follows
 * the clock.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.live.datamodule.ProgramItemBeen;
import cn.zendarel.live.datamodule.TimerController;
import cn.zendarel.live.datamodule.TimerListener;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;

import java.util.List;

public class ProgramGuideListView extends ListView implements AbsListView.OnScrollListener , TimerListener{
	private List<ProgramItemBeen> mTheList;	
	public static final int DETAIL_MODE =0;
	public static final int PLAYCONTROL_MODE =1;
	private ProgramGuideItemAdapter mProgramGuideItemAdapter;
	private View mFloatLayout = null;
	/**
	 * True once the header margin has been reset to rest. A push-up clears it, so the reset runs
	 * once each time the header returns.
	 */
	private boolean isFloatLayoutShow = false;
	private int firstVisualItem;
	private int todayPosition = 0;
	private int tommrowPostition = -1;
	private IHandleSrollListener mIHandlerSrollListener;
	public static boolean isRefresh = false;

	private Context mContext;

	public ProgramGuideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setOnScrollListener(this);
		setFastScrollEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setDivider(null);
	}
	
	public void setHeadLayout(View floatLayout){
		this.mFloatLayout = floatLayout;
	}
	
	public void setMode(int mode){		
		mProgramGuideItemAdapter.setMode(mode);
	}
	
	public void setIHandlerScrollListener(IHandleSrollListener listener){
		this.mIHandlerSrollListener = listener;
	}
	
	public void setData(List<ProgramItemBeen> beens){
		mTheList = beens;
		mProgramGuideItemAdapter = new ProgramGuideItemAdapter(mContext, mTheList);
		setAdapter(mProgramGuideItemAdapter);
		setTAGPosition();
	}
	
	/**
	 * The first tag becomes todayPosition and the second tommrowPostition, then the scan stops.
	 * With tags at 0 and 25 these are 0 and 25; with no tags they stay 0 and -1.
	 */
	private void setTAGPosition(){
		todayPosition = 0;
		tommrowPostition = -1;
		boolean isToday = false;
		for(int i=0;i<mTheList.size();i++){
			if(mTheList.get(i).isTag){
				if(isToday){
					tommrowPostition = i;
					break;
				}else{
					todayPosition = i;
					isToday = true;
				}
			}
		}
	}
	
	public void notifyData() {
		setListViewPos();
		 ((BaseAdapter) getAdapter()).notifyDataSetChanged(); 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		TextView floatTextView =(TextView)mFloatLayout.findViewById(R.id.float_textview);
		// Uses the first visible item recorded by the last onScroll. Once the second tag has
		// scrolled above it, the header shows that tag's label.
		if(tommrowPostition < firstVisualItem && tommrowPostition != -1) {
			floatTextView.setText(mTheList.get(tommrowPostition).program);
		} else {
			floatTextView.setText(mTheList.get(todayPosition).program);
		}		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The external listener sees every scroll before the header logic runs.
		if(mIHandlerSrollListener!=null){
			mIHandlerSrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		if(visibleItemCount != 0) {
			final View firstView = view.getChildAt(0);
			final View secondView = view.getChildAt(1);			
			if(firstView != null && secondView != null && mFloatLayout != null) {
				// At the very top the real first header row is fully visible, so the floating one
				// is hidden.
				if(firstVisibleItem == 0 && firstView.getTop() == 0) {
					mFloatLayout.setVisibility(View.INVISIBLE);
					isFloatLayoutShow = false;
				}else{
					mFloatLayout.setVisibility(View.VISIBLE);
				}
				
				// the next section header is pushing the floating header up
				if(mTheList.get(firstVisibleItem + 1).isTag && firstView.getBottom() < secondView.getHeight()) {
					// The top margin is the first row's bottom minus the next row's height, so it
					// goes negative as the tag rises. A bottom of 20 and a height of 48 give -28,
					// sliding the header 28 px up.
					MarginLayoutParams marginParams = new MarginLayoutParams(
							mFloatLayout.getLayoutParams());				
			        marginParams.setMargins(marginParams.leftMargin, firstView.getBottom() - secondView.getHeight(),
			                marginParams.rightMargin, firstView.getBottom());
			        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginParams);
			        mFloatLayout.setLayoutParams(layoutParams);        		            
							
					// Searches upward from the first visible item for the nearest tag, whose
					// program text labels the header.
					for(int i=firstVisibleItem;i>=0;i--){
						if(mTheList.get(i).isTag){
							((TextView)mFloatLayout.findViewById(R.id.float_textview)).setText(mTheList.get(i).program);
							break;
						}
					}					
					isFloatLayoutShow = false;
				}else{
					// At rest, the zero top margin is restored only once after a push-up, not on
					// every scroll event.
					if(!isFloatLayoutShow){
						MarginLayoutParams marginParams = new MarginLayoutParams(mFloatLayout.getLayoutParams());
						Log.d("hehe", mFloatLayout.getHeight() + "");
						marginParams.setMargins(marginParams.leftMargin, 0, marginParams.rightMargin, mFloatLayout.getHeight());
				        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginParams);
				        mFloatLayout.setLayoutParams(layoutParams);
				        
				        for(int i=firstVisibleItem;i>=0;i--){
							if(mTheList.get(i).isTag){
								((TextView)mFloatLayout.findViewById(R.id.float_textview)).setText(mTheList.get(i).program);
								isFloatLayoutShow = true;
								break;
							}
						}
					}								
				}
			}
			
			// Stored only when rows are visible, for use by onScrollStateChanged.
			this.firstVisualItem = firstVisibleItem;
		}
	}
	
    private int getCurrentPosition(){
    	// Finds the first item whose start is before now and whose end is after now, with both
    	// bounds strict; returns 0 when nothing is playing.
    	for(int i=0;i<mTheList.size();i++){
    		if(mTheList.get(i).playbegintime < System.currentTimeMillis() && mTheList.get(i).playendtime > System.currentTimeMillis()){
    			return i;
    		}
    	}
    	return 0;
    }
    
    public void setListViewPos() {   
        Handler handler = new Handler(Looper.getMainLooper());   
        // postAtTime takes an absolute uptime, so 100 is already past and the runnable runs as
        // soon as the main queue reaches it.
        handler.postAtTime(new Runnable() {   
            public void run() {   
              ProgramGuideListView.this.getMeasuredHeight();

              // Targets the row before the playing one and skips when that index is 0 or less. A
              // live program at 5 scrolls to 4, with a -23 dip offset over 200 ms.
              int position = getCurrentPosition()-1;
              if(position>0){
	              ProgramGuideListView.this.setSelection(position);
	              ProgramGuideListView.this.smoothScrollToPositionFromTop(position, -Utils.dip2px(mContext, 23), 200);
              }             

            }   
       }, 100);   

   }  
	
	
	public interface IHandleSrollListener{
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
		
	}

	@Override
	public void onEnter(TimerController controller) {
	}

	/**
	 * Rebinding is posted to the UI thread through the Activity that getContext must be.
	 * notifyDataSetChanged makes getView recompute each row's status from the clock.
	 */
	@Override
	public void onUpdating(TimerController controller) {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mProgramGuideItemAdapter!=null) {
					mProgramGuideItemAdapter.notifyDataSetChanged();
				}				
			}
		});
	}

	@Override
	public void onRemove(TimerController controller) {
		
	}
}
