/*
 * Image view whose height follows its measured width when hwRatio is positive. A ratio of -1 or -2
 * instead sets the layout height to that value (MATCH_PARENT or WRAP_CONTENT), and any other value
 * leaves the height alone.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RatioRecycledImageView extends RecycledImageView {
    /**
     * -3 differs from the -1 the constructors pass, so that first setHWRatio call is not skipped.
     */
    private double hwRatio = -3;

    public RatioRecycledImageView(Context context) {
        super(context);
        setHWRatio(-1);
    }

    public RatioRecycledImageView(Context context,double ratio) {
        super(context);
        setHWRatio(ratio);
    }

    public RatioRecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHWRatio(-1);
    }

    public RatioRecycledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHWRatio(-1);
    }

	public void setHWRatio(double ratio) {
		// Only a changed ratio triggers a relayout.
		if(ratio != hwRatio) {
	    	hwRatio = ratio;
	    	requestLayout();
		}
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	ViewGroup.LayoutParams lp = getLayoutParams();
    	
    	if(hwRatio > 0) {
	        int measuredWidth = getMeasuredWidth();
	        int measuredHeight = getMeasuredHeight();
	        if (measuredWidth > 0) {
	        	// Example: width 300 with ratio 0.5 gives a height of 150.
	        	int h = (int)(measuredWidth * hwRatio);
	        	
	        	if(h != lp.height ) {
	        		lp.height = h;
	        		
		    		setLayoutParams(lp);
		            // Measured again so the new layout height takes effect.
		            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        	}
	        }
    	} else {
    		int h = (int)hwRatio;
    		if(h == -1 || h == -2) {
    			if(h != lp.height) {
    				lp.height = h;
    				
    				setLayoutParams(lp);
    				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    			}
    		}
    	}
    }

}
