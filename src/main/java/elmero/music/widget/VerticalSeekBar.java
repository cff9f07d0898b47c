/*
 * Shows a seek bar standing on end and turns touch and D-pad input on it into media volume
 * changes. The view measures itself from a volume icon's intrinsic size with width and height
 * swapped, hands that swapped size to AbsSeekBar and rotates the canvas so the horizontal track is
 * drawn bottom to top. A touch maps its vertical position to progress and then to a volume passed
 * to AudioFocusLogic. D-pad keys are remapped so that up and down move the thumb along the rotated
 * track.
 */
package elmero.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

import elmero.music.R;
import elmero.music.logic.AudioFocusLogic;

  /** 
   * 
   * ClassName: VerticalSeekBar
   * @Description: 自定义垂直SeekBar
   */
public class VerticalSeekBar extends AbsSeekBar {
	
	 /** 
	  * @Fields drawable 音量图标，用于确定控件尺寸
	  */
    private Drawable drawable;
    /**
     * Becomes the measured width; intrinsicWidth below becomes the measured height and the length
     * the track is laid out along.
     */
    private int intrinsicHeight;
    private int intrinsicWidth;
    /**
     * Used to reach the application context for AudioFocusLogic when a touch changes the volume;
     * it is set by the three-argument constructor, which both other constructors reach through
     * chaining.
     */
    private Context context;

    public VerticalSeekBar(Context context) {
        // Chains through the two-argument constructor into the three-argument one, so the icon and
        // its sizes are already loaded before the lines below load them again.
        this(context, null);
        drawable = context.getResources().getDrawable(R.drawable.pluginmusic_volume_high);   
        this.intrinsicHeight = drawable.getIntrinsicHeight();   
        this.intrinsicWidth = drawable.getIntrinsicWidth();   
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
        
        this.context = context;
        drawable = context.getResources().getDrawable(R.drawable.pluginmusic_volume_high);   
        this.intrinsicHeight = drawable.getIntrinsicHeight();   
        this.intrinsicWidth = drawable.getIntrinsicWidth();   
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        
        drawable = context.getResources().getDrawable(R.drawable.pluginmusic_volume_high);   
        this.intrinsicHeight = drawable.getIntrinsicHeight();   
        this.intrinsicWidth = drawable.getIntrinsicWidth();   
    }   


    @Override
    protected void onDraw(Canvas c) {
        // Rotate the canvas 90 degrees to the left
        c.rotate(-90);
        // After the -90 degree turn, a point (x, y) lands at screen (y, intrinsicWidth - x), so
        // progress 0 sits at the bottom of the view and the track grows upward over the measured
        // height.
        c.translate(-intrinsicWidth, 0);

        super.onDraw(c);
    }

    /**
     * Ignores both measure specs and reports the icon's height as the width and its width as the
     * height, whatever the parent offers.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {

        // rotate this view 
        setMeasuredDimension(intrinsicHeight,   
                intrinsicWidth);  
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping w and h tells AbsSeekBar the bar is as wide as this view is tall, so it lays
        // out track and thumb along the length that onDraw turns upright.
        super.onSizeChanged(h, w, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // A disabled bar returns false so the touch is left to other views.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                setProgressFromTouch(event);
                break;
                
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event);
                // While dragging, the parent is asked not to intercept, so a scrolling container
                // does not take over the vertical drag.
                if (getParent() != null) 
                	getParent().requestDisallowInterceptTouchEvent(true);
                break;
                
            case MotionEvent.ACTION_UP:
                // No break here: an up event falls into the cancel case so the pressed state is
                // cleared.
                setProgressFromTouch(event);
                
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            default:
            	break;
        }
        
        // Every event is consumed while the bar is enabled, including those the switch ignores, so
        // the rest of the gesture keeps arriving here.
        return true;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled; releases return false and are not passed on to
        // AbsSeekBar.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        KeyEvent fakeEvent;
        switch (event.getKeyCode()) {
            // Up becomes right, which AbsSeekBar treats as an increase, and down becomes left, so
            // on the rotated drawing the thumb moves up and down; left and right are turned into
            // up and down in return.
            case KeyEvent.KEYCODE_DPAD_UP:
                fakeEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                fakeEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DPAD_LEFT);
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                fakeEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DPAD_UP);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                fakeEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DPAD_DOWN);
                break;

            default:
                fakeEvent = new KeyEvent(KeyEvent.ACTION_DOWN, event
                        .getKeyCode());
        }
        
        // dispatch calls this view's own key callbacks with the rebuilt event; other keys go
        // through as a plain down event carrying only the same key code.
        return fakeEvent.dispatch(this);
    }

    /**
     * 根据当前触屏位置，设置音乐音量
     * 
     * @param event
     */
    private void setProgressFromTouch(MotionEvent event) {
        int height = getHeight();
        int available = height - getPaddingBottom() - getPaddingTop();
        int y = (int) event.getY();
        float scale;
        float progress = 0;
        
        // Below the bottom padding clamps to 0 and above the top padding to 1; in between, height
        // 200, padding 10 on each side and y 100 give (200 - 10 - 100) / 180 = 0.5, so progress 50
        // of a max of 100.
        if (y > height - getPaddingBottom()) {
            scale = 0.0f;
        } else if (y < getPaddingTop()) {
            scale = 1.0f;
        } else {
            scale = (float) (height - getPaddingBottom() - y)
                    / (float) available;
        }

        progress = scale * getMax();
        setProgress((int) progress);
        // 设置音量大小
        int maxVolumn =  AudioFocusLogic.getInstance(context.getApplicationContext()).getMaxVolumn();
        // The cast binds before the multiply, so this is integer arithmetic on the truncated
        // progress: progress 50 and maxVolumn 15 give 750 / 100 = 7.
        int curVolumn = (int)progress * maxVolumn / 100;

        AudioFocusLogic.getInstance(context.getApplicationContext()).setVolumn(curVolumn);
    }
}
