/*
 * Builds a small coloured label: a single-line white TextView that ends in an ellipsis, followed
 * by a 1 dp bar placed 1 dp to its right, both mTextHeight tall. setMarkColor paints the text
 * background and the bar the same colour. Text size and height come from the MarkTextView
 * styleable attributes, with defaults of 10 dp and 15 dp.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;

public class MarkTextView extends RelativeLayout {
	
	private static int ID_TEXT = 1001;
	/**
	 * Static defaults, recomputed from the current density by each constructor before the
	 * attributes are read.
	 */
	private static int TextSize_Default;
	private static int Height_Default;
	
	private float mTextSize = 7F ;
	private int mTextHeight = 23;
	private View mViewLine;
	private TextView mMarkText;

	public MarkTextView(Context context) {
		this(context, null);
	}

	public MarkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextSize_Default = Utils.dip2px(getContext(), 10);
		Height_Default = Utils.dip2px(getContext(), 15);
		initialView(context,attrs);
	}
	
	private void initialView(Context context,AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MarkTextView);
		// Attribute 0 is read in pixels and converted back to dp by px2dip, because
		// setTextSize(float) treats its value as sp. At the default font scale, dp and sp
		// therefore match. Attribute 1 is the height in pixels.
		mTextSize = Utils.px2dip(context, a.getDimensionPixelSize(0, TextSize_Default));
		mTextHeight = a.getDimensionPixelSize(1, Height_Default);
		
		LayoutParams layoutParamsText = new LayoutParams(LayoutParams.WRAP_CONTENT, mTextHeight);
		layoutParamsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		mMarkText = new TextView(getContext());
		mMarkText.setSingleLine(true);
		mMarkText.setEllipsize(TextUtils.TruncateAt.END);
		mMarkText.setId(ID_TEXT);
		mMarkText.setGravity(Gravity.CENTER);
		// Adds 3 dp of horizontal padding and keeps the view's existing top and bottom padding.
		mMarkText.setPadding(Utils.dip2px(getContext(), 3),mMarkText.getPaddingTop(), Utils.dip2px(getContext(), 3),mMarkText.getPaddingBottom());
		mMarkText.setTextSize(mTextSize);
		mMarkText.setTextColor(Color.WHITE);
		addView(mMarkText, layoutParamsText);

		LayoutParams layoutParamsLine = new LayoutParams(Utils.dip2px(getContext(), 1),mTextHeight);
		layoutParamsLine.addRule(RelativeLayout.RIGHT_OF, ID_TEXT);
		layoutParamsLine.leftMargin = Utils.dip2px(getContext(), 1);

		mViewLine = new View(getContext());
		addView(mViewLine, layoutParamsLine);
	}

	public void setMaxTextCount(int count){
		// Caps the width in ems; longer text is cut with an ellipsis at the end.
		this.mMarkText.setMaxEms(count);
	}
	
	public void setMarkColor(int color){
		this.mMarkText.setBackgroundColor(color);
		this.mViewLine.setBackgroundColor(color);
	}
	
	public void setMarkText(String string){
		mMarkText.setText(string);
	}
	
	public void setMarkTextSize(float textSize){
		// Takes sp directly, unlike the XML attribute, which is read as a dimension and converted.
		mMarkText.setTextSize(textSize);
	}
	
}
