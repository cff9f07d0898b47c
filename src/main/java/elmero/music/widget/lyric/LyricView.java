/*
 * Draws the lyric line for the playback position with a karaoke-style colour wipe, raising it
 * smoothly as its time range passes, plus neighbouring lines above and below. setLrc parses the
 * text into a Lyric and keeps its sentence list. onDraw asks PlayLogic for the position, finds the
 * matching sentence and places lines relative to centerY, which onSizeChanged derives from the
 * view height. Sizes come from screen density tiers and can be changed through setters;
 * single-line mode shows one neighbour on each side, multi-line mode fills the height with fading
 * lines.
 */
package elmero.music.widget.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.util.List;

import elmero.music.core.PlayLogic;

public class LyricView extends TextView {
	
	public static final String TAG = "LyricView";
	
	/**
	 * Index into sentences of the line last drawn; kept when the position matches no sentence.
	 */
	private int currentIndex = -1;
	private Paint normPaint, highlightPaint;
	private float centerY, y;
	/**
	 * Set by onSizeChanged; following lines whose baseline would pass it are not drawn.
	 */
	private int viewHeight = 0;
	
	//行高
	private int lineHeight=30;
	private int highlightTextSize=20;
	private int normTextSize=18;
	private List<Sentence> sentences;
	private Sentence currentSentence;
	private Lyric lyric;
	private Context context=null; 
	
	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context= context;
		DisplayMetrics dm = new DisplayMetrics();
		int dpi = this.context.getApplicationContext()
							  .getResources()
				 			  .getDisplayMetrics()
				 			  .densityDpi;
		
		// Density thresholds pick the line spacing and font sizes in pixels; a 320 dpi screen, for
		// example, gets 58 px lines, 32 px highlighted and 30 px normal text.
		if(dpi >= 480){
			lineHeight = 130;
			highlightTextSize =58;
			normTextSize =58;
		}else if(dpi >= 400){ 
			lineHeight = 84;
			highlightTextSize =48;
			normTextSize =40;		
		}else if(dpi >= 320){  
			lineHeight = 58;
			highlightTextSize =32;
			normTextSize =30;						
		}else if(dpi >= 240){  
			lineHeight = 50;
			highlightTextSize =28;
			normTextSize =26;			
		}else if(dpi >= 160){
			lineHeight = 40;
			highlightTextSize =18;
			normTextSize =16;							
		}else{
			lineHeight = 34;
			highlightTextSize =12;
			normTextSize =10;				
		}
		
		normPaint = new Paint();
		normPaint.setAntiAlias(true);
        normPaint.setTextSize(normTextSize);
        // normColor already holds its default here because field initializers run before the
        // constructor body.
        normPaint.setColor(Color.parseColor(normColor));
        normPaint.setTypeface(Typeface.SERIF);
        normPaint.setSubpixelText(true);
        
        // No colour is set on this paint; the gradient shader built in onDraw supplies it.
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextSize(highlightTextSize);
        highlightPaint.setTypeface(Typeface.SANS_SERIF);
        highlightPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
        highlightPaint.setSubpixelText(true);
        
		setFocusable(true);
	}
	
	//获取歌词
	public void setLrc(String lyric) {
		this.lyric = new Lyric(lyric);
		this.sentences = this.lyric.list;
	}
	
	//设置是否多行显示
	public static final int lrcMoreLine = 0x01;
	private int moreLineMode = 0;
    
	//设置显示模式
	public void setLineLrc(int moreLine){
		// Only lrcMoreLine turns on multi-line drawing; any other value draws one neighbour above
		// and one below.
		moreLineMode= moreLine;
	}
	
	//重写
	@Override
	public  void setLineHeight(int lineHeight){
		this.lineHeight = lineHeight;
	}
	
	//设置高亮字的颜色
	private String highlightColor = "#fa4b8e";
	public void setHighlightColor(String color){
		// Read only when onDraw builds the gradient, so a new colour shows on the next draw.
		highlightColor = color;
	}

	//设置普通字的颜色
	private String normColor = "#dcdcdc";
	public void setNormColor(String color){
		normColor = color;
		normPaint.setColor(Color.parseColor(color));
	}
	
	//设置高亮字的字体大小
	public void setHighlightTextSize(int nsize){
		highlightTextSize = nsize;
		highlightPaint.setTextSize(nsize);
	}
	
	//设置普通字的字体大小
	public void normTextViewSize(int nsize){
		normTextSize = nsize;
		normPaint.setTextSize(nsize);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setSingleLine(false);
		setMaxLines(2);
		if (lyric == null)
			return;
		
		long curPos = PlayLogic.getInstance(context).getCurPos();
		
		int tempIndex = currentIndex;
		// A position outside every range keeps the previous index rather than blanking the view.
		currentIndex = lyric.getNowSentenceIndex(curPos);
		if(currentIndex == -1) {
			currentIndex = tempIndex;
		}

		// A one-entry list is what Lyric builds for empty text or text with no timed lines, so
		// both show the placeholder; the upper bound guards an index kept from an earlier, longer
		// lyric.
		if (currentIndex == -1 || sentences.size() <= 1 || currentIndex > sentences.size() - 1) {
			String drawText = "暂无歌词";
			float textLength = normPaint.measureText(drawText);
			canvas.drawText(drawText, (getWidth() - textLength) / 2, centerY,normPaint);
			return;
		}
		currentSentence = sentences.get(currentIndex);

		
		// The line rises in proportion to elapsed time, capped at one line height; halfway through
		// a sentence with lineHeight 40 it sits 20 px above centerY.
		int increasHeight = currentSentence.getHIncrease(curPos, lineHeight);
		
		if(increasHeight > lineHeight) {
			increasHeight = lineHeight;
		}
		
		y = centerY - increasHeight;
		
		//高亮显示效果
		
		float rate = ((float)curPos - currentSentence.getFromTime()) / ((float)currentSentence.getToTime() - currentSentence.getFromTime());
		// rate is the elapsed fraction of the sentence; capping it at 0.99 keeps the second
		// gradient stop at rate + 0.01 within 1.
		if(rate > 0.99f) {
			rate = 0.99f;
		}
		
		float fullDrawLen = highlightPaint.measureText(currentSentence.getContent());
		float drawLen = fullDrawLen * rate;
		float x;
		
		// Text that fits is centred. Wider text starts 10 px from the left until the highlighted
		// part reaches mid-width, then slides so the wipe edge stays at the centre, and once less
		// than half a width remains it is right-aligned with a 10 px margin; width 400, length 800
		// and rate 0.5 give x = 200 - 400 = -200, which puts the edge at 200.
		if(fullDrawLen > getWidth()) {
			if(drawLen >= getWidth() / 2) {
				if(fullDrawLen - drawLen >= getWidth() / 2) {
					x = getWidth() / 2 - drawLen;
				} else {
					x = getWidth() - fullDrawLen - 10;
				}
			} else {
				x = 10;
			}
		} else {
			x = (getWidth() - fullDrawLen) / 2;
		}
		
		//设置高亮区域的渐变效果
		LinearGradient shader =  new LinearGradient(x, 0, x + fullDrawLen,0, 
				new int[]{Color.parseColor(highlightColor), Color.parseColor(normColor)}, 
				new float[]{rate, rate + 0.01f}, 
				Shader.TileMode.CLAMP);
		// Two stops a hundredth apart make a hard edge: with CLAMP, everything left of rate takes
		// the highlight colour and everything right of it the normal colour.
		highlightPaint.setShader(shader);
		
		canvas.drawText(currentSentence.getContent(), x, y, highlightPaint);
		
		// 显示之前部分
		/* 判断是否显示多行歌词模式 */
		if(moreLineMode == lrcMoreLine) { //多行显示
			/* 画歌词的前部分 */
			float headPart = y;
			// Alpha grows by 25 for each line further from the current one; when it would reach
			// 255 it drops back to 200, so distant lines cycle through opacities 55, 30 and 5
			// instead of vanishing.
			int alpha = 25;
			int mid = currentIndex;
			for (int i = mid - 1; i >= 0; i--) {
				headPart -= lineHeight;
				if (headPart < 0)
					break;
				// Earlier lines are drawn white at the current alpha; this colour stays on
				// normPaint afterwards, including for the placeholder text.
				normPaint.setColor(Color.argb(255 - alpha, 0xff, 0xff, 0xff));
				float lineLength = normPaint.measureText(sentences.get(i).getContent());
				float startLeng = (getWidth() - lineLength) / 2;
				canvas.drawText(sentences.get(i).getContent(), startLeng, headPart, normPaint);
				/* 越往上 越透明 */
				alpha += 25;
				if(alpha >= 255) {
					alpha=200;
				}
			}
		} else { //单行显示
			if (currentIndex - 1 >= 0) {
				float preIndexY = y - lineHeight;
				// Returning here also skips drawing the following line.
				if (preIndexY < 0)
					return;
				float lineLength = normPaint.measureText(sentences.get(currentIndex - 1).getContent());
				float startLeng = (getWidth() - lineLength) / 2;
				canvas.drawText(sentences.get(currentIndex - 1).getContent(), startLeng, preIndexY, normPaint);
			}
		}
		
		// 画歌词的后部分
		if(moreLineMode == lrcMoreLine) { //多行显示
			float nextPart = y;
			int alpha = 25;
			for (int i = currentIndex + 1; i < sentences.size(); i++) {
				nextPart += lineHeight;
				// Lines stop once their baseline passes the view height.
				if (nextPart > viewHeight) 
					break;
				normPaint.setColor(Color.argb(255 - alpha, 0xff, 0xff, 0xff));//设置未播放歌词颜色和透明
				float lineLength = normPaint.measureText(sentences.get(i).getContent());
				float startLeng = (getWidth() - lineLength) / 2;
				canvas.drawText(sentences.get(i).getContent(), startLeng,nextPart, normPaint);
				/* 越往下 越透明 */
				alpha += 25;
				if(alpha >= 255) {
					alpha = 200;
				}
			}
		} else {
			if (currentIndex + 1 < sentences.size()) {
				float nextIndexY = y + lineHeight;
				if (nextIndexY > viewHeight) 
					return;
				float lineLength = normPaint.measureText(sentences.get(currentIndex + 1).getContent());
				float startLeng = (getWidth() - lineLength) / 2;
				canvas.drawText(sentences.get(currentIndex + 1).getContent(), startLeng, nextIndexY, normPaint);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewHeight = h;
		// The current line starts one line height below the middle and rises by up to one line
		// height as it plays, so it ends on the middle.
		this.centerY = h * 0.5f + lineHeight;
	}
}
