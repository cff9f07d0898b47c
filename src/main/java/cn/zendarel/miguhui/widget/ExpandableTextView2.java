/*
 * Shows text cut to a set number of lines, with controls to expand it to full length and collapse
 * it again. Two child text views hold the same text: one is capped by maxLines and the other is
 * not. setText fills both, and the next onMeasure reads the uncapped view's line count to decide
 * whether the expand button appears. Clicks then switch between the two views, with the visibility
 * changes posted to run after the current event. The child views are looked up by id on first use,
 * so the layout must already contain them.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import elmero.util.AspLog;

public class ExpandableTextView2 extends RelativeLayout implements View.OnClickListener{
    private static final String TAG = "ExpandableTextView2";

    private Context mContext;
    private TextView mShrinkText;
    private TextView mExpandText;
    private View mExpandButton;
    private View mShrinkButton;
    private boolean mInitialized = false;
    private CharSequence mText;
    /**
     * Set by setText and cleared by the first onMeasure after it, so the line count is checked
     * once for each new text.
     */
    private boolean mNeedCheckExpandable = false;
    private int mShrinkLines;
    /**
     * Line count of the full text. setText estimates it from height divided by text size, and
     * onMeasure replaces it with the measured count.
     */
    private int mExpandTextLines;
    /**
     * True while the full text and the collapse button are shown.
     */
    private boolean mIsExpandable=false;


    public ExpandableTextView2(Context context) {
        super(context);
        mContext = context;
    }

    public ExpandableTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Runs once; setText and onMeasure both call it because either may come first. It needs
     * children with ids shrink_text, expand_text, expand_button and shrink_button, and makes this
     * view the click listener for them and for itself.
     */
    private void initialize(){
        if(!mInitialized ){
            mInitialized = true;
            mShrinkText = (TextView)findViewById(R.id.shrink_text);
            mShrinkText.setOnClickListener(this);
            mExpandText = (TextView)findViewById(R.id.expand_text);
            mExpandText.setVisibility(View.GONE);
            mExpandText.setOnClickListener(this);
            mExpandButton = findViewById(R.id.expand_button);
            mExpandButton.setTag("mExpandButton");
            mExpandButton.setOnClickListener(this);
            mExpandButton.setVisibility(View.GONE);
            mShrinkButton = findViewById(R.id.shrink_button);
            mShrinkButton.setTag("mShrinkButton");
            mShrinkButton.setOnClickListener(this);
            mShrinkButton.setVisibility(View.GONE);
            setOnClickListener(this);
        }
    }



    /**
     * Resets to the collapsed state with no buttons shown. The measure pass started by
     * requestLayout decides whether the expand button appears.
     */
    public void setText(CharSequence text, int shrinkLines){
        mNeedCheckExpandable = true;
        mText = text;
        mShrinkLines = shrinkLines;
        initialize();
        mIsExpandable = false;
        mShrinkText.setVisibility(View.VISIBLE);
        mExpandText.setVisibility(View.GONE);
        mExpandButton.setVisibility(View.GONE);
        mShrinkButton.setVisibility(View.GONE);
        mShrinkText.setText(text);
        mShrinkText.setMaxLines(shrinkLines);
        mExpandText.setText(text);
        int textSize = (int)mExpandText.getTextSize();
        if(textSize <= 0){
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, mContext.getResources().getDisplayMetrics());
        }
        // Casting throws ClassCastException if the view was created with a non-Activity context.
        // The measurement is bounded by the screen width, not by this view's width.
        WindowManager wm = ((Activity)mContext).getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = measureTextViewHeight(mExpandText,text,textSize,width);
        // Example: a measured height of 120 px with a text size of 40 px gives 3 lines. Line
        // spacing and padding make this only an estimate.
        mExpandTextLines = height / textSize;
        requestLayout();
    }

    /**
     * Measures with at most the given width and no height limit, so the measured height covers the
     * whole text.
     */
    public int measureTextViewHeight(TextView textView,CharSequence text, int textSize, int widtha){
        textView.measure(MeasureSpec.makeMeasureSpec(widtha, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    public CharSequence getText(){
        return mText;
    }


    /**
     * Measures each child first so the uncapped text view has a line count, then lays out as
     * usual. After a new text, a line count above mShrinkLines shows the expand button. For
     * example, 5 lines with mShrinkLines 3 shows it, while 3 lines does not.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        initialize();
        final int size = getChildCount();
        for(int i=0; i<size; i++){
            View child = getChildAt(i);
            if(child != null){
            super.measureChild(child,widthMeasureSpec,heightMeasureSpec);
            }
        }
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        if(mNeedCheckExpandable){
            AspLog.d(TAG,"mExpandText: "+mExpandText.getHeight()+" "+mExpandText.getMeasuredHeight()+" "+mExpandText.getLineCount());
        mNeedCheckExpandable = false;
        mExpandTextLines = mExpandText.getLineCount();
        if(mExpandTextLines > mShrinkLines){
            showExpandButton();
        }
        }
    }

    /**
     * While expanded, a click on anything other than the expand button or the short text collapses
     * the view. Otherwise, any click expands it if the text has more lines than mShrinkLines. A
     * click on the short text while expanded keeps it expanded, and a short text never toggles.
     */
    @Override
    public void onClick(View v) {
        AspLog.d(TAG,"onClick: "+v.getTag());
        // 已展开时，点击展开按钮与收起文本以外的视图会收起
        if(v != mExpandButton && v != mShrinkText && mIsExpandable){
            showExpandButton();
            mIsExpandable = false;
        }else if(mExpandTextLines > mShrinkLines){
            //是否需要扩展显示mExpandTextLines > mShrinkLines
            showShrinkButton();
            mIsExpandable = true;
        }
    }

    /**
     * Posted so that visibility changes wait for a later message on the view's handler instead of
     * happening inside the current click or measure pass.
     */
    private void showShrinkButton(){
        post(new Runnable() {
            @Override
            public void run() {
                mShrinkText.setVisibility(View.GONE);
                mExpandButton.setVisibility(View.GONE); //在点击扩展按钮的时候就隐藏了mExpandButton
                mExpandText.setVisibility(View.VISIBLE);
                mShrinkButton.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Collapsed state with the expand button visible. onMeasure also calls it to reveal the button
     * once it detects long text.
     */
    private void showExpandButton(){
        post(new Runnable() {
            @Override
            public void run() {
                mShrinkText.setVisibility(View.VISIBLE);
                mExpandButton.setVisibility(View.VISIBLE);
                mExpandText.setVisibility(View.GONE);
                mShrinkButton.setVisibility(View.GONE);

            }
        });
    }
}
