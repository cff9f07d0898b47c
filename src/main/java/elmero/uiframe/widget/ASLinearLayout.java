/*
 * A LinearLayout that defers scaling to an ASViewGroupUtil, built either from an explicit screen
 * size or from XML attributes. Measurement uses the specs the helper returns instead of the
 * incoming ones, and each draw either proceeds normally or, while scaleSize returns true, is
 * dropped in favour of a fresh invalidate.
 */
package elmero.uiframe.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import elmero.uiframe.util.ASViewGroupUtil;

public class ASLinearLayout extends LinearLayout {

	private ASViewGroupUtil scaleUtil;

	public ASLinearLayout(Context context, int screenWidth, int screenHeight) {
		super(context);
		scaleUtil = new ASViewGroupUtil();
		scaleUtil.init(screenWidth,screenHeight);

	}
	
	/**
	 * The three-argument LinearLayout constructor exists only from API 11.
	 */
	@TargetApi(11)
	public ASLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScaleUtil(attrs);
	}

	public ASLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScaleUtil(attrs);
	}
	
	private void initScaleUtil(AttributeSet attrs){
		// Null on every constructor path that reaches here, so the helper is created once.
		if(scaleUtil==null){
			scaleUtil = new ASViewGroupUtil();
			scaleUtil.init(this,attrs);
		}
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
			// Edit mode bypasses the helper entirely; at runtime a true result defers drawing to
			// the next invalidated pass.
			if(scaleUtil.scaleSize(this)){
				invalidate();
			}else{
				super.draw(canvas);
			}
		}
	}
	
}
