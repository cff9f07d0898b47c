/*
 * Overlays a centered text label on an inflated tag image and tints the image to a caller-given
 * hex color. The image's pixel size is decoded once and kept in static fields shared by every
 * instance. dispatchDraw uses that size to place the text after the children are drawn.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;

public class FreeTagView extends FrameLayout{
  private TextPaint mTextPaint;
  private String content;
  /**
   * Zero means not measured yet; init fills both from the free_tag drawable the first time any
   * instance is built.
   */
  private static int height = 0, width = 0;

  public FreeTagView(Context context) {
    this(context, null);
  }

  public FreeTagView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FreeTagView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setWillNotDraw(false);
    LayoutInflater.from(context).inflate(R.layout.migu_home_tag_free_mark, this);
    init();

  }

  private void init() {
    mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    mTextPaint.setColor(Color.WHITE);
    mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_12));
    mTextPaint.setTextAlign(Paint.Align.CENTER);

    if (height == 0 && width == 0) {
      final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.free_tag);
      height = bitmap.getHeight();
      width = bitmap.getWidth();
    }

  }

  /**
   * color is given without the leading #; if it fails to parse or the cast fails, the exception is
   * swallowed and only the text changes.
   */
  public void setContent(final String content, final String color) {
    this.content = content;
    try {
      ImageView imageView = (ImageView) this.findViewById(R.id.mark_image);
      int col = Color.parseColor("#" + color);
      Utils.tintImageColor(imageView, col);
    } catch (Exception e) {
    }
    invalidate();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (!TextUtils.isEmpty(content)) {
      // The text box skips a left strip of the image: a bitmap 87 wide and 30 high gives 17..87 by
      // 0..30, so the text centres at x 52.
      Rect rect = new Rect(width * 17 / 87, 0, width, height);
      final Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
      // Centres the font's top-to-bottom box vertically: with top -14 and bottom 4, the baseline
      // is (30 + 0 - 4 + 14) / 2 = 20.
      final int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
      canvas.drawText(content, rect.centerX(), baseline, mTextPaint);
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }

}
