/*
 * A FrameLayout whose measuring and drawing go through an ASViewGroupUtil: the code constructor
 * sets it up from an explicit screen width and height, the XML constructors from layout
 * attributes. onMeasure passes both measure specs through the helper and measures with the pair it
 * returns, and draw skips a frame and invalidates whenever scaleSize returns true.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import elmero.uiframe.util.ASViewGroupUtil;

public class ASFrameLayout extends FrameLayout {
	
	private ASViewGroupUtil scaleUtil ;
	
	public ASFrameLayout(Context context, int screenWidth, int screenHeight) {
		super(context);
		scaleUtil = new ASViewGroupUtil();
		scaleUtil.init(screenWidth,screenHeight);
	}

	public ASFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScaleUtil(attrs);
	}

	public ASFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScaleUtil(attrs);
	}

	private void initScaleUtil(AttributeSet attrs){
		// The field is still null when a constructor calls this, so the guard only blocks a second
		// init.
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
		int[] values =  scaleUtil.onMeasure(this,widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(values[0],values[1]);
	}

	/**
	 * 对当前ViewGroup下面的child也做自适应
	 */
	@Override
	public void draw(Canvas canvas) {
		if(isInEditMode()){
			super.draw(canvas);
		}else{
			// A true result skips this frame and schedules another, so content is drawn only on a
			// pass where scaleSize returns false.
			if(scaleUtil.scaleSize(this)){
				invalidate();
			}else{
				super.draw(canvas);
			}
		}
	}
}
