/*
 * Shows either a lyric view, a loading text, or, for items of type 12, a scrollable description
 * whose last three visible lines fade out. refersh reads the current track from MusicStauts and
 * picks one of these. In description mode it sets the text, registers a one-shot layout listener
 * that re-splits the text, and posts setScorllViewState, which measures line counts and applies
 * the fade. onScrollChanged then turns the scroll offset into a top line and reapplies the fade.
 * The line counts, fontHeight and scrollY are shared fields written by the posted measurement and
 * the scroll callback. findView must run before refersh can do anything, because refersh checks
 * that the root view exists.
 */
package cn.zendarel.miguhui.musicmain;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MyScorllView;

import elmero.music.bean.MusicBean;
import elmero.music.fragment.BaseFragment;
import elmero.music.param.MusicStauts;
import elmero.music.widget.lyric.LyricView;
import elmero.util.CompareUtil;
import elmero.util.UIUtil;

/**
 * 歌词主页面
 */
@SuppressLint("NewApi")
public class LyricFragment extends BaseFragment implements MyScorllView.ScrollViewListener{

	/**
	 * Root view; it stays null until onCreateView, and refersh does nothing while it is null.
	 */
	private View view;
	private LyricView lyricView;
	private TextView loadingTv;
	private View read_book_des_view;
	private TextView read_book_des_tv,des_title;
	private MyScorllView scroll_text;
	/**
	 * Set only inside the runnable posted by setScorllViewState, after the description has been
	 * laid out; until then it is 0.
	 */
	int desLineCount = 0;
	int lineCount = 0;
	/**
	 * Number of description lines that fit in the 270dp area, as computed by MusicUtil.
	 */
	int visibleLineCount = 0;
	/**
	 * Height of one line plus 5dp of spacing; it divides scrollY to turn pixels into lines.
	 */
	float fontHeight=0;
	/**
	 * Last vertical offset reported by the scroll view.
	 */
	int scrollY=0;
	
	@Override
	protected View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.main_music_lyric_content, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the view is not attached here; findView also runs the
		// first refresh.
		view = inflateView(inflater);
		findView();
		return view;
	}
	
	public static LyricFragment newInstance(){
		return new LyricFragment();
	}

	@Override
	protected void findView() {
		lyricView = (LyricView) view.findViewById(R.id.lyric_lrc);
		loadingTv = (TextView) view.findViewById(R.id.loading_tv);
		lyricView.setLineLrc(1);
		lyricView.setHighlightColor("#fa4b84");
		read_book_des_view = view
				.findViewById(R.id.read_book_des_view);
		read_book_des_tv = (TextView) read_book_des_view
				.findViewById(R.id.musicplaylist_des_tv);
		des_title = (TextView) read_book_des_view
				.findViewById(R.id.musicplaylist_des_title);
		scroll_text = (MyScorllView) view.findViewById(R.id.scroll_text);
		scroll_text.setScrollViewListener(this);
		// Sizes are set before refersh so the first lyrics are drawn at the density-based size.
		initLyricView();
		refersh();
	}
	
	/**
	 * Picks line height and text sizes from the density bucket, checking from the highest
	 * threshold down; for example, densityDpi 420 fails the 480 check and gets 70 and 35.
	 */
	private void initLyricView() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
        int densityDPI = dm.densityDpi;
        if(densityDPI >= 480) {
            lyricView.setLineHeight(86);
            lyricView.setHighlightTextSize(48);
            lyricView.normTextViewSize(48);
        } else if(densityDPI >= 400) {
            lyricView.setLineHeight(70);
            lyricView.setHighlightTextSize(35);
            lyricView.normTextViewSize(35);
        } else if(densityDPI >= 320) {
            lyricView.setLineHeight(58);
            lyricView.setHighlightTextSize(30);
            lyricView.normTextViewSize(30);
        } else if(densityDPI >= 240) {
            lyricView.setLineHeight(50);
            lyricView.setHighlightTextSize(26);
            lyricView.normTextViewSize(26);
        } else if(densityDPI >= 160) {
            lyricView.setLineHeight(40);
            lyricView.setHighlightTextSize(18);
            lyricView.normTextViewSize(18);
        }else{
            lyricView.setLineHeight(34);
            lyricView.setHighlightTextSize(12);
            lyricView.normTextViewSize(12);
        }
	 
	}

	/**
	 * Can be called again at any time; with no current track it leaves the views as they are.
	 */
	public void refersh() {
		if (view != null) {
			MusicBean curMusic = MusicStauts.getInstance(getActivity().getApplicationContext())
					.getCurMusic();
			if (curMusic != null) {
				// Type 12 shows the description instead of lyrics.
				if (curMusic.type==12) {
					lyricView.setVisibility(View.GONE);
					loadingTv.setVisibility(View.GONE);
					read_book_des_view.setVisibility(View.VISIBLE);
					des_title.setText("简介 ："); 
					String readBookDec = MusicUtil
							.getReadBookDec(getContext(),
									curMusic.getId());
					if (TextUtils.isEmpty(readBookDec)) {
						readBookDec = "" + getActivity().getString(R.string.read_book_no_des_tv);
					}
					// When the text is unchanged, this step is skipped, so a repeated refresh does
					// not register another layout listener or reset the fade.
					if(!CompareUtil.compareString(readBookDec, read_book_des_tv.getText().toString())){
						// Newlines are stripped, so line breaks come only from layout and the
						// autoSplitText pass.
						read_book_des_tv.setText(readBookDec.replaceAll("\n", ""));  
						read_book_des_tv.getViewTreeObserver().addOnGlobalLayoutListener(
								new OnTvGlobalLayoutListener());
						setScorllViewState();
					}
				} else if (TextUtils.isEmpty(curMusic.getLrc()) && !TextUtils.isEmpty(curMusic.getUrl())) {
					lyricView.setVisibility(View.VISIBLE);
					read_book_des_view.setVisibility(View.GONE);
					loadingTv.setVisibility(View.GONE);
					lyricView.setLrc(curMusic.getLrc());
				} else if ((!TextUtils.isEmpty(curMusic.getLrc()) && !TextUtils.isEmpty(curMusic
								.getUrl()))) {
					lyricView.setVisibility(View.VISIBLE);
					read_book_des_view.setVisibility(View.GONE);
					loadingTv.setVisibility(View.GONE);
					lyricView.setLrc(curMusic.getLrc());
				} else {
					lyricView.setVisibility(View.GONE);
					read_book_des_view.setVisibility(View.GONE);
					loadingTv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Measurement is posted to run after layout, because getLineCount is only meaningful once the
	 * TextView has been laid out.
	 */
	public void setScorllViewState() {
		if (read_book_des_view.getVisibility() != View.GONE) {
			read_book_des_tv.post(new Runnable() {
				@Override
				public void run() {
					try {
						desLineCount = read_book_des_tv.getLineCount();
						float textSize = read_book_des_tv.getTextSize();
						float spacingmult = UIUtil
								.dip2px(getActivity(), 5);
						int allHeight = UIUtil.dip2px(
								getActivity(), 270);
						fontHeight = MusicUtil.getFontHeight(textSize)
								+ spacingmult;
						visibleLineCount = MusicUtil
								.getHeightLineCount(textSize, spacingmult,
										allHeight);
						scroll_text.setVisibleLineCount(visibleLineCount);
						strMateHighlight(read_book_des_tv,
								getScrollLine());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void strMateHighlight(View view,int startLine) {
		// Nothing happens before layout (width 0) or when the text does not exceed the visible
		// lines by at least one.
		if (view == null || !(view instanceof TextView)||view.getWidth()==0||desLineCount<visibleLineCount+1) {
			return;
		}
		TextView tv = (TextView) view;
		String text = tv.getText().toString().trim();
		if(desLineCount>=visibleLineCount){
		int[][] startAndEndPosition = getStartAndEndPosition(startLine);
		SpannableStringBuilder sbs = new SpannableStringBuilder(text);
		for (int i = 0; i < startAndEndPosition.length; i++) {
			String colorStr = "";
			// The three rows get the same light grey with falling alpha, so the last visible lines
			// fade toward the bottom.
			if (i == 0) {
				colorStr = "#A6dcdcdc";
			} else if (i == 1) {
				colorStr = "#66dcdcdc";
			} else if (i == 2) {
				colorStr = "#40dcdcdc";
			}
			// Offsets past the trimmed text's length are clamped to its last index, because the
			// layout offsets come from the untrimmed text.
			if (startAndEndPosition[i][1] > text.length()) {
				startAndEndPosition[i][1] = text.length() - 1;
			}
			if(startAndEndPosition[i][0] > text.length()){
				startAndEndPosition[i][0] = text.length()-1;
			}
			ForegroundColorSpan span = new ForegroundColorSpan(
					Color.parseColor(colorStr));
			sbs.setSpan(span, startAndEndPosition[i][0],
					startAndEndPosition[i][1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
			((TextView) view).setText(sbs);
		}
	}

	/**
	 * 最后三行文字的显示起始显示和结束显示
	 */
		private int[][] getStartAndEndPosition(int changeLine) {
			int positions[][] = new int[3][2];
			int bottomLine = visibleLineCount+changeLine;
			if(bottomLine>desLineCount){
				bottomLine = desLineCount;
			}
			positions[0][0] = read_book_des_tv.getLayout().getLineStart(
					bottomLine - 3);
			positions[0][1] = read_book_des_tv.getLayout().getLineEnd(
					bottomLine - 3);

			positions[1][0] = read_book_des_tv.getLayout().getLineStart(
					bottomLine - 2);
			positions[1][1] = read_book_des_tv.getLayout().getLineEnd(
					bottomLine - 2);

			positions[2][0] = read_book_des_tv.getLayout().getLineStart(
					bottomLine - 1);
			positions[2][1] = read_book_des_tv.getLayout().getLineEnd(
					bottomLine - 1);
			return positions;
		}
	
	private int getScrollLine(){
		int line = 0;
		if(desLineCount>=visibleLineCount&&scrollY!=0){
			line = (int) Math.ceil(scrollY/fontHeight);
		}
		return line;
		
	}
	
	/*布局完成后对简介文字重新分行*/
	private class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
        	 // The listener is removed first, so the split runs once per new text even though
        	 // setText triggers another layout.
        	 read_book_des_tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
 			String des = Utils.autoSplitText(read_book_des_tv);
 			// The split result replaces the text only when it is non-empty.
 			if (!TextUtils.isEmpty(des)) {
 				read_book_des_tv.setText(des);
 			}
        }
    }

	
	/**
	 * Empty; all setup happens in findView and refersh.
	 */
	@Override
	protected void bindData() {
				
	}

	@Override
	protected void addEvent() {
		
	}
	

	@Override
	public Handler getUiHandler() {
		return null;
	}

	/**
	 * Line the fade was last applied for, so the spans are rebuilt only when the scrolled line
	 * changes, not on every pixel.
	 */
	int changLine = 0;
	@Override
	public void onScrollChanged(MyScorllView scrollView, int x, int y,
			int oldx, int oldy) {
	   if(desLineCount>=visibleLineCount){
		   scrollY = y;
		   // The same conversion as getScrollLine, but it runs without the scrollY != 0 check.
		   int line = (int) Math.ceil(scrollY/fontHeight);
		   if (Math.abs(line-changLine)>=1) {
			    changLine = line;
			    strMateHighlight(read_book_des_tv, changLine);
			}
	   }
	}
}
