/*
 * Implements a compact music control bar that mirrors the shared player state and sends button,
 * swipe and seek input to PlayLogic. A once-per-second runnable on the main-thread handler redraws
 * the seek bar, the time labels and the text, and slides the bar out after ten idle ticks. Any
 * message sent to controlHandler, which init registers with UILogic, also triggers refreshUI.
 * setAnimation slides the bar in or out, and the slide-out listener sets it to GONE when the
 * animation ends. showSeekBar and the attach and detach callbacks start and stop the ticking loop.
 */
package elmero.music.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import elmero.imageloader.IViewDrawableLoader;
import elmero.imageloader.RoundDrawableListener;
import elmero.music.R;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.music.util.TimeUtil;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

public class ControlBar extends LinearLayout implements OnSeekBarChangeListener {

	private Context context;
	private View rootView;
	private View seekBarLayout;
	private TextView curTimeText;
	private TextView durationText;
	private SeekBar seekBar;
	/**
	 * Remembered so that onAttachedToWindow restarts the ticker only while the seek bar is shown.
	 */
	private int seekBarVisibility = View.VISIBLE;

	private ImageButton playButton;
	private ImageButton nextButton;
	private ImageButton preButton;
	private ImageButton ringButton;
	private ImageButton shrinkButton;

	private Animation animation = null;
	/**
	 * Replaced in both constructors by a handler on the context's main looper, so the ticker
	 * always runs on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Set only by the two-argument constructor; views built from XML keep false, so the shrink
	 * button is hidden and idle pausing never hides the bar.
	 */
	boolean shrinkEnabled;

	/**
	 * Reposts itself every 1000 ms until removeCallbacks stops it, so each start must be matched
	 * with a removal or a second chain will run.
	 */
	private Runnable progressRunnable = new Runnable() {
		public void run() {
			MusicStauts musicStatus = MusicStauts.getInstance(context.getApplicationContext());
			// The bar uses a 0–100 scale: with 30000 played of 120000, seekIndex is
			// (30000/120000)*100 = 25.
			seekBar.setMax(100);
			// Labels are reset first, so they show zeros whenever no track is loaded.
			curTimeText.setText("00:00/00:00");
			durationText.setText("00:00");
			if (musicStatus.getCurMusic() != null) {

				int curProgress = 0;
				if (musicStatus.getPlayerStatus() == PlayerStatus.Playing
						|| musicStatus.getPlayerStatus() == PlayerStatus.Pausing) {
					// Position is read only while playing or paused; in other states the bar shows
					// 0.
					curProgress = PlayLogic.getInstance(context.getApplicationContext()).getCurPos();
				}
				int totalDuration = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic()
						.getDuration();

				int seekIndex = (int) ((curProgress / (double) totalDuration) * seekBar.getMax());

				seekBar.setProgress(seekIndex);
				// The secondary track shows the buffering percent on the same 0–100 scale.
				seekBar.setSecondaryProgress(MusicStauts.getInstance(context.getApplicationContext())
						.getBufferingPercent());

				curTimeText.setText(new StringBuilder().append(TimeUtil.formatMMSS(curProgress)).append("/")
						.append(TimeUtil.formatMMSS(totalDuration)).toString());
				durationText.setText(TimeUtil.formatMMSS(totalDuration));

				refreshUI();
			} else {
				seekBar.setProgress(0);
				seekBar.setSecondaryProgress(0);
			}

			// Auto-hide the bar after about ten idle ticks
			if ((musicStatus != null && musicStatus.getPlayerStatus() == PlayerStatus.Pausing && shrinkEnabled)
					|| musicStatus.getPlayerStatus() == PlayerStatus.IDLE) {
				// After ten consecutive matching ticks (about ten seconds) the bar slides out;
				// setAnimation resets the counter, and so do button presses and touches.
				hideCounter++;
				if (hideCounter >= 10) {
					if (getVisibility() == View.VISIBLE)
						setAnimation(false);
				}
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void setOnClickListener(android.view.View.OnClickListener listener) {
		super.setOnClickListener(listener);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	private TextView statusText;
	private TextView songNameText;
	private ImageView picImage;

	private IViewDrawableLoader imageLoader;

	private int hideCounter;
	/**
	 * Every message, whatever its content, only triggers a redraw on the main looper.
	 */
	private Handler controlHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshUI();
		}
	};

	/**
	 * Overridden so callers that ask the view for its handler get the one that refreshes the bar.
	 */
	@Override
	public Handler getHandler() {
		return controlHandler;
	}

	public ControlBar(Context context, boolean shrinkEnabled) {
		super(context);
		this.context = context;
		this.shrinkEnabled = shrinkEnabled;
		// Both constructors finish by calling init, which needs context to be set first.
		handler = new Handler(getContext().getMainLooper());
		init();
	}

	public ControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		handler = new Handler(getContext().getMainLooper());
		init();
	}

	public void init() {
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the layout into this view, so the children below are found under rootView.
		rootView = factory.inflate(R.layout.pluginmusic_controlbar, this);

		seekBarLayout = rootView.findViewById(R.id.control_layout_seekbar);
		curTimeText = (TextView) rootView.findViewById(R.id.control_cur);
		durationText = (TextView) rootView.findViewById(R.id.control_dur);
		seekBar = (SeekBar) rootView.findViewById(R.id.control_seekBar);

		statusText = (TextView) rootView.findViewById(R.id.control_status);
		songNameText = (TextView) rootView.findViewById(R.id.song_name);

		nextButton = (ImageButton) rootView.findViewById(R.id.control_next);
		playButton = (ImageButton) rootView.findViewById(R.id.control_play);
		preButton = (ImageButton) rootView.findViewById(R.id.control_pre);
		ringButton = (ImageButton) rootView.findViewById(R.id.control_ring);
		shrinkButton = (ImageButton) rootView.findViewById(R.id.control_shrink);
		picImage = (ImageView) rootView.findViewById(R.id.control_pic);

		playButton.setOnClickListener(clickListener);
		preButton.setOnClickListener(clickListener);
		ringButton.setOnClickListener(clickListener);
		shrinkButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);

		// The minimum rightward swipe distance, in pixels, that hides the bar rather than opening
		// the player.
		scrollDistance = context.getResources().getDimension(R.dimen.controllbar_scroll);
		setOnTouchListener(touchListener);
		if (!shrinkEnabled)
			shrinkButton.setVisibility(View.GONE);
		seekBar.setOnSeekBarChangeListener(this);

		imageLoader = new ViewDrawableLoader(context, new RoundDrawableListener(100, 100));
		// Lets other code send redraw requests through UILogic.
		UILogic.getInstance().setControlHandler(controlHandler);
		// Slides the bar in, then starts the ticker and draws the initial text and cover.
		setAnimation(true);
		showSeekBar(seekBarVisibility);
		refreshUI();
		getMusicBarImage();
	}

	/**
	 * true slides the bar in; false slides it out, and the listener sets it to GONE when the
	 * animation ends. Both first make the bar visible and reset the idle counter.
	 */
	public void setAnimation(boolean anim) {
		hideCounter = 0;
		setBarVisible(true);
		if (anim) {
			animation = AnimationUtils.loadAnimation(context, R.anim.music_push_right_left);
		} else {
			animation = AnimationUtils.loadAnimation(context, R.anim.music_push_left_right);
			animation.setAnimationListener(animationListener);
		}
		// Keeps the final transform after the animation ends so the bar does not jump back.
		animation.setFillAfter(true);
		animation.startNow();
		startAnimation(animation);
	}
	
	private void setBarVisible(boolean show)
	{
		if (show)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.GONE);
	}

	/**
	 * Both the ring button and a tap on the bar open the player page through LaunchUtil.
	 */
	public void startMusicMain(boolean type) {
		LaunchUtil launchUtil = new LaunchUtil(context);
		launchUtil.launchBrowser("音乐播放器", "exampleapp://musicplayerpage", null, false);
	}

	float scrollDistance = 0;
	float downX = 0;
	float upX = 0;

	OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.control_shrink) {
				setAnimation(false);
			} else if (id == R.id.control_play) {
				PlayLogic.getInstance(context.getApplicationContext()).playOrPause();
				hideCounter = 0;
			} else if (id == R.id.control_next) {
				// With no end listener registered, this steps the playlist and starts the new
				// track here; otherwise it leaves the change to that listener and passes it code 3
				// for next, or 1 for previous.
				if (null == PlayLogic.getInstance(context).getMusicPlayEndInter()) {
					PlayLogic.getInstance(context).playNext(true);
					PlayLogic.getInstance(context).nextPlayMusic();
				} else {
					PlayLogic.getInstance(context).getMusicPlayEndInter().musicNotiChange("", 3);
				}
				hideCounter = 0;
			} else if (id == R.id.control_pre) {
				if (null == PlayLogic.getInstance(context).getMusicPlayEndInter()) {
					PlayLogic.getInstance(context).playPre(true);
					PlayLogic.getInstance(context).nextPlayMusic();
				} else {
					PlayLogic.getInstance(context).getMusicPlayEndInter().musicNotiChange("", 1);
				}
				hideCounter = 0;
			} else if (id == R.id.control_ring) {
				startMusicMain(true);
			} else if (id == R.id.control_pic) {
				startMusicMain(false);
			}
		}
	};

	OnTouchListener touchListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {

			boolean isSlide = false;
			// Every event except ACTION_OUTSIDE is consumed, so the bar keeps getting the stream
			// through ACTION_UP.
			if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					event.getRawY();
					break;

				case MotionEvent.ACTION_UP:
					upX = event.getX();
					event.getRawY();

					// A swipe to the right hides the bar, a tap opens the player
					if (shrinkEnabled) {
						// Example: downX 40, upX 200 and scrollDistance 100 give 160 > 100, so the
						// bar hides; a leftward or shorter move counts as a tap.
						if (upX - downX > 0 && (upX - downX) > scrollDistance) {
							setAnimation(false);
						} else {
							startMusicMain(false);
						}
						hideCounter = 0;
					}

					Log.d("LOG", "distecn:" + Math.abs(upX - downX) + ",distence:" + scrollDistance);
					break;
				}
				isSlide = true;
			}
			return isSlide;
		}
	};

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			setBarVisible(false);
		}
	};

	/**
	 * Showing the seek bar starts the ticker, and hiding it stops it.
	 */
	public void showSeekBar(int visibility) {
		seekBarVisibility = visibility;
		seekBarLayout.setVisibility(seekBarVisibility);
		if (visibility == View.VISIBLE) {
			handler.post(progressRunnable);
		} else {
			handler.removeCallbacks(progressRunnable);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (seekBarVisibility == View.VISIBLE) {
			// Removing first keeps the runnable posted by init from starting a second one-second
			// chain.
			handler.removeCallbacks(progressRunnable);
			handler.post(progressRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the ticker so it does not keep updating a detached view.
		handler.removeCallbacks(progressRunnable);
		super.onDetachedFromWindow();
	}

	public void refreshUI() {
		try {
			TextView status = statusText;
			TextView nowMusicText = songNameText;
			String statusInfo = "";
			String nowMusicInfo = "";
			PlayerStatus playerStatus = MusicStauts.getInstance(context.getApplicationContext()).getPlayerStatus();
			// Statuses not listed here leave both labels empty.
			switch (playerStatus) {
			case NetError:
			case DataErro:
			case Requesting:
			case Buffering:
				statusInfo = playerStatus.getMsg();
				// A transient status with no message shows the same fixed waiting text in both
				// labels.
				if (statusInfo == null) {
					nowMusicInfo = statusInfo = "等待播放";
				}
				break;
			case Playing:
			case Pausing:
			case IDLE:
				MusicBean curMusic = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic();
				if (curMusic == null) {
					nowMusicInfo = statusInfo = context.getApplicationContext().getResources()
							.getString(R.string.app_name);
				} else if (curMusic.getName() == null || curMusic.getUrl() == null) {
					nowMusicInfo = statusInfo = "";
				} else {
					statusInfo = curMusic.getSinger();
					if (statusInfo == null) {
						statusInfo = "未知歌手";
					}
					// Player tags that report an unknown artist are replaced by the same fallback
					// text as a missing singer.
					if (statusInfo.indexOf("<unknown>") >= 0) {
						statusInfo = "未知歌手";
					}
					nowMusicInfo = curMusic.getName();

					if (curMusic.getDuration() <= 0) {
						nowMusicInfo = curMusic.getName();
					} else {
						nowMusicInfo = curMusic.getName();
					}
				}
			}
			status.setText(statusInfo);
			nowMusicText.setText(nowMusicInfo);

			// Only Playing shows the pause icon; every other status shows play.
			switch (MusicStauts.getInstance(context.getApplicationContext()).getPlayerStatus()) {
			case Playing:
				playButton.setImageResource(R.drawable.pluginmusic_btn_pause);
				break;
			default:
				playButton.setImageResource(R.drawable.pluginmusic_btn_play);
				break;
			}

			getMusicBarImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getMusicBarImage() {
		if (imageLoader != null) {
			MusicBean curMusic = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic();
			if (curMusic != null && curMusic.getPic() != null) {
				// Skipped when the view already holds this picture, so the frequent redraws do not
				// restart the load or flicker the placeholder.
				if (!ViewDrawableLoader.isMyViewBitmap(picImage, curMusic.getPic())) {
					picImage.setImageResource(R.drawable.pluginmusic_bar_df_2);
					// Shows the default image until the loader delivers the 100×100 rounded cover.
					imageLoader.startImageLoader(picImage, curMusic.getPic(), null, true);
				}
			} else if (curMusic != null && curMusic.getPic() == null) {
				picImage.setImageResource(R.drawable.pluginmusic_bar_df_2);
			} else if (curMusic == null) {
				picImage.setImageResource(R.drawable.pluginmusic_bar_df_2);
			}
		}
	}

	public void updateMusicPic() {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek, so the ticker's setProgress calls never feed back into
		// playback; the 0–100 bar position is passed straight to jumpToPlay.
		if (fromUser) {
			PlayLogic.getInstance(context.getApplicationContext()).jumpToPlay(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
