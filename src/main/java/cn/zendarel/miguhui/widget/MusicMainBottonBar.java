/*
 * Bottom control bar of the music screen. It inflates the controls and routes all their clicks to
 * one listener. It keeps the seek bar, time labels, play button, play-mode, download and favorite
 * icons in step with the shared MusicStauts state. While the seek bar is shown, a runnable on a
 * main-looper handler repaints progress once per second and reposts itself until showSeekBar hides
 * the bar or destroyHandler runs. Any message sent to the handler from getHandler calls refreshUI,
 * which also restarts that loop. Several methods cast the context to MainMusicActivity, so they
 * need the bar's context to be that activity.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.musicmain.MainMusicActivity;
import cn.zendarel.miguhui.util.MusicUtil;

import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.param.MusicStauts;
import elmero.music.util.TimeUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.CompareUtil;
import elmero.util.ThreadUtil;

public class MusicMainBottonBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private Context context;
    private View view;
    private ImageButton btn_next;
    private ImageButton btn_pre;
    private ImageButton btn_play;
    private ImageButton btn_ring;
    private ImageButton btn_shrink;
    private ImageButton imagebutton_down;
    private ImageButton addtomusic_songmenu_ib;
    private ImageButton imageView_mode;
    private ImageView pic;
    private TextView tv_cur;
    private TextView tv_dur;
    private SeekBar seekBar;
    private View layout_seekBar;

    /**
     * Last visibility passed to showSeekBar, reused by refreshUI; it starts as GONE, so no refresh
     * loop runs until a caller shows the seek bar.
     */
    private int seekBarShow = View.GONE;

    /**
     * Latest progress and whether it came from touch; onStopTrackingTouch reads both to decide
     * whether to seek.
     */
    private int seekBarStop = 0;
    private boolean isFromUser = false;
    View collect_view;
    ImageView collect_iv;
    TextView collect_tv;

    public MusicMainBottonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Field initializers have already run at this point, so this replaces the default handler
        // with one on the main looper, where the runnable may touch views.
        seekBarHandler = new Handler(getContext().getMainLooper());

        init();
    }

    public MusicMainBottonBar(Context context) {
        super(context);
        this.context = context;

        seekBarHandler = new Handler(getContext().getMainLooper());

        init();
    }

    /**
     * Stops the self-reposting refresh; without this call, or hiding the seek bar, the loop keeps
     * reposting every second.
     */
    public void destroyHandler() {
        if (seekBarHandler != null && seekBarRunnable != null) {
            seekBarHandler.removeCallbacks(seekBarRunnable);
        }
    }

    /**
     * The child views are bound in init, which each constructor runs first, so this override can
     * give the same listener to every button, the cover image and the favorite view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        btn_next.setOnClickListener(l);
        btn_play.setOnClickListener(l);
        btn_pre.setOnClickListener(l);
        btn_ring.setOnClickListener(l);
        btn_shrink.setOnClickListener(l);
        pic.setOnClickListener(l);
        imagebutton_down.setOnClickListener(l);
        imageView_mode.setOnClickListener(l);
        addtomusic_songmenu_ib.setOnClickListener(l);
        collect_view.setOnClickListener(l);
    }

    private Handler seekBarHandler = new Handler();
    /**
     * Redraws the seek bar and labels, then reposts itself one second later; only showSeekBar with
     * a non-visible value and destroyHandler remove it.
     */
    private Runnable seekBarRunnable = new Runnable() {
        @Override
        public void run() {
            MusicStauts status = MusicStauts.getInstance(context.getApplicationContext());
            // Max is forced to 100 on every tick, overriding the 1000 set in init, so progress is
            // a percentage like the buffering percent used as secondary progress.
            seekBar.setMax(100);
            tv_cur.setText("00:00");
            tv_dur.setText("00:00");

            if (status.getCurMusic() != null) {
                int pos = 0;
                // 缓冲的时间不算
                if (status.getPlayerStatus() == MusicStauts.PlayerStatus.Playing
                        || status.getPlayerStatus() == MusicStauts.PlayerStatus.Pausing) {
                    pos = PlayLogic.getInstance(context.getApplicationContext()).getCurPos();
                }
                int dur = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic().getDuration();
                // Whole percentage of the track: pos 30000 of dur 120000 gives 0.25 * 100 = 25. A
                // duration of 0 gives NaN or infinity, which the int cast turns into 0 or the
                // largest int.
                int i = (int) ((double) pos / dur * seekBar.getMax());
                seekBar.setProgress(i);
                seekBar.setSecondaryProgress(MusicStauts.getInstance(context.getApplicationContext())
                        .getBufferingPercent());

                tv_cur.setText(TimeUtil.formatMMSS(pos));
                tv_dur.setText(TimeUtil.formatMMSS(dur));

            } else {
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
            }

            seekBarHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Any message, whatever its what code, triggers a full refreshUI on the main thread.
     */
    private Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshUI();
        }
    };

    /**
     * Replaces this bar as the seek listener, so the seek-on-release in onStopTrackingTouch no
     * longer runs.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekBar.setOnSeekBarChangeListener(l);
    }

    /**
     * Returns the refresh handler instead of the view's own, so messages sent through getHandler
     * drive refreshUI.
     */
    @Override
    public Handler getHandler() {
        return UIHandler;
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.music_mian_bottom_controlbar, this);
        layout_seekBar = view.findViewById(R.id.control_layout_seekbar);
        tv_cur = (TextView) view.findViewById(R.id.control_cur);
        tv_dur = (TextView) view.findViewById(R.id.control_dur);
        seekBar = (SeekBar) view.findViewById(R.id.control_seekBar);
        btn_next = (ImageButton) view.findViewById(R.id.control_next);
        btn_play = (ImageButton) view.findViewById(R.id.control_play);
        btn_pre = (ImageButton) view.findViewById(R.id.control_pre);
        btn_ring = (ImageButton) view.findViewById(R.id.control_ring);
        btn_shrink = (ImageButton) view.findViewById(R.id.control_shrink);
        addtomusic_songmenu_ib = (ImageButton) view.findViewById(R.id.addtomusic_songmenu_ib);
        imagebutton_down = (ImageButton) view.findViewById(R.id.imagebutton_down);
        // Runs before imageView_mode is bound; it touches only imagebutton_down and
        // addtomusic_songmenu_ib, which are already found.
        setDownloadImageState();

        imageView_mode = (ImageButton) view.findViewById(R.id.imageView_mode);
        // false sets the mode icon without a toast.
        updatePlayModel(MusicStauts.getInstance(context.getApplicationContext()), false);
        pic = (ImageView) view.findViewById(R.id.control_pic);
        seekBar.setOnSeekBarChangeListener(this);
        // The first refresh tick overwrites this with 100.
        seekBar.setMax(1000);

        collect_view = view.findViewById(R.id.collect_image_view);
        collect_iv = (ImageView) collect_view.findViewById(R.id.collect_iv);
        collect_iv.setImageResource(R.drawable.music_main_collect_choose_iv2);
        collect_tv = (TextView) collect_view.findViewById(R.id.collect_tv);
        collect_tv.setVisibility(View.GONE);

    }

    public void setDownloadImageState() {
        final MusicBean musicBean = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic();
        if (musicBean != null) {
            // Type 12 tracks get the listen-detail icon and hide add-to-menu. Other tracks check
            // download state on a worker thread and post the icon back through the activity's
            // runOnUiThread, since views may only change on the UI thread.
            if (musicBean.type == 12) {
                imagebutton_down.setImageResource(R.drawable.ic_listen_detail);
                addtomusic_songmenu_ib.setVisibility(View.INVISIBLE);
            } else {
                ThreadUtil.queueWork(new Runnable() {
                    @Override
                    public void run() {
                        final Boolean isCurMusicDownload = MusicUtil.isMusicDownloaded(context, musicBean.getId(),
                                musicBean.orderUrl);
                        ((MainMusicActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isCurMusicDownload) {
                                    imagebutton_down.setImageResource(R.drawable.music_alread_download_icon);
                                } else {
                                    imagebutton_down.setImageResource(R.drawable.music_download_icon);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Takes a View visibility constant; VISIBLE starts the one-second loop at once, any other
     * value stops it.
     */
    public void showSeekBar(int gone) {
        seekBarShow = gone;
        layout_seekBar.setVisibility(seekBarShow);
        if (gone == View.VISIBLE) {
            // 避免重复投递导致多个刷新循环
            seekBarHandler.removeCallbacks(seekBarRunnable);
            seekBarHandler.post(seekBarRunnable);
        } else {
            seekBarHandler.removeCallbacks(seekBarRunnable);
        }
    }

    public void refreshUI() {
        try {
            showSeekBar(seekBarShow); // 刷新时也先更新一次进度
            ((MainMusicActivity) context).setTextViewData();
            setImageViewState();
            // Only Playing shows the pause image and calls the activity's updateMusicLr; every
            // other status shows the play image.
            switch (MusicStauts.getInstance(context.getApplicationContext()).getPlayerStatus()) {
                case Playing:
                    btn_play.setImageResource(R.drawable.music_player_pause);
                    ((MainMusicActivity) context).updateMusicLr();
                    break;
                default:
                    btn_play.setImageResource(R.drawable.music_player_play);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When tipe is true, a one-second toast also names the new mode; an unknown mode changes
     * nothing.
     */
    public void updatePlayModel(MusicStauts status, boolean tipe) {
        switch (status.getCurMode()) {
            case LIST_CYCLE:
                imageView_mode.setImageResource(R.drawable.music_list_cycle);
                if (tipe) {
                    ToastUtil.showCommonToast(context.getApplicationContext(), "列表循环", 1000);
                }
                break;
            case SINLE_CYCLE:
                imageView_mode.setImageResource(R.drawable.music_sinle_cycle);
                if (tipe) {
                    ToastUtil.showCommonToast(context.getApplicationContext(), "单曲循环", 1000);
                }
                break;
            case RANDOM:
                imageView_mode.setImageResource(R.drawable.music_player_bt_playmode);
                if (tipe) {
                    ToastUtil.showCommonToast(context.getApplicationContext(), "随机循环", 1000);
                }
                break;

            default:
                break;
        }
    }

    public void setImageViewState() {
        MusicBean curMusic = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic();
        // null or "false" shows the not-favorited image and "true" the favorited one; any other
        // value leaves the image as it is. A null current track throws here, and refreshUI catches
        // it.
        if (curMusic.favort == null || CompareUtil.compareString(curMusic.favort, "false")) {
            collect_iv.setImageResource(R.drawable.music_main_collect_choose_iv2);
        } else if (CompareUtil.compareString(curMusic.favort, "true")) {
            collect_iv.setImageResource(R.drawable.music_main_collect_choose_iv);
        }
    }

    public void setCollectImageViewState(String id, int state) {
        try {
            MusicBean curMusic = MusicStauts.getInstance(context.getApplicationContext()).getCurMusic();
            if (curMusic != null) {
                // Applies only when id is the current track. State 0 means not favorited and any
                // other value favorited; the bean's favort string is updated to match, so
                // setImageViewState agrees later.
                if (CompareUtil.compareString(id, curMusic.getId())) {
                    collect_iv.setImageResource(state == 0 ? R.drawable.music_main_collect_choose_iv2
                            : R.drawable.music_main_collect_choose_iv);
                    curMusic.favort = state == 0 ? "false" : "true";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Records every change, user or not, so the release handler seeks only when the last
        // change came from touch.
        seekBarStop = progress;
        isFromUser = fromUser;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isFromUser) {
            // Seeks to progress times ten, so progress 37 gives 370, then clears the flag.
            PlayLogic.getInstance(context.getApplicationContext()).jumpToPlay(seekBarStop * 10);
            isFromUser = false;
        }
    }

    public void updateMusicPic() {
    }
}
