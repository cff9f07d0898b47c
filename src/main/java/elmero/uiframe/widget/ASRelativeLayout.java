/*
 * A RelativeLayout wired to an ASViewGroupUtil that supplies its measure specs and decides, on
 * each draw, whether to redraw later instead of drawing now. The helper comes from an explicit
 * screen width and height or from layout attributes, and isAutoScaleEnable exposes its on or off
 * state. Layout tools in edit mode draw it as a plain RelativeLayout.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import elmero.uiframe.util.ASViewGroupUtil;

public class ASRelativeLayout extends RelativeLayout {

	private ASViewGroupUtil scaleUtil;
	
	public ASRelativeLayout(Context context, int screenWidth, int screenHeight) {
        super(context);
        scaleUtil = new ASViewGroupUtil();
		scaleUtil.init(screenWidth,screenHeight);
    }
	
	public ASRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScaleUtil(attrs);
	}

	public ASRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScaleUtil(attrs);
	}


	private void initScaleUtil(AttributeSet attrs){
		// The helper is created here only when the screen-size constructor did not already set it,
		// which for the XML constructors is always the case.
		if(scaleUtil==null){
			scaleUtil = new ASViewGroupUtil();
			scaleUtil.init(this,attrs);
		}
	}
	/**
	 * 当前view是否开启自适应
	 */
	public boolean isAutoScaleEnable(){
		return scaleUtil.isAutoScaleEnable();
	}
	
	/**
	 * 按自适应规则调整后的尺寸进行测量
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The returned array holds the adjusted width spec first and the height spec second.
		int[] values =  scaleUtil.onMeasure(this,widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(values[0],values[1]);
	}
	
	/**
	 * 在onDraw之前，对当前ViewGroup和child做自适应操作
	 */
	@Override
	public void draw(Canvas canvas) {
		if(isInEditMode()){
			super.draw(canvas);
		}else{
			// While scaleSize keeps returning true nothing is painted, only another invalidate.
			if(scaleUtil.scaleSize(this)){
				invalidate();
			}else{
				super.draw(canvas);
			}
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only delegates; sizing changes are picked up through onMeasure and draw.
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
}
