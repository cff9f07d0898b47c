/*
 * Lets the user pick colours on a scaled colour image. A text controller and a background
 * controller are dragged over the image, which is inset 24 px from the top, left and right, and
 * the pixel under the selected controller becomes paint's colour. A horizontal bar below runs from
 * white through that colour to black, and a bottom controller on it picks a second colour from
 * that gradient. onMeasure fixes the size and content width, getScaledBitmap then derives
 * contentHeight, and onDraw and onTouchEvent read them. Each finger lift reports a ColorRect to
 * the listener, and decoded bitmaps are recycled on detach and decoded again on attach.
 */
package cn.zendarel.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.zendarel.reader.R;
import cn.zendarel.reader.util.ReaderUtil;

public class RectColorPickerView extends View {

    /**
     * Result handed to the listener on each finger lift. point is the selected top controller's
     * own PointF, assigned by reference, so later drags move it. x is the bottom controller's view
     * x, leftColor the colour sampled from the image and rightColor the bar colour at x.
     */
    public class ColorRect {
        public PointF point;
        public float x;
        public int leftColor;
        public int rightColor;
        public boolean isTextControllerSelected;
    }

    public interface OnColorChangedListener {
        void onColorChanged(ColorRect rect);
    }

    private Context context;

    /**
     * Set on each down or move when the touch lies strictly inside the image area; cleared again
     * when the touch overlaps the other top controller.
     */
    private boolean bgTouched = false;

    /**
     * Set on each down or move when the touch lies inside the gradient bar's band, from height -
     * bgHeight to the bottom edge.
     */
    private boolean barTouched = false;

    private Paint paint;

    private Bitmap textPressedBitmap;

    private Bitmap textUnselectedBitmap;

    private Bitmap textSelectedBitmap;

    private float textHalfWidth;

    private float textWidth;

    private boolean textControllerPressed = false;

    /**
     * Chooses which controller pair touch moves and which one is reported: true for text, false
     * for background.
     */
    private boolean textControllerSelected;

    /**
     * Centre of the top text controller in view coordinates; it starts at (24, 24), the image's
     * top-left corner.
     */
    private PointF textPoint;

    private Bitmap bgPressedBitmap;

    private Bitmap bgUnselectedBitmap;

    private Bitmap bgSelectedBitmap;

    /**
     * Half the background controller bitmap's width; that bitmap's height also serves as the
     * controller's side in hit tests and clamping.
     */
    private float bgHalfWidth;

    private float bgHeight;

    private boolean bgControllerPressed = false;

    private PointF bgPoint;

    private PointF bottomTextPoint;

    private PointF bottomBgPoint;

    private boolean bottomControllerDragging = false;

    private OnColorChangedListener colorChangedListener;

    /**
     * Set by onMeasure; every other size in this view is derived from width and height.
     */
    private int height;

    private int width;

    private Paint bitmapPaint;

    /**
     * Image width, which is width minus the two 24 px side margins; getScaledBitmap then reads it
     * back from the scaled bitmap.
     */
    private int contentWidth;

    private Bitmap colorSelectBitmap;

    /**
     * colorSelectBitmap scaled to the image area; null means it is rebuilt on next use.
     */
    private Bitmap scaledBitmap;

    /**
     * Stays zero until getScaledBitmap first runs.
     */
    private int contentHeight;

    private int[] gradientColors;

    public RectColorPickerView(Context context) {
        this(context, null);
    }

    public RectColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        requestFocus();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        // Index 1, the middle stop, stays 0 until onDraw copies paint's colour into it.
        gradientColors = new int[3];
        gradientColors[0] = 0xffffffff;
        gradientColors[2] = 0xff000000;

        bitmapPaint = new Paint();

        textPressedBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.reader_text_setting_pressed);
        textUnselectedBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.reader_text_setting_unselected);
        textSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.reader_text_setting_selected);
        // getWidth() / 2 is integer division before widening, so a 25 px bitmap gives 12, not
        // 12.5.
        textHalfWidth = textPressedBitmap.getWidth() / 2;
        textWidth = textPressedBitmap.getWidth();
        textPoint = new PointF(24, 24);

        bgPressedBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.reader_bg_setting_pressed);
        bgUnselectedBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.reader_bg_setting_unselected);
        bgSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.reader_bg_setting_selected);

        bottomTextPoint = new PointF(Float.NaN, 24);
        bottomBgPoint = new PointF(Float.NaN, 24);
        bgHeight = bgPressedBitmap.getHeight();
        bgHalfWidth = bgPressedBitmap.getWidth() / 2;
        bgPoint = new PointF(96, 96);
        colorSelectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.reader_custom_view_select_color);
    }

    public void setOnColorChangedListenner(OnColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }

    /**
     * Sets the centre directly, without clamping or invalidate; the new position shows on the next
     * draw.
     */
    public void setTopBgControllerPosition(float x, float y) {
        bgPoint.x = x;
        bgPoint.y = y;
    }

    public void setTopTextControllerPosition(float x, float y) {
        textPoint.x = x;
        textPoint.y = y;
    }

    /**
     * Takes an x in view coordinates; a value set before the first measure stops onMeasure from
     * centring the controller.
     */
    public void setBottomBgControllerX(float x) {
        bottomBgPoint.x = x;
    }

    public void setBottomTextControllerX(float x) {
        bottomTextPoint.x = x;
    }

    /**
     * Becomes the bar's middle gradient stop on the next draw, but onMeasure and any drag on the
     * image overwrite it with the sampled pixel.
     */
    public void setLeftColor(int color) {
        paint.setColor(color);
    }

    /**
     * Does not redraw; it also changes which controller the next touch moves.
     */
    public void setTextControllerSelect(boolean value) {
        textControllerSelected = value;
    }

    protected void onDraw(Canvas canvas) {

        // Java evaluates arguments left to right, so getScaledBitmap runs before the Rect is built
        // and contentHeight is already set on the first draw.
        canvas.drawBitmap(getScaledBitmap(), null, new Rect(24, 24, contentWidth + 24, contentHeight + 24), bitmapPaint);
        gradientColors[1] = paint.getColor();

        // Start and end share one y, so the gradient is horizontal across the image width. With
        // null positions the three stops fall at 0, ½ and 1, which getGradientColor mirrors.
        LinearGradient gradient = new LinearGradient(24, height - bgHeight, 24 + contentWidth, height - bgHeight,
                gradientColors, null, Shader.TileMode.MIRROR);
        paint.setShader(gradient);
        // The bar sits 24 px below the image. For example, height 350 and a 40 px bitmap give an
        // image 262 tall, so the bar spans y 310 to 350, flush with the bottom edge.
        canvas.drawRect(new Rect(24, contentHeight + 24 * 2, contentWidth + 24, (int) (contentHeight + 24 * 2 + bgHeight)), paint);

        // The pressed state wins. Otherwise the selected controller gets its selected bitmap and
        // the other gets its unselected one.
        if (textControllerPressed)
            canvas.drawBitmap(textPressedBitmap, textPoint.x - textHalfWidth, textPoint.y - textHalfWidth, bitmapPaint);
        else if (!textControllerSelected)
            canvas.drawBitmap(textUnselectedBitmap, textPoint.x - textHalfWidth, textPoint.y - textHalfWidth,
                    bitmapPaint);
        else
            canvas.drawBitmap(textSelectedBitmap, textPoint.x - textHalfWidth, textPoint.y - textHalfWidth, bitmapPaint);

        if (bgControllerPressed)
            canvas.drawBitmap(bgPressedBitmap, bgPoint.x - bgHalfWidth, bgPoint.y - bgHalfWidth, bitmapPaint);
        else if (textControllerSelected)
            canvas.drawBitmap(bgUnselectedBitmap, bgPoint.x - bgHalfWidth, bgPoint.y - bgHalfWidth, bitmapPaint);
        else
            canvas.drawBitmap(bgSelectedBitmap, bgPoint.x - bgHalfWidth, bgPoint.y - bgHalfWidth, bitmapPaint);

        // Only the bottom controller of the selected pair is drawn, with its bitmap's bottom edge
        // on the view's bottom edge.
        if (bottomControllerDragging) {
            if (!textControllerSelected) {
                canvas.drawBitmap(bgPressedBitmap, bottomBgPoint.x - bgHalfWidth, height - bgHeight, bitmapPaint);
            } else {
                canvas.drawBitmap(textPressedBitmap, bottomTextPoint.x - textHalfWidth, height - textWidth,
                        bitmapPaint);
            }
        } else {
            if (!textControllerSelected) {
                canvas.drawBitmap(bgUnselectedBitmap, bottomBgPoint.x - bgHalfWidth, height - bgHeight, bitmapPaint);
            } else {
                canvas.drawBitmap(textUnselectedBitmap, bottomTextPoint.x - textHalfWidth, height - textWidth,
                        bitmapPaint);
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else {
            // Any mode other than EXACTLY, AT_MOST included, falls back to 480 × 350 and ignores
            // the given size.
            width = 480;
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
        } else {
            height = 350;
        }

        contentWidth = width - 48;
        // A bottom controller whose x is still unset, by setBottomBgControllerX,
        // setBottomTextControllerX or an earlier pass, is centred; a set x is kept.
        if (Float.isNaN(bottomTextPoint.x))
            bottomTextPoint.x = 24 + contentWidth / 2;
        bottomTextPoint.y = 24;
        if (Float.isNaN(bottomBgPoint.x))
            bottomBgPoint.x = 24 + contentWidth / 2;
        bottomBgPoint.y = 24;
        // A size change discards the scaled image, so the getPixelColor calls below rebuild it at
        // the new size.
        if (scaledBitmap != null && (scaledBitmap.getWidth() != contentWidth
                || scaledBitmap.getHeight() != (int) (height - 24 * 2 - bgHeight)))
            scaledBitmap = null;
        // Re-samples the selected controller's colour, since a resize changes which pixel lies
        // under it.
        if (!textControllerSelected)
            paint.setColor(getPixelColor(bgPoint.x - 24, bgPoint.y - 24));
        else
            paint.setColor(getPixelColor(textPoint.x - 24, textPoint.y - 24));

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean flag = false;

        float curX = event.getX();
        float curY = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:

            // The bounds are strict, so a touch exactly on an edge or in a margin counts as
            // neither area.
            bgTouched = 24 < curX && curX < 24 + contentWidth && 24 < curY && curY < contentHeight + 24;
            barTouched = curX > 24 && curX < 24 + contentWidth && curY > height - bgHeight && curY < height;

            // On a down, a tap on the unselected top controller's square switches the selection to
            // it. The text square has side textWidth and the background square side bgHeight.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!textControllerSelected) {
                    if (curX > textPoint.x - textHalfWidth && curX < textPoint.x - textHalfWidth + textWidth
                            && curY > textPoint.y - textHalfWidth && curY < textPoint.y - textHalfWidth + textWidth) {
                        textControllerSelected = true;
                    }
                } else {
                    if (curX > bgPoint.x - bgHalfWidth && curX < bgPoint.x - bgHalfWidth + bgHeight
                            && curY > bgPoint.y - bgHalfWidth && curY < bgPoint.y - bgHalfWidth + bgHeight) {
                        textControllerSelected = false;
                    }
                }
            }

            // ReaderUtil.checkAttach compares a controller-sized rectangle anchored at the touch
            // with the other top controller's rectangle. When it reports true, the image touch is
            // dropped and the selected controller stays where it is.
            flag = textControllerSelected ? ReaderUtil.checkAttach(new RectF(curX, curY, curX + textWidth, curY + textWidth), new RectF(bgPoint.x, bgPoint.y,
                    bgPoint.x + bgHeight, bgPoint.y + bgHeight)) : ReaderUtil.checkAttach(new RectF(curX, curY, curX + bgHeight,
                            curY + bgHeight), new RectF(textPoint.x, textPoint.y, textPoint.x + textWidth, textPoint.y
                            + textWidth));
            if (flag)
                bgTouched = false;
            // Only the selected controller moves. Its pressed flag picks the pressed bitmap in
            // onDraw, and its sampled pixel becomes the new left colour.
            if (bgTouched) {
                if (!textControllerSelected) {
                    bgControllerPressed = true;
                    clampTopPoint(curX, curY, bgPoint);
                    paint.setColor(getPixelColor(bgPoint.x - 24, bgPoint.y - 24));
                } else {
                    textControllerPressed = true;
                    clampTopPoint(curX, curY, textPoint);
                    paint.setColor(getPixelColor(textPoint.x - 24, textPoint.y - 24));
                }
            } else if (barTouched) {
                // Dragging on the bar moves the bottom controller of the selected pair and marks
                // it for the pressed bitmap.
                bottomControllerDragging = true;
                if (!textControllerSelected) {
                    clampBottomPoint(curX, curY, bottomBgPoint);
                } else {
                    clampBottomPoint(curX, curY, bottomTextPoint);
                }
            }
            invalidate();
            break;
        // The listener is called on every lift, even when nothing moved.
        case MotionEvent.ACTION_UP:

            if (bgTouched) {
                bgTouched = false;
            } else {
                if (barTouched) {
                    barTouched = false;
                }
            }

            if (!textControllerSelected)
                bgControllerPressed = false;
            else
                textControllerPressed = false;
            bottomControllerDragging = false;
            invalidate();

            ColorRect rect = new ColorRect();
            if (textControllerSelected) {
                rect.isTextControllerSelected = true;
                rect.x = bottomTextPoint.x;
                rect.leftColor = paint.getColor();
                // Subtracting the 24 px margin makes the gradient read from offset 0 at the bar's
                // left end.
                rect.rightColor = getGradientColor(bottomTextPoint.x - 24);
                rect.point = textPoint;
            } else {
                rect.isTextControllerSelected = false;
                rect.x = bottomBgPoint.x;
                rect.leftColor = paint.getColor();
                rect.rightColor = getGradientColor(bottomBgPoint.x - 24);
                rect.point = bgPoint;
            }
            if (colorChangedListener != null)
                colorChangedListener.onColorChanged(rect);
            break;
        }
        // Consuming every event, the down included, is what keeps move and up events coming to
        // this view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the decoded bitmaps. scaledBitmap is reset to null so it is scaled again later.
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        scaledBitmap = null;

        // colorSelectBitmap is kept, so the image can be scaled again after the view is
        // reattached.
        if (textPressedBitmap != null && !textPressedBitmap.isRecycled()) {
            textPressedBitmap.recycle();
        }

        if (textUnselectedBitmap != null && !textUnselectedBitmap.isRecycled()) {
            textUnselectedBitmap.recycle();
        }

        if (textSelectedBitmap != null && !textSelectedBitmap.isRecycled()) {
            textSelectedBitmap.recycle();
        }

        if (bgPressedBitmap != null && !bgPressedBitmap.isRecycled()) {
            bgPressedBitmap.recycle();
        }

        if (bgUnselectedBitmap != null && !bgUnselectedBitmap.isRecycled()) {
            bgUnselectedBitmap.recycle();
        }

        if (bgSelectedBitmap != null && !bgSelectedBitmap.isRecycled()) {
            bgSelectedBitmap.recycle();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decodes again only the bitmaps recycled on detach; bitmaps still live are reused.
        textPressedBitmap = reload(textPressedBitmap, R.drawable.reader_text_setting_pressed);
        textUnselectedBitmap = reload(textUnselectedBitmap, R.drawable.reader_text_setting_unselected);
        textSelectedBitmap = reload(textSelectedBitmap, R.drawable.reader_text_setting_selected);
        bgPressedBitmap = reload(bgPressedBitmap, R.drawable.reader_bg_setting_pressed);
        bgUnselectedBitmap = reload(bgUnselectedBitmap, R.drawable.reader_bg_setting_unselected);
        bgSelectedBitmap = reload(bgSelectedBitmap, R.drawable.reader_bg_setting_selected);
    }

    private Bitmap reload(Bitmap bitmap, int resId) {
        if (bitmap == null || bitmap.isRecycled())
            return BitmapFactory.decodeResource(getResources(), resId);
        return bitmap;
    }

    private Bitmap getScaledBitmap() {
        // Needs onMeasure to have run first. It scales to contentWidth × (height − 48 − bgHeight)
        // without filtering, then reads contentWidth and contentHeight back from the result.
        if (scaledBitmap == null) {
            Paint paint = new Paint();
            paint.setStrokeWidth(1f);
            scaledBitmap = Bitmap.createScaledBitmap(colorSelectBitmap, contentWidth, (int) (height - 24 * 2 - bgHeight),
                    false);
            contentWidth = scaledBitmap.getWidth();
            contentHeight = scaledBitmap.getHeight();
        }
        return scaledBitmap;
    }

    /**
     * Keeps a top controller within the image: x in [24, 24 + contentWidth] and y in [24, height −
     * 24 − bgHeight]. With height 350 and bgHeight 40, y stops at 286.
     */
    private void clampTopPoint(float curX, float curY, PointF point) {
        if (curX < 24)
            point.x = 24;
        else if (curX > 24 + contentWidth)
            point.x = 24 + contentWidth;
        else
            point.x = curX;

        if (curY < 24)
            point.y = 24;
        else if (curY > height - 24 - bgHeight)
            point.y = height - 24 - bgHeight;
        else
            point.y = curY;
    }

    /**
     * Keeps a bottom controller's x on the bar and its y inside the bar's band, from height −
     * bgHeight to height.
     */
    private void clampBottomPoint(float curX, float curY, PointF point) {
        if (curX < 24)
            point.x = 24;
        else if (curX > 24 + contentWidth)
            point.x = 24 + contentWidth;
        else
            point.x = curX;

        if (curY < height - bgHeight)
            point.y = height - bgHeight;
        else if (curY > height)
            point.y = height;
        else
            point.y = curY;
    }

    /**
     * Takes coordinates relative to the image origin and truncates them. The clamp maps the far
     * edge a controller can reach, such as x = contentWidth, to the last pixel column or row.
     */
    private int getPixelColor(float x, float y) {
        Bitmap bitmap = getScaledBitmap();
        int newX = (int) x;
        int newY = (int) y;
        if (newX >= bitmap.getWidth())
            newX = bitmap.getWidth() - 1;
        if (newY >= bitmap.getHeight())
            newY = bitmap.getHeight() - 1;
        return bitmap.getPixel(newX, newY);
    }

    /**
     * Works out the bar's gradient at offset x as a piecewise linear blend: the left half runs
     * from white to the middle stop and the right half from the middle stop to black. With
     * contentWidth 432, unit is 216, so x 108 gives p 0.5 between white and the middle colour, and
     * x 324 gives p 0.5 between it and black.
     */
    private int getGradientColor(float x) {
        int startColor;
        int endColor;
        float unit = contentWidth / 2;
        float p;
        if (x < unit) {
            startColor = gradientColors[0];
            endColor = gradientColors[1];
            p = x / unit;
        } else {
            startColor = gradientColors[1];
            endColor = gradientColors[2];
            p = (x - unit) / unit;
        }

        int a = interpolate(Color.alpha(startColor), Color.alpha(endColor), p);
        int r = interpolate(Color.red(startColor), Color.red(endColor), p);
        int g = interpolate(Color.green(startColor), Color.green(endColor), p);
        int b = interpolate(Color.blue(startColor), Color.blue(endColor), p);

        return Color.argb(a, r, g, b);
    }

    /**
     * Rounds rather than truncates. For example, start 255, end 0 and p 0.5 give 255 +
     * round(−127.5) = 255 − 127 = 128.
     */
    private static int interpolate(int start, int end, final float p) {
        return start + Math.round(p * (end - start));
    }

}
