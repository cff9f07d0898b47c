/*
 * Shows the current track's name, singer and lyrics, and keeps the lyric view redrawing while the
 * fragment is visible. refreshLyric copies the track from MusicStauts into the views and starts
 * refreshRunnable, which invalidates the lyric view and re-posts itself on handler. onResume
 * registers uiHandler with UILogic and refreshes. onStop removes the pending redraws, and
 * onDestroyView clears rootView so later messages change nothing.
 */
package elmero.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elmero.music.R;
import elmero.music.bean.MusicBean;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.music.util.LogUtil;
import elmero.music.widget.lyric.LyricView;

public class LyricFragment extends BaseFragment {
	public static final int Refresh_Lrc = 1000;
	private final String logTag = LyricFragment.class.getName();
	 private LyricView lyricView;
	private View rootView;
	private TextView nameView, singerView;
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler();
	// redraws the lyric view every 300 ms
	private Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			// postInvalidate may be called from any thread and only schedules a redraw.
			lyricView.postInvalidate();
			handler.postDelayed(this, 300);
		}
	};
	public static LyricFragment newInstance() {
		return new LyricFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.i(logTag, "onCreateView====");
		rootView = this.inflateView(inflater);
		findView();
		bindData();
		addEvent();
		return rootView;
	}

	@Override
	protected View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.pluginmusic_lyric_content, null);
	}

	@Override
	protected void findView() {
		 lyricView= (LyricView)rootView.findViewById(R.id.lyric_lrc);
		nameView = (TextView) rootView.findViewById(R.id.lyric_name);
		singerView = (TextView) rootView.findViewById(R.id.lyric_singer);
	}
	@Override
	protected void bindData() {
		
		refreshLyric();
	}

	@Override
	protected void addEvent() {
	}

	@Override
	public Handler getUiHandler() {
		return uiHandler;
	}
	
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message, whatever its what value, re-reads the current track.
            refreshLyric();
        }
    };

	/****************************************************************************
	 * Set Data
	 * 
	 ****************************************************************************/

	   final void refreshLyric() {
	        LogUtil.i(logTag, "refersh---View=="+rootView);
	        // rootView is null before onCreateView and after onDestroyView, so refreshes at those
	        // times are skipped.
	        if (rootView != null) {
	            MusicBean m = MusicStauts.getInstance(getActivity().getApplicationContext()).getCurMusic();
	           
	            // With no current track, the views keep their previous text and no redraw loop is
	            // started.
	            if (m != null) {
	                nameView.setText(m.getName());
	                singerView.setText(m.getSinger() == null ? "未知" : m.getSinger());
	                lyricView.setLrc(m.getLrc());
	                handler.post(refreshRunnable);
	            }
	           
	           
	        }

	   }

	
	@Override
	public void onResume() {
		super.onResume();
		// Registering on each resume hands UILogic this instance's handler, and the refresh starts
		// the redraw loop again after onStop ended it.
		UILogic.getInstance().setLyricHandler(uiHandler);
		refreshLyric();
	}

	@Override
	public void onStop() {
		super.onStop();
		// removeCallbacks drops every pending post of refreshRunnable, which ends the loop until
		// the next refreshLyric.
		handler.removeCallbacks(refreshRunnable);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		LogUtil.i(logTag, "onDestroyView====");
	}
}
