/*
 * Builds a dropdown-style menu of text buttons next to an anchor view and reports the tapped
 * button's index through a DialogInterface.OnClickListener. A static registry of builders makes
 * each new builder first dismiss the popups of all registered ones, and each builder removes
 * itself again in onDismiss. The show path creates the window, estimates its height to choose
 * between opening below or above the anchor, and keeps the chosen offsets so updatePosition can
 * re-anchor it later. A button click dismisses the popup before the listener is called with that
 * button's index.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.zendarel.miguhui.R;

import java.util.ArrayList;
import java.util.List;

import elmero.util.AspLog;
import elmero.util.UIUtil;

public class PopWindowBuilder  implements OnDismissListener{
	Activity mActivity=null;
	public int popWinWidth =220;
	public boolean isBtnOffsetY = false;
	private DialogInterface.OnClickListener docl = null;
	PopupWindow mPopupWindow = null;
	private View mAnchorView;
	private int mOrigX;
	private int mOrigY;
	
	/**
	 * Dismisses and unregisters all earlier builders before registering this one, recreating the
	 * registry if the last dismissal set it to null. The width is halved and then scaled by
	 * density: 220/2 = 110 dip, which gives 220 px at density 2.0.
	 */
	public PopWindowBuilder(Activity aactivity,OnDismissListener ondismisslistener){
		dismissOthers();
		if (gInstances==null){
			gInstances=new ArrayList<PopWindowBuilder>();
		}
		gInstances.add(this);
		mActivity= aactivity;
		mOnDismissListener=ondismisslistener;
		 DisplayMetrics metric = new DisplayMetrics();  
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);  
		 float density  = metric.density;
		 int densityDpi = metric.densityDpi; 
		 popWinWidth= (int) ((popWinWidth/2)*density);
		 AspLog.v(TAG,"AppManagerPopWindowBuilder_popWinWidth="+popWinWidth+
				 "=="+"(density="+density+",densityDpi="+densityDpi);
		
	}
	
	/**
	 * Each builder is removed from the head before it is dismissed. The dismissal runs onDismiss,
	 * which sets the list to null once it empties, so the loop checks for null on every pass.
	 */
	private static void dismissOthers(){
		if (gInstances!=null){
			while(gInstances!=null && gInstances.size()>0){
				gInstances.remove(0).dismissPopupWindow();
			}
		}
	}
	
	private int[] getAnchorPosition(View button,int offX,int offY,String[] stringArray){
		int[] xy = new int[2];
		
		button.getLocationOnScreen(xy);
		// Height estimate in dip is 34 per item plus 22 for padding, and allhight2 adds room for
		// one more item. With 3 items that is 124 and 158 dip, converted to pixels below.
		int itemofoffset=34;
		int allhight=itemofoffset*(stringArray.length)+20+2;
		int allhight2=itemofoffset*(stringArray.length+1)+20+2;//添加了分割符
		allhight = UIUtil.dip2px(mActivity,allhight);
		allhight2 = UIUtil.dip2px(mActivity,  allhight2);
		
		final DisplayMetrics metrics=new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenheight=metrics.heightPixels;
		Log.v(TAG, "getAnchorPosition "+ "xy="+xy[0]+","+xy[1]+
							",offsetX="+offX+",offsetY="+offY+
								",allhight="+allhight+",eq="+(xy[1]+offY+allhight2)+",screenheight="+screenheight);
		// flip the popup above the anchor when it would run past the screen bottom
		if ((xy[1]+offY+allhight2) > screenheight){
			// The returned pair holds offsets for showAsDropDown, not screen coordinates, and x is
			// always offX. Flipping moves the popup up by its own estimated height, and also by
			// the anchor height when isBtnOffsetY is set.
			if (isBtnOffsetY){
				xy[0]=offX;
				xy[1]=offY-allhight-button.getHeight();
			}else{
				xy[0]=offX;
				xy[1]=offY-allhight;
			}
		}else{
			xy[0]=offX;
			xy[1]=offY;
		}
		return xy;
	}

	public void showPopupWindow(View btn, String[] rmb,final  DialogInterface.OnClickListener lsner) {
		// Default offsets shift the popup left by its minimum width and up by the anchor height,
		// so it starts level with the anchor's top instead of below it.
		showPopupWindow(btn, -popWinWidth, -btn.getHeight(),rmb,lsner);
	}

	public void showPopupWindow(View btn, int offsetX, int offsetY,String[] rmb,final  DialogInterface.OnClickListener lsner) {
		// A null anchor shows nothing. The offsets actually used are kept so updatePosition can
		// apply them again.
		if (btn!=null){
			mAnchorView = btn;
			mPopupWindow = makePopupWindow(mActivity, popWinWidth,rmb,lsner);
			int[] xy=getAnchorPosition(btn,offsetX,offsetY,rmb);
			mPopupWindow.showAsDropDown(btn,xy[0],xy[1]);
			mOrigX = xy[0];
			mOrigY = xy[1];
		}
	}
	
	public void updatePosition(final View anchor) {
		if (anchor != null) {
			mAnchorView = anchor;
			// The update is posted so it runs after the anchor's pending work. The identity check
			// drops it if a later call switched anchors, and the null check drops it if the popup
			// is gone. Width and height of -1 keep the current size.
			anchor.post(new Runnable() {
				@Override
				public void run() {
					if (mPopupWindow != null && mAnchorView == anchor) {
						mPopupWindow.update(anchor, mOrigX, mOrigY, -1, -1);
					}
				}
			});
		}
	}

	public void dismissPopupWindow() {
		try{
			if (mPopupWindow != null){
				mPopupWindow.dismiss();
				// Clearing the field makes repeated calls do nothing. dismiss also triggers
				// onDismiss, which unregisters this builder.
				mPopupWindow=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	};

	
    View.OnClickListener ocl=new View.OnClickListener() {
                    
                    public void onClick(View v) {
                        try{
                        	
                            // The popup closes before the listener runs. The index comes from the
                            // string tag set in makeRootLayout, and the dialog argument is always
                            // null.
                            dismissPopupWindow();
                          int ri=Integer.parseInt((String) v.getTag());
                          if (docl!=null){
                        	  docl.onClick(null, ri);
                          }
                          
                        }catch(Exception e){
                        	e.printStackTrace();
                        }
                    }
                };
    public PopupWindow makePopupWindow(Context context, int width,String[] rmb,DialogInterface.OnClickListener lsner){
        // The listener is stored per builder, so all buttons of this builder report to the
        // listener from the latest makePopupWindow call.
        docl=lsner;
        PopupWindow window = new PopupWindow(context);
        LinearLayout rl=makeRootLayout(context,rmb);
        rl.setMinimumWidth(width);
        window.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(rl);
        window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comic_space));
        
        AspLog.v(TAG, "makePopupWindow="+rl.getWidth()+","+rl.getHeight());
        //set focusable for internal button click events
        window.setFocusable(true);
        window.setTouchable(true);
        // Routes every dismissal, including one from a touch outside, through onDismiss so the
        // registry and the caller's listener stay in step.
        window.setOnDismissListener(this);
        return window;
    }
    private LinearLayout  makeRootLayout(Context context,String[] rmb){
    	 LayoutInflater layoutinflater = LayoutInflater.from(context);
 		LinearLayout view=	(LinearLayout) layoutinflater.inflate(R.layout.popwin_root, null);
 		LinearLayout llr=(LinearLayout)view.findViewById(R.id.ll_popwinroot);
 		for (int i=0; i<rmb.length; i++){
 			LayoutInflater layoutinflater2 = LayoutInflater.from(context);
 			LinearLayout view2=	(LinearLayout) layoutinflater2.inflate(R.layout.popwin_item, null);
 			Button button= (Button) view2.findViewById(R.id.popbutton);
 			button.setText(""+rmb[i]);
 			 // The tag is the item's index as a string, parsed back in ocl. The last item's
 			 // divider is hidden so no line trails the menu. An empty array yields a root with no
 			 // buttons.
 			 button.setTag(""+i);
 			 button.setOnClickListener(ocl);
 			 if (i==rmb.length-1){
 				 LinearLayout llline=(LinearLayout) view2.findViewById(R.id.popline);
 				llline.setVisibility(View.GONE);
 			 }
 			llr.addView(view2, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
 		}
 		return view;
    }
    public static final String TAG = "PopWindowBuilder";
	private OnDismissListener mOnDismissListener;
	private static List<PopWindowBuilder> gInstances=new ArrayList<PopWindowBuilder>();

	@Override
	public void onDismiss() {
		// The list is dropped when it empties, so the constructor and dismissOthers treat null as
		// no open popups.
		if (gInstances!=null){
			gInstances.remove(this);
			if (gInstances.size()==0){
				gInstances=null;
			}
		}
		if (mOnDismissListener!=null){
			mOnDismissListener.onDismiss();
		}
	}
}
