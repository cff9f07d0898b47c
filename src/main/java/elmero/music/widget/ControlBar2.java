/*
 * A mini player bar that shows the current track's name, singer, play state, favourite state and a
 * progress ring, all read from the MusicStauts singleton, and forwards user actions to the
 * PlayLogic singleton. touchListener tells a tap on the bar, which opens the main music screen,
 * from a leftward swipe, which slides the bar off and exits playback; the buttons share
 * clickListener. createTimeHandler starts a once-per-second progress refresh that runs until
 * destroyHandler is called. updataView and checkFavResult repaint the bar from the current state,
 * and updateFloatWindowY fades the bar while sliding the floating window out of view or back.
 */
package elmero.music.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elmero.music.R;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.music.util.Blur;
import elmero.util.ThreadUtil;

public class ControlBar2 extends LinearLayout {

	private View rootView;
	/**
	 * The draggable bar inside the inflated layout: swipes and the off-screen animation move its
	 * x, and the blurred image becomes its background.
	 */
	View controlBarView;

	private ImageButton playButton;
	private ImageView collectButton;
	
	private TextView nameView;
	private TextView singerView;
	private ImageView playListButton;

	RoundProgressView progressView;


	public ControlBar2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Only this constructor adds the blurred background. The image is decoded at inSampleSize 2,
	 * so a 720x200 source becomes 360x100, which cuts blur cost. It is blurred with radius 25 on a
	 * worker thread, and the result is posted to the main looper because views may only change on
	 * the UI thread.
	 */
	public ControlBar2(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inSampleSize = 2;
		final Bitmap background=BitmapFactory.decodeResource(getResources(), R.drawable.music_miniplay_bg, options);
		if (background != null) {
			ThreadUtil.queueWork(new Runnable() {

				@Override
				public void run() {
					Bitmap temp = Blur.fastblur(context,background, 25);
					final Drawable b = new BitmapDrawable(temp);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							controlBarView.setBackground(b);
						}
					});
				}});
			
		}
	}

	/**
	 * Tap debounce: set when a tap is delivered and cleared by resetHandler 500 ms later, so
	 * further taps in that window are ignored.
	 */
	private boolean clickLocked = false;

	/**
	 * Raw x where the gesture began; the total travel from here decides tap versus swipe on
	 * release.
	 */
	float touchDownX = 0;
	float lastTouchX = 0;
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e){
			// dp thresholds are rounded to whole pixels: at density 2.0, 30 dp gives 60 px for a
			// tap and 20 dp gives 40 px before dragging starts.
			float eventDistance = (int)(30 * context.getResources().getDisplayMetrics().density + 0.5f);
			float maxTouchDistance = (int)(20 * context.getResources().getDisplayMetrics().density + 0.5f);
			
			float currentX;
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = e.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				currentX = e.getRawX();
				
				// The bar follows the finger only after it has moved left of the down point by
				// more than the drag threshold; rightward movement never moves it.
				if ((touchDownX - currentX > 0) && (touchDownX - currentX > maxTouchDistance)) {
					controlBarView.setX(controlBarView.getX() - (lastTouchX - currentX));
				}
				lastTouchX = currentX;
				break;
			case MotionEvent.ACTION_UP:
				currentX = e.getRawX();

				// An int width divided by a float x gives float division. With width 900, x of
				// -300 gives 3, so the bar is dismissed; -200 gives 4.5, so it is not; an x of 0
				// gives infinity and never dismisses.
				if (Math.abs(controlBarView.getWidth() / controlBarView.getX()) <= 3) {
					animateOffScreen(false);
				} else if (Math.abs(touchDownX - currentX) < eventDistance) {
					if (!clickLocked) {
						clickLocked = true;
						clickListener.onClick(controlBarView);
						resetHandler.sendEmptyMessageDelayed(0, 500);
					}
					controlBarView.setX(0);
					lastTouchX = 0;
				} else {
					animateOffScreen(true);
				}
				break;
			default:
				break;
			}
			// Returning true consumes the down event, so this listener goes on to receive the move
			// and up events.
			return true;
		}
	};

	
	/**
	 * Runs a 200 ms slide either back to x 0 or fully past the left edge. Only when an off-screen
	 * slide ends is playback exited and x reset to 0, so the bar is back in place the next time it
	 * is shown.
	 */
	private void animateOffScreen(final boolean show) {
		ObjectAnimator animation;
		if (show) {
			animation = ObjectAnimator.ofFloat(controlBarView, "x", new float[] { controlBarView.getX(), 0 });
		} else {
			animation = ObjectAnimator.ofFloat(controlBarView, "x", new float[] { controlBarView.getX(), -controlBarView.getWidth() });
		}
		animation.setDuration(200);
		animation.start();
		animation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!show) {
					PlayLogic.getInstance(context).exitPlayMusic(context);
					controlBarView.setX(0);
					lastTouchX = 0;
				}
			}
		});
	}

	private String mainActivityClassName = "cn.zendarel.miguhui.musicmain.MainMusicActivity";
	/**
	 * Id of the last track a favourite check was broadcast for, so that updataView asks only once
	 * per track.
	 */
	private String lastFavMusicId = "";

	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that builds
	 * the view.
	 */
	Handler resetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			clickLocked = false;
		}
	};

	/**
	 * Dispatches by view id. Collect only broadcasts the current track; its icon changes later
	 * through checkFavResult. A tap on the bar saves the floating window's current Y as restY
	 * before opening the main screen.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imageview_play) {
				PlayLogic.getInstance(context).playOrPause();
			} else if (v.getId() == R.id.collect_ib) {

				MusicBean curMusic = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic();
				if (curMusic != null) {
					Intent intent = new Intent("ACTION_curmusic_click_collectbt");
					intent.putExtra("curMusic", curMusic);
					context.sendBroadcast(intent);
				}
				
			} else if (v.getId() == R.id.music_controlbar_view) {
				restY = (int) PlayLogic.getInstance(context).getFloadWindowYValue();
				startMusicMain();
			} else if (v.getId() == R.id.playmusic_list_ib) {
				// Removing the pending runnable before re-posting merges taps less than 100 ms
				// apart into a single skip to the next track.
				playListHandler.removeCallbacks(playListRunnable);
				playListHandler.postDelayed(playListRunnable, 100);
			}
		}
	};

	Handler playListHandler = new Handler();
	Runnable playListRunnable = new Runnable() {
		@Override
		public void run() {
			PlayLogic.getInstance(context).playNext(true);
		}
	};
	Context context;

	private Handler timeHandler = new Handler();

	/**
	 * Scales position over duration to the ring's max: 30000 of 120000 with max 100 shows 25.
	 * Outside Playing and Pausing the position counts as 0, and with no track the ring is cleared.
	 * The runnable reposts itself every second.
	 */
	private Runnable timeUpdater = new Runnable() {
		@Override
		public void run() {
			MusicStauts stauts = MusicStauts.getInstance(context.getApplicationContext());
			if (stauts.getCurMusic() != null) {
				int progress = (int) (((double)((stauts.getPlayerStatus() == PlayerStatus.Playing || 
						stauts.getPlayerStatus() == PlayerStatus.Pausing ) ? PlayLogic.getInstance(context.getApplicationContext()).getCurPos()
						: 0) / (double)MusicStauts.getInstance(context.getApplicationContext()).getCurMusic().getDuration()) * (double)progressView.getMax());
				progressView.setProgress(progress);
			} else {
				progressView.setProgress(0);
			}
			timeHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Inflates the layout into this view and wires the listeners; both constructors call it first.
	 * Setting max to 100 overrides any max given in the layout.
	 */
	public void init() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.pluginmusic_controlbar2, this);

		controlBarView = rootView.findViewById(R.id.music_controlbar_view);
		controlBarView.setOnTouchListener(touchListener);

		playButton = (ImageButton) rootView.findViewById(R.id.imageview_play);
		
		collectButton = (ImageView)rootView.findViewById(R.id.collect_ib);
		collectButton.setOnClickListener(clickListener);
		nameView = (TextView) rootView.findViewById(R.id.music_name);
		singerView = (TextView) rootView.findViewById(R.id.music_singer);

		playButton.setOnClickListener(clickListener);

		playListButton = (ImageView) rootView.findViewById(R.id.playmusic_list_ib);
		playListButton.setOnClickListener(clickListener);

		progressView = (RoundProgressView) rootView.findViewById(R.id.roundprogress_view);
		progressView.setMax(100);
	}

	public void destroyHandler() {
		if (timeHandler != null && timeUpdater != null) {
			timeHandler.removeCallbacks(timeUpdater);
		}
	}

	public void createTimeHandler() {
		timeHandler.post(timeUpdater);
	}
	int animatedY = 0;

	int floatWindowY = 0;
	int restY = 0;
	/**
	 * Passing 0 fades the bar to 30% opacity and slides the floating window down out of view; any
	 * other value restores opacity and slides the window back to restY. The slide runs on a worker
	 * thread in steps of one fortieth of the distance every 5 ms. When the UI-thread fade ends,
	 * the final Y is applied again, and hiding also clears the window view.
	 */
	public void updateFloatWindowY(final int show) {
		
		int duration = 200;
		
		Animation animation;
		if (show == 0) {
			animation = new AlphaAnimation(1, 0.3f);
		} else {
			animation = new AlphaAnimation(0.3f, 1);
		}
		animation.setDuration(duration);
		controlBarView.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (show != 0) {
					PlayLogic.getInstance(context).showFloatWindonView();
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (show == 0) {
					PlayLogic.getInstance(context).clearFloatWindonView();
					PlayLogic.getInstance(context).updateFloatWindowYHandler(floatWindowY);
				} else {
					restY = (int) PlayLogic.getInstance(context).getFloadWindowYValue();
					PlayLogic.getInstance(context).updateFloatWindowYHandler(restY);
				}
			}
		});
		
		WindowManager manager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics d = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(d);
		
		// Example: a 1920 px screen with a stored Y of 100 gives 2020. Hiding then steps animatedY
		// by 50 from 0, sends a last value of 2050, and resets animatedY to 0.
		floatWindowY = (int)(d.heightPixels + PlayLogic.getInstance(context).getFloadWindowYValue());

		if (show == 0) {
			final int targetY = floatWindowY;
			ThreadUtil.queueWork(new Runnable() {
				@Override
				public void run() {
					while (true) {
						if (animatedY < targetY) {
							animatedY += targetY/40;
							PlayLogic.getInstance(context).updateFloatWindowYHandler(animatedY);
							try {
								Thread.sleep(5);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						} else {
							animatedY = 0;
							break;
						}
					}
				}
			}, true);
		} else {
			// Showing starts at the off-screen Y and steps down by startY/40 until at or below
			// restY, then lands exactly on restY.
			animatedY = floatWindowY;
			final int startY = animatedY;
			PlayLogic.getInstance(context).updateFloatWindowYHandler(animatedY);
			ThreadUtil.queueWork(new Runnable() {
	
				@Override
				public void run() {
					while (true) {
						if (animatedY > restY) {
							animatedY = animatedY - startY/40;
							PlayLogic.getInstance(context).updateFloatWindowYHandler(animatedY);
							try {
								Thread.sleep(5);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							animatedY = restY;
							PlayLogic.getInstance(context).updateFloatWindowYHandler(animatedY);
							break;
						}
					}
				}}, true);
		}
	}

	/**
	 * Uses PlayLogic's launcher intent if one is set, and otherwise an intent for the fallback
	 * class. setFlags replaces any existing flags, and NEW_TASK is needed because the start comes
	 * from the application context.
	 */
	public void startMusicMain() {
		Intent i = null;
		if (PlayLogic.getInstance(context).getLuncherIntent() != null) {
			i = PlayLogic.getInstance(context).getLuncherIntent();
		} else {
			i = new Intent();
			i.setClassName(context, mainActivityClassName);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.getApplicationContext().startActivity(i);
	}
	
	/**
	 * When both beans are present, the icon changes only if the result is for the playing track.
	 * The result is still cached in PlayLogic.saveMap, so updataView can show it later without
	 * another broadcast. A favort of exactly "false" shows the normal icon and any other value the
	 * highlighted one; an existing entry gets only its favort updated.
	 */
	public void checkFavResult(MusicBean bean) {
		MusicBean curMusic = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic();
    	if (bean == null || curMusic == null) {
    		return;
    	}
    	
    	if (bean.getId().equals(curMusic.getId())) {
			collectButton.setImageResource(bean.favort.equals("false") ? R.drawable.music_miniplayer_collect_n :R.drawable.music_miniplayer_collect_hl);
    	}
        
    	if (PlayLogic.saveMap.get(bean.getId()) != null) {
        	PlayLogic.saveMap.get(bean.getId()).favort = bean.favort;
        } else {
        	PlayLogic.saveMap.put(bean.getId(), bean);
        }
	}

	/**
	 * Does nothing without a current track. Any exception is printed and leaves the views partly
	 * updated.
	 */
	public void updataView() {
		 try {
			MusicBean curMusic = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic();
			if (curMusic != null) {
			    String singer = "";
			    String name = "";
				
				// Error and requesting states show one placeholder for both texts. Buffering shows
				// the status message and an empty name. The playing states replace a null singer
				// or one containing "<unknown>" with a fixed text, and use the chapter name for
				// type 12.
				switch (MusicStauts.getInstance(context.getApplicationContext()).getPlayerStatus()) {
				case NetError:
				case DataErro:
				case Requesting:
					name = singer = "等待播放";
					break;
				case Buffering:
					singer = MusicStauts.getInstance(context.getApplicationContext()).getPlayerStatus().getMsg();
					// type 12 is an audiobook chapter
					if(MusicStauts.getInstance(context.getApplicationContext()).getCurMusic().type==12){
						singer = "听书缓冲中...";
					}
					break;
				case Playing:
				case Pausing:
				case IDLE:
					MusicBean music = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic();

					if (music == null) {
						singer = context.getApplicationContext().getResources().getString(R.string.app_name);
						name = singer;
					} else if (music.getName() != null) {
						if (music.getSinger() == null) {
							singer = "未知歌手";
						} else {
							singer = music.getSinger();
						}
						if (singer.indexOf("<unknown>") >= 0) {
							singer = "未知歌手";
						}
						if(music.type == 12){
							name = music.getChapterName();
						}else{
							name = music.getName();
						}
						
					}
					break;
				}
				singerView.setText(singer);
				nameView.setText(name);

				switch (MusicStauts.getInstance(context.getApplicationContext()).getPlayerStatus()) {
				case Playing:
					playButton.setImageResource(R.drawable.music_miniplay_pause);
					break;
				case Pausing:
				case Buffering:
				case Requesting:
				case IDLE:
				case NetError:
				case DataErro:
				default:
					playButton.setImageResource(R.drawable.music_miniplayer_play_n);
					break;
				}
				
				// A cached favourite state wins; otherwise the normal icon is shown and a check is
				// broadcast.
				MusicBean saveBean = PlayLogic.saveMap.get(curMusic.getId());
				if (saveBean != null) {
					collectButton.setImageResource(saveBean.favort.equals("false") ? R.drawable.music_miniplayer_collect_n :R.drawable.music_miniplayer_collect_hl);
				} else {
					collectButton.setImageResource(R.drawable.music_miniplayer_collect_n);
					if (!lastFavMusicId.equals(curMusic.getId())) {
						lastFavMusicId = curMusic.getId();
						Intent intent = new Intent("ACTION_curmusic_checkfav");
						intent.putExtra("curMusic", curMusic);
						context.sendBroadcast(intent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
