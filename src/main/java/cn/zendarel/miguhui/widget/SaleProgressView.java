/*
 * A TextView that paints a rounded-rectangle background, then optionally a filled progress bar
 * clipped to that shape, then a stroked outline, and finally its text on top. Integer progress
 * arrives through setMax and setProgress. setProgress also rewrites the text as "剩余N%" and
 * switches the text color at 100%. The bar appears only after showProgress(true) and after setMax
 * or setProgress has run judgeProgress with a positive max. Stroke width, corner radii and colors
 * come from the SaleView attributes at construction.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

public class SaleProgressView extends TextView {
    /**
     * This fraction is written only by setProgressInner and read by getProgress. onDraw computes
     * its own fraction from mMax and mProgress instead.
     */
    float progress = 0;
    RectF rectf;
    Path progresspath = new Path();

    Paint mpaint = new Paint();
    Paint bgpaint = new Paint();
    float strokewidth = 5f;
    public Paint progresspaint = new Paint();
    int progresscolor = Color.TRANSPARENT;
    /**
     * Used as the outline color of mpaint.
     */
    public int width_color = 5;
    // 圆角弧度
    float _roundy = 10;
    float _roundx = 10;
    float density = 3;
    int bg_color=Color.TRANSPARENT;
    int default_bgcolor=Color.TRANSPARENT;
    private String text="下载";
    public SaleProgressView(Context context) {
        super(context);
        init(context, null);
    }

    public SaleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SaleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    Path mRingPath;

    RectF rect;
    int baseline;
    Paint.FontMetricsInt fontMetrics;
    /**
     * With null attrs the field defaults stay: stroke 5, radii 10, transparent progress and
     * background. Attributes that are present but unset fall back to stroke 0.5, radii 5, blue
     * progress, and white outline and background.
     */
    void init(Context context, AttributeSet attrs) {
        if(attrs!=null){
            final TypedArray attributes = context.obtainStyledAttributes(
                    attrs, R.styleable.SaleView);
            strokewidth = attributes.getDimension(5,0.5f);
            _roundy = attributes.getDimension(8,5);
            _roundx= attributes.getDimension(7,5);
            progresscolor = attributes.getColor(1,Color.BLUE);
            width_color = attributes.getColor(0,Color.WHITE);
            bg_color = attributes.getColor(6,Color.WHITE);
            attributes.recycle();
        }
        mpaint.setColor(width_color);
        mpaint.setStyle(Paint.Style.STROKE);
        mpaint.setAntiAlias(true);
        mpaint.setStrokeWidth(strokewidth);
        bgpaint.setStyle(Paint.Style.FILL);
        bgpaint.setAntiAlias(true);
        bgpaint.setColor(bg_color);
        progresspaint.setColor(progresscolor);
        progresspaint.setStyle(Paint.Style.FILL);
        progresspaint.setAntiAlias(true);
        density = getResources().getDisplayMetrics().density;
        text=this.getText().toString();
        // Software rendering for this view means the path clipping in onDraw is done by the
        // software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (mRingPath == null) {
            mRingPath = new Path();
        }
        if (rect == null) {
            rect = new RectF(0f, 0f, 0f, 0f);
        }
        // The rectangle and ring path are rebuilt only when the cached rectangle is narrower than
        // the view width minus both strokes. That holds on the first draw, when the width is 0,
        // and when the view grows wider.
        if (!(rect.width() >= getWidth() - 2 * strokewidth)) {
            rect.left = strokewidth;
            rect.right = getWidth() - strokewidth;
            rect.top = strokewidth;
            rect.bottom = getHeight() - strokewidth;
            mRingPath.reset();
            // Insetting by the stroke width on every side keeps the outline drawn later inside the
            // view bounds.
            mRingPath.addRoundRect(rect, _roundx, _roundy, Path.Direction.CW);
            mRingPath.close();
        }
        canvas.drawPath(mRingPath, bgpaint);
        if(showprogress&&needprogress){
            canvas.save();
            float progress=0;
            // The fraction stays 0 unless 0 < mProgress <= mMax. Example: 30 of 120 gives 0.25.
            if(mMax>0&&mProgress>0&&mProgress<=mMax){
                progress=mProgress*1f/mMax;
            }
            RectF progressrect = new RectF(0, 0, 0, 0);
            progressrect.left = (int) (strokewidth);
            // The right edge is the fraction times the inner width, truncated to int. Example:
            // width 200, stroke 5, fraction 0.25 gives 0.25 * 190 = 47.5, which becomes 47, while
            // left stays at 5.
            progressrect.right = (int) (progress * (getWidth() - 2 * strokewidth));
            progressrect.top = (int) strokewidth;
            progressrect.bottom = (int) (getHeight()  - strokewidth);
            progresspath.reset();
            progresspath.addRoundRect(progressrect, _roundx, _roundy,
                    Path.Direction.CW);
            progresspath.close();
            // Clipping to the ring makes the bar's ends follow the outer rounded shape. The save
            // before and the restore after undo the clip before the outline is drawn.
            canvas.clipPath(mRingPath);
            canvas.drawPath(progresspath, progresspaint);
            canvas.clipPath(progresspath);
            canvas.restore();
        }
        // The outline is drawn after the fill so it sits above the bar. super.onDraw then paints
        // the text on top of everything.
        canvas.drawPath(mRingPath, mpaint);
        super.onDraw(canvas);
    }

    private int mMax = 100;
    private int mProgress;
    private boolean needprogress;
    /**
     * mMax starts at 100 and setMax accepts only positive values, so this becomes true as soon as
     * setMax or setProgress runs.
     */
    private void judgeProgress() {
        if (mMax <= 0) {
            needprogress=false;
        }
        else{
            needprogress=true;
        }
    }

    public void setMax(int max) {
        if(max>0){
            this.mMax = max;
            judgeProgress();
            invalidate();}
    }

    public void setProgress(int progress) {
        // Negative values are ignored and leave the state unchanged.
        if (progress>=0) {
            // 不足1%时按1%处理
            if (mMax > 0 && progress>0  && (progress * 100f / mMax)<1) {
                progress = mMax/100;
            }
            mProgress = progress;
            updateProgressChange(progress);
            judgeProgress();
            invalidate();
        }
    }
    
    private void updateProgressChange(int progress) {
        if (mMax > 0) {
            // The percentage is truncated, so 999 of 1000 shows 99.
            int per = (int) ( ( 1f * progress / mMax) * 100);
            // Progress above max gives a percentage over 100 and leaves the text untouched.
            // mProgress is still stored, and onDraw then draws no bar.
            if (per < 0 || per > 100) {
                return;
            }
            // A positive progress that truncates to 0% is shown as 1%.
            if (per == 0 && progress > 0) {
                per = 1;
                this.setText("剩余" + per + "%");
            } else {
                this.setText("剩余" + per + "%");
            }
            // The text is white at exactly 100% and dark gray otherwise.
            if(per==100){
                this.setTextColor(Color.WHITE);
            }else {
                this.setTextColor(Color.parseColor("#333333"));
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setProgressInner(float progress){
        if(progress<0||progress>1){
            return;
        }
        this.progress = progress;
        invalidate();
    }
    private boolean showprogress;
    /**
     * Returns the fraction set by setProgressInner, not the integer value given to setProgress.
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Toggles drawing of the bar and redraws only when the flag actually changes.
     */
    public void showProgress(boolean showpro) {
        if(this.showprogress!=showpro){
            this.showprogress = showpro;
            invalidate();
        }
    }
    
    /**
     * Changes the outline color without invalidate, so it appears on the next redraw.
     */
    public void setWidth_color(int color){
        this.width_color=color;
        mpaint.setColor(width_color);
    }

}
