/*
 * Download button that paints a rounded-rectangle background, an optional left-to-right progress
 * fill clipped to that shape, and an outline, then lets TextView draw its text on top.
 * setItemState maps a download state code to a label, text colour, background and outline colours,
 * and whether progress may show. The fill appears only when that flag and showProgress(true) are
 * both set, and setProgress drives its width with a value from 0 to 1. setspeedSize writes a
 * coloured HTML speed label instead. Styled attributes read at construction supply the stroke
 * width, corner radii, progress colour and outline colour.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.GameDownViewHelper;

import java.math.BigDecimal;
import elmero.download.db.DownloadField;

public class DownView extends TextView {

	int baseline;

	Path mRingPath;

	/**
	 * Rebuilt on every draw from the current progress.
	 */
	Path progresspath = new Path();

	Paint mpaint = new Paint();
	Paint bgpaint = new Paint();

	private boolean showprogress;
	/**
	 * Fraction of the inner width to fill; setProgress keeps it between 0 and 1.
	 */
	float progress = 0;
	float strokewidth = 5f;

	public Paint progresspaint = new Paint();
	int progresscolor = Color.TRANSPARENT;

	/**
	 * Initial colour of the outline paint mpaint; setItemState later recolours mpaint without
	 * updating this field.
	 */
	public int width_color = 5;

	float _roundy = 10;
	float _roundx = 10;

	private String text = "下载";

	public DownView(Context context) {
		super(context);
		init(context, null);
	}

	public DownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * Replaced by the display density in init, where it scales textpaint's size.
	 */
	float density = 3f;

	void init(Context context, AttributeSet attrs) {
		TypedArray arr = null;
		if (attrs != null) {
			arr = context.obtainStyledAttributes(attrs, R.styleable.DownView);
			// Attributes are read by their index in the DownView styleable: 5 for stroke width, 7
			// and 6 for the y and x corner radii, 1 for progress colour and 0 for outline colour.
			strokewidth = arr.getDimension(5, 0.5f);
			_roundy = arr.getDimension(7, 5f);
			_roundx = arr.getDimension(6, 5f);
			progresscolor = arr.getColor(1, Color.BLUE);
			width_color = arr.getColor(0, Color.WHITE);
			arr.recycle();
		}

		mpaint.setColor(width_color);
		mpaint.setStyle(Paint.Style.STROKE);
		mpaint.setAntiAlias(true);
		mpaint.setStrokeWidth(strokewidth);

		bgpaint.setStyle(Paint.Style.FILL);
		bgpaint.setAntiAlias(true);

		progresspaint.setColor(progresscolor);
		progresspaint.setStyle(Paint.Style.FILL);
		progresspaint.setAntiAlias(true);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;

		textpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textpaint.setStrokeWidth(1f);
		textpaint.setTextAlign(Paint.Align.CENTER);
		textpaint.setTextSize(14f * density);
		textpaint.setColor(Color.RED);
		fontMetrics = textpaint.getFontMetricsInt();

		// Keeps the XML text as the initial value returned by getStatus.
		text = getText().toString();

		// Software rendering supports the clipPath call in onDraw on every API level.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	Paint textpaint;
	RectF rectf;
	RectF rect;
	Paint.FontMetricsInt fontMetrics;

	@Override
	protected void onDraw(Canvas canvas) {

		if (mRingPath == null) {
			mRingPath = new Path();
		}

		if (rect == null) {
			rect = new RectF(0, 0, 0, 0);
		}

		// The ring path is rebuilt only when the stored rect is narrower than the inset view
		// width, which happens on the first draw or after the view gets wider. For example, width
		// 200 with stroke 2 gives a rect from 2 to 198.
		if (rect.width() < getWidth() - strokewidth * 2) {
			rect.left = strokewidth;
			rect.right = getWidth() - strokewidth;
			rect.top = strokewidth;
			rect.bottom = getHeight() - strokewidth;
			mRingPath.reset();
			mRingPath.addRoundRect(rect, _roundx, _roundy, Path.Direction.CW);
			mRingPath.close();
		}
		
		canvas.drawPath(mRingPath, bgpaint);

		// The fill runs from x = stroke to (width - 2 * stroke) * progress; for example, width
		// 200, stroke 2 and progress 0.5 end at 98. Clipping to the ring path rounds its corners,
		// and save and restore drop the clip before the outline is drawn.
		if (showprogress && needprogress) {
			canvas.save();
			progresspath.reset();
			progresspath.moveTo(strokewidth, strokewidth);
			progresspath.lineTo((getWidth() - strokewidth * 2) * progress,
					strokewidth);
			progresspath.lineTo((getWidth() - strokewidth * 2) * progress,
					getHeight() - strokewidth);
			progresspath.lineTo(strokewidth, getHeight() - strokewidth);
			progresspath.close();
			canvas.clipPath(mRingPath);
			canvas.drawPath(progresspath, progresspaint);
			canvas.restore();
		}

		// The outline is drawn after the fill so it stays on top, and super.onDraw then puts the
		// text above everything.
		canvas.drawPath(mRingPath, mpaint);

		super.onDraw(canvas);

	}

	/**
	 * Builds HTML of the form downloaded/total in white, with both sizes formatted by
	 * GameDownViewHelper; setItemState passes it through Html.fromHtml.
	 */
	public String getDownloadingText(long downloaded, Item item) {
		return new StringBuffer().append(
				"<font color=\"#ffffff\">"
						+ GameDownViewHelper.formatDataSize(downloaded)
						+ "</font>").append(
				"<font color=\"#ffffff\">"
						+ "/"
						+ GameDownViewHelper.formatDataSize(GameDownViewHelper
								.getAppSize(item)) + "</font>").toString();
	}

	/**
	 * Only action 2 shows a speed; any other action clears the text. The speed is rounded half up
	 * to one decimal, and values above 1024 are divided by 1024 and labelled M/s instead of K/s.
	 * Results of 100 or more drop the decimal. For example, 2048.3 gives 2.0 M/s, 150.26 gives 150
	 * K/s, and 85.46 gives 85.5 K/s. This changes only the displayed text, not the value returned
	 * by getStatus.
	 */
	public void setspeedSize(int action, float speed) {
		if (action != 2) {
			setText("");
			return;
		}

		float speed_rate = 0f;
		BigDecimal speed_BigDecimal = new BigDecimal(speed);
		speed_rate = speed_BigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
				.floatValue();

		StringBuffer sb = new StringBuffer().append("<font color=\"#7ad526\">");

		if (Float.compare(speed, 1024f) > 0) {
			speed_BigDecimal = new BigDecimal(speed_rate / 1024f);
			float speed_new = speed_BigDecimal.setScale(1,
					BigDecimal.ROUND_HALF_UP).floatValue();
			if (speed_new >= 100) {
				sb.append((int) speed_new);
			} else {
				sb.append(speed_new);
			}
			sb.append("</font>");
			sb.append("<font color=\"#22beff\">M/s</font>");
		} else {

			if (speed_rate >= 100) {
				sb.append((int) speed_rate);
			} else {
				sb.append(speed_rate);
			}
			sb.append("</font>");
			sb.append("<font color=\"#22beff\">K/s</font>");
		}
		setText(Html.fromHtml(sb.toString()));

	}

	/**
	 * Last background colour chosen by setItemState.
	 */
	int bg_color = Color.TRANSPARENT;
	/**
	 * Set by setItemState to true only for the downloading and paused groups of states; it gates
	 * the progress fill together with showprogress.
	 */
	private boolean needprogress;
	int default_bgcolor = Color.TRANSPARENT;

	/**
	 * For an action code with no case, the label, background and needprogress stay as they were,
	 * while the text and outline colours reset to the defaults read first.
	 */
	public void setItemState(int action, String text, long downloaded,
			Item item) {
		Resources res = getResources();
		int text_color = res.getColor(R.color.downview_text_default_color);
		int stoke_color = res.getColor(R.color.downview_stoke_default_color);

		switch (action) {
		case DownloadField.WAIT:
			this.text = res.getString(R.string.action_game_queued);
			text_color = res.getColor(R.color.downview_text_queued_color);
			bg_color = res.getColor(R.color.downview_backgroud_retry_color);
			stoke_color = res.getColor(R.color.downview_stoke_default_color);
			needprogress = false;
			break;
		case DownloadField.START:
		case DownloadField.ORDER:
			this.text = getDownloadingText(downloaded, item);
			bg_color = res.getColor(R.color.downview_backgroud_downloading_color);
			stoke_color = res.getColor(R.color.downview_stoke_default_color);
			needprogress = true;
			break;
		case DownloadField.STOP:
		case DownloadField.PAUSE:
		case DownloadField.WAIT_FOR_WIFI:
			this.text = res.getString(R.string.action_game_pause);
			text_color = res.getColor(R.color.downview_text_default_color);
			bg_color = res.getColor(R.color.downview_backgroud_downloading_color);
			stoke_color = res.getColor(R.color.downview_stoke_default_color);
			needprogress = true;
			break;
		case DownloadField.DELETED:
		case DownloadField.UNKOWN:
			// The passed text is compared with two fixed labels to pick the update look or the
			// installed look. Any other text gets the download label with the app size in
			// parentheses.
			if ("更新".equals(text)) {
				this.text = res.getString(R.string.action_game_update);
				text_color = res
						.getColor(R.color.downview_text_default_color);
				bg_color = res
						.getColor(R.color.downview_backgroud_update_color);
				stoke_color = res
						.getColor(R.color.downview_stoke_default_color);
				needprogress = false;
			} else if ("打开".equals(text)) {
				this.text = res.getString(R.string.action_game_installed);
				text_color = res
						.getColor(R.color.downview_text_default_color);
				bg_color = res
						.getColor(R.color.downview_backgroud_install_color);
				stoke_color = res
						.getColor(R.color.downview_stoke_retry_color);
				needprogress = false;
			} else {
				this.text = res.getString(R.string.action_game_default)
						+ "  ( "
						+ GameDownViewHelper.formatDataSize(GameDownViewHelper
								.getAppSize(item)) + " )";
				text_color = res
						.getColor(R.color.downview_text_default_color);
				bg_color = res
						.getColor(R.color.downview_backgroud_download_color);
				stoke_color = res
						.getColor(R.color.downview_stoke_download_color);
				needprogress = false;
			}
			break;
		case DownloadField.ORDER_FAIL:
		case DownloadField.ERROR:
			this.text = res.getString(R.string.action_game_retry);
			text_color = res.getColor(R.color.downview_text_retry_color);
			bg_color = res.getColor(R.color.downview_backgroud_retry_color);
			stoke_color = res.getColor(R.color.downview_stoke_retry_color);
			needprogress = false;
			break;
		case DownloadField.END:
			this.text = res.getString(R.string.action_game_downloaded);
			text_color = res.getColor(R.color.downview_text_default_color);
			bg_color = res.getColor(R.color.downview_backgroud_install_color);
			stoke_color = res.getColor(R.color.downview_stoke_retry_color);
			needprogress = false;
			break;
		case DownloadField.INSTALLING:
			this.text = res.getString(R.string.action_game_installing);
			text_color = res.getColor(R.color.downview_text_default_color);
			bg_color = res.getColor(R.color.downview_backgroud_installing_color);
			stoke_color = res.getColor(R.color.downview_stoke_installing_color);
			needprogress = false;
			break;
		case DownloadField.INSTALLED:
			// Same first check as above; any other text gets the installed look.
			if ("更新".equals(text)) {
				this.text = res.getString(R.string.action_game_update);
				text_color = res
						.getColor(R.color.downview_text_default_color);
				bg_color = res
						.getColor(R.color.downview_backgroud_update_color);
				stoke_color = res
						.getColor(R.color.downview_stoke_default_color);
				needprogress = false;
			} else {
				this.text = res.getString(R.string.action_game_installed);
				text_color = res
						.getColor(R.color.downview_text_default_color);
				bg_color = res
						.getColor(R.color.downview_backgroud_install_color);
				stoke_color = res
						.getColor(R.color.downview_stoke_retry_color);
				needprogress = false;
			}
			break;
		}

		// Every label goes through Html.fromHtml, so the markup from getDownloadingText is shown
		// as coloured text.
		setText(Html.fromHtml(this.text));
		setTextColor(text_color);
		mpaint.setColor(stoke_color);
		bgpaint.setColor(bg_color);

		invalidate();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Out-of-range values are ignored, and the previous progress stays.
	 */
	public void setProgress(float progress) {
		if (progress < 0 || progress > 1) {
			return;
		}
		this.progress = progress;
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * Redraws only when the flag actually changes.
	 */
	public void showProgress(boolean showprogress) {
		if (this.showprogress == showprogress) {
			return;
		}
		this.showprogress = showprogress;
		invalidate();
	}

	/**
	 * Does not invalidate, so the new colour appears on the next redraw.
	 */
	public void setWidth_color(int color) {
		this.width_color = color;
		mpaint.setColor(width_color);
	}

	/**
	 * Returns the last label set by setItemState, which may be HTML markup, or otherwise the
	 * initial XML text.
	 */
	public String getStatus() {
		return text;
	}

}
